/*
 * Builds the read-receipt confirmation service request. swTo is sent as the SwTo header, and the
 * body carries the suffix-stripped, deduplicated client ids when any are given.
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

/**
 * Read receipt request
 */
class ReadReceiptSipRequest(
        context: Context,
        val swTo: String,
        val clientIds: List<String>?
) : BaseRequest(context) {

    override fun fillBodyParam(body: JSONObject) {

        // With no client ids the body gets no MessageClientIds key at all, rather than a null
        // value. A JSONException is only logged.
        if (!clientIds.isNullOrEmpty()) {
            try {
                body.put("MessageClientIds", clientIdsJson)
            } catch (e: JSONException) {
                Logger.e(Pair.create(TAG, METHOD_FILL_BODY_PARAM), e, "SIP|SIP_REQUEST", "Error")
            }
        }
    }

    override fun fillHeaderParam(header: MutableMap<String, String>) {
        header["messagetype"] = "SERVICE"
        header["servicemessagetype"] = "ReadReceiptConfirmation"
        header["SwTo"] = swTo
    }

    override fun getRequestCode() = 44

    override fun getChannel() = "MESSAGE"

    override fun getProtocolVersion() = 2

    val clientIdsJson: JSONArray?
        get() {
            // Null for a null or empty list. fillBodyParam never reaches that case because it
            // checks the list first.
            if (clientIds.isNullOrEmpty()) return null
            return JSONArray().apply {
                // The HashSet drops duplicates after removeDupSuffix, and array order need not
                // match list order.
                for (id in HashSet(clientIds.map { CommonUtil.removeDupSuffix(it) })) {
                    put(id)
                }
            }
        }

    companion object {
        private const val TAG = "ReadReceiptSipRequest"
        private const val METHOD_FILL_BODY_PARAM = "fillBodyParam"
    }
}
