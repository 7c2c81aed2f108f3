/*
 * Builds a request that asks the server to cancel an attachment by its identifier. The constructor
 * keeps the identifier only when it is not blank. The body sends the identifier as a number under
 * "AttachmentId". The headers mark the message as a CancelAttachment service message.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.StringUtil;

public final class CancelAttachmentRequest extends BaseRequest {

    /**
     * Cancel attachment identifier
     */
    public String attachmentId;

    /**
     * Constructor CancelAttachmentRequest; a blank attachment identifier is not stored.
     */
    public CancelAttachmentRequest(Context context, String attachmentId) {
        super(context);
        // A blank identifier leaves attachmentId null, so fillBodyParam later writes no
        // AttachmentId.
        if (StringUtil.isBlank(attachmentId)) {
            return;
        }
        this.attachmentId = attachmentId;
    }

    @Override
    public final void fillBodyParam(JSONObject jo) {
        String attachmentIdString = getAttachmentIdString();

        try {
            if (!StringUtil.isBlank(attachmentIdString)) {
                // The identifier is parsed with Long.parseLong, so it must hold a decimal integer
                // in long range; for example "1234" is sent as the JSON number 1234.
                jo.put("AttachmentId", Long.parseLong(attachmentIdString));
            }
        } catch (JSONException e) {
            Logger.e(Pair.create("CancelAttachmentRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST",
                    "Error!");
        }
    }

    @Override
    public final void fillHeaderParam(Map headerParams) {
        // Header keys are capitalised here, unlike the lowercase keys written by several other
        // requests.
        headerParams.put("ServiceMessageType", "CancelAttachment");
        headerParams.put("MessageType", "SERVICE");
    }

    @Override
    public final int getRequestCode() {
        return 4;
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    public final String getAttachmentIdString() {
        return attachmentId;
    }
}
