/*
 * Timeout action for request: when the Timer fires, it drops the request whose id the holder
 * carries from the SIP queue and fails the deferred with code -1.
 */
package com.dormeren.smartms.lib.core.internal_ktx

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import app.sip.SipManager
import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref
import java.util.TimerTask

internal class RefTimeoutTask(val ref: Ref.ObjectRef<String>, val deferred: CompletableDeferred<ApiResult<String>>) : TimerTask() {
    override fun run() {
        SipManager.getInstance().removeRequestFromQueue(ref.element)
        // Self-cancelling stops the 10 ms repeat, so removal and completion happen once.
        this.cancel()
        deferred.complete(
            ApiResult.Error(
                Error(
                    -1,
                    "Timeout reached",
                    null
                )
            )
        )
    }
}
