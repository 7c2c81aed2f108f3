package app.config.parse

import android.content.Context
import android.util.Pair
import app.contacts.LocalDao
import app.media.StringUtil
import app.task.BaseTask
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import app.json.JsonSerializer

/**
 * Receives one of the contact and closed-user-group sync requests (CugSettingsRare,
 * CugSettingsFrequent, CugGroups, CugSubscribers, CugSubscribersV3, CugGroupsMembership,
 * DeleteSubscribers, RoleIconList, ContactListResponse, MyRulesPackageList) and queues its content
 * as a sync row of [syncType], which the sync task of that type reads (CugSettingsRareTask type 7,
 * CugSettingsFrequentTask 6, DeleteSubscribersTask 13 ...): the id of the attachment to download
 * when the "attachmentid" header is set (queued once), otherwise the body as JSON. [eventId] is the
 * observer event posted once the request is handled. The server's request is answered with no body
 * (the answer's body is what doLogic returns).
 */
class ParseRequestTask(context: Context, private val syncType: Int, private val eventId: Int) : BaseTask(context) {

    override suspend fun doLogic(header: Map<String, Any?>?, body: Map<String, Any?>?): Any? {
        val attachmentId = header?.get("attachmentid") as String?
        Logger.d(
            Pair.create("ParseRequestTask", "doLogic"), "SIP|SIP_REQUEST",
            "sync type $syncType, HEADER_ATTACHMENT_ID = $attachmentId"
        )
        // With an attachment the content is downloaded by the sync task; the body is not read.
        if (!StringUtil.isBlank(attachmentId)) {
            if (LocalDao.isSyncItemExists(syncType, attachmentId) == null) {
                LocalDao.insertSyncJson(syncType, 1, attachmentId)
            }
            return null
        }
        if (body == null) {
            Logger.w(Pair.create("ParseRequestTask", "doLogic"), "SIP|SIP_REQUEST", "bodyMap is null")
            return null
        }
        DataProvider.getInstance().insertSyncJson(syncType, JsonSerializer().toJson(body))
        return null
    }

    override fun getNotificationTag(): Pair<*, *> = Pair(eventId, null)
}
