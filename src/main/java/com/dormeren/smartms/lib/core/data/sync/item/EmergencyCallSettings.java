/*
 * Stores and reads the emergency-call profile as separate entries in the preference store, under
 * constant keys with constant defaults. handleEmergencyCallProfile merges an incoming map into
 * storage, writes only the values that differ, and reports whether it wrote anything. The
 * emergency call type decides which fields apply. Type 1 takes the fallback, trigger-message,
 * fallback-number, recipients and connected-channel values from the map. Type 2 writes defaults
 * for those same fields through resetForActiveChannelType, and any other type leaves them
 * untouched. A null map writes defaults for the whole profile through resetProfileValue, unless
 * every field already reads as its default.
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
 * Holds no instance state; every member is static and goes straight to the preference store on
 * each call.
 */
@Deprecated(since = "Deprecated since version 4.2.0")
public class EmergencyCallSettings {

    /**
     * Log tag paired with the method name in each Logger call.
     */
    private static final String CLASS_NAME = "EmergencyCallSettings";

    public static final String EMERGENCY_CALL_PROFILE = "EmergencyCallProfile";
    public static final String EMERGENCY_CALL_ALLOWED = "AllowEmergencyCall";
    public static final String EMERGENCY_CALL_IM_ONLY_RECIPIENT = "emergency_call_im_only_recipient";
    public static final String EMERGENCY_CALL_STATUS = "EmergencyCallStatus";
    /**
     * Also the preference key under which the connected-channel flag is stored and read.
     */
    public static final String ALLOW_CONNECTED_CHANNEL_RECIPIENTS_FOR_EMERGENCY_CALL = "AllowConnectedChannelRecipients";

    /**
     * Type 0 is the stored default; handleEmergencyCallProfile gives special handling only to
     * types 1 and 2.
     */
    private static final long DEFAULT_EMERGENCY_CALL_TYPE = 0;
    private static final boolean DEFAULT_EMERGENCY_CALL_FALL_BACK = false;
    private static final String DEFAULT_EMERGENCY_CALL_FALL_BACK_NUMBER = "";
    private static final boolean DEFAULT_EMERGENCY_CALL_TRIGGER_MESSAGE = false;
    private static final long DEFAULT_EMERGENCY_CALL_HOT_MIC_MAX_DURATION = 0;
    private static final boolean DEFAULT_EMERGENCY_CALL_ALLOWED = false;
    private static final boolean DEFAULT_EMERGENCY_CALL_AUTOMATIC_FLOOR_CONTROL_AT_START = false;
    private static final String DEFAULT_EMERGENCY_CALL_RECIPIENTS = "";
    private static final boolean DEFAULT_CHANNEL_CONNECTED_RECIPIENTS_ALLOWED = false;
    private static final String DEFAULT_EMERGENCY_CALL_THREAD_ID = "";

    private static final String EMERGENCY_CALL_AUTOMATIC_FLOOR_CONTROL_AT_START = "AutomaticFloorControlAtStart";
    private static final String EMERGENCY_CALL_FALL_BACK = "AllowCallFallback";
    private static final String EMERGENCY_CALL_FALL_BACK_NUMBER = "CallFallbackNumber";
    private static final String EMERGENCY_CALL_TRIGGER_MESSAGE = "TriggerMessage";
    private static final String EMERGENCY_CALL_TYPE = "EmergencyCallType";
    private static final String EMERGENCY_CALL_HOT_MIC_MAX_DURATION = "HotMicMaxDuration";
    /**
     * Preference key for the recipients. The incoming map supplies them under RECIPIENTS instead,
     * which makes this the only field whose map key and stored key differ.
     */
    private static final String EMERGENCY_CALL_RECIPIENTS = "Call_Recipients";
    /**
     * A thread key separate from the ambient-listening one; only putEmergencyAlertCallThreadId
     * writes it.
     */
    private static final String EMERGENCY_CALL_THREAD_ID = "EmergencyAlertCallThreadId";

    private static final String RECIPIENTS = "Recipients";

    private EmergencyCallSettings() {
        // Not called
    }

