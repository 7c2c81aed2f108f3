package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SIP MESSAGE telling the server whether the user accepted the terms of use (the first-run wizard,
 * WizardViewModel.sentIsTermsOfUserAccepted): a TermsOfUseAccepted SERVICE message whose body carries
 * IsTermsOfUseAccepted.
 */
public final class TermsOfUseAcceptedRequest extends BaseRequest {
    public final boolean accepted;

    public TermsOfUseAcceptedRequest(Context context, boolean accepted) {
        super(context);
        this.accepted = accepted;
    }

    @Override // app.sip.request.BaseRequest
    public final void fillBodyParam(JSONObject body) {
        try {
            body.put("IsTermsOfUseAccepted", this.accepted);
        } catch (JSONException e) {
            Logger.e(Pair.create("TermsOfUseAcceptedRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error!");
        }
    }

    @Override // app.sip.request.BaseRequest
    public final void fillHeaderParam(Map headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "TermsOfUseAccepted");
    }

    /** 31: a code no other request uses. */
    @Override // app.sip.request.BaseRequest
    public final int getRequestCode() {
        return 31;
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
