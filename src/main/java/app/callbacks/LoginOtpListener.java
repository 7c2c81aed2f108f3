/*
 * Handles SMS results for the login screen. Errors and timeouts only log the login type. A
 * received SMS is matched against AppConstants.passwordUrlPattern, and then, depending on the
 * login type, either the code field is filled and a delayed PostedTask scheduled, or login starts
 * at once through a provisioning URL built from the matched value.
 */
package app.callbacks;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.os.Handler;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.std.service.sms.ISMSConnector;
import com.dormeren.smartms.ui.activity.LoginActivity;

import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config5.AppConstants;
import logging.LogHelper;
import app.tasks.PostedTask;

public final class LoginOtpListener implements ISMSConnector.OTPListener {

  public final LoginActivity activity;

  public LoginOtpListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onError() {
    LogHelper.logValue(
      "loginType = ",
      STWAccountManager.getInstance().getLoginType(),
      LOGGER,
      create("LoginActivity", "onError"),
      "AUTHENTICATION");
  }

  @Override
  public final void onSMSReceived(String smsBody) {
    LOGGER.i(
      create("LoginActivity", "onSMSReceived"),
      "AUTHENTICATION",
      " message received");
    if (smsBody == null) {
      LOGGER.e(
        create("LoginActivity", "parseProvisioningSMS"),
        "AUTHENTICATION",
        " Body SMS is null");
      return;
    }
    LOGGER.i(
      create("LoginActivity", "parseProvisioningSMS"),
      "AUTHENTICATION",
      "parseing provisioning SMS received");
    // Login type 2 treats the matched value as an activation code, and every other type treats it
    // as a password. If the pattern finds no match, nothing happens and no loading state is set.
    if (STWAccountManager.getInstance().getLoginType() == 2) {
      Matcher matcher = Pattern.compile(AppConstants.passwordUrlPattern).matcher(smsBody);
      if (matcher.find()) {
        // The last capture group is used: with two groups that is group 2, and with none it is the
        // whole match.
        String activationCode = matcher.group(matcher.groupCount());
        activity.setLoading(true);
        // The activation code itself is kept out of the log
        LogHelper.logValue(
          "codeActivation =",
          "<hidden>",
          LOGGER,
          create("LoginActivity", "parseProvisioningSMS"),
          "AUTHENTICATION");
        activity.codeInput.setText(activationCode);
        activity.submitButton.setEnabled(false);
        LOGGER.i(
          create("LoginActivity", "parseProvisioningSMS"),
          "AUTHENTICATION",
          "start login with code d'activation");
        // The login task runs 2000 ms later on a Handler bound to the calling thread's Looper,
        // after the code field is filled and submit is disabled.
        new Handler().postDelayed(new PostedTask(activity, activationCode, false, 11), TimeUnit.SECONDS.toMillis(2L));
      }
    } else {
      Matcher matcher = Pattern.compile(AppConstants.passwordUrlPattern).matcher(smsBody);
      if (matcher.find()) {
        activity.setLoading(true);
        String password = matcher.group(matcher.groupCount());
        String provisioningUrl = "http://" + activity.getString(2132019285) + "/provisioning?pw=" + password;
        try {
          // URL and argument errors are logged and swallowed, and the loading state set above
          // stays on.
          STWAccountManager.getInstance().login(activity, 1, provisioningUrl, activity.loginCallback);
        } catch (MalformedURLException | IllegalArgumentException e) {
          LOGGER.e(
            create("LoginActivity", "parseProvisioningSMS"),
            e,
            "AUTHENTICATION",
            "");
        }
      }
    }
  }

  @Override
  public final void onTimeout() {
    LogHelper.logValue(
      "loginType =",
      STWAccountManager.getInstance().getLoginType(),
      LOGGER,
      create("LoginActivity", "onTimeout"),
      "AUTHENTICATION");
  }
}
