/*
 * Hands the call to CallsMainManager's listener to resume it.
 */
package app.notify2

import com.dormeren.smartms.lib.core.network.voip.STWVCall

fun ResumeCallCoroutine(call: STWVCall) {
    CallsMainManager.listener.resumeCall(call)
}
