/*
 * Volley request that decodes the response body as text, parses it as a JSONObject and passes it
 * to the listener. Decoding or parse failures become ParseError. Network errors are wrapped in the
 * app's VolleyError for errorCallback.
 */
package app.net.request;

import com.android.volley.toolbox.HttpHeaderParser;
import com.dormeren.smartms.lib.core.api.environment.link.LinkRequestCallback;
import com.android.volley.ParseError;
import com.dormeren.smartms.service.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import com.android.volley.Response;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import network.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequest extends Request {

    public final ResponseListener listener;

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to utf-8 when none is
            // given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject json = new JSONObject(jsonString);
            // The cache entry comes from the response headers.
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException unsupportedEncoding) {
            // An unknown charset name fails the request rather than falling back to another
            // charset.
            return Response.error(new ParseError(unsupportedEncoding));
        } catch (JSONException JsonException) {
            // A body that is not a JSON object also ends as a ParseError.
            return Response.error(new ParseError(JsonException));
        }
    }

    @Override
    public final void deliverResponse(Object response) {
        // The parsed JSONObject is passed on without a cast.
        listener.onResponse(response);
    }

    public JsonRequest(String endpoint, LinkRequestCallback listener, LinkRequestCallback errorCallback) {
        super(endpoint, error -> errorCallback.onError(new VolleyError(error)));
        this.listener = listener;
    }
}
