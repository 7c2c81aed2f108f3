/*
 * Keeps the display name order button text in step with a changed order code.
 * onDisplayNameOrderUpdated maps "LN" to one text resource and every other code to a second one,
 * the same pair that OptionClickListener and SettingsViewUpdater set. It skips the refresh when
 * the button is missing or GONE, or when the fragment has no context.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.account.settings.STWDisplayNameOrderListener;

/** 
* Listener for the display name order in case it changes.
**/
public final class DisplayNameOrderListener implements STWDisplayNameOrderListener {
    public final SettingOptionsFragment fragment;

    public DisplayNameOrderListener(SettingOptionsFragment settingOptionsFragment) {
        this.fragment = settingOptionsFragment;
    }

    @Override  // STWDisplayNameOrderListener
    public final void onDisplayNameOrderUpdated(String displayNameOrder) {
        SettingOptionsFragment fragment = this.fragment;
        LOGGER.d(Pair.create("SettingOptionsFragment", "onDisplayNameOrderUpdated"), "AUTHENTICATION", "handle display name order changed");
        // A null or GONE button falls through to the final log. A VISIBLE or INVISIBLE one is
        // refreshed, and the return below keeps that log from also being written.
        if (fragment.mDisplayNameOrderButton != null && fragment.mDisplayNameOrderButton.getVisibility() != View.GONE) {
            LOGGER.d(Pair.create("SettingOptionsFragment", "refreshUserAvailability"), "SETTINGS|SETTINGS_USER", "displayNameOrder : " + displayNameOrder);
            if (fragment.getContext() != null && fragment.getContext().getResources() != null) {
                // displayNameOrder must not be null, because a switch on a String dereferences it;
                // unknown codes get the "FN" text.
                switch (displayNameOrder) {
                    case "LN":
                        fragment.mDisplayNameOrderButton.setText(fragment.getContext().getResources().getText(2132019216));
                        return;
                    case "FN":
                    default:
                        fragment.mDisplayNameOrderButton.setText(fragment.getContext().getResources().getText(2132019215));
                }
            }
            return;
        }
        LOGGER.d(Pair.create("SettingOptionsFragment", "refreshDisplayNameOrder"), "SETTINGS|SETTINGS_USER", "not need to refresh Display Name Order");
    }
}
