/*
 * Builds the SERVICE message reporting that an attachment was downloaded, with request code 2 on
 * the MESSAGE channel and protocol version 3. The only body field is the attachment's server id,
 * sent as a number.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttachmentDownloadedRequest extends BaseRequest {
    public BaseAttachment attachment;

    public AttachmentDownloadedRequest(Context context, BaseAttachment baseAttachment) {
        super(context);
        if (baseAttachment != null) {
            this.attachment = baseAttachment;
        }
    }

    @Override // app.sip.request.BaseRequest
    public final void fillBodyParam(JSONObject body) {
        try {
            // The server id string is parsed to a long so it is sent as a JSON number, for example
            // "1057" becomes 1057. A non-numeric id throws NumberFormatException, which this catch
            // does not handle.
            body.put("AttachmentId", Long.parseLong(this.attachment.getServerId()));
        } catch (JSONException e) {
            Logger.e(Pair.create("AttachmentDownloadedRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error!");
        }
    }

    @Override // app.sip.request.BaseRequest
    public final void fillHeaderParam(Map headers) {
        headers.put("MessageType", "SERVICE");
        headers.put("ServiceMessageType", "AttachmentDownloaded");
    }

    @Override // app.sip.request.BaseRequest
    public final int getRequestCode() {
        return 2;
    }

    @Override // app.sip.request.BaseRequest
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override // app.sip.request.BaseRequest
    public final int getProtocolVersion() {
        return 3;
    }
}
