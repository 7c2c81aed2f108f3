/*
 * OAuth token callback for direct external DB requests. On success it stores the token in the
 * manager's tokens map under key and announces it with event 1003 and that key. On failure it
 * forwards a MyBusinessError with code 2 and the token error's message to the callback, if one is
 * set.
 */
package mybusiness;

import com.dormeren.smartms.lib.core.api.account.OauthTokenError;
import com.dormeren.smartms.lib.core.api.account.STWOauthTokenCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessExternalDBCallback;

public final class TokenCallback implements STWOauthTokenCallback {
    public final String key;
    public final STWMyBusinessExternalDBCallback callback;
    public final MyBusinessExternalManager manager;

    public TokenCallback(MyBusinessExternalManager manager, String key, STWMyBusinessExternalDBCallback callback) {
        this.manager = manager;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onError(com.dormeren.smartms.lib.core.api.Error error) {
        // Assumes an OauthTokenError; any other error type throws ClassCastException.
        final OauthTokenError tokenError = (OauthTokenError) error;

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
