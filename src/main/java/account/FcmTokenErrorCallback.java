/*
 * Turns a push-connector error into a registration failure. When the push token cannot be
 * obtained, onError logs a warning and reports account error 12 to the stored registration
 * callback. errorType is kept, but every value, zero or not, takes the same path.
 */
package account;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.RegistrationCallback;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.push.IPushConnector;

public final class FcmTokenErrorCallback implements IPushConnector.IErrorCallback {
    public final int errorType;
    public final RegistrationCallback callback;

    public FcmTokenErrorCallback(final RegistrationCallback callback, final int errorType) {
        this.errorType = errorType;
        this.callback = callback;
    }

    @Override
    public final void onError() {
        switch (errorType) {
            case 0:
            default:
                // With no callback there is nobody to notify, so nothing is logged either.
                if (callback == null) {
                    return;
                }
                Logger.w(
                        Pair.create("AccountManager", "register"),
                        "AUTHENTICATION", "FCM_TOKEN_NOT_RETRIEVED "
                );
                callback.onError(new STWAccountError(12, "FCM_TOKEN_NOT_RETRIEVED"));
                break;

        }
    }
}
