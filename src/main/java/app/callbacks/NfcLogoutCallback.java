/*
 * Logout callback for a logout started from the NFC screen. On start it marks logout as running
 * and stores the logout_from_nfc preference. On finish it stops the call and resets the session.
 * Errors are received but not acted on.
 */
package app.callbacks;

import app.main.AccountServiceManager;
import app.util.SessionUtil;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack;
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity;
import preferences.PreferenceHelper;

public final class NfcLogoutCallback implements LogoutCallBack {
    public final NfcLogInLogOutActivity activity;

    public NfcLogoutCallback(NfcLogInLogOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        AccountServiceManager.INSTANCE.logoutInProgress = true;
        // The preference is written when logout starts, not when it finishes, so it is already set
        // even if the logout then fails.
        PreferenceHelper.getInstance(activity).put("logout_from_nfc", Boolean.TRUE);
    }

    @Override
    public final void onFinish() {
        SessionUtil.stopCallAndReset(activity);
    }

    @Override
    public final void onError(STWAccountError error) {
        STWAccountError accountError = (STWAccountError) error;
    }
}
