package app.camera

import android.util.Pair
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import app.archive.ArchiveCoroutine
import app.bottomsheet.EmojiPickerView
import com.google.android.material.search.SearchView
import com.dormeren.smartms.emergency.view.EmergencyAlertButton
import com.dormeren.smartms.emergency.view.EmergencyAmbientListeningCallButton
import com.dormeren.smartms.emergency.view.EmergencyCallButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.cancel

/**
 * Touch listener shared by several views; action selects how target is cast, so a mismatched
 * target throws ClassCastException.
 */
class MultiTouchListener (private val target : Any?, private val action : Int) : View.OnTouchListener {

    private fun scaleGestureDetectorListener(view: View, event: MotionEvent): Boolean {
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
                // Always consumes the event, unlike the other branches, which return false so the
                // view still sees it.
                return scaleGestureDetectorListener(v!!,event!!);
            }

            1 -> {
                val emergencyAlertButton = target as EmergencyAlertButton
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        STWLoggerHelper.LOGGER.i(
                                Pair.create("EmergencyAlertButton", "onTouch"), "EMERGENCY"
                                , "Emergency button ACTION_DOWN!")
                        emergencyAlertButton.onActionDown()
                    }
                    MotionEvent.ACTION_UP -> {
                        STWLoggerHelper.LOGGER.i(
                                Pair.create("EmergencyAlertButton", "onTouch"), "EMERGENCY"
                                , "Emergency button ACTION_UP!")
                        emergencyAlertButton.onActionUp()
                        // performClick follows the release so accessibility click handling still
                        // fires for this custom touch handling.
                        emergencyAlertButton.performClick()
                    }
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
                        val scope = emergencyAmbientListeningCallButton.coroutineScope
                        if (null != scope)
                            // Cancelling the scope on release stops work started by the press.
                            scope.cancel()
                        emergencyAmbientListeningCallButton.performClick()
                    }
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
                }
            }

            4 -> {
                val searchView = target as SearchView;
                // Focus is cleared and the keyboard hidden only in adjust-nothing soft input mode,
                // on every touch event, not only on release.
                if (searchView.isAdjustNothingSoftInputMode()) {
                    searchView.clearFocusAndHideKeyboard()
                }
            }

            5 -> {
                val coroutine : ArchiveCoroutine = target as ArchiveCoroutine
                if (event!!.action == MotionEvent.ACTION_UP) {
                    val currentTimestamp = System.currentTimeMillis()
                    // a tap outside 300 ms of the last activation clears the dirty flag
                    if (currentTimestamp - coroutine.activatedAt !in 0L..300L) {
                        coroutine.dirty = false
                    }
                    // dirty is set after toggle, so the next tap within 300 ms sees it still set;
                    // a later tap or a clock step backwards makes the difference fall outside the
                    // range.
                    coroutine.toggle()
                    coroutine.dirty = true
                    coroutine.activatedAt = System.currentTimeMillis()
                }

            }

            else -> {
                val emojiPickerView = target as EmojiPickerView
                emojiPickerView.handleTouch()
            }
        }

        return false;
    }
}
