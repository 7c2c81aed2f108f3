/*
 * A singleton that turns touch actions into screen requests: ACTION_DOWN locks, while ACTION_UP or
 * ACTION_CANCEL unlocks. Other actions do nothing. Each request goes to the current listener and
 * is dropped while the listener is null.
 */
package com.dormeren.smartms.voip.util

import android.view.MotionEvent

object ScreenOrientationManager {

    fun handleLockUnlockScreen(touchEvent: Int) {
        when (touchEvent) {
            MotionEvent.ACTION_DOWN -> {
                lockScreen()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                unlockScreen()
            }
        }
    }

    var listener: IScreenOrientationListener? = null

    private fun lockScreen() {
        listener?.lockScreen()
    }


     fun unlockScreen() {
        listener?.unlockScreen()
    }

}
