/*
 * Handles one process-updated event. It loads the process, starts last-repeat handling in the
 * background when the user is the initiator, then uses the event action, the unread versions and
 * the recipients to decide whether to notify and with which type. Tagged processes are then passed
 * to MyRulesManager according to the action. Phone numbers are compared with the leading "+"
 * removed.
 */
package app.mybusiness3

import android.content.Context
import android.util.Pair
import app.pagetab.BadgeManager
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUpdated
import com.dormeren.smartms.myrules.MyRulesManager
import kotlinx.coroutines.launch
import org.json.JSONArray

class ProcessUpdatedHandler(
    private val context: Context,
    private val event: MyBusinessProcessUpdated,
) {
    suspend operator fun invoke() {
        // An unknown UUID ends handling with no notification and no rule call.
        val process = STWProcessApi.getProcessByUUID(context, event.processUUID) ?: return

        if (process.iAmInitiator) {
            // Launched on the shared scope, so invoke goes on without waiting, and a failure there
            // does not reach invoke.
            MyBusinessMainManager.scope.launch {
                handleLastRepeatProcessCoroutine(context, event.processUUID, false)
            }
        }

        val isEscalation = event.action == "escalated"
        // A process counts as unread when the list holds "v" plus the current version; for
        // example, currentVersion 3 needs "v3". Drafts never count.
        val isUnreadProcess = event.action != "draft" && process.unreadVersions?.contains("v${process.currentVersion}") == true
        val shouldBeProcessedByCurrentAccount = iAmInRecipients(process.recipients)
        val shouldBeProcessedByInitiatorAccount = (event.action == "submit") && !process.scheduled && shouldBeProcessedByCurrentAccount
        val containsMyContact = containsAccount(process.senderNumber, STWAccountManager.getInstance().getAccountPhoneNumber(context))
        // "complete" always counts. "cancel" counts only when the sender number does not contain
        // the account number and the user is a recipient or the initiator.
        val isCompletedByCoWorker = event.action == "complete" || (
                event.action == "cancel"
                && !containsMyContact
                && (shouldBeProcessedByCurrentAccount || process.iAmInitiator) )

        // No notification while the active call of type 18 refers to this process
        val isAcceptResponse = BadgeManager.getInstance().current?.run {
            type == 18 && key == process.processUUID
        } ?: false

        // Escalations notify even when already read; other actions need an unread version plus one
        // of the two flags.
        if ( (isEscalation || (isUnreadProcess && (shouldBeProcessedByInitiatorAccount || isCompletedByCoWorker)))
            && !isAcceptResponse
        ) {
            // The condition above admits only escalated, submit, complete and cancel, so the type
            // passed is 1–4, 7 or 8.
            val notificationId =
                when (event.action) {
                    "escalated" -> {
                        // This is a substring test on the raw recipients text, not
                        // iAmInRecipients. For example, recipients '["4912345@host"]' with account
                        // "+4912345" gives 8.
                        if (containsAccount(process.recipients, STWAccountManager.getInstance().getAccountPhoneNumber(context)))
                            8
                        else 7
                    }
                    "submit" -> {
                        if (process.currentVersion == 1) {
                            1
                        } else {
                            2
                        }
                    }
                    "complete" -> 3
                    "cancel" -> 4
                    else -> -1
                }
            MyBusinessMainManager.showProcessNotification(context, process, notificationId)
        }

        // Tagged processes whose sender number contains the account number trigger no rule, and
        // actions other than these three are ignored.
        if(!process.tag.isNullOrEmpty()) {
            if (!containsMyContact) {
                when(event.action){
                    "cancel" -> MyRulesManager.handleProcessCanceled(event.processUUID)
                    "submit" -> MyRulesManager.handleProcessUpdated(event.processUUID)
                    "complete" -> MyRulesManager.handleProcessCompleted(event.processUUID)
                }
            }
        }
    }

    /**
     * Reads recipients as a JSON array of strings. A "group:<id>" entry matches when the own
     * contact is a member of that group; any other entry matches when its part before "@" equals
     * the own number without "+", for example "4912345@host" for "+4912345". Malformed JSON or a
     * non-numeric group id throws out of invoke.
     */
    private fun iAmInRecipients(recipients: String?): Boolean {

        if (recipients.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "RecipientUtil",
                    "iAmInRecipients"
                ), "Recipient", " recipients is empty!"
            )
            return false
        } else {

            val myContact = STWContactApi.getMyContact(context)
            val myPhoneNumber = myContact?.phone?.internationalNumber?.removePrefix("+")
            if (myPhoneNumber.isNullOrEmpty()) return false

            val recipientJsonArray = JSONArray(recipients)

            for (i in 0 until recipientJsonArray.length()) {
                val recipient: String? = recipientJsonArray.getString(i)
                if (recipient != null && recipient.startsWith("group:")) {
                    val groupId = recipient.removePrefix("group:").toLong()
                    STWContactApi.getContactByGroupId(context, groupId)?.let { group ->
                        if (group.isMember)
                            return true
                    }
                } else {
                    if (recipient?.split("@")?.get(0) == myPhoneNumber)
                        return true
                }
            }

            return false
        }
    }

    /**
     * Matches by substring after dropping "+", so "+49123" also matches "4912345"; a null or empty
     * value on either side gives false.
     */
    private fun containsAccount(processInfo: String?, myNumber: String?): Boolean {
        if (processInfo.isNullOrEmpty() || myNumber.isNullOrEmpty())
            return false
        return processInfo.contains(myNumber.replace("+", ""))
    }


}
