/*
 * Reports to the server that an attachment has been downloaded, sending its server id as a numeric
 * AttachmentId in the body next to fixed service headers.
 */
package app.sip.request2

import android.content.Context
import android.util.Pair
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class AttachmentDownloadedSipRequest(context: Context, val attachmentServerId: String) :
    BaseRequest(context) {

    override fun fillBodyParam(jsonBody: JSONObject) {
        try {
            // The id goes in as a long, so "123" is sent as 123; a non-numeric id makes parseLong
            // throw NumberFormatException, which this JSONException handler does not catch.
            jsonBody.put("AttachmentId", java.lang.Long.parseLong(attachmentServerId))
        } catch (e: JSONException) {
            Logger.e(Pair.create("AttachmentDownloadedSipRequest", "fillBodyParam"),
                    e, "SIP|SIP_REQUEST", "Error")
        }
    }

    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {
        headerMap["MessageType"] = "SERVICE"
        headerMap["servicemessagetype"] = "AttachmentDownloaded"
    }

    override fun getRequestCode(): Int {
        return 46
    }

    override fun getChannel(): String {
        return "MESSAGE"
    }

    override fun getProtocolVersion(): Int {
        return 2
    }
}
