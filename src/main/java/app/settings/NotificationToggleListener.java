/*
 * Handles every switch on the notification settings screen in one class, with the type given at
 * construction choosing the switch. Each case logs the press, writes the new value to its
 * preference key and mirrors it in a fragment field, and some cases also update related views. The
 * master switches for messages, business messages, calls and push-to-talk dim their sound controls
 * to half alpha and disable them, along with their dependent switches, when turned off. Every case
 * ends with onConfirmed(true). Types 0 to 10 have explicit cases, and any other value falls to the
 * push-to-talk default-sound case.
 */
package app.settings;

import android.util.Pair;

import app.notification3.NotificationChannels;
import app.util.NotificationChannelUtil;
import app.config7.AppConfig;
import preferences.PreferenceHelper;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

public final class NotificationToggleListener implements ToggleStateListener {
    // Selects which notification setting switch this listener handles
    public final int type;
    /**
     * Fragment whose fields and views every case reads and writes; the listener keeps no state
     * beyond this reference and the type.
     */
    public final NotificationSettingsFragment fragment;

    /**
     * The type stays fixed for the life of the instance, so one instance serves exactly one
     * switch.
     */
    public NotificationToggleListener(NotificationSettingsFragment notificationSettingsFragment, int i) {
        this.type = i;
        this.fragment = notificationSettingsFragment;
    }

