/*
 * Reports which audio clip messages were played, listed by client id. The constructor stores the
 * list returned by CommonUtil.copyList. getMessageClientIdsArray strips duplicate suffixes,
 * removes repeats and returns a JSONArray, which fillBodyParam puts under MessageClientIds. A null
 * or empty list leaves the body untouched, and the array method then returns null.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.CommonUtil;

public final class PlayedAudioClipsRequest
extends BaseRequest {
    public final ArrayList<String> messageClientIds;

    public PlayedAudioClipsRequest(Context context, ArrayList<String> messageClientIds) {
        super(context);
        this.messageClientIds = CommonUtil.copyList(messageClientIds);
    }

    @Override
    public final void fillBodyParam(JSONObject body) {
        ArrayList<String> clientIds = this.messageClientIds;
        // The same size check appears in getMessageClientIdsArray, so the put here never receives
        // the null that method returns for no ids.
        if (clientIds != null && clientIds.size() > 0) {
            try {
                body.put("MessageClientIds", this.getMessageClientIdsArray());
            }
            catch (JSONException jsonException) {
                Logger.e(Pair.create("PlayedAudioClipsRequest", "fillBodyParam"), jsonException, "SIP|SIP_REQUEST", "Error");
            }
        }
    }

    @Override
    public final void fillHeaderParam(Map<String, String> headers) {
        headers.put("messagetype", "SERVICE");
        headers.put("servicemessagetype", "PlayedAudioclips");
    }

    @Override
    public final int getRequestCode() {
        return 32;
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    /**
     * Returns null rather than an empty array when there are no ids. For example, a list holding
     * the same id twice gives a one-element array.
     */
    public final JSONArray getMessageClientIdsArray() {
        JSONArray clientIdsArray = null;
        ArrayList<String> clientIds = this.messageClientIds;
        if (clientIds != null && clientIds.size() > 0) {
            clientIdsArray = new JSONArray();
            // The HashSet loses the list order; suffixes are stripped before the set is built, so
            // ids that differ only by suffix are sent once.
            HashSet<String> uniqueClientIds = new HashSet<String>();
            for (String clientId : clientIds) {
                uniqueClientIds.add(CommonUtil.removeDupSuffix(clientId));
            }
            Iterator<String> iterator = uniqueClientIds.iterator();
            while (iterator.hasNext()) {
                clientIdsArray.put(iterator.next());
            }
        }
        return clientIdsArray;
    }
}
