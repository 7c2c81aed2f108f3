package app.net.request;

import com.google.android.gms.internal.auth.g_2;
import com.dormeren.smartms.lib.core.api.environment.link.LinkRequestCallback;
import com.dormeren.smartms.lib.core.volley.ErrorCodeThreeException;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import app.common.AlfrescoPreferenceHolder;

import network.NetworkResponse;
import network.Request;
import network.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response body as a single JSON object and hands it to listener.
 */
public final class JsonRequest extends Request {

    public final ResponseListener listener;

    @Override
    public final AlfrescoPreferenceHolder parseNetworkResponse(NetworkResponse response) {
        // Any body that is not one JSON object yields an error result, not a thrown exception.
        try {
            String jsonString = new String(response.data, g_2.c("utf-8", (TreeMap)response.headers));
            JSONObject json = new JSONObject(jsonString);
            g_2.e(response);
            return new AlfrescoPreferenceHolder(json);
        } catch (UnsupportedEncodingException unsupportedEncoding) {
            return new AlfrescoPreferenceHolder(new ErrorCodeThreeException(unsupportedEncoding));
        } catch (JSONException JsonException) {
            return new AlfrescoPreferenceHolder(new ErrorCodeThreeException(JsonException));
        }
    }

    @Override
    public final void deliverResponse(Object response) {
        listener.onResponse(response);
    }

    public JsonRequest(String endpoint, LinkRequestCallback listener, LinkRequestCallback errorCallback) {
        super(endpoint, errorCallback);
        this.listener = listener;
    }
}
