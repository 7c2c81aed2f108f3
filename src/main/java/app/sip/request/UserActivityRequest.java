/*
 * Builds the UserActivity SERVICE message, with request code 28 on the MESSAGE channel and
 * protocol version 2. The event type goes in a header and the event date in the body, and the
 * angular sensitivity value is added only when it is set.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserActivityRequest extends BaseRequest {
    public final String eventType;
    public final String eventDate;
    /**
     * -1 means no value, so the body field is left out.
     */
    public final int angularSensibility;

    public UserActivityRequest(Context context, String eventType, String eventDate, int angularSensibility) {
        super(context);
        this.eventType = eventType;
        this.eventDate = eventDate;
        this.angularSensibility = angularSensibility;
    }

    public final String getEventType() {
        return eventType;
    }

    public final int getAngularSensibility() {
        return angularSensibility;
    }

    public final String getEventDate() {
        return eventDate;
    }

    @Override // app.sip.request.BaseRequest
    public final void fillBodyParam(JSONObject body) {
        try {
            // The date is sent as the string given to the constructor, without reformatting.
            body.put("EventDate", this.eventDate);
            int angularSensibility = this.angularSensibility;
            // For example, 15 is sent as DradaVoAngularSensibility 15, while -1 leaves the key
            // out; any other negative value is still sent.
            if (angularSensibility != -1) {
                body.put("DradaVoAngularSensibility", angularSensibility);
            }
        } catch (JSONException e) {
            // A failed put is logged, and the body keeps the fields added before it.
            Logger.e(Pair.create("UserActivityRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error!");
        }
    }

    @Override // app.sip.request.BaseRequest
    public final void fillHeaderParam(Map headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "UserActivity");
        headers.put("EventType", this.eventType);

    }

    @Override // app.sip.request.BaseRequest
    public final int getRequestCode() {
        return 28;
    }

    @Override // app.sip.request.BaseRequest
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override // app.sip.request.BaseRequest
    public final int getProtocolVersion() {
        return 2;
    }
}
