/*
 * Sends a conversation's mute state as a service request. The body either comes from a JSON text
 * passed to the constructor and copied key by key, or is built from conversation and muted, which
 * must then be set before fillBodyParam runs. The built body is stored back in bodyText, so a
 * later fill copies that text instead of rebuilding it.
 */
package app.sip.request2

import android.content.Context
import android.util.Pair
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class ConversationMuteSipRequest : BaseRequest {

    var muted: Boolean = false
    lateinit var conversation: STWConversation
    var bodyText: String? = null
        private set


    constructor(context: Context) : super(context)

    constructor(context: Context, body: String?) : super(context) {
        this.bodyText = body
    }


    override fun getRequestCode(): Int {
        return 49
    }

    override fun getChannel(): String {
        return "MESSAGE"
    }

    override fun getProtocolVersion(): Int {
        return 2
    }

    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {
        headerMap["messagetype"] = "SERVICE"
        headerMap["servicemessagetype"] = "ConversationMute"
    }

    override fun fillBodyParam(jsonBody: JSONObject) {
        // Invalid JSON in bodyText throws in the JSONObject constructor before any key is copied,
        // so the error is logged and jsonBody stays unfilled.
        try {
            // A non-null body is parsed and copied into jsonBody here, so the generated branch
            // runs only when body is null.
            if (bodyText == null || !copyInto(jsonBody, JSONObject(bodyText!!))) {
                val conversationType = conversation.conversationType
                // Only types 0 and 2 replace this default, the first with the one-to-one phone
                // number and the second with the conversation id.
                var param: Pair<String, Any?> = Pair("", "")
                when (conversationType) {
                    0 -> param = Pair("recipientMsisdn", conversation.recipientOneToOnePhoneNumber)
                    2 -> param = Pair("groupId", conversation.conversationId)
                }

                jsonBody.put(param.first, param.second)
                jsonBody.put("isMuted", muted)

                bodyText = jsonBody.toString()
            }
            Logger.i(Pair.create("ConversationMuteRequest", "fillBodyParam"), "ConversationMuted", "body $jsonBody")
        } catch (e: JSONException) {
            Logger.e(Pair.create("ConversationMuteRequest", "fillBodyParam"), "ConversationMuted", "Error occurred when filling body request : ${e.message}")
        }
    }

    private fun copyInto(target: JSONObject, source: JSONObject): Boolean {
        // Keys already present in target are overwritten by the values from source.
        for (key in source.keys()) target.put(key, source.get(key))
        return true
    }
}
