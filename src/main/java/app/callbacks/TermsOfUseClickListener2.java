/*
 * Click handler for the guest terms-of-use screen; the action code is fixed at construction. The
 * acceptance path writes the accept checkbox state to the app preferences, then finishes the
 * activity. The other path asks IntentUtil for the terms page intent and starts it. If no app can
 * open that intent, it shows a short toast and logs a warning under AUTHENTICATION.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.GuestTermsOfUseActivity;

import app.util.IntentUtil;
import preferences.PreferenceHelper;

public final class TermsOfUseClickListener2 implements View.OnClickListener {

    public final int action;
    public final GuestTermsOfUseActivity activity;

    public TermsOfUseClickListener2(GuestTermsOfUseActivity guestTermsOfUseActivity, int i) {
        this.action = i;
        this.activity = guestTermsOfUseActivity;
    }

    // action 0 stores the acceptance, any other action opens the terms of use page
    @Override
    public final void onClick(View view) {
        GuestTermsOfUseActivity guestTermsOfUseActivity = this.activity;
        switch (this.action) {
            case 0:
                int i = GuestTermsOfUseActivity.ID;
                // The checkbox value is always written, so leaving the box unchecked stores false
                // and overwrites any earlier true.
                PreferenceHelper.getPreferences(guestTermsOfUseActivity).putBoolean("is_terms_of_use_accepted", guestTermsOfUseActivity.acceptCheckBox.isChecked());
                guestTermsOfUseActivity.finish();
                return;
            default:
                int i2 = GuestTermsOfUseActivity.ID;
                try {
                    Intent termsIntent = IntentUtil.createTermsIntent(guestTermsOfUseActivity, "terms_of_use_page", 2132017725, 2132019514);
                    // A null intent is ignored silently: nothing starts and no toast appears.
                    if (termsIntent != null) {
                        guestTermsOfUseActivity.startActivity(termsIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    String string = guestTermsOfUseActivity.getResources().getString(2132018555);
                    Toast.makeText(guestTermsOfUseActivity.getApplicationContext(), string, Toast.LENGTH_SHORT).show();
                    STWLoggerHelper.LOGGER.w(Pair.create("GuestTermsOfUseActivity", "onClick"), "AUTHENTICATION", "no activity found to open Privacy policy or Terms of use URL");
                }
                return;
        }
    }
}
