/*
 * One listener class serves the popup notification dialog in three modes chosen by the
 * constructor's int. Mode 0 handles a tap on a list item and records the tapped index in the
 * fragment. Mode 1 confirms: it clears the fragment's dialog reference, stores the recorded index
 * under setting_popup_notification and shows the matching option on the button. Any other mode
 * only clears the dialog reference. Each mode checks that the fragment is attached and logs an
 * error instead of acting when it is not.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import app.util.ListUtils;
import preferences.PreferenceHelper;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class PopupChoiceListener implements DialogInterface.OnClickListener {
    public final NotificationSettingsFragment fragment;
    public final int mode;

    public PopupChoiceListener(NotificationSettingsFragment notificationSettingsFragment, int i) {
        mode = i;
        fragment = notificationSettingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        NotificationSettingsFragment notificationSettingsFragment2;
        switch (mode) {
            case 0:
                notificationSettingsFragment2 = this.fragment;
                if (!notificationSettingsFragment2.isAdded()) {
                    STWLoggerHelper.LOGGER.e(Pair.create("SettingNotificationAndAlertFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "showPopupNotificationDialog : fragment not yet attached to the activity");
                    break;
                } else {
                    // Here i is the tapped list position, kept until the confirm button is
                    // pressed.
                    notificationSettingsFragment2.popupSelectedIndex = i;
                    break;
                }
            case 1:
                notificationSettingsFragment2 = this.fragment;
                // Cleared before the attach check, so the reference is dropped even when the
                // fragment is detached.
                notificationSettingsFragment2.popupDialog = null;
                if (!notificationSettingsFragment2.isAdded()) {
                    STWLoggerHelper.LOGGER.e(Pair.create("SettingNotificationAndAlertFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "showPopupNotificationDialog : fragment not yet attached to the activity");
                    break;
                } else {
                    NotificationSettingsFragment settingsFragment = this.fragment;
                    PreferenceHelper.from(settingsFragment.getContext()).putInt("setting_popup_notification", this.fragment.popupSelectedIndex);
                    // The saved index is also the position in popupOptions whose label the button
                    // shows; for example, index 2 is stored as 2 and the button displays the third
                    // option.
                    settingsFragment.messagePopupButton.setText((CharSequence) ListUtils.toList(this.fragment.popupOptions).get(this.fragment.popupSelectedIndex));
                    break;
                }
            default:
                notificationSettingsFragment2 = this.fragment;
                notificationSettingsFragment2.popupDialog = null;
                if (!notificationSettingsFragment2.isAdded()) {
                    STWLoggerHelper.LOGGER.e(Pair.create("SettingNotificationAndAlertFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "showPopupNotificationDialog : fragment not yet attached to the activity");
                    break;
                }
        }
    }
}
