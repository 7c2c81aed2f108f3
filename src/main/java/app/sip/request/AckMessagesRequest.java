/*
 * Builds the SERVICE message that acknowledges received messages, with request code 1 on the
 * MESSAGE channel and protocol version 2. The headers carry the AckMessages type and the SwTo
 * target. The body lists the client ids, each passed through CommonUtil.removeDupSuffix and sent
 * once.
 */
package app.sip.request;

import app.media.CommonUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AckMessagesRequest extends BaseRequest {
    public final String swTo;
    public final ArrayList<String> clientIds;

    public AckMessagesRequest(Context context, String swTo, ArrayList<String> clientIds) {
        super(context);
        this.clientIds = CommonUtil.copyList(clientIds);
        this.swTo = swTo;
    }

    public final String getSwTo() {
        return swTo;
    }

    @Override // app.sip.request.BaseRequest
    public final void fillBodyParam(JSONObject jSONObject) {
        List list = this.clientIds;
        // With no ids, the body gets no MessageClientIds entry at all, rather than an empty array.
        if (list != null && !list.isEmpty()) {
            try {
                jSONObject.put("MessageClientIds", toJsonClientIds());
            } catch (JSONException e) {
                // A failed put is only logged, which leaves the body without the ids.
                Logger.e(Pair.create("AckMessagesRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error");
            }
        }
    }

    @Override // app.sip.request.BaseRequest
    public final void fillHeaderParam(Map headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "AckMessages");
        headers.put("SwTo", this.swTo);
    }

    @Override // app.sip.request.BaseRequest
    public final int getRequestCode() {
        return 1;
    }

    @Override // app.sip.request.BaseRequest
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override // app.sip.request.BaseRequest
    public final int getProtocolVersion() {
        return 2;
    }

    public final JSONArray toJsonClientIds() {
        JSONArray jSONArray;
        List<String> clientIds = this.clientIds;
        // Returns null rather than an empty array, matching the empty-list check in fillBodyParam.
        if (clientIds == null || clientIds.isEmpty()) {
            jSONArray = null;
        } else {
            JSONArray jSONArray2 = new JSONArray();
            // A HashSet keeps no order, so the order of the JSON array may differ from the order
            // of clientIds.
            HashSet hashSet = new HashSet();
            for (String clientId : clientIds) {
                hashSet.add(CommonUtil.removeDupSuffix(clientId));
            }
            Iterator it = hashSet.iterator();
            while (it.hasNext()) {
                // Suffixes are stripped before the set is built, so ids that differ only by
                // suffix are sent once.
                jSONArray2.put(it.next());
            }
            jSONArray = jSONArray2;
        }
        return jSONArray;
    }
}
