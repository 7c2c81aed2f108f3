/*
 * Requests a page of the conversation list. The body always carries ConversationCount and adds
 * OldestConversationId only when a starting id other than 0 is given. The headers and the fixed
 * code, channel and protocol version identify the service message.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConversationsListRequest
extends BaseRequest {
    /**
     * A value of 0 means no starting conversation, and fillBodyParam then omits the field.
     */
    public final int oldestConversationId;
    public final int conversationCount;

    public ConversationsListRequest(Context context, int oldestConversationId, int conversationCount) {
        super(context);
        this.oldestConversationId = oldestConversationId;
        this.conversationCount = conversationCount;
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
        try {
            body.put("ConversationCount", this.conversationCount);
            int oldestId = this.oldestConversationId;
            // For example, (0, 20) gives {"ConversationCount":20}, while (57, 20) also adds
            // "OldestConversationId":57.
            if (oldestId != 0) {
                body.put("OldestConversationId", oldestId);
            }
            return;
        }
        catch (JSONException jsonException) {
            Logger.e(Pair.create("ConversationsListRequest", "fillBodyParam"), "SIP|SIP_REQUEST", "Error occurred when filling body request : " + jsonException.getMessage());
            return;
        }
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "ConversationsListRequest");
    }

    @Override
    public final int getRequestCode() {
        return 30;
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
