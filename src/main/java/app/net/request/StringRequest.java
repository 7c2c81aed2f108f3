/*
 * Volley request that decodes the response body to a String and passes it to a listener, which
 * cancel() clears. The lock guards the listener field, so a cancel on one thread and a delivery on
 * another both see one consistent value.
 */
package app.net.request;

import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import com.android.volley.Response;
import com.dormeren.smartms.service.volley.VolleyError;

import network.ErrorListener2;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import network.ResponseListener;

public final class StringRequest extends Request {

    public final Object lock = new Object();
    public ResponseListener listener;

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        String result = null;

        try {
            // The charset comes from the Content-Type header and defaults to ISO-8859-1.
            result = new String(data, HttpHeaderParser.parseCharset(response.headers, "ISO-8859-1"));
        } catch (UnsupportedEncodingException unsupportedEncoding) {
            // An unknown charset name falls back to the platform default charset.
            result = new String(data);
        }

        // Decoding to a String never fails here, so the result is always a success.
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public final void deliverResponse(Object response) {
        String strResponse = (String) response;
        ResponseListener listener1;
        synchronized (lock) {
            // The listener is copied under the lock and called outside it, so the callback runs
            // without holding the lock.
            listener1 = listener;
        }

        // After cancel the listener is null, and the response is dropped.
        if (listener1 != null) {
            listener1.onResponse(strResponse);
        }
    }

    @Override
    public final void cancel() {
        // Clearing the listener stops any later delivery reaching the caller and drops the
        // reference to it.
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    public StringRequest(String endpoint, ResponseListener responseListener, ErrorListener2 errorListener) {
        super(endpoint, error -> errorListener.onError(new VolleyError(error)));
        listener = responseListener;
    }
}