    /**
     * Getters without a context argument fetch the store for SdkEnvironment.sdkState.context on
     * each call, so sdkState must be set first.
     */
    public static String getCallFallbackNumber() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(EMERGENCY_CALL_FALL_BACK_NUMBER, DEFAULT_EMERGENCY_CALL_FALL_BACK_NUMBER);
    }

    /**
     * Unlike most getters here, this one uses the caller's context and PreferenceStore.getBoolean
     * instead of BooleanPreferences.
     */
    public static boolean getEmergencyCallAllowed(Context context) {
        return PreferenceStore.getPreferences(context).getBoolean(EMERGENCY_CALL_ALLOWED, DEFAULT_EMERGENCY_CALL_ALLOWED);
    }

    public static String getEmergencyCallRecipient() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(EMERGENCY_CALL_RECIPIENTS, DEFAULT_EMERGENCY_CALL_RECIPIENTS);
    }

    public static String getEmergencyCallThreadId() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(EMERGENCY_CALL_THREAD_ID, DEFAULT_EMERGENCY_CALL_THREAD_ID);
    }

    public static long getEmergencyType() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(DEFAULT_EMERGENCY_CALL_TYPE, EMERGENCY_CALL_TYPE);
    }

    public static long getHotMicMaxDuration() {

        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(DEFAULT_EMERGENCY_CALL_HOT_MIC_MAX_DURATION, EMERGENCY_CALL_HOT_MIC_MAX_DURATION);
    }

    /**
     * Returns true only when a non-null map caused at least one write that the code counts as a
     * change. The null path and type-2 resets write values without counting them.
     */
    private static boolean handleEmergencyCallProfile(Context context, Map<String, Object> emergencyCallProfileMap) {

        boolean haveChanges = false;
        if (emergencyCallProfileMap == null) {

            Logger.w(Pair.create(CLASS_NAME, "handleEmergencyCallProfile"), "EMERGENCY", "EmergencyCallProfileMap is null ");

            // The eight checks cover exactly the eight keys that resetProfileValue writes, so a
            // profile already at its defaults is not rewritten.
            boolean isReset =
                    !isAllowCallFallback() &&
                            !isTriggerMessage() &&
                            StringUtil.equalsTrimmed(getCallFallbackNumber(), DEFAULT_EMERGENCY_CALL_FALL_BACK_NUMBER) &&
                            StringUtil.isBlank(getEmergencyCallRecipient()) &&
                            !isAutomaticFloorControlEnabled() &&
                            DEFAULT_EMERGENCY_CALL_TYPE == getEmergencyType() &&
                            DEFAULT_EMERGENCY_CALL_HOT_MIC_MAX_DURATION == getHotMicMaxDuration() &&
                            !isChannelDependantEmergencyEnabled();
            if (isReset) {
                return false;
            }
            resetProfileValue();
            return false;
        }

        Logger.d(Pair.create(CLASS_NAME, "handleEmergencyCallProfile"), "EMERGENCY", "handleEmergencyCallProfileChanged()");
        // All later fields, including hot-mic duration and floor control, are handled only inside
        // this block. A non-null map without EmergencyCallType therefore writes nothing and
        // returns false.
        if (emergencyCallProfileMap.containsKey(EMERGENCY_CALL_TYPE)) {

            // The value must be boxed as a Double; null throws NullPointerException. The
            // double-to-long cast truncates toward zero, so 1.0 gives 1 and 2.7 gives 2.
            long emergencyCallType = (long)(double) emergencyCallProfileMap.get(EMERGENCY_CALL_TYPE);
            if (getEmergencyType() != emergencyCallType) {

                // Writes in this method go to the store for the caller's context, while the
                // getters used in the comparisons read the store for
                // SdkEnvironment.sdkState.context.
                PreferenceStore.getPreferences(context).putLong(EMERGENCY_CALL_TYPE, emergencyCallType);
                haveChanges = true;
            }
            // The type-1 fields are merged whenever the incoming type is 1, even if the stored
            // type was already 1.
            if (emergencyCallType == 1) {
                if (emergencyCallProfileMap.containsKey(EMERGENCY_CALL_FALL_BACK)) {

                    boolean fallBack = (boolean)emergencyCallProfileMap.get(EMERGENCY_CALL_FALL_BACK);
                    if (isAllowCallFallback() != fallBack) {

                        PreferenceStore.getPreferences(context).putBoolean(EMERGENCY_CALL_FALL_BACK, fallBack);
                        haveChanges = true;
                    }
                }
                if (emergencyCallProfileMap.containsKey(EMERGENCY_CALL_TRIGGER_MESSAGE)) {

                    boolean triggerMessageRecipients = (boolean)emergencyCallProfileMap.get(EMERGENCY_CALL_TRIGGER_MESSAGE);
                    if (isTriggerMessage() != triggerMessageRecipients) {

                        PreferenceStore.getPreferences(context).putBoolean(EMERGENCY_CALL_TRIGGER_MESSAGE, triggerMessageRecipients);
                        haveChanges = true;
                    }
                }
                if (emergencyCallProfileMap.containsKey(EMERGENCY_CALL_FALL_BACK_NUMBER)) {

                    String fallBackNumber = (String) emergencyCallProfileMap.get(EMERGENCY_CALL_FALL_BACK_NUMBER);
                    // Case-insensitive comparison, as for the recipients below; a number that
                    // differs only by letter case is not rewritten.
                    if (!getCallFallbackNumber().equalsIgnoreCase(fallBackNumber)) {

                        PreferenceStore.getPreferences(context).putString(EMERGENCY_CALL_FALL_BACK_NUMBER, fallBackNumber);
                        haveChanges = true;
                    }
                }
                if (emergencyCallProfileMap.containsKey(RECIPIENTS)) {

                    String emergencyCallRecipients = (String) emergencyCallProfileMap.get(RECIPIENTS);
                    if (!getEmergencyCallRecipient().equalsIgnoreCase(emergencyCallRecipients)) {

                        // The recipients are stored first and then forwarded to
                        // handleEmergencyRecipients. Null is stored but not forwarded.
                        PreferenceStore.getPreferences(context).putString(EMERGENCY_CALL_RECIPIENTS, emergencyCallRecipients);

                        if (emergencyCallRecipients != null) {
                            EmergencyMessageSettingsKt.INSTANCE.handleEmergencyRecipients(context, emergencyCallRecipients);
                        }
                        haveChanges = true;
                    }
                }
                if (emergencyCallProfileMap.containsKey(ALLOW_CONNECTED_CHANNEL_RECIPIENTS_FOR_EMERGENCY_CALL)) {
                    boolean newChannelDependantEmergencyStatus = (boolean) emergencyCallProfileMap.get(ALLOW_CONNECTED_CHANNEL_RECIPIENTS_FOR_EMERGENCY_CALL);
                    boolean currentChannelDependantEmergencyStatus = isChannelDependantEmergencyEnabled();
                    // Logs the incoming flag before comparing it with the stored flag.
                    Logger.d(Pair.create(CLASS_NAME, "handleEmergencyCallProfile"), "EMERGENCY", ConfigurationTextHelper.translate("newChannelDependantEmergencyStatus = ", newChannelDependantEmergencyStatus));
                    if (currentChannelDependantEmergencyStatus != newChannelDependantEmergencyStatus) {

                        PreferenceStore.getPreferences(context).putBoolean(ALLOW_CONNECTED_CHANNEL_RECIPIENTS_FOR_EMERGENCY_CALL, newChannelDependantEmergencyStatus);
                        haveChanges = true;
                    }
                }
            } else if (emergencyCallType == 2) {
                resetForActiveChannelType();
            }
            // Applied for any type value, once EmergencyCallType is present.
            if (emergencyCallProfileMap.containsKey(EMERGENCY_CALL_HOT_MIC_MAX_DURATION)) {

                // Same Double-only cast as the type: 30.0 is stored as 30, and 30.9 is also stored
                // as 30.
                long maxDuration = (long)(double) emergencyCallProfileMap.get(EMERGENCY_CALL_HOT_MIC_MAX_DURATION);
                if (getHotMicMaxDuration() != maxDuration) {

                    PreferenceStore.getPreferences(context).putLong(EMERGENCY_CALL_HOT_MIC_MAX_DURATION, maxDuration);
                    haveChanges = true;
                }
            }
            if (emergencyCallProfileMap.containsKey(EMERGENCY_CALL_AUTOMATIC_FLOOR_CONTROL_AT_START)) {

                boolean automaticFloorControlAtStart = (boolean) emergencyCallProfileMap.get(EMERGENCY_CALL_AUTOMATIC_FLOOR_CONTROL_AT_START);
                if (isAutomaticFloorControlEnabled() != automaticFloorControlAtStart) {

                    PreferenceStore.getPreferences(context).putBoolean(EMERGENCY_CALL_AUTOMATIC_FLOOR_CONTROL_AT_START, automaticFloorControlAtStart);
                    haveChanges = true;
                }
            }
        }
        Logger.d(Pair.create(CLASS_NAME, "handleEmergencyCallProfile"), "EMERGENCY", ConfigurationTextHelper.translate("haveChanges == ", haveChanges));
        return haveChanges;
    }

    /**
     * Boolean flags are read through BooleanPreferences.readBoolean but written with
     * PreferenceStore.putBoolean under the same key.
     */
    public static boolean isAllowCallFallback() {

        return BooleanPreferences.readBoolean(EMERGENCY_CALL_FALL_BACK, DEFAULT_EMERGENCY_CALL_FALL_BACK);
    }

    public static boolean isAutomaticFloorControlEnabled() {

        return BooleanPreferences.readBoolean(EMERGENCY_CALL_AUTOMATIC_FLOOR_CONTROL_AT_START, DEFAULT_EMERGENCY_CALL_AUTOMATIC_FLOOR_CONTROL_AT_START);
    }

    public static boolean isChannelDependantEmergencyEnabled() {

        return BooleanPreferences.readBoolean(ALLOW_CONNECTED_CHANNEL_RECIPIENTS_FOR_EMERGENCY_CALL, DEFAULT_CHANNEL_CONNECTED_RECIPIENTS_ALLOWED);
    }

    /**
     * Reads the public status key from the caller's store with a literal false default; this class
     * never writes that key.
     */
    public static boolean isEmergencyCallStatusEnabled(Context context) {

        return PreferenceStore.getPreferences(context).getBoolean(EMERGENCY_CALL_STATUS, false);
    }

    public static boolean isTriggerMessage() {

        return BooleanPreferences.readBoolean(EMERGENCY_CALL_TRIGGER_MESSAGE, DEFAULT_EMERGENCY_CALL_TRIGGER_MESSAGE);
    }

    /**
     * Writes with the generic put; neither reset method clears this key.
     */
    public static void putEmergencyAlertCallThreadId(String threadUuid) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(EMERGENCY_CALL_THREAD_ID, threadUuid);
    }

    /**
     * Writes defaults for the five fields used only with type 1. It runs when type 2 arrives and
     * as the first step of resetProfileValue.
     */
    private static void resetForActiveChannelType() {
        CoreConfig sdkState = SdkEnvironment.sdkState;

        PreferenceStore.getPreferences(sdkState.context).putBoolean(EMERGENCY_CALL_FALL_BACK, DEFAULT_EMERGENCY_CALL_FALL_BACK);
        PreferenceStore.getPreferences(sdkState.context).putBoolean(EMERGENCY_CALL_TRIGGER_MESSAGE, DEFAULT_EMERGENCY_CALL_TRIGGER_MESSAGE);
        PreferenceStore.getPreferences(sdkState.context).putString(EMERGENCY_CALL_FALL_BACK_NUMBER, DEFAULT_EMERGENCY_CALL_FALL_BACK_NUMBER);
        PreferenceStore.getPreferences(sdkState.context).putString(EMERGENCY_CALL_RECIPIENTS, DEFAULT_EMERGENCY_CALL_RECIPIENTS);
        PreferenceStore.getPreferences(sdkState.context).putBoolean(ALLOW_CONNECTED_CHANNEL_RECIPIENTS_FOR_EMERGENCY_CALL, DEFAULT_CHANNEL_CONNECTED_RECIPIENTS_ALLOWED);
    }

    /**
     * A full reset: first the five type-1 fields, then the type, floor control and hot-mic
     * duration. The thread id and the public Allow and Status keys keep their values.
     */
    private static void resetProfileValue() {
        resetForActiveChannelType();

        CoreConfig sdkState = SdkEnvironment.sdkState;
        PreferenceStore.getPreferences(sdkState.context).putLong(EMERGENCY_CALL_TYPE, DEFAULT_EMERGENCY_CALL_TYPE);
        PreferenceStore.getPreferences(sdkState.context).putBoolean(EMERGENCY_CALL_AUTOMATIC_FLOOR_CONTROL_AT_START, DEFAULT_EMERGENCY_CALL_AUTOMATIC_FLOOR_CONTROL_AT_START);
        PreferenceStore.getPreferences(sdkState.context).putLong(EMERGENCY_CALL_HOT_MIC_MAX_DURATION, DEFAULT_EMERGENCY_CALL_HOT_MIC_MAX_DURATION);
    }
}
