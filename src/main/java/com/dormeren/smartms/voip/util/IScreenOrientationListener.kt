/*
 * Receives the lock and unlock requests that ScreenOrientationManager forwards.
 */
package com.dormeren.smartms.voip.util

interface IScreenOrientationListener {
    fun lockScreen()
    fun unlockScreen()
}