    /**
     * z is the switch's new state; each case persists it and then confirms with true, so no path
     * reports a failure to the callback.
     */
    @Override // com.dormeren.smartms.ui.view.ToggleStateListener
    public final void onToggleChangeState(boolean z, SwitchResponseRevertListener switchResponseRevertListener) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        NotificationSettingsFragment notificationSettingsFragment = this.fragment;
        // Cases 0 to 4 and 6 store a single option; cases 5, 7, 8 and 10 are master switches that
        // gate dependent controls; case 9 and the default choose system default sounds.
        switch (this.type) {
            case 0:
                // getClass() throws NullPointerException on a null fragment reference, so that
                // failure comes before any preference is written.
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " SettingsNotificationMessageTextNotDisplay Button is pressed ");
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " isDisplayMessageText Value : " + z);
                // Only the preference changes for this switch; no fragment field or view is
                // updated, so just later readers of the key see it.
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_notification_message_text_not_display", z);
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 1:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings Message Enable Vibrate Button is pressed ");
                // When this check returns false, only the field and preference below change and no
                // channel is touched.
                if (NotificationChannelUtil.supportsNotificationChannels()) {
                    String versionedChannelId = NotificationChannels.getVersionedChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID");
                    // The channel label is loaded from a string resource each time the switch
                    // changes.
                    String string = notificationSettingsFragment.getString(2132018587);
                    // This passes the activity as context and 1 as the last argument, where case 6
                    // passes getContext() and 2.
                    NotificationChannels.setChannelVibration(notificationSettingsFragment.getActivity(), versionedChannelId, string, z, 1);
                }
                // The field is set before the log line below, which reads it back to report the
                // new value.
                notificationSettingsFragment.messageVibrate = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enableMessageVibrateNotification value : " + notificationSettingsFragment.messageVibrate);
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_notification_vibration", z);
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 2:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings Repeat sound for every message is pressed ");
                // The preference is written before setMessageRepeatSound, and the log reads the
                // value back through getMessageRepeatSound rather than a field.
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_notification_message_repeat_sound_for_every_message", z);
                notificationSettingsFragment.setMessageRepeatSound(z);
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enableRepeatSoundForEveryMessage Value " + notificationSettingsFragment.getMessageRepeatSound());
                // Repeat sound also re-applies the call vibrate switch state, which follows the
                // master call switch as in case 8.
                notificationSettingsFragment.callVibrateSwitch.setEnabled(notificationSettingsFragment.callEnabled);
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 3:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings Call Enable Vibrate Button is pressed ");
                // Only the vibration choice is recorded here; cases 2 and 8 decide whether the
                // call vibrate switch is enabled.
                notificationSettingsFragment.callVibrate = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enableCallVibrateNotification value : " + notificationSettingsFragment.callVibrate);
                // Case 8 reads this key back when calls are turned on again, with
                // AppConfig.enableContactSync as the default for an unset key.
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_call_notification_vibration", z);
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 4:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings PushTalk Enable Vibrate Button is pressed ");
                // Case 10 reloads this field from the same key when push-to-talk is turned back
                // on, so the value written here is the one it restores.
                notificationSettingsFragment.pushTalkVibrate = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enablePushTalkVibrateNotification value : " + notificationSettingsFragment.pushTalkVibrate);
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_push_talk_notification_vibration", z);
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 5:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings Message Enable Notification Button is pressed ");
                // Example: turning this off stores false, sets messageEnabled to false, and leaves
                // the message sound button and container at 0.5 alpha and disabled.
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_notification_enable", z);
                notificationSettingsFragment.messageEnabled = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enableMessageSoundNotification Value " + notificationSettingsFragment.messageEnabled);
                if (z) {
                    // Full alpha with enabled for on and 0.5 with disabled for off is the pairing
                    // every master case uses.
                    notificationSettingsFragment.messageSoundButton.setAlpha(1.0f);
                    notificationSettingsFragment.messageSoundButton.setEnabled(true);
                    notificationSettingsFragment.messageSoundContainer.setAlpha(1.0f);
                    notificationSettingsFragment.messageSoundContainer.setEnabled(true);
                    // updatePopupButton receives the same on or off state, boxed as a Boolean.
                    notificationSettingsFragment.updatePopupButton(Boolean.TRUE);
                } else {
                    notificationSettingsFragment.messageSoundButton.setAlpha(0.5f);
                    notificationSettingsFragment.messageSoundButton.setEnabled(false);
                    notificationSettingsFragment.messageSoundContainer.setAlpha(0.5f);
                    notificationSettingsFragment.messageSoundContainer.setEnabled(false);
                    notificationSettingsFragment.updatePopupButton(Boolean.FALSE);
                }
                // The vibrate and repeat switches follow the master switch in both branches, so
                // they cannot be used while messages are off.
                notificationSettingsFragment.messageVibrateSwitch.setEnabled(z);
                notificationSettingsFragment.messageRepeatSwitch.setEnabled(z);
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 6:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings MyBusiness Enable Vibrate Button is pressed ");
                if (NotificationChannelUtil.supportsNotificationChannels()) {
                    String versionedChannelId2 = NotificationChannels.getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID");
                    String string2 = notificationSettingsFragment.getString(2132018588);
                    // This is the same channel update as case 1, applied to the business channel
                    // id and label.
                    NotificationChannels.setChannelVibration(notificationSettingsFragment.getContext(), versionedChannelId2, string2, z, 2);
                }
                notificationSettingsFragment.myBusinessVibrate = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " MyBusinessVibrateNotification value : " + notificationSettingsFragment.myBusinessVibrate);
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_notification_my_business_vibration", z);
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 7:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings MyBusiness Enable Notification Button is pressed ");
                // Unlike case 5, there is no popup button update, and only one dependent switch is
                // gated.
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_notification_enable_my_business_notification", z);
                notificationSettingsFragment.myBusinessEnabled = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enableMyBusinessSoundNotification Value " + notificationSettingsFragment.myBusinessEnabled);
                if (z) {
                    notificationSettingsFragment.myBusinessSoundButton.setAlpha(1.0f);
                    notificationSettingsFragment.myBusinessSoundButton.setEnabled(true);
                    // The business vibrate container is dimmed together with the sound button,
                    // where the other master cases dim a sound container.
                    notificationSettingsFragment.myBusinessVibrateContainer.setAlpha(1.0f);
                    notificationSettingsFragment.myBusinessVibrateContainer.setEnabled(true);
                } else {
                    notificationSettingsFragment.myBusinessSoundButton.setAlpha(0.5f);
                    notificationSettingsFragment.myBusinessSoundButton.setEnabled(false);
                    notificationSettingsFragment.myBusinessVibrateContainer.setAlpha(0.5f);
                    notificationSettingsFragment.myBusinessVibrateContainer.setEnabled(false);
                }
                // The business vibrate switch is usable only while business notifications are on.
                notificationSettingsFragment.myBusinessVibrateSwitch.setEnabled(z);
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 8:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings Call Enable Notification Button is pressed ");
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_call_notification_enable", z);
                notificationSettingsFragment.callEnabled = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enableCallSoundNotification Value " + notificationSettingsFragment.callEnabled);
                if (z) {
                    notificationSettingsFragment.callSoundButton.setAlpha(1.0f);
                    notificationSettingsFragment.callSoundButton.setEnabled(true);
                    notificationSettingsFragment.callSoundContainer.setAlpha(1.0f);
                    notificationSettingsFragment.callSoundContainer.setEnabled(true);
                    // Turning calls on enables callSoundButton whatever the stored default-sounds
                    // choice is, although case 9 also sets that same button.
                    notificationSettingsFragment.callDefaultSoundSwitch.setEnabled(true);
                    // Reloads callVibrate from the key case 3 writes; the off branch leaves this
                    // field as it was.
                    notificationSettingsFragment.callVibrate = PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).getBoolean("setting_call_notification_vibration", AppConfig.enableContactSync);
                    loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enableCallVibrateNotification value : " + notificationSettingsFragment.callVibrate);
                } else {
                    notificationSettingsFragment.callSoundButton.setAlpha(0.5f);
                    notificationSettingsFragment.callSoundButton.setEnabled(false);
                    notificationSettingsFragment.callSoundContainer.setAlpha(0.5f);
                    notificationSettingsFragment.callSoundContainer.setEnabled(false);
                    // Turning calls off dims the sound controls and disables the default-sound
                    // switch, but callVibrate keeps its last value.
                    notificationSettingsFragment.callDefaultSoundSwitch.setEnabled(false);
                }
                // Case 2 also sets this switch, from callEnabled, so both branches agree on its
                // enabled state.
                notificationSettingsFragment.callVibrateSwitch.setEnabled(z);
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 9:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", "Settings Call default sound Button is pressed");
                // Both branches below change callSoundButton, the button case 8 also controls, so
                // whichever of the two switches changed last decides its state.
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_call_notification_use_default_system_sounds", z);
                notificationSettingsFragment.callUseDefaultSounds = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", "useDefaultSystemCallSounds Value " + notificationSettingsFragment.callUseDefaultSounds);
                if (z) {
                    notificationSettingsFragment.callSoundButton.setAlpha(1.0f);
                    notificationSettingsFragment.callSoundButton.setEnabled(true);
                    notificationSettingsFragment.callRingtoneContainer.setAlpha(1.0f);
                    notificationSettingsFragment.callRingtoneContainer.setEnabled(true);
                } else {
                    notificationSettingsFragment.callSoundButton.setAlpha(0.5f);
                    notificationSettingsFragment.callSoundButton.setEnabled(false);
                    notificationSettingsFragment.callRingtoneContainer.setAlpha(0.5f);
                    notificationSettingsFragment.callRingtoneContainer.setEnabled(false);
                }
                switchResponseRevertListener.onConfirmed(true);
                return;
            case 10:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings PushTalk Enable Notification Button is pressed ");
                // Mirrors case 8 for push-to-talk: persist the value, store pushTalkEnabled, then
                // gate the sound controls, the default-sound switch and the vibrate switch.
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_push_talk_notification_enable", z);
                notificationSettingsFragment.pushTalkEnabled = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enablePushTalkSoundNotification Value " + notificationSettingsFragment.pushTalkEnabled);
                if (z) {
                    notificationSettingsFragment.pushTalkSoundButton.setAlpha(1.0f);
                    notificationSettingsFragment.pushTalkSoundButton.setEnabled(true);
                    notificationSettingsFragment.pushTalkSoundContainer.setAlpha(1.0f);
                    notificationSettingsFragment.pushTalkSoundContainer.setEnabled(true);
                    notificationSettingsFragment.pushTalkDefaultSoundSwitch.setEnabled(true);
                    // Restores pushTalkVibrate from the key case 4 writes, defaulting to
                    // AppConfig.enableAutoSave when the key is unset.
                    notificationSettingsFragment.pushTalkVibrate = PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).getBoolean("setting_push_talk_notification_vibration", AppConfig.enableAutoSave);
                    loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " enablePushTalkVibrateNotification value : " + notificationSettingsFragment.pushTalkVibrate);
                } else {
                    notificationSettingsFragment.pushTalkSoundButton.setAlpha(0.5f);
                    notificationSettingsFragment.pushTalkSoundButton.setEnabled(false);
                    notificationSettingsFragment.pushTalkSoundContainer.setAlpha(0.5f);
                    notificationSettingsFragment.pushTalkSoundContainer.setEnabled(false);
                    notificationSettingsFragment.pushTalkDefaultSoundSwitch.setEnabled(false);
                }
                // Example: turning push-to-talk off leaves pushTalkVibrate unchanged in the
                // fragment but disables its switch.
                notificationSettingsFragment.pushTalkVibrateSwitch.setEnabled(z);
                switchResponseRevertListener.onConfirmed(true);
                return;
            // Any type above 10 or below 0 lands here and is handled as the push-to-talk
            // default-sound switch.
            default:
                notificationSettingsFragment.getClass();
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Settings PushTalk default sound Button is pressed ");
                PreferenceHelper.getInstance(notificationSettingsFragment.getContext()).putBoolean("setting_push_talk_notification_use_default_system_sounds", z);
                notificationSettingsFragment.pushTalkUseDefaultSounds = z;
                loggerDelegate.i(Pair.create("SettingNotificationAndAlertFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " useDefaultSystemPushTalkSounds Value " + notificationSettingsFragment.pushTalkUseDefaultSounds);
                if (z) {
                    // As case 9 does for calls, this shares pushTalkSoundButton with case 10, so
                    // whichever switch changed last sets the button.
                    notificationSettingsFragment.pushTalkSoundButton.setAlpha(1.0f);
                    notificationSettingsFragment.pushTalkSoundButton.setEnabled(true);
                    notificationSettingsFragment.pushTalkRingtoneContainer.setAlpha(1.0f);
                    notificationSettingsFragment.pushTalkRingtoneContainer.setEnabled(true);
                } else {
                    notificationSettingsFragment.pushTalkSoundButton.setAlpha(0.5f);
                    notificationSettingsFragment.pushTalkSoundButton.setEnabled(false);
                    notificationSettingsFragment.pushTalkRingtoneContainer.setAlpha(0.5f);
                    notificationSettingsFragment.pushTalkRingtoneContainer.setEnabled(false);
                }
                switchResponseRevertListener.onConfirmed(true);
                return;
        }
    }
}
