/*
 * Asks the server to delete one message, identified by its UUID after CommonUtil.removeDupSuffix
 * has been applied, plus a flag for whether it was outgoing. A null message or a blank UUID
 * produces an empty body.
 */
package app.sip.request;

import android.content.Context;

import com.dormeren.smartms.lib.core.data.item.MgmMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.CommonUtil;
import app.media.StringUtil;

public final class DeleteMessageRequest
extends BaseRequest {
    public final MgmMessage message;

    public DeleteMessageRequest(Context context, MgmMessage message) {
        super(context);
        this.message = message;
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
        MgmMessage mgmMessage = this.message;
        if (mgmMessage != null) {
            String uuid = mgmMessage.getUuid();
            if (!StringUtil.isBlank(uuid)) {
                // A JSONException is swallowed without logging. If it happens, the body may hold
                // MessageClientId without IsOutgoing.
                try {
                    body.put("MessageClientId", CommonUtil.removeDupSuffix(uuid));
                    // Only box type 1 is sent as IsOutgoing false, and every other box type counts
                    // as outgoing.
                    if (mgmMessage.getBoxType() == 1) {
                        body.put("IsOutgoing", false);
                    } else {
                        body.put("IsOutgoing", true);
                    }
                }
                catch (JSONException jsonException) {}
            }
        }
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "DeleteMessage");
    }

    @Override
    public final int getRequestCode() {
        return 9;
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    public final MgmMessage getMessage() {
        return this.message;
    }
}
