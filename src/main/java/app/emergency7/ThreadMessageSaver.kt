package app.emergency7

import database.DatabaseProvider
import Y8.AcknowledgeManager
import app.prefs.PreferenceStoreFactory
import core.AppInstance
import java.util.Date

object ThreadMessageSaver {

    suspend fun save(threadId: String, timestamp: Long, messageBody: String, messageId: String) {
        // threadId must be a decimal integer string, otherwise toInt throws NumberFormatException
        // before anything is written.
        val intThreadId = threadId.toInt()
        DatabaseProvider.getInstance(AppInstance.getInstance().context).conversationDao()
            .setThreadPriority(intThreadId, 4L.toInt())
        // Callbacks are registered before the message is stored, so they are in place when it is
        // inserted.
        AcknowledgeManager.addMessageInsertedCallbacks(threadId)

        PreferenceStoreFactory.storeMessage(
            intThreadId, Date(timestamp), true, messageBody, messageId
        )

    }

}
