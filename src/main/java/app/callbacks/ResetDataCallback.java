/*
 * Drives the login screen while the app's data is reset, showing a progress dialog during the
 * reset. Afterwards it either restarts the activity with an error-dialog flag or, when
 * restartOnFailure is false, starts registration again on success and shows an error toast on
 * failure.
 */
package app.callbacks;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.ResetAppDataCallBack;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration;

import app.dialog.ProgressDialogs;
import app.media3.ThumbnailManager;

public final class ResetDataCallback implements ResetAppDataCallBack {

  public final BaseLoginActivity activity;
  /**
   * When true, both onFinish and onError restart the activity instead of carrying on in place.
   */
  public final boolean restartOnFailure;

  public ResetDataCallback(BaseLoginActivity activity, boolean restartOnFailure) {
    this.activity = activity;
    this.restartOnFailure = restartOnFailure;
  }

  @Override
  public final void onStart() {
    ProgressDialogs.show(
      activity,
      "",
      activity.getString(R.string.loading_msgbox_msg),
      false);
  }

  @Override
  public final void onFinish() {
    // The dialog is dismissed on whatever activity is current, which need not be this one. On the
    // non-restart path it is dismissed a second time at the end.
    ProgressDialogs.dismiss(MainApplication.getInstance().getCurrentActivity());
    activity.loginMode = 0;
    if (restartOnFailure) {
      LOGGER.d(
        create("BaseLoginActivity", "onFinish"),
        "APPLICATION",
        "Restart LoginActivity");
      Bundle b = new Bundle();
      b.putInt("extra_intent_source", 1);
      b.putInt("extra_key_login_show_error_dialog", 1);
      activity.restartWithExtras(b);
    } else {
      // SDK settings are reinitialised first; the configuration is rebuilt with mdmViewModel's
      // server URL only when that URL is set.
      MainApplication.getInstance().initSDKConfigurations();
      if (activity.mdmViewModel.configurationServerUrl != null) {
        new STWConfiguration.Builder(activity)
          .setDefaultConfigurationServerUrl(activity.mdmViewModel.configurationServerUrl)
          .build();
      }
      String toastMsg = activity.getString(R.string.notification_logout_popup_title);
      LOGGER.d(
        create("BaseLoginActivity", "onFinish"),
        "AUTHENTICATION",
        "End Erase previous user's information");
      toastMsg += activity.getString(R.string.login_start_register_msg);
      Toast.makeText(
        activity,
        toastMsg,
        Toast.LENGTH_SHORT
      ).show();
      activity.phoneInput.clearInputs();
      // The trimmed text of companyIdInput is sent to register as the phone number, after the
      // phone inputs have been cleared.
      String phoneNumber = activity.companyIdInput.getText().toString().trim();
      STWAccountManager.getInstance().register(activity, phoneNumber, activity.registrationCallback);
      // The thumbnail cache is cleared, and then the activity is cast to LoginActivity to hide its
      // hint. On any other BaseLoginActivity subclass that cast throws ClassCastException.
      ThumbnailManager.getInstance().clearCache();
      ((com.dormeren.smartms.ui.activity.LoginActivity) activity).hintView.setVisibility(View.GONE);

      ProgressDialogs.dismiss(MainApplication.getInstance().getCurrentActivity());
    }
  }

  @Override
  public final void onError() {

    ProgressDialogs.dismiss(MainApplication.getInstance().getCurrentActivity());
    if (restartOnFailure) {
      LOGGER.d(
        create("BaseLoginActivity", "onFinish"),
        "APPLICATION",
        "Restart LoginActivity");

      Bundle b = new Bundle();
      b.putInt("extra_intent_source", 1);
      b.putInt("extra_key_login_show_error_dialog", 1);
      activity.restartWithExtras(b);
    } else {
      // Without a restart, the inputs are cleared and an error toast is shown, but no registration
      // starts and loginMode is left unchanged.
      activity.phoneInput.clearInputs();
      String toastMsg = activity.getString(R.string.notification_logout_popup_title);
      LOGGER.d(
        create("BaseLoginActivity", "onFinish"),
        "AUTHENTICATION",
        "End Erase previous user's information with error");
      toastMsg += activity.getString(R.string.login_wrong_msg);
      Toast.makeText(
        activity,
        toastMsg,
        Toast.LENGTH_SHORT
      ).show();
    }
  }
}
