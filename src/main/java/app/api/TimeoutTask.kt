/*
 * Runs when a request's timeout expires. It removes the pending request from SipManager by the
 * shared key and cancels itself, so the repeating schedule stops after one run. It then completes
 * the deferred with ApiResult.Error, code -1 and "Timeout reached". Both kind branches do the
 * same; if a reply already completed the deferred, complete has no effect.
 */
package app.api

import app.sip.SipManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred

internal class TimeoutTask(
    private val key: Ref.ObjectRef<String>,
    private val callback: CompletableDeferred<ApiResult<Any?>>,
    private val kind: Int,
) : TimerTask() {
    override fun run() {
        when (kind) {
            0 -> {
                SipManager.getInstance().removeRequest(key.element)
                cancel()
                val error = Error(-1, "Timeout reached", null)
                val result: ApiResult<Any?> = ApiResult.Error(error)
                callback.complete(result)
            }
            else -> {
                SipManager.getInstance().removeRequest(key.element)
                cancel()
                val error = Error(-1, "Timeout reached", null)
                val result: ApiResult<Any?> = ApiResult.Error(error)
                callback.complete(result)
            }
        }
    }
}
