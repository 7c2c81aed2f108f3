package app.emergency5

import android.util.Pair
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.emergency.EmergencyAlertError
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Answer of the emergency alert acknowledge request (app.account.events.AcknowledgeAlertCoroutine):
 * resumes [execution] with success, with the answer's error code, or with REQUEST_FAILED (9) when
 * the request failed.
 */
class EmergencyAckCallback(
    private val execution: Continuation<ApiResult<Unit?>>
) : DataProvider(24) {

    override fun onSuccess(result: Any?) {
        Logger.d(Pair.create("EmergencyAlertAcknowledge", "sendEmergencyAcknowledge"), "EMERGENCY", "send EmergencyAcknowledgeRequest succeeds!")
        execution.resume(ApiResult.Success(Unit))
    }

    override fun onError(request: BaseRequest?, errorCode: Int) {
        Logger.e(Pair.create("EmergencyAlertAcknowledge", "sendEmergencyAcknowledge"), "EMERGENCY", "send EmergencyAcknowledgeRequest error : $errorCode")
        execution.resume(ApiResult.Error(EmergencyAlertError(errorCode, "An error has occurred when acknowledging the emergency alert")))
    }

    override fun onFailure(message: String?) {
        Logger.e(Pair.create("EmergencyAlertAcknowledge", "sendEmergencyAcknowledge"), "EMERGENCY", "send EmergencyAcknowledgeRequest failed : $message")
        execution.resume(ApiResult.Error(EmergencyAlertError(9, message ?: "")))
    }
}
