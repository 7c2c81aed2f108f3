/*
 * A call button view whose look and touch handling follow an EmergencyCallUIState. updateState
 * stores the state, shows or hides the view from isAllowed and posts an ActionTask to the view's
 * message queue. The companion's updateEmergencyButton and setBasicViewAction take a button as an
 * argument and restyle it. updateEmergencyButton picks the background drawables from
 * backgroundCorner, then either blocks touches and posts a blink task, or stops blinking and
 * restores touches. A press opens a fresh main-thread coroutine scope in onActionDown, and
 * onActionUp cancels it. The views, animation and scope these steps share are fields of
 * EmergencyUIFrameLayout.
 */
package com.dormeren.smartms.emergency.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.dispatch.ActionTask
import app.emergency2.CallButtonBlinkTask as EmergencyButtonAction
import app.emergency2.CallButtonSlideTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.res.DrawableLoader
import app.emergency.state.EmergencyCallUIState
import app.emergency.state.EmergencyButtonPosition
import app.process.util.ProcessQueryHelper
import app.camera.MultiTouchListener
import app.util.FontUtil
import app.util.UiHelpers

class EmergencyCallButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EmergencyUIFrameLayout<EmergencyCallUIState>(context, attrs) {

    /**
     * Companion functions hold no state of their own; each one works on the button passed in, so
     * any instance can be restyled from outside the class.
     */
    companion object {
        private const val INITIAL_STATE = 0
        /**
         * Public entry point to the private setBasicView.
         */
        fun setBasicViewAction(emergencyCallButton: EmergencyCallButton) {
            setBasicView(emergencyCallButton)

        }

        /**
         * Does nothing unless the button is VISIBLE, for example after updateState has set it to
         * GONE because isAllowed was false.
         */
        fun updateEmergencyButton(state: EmergencyCallUIState, emergencyCallButton: EmergencyCallButton) {
            logDebug("buildEmergencyButton", "buildEmergencyButton  $state")
            if (emergencyCallButton.visibility == View.VISIBLE) {
                // Posted tasks run later on the UI thread, after this method has returned and the
                // restyling below has been applied.
                emergencyCallButton.post(EmergencyButtonAction(emergencyCallButton, 2))
                // The params object is changed in place and then reassigned to alertBtn below, so
                // the view lays out again with the new margin.
                val params = emergencyCallButton.alertBtn?.layoutParams as FrameLayout.LayoutParams
                // Only the Left branch sets marginEnd; the Right and All branches leave whatever
                // margin params already holds.
                when (state.backgroundCorner) {
                    EmergencyButtonPosition.Left -> {
                        logDebug("buildEmergencyButton", "setBasicView two buttons")
                        emergencyCallButton.alertBgShape =
                            DrawableLoader.loadDrawable(
                                emergencyCallButton.context,
                                R.drawable.emergency_button_two_buttons_round_background_not_corner_emergency_zone_left
                            ) as GradientDrawable
                        params.marginEnd = UiHelpers.getDimensionPixels(R.dimen.margin_small, emergencyCallButton.context)
                        emergencyCallButton.arrowBackground?.setBackgroundResource(R.drawable.emergency_zone_callback_left_button_arrow_background)
                    }

                    EmergencyButtonPosition.Right -> {
                        logDebug("buildEmergencyButton", "setBasicView one button")
                        emergencyCallButton.alertBgShape =
                            DrawableLoader.loadDrawable(
                                emergencyCallButton.context,
                                R.drawable.emergency_button_one_button_round_background_right
                            ) as GradientDrawable
                        emergencyCallButton.arrowBackground?.setBackgroundResource(R.drawable.emergency_zone_callback_button_arrow_background)
                    }

                    EmergencyButtonPosition.All -> {
                        logDebug("setEmergencyButtonResourcesForChannel", "setBasicView one button")
                        emergencyCallButton.alertBgShape =
                            DrawableLoader.loadDrawable(
                                emergencyCallButton.context,
                                R.drawable.emergency_button_all_round_background
                            ) as GradientDrawable
                        emergencyCallButton.arrowBackground?.setBackgroundResource(R.drawable.emergency_zone_callback_left_button_arrow_background)
                    }

                    else -> {
                        logDebug("buildEmergencyButton", "setBasicView one button EmergencyButtonRoundBackgroundCorner right")
                    }
                }

                emergencyCallButton.alertBtn?.layoutParams = params
                emergencyCallButton.alertBtn?.background = emergencyCallButton.alertBgShape
                // While blinking, the arrow animation is cleared, a blink task is posted and
                // touches are blocked; setAlertButtonEnabled(false) also cancels any running press
                // scope.
                if (state.isBlinking) {
                    logDebug("refreshEmergencyAlertButtonState", "exist EmergencySessionCall ")
                    logDebug("startBlinking", "startBlinking", "VOIP")
                    emergencyCallButton.arrowBackground?.clearAnimation()
                    logDebug("stopSliding", "stopSliding", "VOIP")
                    emergencyCallButton.post(EmergencyButtonAction(emergencyCallButton, 1))
                    emergencyCallButton.setAlertButtonEnabled(false)
                } else {
                    logDebug("refreshEmergencyAlertButtonState", "no EmergencySessionCall ")
                    // stopBlinking cancels and drops the animation before the touch listener is
                    // attached again.
                    emergencyCallButton.stopBlinking()
                    emergencyCallButton.setAlertButtonEnabled(true)
                    logDebug("refreshEmergencyAlertButtonState", "setBasicView refresh")
                }
            }
        }

        private fun setBasicView(emergencyCallButton: EmergencyCallButton) {
            logDebug("setBasicView", "setBasicView()")
            emergencyCallButton.alertTitle?.visibility = View.VISIBLE
            // The arrow is shown only when a state exists with isBlinking false and no blinking
            // animator is running. With a null state, null == false is false, so the arrow is
            // INVISIBLE.
            emergencyCallButton.arrowBackground?.visibility =
                if (emergencyCallButton.emergencyUIState?.isBlinking == false) {
                    if (emergencyCallButton.emergencyBlinkingAnimation != null && emergencyCallButton.emergencyBlinkingAnimation?.animator?.isRunning == true) {
                        View.INVISIBLE
                    } else View.VISIBLE
                } else View.INVISIBLE
            emergencyCallButton.alertTitle?.setText(R.string.call)
            emergencyCallButton.alertIcon?.visibility = View.VISIBLE
            emergencyCallButton.alertTitle?.setTextColor(
                ProcessQueryHelper.resolveThemeColor(
                    emergencyCallButton.context,
                    R.attr.colorOnSurface,
                    R.color.custom_white
                )
            )
            // Same rule as onConfigurationChanged, but this one only hides the title. At font
            // scale 1.5 the title is GONE in portrait and stays visible in landscape.
            if (FontUtil.getSystemFontScale() >= 1.5F && emergencyCallButton.context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                emergencyCallButton.alertTitle?.visibility = View.GONE
            }

        }
    }

