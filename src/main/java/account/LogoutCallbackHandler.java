/*
 * Receives the outcome of the logout request. Only after the request is sent successfully does it
 * hand over to AccountManager.logout with the stored context and callback. Both error paths log a
 * warning and report generic error 2 instead, so logout is not called when the request fails.
 */
package account;

import android.content.Context;
import android.util.Pair;

import app.sip.request.BaseRequest;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

public final class LogoutCallbackHandler extends DataProvider {
    public final AccountManager accountManager;
    public final Context context;
    public final LogoutCallBack callback;

    public LogoutCallbackHandler(AccountManager accountManager, Context context, LogoutCallBack callback) {
        super(24);
        this.accountManager = accountManager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object pResponse) {
        Logger.d(
                Pair.create("AccountManager", "launchLogoutProcess"),
                "SETTINGS|SETTINGS_USER", " logout request sent successfully "
        );

        // The callback is not invoked here on success; it is passed on to logout together with the
        // context.
        accountManager.logout(context, callback);
    }

    @Override
    public final void onError(BaseRequest pRequest, int pErrorCode) {
        Logger.w(
                Pair.create("AccountManager", "launchLogoutProcess"),
                "SETTINGS|SETTINGS_USER", " logout request could not be sent "
        );
        if (this.callback != null) {
            this.callback.onError(new STWAccountError(2, "UNKNOWN_ERROR"));
        }

    }

    @Override
    public final void onFailure(String pErrorMessage) {
        Logger.w(
                Pair.create("AccountManager", "launchLogoutProcess"),
                "SETTINGS|SETTINGS_USER", " logout request could not be sent with failure : " + pErrorMessage
        );
        // onError and onFailure report the same code, so the caller cannot tell a request error
        // from a failure with a message; only the log line differs.
        if (this.callback != null) {
            this.callback.onError(new STWAccountError(2, "UNKNOWN_ERROR"));
        }

    }
}
