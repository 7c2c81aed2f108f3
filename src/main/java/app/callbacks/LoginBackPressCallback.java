/*
 * Forwards system back presses on the login screen to the activity's handleBackPressed and logs
 * each one.
 */
package app.callbacks;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import androidx.activity.OnBackPressedCallback;

public final class LoginBackPressCallback extends OnBackPressedCallback {

  public final BaseLoginActivity activity;

  public LoginBackPressCallback(BaseLoginActivity activity) {
    // The callback is created disabled, so it gets no back presses until something enables it.
    super(false);
    this.activity = activity;
  }

  @Override
  public final void handleOnBackPressed() {
    LOGGER.i(
      create("BaseLoginActivity", "handleOnBackPressed"),
      "AUTHENTICATION",
      " System Back button is pressed ");
    activity.handleBackPressed();
  }
}
