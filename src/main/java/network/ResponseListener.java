package network;

/**
 * Receives the parsed response of a request (Volley's Response.Listener): StringRequest hands
 * over the body as a String, JsonRequest a JSONObject, ImageLoadRequest the Bitmap.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
