/*
 * Builds a ReadMessages service request, code 22 on the MESSAGE channel, that reports which
 * messages and sessions have been read. The constructor copies both id lists. fillBodyParam adds
 * MessageClientIds and SessionIds only when the matching list is non-empty, using the two JSON
 * helpers. Both helpers deduplicate through a HashSet, so the order of the input lists is not
 * kept.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import app.media.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReadMessagesRequest extends BaseRequest {
    public final ArrayList messageClientIds;

    public final ArrayList sessionIds;

    public ReadMessagesRequest(Context context, ArrayList messageClientIds,
                               ArrayList sessionIds) {
        super(context);
        this.messageClientIds = CommonUtil.copyList(messageClientIds);
        this.sessionIds = CommonUtil.copyList(sessionIds);
    }

    @Override
    public final void fillHeaderParam(Map map) {
        map.put("messagetype", "SERVICE");
        map.put("servicemessagetype", "ReadMessages");
    }

    @Override
    public final void fillBodyParam(JSONObject jsonObject) {
        List messageClientIds = this.messageClientIds;
        // Either key may be absent; when both lists are empty the body stays empty.
        if (messageClientIds != null && messageClientIds.size() > 0) {
            try {
                jsonObject.put("MessageClientIds", messageClientIdsJson());
            } catch (JSONException e) {
                Logger.e(Pair.create("ReadMessagesRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error");
            }
        }

        List sessionIds = this.sessionIds;
        if (sessionIds != null && sessionIds.size() > 0) {
            try {
                jsonObject.put("SessionIds", sessionIdsJson());
            } catch (JSONException e) {
                Logger.e(Pair.create("ReadMessagesRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error");
            }
        }
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getRequestCode() {
        return 22;
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }


    /**
     * Returns null for a null or empty list, which is why fillBodyParam checks the list before
     * calling it.
     */
    public final JSONArray messageClientIdsJson() {
        JSONArray array = null;
        List messageClientIds = this.messageClientIds;
        if (messageClientIds != null && messageClientIds.size() > 0) {
            array = new JSONArray();

            // Suffixes are stripped before the set is built, so ids that differ only by the
            // suffix are sent once.
            HashSet<String> uniqueClientIds = new HashSet<>();
            for (Object item : messageClientIds) {
                uniqueClientIds.add(CommonUtil.removeDupSuffix((String) item));
            }
            for (String clientId : uniqueClientIds) {
                array.put(clientId);
            }
        }

        return array;
    }

    public final JSONArray sessionIdsJson() {
        JSONArray array = null;
        List sessionIds = this.sessionIds;
        if (sessionIds != null && sessionIds.size() > 0) {
            array = new JSONArray();
            // Session ids are deduplicated exactly as given, without the suffix stripping applied
            // to message client ids; HashSet iteration gives no fixed order.
            for (Object item : new HashSet(sessionIds)) {
                String sessionId = (String) item;
                array.put(sessionId);
            }
        }

        return array;
    }

}
