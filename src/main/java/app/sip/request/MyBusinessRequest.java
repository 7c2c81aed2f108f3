/*
 * Passes caller-built messages straight through. The header map is copied into the outgoing
 * headers, and the body map into the JSON body. getRequestString packs both maps into one object
 * of the form {"header":{...},"body":{...}}. isProcessRequest checks the header map for three
 * process message types. Each entry is handled on its own, so a bad entry is dropped without
 * stopping the rest.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyBusinessRequest
extends BaseRequest {
    /**
     * Values may be of any type and are passed to JSONObject.put as they are.
     */
    public final Map<String, ?> body;
    public final Map<String, ?> header;

    public MyBusinessRequest(Context context, Map<String, ?> header, Map<String, ?> body) {
        super(context);
        this.body = body;
        this.header = header;
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
        Map<String, ?> bodyValues = this.body;
        if (bodyValues != null) {
            for (Map.Entry<String, ?> entry : bodyValues.entrySet()) {
                try {
                    body.put(entry.getKey(), entry.getValue());
                }
                catch (Exception exception) {}
            }
        }
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        Map<String, ?> headerValues = this.header;
        if (headerValues != null) {
            for (Map.Entry<String, ?> entry : headerValues.entrySet()) {
                try {
                    // A header value that is not a String makes the cast throw ClassCastException.
                    // The catch below drops that header without logging.
                    headers.put(entry.getKey(), (String)entry.getValue());
                }
                catch (Exception exception) {}
            }
        }
    }

    @Override
    public final int getRequestCode() {
        return 18;
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    public final boolean isProcessRequest() {
        Map<String, ?> headerValues = this.header;
        // Only the lowercase key "servicemessagetype" is read. A value that is not a String throws
        // ClassCastException here, and nothing in this method catches it.
        String serviceMessageType = headerValues == null ? null : (String) headerValues.get("servicemessagetype");
        if (serviceMessageType != null) {
            // The comparison is exact and case-sensitive, so "ProcessOwnerRequest" returns true,
            // while "processownerrequest" or "ProcessOwner" returns false.
            return serviceMessageType.equals("ProcessCancelSchedule") || serviceMessageType.equals("ProcessCancelRepeat") || serviceMessageType.equals("ProcessOwnerRequest");
        }
        return false;
    }

    public final String getRequestString() {
        JSONObject request = new JSONObject();
        try {
            JSONObject headerObject = new JSONObject();
            // A missing header map yields an empty header object.
            Map<String, ?> headerValues = this.header;
            if (headerValues != null) {
                for (Map.Entry<String, ?> entry : headerValues.entrySet()) {
                    try {
                        headerObject.put(entry.getKey(), entry.getValue());
                    }
                    catch (Exception exception) {}
                }
            }
            // The header key is always present, but the body key only when the body map is not
            // null. With both maps null, the result is {"header":{}}.
            request.put("header", headerObject);
            Map<String, ?> bodyValues = this.body;
            if (bodyValues != null) {
                JSONObject bodyObject = new JSONObject();
                for (Map.Entry<String, ?> entry : bodyValues.entrySet()) {
                    try {
                        bodyObject.put(entry.getKey(), entry.getValue());
                    }
                    catch (Exception exception) {}
                }
                request.put("body", bodyObject);
            }
        }
        catch (JSONException jsonException) {
            // A JSONException from the outer put calls is logged, and whatever was added before it
            // is still returned.
            Logger.e(Pair.create("MyBusinessRequest", "getRequestString"), jsonException, "MY_BUSINESS_PROCESS", "Error occurred");
        }
        return request.toString();
    }
}
