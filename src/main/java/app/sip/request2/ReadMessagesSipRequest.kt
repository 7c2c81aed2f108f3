/*
 * Builds the service request that reports messages as read, identified by client ids, session ids,
 * or both. fillBodyParam adds each id list as a JSON array only when that list is non-empty.
 * fillHeaderParam marks the request as a ReadMessages service message.
 */
package app.sip.request2

import android.content.Context
import android.util.Pair
import app.media.CommonUtil
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReadMessagesSipRequest(
        context: Context,
        val clientIds: List<String>?,
        val sessionIds: List<String>?
) : BaseRequest(context) {

    /**
     * Null for a null or empty list, which is why fillBodyParam checks emptiness first. HashSet
     * iteration order decides the array order, so it need not follow the list.
     */
    val clientIdsJson: JSONArray?
        get() {
            if (clientIds.isNullOrEmpty()) return null
            return JSONArray().apply {
                for (id in HashSet(clientIds.map { CommonUtil.removeDupSuffix(it) })) {
                    // Suffixes are stripped before the set is built, so ids that differ only by
                    // suffix are sent once.
                    put(id)
                }
            }
        }

    val sessionIdsJson: JSONArray?
        get() {
            // Session ids are deduplicated as given, without suffix stripping.
            if (sessionIds.isNullOrEmpty()) return null
            return JSONArray().apply {
                for (id in HashSet(sessionIds)) {
                    put(id)
                }
            }
        }

    override fun fillBodyParam(body: JSONObject) {
        if (!clientIds.isNullOrEmpty()) {
            // A JSONException is logged and this key is left out, and the session ids are still
            // tried afterwards.
            try {
                body.put("MessageClientIds", clientIdsJson)
            } catch (e: JSONException) {
                Logger.e(Pair.create(TAG, METHOD_FILL_BODY_PARAM), e, "SIP|SIP_REQUEST", "Error")
            }
        }
        if (!sessionIds.isNullOrEmpty()) {
            try {
                body.put("SessionIds", sessionIdsJson)
            } catch (e: JSONException) {
                Logger.e(Pair.create(TAG, METHOD_FILL_BODY_PARAM), e, "SIP|SIP_REQUEST", "Error")
            }
        }
    }

    override fun fillHeaderParam(header: MutableMap<String, String>) {
        header["messagetype"] = "SERVICE"
        header["servicemessagetype"] = "ReadMessages"
    }

    override fun getRequestCode() = 43

    override fun getChannel() = "MESSAGE"

    override fun getProtocolVersion() = 2

    companion object {
        private const val TAG = "ReadMessagesSipRequest"
        private const val METHOD_FILL_BODY_PARAM = "fillBodyParam"
    }
}
