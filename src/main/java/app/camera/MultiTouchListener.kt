/*
 * Routes touch events for four kinds of target, chosen by action. Action 0 treats target as a
 * ScaleGestureDetector, while 1, 2 and 3 treat it as one of three emergency button types and pass
 * press, release and cancel to that button's own handlers. Releases also call performClick,
 * whereas a cancelled gesture only ends the press without a click. Only the pinch path consumes
 * events; the button paths return false.
 */
package app.camera

import android.util.Pair
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.dormeren.smartms.emergency.view.EmergencyAlertButton
import com.dormeren.smartms.emergency.view.EmergencyAmbientListeningCallButton
import com.dormeren.smartms.emergency.view.EmergencyCallButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.cancel

class MultiTouchListener (private val target : Any?, private val action : Int) : View.OnTouchListener {

    private fun scaleGestureDetectorListener(view: View, event: MotionEvent): Boolean {
        // Every event goes to the detector, and a finger lift also calls performClick so click
        // handling still sees a tap. Returning true consumes the whole gesture.
        val detector = target as ScaleGestureDetector
        detector.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            view.performClick()
        }
        return true
    }


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when(action) {
            0 -> {
                return scaleGestureDetectorListener(v!!,event!!);
            }

            1 -> {
                val emergencyAlertButton = target as EmergencyAlertButton
                // The raw action is compared, so move and multi-pointer events match no branch and
                // are ignored.
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        STWLoggerHelper.LOGGER.i(
                                Pair.create("EmergencyAlertButton", "onTouch"), "EMERGENCY"
                                , "Emergency button ACTION_DOWN!")
                        emergencyAlertButton.handleActionDown()
                    }
                    MotionEvent.ACTION_UP -> {
                        STWLoggerHelper.LOGGER.i(
                                Pair.create("EmergencyAlertButton", "onTouch"), "EMERGENCY"
                                , "Emergency button ACTION_UP!")
                        emergencyAlertButton.handleActionUp()
                        emergencyAlertButton.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> emergencyAlertButton.handleActionUp()
                }
            }

            2 -> {
                val emergencyAmbientListeningCallButton =
                        target as EmergencyAmbientListeningCallButton
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        emergencyAmbientListeningCallButton.handleActionDown()
                    }
                    MotionEvent.ACTION_UP -> {
                        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "actionUp"),
                                "CUSTOM_VIEW", "MotionEvent action : " + "ACTION_UP")
                        // Cancelling the button's coroutine scope stops any coroutines running in
                        // it. A null scope is skipped, and on release the click is still
                        // performed.
                        val scope = emergencyAmbientListeningCallButton.coroutineScope
                        if (null != scope)
                            scope.cancel()
                        emergencyAmbientListeningCallButton.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> emergencyAmbientListeningCallButton.coroutineScope?.cancel()
                }
            }

            3 -> {
                val emergencyCallButton = target as EmergencyCallButton
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        emergencyCallButton.onActionDown()
                    }
                    MotionEvent.ACTION_UP -> {
                        emergencyCallButton.onActionUp()
                        emergencyCallButton.performClick()
                    }
                    // As with the other buttons, cancel reuses the release handler but skips
                    // performClick.
                    MotionEvent.ACTION_CANCEL -> emergencyCallButton.onActionUp()
                }
            }

        }

        // Returning false means the view's own onTouchEvent still runs after these handlers.
        return false;
    }
}
