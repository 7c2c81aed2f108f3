package app.emergency6

import android.util.Pair
import core.SdkEnvironment
import database.DatabaseProvider
import app.account.events.EmergencyStatusCoroutine
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Marks a thread as an alert of type 4 when a matching VoIP message arrives and the thread is not
 * already alerting.
 */
class HandleVoipMessageCall(
    private val alertType: Int,
    private val threadId: String?,
    private val groupId: String?
) {
    suspend operator fun invoke() {
        if (threadId.isNullOrEmpty()) {
            Logger.w(
                Pair.create(
                    "EmergencyAmbientListeningProviderImpl",
                    "handleVoipMessageCall"
                ),
                "EMERGENCY",
                "thread is null"
            )
            return
        }
        // toInt throws on a non-numeric thread id; an unknown thread only logs a warning.
        DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().findById(threadId.toInt())?.let { thread ->
            // The alert-on check of the thread (its stored emergency state), read on IO.
            val isThreadAlertOn = withContext(Dispatchers.IO) {
                EmergencyStatusCoroutine(threadId).isAlertOn()
            }
            Logger.d(
                Pair.create(
                    "EmergencyAmbientListeningProviderImpl",
                    "handleVoipMessageCall"
                ),
                "EMERGENCY",
                "isThreadAlertOn = $isThreadAlertOn"
            )
            // Only type 4 on a thread that is not already alerting changes anything; every other
            // case just logs.
            if (alertType == 4 && !isThreadAlertOn) {
                thread.apply {
                    this.alertType = 4L
                    emergencyAlertLevel = 1
                    // When a group id is given it overwrites the thread's alerter number; a null
                    // group id keeps the old one.
                    this@HandleVoipMessageCall.groupId?.let { this.alerterNumber = it }
                    // The cached entry is only evicted after a non-zero update result, keyed by
                    // the thread's priority rendered as a string.
                    if (DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().update(thread) != 0) {
                        ThreadDataProvider.getInstance()
                            .removeThreadById(thread.priority.toString())
                    }
                }
            }

        } ?: run {
            Logger.w(
                Pair.create(
                    "EmergencyAmbientListeningProviderImpl",
                    "handleVoipMessageCall"
                ),
                "EMERGENCY",
                "thread is null"
            )
        }
    }
}
