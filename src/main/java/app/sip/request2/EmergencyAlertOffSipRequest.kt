/*
 * Turns off an emergency alert for a group. The body carries the group id, plus the alert type and
 * alerter number when they are not blank, and the header lists the recipients in comparator order
 * as plain numbers, number@fqdn addresses or group:id entries.
 */
package app.sip.request2

import app.contacts5.ContactComparator
import app.media.StringUtil
import app.sip.request.BaseRequest
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class EmergencyAlertOffSipRequest(
        context: Context,
        val groupId: String?,
        val recipients: MutableList<STWRecipient>,
        val alertType: String,
        val alerterMsisdn: String?) :
        BaseRequest(context) {

    override fun fillBodyParam(jsonBody: JSONObject) {
        // A blank group id leaves the whole body empty, even when alert type and alerter number
        // are given.
        if (!StringUtil.isBlank(groupId)) {
            try {
                jsonBody.put("GroupId", groupId)
                if (!StringUtil.isBlank(alertType)) {
                    jsonBody.put("AlertType", alertType)
                }
                if (!StringUtil.isBlank(alerterMsisdn)) {
                    jsonBody.put("AlerterMsisdn", alerterMsisdn)
                }
            } catch (e: JSONException) {
                Logger.e(Pair.create("EmergencyAlertOffRequest", "fillBodyParam"), e, "SIP", "Error!")
            }
        }
    }

    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {
        headerMap["messagetype"] = "SERVICE"
        headerMap["servicemessagetype"] = "EmergencyAlertOff"
        val contactsAndGroups: String = if (recipients.isEmpty()) ""

        else recipients.sortedWith(ContactComparator(8)).mapNotNull {
            recipient ->
            when (recipient) {
                is STWRecipientSingle -> {
                    // For example a single recipient +1 with fqdn "host" and a group 9 give the
                    // entries "+1@host" and "group:9", joined by commas in the sorted order.
                    if (recipient.fqdn == null) {
                        recipient.internationalNumber
                    } else {
                        "${recipient.internationalNumber}@${recipient.fqdn}"
                    }
                }
                is STWRecipientGroup -> {
                    "group:${recipient.groupId}"
                }
                else -> null
            }
        }.joinToString(",")
        // An empty recipient string leaves SWTo out of the header.
        if (!StringUtil.isBlank(contactsAndGroups)) {
            headerMap["SWTo"] = contactsAndGroups
        }
    }

    override fun getRequestCode(): Int {
        return 12
    }

    override fun getChannel(): String {
        return "MESSAGE"
    }

    override fun getProtocolVersion(): Int {
        return 2
    }

}
