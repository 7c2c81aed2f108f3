/*
 * Handles the outcome of one request in one of two modes, fixed by which public constructor built
 * it. The untyped fields hold different objects per mode, so each callback branch casts them back
 * to what its constructor stored. Mode 0 reports a cancel-schedule error as a MyBusinessError or
 * resets the stored process on success. Mode 1 cancels the timer and completes the deferred on
 * every outcome.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.data.entity.ProcessEntity
import app.flow.ProcessRepository
import app.sip.request.BaseRequest
import core.CoreScope
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import java.util.Timer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Request callback with two uses: mode 0 reports the outcome of a process cancel schedule request,
 * mode 1 stops a timer and completes a deferred with the mapped response or a fallback result.
 */
@Suppress("UNCHECKED_CAST")
class CancelProcessCallback private constructor(
    private val mode: Int,
    private val timerOrEntity: Any,
    private val onResult: ((Any?) -> Any?)?,
    private val deferredOrContext: Any,
    private val onDone: (() -> Any?)?
) : DataProvider(24) {
    /**
     * Mode 1 stores the timer and the deferred in the untyped slots, onResponse as onResult and
     * fallback as onDone. onResponse is widened to take Any? but is only called with the String
     * response.
     */
    constructor(
        timer: Timer,
        onResponse: (String) -> Any?,
        deferred: CompletableDeferred<*>,
        fallback: () -> Any?
    ) : this(1, timer, onResponse as (Any?) -> Any?, deferred, fallback)

    /**
     * Mode 0 stores the entity and the context in the untyped slots, onError as onResult and
     * callback as onDone. Both may be null, so mode 0 calls them with ?. while mode 1 uses !!.
     */
    constructor(
        callback: (() -> Any?)?,
        processEntity: ProcessEntity,
        context: Context,
        onError: ((MyBusinessError) -> Any?)?
    ) : this(0, processEntity, onError as ((Any?) -> Any?)?, context, callback)

    override fun onError(request: BaseRequest, code: Int) {
        // Here a request error reports code 3, while onFailure sends the same message with code 2,
        // so callers can tell the two paths apart only by the code.
        when (mode) {
            0 -> {
                Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Process cancel schedule request error")
                onResult?.invoke(
                    MyBusinessError(
                        3,
                        "An error occurred while sending cancel schedule request!",
                        null
                    )
                )
            }
            else -> {
                (timerOrEntity as Timer).cancel()
                // The fallback must return an ApiResult, because its value is cast before it
                // completes the deferred.
                val result = onDone!!.invoke() as ApiResult<*>
                (deferredOrContext as CompletableDeferred<Any?>).complete(result)
            }
        }
    }

    override fun onFailure(text: String?) {
        when (mode) {
            0 -> {
                Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Process cancel schedule request failed")
                onResult?.invoke(
                    MyBusinessError(
                        2,
                        "An error occurred while sending cancel schedule request!",
                        null
                    )
                )
            }
            else -> {
                (timerOrEntity as Timer).cancel()
                val result = onDone!!.invoke() as ApiResult<*>
                (deferredOrContext as CompletableDeferred<Any?>).complete(result)
            }
        }
    }

    override fun onSuccess(resp: Any?) {
        when (mode) {
            0 -> {
                Logger.i(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Process cancel schedule request successfully sent")
                val context = deferredOrContext as Context
                val processEntity = timerOrEntity as ProcessEntity
                // The reset runs on the IO dispatcher in the shared scope. onDone is called right
                // after the launch, so it may run before the reset has finished.
                CoreScope.scope.launch(Dispatchers.IO) {
                    ProcessRepository.resetProcess(context, processEntity.processUuid)
                }

                onDone?.invoke()
            }
            else -> {
                val text = resp as String?
                (timerOrEntity as Timer).cancel()
                // The text goes through onResponse, whose result must also be an ApiResult for the
                // cast to hold.
                val result = onResult!!.invoke(text) as ApiResult<*>
                (deferredOrContext as CompletableDeferred<Any?>).complete(result)
            }
        }
    }
}
