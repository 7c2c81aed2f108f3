/*
 * Shows an ambient listening call button whose visibility, background and start margin follow an
 * EmergencyAmbientListeningState. applyEmergencyState hides or shows the view and, when shown,
 * replaces the background shape and sets the margin. A press replaces any earlier coroutine scope
 * with a new one on the main dispatcher that waits longPressDelay, and hiding the view cancels
 * that scope.
 */
package com.dormeren.smartms.emergency.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import app.camera.MultiTouchListener
import app.emergency.state.EmergencyAmbientListeningState
import app.res.DrawableLoader
import app.util.UiHelpers
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EmergencyAmbientListeningCallButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EmergencyUIFrameLayout<EmergencyAmbientListeningState>(context, attrs) {

    override val view: View
        get() = this

    val longPressDelay = 2_000L // 2 sec.

    /**
     * Kept as a field so setVisibility can reattach this same instance each time the button is
     * shown.
     */
    val touchListener = MultiTouchListener(this, 2)

    init {
        View.inflate(context, R.layout.emergency_ambient_listening_button, this)
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "EmergencyAmbientListeningCallButton",
                "initView"
            ),
            "CUSTOM_VIEW",
            " display ambient listening button view "
        )
        alertBtn = findViewById(R.id.ambient_listening_button)
        alertBtn?.setOnTouchListener(touchListener)
    }

    fun applyEmergencyState(emergencyState: EmergencyAmbientListeningState) {
        setVisibility(emergencyState.isVisible)
        if (emergencyState.isVisible) {
            alertBgShape =
                DrawableLoader.getDrawable(context, R.drawable.call_surveillance_bg) as GradientDrawable?
            alertBtn?.background = alertBgShape
            var marginStart: Int
            // A lone button gets no start margin; otherwise it takes listen_button_margin_start,
            // converted to pixels.
            if (emergencyState.onlyButton) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "EmergencyAmbientListeningCallButton",
                        "buildEmergencyButton"
                    ),
                    "EMERGENCY",
                    "setBasicView one button"
                )
                marginStart = 0
            } else {
                marginStart = UiHelpers.getDimensionPixels(R.dimen.listen_button_margin_start, context)
            }

            val params = alertBtn?.layoutParams as FrameLayout.LayoutParams?
            params?.marginStart = marginStart
            // The params are assigned back so the view requests a new layout with the changed
            // margin.
            alertBtn?.layoutParams = params
        }
    }

    fun setRefreshHeaderBarCallback(refreshCallback: () -> Any?) {

    }

    private fun setVisibility(isCallPlusVisible: Boolean) {
        if (isCallPlusVisible) {
            visibility = View.VISIBLE
            // The touch listener is reattached every time the view becomes visible.
            alertBtn?.setOnTouchListener(touchListener)
        } else {
            visibility = View.GONE
            coroutineScope?.cancel()
        }
    }

    fun handleActionDown() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "EmergencyAmbientListeningCallButton",
                "actionDown"
            ), "CUSTOM_VIEW", "MotionEvent action : ACTION_DOWN"
        )
        // The old scope is cancelled first, so a second press restarts the 2-second wait instead
        // of leaving two waits running.
        coroutineScope?.cancel()
        coroutineScope = CoroutineScope(Dispatchers.Main)
        coroutineScope?.launch {
            delay(longPressDelay)
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
