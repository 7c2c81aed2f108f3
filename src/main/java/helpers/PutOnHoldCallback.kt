package helpers

import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Completion of a session started after the current call was put on hold (VoipCallUtil's
 * "put on hold and start" choice, PutOnHoldOrEndCallListener's first option): the outcome goes on
 * to the caller's [callback].
 */
class PutOnHoldCallback(private val callback: CompletionCallback?) : CompletionCallback {
    override fun onCompletion(session: STWVCall) {
        callback?.onCompletion(session)
    }

    override fun onError(error: CallError) {
        callback?.onError(error)
    }
}
