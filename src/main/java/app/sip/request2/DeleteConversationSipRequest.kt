/*
 * Asks the server to delete a conversation; the body is the single key and value pair given by the
 * caller, so a pair ("groupId", 5) produces {"groupId":5}, next to fixed service headers.
 */
package app.sip.request2

import android.content.Context
import android.util.Pair
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class DeleteConversationSipRequest(context: Context, val param: Pair<String, Any>) :
    BaseRequest(context) {

    override fun getRequestCode(): Int {
        return 47
    }

    override fun getProtocolVersion(): Int {
        return 2
    }

    override fun getChannel(): String {
        return "MESSAGE"
    }

    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {
        headerMap["messagetype"] = "SERVICE"
        headerMap["servicemessagetype"] = "DeleteConversation"
    }

    override fun fillBodyParam(jsonBody: JSONObject) {
        try {
            // The caller's pair decides the key, so this class never checks which identifier is
            // sent.
            jsonBody.put(param.first, param.second)
        } catch (e: JSONException) {
            Logger.e(Pair.create("DeleteConversationRequestKt", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error")
        }
    }


}
