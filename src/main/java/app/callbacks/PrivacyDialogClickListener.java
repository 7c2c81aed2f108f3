/*
 * Opens the privacy policy or the terms of use page chosen in a dialog on the login screen, and
 * shows a toast instead when no app can handle the intent.
 */
package app.callbacks;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.PrivacyPolicyAndTermsOfUseActivity;

import app.util.IntentUtil;

public final class PrivacyDialogClickListener implements DialogInterface.OnClickListener {

  public final BaseLoginActivity activity;

  public PrivacyDialogClickListener(BaseLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface menuDialog, int from) {
    // This intent is used as is for any item index other than 0 or 1; indexes 0 and 1 replace it
    // with the result of createTermsIntent.
    Intent intent = new Intent(activity.getApplicationContext(), PrivacyPolicyAndTermsOfUseActivity.class);

    // from is the index of the tapped dialog item: 0 is the privacy policy and 1 the terms of use.
    switch (from) {
      case 0:
        LOGGER.i(
          create("BaseLoginActivity", "onClick"),
          "AUTHENTICATION",
          "Privacy policy view will be displayed");
        // Display privacy policy
        intent = IntentUtil.createTermsIntent(activity.getApplicationContext(), "privacy_policy_page",
          R.string.pref_privacy_policy, R.string.pref_privacy_policy_summary);
        break;
      case 1:
        LOGGER.i(
          create("BaseLoginActivity", "onClick"),
          "AUTHENTICATION",
          "Terms of use view will be displayed");
        // Display terms
        intent = IntentUtil.createTermsIntent(activity.getApplicationContext(), "terms_of_use_page",
          R.string.pref_terms_of_use, R.string.pref_terms_of_use_summary);
        break;
    }

    // The null check covers a null return from createTermsIntent.
    if (intent != null) {
      try {
        activity.startActivity(intent);
      } catch (ActivityNotFoundException anfe) {
        Toast.makeText(
          activity.getApplicationContext(),
          activity
            .getResources()
            .getString(R.string.no_app_can_process_this_action),
          Toast.LENGTH_SHORT
        ).show();
        LOGGER.w(
          create("BaseLoginActivity", "onClick"),
          "AUTHENTICATION",
          "no activity found to open Privacy policy or Terms of use URL");
      }
    }
  }
}
