/*
 * Sends a non-null it1 through MessagingRepository2.performSendMessage with the given context and
 * request.
 */
package app.messaging2

import android.content.Context
import app.data.entity.MessageEntity
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest

suspend fun draftSaveCoroutine(mContext: Context,
                               builder: MessageRequest,
                               it1: MessageEntity?) {
    when (it1)
    {
        // A null entity is ignored: nothing is sent and no callback is told.
        null ->
        {

        }
        else ->
        {
            MessagingRepository2.performSendMessage(it1, mContext, builder)
        }
    }
}
