package app.scheduling

import account.AccountManager
import android.util.Pair
import app.account.events.EmergencyHelper
import app.sip.RequestRecord
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import emergency4.EmergencyAlertOffSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * The emergency-alert-off role of the merged EmergencyAlertOffCoroutine (its other role, a service
 * order sync by process UUID, is called by nothing): resends a stored alert-off request (retry type
 * 13 of RequestHelper) to the recipients of the record.
 */
class EmergencyAlertOffResender {

    /**
     * Sends the alert-off request to every recipient of requestRecord except this account's own
     * single-number entry.
     */
    suspend fun sendEmergencyAlertOffRequest(requestRecord: RequestRecord) {
        // RequestHelper.saveRequest stores the alert's group id in messageId for this request kind;
        // the emergency thread is the one of that group. A null messageId becomes an empty id.
        val threadUid = requestRecord.messageId ?: ""
        val threadEntity = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().findByGroupId(threadUid)

        var alertType = ""
        var targetMSISDN = ""
        // Malformed extra JSON is only logged; alertType and targetMSISDN then stay empty and
        // sending still goes ahead.
        requestRecord.extra?.takeIf { it.isNotEmpty() }?.let { extra ->
            try {
                val jsonObject = JSONObject(extra)
                alertType = jsonObject.optString("AlertType")
                targetMSISDN = jsonObject.optString("AlerterMsisdn")
            } catch (e: JSONException) {
                Logger.e(
                    Pair.create("EmergencyAlertProviderImpl", "resendRequest"),
                    e,
                    "EMERGENCY",
                    " Error"
                )
            }
        }

        Logger.d(
            Pair.create("EmergencyAlertProviderImpl", "sendEmergencyAlertOffRequest"),
            "EMERGENCY",
            "get recipients and remove my phone number from recipients"
        )
        val myPhoneNumber = AccountManager.instance.getUserName(SdkEnvironment.sdkState.context)
        val originalRecipients = withContext(Dispatchers.IO) {
            recipientsOf(requestRecord.recipients, requestRecord.groupRecipients)
        }
        val recipientsWithoutMyPhoneNumber = mutableListOf<STWRecipient>()
        // Group recipients are always kept; only single recipients whose international number
        // equals this account's number are dropped.
        originalRecipients.forEach { recipient ->
            if (recipient !is STWRecipientSingle || recipient.internationalNumber != myPhoneNumber) {
                recipientsWithoutMyPhoneNumber.add(recipient)
            }
        }
        withContext(Dispatchers.IO) {
            EmergencyAlertOffSender(
                recipientsWithoutMyPhoneNumber,
                threadEntity,
                alertType,
                requestRecord.startDate,
                targetMSISDN
            ).execute()
        }
    }

    /**
     * The record's recipients as RequestHelper.saveRequest stores them: the single numbers
     * ("number," or "number@fqdn,", comma-terminated) and the group ids, comma-separated. Read with
     * the emergency recipient list format ("group:<id>" for a group), blanks left out.
     */
    private fun recipientsOf(recipients: String?, groupRecipients: String?): List<STWRecipient> {
        val singles = recipients.orEmpty().split(",").filter { it.isNotBlank() }
        val groups = groupRecipients.orEmpty().split(",").filter { it.isNotBlank() }.map { "group:$it" }
        return EmergencyHelper.getEmergencyRecipients((singles + groups).joinToString(","))
    }
}
