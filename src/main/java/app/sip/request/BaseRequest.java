package app.sip.request;

import android.content.Context;

import java.text.ParseException;
import java.util.Map;

import gov.nist.javax.sip.header.ContentType;

import org.json.JSONObject;

/**
 * A request sent over the SIP connection. SipConnection.buildRequest fills body and headers from
 * the subclass, SipManager queues requests by uuid and routes them by request code.
 */
public abstract class BaseRequest {
    public final Context context;
    public String uuid;
    public JSONObject body;
    public Map<String, String> headers;
    /** Set by the sender so the response callback can relate the answer (e.g. an alert's group id). */
    public Object userData;

    public BaseRequest(Context context) {
        this.context = context;
    }

    /** The request code, e.g. 19 for a new-account REGISTER, 41 for a chat message. */
    public abstract int getRequestCode();

    /** The SIP method: "MESSAGE", "REGISTER" ... */
    public abstract String getChannel();

    public abstract int getProtocolVersion();

    public abstract void fillHeaderParam(Map<String, String> headers);

    /** Requests without a body add nothing. */
    public void fillBodyParam(JSONObject body) {
    }

    /** The content sent with the request: the JSON body filled by fillBodyParam. */
    public Object getBody() {
        return body != null ? body.toString() : null;
    }

    /**
     * The content type SipConnection sends the body with: application/json, the form getBody gives.
     * Requests carrying other content (multipart attachments) override it.
     */
    public ContentType getContentType() throws ParseException {
        return new ContentType("application", "json");
    }

    /**
     * Whether a failed send of this request is handled by the retry: the codes SipManager treats as
     * managed by retry.
     */
    public boolean isRetryable() {
        switch (getRequestCode()) {
            case 1: case 2: case 4: case 6: case 7: case 8: case 9: case 12: case 17: case 18: case 22:
            case 23: case 24: case 25: case 34: case 41: case 42: case 43: case 45: case 46: case 47:
            case 48: case 49:
                return true;
            default:
                return false;
        }
    }
}
