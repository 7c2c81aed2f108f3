/*
 * Stores the emergency message configuration in PreferenceStore under fixed keys and applies
 * server sync updates to it. handleNewEmergencyMessageSettings compares the incoming allow flag,
 * status flag and profile map with the stored values and writes only what differs. When anything
 * changed, it clears the current thread id if the stored type is OFF, then tells every
 * EmergencyEventBus listener the allow state that STWEmergencyManager reports. Most getters and
 * setters go through SdkEnvironment.sdkState.context, so that context must be set before they are
 * called. All members are static and the constructor is private.
 */
package com.dormeren.smartms.lib.core.data.sync.item;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyListener;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.service.EmergencyAlertManager;
import com.dormeren.smartms.lib.logger.Logger;

import app.di.PreferenceStore;
import core.SdkEnvironment;
import emergency3.EmergencyEventBus;
import app.util.StringUtils;

import java.util.Map;

/**
 * Provides getters and setters dedicated to the EmergencyMessage settings.
 */
public class EmergencyMessageSettings {

    // constants
    public static final String ALLOW_EMERGENCY_MESSAGE = "AllowEmergencyMessage";
    public static final String EMERGENCY_MESSAGE_SETTINGS_PROFILE = "EmergencyMessageProfile";
    public static final String EMERGENCY_MESSAGE_STATUS = "EmergencyMessageStatus";
    public static final String EMERGENCY_ALERT_BUTTON_STATE = "EmergencyAlertButtonState";
    private static final String CURRENT_SENT_EMERGENCY_THREAD_ID = "CurrentSentEmergencyThreadId";
    public static final String DEFAULT_CURRENT_SENT_EMERGENCY_THREAD_ID = "";
    private static final long DEFAULT_EMERGENCY_MESSAGE_TYPE = 0;
    private static final long DEFAULT_EMERGENCY_MESSAGE_CUSTOM_DELAY = 0;
    private static final String DEFAULT_EMERGENCY_MESSAGE_CUSTOM_TEXT = "";
    /**
     * Returned when no inactivity time is stored and written back by resetProfileValue; it is
     * widened to long when read.
     */
    private static final int DEFAULT_EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME = 30;
    private static final String DEFAULT_EMERGENCY_MESSAGE_RECIPIENTS = "";
    /**
     * Type, CustomDelay, CustomText and StandardInactivityTime serve both as keys looked up in the
     * server profile map and as preference keys, so each value is stored under the name it arrives
     * with.
     */
    private static final String EMERGENCY_MESSAGE_TYPE = "Type";
    private static final String EMERGENCY_MESSAGE_CUSTOM_DELAY = "CustomDelay";
    private static final String EMERGENCY_MESSAGE_CUSTOM_TEXT = "CustomText";
    private static final String EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME = "StandardInactivityTime";
    /**
     * Recipients arrive under the map key RECIPIENTS but are stored under this key, so
     * handleEmergencyMessageProfile reads one name and writes the other.
     */
    private static final String EMERGENCY_MESSAGE_RECIPIENTS = "Message_Recipients";
    private static final String RECIPIENTS = "Recipients";
    private static final int DEFAULT_EMERGENCY_ALERT_BUTTON_STATE = 0;
    private static final String CLASS_NAME = "EmergencyMessageSettings";
    /**
     * Only read in this class; an unset key reads as 0.
     */
    private static final String EMERGENCY_PENDING_MODE_VALIDITY = "EmergencyPendingModeValidity";
    private static final long DEFAULT_EMERGENCY_PENDING_MODE_VALIDITY = 0;
    private static final String ALLOW_CONNECTED_CHANNEL_RECIPIENTS = "AllowConnectedChannelRecipients";
    private static final String EMERGENCY_MESSAGE_IM_ONLY_RECIPIENT = "emergency_message_im_only_recipient";
    /** Profile key: how many hours the emergency geolocation started by an alert lasts (0: until the alert stops). */
    private static final String EMERGENCY_GEOLOCATION_HOURS = "GeolocationHours";
    private static final long DEFAULT_EMERGENCY_GEOLOCATION_HOURS = 0;

    /**
     * Private so the class is used only through its static accessors.
     */
    private EmergencyMessageSettings() {
    }

