package tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack;
import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;

/**
 * The direct (non OpenID Connect) logout that LoginAuthenticationHandler.logout starts, also run
 * after the OpenID Connect logout: the callback hears onStart before the work, the SDK environment
 * is logged out off the main thread (database closed, caches reset, preferences cleared except the
 * company id, as SdkEnvironment.logout does; the reset-app-data task runs the same step before
 * clearing the directories), then the callback hears onFinish on the main thread.
 */
public final class LogoutTask extends AsyncTask<Void, Void, Void> {
    public LogoutCallBack callback;

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Logger.d(Pair.create("LoginAuthenticationHandler", "logout"), "AUTHENTICATION", "logout from the SDK environment");
        SdkEnvironment.logout();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
