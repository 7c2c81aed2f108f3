package app.sip.request2

import android.content.Context
import android.util.Pair
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This sip request is used to send a batch of subscriber location data to the server
 */
class SubscriberDataBatchRequest(context: Context, locationBatchList: JSONArray) : BaseRequest(context) {

    //Headers
    val headers = hashMapOf(
            "messagetype" to "SERVICE",
            "servicemessagetype" to "SubscriberDataBatch"
    )

    /**
     * Re-parsing the string gives a separate copy, so later edits to the caller's array do not
     * change this batch.
     */
    val batch = JSONArray(locationBatchList.toString())

    /**
     * Serialises the copy, not the caller's array.
     */
    val batchJson: String
        get() = batch.toString()

    /**
     * Fill body params into body json
     */
    override fun fillBodyParam(body: JSONObject) {
        // An empty batch leaves the Batch key out of the body.
        if (batch.length() > 0) {
            try {
                body.put(BATCH_PARAM, batch)
            } catch (e: JSONException) {
                Logger.e(Pair.create(TAG, METHOD_FILL_BODY_PARAM), e, "GEOLOC_REALTIME",
                        "JSONException when construct body SubscriberDataBatch request")
            }

        }
    }

    /**
     * Copies the service message type headers into the request header
     */
    override fun fillHeaderParam(header: MutableMap<String, String>) {
        // Sets both fixed service headers, replacing any existing values under the same keys.
        for ((key, value) in headers) {
            try {
                header[key] = value
            } catch (ex: Exception) {
                // ignored
            }

        }
    }

    override fun getRequestCode() = 24

    override fun getChannel() = "MESSAGE"

    override fun getProtocolVersion() = 2

    companion object {

        private const val TAG = "SubscriberDataBatchRequest"
        private const val METHOD_FILL_BODY_PARAM = "fillBodyParam"
        private val BATCH_PARAM = "Batch"
    }
}
