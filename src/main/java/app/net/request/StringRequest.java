package app.net.request;

import com.google.android.gms.internal.auth.g_2;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import app.common.AlfrescoPreferenceHolder;

import network.ErrorListener2;
import network.NetworkResponse;
import network.Request;
import network.ResponseListener;

/**
 * Decodes the response body as a String and delivers it unless the request was cancelled.
 */
public final class StringRequest extends Request {

    public final Object lock = new Object();
    public ResponseListener listener;

    @Override
    public final AlfrescoPreferenceHolder parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        String result = null;

        try {
            result = new String(data, g_2.c("ISO-8859-1", (TreeMap)response.headers));
        } catch (UnsupportedEncodingException unsupportedEncoding) {
            result = new String(data);
        }

        g_2.e(response);
        return new AlfrescoPreferenceHolder(result);
    }

    @Override
    public final void deliverResponse(Object response) {
        String strResponse = (String) response;
        ResponseListener listener1;
        // The listener is copied under the lock so cancel cannot clear it between the null check
        // and the call.
        synchronized (lock) {
            listener1 = listener;
        }

        if (listener1 != null) {
            listener1.onResponse(strResponse);
        }
    }

    @Override
    public final void cancel() {
        // Clearing the listener drops any response that arrives after cancellation.
        canceled = true;
        synchronized (lock) {
            listener = null;
        }
    }

    public StringRequest(String endpoint, ResponseListener responseListener, ErrorListener2 errorListener) {
        super(endpoint, errorListener);
        listener = responseListener;
    }
}
