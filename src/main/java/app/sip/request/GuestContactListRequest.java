/*
 * Sends a flat map of guest contact entries, copying each key and value into the body as a
 * top-level field. getRequestString builds the same object on its own and returns it as a string.
 * The headers also declare a JSON content type. A null map gives an empty body, and "{}" from
 * getRequestString.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GuestContactListRequest
extends BaseRequest {
    /**
     * The constructor assigns the caller's map directly, so changes made to it before the body is
     * filled show up in the request.
     */
    public final Map<String, String> guestContacts;

    public GuestContactListRequest(Context context, HashMap<String, String> guestContacts) {
        super(context);
        this.guestContacts = guestContacts;
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
        Map<String, String> contacts = this.guestContacts;
        if (contacts != null) {
            for (Map.Entry<String, String> entry : contacts.entrySet()) {
                try {
                    // A failure on one entry is logged and the loop moves on to the next. A null
                    // value makes put remove the key rather than write null.
                    body.put(entry.getKey(), entry.getValue());
                }
                catch (Exception exception) {
                    Logger.e(Pair.create("GuestContactListRequest", "fillBodyParam"), exception, "SIP|SIP_REQUEST", "Error");
                }
            }
        }
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "GuestContactList");
        // Unlike the other requests here, this one adds a content-type header.
        headers.put("content-type", "application/json");
    }

    @Override
    public final int getRequestCode() {
        return 40;
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    /**
     * Uses the same copying rule as fillBodyParam, so a null or empty map returns "{}".
     */
    public final String getRequestString() {
        JSONObject request = new JSONObject();
        Map<String, String> contacts = this.guestContacts;
        if (contacts != null) {
            for (Map.Entry<String, String> entry : contacts.entrySet()) {
                try {
                    request.put(entry.getKey(), entry.getValue());
                }
                catch (JSONException jsonException) {
                    Logger.e(Pair.create("GuestContactListRequest", "getRequestString"), jsonException, "SIP|SIP_REQUEST", "Error occurred");
                }
            }
        }
        return request.toString();
    }
}
