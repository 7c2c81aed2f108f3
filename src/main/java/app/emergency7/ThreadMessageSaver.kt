package app.emergency7

import database.DatabaseProvider
import Y8.AcknowledgeManager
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
        // Callbacks are registered before the message is stored, so they are in place when it is
        // inserted.
        AcknowledgeManager.addMessageInsertedCallbacks(threadId)

        emergencyAlertOnSync(
            intThreadId, messageId, Date(timestamp), messageBody, true
        )

    }

}
