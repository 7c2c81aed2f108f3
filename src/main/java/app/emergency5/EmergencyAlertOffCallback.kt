package app.emergency5

import android.util.Pair
import app.data.entity.ThreadEntity
import app.media.DateUtil
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.emergency.EmergencyAlertError
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByStatus
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Answer of the emergency alert OFF request sent for [thread] (emergency4.EmergencyAlertOffSender):
 * resumes [continuation] with the result. On success, while the thread is still OFF (alert state
 * 4), its OFF service message (message type 21) takes the server date of the answer, or the local
 * clock when the answer has none; an error answer gives its code, a failure REQUEST_FAILED (9).
 */
class EmergencyAlertOffCallback(
    private val thread: ThreadEntity,
    private val continuation: Continuation<ApiResult<out Any?>>
) : DataProvider(24) {

    override fun onSuccess(result: Any?) {
        Logger.d(Pair.create("EmergencySipHelper", "sendEmergencyAlertOff"), "EMERGENCY", "send EmergencyAlertOffRequest succeeds!")
        val database = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context)
        val storedThread = database.threadDao().findById(thread.id)
        if (storedThread != null && storedThread.emergencyAlertState == 4L) {
            val offMessage = database.messageDao().getMessageByStatus(storedThread.id ?: 0, 21L)
            if (offMessage != null) {
                val answerDate = (result as String?)?.takeIf { it.isNotEmpty() }?.let { DateUtil.parseDate(it) }
                offMessage.serverDate = (answerDate?.time ?: System.currentTimeMillis()).toString()
                database.messageDao().update(offMessage)
            }
        }
        continuation.resume(ApiResult.Success(Unit))
    }

    override fun onError(request: BaseRequest?, errorCode: Int) {
        Logger.e(Pair.create("EmergencySipHelper", "sendEmergencyAlertOff"), "EMERGENCY", "send EmergencyAlertOffRequest error : $errorCode")
        continuation.resume(ApiResult.Error(EmergencyAlertError(errorCode, "An error has occurred when stopping the emergency alert")))
    }

    override fun onFailure(message: String?) {
        Logger.e(Pair.create("EmergencySipHelper", "sendEmergencyAlertOff"), "EMERGENCY", "send EmergencyAlertOffRequest failed : $message")
        continuation.resume(ApiResult.Error(EmergencyAlertError(9, message ?: "")))
    }
}
