/*
 * Builds a service request that sends a JSON array of beacon data in one message. The constructor
 * fixes two header pairs in defaultParams, marking the message as SERVICE of type BeaconDataBatch,
 * and stores the batch. fillHeaderParam copies those pairs into the caller's header map.
 * fillBodyParam adds the array under "Batch" only when it has elements.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BeaconDataBatchRequest extends BaseRequest {

    /**
     * Header pairs filled once in the constructor and copied into every header map by
     * fillHeaderParam.
     */
    public final HashMap defaultParams;

    /**
     * Kept as given, so later changes to this array show up in both the body and getBatchJson.
     */
    public final JSONArray batch;

    public BeaconDataBatchRequest(Context context, JSONArray batch) {
        super(context);
        defaultParams = new HashMap();
        defaultParams.put("messagetype", "SERVICE");
        defaultParams.put("servicemessagetype", "BeaconDataBatch");
        this.batch = batch;
    }

    @Override
    public final void fillBodyParam(JSONObject jo) {
        JSONArray batchJa = batch;
        // A null or empty batch leaves the body without a "Batch" key.
        if (batchJa != null && batchJa.length() > 0) {
            try {
                jo.put("Batch", batchJa);
            } catch (JSONException e) {
                Logger.e(Pair.create("BeaconDataBatchRequest", "fillBodyParam"), e, "BEACON", "JSONException when construct body BeaconDataBatch request");
            }
        }
    }

    @Override
    public final void fillHeaderParam(Map headerParams) {
        if (defaultParams != null) {
            Set<Map.Entry> defaultParams_set = defaultParams.entrySet();
            for (Map.Entry defaultParams_entry : defaultParams_set) {
                // Any exception from the String casts or the put is swallowed, so that entry is
                // skipped and the loop goes on with the rest.
                try {
                    headerParams.put((String) defaultParams_entry.getKey(),
                            (String) defaultParams_entry.getValue());
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final int getRequestCode() {
        return 34;
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    public final String getBatchJson() {
        // No batch gives null, while an empty array gives its JSON text "[]".
        return batch != null ? batch.toString() : null;
    }
}
