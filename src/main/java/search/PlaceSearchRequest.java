package search;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dormeren.smartms.lib.googlemap.GoogleMapProvider;
import com.dormeren.smartms.service.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import network.ErrorListener2;
import network.ResponseListener;

/**
 * The place search of the "where are you" screens: asks the Places autocomplete service for the
 * typed text and hands the answer body, as a String, to the response listener (MapLocationCallback
 * parses it with GoogleMapProvider.handleParsePlaces; the place id of the chosen prediction is
 * then resolved with the Places details URL). Failures, and a missing map key, go to the error
 * listener. Once cancelled (a newer search under the same tag) no answer is delivered.
 */
public final class PlaceSearchRequest extends Request<String> {

    private final Object lock = new Object();
    private ResponseListener<String> listener;

    public PlaceSearchRequest(String searchString, ResponseListener<String> responseListener, ErrorListener2 errorListener) {
        super(Method.GET, GoogleMapProvider.getGoogleMapsPlaceAutocompleteURL(searchString),
                error -> errorListener.onError(new VolleyError(error)));
        this.listener = responseListener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String result;
        try {
            result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            result = new String(response.data);
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        ResponseListener<String> current;
        synchronized (lock) {
            current = listener;
        }
        if (current != null) {
            current.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }
}
