package app.emergency7

import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import core.SdkEnvironment
import java.util.Date

object ThreadMessageSaver {

    suspend fun save(threadId: String, timestamp: Long, messageBody: String, messageId: String) {
        // threadId must be a decimal integer string, otherwise toInt throws NumberFormatException
        // before anything is written.
        val intThreadId = threadId.toInt()
        // The thread becomes an ambient-listening alert (alert type 4), as the sibling syncs mark it.
        val threadDao = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao()
        threadDao.findById(intThreadId)?.let { it.alertType = 4L; threadDao.update(it) }
        // The cached thread is evicted after the update (as EmergencyAmbientListeningHelper does), so
        // the alert-on sync below reads the stored row.
        ThreadDataProvider.getInstance().removeThreadById(threadId)

        emergencyAlertOnSync(
            intThreadId, messageId, Date(timestamp), messageBody, true
        )

    }

}