    val blinkIntervalInMillis = 1000L

    // assigned before the initial touch-listener registration below
    private var touchListener: MultiTouchListener? = null

    /**
     * The layout is inflated into this view before the base-class fields are bound by id.
     * touchListener is created before it is registered, so a non-null listener is attached.
     */
    init {
        View.inflate(context, R.layout.emergencyzonecall, this)
        STWLoggerHelper.LOGGER.i(Pair.create("EmergencyCallButton", "initView"), "EMERGENCY", " display alert button view ")
        alertBtn = findViewById(R.id.alert_call_button)
        alertTitle = findViewById(R.id.alert_call_title)
        arrowBackground = findViewById(R.id.alert_arrow_container)
        alertIcon = findViewById(R.id.alert_call_icon)
        alertBtn?.clipToOutline = true
        touchListener = MultiTouchListener(this, 3)
        alertBtn?.setOnTouchListener(touchListener)
    }

    /**
     * Disabling cancels the press scope and detaches the listener. Enabling attaches the same
     * MultiTouchListener instance created in init.
     */
    private fun setAlertButtonEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            alertBtn?.setOnTouchListener(touchListener)
        } else {
            coroutineScope?.cancel()
            alertBtn?.setOnTouchListener(null)
        }
    }

    /**
     * A cancelled CoroutineScope cannot start new coroutines, so each press cancels the old scope
     * and builds a new one on the main dispatcher.
     */
    fun onActionDown() {
        logDebug("actionDown", " MotionEvent action : ACTION_DOWN")
        coroutineScope?.cancel()
        coroutineScope =
            CoroutineScope(Dispatchers.Main)
        coroutineScope?.launch { CallButtonSlideTask() }
    }

    /**
     * The scope is cancelled but kept in the field. A later cancel is harmless because cancelling
     * again has no effect.
     */
    fun onActionUp() {
        logDebug("actionUp", " MotionEvent action : ACTION_UP")
        arrowBackground?.clearAnimation()
        logDebug("stopSliding", "stopSliding", "VOIP")
        coroutineScope?.cancel()
    }

    /**
     * The state is stored before the task is posted, so the task and setBasicView read the new
     * state. Hiding the view also stops any press coroutine.
     */
    fun updateState(emergencyUIState: EmergencyCallUIState) {
        this.emergencyUIState = emergencyUIState
        this.visibility = if (emergencyUIState.isAllowed) View.VISIBLE else View.GONE
        if (this.visibility != View.VISIBLE) coroutineScope?.cancel()
        this.post(ActionTask(26, emergencyUIState, this))
    }

    /**
     * Clearing the field matters because setBasicView checks whether emergencyBlinkingAnimation is
     * running when it decides the arrow's visibility.
     */
    fun stopBlinking() {
        logDebug("stopBlinking", "stopBlinking", "VOIP")
        emergencyBlinkingAnimation?.cancelAnimation()
        emergencyBlinkingAnimation = null
        this.post(EmergencyButtonAction(this, INITIAL_STATE))
    }

    override val view: View
        get() = this

    /**
     * Unlike setBasicView, this also makes the title VISIBLE again when the font-scale and
     * orientation condition no longer holds.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (FontUtil.getSystemFontScale() >= 1.5F && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            alertTitle?.visibility = View.GONE
        } else
            alertTitle?.visibility = View.VISIBLE
    }
}

/**
 * A file-level helper that tags each log with this class name and the given method. The category
 * defaults to EMERGENCY, and some callers pass VOIP instead.
 */
private fun logDebug(method: String, message: String, category: String = "EMERGENCY") {
    STWLoggerHelper.LOGGER.d(Pair.create("EmergencyCallButton", method), category, message)
}