    /**
     * Applies one sync of emergency settings. Each of the three parts is compared with the stored
     * value and written only when different. The profile is handled even if a flag already
     * changed, so all three parts are stored in one call. Example: stored allowed is false, the
     * new allowed is true, and status and profile are unchanged; the allow flag is written,
     * localConfigChanged becomes true and the listeners are called. If nothing differs, no
     * listener is called.
     */
    public static void handleNewEmergencyMessageSettings(@NonNull Context context, boolean isEmergencyMessageAllowedFields, boolean isEmergencyMessageStatusField, @Nullable Map<String, Object> emergencyProfileMap) {
        boolean localConfigChanged = false;

        // Comparing before writing keeps a repeated identical sync from counting as a change and
        // from waking the listeners.
        if (isEmergencyMessageAllowedFields != isEmergencyMessageAllowed(context)) {
            PreferenceStore.getPreferences(context).putBoolean(ALLOW_EMERGENCY_MESSAGE, isEmergencyMessageAllowedFields);
            localConfigChanged = true;
        }
        if (isEmergencyMessageStatusField != isEmergencyStatusEnabled(context)) {
            PreferenceStore.getPreferences(context).putBoolean(EMERGENCY_MESSAGE_STATUS, isEmergencyMessageStatusField);
            localConfigChanged = true;
        }
        // Runs after the flag checks and writes the profile values itself; its result can only add
        // to localConfigChanged.
        if (handleEmergencyMessageProfile(context, emergencyProfileMap)) {
            localConfigChanged = true;
        }
        //if there is a change in one of this config , the watchers should be notified
        if (localConfigChanged) {
            EmergencyAlertManager emergencyAlertManager = EmergencyAlertManager.getInstance();
            Logger.d(Pair.create("EmergencyAlertManager", "handleEmergencyMessageFeatureChanged"), "EMERGENCY",
                    "Observer : EMERGENCY_ALERT_STATUS_FEATURE_CHANGED");
            // Reads the type now stored, which handleEmergencyMessageProfile may just have
            // written, so a type that became OFF, or stayed OFF while a flag changed, ends with
            // the thread id deleted.
            if (getEmergencyMessageType() == EmergencyAlertManager.EmergencyAlertStatusEnum.OFF.getValue()) {
                emergencyAlertManager.deleteEmergencyThreadId(SdkEnvironment.sdkState.context);
                Logger.d(Pair.create("EmergencyAlertManager", "handleEmergencyMessageFeatureChanged"), "EMERGENCY",
                        "delete emergency thread id from preference since EMERGENCY_ALERT_STATUS is OFF");
            }
            // The allow state is asked once from STWEmergencyManager rather than taken from the
            // flag written above. The same value goes to every registered listener, even when only
            // the status or the profile changed.
            boolean isEmergencyMessageAllowed = STWEmergencyManager.getInstance().isEmergencyMessageAllowed(context);
            for (STWEmergencyListener listener : EmergencyEventBus.getInstance().getListeners()) {
                listener.onEmergencyMessageAllowChanged(isEmergencyMessageAllowed);
            }
        }

    }

    /**
     * Server allow flag; false when never stored, so an unsynced install reads as not allowed.
     */
    public static boolean isEmergencyMessageAllowed(@NonNull Context context) {
        return PreferenceStore.getPreferences(context).getBoolean(ALLOW_EMERGENCY_MESSAGE, false);
    }

    /**
     * Status flag set by the sync; false when never stored.
     */
    public static boolean isEmergencyStatusEnabled(@NonNull Context context) {
        return PreferenceStore.getPreferences(context).getBoolean(EMERGENCY_MESSAGE_STATUS, false);
    }


