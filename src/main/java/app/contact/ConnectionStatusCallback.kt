/*
 * Adapts SubscriberStatusCallback to an optional ApiResult callback. Each status report is logged
 * first and then forwarded, so a null callback loses only the result and not the log entry.
 */
package app.contact

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.lib.logger.Logger
import app.contacts4.SubscriberStatusCallback

class ConnectionStatusCallback(private val callback: ((result: ApiResult<Boolean?>) -> Unit)?) :
    SubscriberStatusCallback {
    override fun onTechnicalStatus(isTechnicalDisconnected: Boolean) {
        Logger.i(Pair.create("InternalContactApi", "onSuccess"), "CONTACT", "isTechnicalDisconnected = $isTechnicalDisconnected")
        // Success carries the technical-disconnect flag itself, so true means disconnected. The
        // value is never null here, despite the nullable result type.
        callback?.invoke(ApiResult.Success(isTechnicalDisconnected))
    }

    override fun onError() {
        Logger.w(Pair.create("InternalContactApi", "onError"), "CONTACT", "Request failed")
        // The error has no cause attached, so callers learn only that the request failed.
        callback?.invoke(
            ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.REQUEST_FAILED, "Request failed", null))
        )
    }
}
