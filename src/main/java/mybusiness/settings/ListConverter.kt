package mybusiness.settings

import android.content.Context
import app.config5.ContextAction
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessGroupRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessSingleRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel

/**
 * Recipient lists of a process form as the identifier texts the contact selection screen reads
 * back (the form RecipientModel.parse takes).
 */
object ListConverter {

    /** "group:<id>" for a group, "<number>@<fqdn>" (the number alone without fqdn) for a single recipient; null for no list. */
    @JvmStatic
    fun toIdentifiers(recipients: List<RecipientModel?>?): Array<String>? =
        recipients?.mapNotNull { recipient ->
            when (recipient) {
                is MyBusinessGroupRecipient -> "group:" + recipient.groupId
                is MyBusinessSingleRecipient ->
                    if (recipient.fqdn.isNullOrEmpty()) recipient.internationalNumber
                    else recipient.internationalNumber + "@" + recipient.fqdn
                else -> null
            }
        }?.toTypedArray()

    /**
     * The long-click actions of a process row (the rules of ProcessListFragmentKt's options):
     * open when its attachments are synced; for a sent process (box 2) in tab 3 forward (and
     * forward by mail unless is_acm) when no sync runs, and history from version 1 (box 2, other
     * tabs: history only; box 1: history in tab 5 only); delete unless the status is "waiting".
     */
    @JvmStatic
    fun getActions(context: Context, process: STWProcess): List<ContextAction> {
        val actions = ArrayList<ContextAction>()
        val synced = process.syncAttachmentAvailable == 0
        if (synced) {
            actions.add(ContextAction.OPEN_A_PROCESS)
        }
        if (process.boxType == 2) {
            if (synced) {
                if (process.tab == 3 && !process.isSyncInProgress) {
                    actions.add(ContextAction.FORWARD_PROCESS)
                    if (!context.resources.getBoolean(R.bool.is_acm)) {
                        actions.add(ContextAction.FORWARD_PROCESS_BY_MAIL)
                    }
                }
                if (process.currentVersion >= 1) {
                    actions.add(ContextAction.HISTORY)
                }
            }
        } else if (process.boxType == 1) {
            if (process.tab == 5 && synced && process.currentVersion >= 1) {
                actions.add(ContextAction.HISTORY)
            }
        }
        if (process.status == null || !process.status.equals("waiting", ignoreCase = true)) {
            actions.add(ContextAction.DELETE_PROCESS)
        }
        return actions
    }
}