    /**
     * Returns DEFAULT_CURRENT_SENT_EMERGENCY_THREAD_ID when nothing is stored. The sync clears
     * this value by writing an empty string when the type turns OFF.
     */
    @NonNull
    public static String getEmergencyMessageCurrentThreadId() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(CURRENT_SENT_EMERGENCY_THREAD_ID, DEFAULT_CURRENT_SENT_EMERGENCY_THREAD_ID);
    }


    public static void putEmergencyMessageCurrentThreadId(@NonNull String threadId) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(CURRENT_SENT_EMERGENCY_THREAD_ID, threadId);
    }

    /**
     * Compared with EmergencyAlertStatusEnum.OFF.getValue() by the sync paths;
     * DEFAULT_EMERGENCY_MESSAGE_TYPE when unset.
     */
    public static long getEmergencyMessageType() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(EMERGENCY_MESSAGE_TYPE, DEFAULT_EMERGENCY_MESSAGE_TYPE);
    }

    public static void putEmergencyMessageType(long type) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong(EMERGENCY_MESSAGE_TYPE, type);
    }

    /**
     * Whole-number delay as truncated from the profile value; 0 when unset.
     */
    public static long getEmergencyMessageCustomDelay() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(EMERGENCY_MESSAGE_CUSTOM_DELAY, DEFAULT_EMERGENCY_MESSAGE_CUSTOM_DELAY);
    }

    @NonNull
    public static String getEmergencyMessageCustomText() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(EMERGENCY_MESSAGE_CUSTOM_TEXT, DEFAULT_EMERGENCY_MESSAGE_CUSTOM_TEXT);
    }

    /**
     * The sync and putEmergencyMessageStandardInactivityTime both store a long, while the int
     * default constant is widened to 30L here.
     */
    public static long getEmergencyMessageStandardInactivityTime() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME, DEFAULT_EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME);
    }

    @NonNull
    public static String getEmergencyMessageRecipients() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(EMERGENCY_MESSAGE_RECIPIENTS, DEFAULT_EMERGENCY_MESSAGE_RECIPIENTS);
    }

    /**
     * The int button state is stored under EMERGENCY_ALERT_BUTTON_STATE; 0 when unset.
     */
    public static int getEmergencyMessageButtonState() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(EMERGENCY_ALERT_BUTTON_STATE, DEFAULT_EMERGENCY_ALERT_BUTTON_STATE);
    }

    public static void putEmergencyMessageButtonState(int state) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putInt(EMERGENCY_ALERT_BUTTON_STATE, state);
    }

    /**
     * Whether the emergency message may go to the recipients of the connected channels (profile
     * flag "AllowConnectedChannelRecipients"), false until the server sets it.
     */
    public static boolean allowConnectedChannelRecipients() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean(ALLOW_CONNECTED_CHANNEL_RECIPIENTS, false);
    }

    public static void setAllowConnectedChannelRecipients(boolean allowed) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putBoolean(ALLOW_CONNECTED_CHANNEL_RECIPIENTS, allowed);
    }

    /**
     * Whether this user is the only destination of the emergency message (computed by the sync
     * from the recipients), the twin of the ambient-listening "im only recipient" flag.
     */
    public static boolean isEmergencyMessageImOnlyRecipient() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean(EMERGENCY_MESSAGE_IM_ONLY_RECIPIENT, false);
    }

    /**
     * Writes the key that isEmergencyMessageImOnlyRecipient reads.
     */
    public static void setEMESchedulerIsOnlyRecipient(boolean imTheOnlyOne) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putBoolean(EMERGENCY_MESSAGE_IM_ONLY_RECIPIENT, imTheOnlyOne);
    }

    /** The emergency message is active when it is both allowed and switched on. */
    public static boolean isEmergencyMessageActive() {
        // Both flags default to false, so either one never synced makes this false.
        Context context = SdkEnvironment.sdkState.context;
        return isEmergencyMessageAllowed(context) && isEmergencyStatusEnabled(context);
    }

    public static void putEmergencyMessageAllowed(boolean allowed) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putBoolean(ALLOW_EMERGENCY_MESSAGE, allowed);
    }

    public static void putEmergencyMessageStatus(boolean enabled) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putBoolean(EMERGENCY_MESSAGE_STATUS, enabled);
    }

    public static void putEmergencyMessageCustomDelay(long delay) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong(EMERGENCY_MESSAGE_CUSTOM_DELAY, delay);
    }

    public static void putEmergencyMessageCustomText(@NonNull String text) {
        // Uses the generic put, as the sync does for custom text; getEmergencyMessageCustomText
        // reads the same key with getString.
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(EMERGENCY_MESSAGE_CUSTOM_TEXT, text);
    }

    /**
     * The same key holds the profile StandardInactivityTime, which the parameter name gives in
     * minutes.
     */
    public static void putEmergencyMessageStandardInactivityTime(long minutes) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong(EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME, minutes);
    }

    /**
     * Writes under Message_Recipients, the key the sync fills from the profile's Recipients entry.
     */
    public static void putEmergencyMessageRecipients(@NonNull String recipients) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(EMERGENCY_MESSAGE_RECIPIENTS, recipients);
    }

    /**
     * How many hours the emergency geolocation that an alert starts lasts (profile "GeolocationHours"),
     * 0 (no timed stop) until the server sets it.
     */
    public static long getEmergencyGeolocationHours() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(EMERGENCY_GEOLOCATION_HOURS, DEFAULT_EMERGENCY_GEOLOCATION_HOURS);
    }

    public static void putEmergencyGeolocationHours(long hours) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong(EMERGENCY_GEOLOCATION_HOURS, hours);
    }

    public static long getEmergencyMessagePendingModeValidity() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(EMERGENCY_PENDING_MODE_VALIDITY, DEFAULT_EMERGENCY_PENDING_MODE_VALIDITY);
    }

    /**
     * @return true if there is a change in the profile params
     */
    private static boolean handleEmergencyMessageProfile(Context context, @Nullable Map<String, Object> emergencyMessageProfileMap) {
        // Takes one of two paths. A null map restores the five stored profile values to their
        // defaults when any of them differs. A non-null map updates only the keys it contains and
        // leaves absent keys as stored. Example: the map {Type: 2.0} with a stored type of 0
        // writes 2 and returns true, while delay, text, time and recipients stay as they were.
        boolean isProfileParamsChanged = false;
        // if map is null , we can't have the emergency messge config
        if (emergencyMessageProfileMap == null) {
            Logger.d(Pair.create(CLASS_NAME, "handleEmergencyMessageProfileChanged"), "EMERGENCY", "emergencyMessageProfileMap is null ");
            // check if the stored profile values still equal the defaults
            boolean isEmergencyMessageTypeChanged = (getEmergencyMessageType() == DEFAULT_EMERGENCY_MESSAGE_TYPE);
            boolean isEmergencyMessageCustomDelayChanged = (getEmergencyMessageCustomDelay() == DEFAULT_EMERGENCY_MESSAGE_CUSTOM_DELAY);
            boolean isEmergencyMessageCustomTextChanged = (StringUtils.areEqual(getEmergencyMessageCustomText(), DEFAULT_EMERGENCY_MESSAGE_CUSTOM_TEXT));
            boolean isEmergencyMessageStandardInactivityTimeChanged = (getEmergencyMessageStandardInactivityTime() == DEFAULT_EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME);
            // Recipients count as default when empty, checked with StringUtils.isEmpty rather than
            // by equality with the default constant.
            boolean isEmergencyMessageRecipientsChanged = (StringUtils.isEmpty(getEmergencyMessageRecipients()));

            // Each flag is true when the stored value equals its default, so the negations make
            // the result true if any one value differs, and then all five values are rewritten.
            // Example: a stored inactivity time of 45 with everything else at default gives true,
            // resets all five and returns true.
            isProfileParamsChanged = !isEmergencyMessageTypeChanged || !isEmergencyMessageCustomDelayChanged || !isEmergencyMessageCustomTextChanged
                    || !isEmergencyMessageStandardInactivityTimeChanged || !isEmergencyMessageRecipientsChanged;

            if (isProfileParamsChanged) {
                resetProfileValue();
            }
            return isProfileParamsChanged;

        } else {
            Logger.d(Pair.create(CLASS_NAME, "handleEmergencyMessageProfileChanged"), "EMERGENCY", "handleEmergencyMessageProfileChanged()");

            //Type
            if (emergencyMessageProfileMap.containsKey(EMERGENCY_MESSAGE_TYPE)) {
                //compare with local config
                long currentEmergencyMessageType = getEmergencyMessageType();
                // The value must be a Double, or the cast throws ClassCastException. A key present
                // with a null value throws NullPointerException on unboxing. longValue drops the
                // fraction, so 2.9 is stored as 2.
                long newEmergencyMessageType = ((Double) emergencyMessageProfileMap.get(EMERGENCY_MESSAGE_TYPE)).longValue();
                if (currentEmergencyMessageType != newEmergencyMessageType) {
                    //put new value of type to the shared pref
                    PreferenceStore.getPreferences(context).putLong(EMERGENCY_MESSAGE_TYPE, newEmergencyMessageType);
                    isProfileParamsChanged = true;
                    // delete emergency thread id from preference if emergency status turn to OFF
                    if (newEmergencyMessageType == EmergencyAlertManager.EmergencyAlertStatusEnum.OFF.getValue())
                        putEmergencyMessageCurrentThreadId("");
                }
            }
            //CustomDelay
            if (emergencyMessageProfileMap.containsKey(EMERGENCY_MESSAGE_CUSTOM_DELAY)) {
                //compare with local config
                long currentEmergencyMessageCustomDelay = PreferenceStore.getPreferences(context).getLong(EMERGENCY_MESSAGE_CUSTOM_DELAY, 0L);
                long newEmergencyMessageCustomDelay = ((Double) emergencyMessageProfileMap.get(EMERGENCY_MESSAGE_CUSTOM_DELAY)).longValue();
                if (currentEmergencyMessageCustomDelay != newEmergencyMessageCustomDelay) {
                    //put new value of Custom Delay to the shared pref
                    PreferenceStore.getPreferences(context).putLong(EMERGENCY_MESSAGE_CUSTOM_DELAY, newEmergencyMessageCustomDelay);
                    isProfileParamsChanged = true;

                }
            }
            //CustomText
            if (emergencyMessageProfileMap.containsKey(EMERGENCY_MESSAGE_CUSTOM_TEXT)) {
                // put new value of Custom Text to the shared pref
                String emergencyMessageCustomText = (String) emergencyMessageProfileMap.get(EMERGENCY_MESSAGE_CUSTOM_TEXT);
                // Custom text and inactivity time are written and counted as changed only when the
                // value differs from the stored one.
                if (!StringUtils.areEqual(getEmergencyMessageCustomText(), emergencyMessageCustomText)) {
                    PreferenceStore.getPreferences(context).put(EMERGENCY_MESSAGE_CUSTOM_TEXT, emergencyMessageCustomText);
                    isProfileParamsChanged = true;
                }
            }
            //StandardInactivityTime
            if (emergencyMessageProfileMap.containsKey(EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME)) {
                // put new value of Standard Inactivity Time the shared pref
                long newEmergencyMessageInactivityTime = ((Double) emergencyMessageProfileMap.get(EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME)).longValue();
                // The value is truncated the same way as Type: with a stored 30, an incoming 30.5
                // becomes 30 and counts as no change.
                if (getEmergencyMessageStandardInactivityTime() != newEmergencyMessageInactivityTime) {
                    PreferenceStore.getPreferences(context).putLong(EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME, newEmergencyMessageInactivityTime);
                    isProfileParamsChanged = true;
                }
            }
            //Recipients
            if (emergencyMessageProfileMap.containsKey(RECIPIENTS)) {
                //compare with local config
                String currentRecipients = getEmergencyMessageRecipients();
                // The new recipients are written even when they equal the stored ones, and only
                // the comparison decides the result. A null newRecipients makes equals false, so
                // it counts as a change.
                String newRecipients = (String) emergencyMessageProfileMap.get(RECIPIENTS);
                // put new value of EmergencyMessage_Recipients to the shared pref
                PreferenceStore.getPreferences(context).put(EMERGENCY_MESSAGE_RECIPIENTS, newRecipients);
                // this counts as a change only if CurrentRecipients != newRecipients
                if (!currentRecipients.equals(newRecipients)) {
                    isProfileParamsChanged = true;
                }
            }
            // GeolocationHours and AllowConnectedChannelRecipients are not read from the map here,
            // so this sync step leaves them unchanged.
            return isProfileParamsChanged;
        }

    }

    /**
     * Writes the five profile defaults through the public setters. GeolocationHours,
     * AllowConnectedChannelRecipients, the thread id and the button state are left as stored.
     */
    private static void resetProfileValue() {
        Logger.d(Pair.create(CLASS_NAME, "resetProfileValue"), "EMERGENCY", " reset emergency Profile params ");

        putEmergencyMessageType(DEFAULT_EMERGENCY_MESSAGE_TYPE);
        putEmergencyMessageCustomDelay(DEFAULT_EMERGENCY_MESSAGE_CUSTOM_DELAY);
        putEmergencyMessageCustomText(DEFAULT_EMERGENCY_MESSAGE_CUSTOM_TEXT);
        putEmergencyMessageStandardInactivityTime(DEFAULT_EMERGENCY_MESSAGE_STANDARD_INACTIVITY_TIME);
        putEmergencyMessageRecipients(DEFAULT_EMERGENCY_MESSAGE_RECIPIENTS);
    }

}
