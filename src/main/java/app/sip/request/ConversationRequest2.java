/*
 * Describes a request for a page of messages in one conversation, identified by both the server id
 * and the client id. fillBodyParam writes the ids and the message count under capitalized keys and
 * leaves out the oldest-message id when it is 0. buildJsonString separately serializes the ids
 * alone, as strings and without the count. parseJsonMap is a static helper that turns a JSON
 * string into a raw Map through JsonHelper.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import app.json.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConversationRequest2
extends BaseRequest {
    public final String clientConversationId;
    public final int messagesCount;
    /**
     * A value of 0 means no oldest-message bound is given, and fillBodyParam then omits
     * OldestServerMessageId.
     */
    public final long oldestServerMessageId;
    public final long serverConversationId;

    public ConversationRequest2(Context context, long serverConversationId, int messagesCount, String clientConversationId, long oldestServerMessageId) {
        super(context);
        this.serverConversationId = serverConversationId;
        this.messagesCount = messagesCount;
        this.clientConversationId = clientConversationId;
        this.oldestServerMessageId = oldestServerMessageId;
    }

    public static Map parseJsonMap(String jString) {
        return (Map)JsonHelper.fromJson(jString, Map.class);
    }

    /**
     * Numbers are turned into strings first, so serverConversationId 42 becomes "42". Any failure
     * in the serializer is logged, and the method returns an empty string instead of throwing.
     */
    public final String buildJsonString() {
        String json;
        try {
            JsonSerializer jsonSerializer = new JsonSerializer();
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("serverConversationId", String.valueOf(this.serverConversationId));
            values.put("clientConversationId", this.clientConversationId);
            values.put("oldestServerMessageId", String.valueOf(this.oldestServerMessageId));
            json = jsonSerializer.toJson(values);
        }
        catch (Exception exception) {
            Logger.e(Pair.create("ConversationRequest", "getJsonFromConversationRequest"), "SIP|SIP_REQUEST", exception.getMessage(), new Object[]{exception});
            json = "";
        }
        return json;
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
        try {
            body.put("ServerConversationId", this.serverConversationId);
            body.put("MessagesCount", this.messagesCount);
            // JSONObject.put with a null value removes the key, so a null clientConversationId
            // leaves ClientConversationId out of the body.
            body.put("ClientConversationId", this.clientConversationId);
            // For example, an id of 0 gives a body with three keys, while 1234 adds
            // OldestServerMessageId 1234 as a fourth key.
            if (this.oldestServerMessageId != 0L) {
                body.put("OldestServerMessageId", this.oldestServerMessageId);
            }
            return;
        }
        catch (JSONException jsonException) {
            Logger.e(Pair.create("ConversationRequest", "fillBodyParam"), "SIP|SIP_REQUEST", "Error occured when filling body request : " + jsonException.getMessage());
            return;
        }
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "ConversationRequest");
    }

    @Override
    public final int getRequestCode() {
        return 6;
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }
}
