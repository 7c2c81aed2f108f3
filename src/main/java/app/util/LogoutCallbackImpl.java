/*
 * Receives the logout request's lifecycle from STWAccountManager. onStart marks a logout in
 * progress and shows a progress dialog, onError removes that dialog and may show a toast, and
 * onFinish hands over to SessionUtil.stopCallAndReset. All three use the activity given at
 * construction.
 */
package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.main.AccountServiceManager;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack;

import app.dialog.ProgressDialogs;

public final class LogoutCallbackImpl implements LogoutCallBack {

    public final Activity activity;

    public LogoutCallbackImpl(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(STWAccountError error) {
        STWAccountError stwError = (STWAccountError) error;
        LOGGER.e(create("LogoutUtil", "sendLogoutRequest"), "SETTINGS", "send LogoutRequest error : ");
        ProgressDialogs.dismiss(this.activity);
        LOGGER.d(create("LogoutUtil", "handleLogoutRequestCallback"), "SETTINGS", "isSentSuccess = " + false);
        LOGGER.d(create("LogoutUtil", "handleLogoutRequestCallback"), "SETTINGS", "can not logout from application in case of error when sending request logout");
        // Only an error code of 1 produces the toast. Any other code ends with the progress dialog
        // gone and no message to the user.
        if (stwError.getCode() == 1) {
            Toast.makeText(this.activity, R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onFinish() {
        LOGGER.d(create("LogoutUtil", "sendLogoutRequest"), "SETTINGS", "send LogoutRequest succeeds!");
        // The success work is delegated to SessionUtil.stopCallAndReset with the same activity.
        SessionUtil.stopCallAndReset(activity);
    }

    @Override
    public final void onStart() {
        LOGGER.d(create("LogoutUtil", "sendLogoutRequest"), "SETTINGS", "Logout process");
        // The flag on the shared AccountServiceManager instance is raised before the progress
        // dialog appears.
        AccountServiceManager.instance.logoutInProgress = true;
        ProgressDialogs.show(activity, "", activity.getResources().getString(R.string.logout_inprogress_msg), false);
    }
}
