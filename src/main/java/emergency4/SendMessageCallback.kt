/*
 * Bridges a CompletionCallback to a suspended coroutine: completion resumes the continuation with
 * true and error with false, dropping the returned integer and the MessagingError details.
 */
package emergency4

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.logger.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SendMessageCallback (private val continuation: Continuation<Boolean>) : CompletionCallback {
    override fun completion(integer: Int?) {

        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyMessage"),
            "EMERGENCY",
            "perform send message successfully"
        )
        // A continuation can be resumed only once, so each instance must get exactly one
        // completion or error call.
        continuation.resume(true)
    }

    override fun error(error: MessagingError) {
        Logger.w(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyMessage"),
            "EMERGENCY",
            "perform send message error while sending emergency message"
        )
        continuation.resume(false)
    }
}
