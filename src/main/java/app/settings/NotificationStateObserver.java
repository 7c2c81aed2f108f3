/*
 * Reacts to each new notification UI state by showing or hiding three sections of the notification
 * settings screen. The business message group follows isMyBusinessAllowed directly. The extra
 * settings and call sections each need their allowed flag to be true and their stored
 * auto-response preference to be false. Both preferences are read again on every change, falling
 * back to AppConfig flags when a key is unset.
 */
package app.settings;

import android.util.Pair;

import androidx.lifecycle.Observer;
import app.ixnotro.NotificationAlertUiState;
import app.config7.AppConfig;
import preferences.PreferenceHelper;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class NotificationStateObserver implements Observer {
    public final NotificationSettingsFragment fragment;

    public NotificationStateObserver(NotificationSettingsFragment notificationSettingsFragment) {
        this.fragment = notificationSettingsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The observed value must be a NotificationAlertUiState, otherwise this cast throws
        // ClassCastException.
        NotificationAlertUiState notificationAlertUiState = (NotificationAlertUiState) obj;
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "initObservers"), "SETTINGS|SETTINGS_USER", "settingsNotificationAndAlertUIState" + notificationAlertUiState);
        NotificationSettingsFragment notificationSettingsFragment = this.fragment;
        notificationSettingsFragment.getClass();
        boolean z = notificationAlertUiState.isMyBusinessAllowed;
        STWLoggerHelper.LOGGER.i(Pair.create("SettingNotificationAndAlertFragment", "initMyBusinessNotification"), "SETTINGS|SETTINGS_USER", "isMyBusinessAllowed Value = " + z);
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden group takes no layout space.
        notificationSettingsFragment.messageGroupContainer.setVisibility(z ? 0 : 8);
        boolean z2 = PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).getBoolean("setting_walkie_talkie_autoresponse", AppConfig.enableScreenshot);
        boolean z3 = PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).getBoolean("setting_free_call_autoresponse", AppConfig.enableTranslation);
        // Sections stay hidden while the matching auto-response is on
        if (notificationAlertUiState.isWalkieTalkieAllowed && !z2) {
            notificationSettingsFragment.extraSettingsContainer.setVisibility(0);
        } else {
            notificationSettingsFragment.extraSettingsContainer.setVisibility(8);
        }
        // Example: free calls allowed but the free-call auto-response stored as true gives GONE;
        // with it false the call group becomes VISIBLE.
        if (notificationAlertUiState.isFreeCallAllowed && !z3) {
            notificationSettingsFragment.callGroupContainer.setVisibility(0);
        } else {
            notificationSettingsFragment.callGroupContainer.setVisibility(8);
        }
    }
}
