/*
 * Stores and reads the ambient-listening emergency profile as separate entries in the preference
 * store obtained from PreferenceStore.getPreferences, under constant keys with constant defaults.
 * Boolean flags are read through BooleanPreferences.readBoolean and the other values through
 * PreferenceStore; writes always go through PreferenceStore.
 * handleEmergencyAmbientListeningProfile merges an incoming map into storage field by field,
 * writes only the values that differ, passes changed recipient text to EmergencyMessageSettingsKt,
 * and reports whether it wrote anything. A null map instead writes defaults for the whole profile
 * through resetProfileValue, unless every field already reads as its default.
 */
package com.dormeren.smartms.lib.core.data.sync.item;

import app.media.StringUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.logger.Logger;

import app.di.PreferenceStore;

import core.CoreConfig;
import core.SdkEnvironment;

import java.util.Map;

/**
 * Holds no instance state: every member is static, and each call reads or writes the preference
 * store directly, so callers see whatever was last written under these keys.
 */
@Deprecated(since = "Deprecated since version 4.2.0")
public class EmergencyAmbientListeningSettings {

    /**
     * Public keys for use outside this class; AllowAmbientListening and AmbientListeningStatus are
     * only ever read here, never written.
     */
    public static final String EMERGENCY_AMBIENT_LISTENING_ALLOWED = "AllowAmbientListening";
    public static final String EMERGENCY_AMBIENT_LISTENING_PROFILE = "AmbientListeningProfile";
    public static final String EMERGENCY_AMBIENT_LISTENING_STATUS = "AmbientListeningStatus";
    public static final String EMERGENCY_AMBIENT_LISTENING_IM_ONLY_RECIPIENT = "emergency_ambient_listening_im_only_recipient";

    /**
     * Public empty fallback passed to getString when the thread id is read.
     */
    public static final String DEFAULT_EMERGENCY_AMBIENT_LISTENING_THREAD_ID = "";
    /**
     * Log tag paired with the method name in every Logger call; it reads
     * EmergencyAmbientListeningCallSettings rather than the class name, so log filters must match
     * this exact string.
     */
    private static final String CLASS_NAME = "EmergencyAmbientListeningCallSettings";

    /**
     * The null-map branch compares the stored organization id with this value to decide whether
     * the profile already counts as reset.
     */
    private static final int DEFAULT_EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID = -1;
    private static final String DEFAULT_EMERGENCY_AMBIENT_LISTENING_PROFILE_UUID = "";
    private static final String DEFAULT_EMERGENCY_AMBIENT_LISTENING_PROFILE_LABEL = "";
    private static final boolean DEFAULT_EMERGENCY_AMBIENT_LISTENING_STATUS = false;
    private static final boolean DEFAULT_EMERGENCY_AMBIENT_LISTENING_ACTIVATED = false;
    private static final boolean DEFAULT_EMERGENCY_AMBIENT_LISTENING_SHOW_CONVERSATION = false;
    private static final String DEFAULT_EMERGENCY_AMBIENT_LISTENING_RECIPIENTS = "";
    private static final String DEFAULT_EMERGENCY_AMBIENT_LISTENING_PROFILE_RIGHTS = "";
    private static final boolean DEFAULT_EMERGENCY_AMBIENT_LISTENING_ALLOWED = false;

    /**
     * Each of these names is used both as the key looked up in the incoming profile map and as the
     * preference key written. Renaming one changes both lookups, and values saved under the old
     * name are no longer read.
     */
    private static final String EMERGENCY_AMBIENT_LISTENING_PROFILE_UUID = "EmergencyAmbientListeningCallProfileUuid";
    private static final String EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID = "OrganizationId";
    private static final String EMERGENCY_AMBIENT_LISTENING_PROFILE_LABEL = "Label";
    private static final String EMERGENCY_AMBIENT_LISTENING_PROFILE_RIGHTS = "ProfileRights";
    private static final String EMERGENCY_AMBIENT_LISTENING_ACTIVATED = "EmergencyAmbientListeningCallActivated";
    private static final String EMERGENCY_AMBIENT_LISTENING_SHOW_CONVERSATION = "EmergencyAmbientListeningShowConversation";
    private static final String EMERGENCY_AMBIENT_LISTENING_LIST_RECIPIENTS = "EmergencyListRecipients";
    private static final String EMERGENCY_AMBIENT_LISTENING_THREAD_ID = "EmergencyAmbientListeningThreadId";
    private static final String EMERGENCY_AMBIENT_LISTENING_BUTTON_STATE = "EmergencyAmbientListeningButtonState";

