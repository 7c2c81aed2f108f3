/*
 * Records an attachment sync request for one account. A header with a non-blank attachmentid is
 * stored once as a sync item. Without one, the whole body is serialized to JSON and stored
 * instead. The task also tags its notifications by folder and decides when its notification stays
 * silent.
 */
package app.messaging5

import android.content.Context
import android.util.Pair
import app.media.StringUtil
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import app.json.GsonBuilderHelper
import app.task.BaseTask

class MessageAttachmentTask(context: Context, val accountId: Int, val folderId: Int) :
    BaseTask(context) {
    /**
     * Missing keys parse as false, so an empty map gives true. Either flag equal to "true", in any
     * letter case, gives false.
     */
    override fun showSilentMessageNotifications(moveMsgNotification: Map<String, Any?>): Boolean {
        val messagesWaiting =
            java.lang.Boolean.parseBoolean(moveMsgNotification["messageswaiting"] as String?)
        val isWebChatActive =
            java.lang.Boolean.parseBoolean(moveMsgNotification["iswebchatactive"] as String?)
        return !messagesWaiting && !isWebChatActive
    }

    override fun getNotificationTag(): Pair<*, *> {
        return Pair.create(folderId, null)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun doLogic(header: Map<String, Any?>?, bodyMap: Map<String, Any?>?) {
        val headers = header as Map<String, String>?
        val body = bodyMap as MutableMap<String, String>?
        if (headers != null && headers.containsKey("attachmentid") && !StringUtil.isBlank(headers["attachmentid"])) {

            val attachmentId = headers["attachmentid"]
            val dataProvider = DataProvider.getInstance()
            // The existence check keeps a repeated attachment id from being inserted twice for the
            // same account.
            if (dataProvider.localDao.isSyncItemExists(accountId, attachmentId) == null) {
                dataProvider.localDao.insertSyncJson(accountId, 1, attachmentId)
            }

        } else if (body != null) {
            // When the id is absent or blank and body is null, neither branch runs and nothing is
            // stored.
            val attachmentXml = GsonBuilderHelper().apply { serializeNulls = true }.create().toJson(body)
            DataProvider.getInstance().insertSyncJson(accountId, attachmentXml)
        }
    }
}
