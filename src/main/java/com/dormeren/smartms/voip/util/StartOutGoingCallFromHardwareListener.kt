/*
 * A callback to start an outgoing call, given an int action.
 */
package com.dormeren.smartms.voip.util

interface StartOutGoingCallFromHardwareListener {
    fun onStartOutGoingCall(action: Int)
}
