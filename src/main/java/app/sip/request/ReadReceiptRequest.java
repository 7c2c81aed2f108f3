/*
 * Builds a ReadReceiptConfirmation service request, code 33 on the MESSAGE channel, for messages
 * in one thread. The thread id goes into the SwTo header. The message ids are deduplicated by
 * messageIdsJson and go into the MessageClientIds body field.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import app.media.CommonUtil;
import app.media.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReadReceiptRequest extends BaseRequest {

    public final String threadId;
    public final ArrayList messageIds;

    public ReadReceiptRequest(Context context, String threadId, List messageIds) {
        super(context);
        this.threadId = threadId;
        this.messageIds = CommonUtil.copyList(messageIds);
    }

    @Override
    public final void fillHeaderParam(Map map) {
        map.put("messagetype", "SERVICE");
        map.put("servicemessagetype", "ReadReceiptConfirmation");
        // SwTo is left out when the thread id is null or blank, and the header map then holds only
        // the two type entries.
        String threadId = getThreadId();
        if (!StringUtil.isBlank(threadId)) {
            map.put("SwTo", threadId);
        }
    }

    @Override
    public final void fillBodyParam(JSONObject jsonObject) {
        List messageIds = this.messageIds;
        // With no message ids the body stays empty.
        if (messageIds != null && messageIds.size() > 0) {
            try {
                jsonObject.put("MessageClientIds", messageIdsJson());
            } catch (JSONException e) {
                Logger.e(Pair.create("ReadReceiptRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error");
            }
        }
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getRequestCode() {
        return 33;
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    public final String getThreadId() {
        return threadId;
    }

    /**
     * Returns null unless the list is non-null and CommonUtil.isNotEmpty accepts it.
     */
    public final JSONArray messageIdsJson() {
        JSONArray array = null;
        ArrayList messageIds = this.messageIds;
        if (messageIds != null && CommonUtil.isNotEmpty(messageIds)) {
            array = new JSONArray();

            // Suffixes are stripped before the set is built, so ids that differ only by the
            // suffix are sent once.
            HashSet<String> uniqueMessageIds = new HashSet<>();
            for (Object item : messageIds) {
                uniqueMessageIds.add(CommonUtil.removeDupSuffix((String) item));
            }
            for (String messageClientId : uniqueMessageIds) {
                array.put(messageClientId);
            }
        }

        return array;
    }
}
