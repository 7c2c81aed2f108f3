/*
 * OAuth token callback for an external-system request. On success it caches the token in the
 * manager's tokens map under key and sends event 1003 with that key; nothing goes to the request's
 * callback on that path. On failure it turns the token error into a MyBusinessError with code 2
 * and the error's message, and passes it to the request's callback if one is set.
 */
package mybusiness;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.account.OauthTokenError;
import com.dormeren.smartms.lib.core.api.account.STWOauthTokenCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessExternalDBCallback;

public final class ExternalTokenCallback implements STWOauthTokenCallback {
    public final String key;
    public final ExternalSystemRequest request;
    public final MyBusinessExternalManager manager;

    public ExternalTokenCallback(MyBusinessExternalManager manager, String key, ExternalSystemRequest request) {
        this.manager = manager;
        this.key = key;
        this.request = request;
    }

    @Override
    public void onError(com.dormeren.smartms.lib.core.api.Error error) {
        // The cast assumes the token service reports an OauthTokenError; any other Error type
        // throws ClassCastException.
        final OauthTokenError tokenError = (OauthTokenError) error;

        // The request's callback is reported through the external DB callback type
        STWCallback callback = (STWMyBusinessExternalDBCallback) request.callback;

        // Send error to the caller
        if (callback != null)
            callback.onError(
                    new MyBusinessError(2, tokenError.getMessage()));
    }

    @Override
    public void onSuccess(String token) {
        manager.tokens.put(key, token);
        manager.sendEvent(1003, key);
    }
}
