/*
 * Turns a Volley network error into a MessagingError with code 15 and the Volley message, and
 * hands it to the stored operation callback. AttachmentManager uses it as the error listener for
 * thumbnail image requests.
 */
package app.messaging3;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.service.volley.VolleyError;

import network.ErrorListener2;
/**
 * {@link ErrorListener2} implementation for messaging component
 */
public final class MessagingErrorCallback implements ErrorListener2 {

	/**
	 * {@link STWCallback} instance
	 */
	public final STWOperationCallback callback;

	/**
	 * Constructor
	 * 
	 * @param callback
	 *            {@link STWCallback} instance
	 */
	public MessagingErrorCallback(STWOperationCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onError(VolleyError e) {
		// When the callback is null, no one is told of the failure.
		if (callback != null) {
			callback.onError(new MessagingError(15, e.getMessage()));
		}
	}

}
