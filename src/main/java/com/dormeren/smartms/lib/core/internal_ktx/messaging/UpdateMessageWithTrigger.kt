/*
 * Loads a message by id and lets the caller change it. It then saves the message through
 * updateWithTrigger with a fixed set of trigger objects and may notify MessageSenderProvider.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.data.db.room.dao.findById
import app.data.entity.MessageEntity
import android.content.Context
import database.DatabaseProvider
import manager.MessageSenderProvider

internal suspend fun updateMessageWithTrigger(
    context: Context,
    messageId: Int,
    update: (MessageEntity) -> Unit
) {
    val message = DatabaseProvider.getDatabase(context).messageDao().findById(messageId)
        ?: return

    // Changes made here are in the entity passed to updateWithTrigger. A missing message returns
    // earlier, so update is never called.
    update(message)

    val updateOperationResult = DatabaseProvider.getDatabase(context).messageDao().updateWithTrigger(
        context,
        message,
        MessageUpdateTriggerStart,
        MessageUpdateTriggerStep(context),
        MessageUpdateTriggerAlt(context),
        ContextMessageSenderTrigger(context),
        ThreadUpdateTrigger
    )

    // A zero result skips notification. Any other value notifies MessageSenderProvider with the id
    // as a string, so 42 becomes "42".
    if (updateOperationResult != 0) {
        MessageSenderProvider.getInstance().notifyMessageUpdated(messageId.toString())
    }
}
