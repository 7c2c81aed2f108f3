/*
 * Renders an emergency alert button and moves it through numbered states: 0 default, 1 pending, 2
 * started and 3 processing. applyEmergencyState places the button left or right and passes the
 * state number to setAlertButtonState. That method stores the number in emergencyUIState and sets
 * the title, icon, slide arrow, blinking and whether touches are accepted. handleActionDown and
 * handleActionUp form a press-and-hold gesture: a press may start a delayed coroutine plus a slide
 * animation that ends by setting state 3 and invoking onEmergencyUIAction, and a release cancels
 * that coroutine before it fires. Every place that creates a new coroutineScope cancels the
 * previous one first.
 */
package com.dormeren.smartms.emergency.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import app.callforwarding.BlinkingAnimation
import app.camera.MultiTouchListener
import app.emergency.state.ArmedEmergencyState
import app.emergency.state.DefaultEmergencyState
import app.emergency.state.EmergencyButtonPosition
import app.emergency.state.EmergencyCustomAlertState
import app.emergency.state.EmergencyState
import app.emergency.state.EmergencyStandardAlertState
import app.emergency.state.ResolvedEmergencyState
import app.res.DrawableLoader
import app.theme.resolveThemeColor
import app.util.CommonUtil
import app.util.DeviceCompatibility
import app.util.FontUtil
import app.util.UiHelpers
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EmergencyAlertButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EmergencyUIFrameLayout<EmergencyState>(context, attrs) {

    override val view: View
        get() = this

    /**
     * Kept as a field so init, applyEmergencyState's enable path and setAlertButtonEnabled all
     * attach this same instance again after it has been detached.
     */
    val touchListener = MultiTouchListener(this, 1)

    init {
        // Inflation must come first because every findViewById below searches the inflated layout;
        // an id that isn't found leaves its field null, and the later safe calls then skip that
        // view.
        View.inflate(context, R.layout.emergency_alert_button, this)
        STWLoggerHelper.LOGGER.i(
            Pair.create("EmergencyAlertButton", "initView"),
            "EMERGENCY",
            " display alert button view "
        )
        alertBtn = findViewById(R.id.emergency_button)
        alertTitle = findViewById(R.id.alert_title)
        arrowBackground = findViewById(R.id.alertArrowBackground)
        alertIcon = findViewById(R.id.alertIcon)
        alertTitle?.setTextColor(
            resolveThemeColor(
                context,
                R.attr.debugColor,
                R.color.debugColor
            )
        )
        // Attached at startup, so the button takes touches even before any state has been applied.
        alertBtn?.setOnTouchListener(touchListener)
    }

    fun applyEmergencyState(emergencyState: EmergencyState) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyAlertButton", "buildEmergencyButton"),
            "EMERGENCY",
            "buildEmergencyButton  $emergencyState"
        )
        // When isPersistent is false the view goes GONE and the running coroutine scope is
        // cancelled, so a delayed arming in progress never fires.
        setVisibility(emergencyState.isPersistent)
        alertTitle?.setTextColor(
            resolveThemeColor(
                context,
                R.attr.debugColor,
                R.color.debugColor
            )
        )

        val layoutParams = alertBtn?.layoutParams as FrameLayout.LayoutParams?
        layoutParams?.let { params ->
            var resId: Int
            // Right placement gets an extra start margin and pairs the rtl arrow background with
            // the ltr small shape; any other position leaves the margin untouched and uses the
            // mirrored pair.
            if (emergencyState.filter == EmergencyButtonPosition.Right) {
                params.marginStart =
                    UiHelpers.getDimensionPixels(R.dimen.emergency_button_margin_start, context)
                arrowBackground?.setBackgroundResource(R.drawable.alert_bg_rtl_circle)
                resId = R.drawable.alert_bg_ltr_circle_small
            } else {
                arrowBackground?.setBackgroundResource(R.drawable.alert_bg_ltr_circle)
                resId = R.drawable.alert_bg_rtl_circle_small
            }

            // The shape is kept in alertBgShape because startBlinking hands that same drawable to
            // BlinkingAnimation; a non-null drawable of another type would throw on this cast.
            alertBgShape = DrawableLoader.getDrawable(context, resId) as GradientDrawable?
            alertBtn?.background = alertBgShape
        }

        // Runs last so the state drawing acts on the shape and arrow just chosen.
        setAlertButtonState(emergencyState.emergencyState)
    }

    private fun setVisibility(isEmergencyVisible: Boolean) {
        if (isEmergencyVisible) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
            coroutineScope?.cancel()
        }
    }

    /**
     * Writes the new number into the current emergencyUIState before branching, so the when reads
     * back what was just stored. With no emergencyUIState the value is dropped and no branch runs.
     * State 3 has no branch, so in both cases only the font check below applies and the rest keeps
     * whatever was drawn before.
     */
    @Synchronized
    internal fun setAlertButtonState(alertState: Int) {
        val alertConfiguration = emergencyUIState
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyAlertButton", "setAlertButtonState"),
            "EMERGENCY",
            "old alert button state :configuration: " + alertConfiguration + " " +
                    alertConfiguration?.emergencyState + ", new alert button state : " + alertState
        )

        alertConfiguration?.emergencyState = alertState

        when (alertConfiguration?.emergencyState) {
            DEFAULT_STATE -> {
                stopBlinking()
                alertTitle?.setText(R.string.alert_button_text)
                alertTitle?.setTextColor(
                    resolveThemeColor(
                        context,
                        R.attr.debugColor,
                        R.color.debugColor
                    )
                )
                alertTitle?.visibility = View.VISIBLE
                alertIcon?.visibility = View.VISIBLE
                alertIcon?.setImageResource(R.drawable.alert_default)
                // The arrow shows only for custom alerts, which slide while held; standard alerts
                // keep its space hidden until startSliding makes it visible.
                if (alertConfiguration is EmergencyCustomAlertState) {
                    arrowBackground?.visibility = View.VISIBLE
                } else if (alertConfiguration is EmergencyStandardAlertState) {
                    arrowBackground?.visibility = View.INVISIBLE
                }
                // Reattaches the shared touch listener so the button takes presses again.
                setAlertButtonEnabled(true)
            }
            // Pending
            1 -> {
                // Remove the slide icon
                arrowBackground?.visibility = View.INVISIBLE
                alertTitle?.setText(R.string.sending_alert)
                alertTitle?.visibility = View.VISIBLE
                alertIcon?.setImageResource(R.drawable.png_alert_sending)
                alertIcon?.visibility = View.VISIBLE
                // Disabling also cancels any pending timer, so while pending a press can neither
                // arm nor cancel.
                setAlertButtonEnabled(false)
                startBlinking()
            }
            // Started
            2 -> {
                // Remove the slide icon
                arrowBackground?.visibility = View.INVISIBLE
                alertTitle?.setText(R.string.emergency_call)
                alertIcon?.setImageResource(R.drawable.png_alert_sending)
                alertIcon?.visibility = View.VISIBLE
                // The isCallOption resource decides whether a started alert stays touchable; when
                // it is false the touch listener is removed and a press on this button cannot move
                // it to state 3.
                if (MainApplication.context
                        .resources.getBoolean(R.bool.isCallOption)
                ) setAlertButtonEnabled(true)
                else setAlertButtonEnabled(false)
                startBlinking()
            }
        }
        // If font scale is large and orientation is not landscape,
        // then remove alert text
        if (FontUtil.getSystemFontScale() >= 1.5f
            && context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        ) {
            alertTitle?.visibility = View.GONE
        }
    }

    /**
     * Disabling removes both the touch and the click listener, but enabling restores only the
     * touch listener.
     */
    private fun setAlertButtonEnabled(enabled: Boolean) {
        if (!enabled) {
            coroutineScope?.cancel()
            alertBtn?.setOnTouchListener(null)
            alertBtn?.setOnClickListener(null)
        } else {
            alertBtn?.setOnTouchListener(touchListener)
        }
    }

    /**
     * For custom alerts, state 2 resolves at once, state 3 is ignored, and any other state arms
     * after customDelay milliseconds. Example: with customDelay 3000 the arrow slides for 3 s, and
     * unless handleActionUp cancels the scope first, the button enters state 3 and
     * ArmedEmergencyState is sent.
     */
    fun handleActionDown() {
        val currentEmergencyState = emergencyUIState
        if (currentEmergencyState is EmergencyCustomAlertState) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("EmergencyAlertButton", "actionDown"),
                "EMERGENCY",
                " MotionEvent action : ACTION_DOWN"
            )
            when (currentEmergencyState.state) {
                // Started
                2 -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("EmergencyAlertButton", "actionDown"),
                        "EMERGENCY",
                        "Current button state is STARTED"
                    )
                    setAlertButtonState(3)
                    onEmergencyUIAction?.invoke(ResolvedEmergencyState.INSTANCE)
                }
                // Processing
                3 -> {
                    // Nothing to do here, let's just wait
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("EmergencyAlertButton", "actionDown"),
                        "EMERGENCY",
                        "Button state is PROCESSING"
                    )
                }
                else -> {
                    // Start the alert timer
                    coroutineScope?.cancel()
                    // A new scope is needed because a cancelled scope's job stays cancelled and
                    // would not run a new launch; Dispatchers.Main keeps the view updates on the
                    // UI thread.
                    coroutineScope = CoroutineScope(Dispatchers.Main)
                    coroutineScope?.launch {
                        startSliding(currentEmergencyState.customDelay)
                        delay(currentEmergencyState.customDelay)
                        setAlertButtonState(3)
                        onEmergencyUIAction?.invoke(ArmedEmergencyState.INSTANCE)
                    }
                }
            }
        } else if (currentEmergencyState is EmergencyStandardAlertState) {
            when (currentEmergencyState.state) {
                DEFAULT_STATE -> {
                    val isBullittS60 =
                        DeviceCompatibility.isBullittS60() || DeviceCompatibility.isBullittS48c()
                    val isCrosscallRugged = DeviceCompatibility.isCrosscallRugged()
                    val isAppInForeground: Boolean =
                        CommonUtil.isApplicationInForeground(context)
                    // Parsed as (neither device family) or app in foreground, so the delay applies
                    // only on S60, S48c or Crosscall Rugged devices while the app is in the
                    // background.
                    if (!isBullittS60 && !isCrosscallRugged || isAppInForeground) {
                        // Trigger the emergency immediately
                        setAlertButtonState(3)
                        onEmergencyUIAction?.invoke(ArmedEmergencyState.INSTANCE)
                    } else {
                        // Start animation
                        startSliding(getEmergencyAlertCustomDelayCatS60())

                        // Send delayed emergency
                        coroutineScope?.cancel()
                        coroutineScope = CoroutineScope(Dispatchers.Main)
                        coroutineScope?.launch {
                            delay(getEmergencyAlertCustomDelayCatS60())
                            setAlertButtonState(3)
                            onEmergencyUIAction?.invoke(ArmedEmergencyState.INSTANCE)
                        }
                    }
                }
                // Started
                2 -> {
                    // Cancel emergency
                    setAlertButtonState(3)
                    // A press on a started standard alert moves it to processing and reports it
                    // resolved, as the custom path does.
                    onEmergencyUIAction?.invoke(ResolvedEmergencyState.INSTANCE)
                }
            }
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("EmergencyAlertButton", "actionDown"),
                "EMERGENCY",
                "emergency is not allowed"
            )
        }
    }

    fun handleActionUp() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyAlertButton", "actionUp"),
            "EMERGENCY",
            "emergencyState = $emergencyUIState"
        )

        val currentConfig = emergencyUIState
        // A null config or a DefaultEmergencyState means no alert type is active, so a release
        // changes nothing.
        if (currentConfig == null || currentConfig is DefaultEmergencyState) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("EmergencyAlertButton", "actionUp"),
                "EMERGENCY",
                "Current type is OFF"
            )
            return
        }

        // Pending
        if (currentConfig.emergencyState == 1) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("EmergencyAlertButton", "actionUp"),
                "EMERGENCY",
                "Current button state is PENDING"
            )
            return
        }

        if (currentConfig is EmergencyCustomAlertState) {
            // The slide is cleared on every custom release, so a release before the timer ends
            // also stops the arrow animation.
            stopSliding()
            STWLoggerHelper.LOGGER.d(
                Pair.create("EmergencyAlertButton", "actionUp"),
                "EMERGENCY",
                " MotionEvent action : ACTION_UP"
            )
            // A release in state 0 cancels the pending arming; a release in state 3 returns the
            // button to default and drops any scope left over.
            if (currentConfig.state == DEFAULT_STATE) {
                coroutineScope?.cancel()
            }
            // Processing
            if (currentConfig.state == 3) {
                setAlertButtonState(DEFAULT_STATE)
                coroutineScope?.cancel()
            }
        } else if (currentConfig is EmergencyStandardAlertState) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("EmergencyAlertButton", "actionUp"),
                "EMERGENCY",
                " MotionEvent action : ACTION_UP"
            )
            //If there is a pending delayed emergency, remove it
            val isBullittS60 = DeviceCompatibility.isBullittS60() || DeviceCompatibility.isBullittS48c()
            val isCrosschallRugged = DeviceCompatibility.isCrosscallRugged()
            // Only these device families take the delayed path on press, so only here is there a
            // timer and slide to undo; the cancel runs whatever the state.
            if (isBullittS60 || isCrosschallRugged) {
                coroutineScope?.cancel()
                stopSliding()
            }
        }
    }

    fun startBlinking() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyAlertButton", "startBlinking"),
            "EMERGENCY",
            "startBlinking"
        )
        // Make sure all sliding animation are cleared
        stopSliding()
        // Built lazily, and only while the view is visible and all four views and the shape exist;
        // otherwise no blinking starts until a later call meets these conditions.
        if (emergencyBlinkingAnimation == null) {
            if (visibility == View.VISIBLE && alertBtn != null && alertTitle != null && alertIcon != null && alertBgShape != null) {
                emergencyBlinkingAnimation = BlinkingAnimation(
                    context,
                    alertBtn!!,
                    alertTitle!!,
                    alertIcon!!,
                    alertBgShape!!
                )
            }
        }

        // A null animation or animator counts as not running; starting only when idle keeps
        // repeated calls for states 1 and 2 from restarting the blink.
        val isRunning = emergencyBlinkingAnimation?.run { animator?.isRunning } ?: false
        if (emergencyBlinkingAnimation != null && !isRunning) {
            emergencyBlinkingAnimation?.animator?.start()
        }
    }

    /**
     * The resource is read as seconds and returned in milliseconds: a value of 3 gives 3000.
     */
    internal fun getEmergencyAlertCustomDelayCatS60(): Long {
        return resources.getInteger(R.integer.slide_button_delay).toLong() * 1000
    }

    fun startSliding(emergencyAlertCustomDelay: Long) {
        val currentEmergencyUIState = emergencyUIState
        // For a custom alert, an animation already attached to the arrow blocks a restart until
        // stopSliding clears it; for other states a new animation always starts.
        if (arrowBackground?.animation == null ||
            currentEmergencyUIState !is EmergencyCustomAlertState
        ) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("EmergencyAlertButton", "startSliding"),
                "EMERGENCY",
                "startSliding"
            )
            arrowBackground?.visibility = View.VISIBLE
            val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_emergency)
            // The passed delay sets the slide length, but a custom alert replaces it with its own
            // customDelay, e.g. 5000 ms whatever was passed in.
            animation.duration = emergencyAlertCustomDelay
            // A custom alert state uses its own delay
            if (currentEmergencyUIState is EmergencyCustomAlertState) {
                animation.duration = currentEmergencyUIState.customDelay
            }
            arrowBackground?.startAnimation(animation)
        }
    }

    fun stopBlinking() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyAlertButton", "stopBlinking"),
            "EMERGENCY",
            "stopBlinking"
        )
        if (emergencyBlinkingAnimation != null) {
            emergencyBlinkingAnimation?.cancelAnimation()
            // Clearing the reference makes the next startBlinking build a fresh animation from the
            // current views and alertBgShape, such as a shape just swapped in by
            // applyEmergencyState.
            emergencyBlinkingAnimation = null
        }
    }

    fun stopSliding() {
        arrowBackground?.clearAnimation()
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyAlertButton", "stopSliding"),
            "EMERGENCY",
            "stopSliding"
        )
    }

    /**
     * Unlike setAlertButtonState, this also shows the title again when font scale or orientation
     * no longer call for hiding it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // If font scale is large and orientation is not landscape,
        // then remove alert text
        if (FontUtil.getSystemFontScale() >= 1.5f
            && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE
        ) {
            alertTitle?.visibility = View.GONE
        } else {
            alertTitle?.visibility = View.VISIBLE
        }
    }

    /**
     * Only state 0 has a named constant; states 1 to 3 are written as literals in the branches
     * above.
     */
    companion object {

        // Emergency button states
        const val DEFAULT_STATE = 0
    }
}
