/*
 * Builds the SERVICE message that refuses a VoIP session invitation, with request code 27 on the
 * MESSAGE channel and protocol version 2. The constructor takes only a context, so the caller sets
 * the public fields before the body and headers are filled.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoipSessionRefusedRequest extends BaseRequest {
    @Override // app.sip.request.BaseRequest
    public final void fillBodyParam(JSONObject object) {
        try {
            object.put("SessionId", this.sessionId);
            object.put("Reason", this.reason);
            // The flag is sent as the text "true" or "false", and the key is written exactly as
            // shown, trailing space included; the same holds for the IsEmergencyCall header.
            object.put("IsBroadcastCall ", String.valueOf(this.broadcastCall));
        } catch (JSONException e) {
            Logger.e(Pair.create("VoipSessionRefusedRequest", "fillBodyParam"), e, "VOIP|VOIP_SIP", "Error");
        }
    }

    @Override // app.sip.request.BaseRequest
    public final void fillHeaderParam(Map map) {
        map.put("messagetype", "SERVICE");
        map.put("servicemessagetype", "VoipSessionInvitationRefused");
        // The target is toId after a fixed prefix, for example "1234" gives "smartms-voip@1234";
        // an unset toId gives "smartms-voip@null".
        map.put("SWTo", "smartms-voip@" + this.toId);
        map.put("IsEmergencyCall ", String.valueOf(this.emergencyCall));
        map.put("OriginalFrom", this.originalFrom);
    }

    @Override // app.sip.request.BaseRequest
    public final int getRequestCode() {
        return 27;
    }

    @Override // app.sip.request.BaseRequest
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override // app.sip.request.BaseRequest
    public final int getProtocolVersion() {
        return 2;
    }

    public boolean broadcastCall;
    public String originalFrom;
    public String sessionId;
    public String reason;
    public boolean emergencyCall;
    public String toId;

    public VoipSessionRefusedRequest(Context context) {
        super(context);
    }
}
