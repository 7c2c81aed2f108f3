/*
 * Polls the service for new messages using a request that carries only its two headers.
 * fillBodyParam leaves the body exactly as given, and the request code, channel and protocol
 * version are fixed values.
 */
package app.sip.request;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public final class GetNewMessagesRequest
extends BaseRequest {
    public boolean loaded = false;

    public GetNewMessagesRequest(Context context) {
        super(context);
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        headers.put("MessageType", "SERVICE");
        headers.put("ServiceMessageType", "GetNewMessages");
    }

    @Override
    public final int getRequestCode() {
        return 13;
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
