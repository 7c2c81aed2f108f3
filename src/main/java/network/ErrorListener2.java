package network;

import com.dormeren.smartms.service.volley.VolleyError;

/**
 * Receives the error of a failed request (Volley's Response.ErrorListener).
 */
public interface ErrorListener2 {
    void onError(VolleyError error);
}
