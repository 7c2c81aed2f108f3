/*
 * Asks the server to delete either one attachment or several, depending on which constructor was
 * called. A blank single id or an empty list is logged and leaves the matching field null.
 * fillBodyParam then only logs a warning. Ids are kept as strings and converted to numbers only
 * when the body is filled.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.CommonUtil;
import app.media.StringUtil;

public final class DeleteAttachmentRequest
extends BaseRequest {
    /**
     * Set only by the list constructor. getAttachmentServerIds passes it through
     * CommonUtil.copyList rather than returning the field itself.
     */
    public ArrayList<String> attachmentServerIds;
    public String attachmentServerId;

    public DeleteAttachmentRequest(Context context, String attachmentServerId) {
        super(context);
        if (StringUtil.isBlank(attachmentServerId)) {
            Logger.w(Pair.create("DeleteAttachmentRequest", "DeleteAttachmentRequest"), "SIP|SIP_REQUEST", "attachmentServerId is empty");
            return;
        }
        this.attachmentServerId = attachmentServerId;
    }

    public DeleteAttachmentRequest(Context context, ArrayList<String> attachmentServerIds) {
        super(context);
        // A null list throws NullPointerException here, whereas the single-id constructor tests
        // for blankness instead.
        if (attachmentServerIds.isEmpty()) {
            Logger.w(Pair.create("DeleteAttachmentRequest", "DeleteAttachmentRequest"), "SIP|SIP_REQUEST", "list attachmentServerIds is empty");
            return;
        }
        this.attachmentServerIds = CommonUtil.copyList(attachmentServerIds);
    }

    public final String getAttachmentServerId() {
        return this.attachmentServerId;
    }

    public final ArrayList<String> getAttachmentServerIds() {
        return CommonUtil.copyList(this.attachmentServerIds);
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
        String serverId = this.attachmentServerId;
        try {
            // The single id is checked first. Each constructor sets at most one of the two fields,
            // so at most one branch applies.
            if (!StringUtil.isBlank(serverId)) {
                // Long.parseLong throws NumberFormatException for an id that is not numeric. The
                // JSONException catch does not handle it, so it propagates out of fillBodyParam.
                body.put("AttachmentId", Long.parseLong(serverId));
                return;
            }
            ArrayList<String> serverIds = this.attachmentServerIds;
            if (serverIds != null && serverIds.size() > 0) {
                JSONArray attachments = new JSONArray();
                Iterator<String> iterator = serverIds.iterator();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    // Blank ids are skipped. A list made only of blank ids still puts an empty
                    // Attachments array in the body.
                    if (StringUtil.isBlank(id)) continue;
                    attachments.put(Long.parseLong(id));
                }
                body.put("Attachments", attachments);
                return;
            }
            Logger.w(Pair.create("DeleteAttachmentRequest", "fillBodyParam"), "SIP|SIP_REQUEST", "no attachmentId available in body request");
            return;
        }
        catch (JSONException jsonException) {
            // A JSON error is only printed, and the body may already hold part of its content.
            jsonException.printStackTrace();
            return;
        }
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        headers.put("MessageType", "SERVICE");
        headers.put("ServiceMessageType", "DeleteMessageAttachment");
    }

    @Override
    public final int getRequestCode() {
        return 7;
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