    private EmergencyAmbientListeningSettings() {
        //Not called
    }

    public static boolean getEmergencyAmbientListeningAllowed(Context context) {
        return BooleanPreferences.readBoolean(EMERGENCY_AMBIENT_LISTENING_ALLOWED, DEFAULT_EMERGENCY_AMBIENT_LISTENING_ALLOWED);
    }

    public static long getEmergencyAmbientListeningOrganizationId() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getLong(DEFAULT_EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID, EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID);
    }

    /**
     * The string getters fetch the store for SdkEnvironment.sdkState.context on every call, so
     * sdkState and its context must be set before any of them runs.
     */
    public static String getEmergencyAmbientListeningProfileLabel() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getString(EMERGENCY_AMBIENT_LISTENING_PROFILE_LABEL, DEFAULT_EMERGENCY_AMBIENT_LISTENING_PROFILE_LABEL);
    }

    public static String getEmergencyAmbientListeningProfileRights() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getString(EMERGENCY_AMBIENT_LISTENING_PROFILE_RIGHTS, DEFAULT_EMERGENCY_AMBIENT_LISTENING_PROFILE_RIGHTS);
    }

    public static String getEmergencyAmbientListeningProfileUuid() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getString(EMERGENCY_AMBIENT_LISTENING_PROFILE_UUID, DEFAULT_EMERGENCY_AMBIENT_LISTENING_PROFILE_UUID);
    }

    /**
     * Returns the recipient text exactly as it was stored; this class never parses it and only
     * hands it to EmergencyMessageSettingsKt when it changes.
     */
    public static String getEmergencyAmbientListeningRecipient() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getString(EMERGENCY_AMBIENT_LISTENING_LIST_RECIPIENTS, DEFAULT_EMERGENCY_AMBIENT_LISTENING_RECIPIENTS);
    }

    /**
     * Only putEmergencyAmbientListeningThreadId writes this key; neither profile handling nor
     * resetProfileValue touches it, so the thread id survives a profile reset.
     */
    public static String getEmergencyAmbientListeningThreadId() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getString(EMERGENCY_AMBIENT_LISTENING_THREAD_ID, DEFAULT_EMERGENCY_AMBIENT_LISTENING_THREAD_ID);
    }

    /**
     * Returns true only when at least one preference was written from a non-null map. The null-map
     * path may write defaults but still returns false. Each of the seven fields is handled only
     * when its key is present, so absent keys keep their stored values.
     */
    private static boolean handleEmergencyAmbientListeningProfile(Context context, Map<String, Object> emergencyAmbientListeningProfileMap) {

        boolean haveChanges = false;
        if (emergencyAmbientListeningProfileMap == null) {

            Logger.w(Pair.create(CLASS_NAME, "handleEmergencyAmbientListeningProfile"), "EMERGENCY", "EmergencyAmbientListeningProfileMap is null ");

            // True when all seven fields already read as their defaults. These are the same seven
            // keys that resetProfileValue writes, so a profile already at its defaults is not
            // rewritten.
            boolean isReset =
                    StringUtil.isBlank(getEmergencyAmbientListeningProfileUuid()) &&
                            getEmergencyAmbientListeningOrganizationId() == DEFAULT_EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID &&
                            StringUtil.isBlank(getEmergencyAmbientListeningProfileLabel()) &&
                            !isEmergencyAmbientListeningActivated() &&
                            !isEmergencyAmbientListeningShowConversation() &&
                            StringUtil.isBlank(getEmergencyAmbientListeningProfileRights()) &&
                            StringUtil.isBlank(getEmergencyAmbientListeningRecipient());
            if (isReset) {
                return false;
            }
            // Writes defaults for the seven profile keys; the result stays false whether or not
            // anything changed.
            resetProfileValue();
            return false;
        }
        Logger.d(Pair.create(CLASS_NAME, "handleEmergencyAmbientListeningProfile"), "EMERGENCY", "handleEmergencyAmbientListeningProfileChanged()");
        // Every block below follows one pattern: skip an absent key, cast the value, write it only
        // when it differs from the stored value, and then set haveChanges, which nothing resets
        // during the call.
        if (emergencyAmbientListeningProfileMap.containsKey(EMERGENCY_AMBIENT_LISTENING_PROFILE_UUID)) {
            // The containsKey check does not exclude a key that maps to null: the cast passes,
            // equalsIgnoreCase(null) returns false, and null is written.
            String profileUuid = (String) emergencyAmbientListeningProfileMap.get(EMERGENCY_AMBIENT_LISTENING_PROFILE_UUID);
            // The comparison ignores case. With "ab12" stored and "AB12" incoming, the values
            // count as equal, so the stored casing is kept and haveChanges stays false.
            if (!getEmergencyAmbientListeningProfileUuid().equalsIgnoreCase(profileUuid)) {

                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(EMERGENCY_AMBIENT_LISTENING_PROFILE_UUID, profileUuid);
                haveChanges = true;
            }
        }
        if (emergencyAmbientListeningProfileMap.containsKey(EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID)) {
            // Unboxing cast: the map value must be a Long. An Integer or Double throws
            // ClassCastException, and null throws NullPointerException.
            long organizationId = (long) emergencyAmbientListeningProfileMap.get(EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID);
            if (getEmergencyAmbientListeningOrganizationId() != organizationId) {

                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong(EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID, organizationId);
                haveChanges = true;
            }
        }
        if (emergencyAmbientListeningProfileMap.containsKey(EMERGENCY_AMBIENT_LISTENING_PROFILE_LABEL)) {
            String profileLabel = (String) emergencyAmbientListeningProfileMap.get(EMERGENCY_AMBIENT_LISTENING_PROFILE_LABEL);
            if (!getEmergencyAmbientListeningProfileLabel().equalsIgnoreCase(profileLabel)) {

                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(EMERGENCY_AMBIENT_LISTENING_PROFILE_LABEL, profileLabel);
                haveChanges = true;
            }
        }
        if (emergencyAmbientListeningProfileMap.containsKey(EMERGENCY_AMBIENT_LISTENING_ACTIVATED)) {
            // The value must be a Boolean; a null value throws NullPointerException when it is
            // unboxed.
            boolean activated = (boolean) emergencyAmbientListeningProfileMap.get(EMERGENCY_AMBIENT_LISTENING_ACTIVATED);
            if (isEmergencyAmbientListeningActivated() != activated) {

                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putBoolean(EMERGENCY_AMBIENT_LISTENING_ACTIVATED, activated);
                haveChanges = true;
            }
        }
        if (emergencyAmbientListeningProfileMap.containsKey(EMERGENCY_AMBIENT_LISTENING_SHOW_CONVERSATION)) {
            boolean showConversation = (boolean) emergencyAmbientListeningProfileMap.get(EMERGENCY_AMBIENT_LISTENING_SHOW_CONVERSATION);
            if (isEmergencyAmbientListeningShowConversation() != showConversation) {

                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putBoolean(EMERGENCY_AMBIENT_LISTENING_SHOW_CONVERSATION, showConversation);
                haveChanges = true;
            }
        }
        if (emergencyAmbientListeningProfileMap.containsKey(EMERGENCY_AMBIENT_LISTENING_LIST_RECIPIENTS)) {
            String recipientEmergencyAmbientListening = (String) emergencyAmbientListeningProfileMap.get(EMERGENCY_AMBIENT_LISTENING_LIST_RECIPIENTS);
            if (!getEmergencyAmbientListeningRecipient().equalsIgnoreCase(recipientEmergencyAmbientListening)) {

                // The new text is stored first and then forwarded to handleEmergencyRecipients. A
                // null value is stored but not forwarded, and either way the change is counted.
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(EMERGENCY_AMBIENT_LISTENING_LIST_RECIPIENTS, recipientEmergencyAmbientListening);

                if (recipientEmergencyAmbientListening != null) {
                    EmergencyMessageSettingsKt.INSTANCE.handleEmergencyRecipients(context, recipientEmergencyAmbientListening);
                }
                haveChanges = true;
            }
        }
        // Rights are stored as one opaque string and compared case-insensitively, the same way as
        // the label and uuid.
        if (emergencyAmbientListeningProfileMap.containsKey(EMERGENCY_AMBIENT_LISTENING_PROFILE_RIGHTS)) {
            String profileRights = (String) emergencyAmbientListeningProfileMap.get(EMERGENCY_AMBIENT_LISTENING_PROFILE_RIGHTS);
            if (!getEmergencyAmbientListeningProfileRights().equalsIgnoreCase(profileRights)) {

                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(EMERGENCY_AMBIENT_LISTENING_PROFILE_RIGHTS, profileRights);
                haveChanges = true;
            }
        }
        Logger.d(Pair.create(CLASS_NAME, "handleEmergencyAmbientListeningProfile"), "EMERGENCY", ConfigurationTextHelper.translate("haveChanges == ",haveChanges));
        return haveChanges;
    }

    /**
     * Reads go through BooleanPreferences.readBoolean, while this class writes the same key with
     * PreferenceStore.putBoolean, so both must resolve to the same stored entry.
     */
    public static boolean isEmergencyAmbientListeningActivated() {

        return BooleanPreferences.readBoolean(EMERGENCY_AMBIENT_LISTENING_ACTIVATED, DEFAULT_EMERGENCY_AMBIENT_LISTENING_ACTIVATED);
    }

    public static boolean isEmergencyAmbientListeningShowConversation() {

        return BooleanPreferences.readBoolean(EMERGENCY_AMBIENT_LISTENING_SHOW_CONVERSATION, DEFAULT_EMERGENCY_AMBIENT_LISTENING_SHOW_CONVERSATION);
    }

    /**
     * Status is read under the public AmbientListeningStatus key, which this class never writes.
     */
    public static boolean isEmergencyAmbientListeningStatusEnabled(Context context) {
        return BooleanPreferences.readBoolean(EMERGENCY_AMBIENT_LISTENING_STATUS, DEFAULT_EMERGENCY_AMBIENT_LISTENING_STATUS);
    }

    /**
     * Writes with the generic put rather than putString, independently of any profile update.
     */
    public static void putEmergencyAmbientListeningThreadId(String threadUuid) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(EMERGENCY_AMBIENT_LISTENING_THREAD_ID, threadUuid);
    }

    /**
     * Writes each of the seven profile defaults in turn, using one captured sdkState. The thread
     * id and the public Allow and Status keys are left unchanged.
     */
    private static void resetProfileValue() {
        CoreConfig sdkState = SdkEnvironment.sdkState;

        PreferenceStore.getPreferences(sdkState.context).putString(EMERGENCY_AMBIENT_LISTENING_PROFILE_UUID, DEFAULT_EMERGENCY_AMBIENT_LISTENING_PROFILE_UUID);
        PreferenceStore.getPreferences(sdkState.context).putLong(EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID, DEFAULT_EMERGENCY_AMBIENT_LISTENING_ORGANIZATION_ID);
        PreferenceStore.getPreferences(sdkState.context).putString(EMERGENCY_AMBIENT_LISTENING_PROFILE_LABEL, DEFAULT_EMERGENCY_AMBIENT_LISTENING_PROFILE_LABEL);
        PreferenceStore.getPreferences(sdkState.context).putBoolean(EMERGENCY_AMBIENT_LISTENING_ACTIVATED, DEFAULT_EMERGENCY_AMBIENT_LISTENING_ACTIVATED);
        PreferenceStore.getPreferences(sdkState.context).putBoolean(EMERGENCY_AMBIENT_LISTENING_SHOW_CONVERSATION, DEFAULT_EMERGENCY_AMBIENT_LISTENING_SHOW_CONVERSATION);
        PreferenceStore.getPreferences(sdkState.context).putString(EMERGENCY_AMBIENT_LISTENING_LIST_RECIPIENTS, DEFAULT_EMERGENCY_AMBIENT_LISTENING_RECIPIENTS);
        PreferenceStore.getPreferences(sdkState.context).putString(EMERGENCY_AMBIENT_LISTENING_PROFILE_RIGHTS, DEFAULT_EMERGENCY_AMBIENT_LISTENING_PROFILE_RIGHTS);
    }
}
