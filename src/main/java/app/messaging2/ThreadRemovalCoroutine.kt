/*
 * Loads a thread's message, hands it to a callback, saves it and clears that thread's cached data.
 */
package app.messaging2

import android.content.Context
import app.data.entity.MessageEntity
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.getThreadMessage

/**
 * If no message is found, nothing happens. The callback sees the entity before it is saved. Caches
 * are cleared only when saveMessage returns a nonzero value.
 */
suspend fun ThreadRemovalCoroutine(context:Context,threadId: Int, callBack: (MessageEntity) -> Unit){
    DatabaseProvider.getInstance(context).messageDao().getThreadMessage(threadId).also {
        if (it != null){
            callBack(it)
            MessagingRepository2.saveMessage(context, it).let {
                if (it != 0L){
                    MessageDataProvider.getInstance().removeFromCaches(threadId.toString())
                }
            }
        }

    }
}
