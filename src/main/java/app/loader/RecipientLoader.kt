/*
 * Builds delivery-report lists for a message that also cover recipients with no report yet.
 * loadRecipients returns a new MediatorLiveData fed from status through a mode-0 ResultHandler,
 * which redoes the merge on each emission. fetchRecipients does the same merge once, reading from
 * the database in a suspend call. Both split the message's singleRecipients on spaces and drop the
 * user's own name and every address already reported. Each remaining address becomes a placeholder
 * report with state 2, dated from the message.
 */
package app.loader

import account.AccountManager
import android.content.Context
import androidx.lifecycle.MediatorLiveData
import app.data.entity.MessageEntity
import app.data.entity.PhoneWithContact
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport
import app.audio3.DbUtil
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import database.DatabaseProvider
import kotlin.jvm.internal.Ref
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import utils.EmergencyCallUtils

internal object RecipientLoader {

    fun loadRecipients(
            context: Context,
            status: MediatorLiveData<List<STWDeliveryReport>>,
            m: MessageEntity?
    ): MediatorLiveData<List<STWDeliveryReport>> {
        val c = MediatorLiveData<List<STWDeliveryReport>>()
        // With no message, the result only copies status's current value and is never linked to
        // status, so later emissions don't reach it.
        if (m == null) {
            c.value = status.value
        } else {
            val listRecipients: MutableList<String> = mutableListOf()
            m.singleRecipients?.let { listRecipients.addAll(it.split(" ")) }
            // This ref is shared with the handler, which overwrites it with each emitted list.
            val list = Ref.ObjectRef<List<STWDeliveryReport>?>()
            list.element = status.value
            c.addSource(status, ResultHandler(list, listRecipients, context, c, m, 0))
        }
        return c
    }

    suspend fun fetchRecipients(context: Context, messageId: String, offset: Int?, limit: Int?, i: Boolean): MutableList<STWDeliveryReport>? {
        var list: MutableList<STWDeliveryReport>?
        val squery = EmergencyCallUtils.queryDeliveries(messageId, limit, offset, i)
        val n = DatabaseProvider.getInstance(context).deliveryDao().getDeliveries(squery)
        list = n?.map { DbUtil.toDeliveryReport(it) } as? MutableList<STWDeliveryReport>
        // messageId must parse as an Int or toInt throws; if no message matches, the reports go
        // back unmerged, and that may be null.
        val m = DatabaseProvider.getInstance(context).messageDao().getMessageById(messageId.toInt()) ?: return list
        list = list ?: mutableListOf()
        val listRecipients: MutableList<String> = mutableListOf()
        m.singleRecipients?.let { listRecipients.addAll(it.split(" ")) }
        if (listRecipients.isNotEmpty()) {
            // remove drops only the first matching entry and does nothing when the name is absent.
            listRecipients.remove(AccountManager.getUserName(context))
            list?.forEach { delivery ->
                listRecipients.remove(delivery.recipientAddress)
            }
        }
        // Example: singleRecipients "A B C", user B, one report for A; only C gets a placeholder.
        listRecipients.forEach { r: String ->
            val retryCount = m.retryCount ?: -1
            // Consecutive spaces yield empty strings from split; these skip the contact lookup but
            // still get a placeholder.
            val subscriber: PhoneWithContact? = if (r.isEmpty()) null else ContactApiHelper.findContact(DatabaseProvider, context, r)
            val contact = subscriber?.let { ContactMapper.toSingleContact(it, context) }
            // retryCount falls back to -1 and the first date falls back to localDate when
            // serverDate is null.
            list!!.add(STWDeliveryReport(
                    null,
                    retryCount,
                    r,
                    contact,
                    m.run { serverDate ?: localDate },
                    m.run { localDate },
                    2,
                    null,
                    null
            ))
        }
        return list
    }
}
