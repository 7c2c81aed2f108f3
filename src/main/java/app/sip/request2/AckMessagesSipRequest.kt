/*
 * Builds an acknowledgement service request for a list of message client ids, addressed to the
 * phone number at the fallback server's current FQDN. The BaseRequest overrides supply the
 * headers, a JSON body holding the ids after suffix stripping and deduplication, and a fixed
 * request code, channel and protocol version.
 */
package app.sip.request2

import android.content.Context
import android.util.Pair
import app.media.CommonUtil
import app.sip.FallbackServerManager
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AckMessagesSipRequest(context: Context, phoneNumber: String, private val messageClientIds: MutableList<String>?) :
        BaseRequest(context) {

    val sipAddress: String

    init {
        // The FQDN is read once here, so a server switch after construction does not change the
        // SwTo header.
        sipAddress = "$phoneNumber@${FallbackServerManager.getCurrentFQDN()}"
    }

    override fun fillBodyParam(jsonBody: JSONObject) {
        // With a null or empty id list the body gets no MessageClientIds key at all.
        if (messageClientIds != null && !messageClientIds.isEmpty()) {
            try {
                jsonBody.put("MessageClientIds", buildMessageClientIdsArray())
            } catch (e: JSONException) {
                Logger.e(Pair.create("AckMessagesSipRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error")
            }
        }
    }

    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {
        headerMap["MessageType"] = "SERVICE"
        headerMap["servicemessagetype"] = "AckMessages"
        headerMap["SwTo"] = sipAddress
    }

    override fun getRequestCode(): Int {
        return 42
    }

    override fun getChannel(): String {
        return "MESSAGE"
    }

    override fun getProtocolVersion(): Int {
        return 2
    }

    private fun buildMessageClientIdsArray(): JSONArray? {
        if (messageClientIds == null || messageClientIds.isEmpty()) {
            return null
        }

        val jsonClientIds = JSONArray()
        // Create set to remove duplicate ids
        val uniqueClientIds = HashSet(messageClientIds.map { CommonUtil.removeDupSuffix(it) })
        for (clientId in uniqueClientIds) {
            // Ids are deduplicated after the suffix is stripped, so two ids that differ only by
            // suffix appear once.
            jsonClientIds.put(clientId)
        }

        return jsonClientIds
    }
}
