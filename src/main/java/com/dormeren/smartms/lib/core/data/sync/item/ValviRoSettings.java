/*
 * Keeps the ValviRo profile settings in the application preference store and reads them back.
 * handleValviRoProfileChanged takes a JSON profile string from the caller. It first inserts hidden
 * contacts for any received subscriber and group names. It then writes each setting the profile
 * carries, comparing the old stored value with the new one to build a ValviRoProfileResult, and a
 * blank profile resets every profile setting instead. haveLWParamsChanged runs the same
 * comparisons without writing anything. The getters read the same preference keys with fixed
 * defaults, and the only in-memory state is the cached phone-lock flag.
 */
package com.dormeren.smartms.lib.core.data.sync.item;

import app.valviro.ValviRoManager;
import app.braderel.InternalValviRoManager;
import app.media.RecipientUtil;
import app.media.StringUtil;
import app.voip3.BeaconIdFormatter;
import core.SdkEnvironment;
import valviro.ValviRoAccessController;
import app.di.PreferenceStore;

import java.util.ArrayList;

import app.json.JsonSerializer;

import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEvent;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ValviRoSettings {

    /**
     * Tag passed to the logger by iAmTheOnlyRecipient(Context).
     */
    private static final String CLASS_NAME = "ValviRoSettings";

    /**
     * Preference key read by getValviRoStatus, which falls back to LW_STATUS_OFF (0) when nothing
     * is stored; nothing in this class writes it.
     */
    public static final String LONE_WORKER_STATUS = "ValviRoStatus";
    private static final long DEFAULT_LONE_WORKER_STATUS = ValviRoStatus.LW_STATUS_OFF;

    //ValviRo Profile
    public static final String LONE_WORKER_PROFILE = "ValviRoProfile";
    /**
     * Names without the PREFS_ prefix are keys inside the received JSON profile, and PREFS_ names
     * are the preference keys where those values are stored, so each setting has one of each.
     */
    private static final String ALLOW_MAN_DOWN_DETECTION = "AllowDradaVoDetection";
    private static final String ALLOW_POSITIVE_SECURITY = "AllowPositiveSecurity";
    private static final String PREFS_ALLOW_MAN_DOWN_DETECTION = "lw_allowmandowndetection";
    private static final String PREFS_ALLOW_POSITIVE_SECURITY = "lw_allowpositivesecurity";

    /**
     * Keys inside each subscriber's value map, joined with a space to form the name of the hidden
     * contact that handleReceivedAlertSubscriberAndGroupNames creates.
     */
    private static final String FIRST_NAME = "FN";
    private static final String LAST_NAME = "LN";

    /**
     * The recipients are kept as the raw received string and are only parsed into groups and
     * phones by getRecipients.
     */
    private static final String PREFS_RECIPIENTS = "lw_recipients";
    private static final String RECIPIENTS = "Recipients";

    private static final String PREFS_LABEL = "lw_label";
    private static final String LABEL = "Label";

    private static final String PREFS_NOTIFICATION_TIMEOUT = "lw_notificationtimeout";
    private static final String NOTIFICATION_TIMEOUT = "NotificationTimeout";

    private static final String PREFS_CALIBRATION_START_TIME = "lw_calibrationstarttime";
    private static final String CALIBRATION_START_TIME = "CalibrationStartTime";

    private static final String PREFS_ANGULAR_SENSIBILITY = "lw_angularsensibility";
    private static final String ANGULAR_SENSIBILITY = "AngularSensibility";

    private static final String PREFS_DETECTION_TIMEOUT = "lw_detectiontimeout";
    private static final String DETECTION_TIMEOUT = "DetectionTimeout";

    private static final String PREFS_VERTICAL_DETECTION_TIMEOUT = "lw_verticaldetectiontimeout";
    private static final String VERTICAL_DETECTION_TIMEOUT = "VerticalDetectionTimeout";

    private static final String PREFS_PREALARM_TIMEOUT = "lw_prealarmtimeout";
    private static final String PREALARM_TIMEOUT = "PrealarmTimeout";

    /**
     * Keys of the two nested maps in the profile that hold the numeric parameters of each feature.
     */
    private static final String POSITIVE_SECURITY_PARAMETERS = "PositiveSecurityParameters";
    private static final String MAN_DOWN_PARAMETERS = "DradaVoParameters";

    /**
     * Backing key for the lock state, which is also cached in mScreenIsLocked.
     */
    private static final String PREFS_PHONE_IS_LOCKED = "lw_phoneislocked";

    /**
     * getValviRoRestartingTime returns -1 when no restarting time has been stored.
     */
    private static final String LONE_WORKER_RESTARTING_TIME = "lone_worker_restarting_time";
    public static final long DEFAULT_LONE_WORKER_RESTARTING_TIME = -1;

    /**
     * getValviRoEmergencyPendingModeValidity returns 0 when no validity has been stored.
     */
    private static final String LONE_WORKER_PENDING_MODE_VALIDITY = "ValviRoPendingModeValidity";
    private static final long DEFAULT_LONE_WORKER_EMERGENCY_PENDING_MODE_VALIDITY = 0;

    /**
     * Read only by isValviRoAllowed; nothing in this class writes this key.
     */
    public static final String ALLOW_LONE_WORKER = "AllowValviRo";

    // Default read from a bool resource of the application
    private static final boolean DEFAULT_ALLOW_LONE_WORKER =
            SdkEnvironment.sdkState.context.getResources().getBoolean(2131034184);

    /**
     * Calibration references written by the put*Ref methods; they read back as -1 when unset,
     * which isDeviceCalibrated treats as not calibrated.
     */
    private static final String PREFS_REF_ANGLE_ROLL = "lw_ref_angle_roll";
    private static final String PREFS_REF_ANGLE_PITCH = "lw_ref_angle_pitch";
    private static final String PREFS_REF_ORIENTATION = "lw_refOrientation";

    /**
     * Holds the boolean result of iAmTheOnlyRecipient(Context), which is recomputed only when a
     * profile carries a recipients entry.
     */
    private static final String PREFS_I_AM_THE_ONLY_RECIPIENT = "lw_i_am_the_only_recipient";
    // Cached lock state, loaded from the preferences on first read
    private static Boolean mScreenIsLocked = null;

    /**
     * Stores the received lone worker profile and reports what changed.
     * Without a profile, all lone worker profile settings are reset.
     */
    public static ValviRoProfileResult handleValviRoProfileChanged(Map<String, Object> alertSubscriberNames, Map<String, String> groupNames, boolean isActive, String valviRoProfile) {
        // The received names become contacts before any profile setting is handled, and this step
        // runs even when the profile is blank.
        handleReceivedAlertSubscriberAndGroupNames(alertSubscriberNames, groupNames);
        boolean dradaVoFeatureChanged = false;
        boolean positiveSecurityFeatureChanged = false;
        boolean recipientsChanged = false;
        boolean dradaVoConfigurationChanged = false;
        // A null or blank profile takes the else branch, which resets all profile settings; any
        // other string is parsed.
        if (valviRoProfile != null && !StringUtil.isBlank(valviRoProfile)) {
            // Numeric values are read below as Double and truncated with intValue, so 7.0 is
            // stored as 7 and 7.9 also as 7. If parsing yields null, nothing is stored and every
            // flag in the result stays false.
            Map<String, Object> params = (Map<String, Object>) JsonHelper.fromJson(valviRoProfile, Map.class);
            if (params != null) {
                if (params.containsKey(LABEL)) {
                    String label = (String)params.get(LABEL);
                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_LABEL, label);
                }
                if (params.containsKey(ALLOW_MAN_DOWN_DETECTION)
                        && params.get(ALLOW_MAN_DOWN_DETECTION) != null) {
                    Boolean allowDradaVoDetection = (Boolean)params.get(ALLOW_MAN_DOWN_DETECTION);
                    // The comparison must run before the put on the next line; computed
                    // afterwards, it would always report no change.
                    dradaVoFeatureChanged = isDradaVoFeatureChanged(allowDradaVoDetection);
                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_ALLOW_MAN_DOWN_DETECTION, allowDradaVoDetection);
                    // The event is dispatched each time the profile carries this flag, whether or
                    // not its value changed.
                    ValviRoAccessController.INSTANCE.dispatch(new ValviRoProtectionEvent.ValviRoProtectionFeaturesAllowed(allowDradaVoDetection, "man.down.detection.feature.allowed"));
                    // Disabling resets the five man down parameters to their defaults before the
                    // MAN_DOWN_PARAMETERS block below runs. Values in that block then overwrite
                    // the defaults, and their change check compares against the defaults rather
                    // than the earlier values.
                    if (!allowDradaVoDetection) {
                        resetAllowDradaVoDetectionSettings();
                        InternalValviRoManager.getInstance().resetAngleReferences();
                    }
                }
                if (params.containsKey(ALLOW_POSITIVE_SECURITY)
                        && params.get(ALLOW_POSITIVE_SECURITY) != null) {
                    Boolean allowPositiveSecurity = (Boolean)params.get(ALLOW_POSITIVE_SECURITY);
                    // Read before the put below, for the same reason as the man down flag.
                    positiveSecurityFeatureChanged = isPositiveSecurityFeatureChanged(allowPositiveSecurity);
                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_ALLOW_POSITIVE_SECURITY, allowPositiveSecurity);
                    ValviRoAccessController.INSTANCE.dispatch(new ValviRoProtectionEvent.ValviRoProtectionFeaturesAllowed(allowPositiveSecurity, "positive.security.feature.allowed"));
                    // The notification timeout goes back to 5; a POSITIVE_SECURITY_PARAMETERS
                    // entry later in this profile overwrites it.
                    if (!allowPositiveSecurity) {
                        resetAllowPositiveSecuritySettings();
                    }
                }
                if (params.containsKey(RECIPIENTS)) {
                    String recipients = (String)params.get(RECIPIENTS);
                    // The old string is read before the overwrite. For example, stored "" and
                    // received "" give false, stored "a" and received "b" give true, and stored
                    // "a" with a blank received value also gives true.
                    String oldRecipients = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(PREFS_RECIPIENTS, "");
                    // Changed when the stored list differs, or when a list arrives where none was stored
                    recipientsChanged = (!StringUtil.isBlank(oldRecipients) && !oldRecipients.equals(recipients))
                            || (StringUtil.isBlank(oldRecipients) && !StringUtil.isBlank(recipients));
                    // Must be stored before iAmTheOnlyRecipient runs, because that method reads
                    // the recipients back through getRecipients.
                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_RECIPIENTS, recipients);

                    // The result is written to preferences so that iAmTheOnlyRecipient() and the
                    // two feature checks can read a flag instead of resolving contacts on every
                    // call.
                    boolean iAmTheOnlyRecipient = iAmTheOnlyRecipient(SdkEnvironment.sdkState.context);
                    // This writer takes the preferences first, then the value, then the key.
                    BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), iAmTheOnlyRecipient, PREFS_I_AM_THE_ONLY_RECIPIENT);
                }
                if (params.containsKey(POSITIVE_SECURITY_PARAMETERS)
                        && params.get(POSITIVE_SECURITY_PARAMETERS) != null) {
                    Map<String, Object> positiveSecurityParams = (Map<String, Object>)params.get(POSITIVE_SECURITY_PARAMETERS);
                    if (positiveSecurityParams.containsKey(NOTIFICATION_TIMEOUT)
                            && positiveSecurityParams.get(NOTIFICATION_TIMEOUT) != null) {
                        // A received 30.0 is stored as 30; the reset default for this key is 5.
                        int notificationTimeout = ((Double)positiveSecurityParams.get(NOTIFICATION_TIMEOUT)).intValue();
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_NOTIFICATION_TIMEOUT, notificationTimeout);
                    }
                }
                // The man down parameters are compared against the stored values before being
                // written, so dradaVoConfigurationChanged is true if any one of the five differs;
                // a parameter missing from the profile leaves both the flag and its stored value
                // untouched.
                if (params.containsKey(MAN_DOWN_PARAMETERS)
                        && params.get(MAN_DOWN_PARAMETERS) != null) {
                    Map<String, Object> dradaVoParams = (Map<String, Object>)params.get(MAN_DOWN_PARAMETERS);
                    if (dradaVoParams.containsKey(CALIBRATION_START_TIME)
                            && dradaVoParams.get(CALIBRATION_START_TIME) != null) {
                        // The getter returns 5 when nothing is stored, so a first profile carrying
                        // 5 does not count as a change.
                        int calibrationStartTime = ((Double)dradaVoParams.get(CALIBRATION_START_TIME)).intValue();
                        if (getCalibrationStartTime() != calibrationStartTime) {
                            dradaVoConfigurationChanged = true;
                        }
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_CALIBRATION_START_TIME, calibrationStartTime);
                    }
                    if (dradaVoParams.containsKey(ANGULAR_SENSIBILITY)
                            && dradaVoParams.get(ANGULAR_SENSIBILITY) != null) {
                        // The default here is 50, unlike the other parameters, so a first profile
                        // carrying 50 does not count as a change.
                        int angularSensibility = ((Double) dradaVoParams.get(ANGULAR_SENSIBILITY)).intValue();
                        if (getAngularSensibility() != angularSensibility) {
                            dradaVoConfigurationChanged = true;
                        }
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_ANGULAR_SENSIBILITY, angularSensibility);
                    }
                    if (dradaVoParams.containsKey(DETECTION_TIMEOUT)
                            && dradaVoParams.get(DETECTION_TIMEOUT) != null) {
                        int detectionTimeout = ((Double)dradaVoParams.get(DETECTION_TIMEOUT)).intValue();
                        if (getDetectionTimeout() != detectionTimeout) {
                            dradaVoConfigurationChanged = true;
                        }
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_DETECTION_TIMEOUT, detectionTimeout);
                    }
                    if (dradaVoParams.containsKey(VERTICAL_DETECTION_TIMEOUT)
                            && dradaVoParams.get(VERTICAL_DETECTION_TIMEOUT) != null) {
                        int verticalDetectionTimeout = ((Double)dradaVoParams.get(VERTICAL_DETECTION_TIMEOUT)).intValue();
                        if (getVerticalDetectionTimeout() != verticalDetectionTimeout) {
                            dradaVoConfigurationChanged = true;
                        }
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_VERTICAL_DETECTION_TIMEOUT, verticalDetectionTimeout);
                    }
                    if (dradaVoParams.containsKey(PREALARM_TIMEOUT)
                            && dradaVoParams.get(PREALARM_TIMEOUT) != null) {
                        int prealarmTimeout = ((Double)dradaVoParams.get(PREALARM_TIMEOUT)).intValue();
                        if (getPrealarmTimeout() != prealarmTimeout) {
                            dradaVoConfigurationChanged = true;
                        }
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_PREALARM_TIMEOUT, prealarmTimeout);
                    }
                }
            }
        } else {
            dradaVoFeatureChanged = isDradaVoFeatureChanged(false);
            positiveSecurityFeatureChanged = isPositiveSecurityFeatureChanged(false);
            // The reset also dispatches "not allowed" events for both features and stops the
            // emergency timer.
            resetValviRoProfileSettings();
            //Reset Calibration angles
            InternalValviRoManager.getInstance().resetAngleReferences();
            // With no profile the feature change flags compare the previously stored value with
            // false before the reset; man down parameters are always reported as changed and
            // recipients never.
            return new ValviRoProfileResult(dradaVoFeatureChanged, positiveSecurityFeatureChanged, false, true, isActive);
        }
        // Also reached when the profile parses to null, with all four flags false.
        return new ValviRoProfileResult(dradaVoFeatureChanged, positiveSecurityFeatureChanged, recipientsChanged, dradaVoConfigurationChanged, isActive);
    }

    /**
     * Inserts a hidden contact, flagged as pushed from the server, for each received subscriber id
     * and group id that is not yet in the database. It returns at once when both maps are null or
     * empty.
     */
    private static void handleReceivedAlertSubscriberAndGroupNames(Map<String, Object> alertSubscribersNames, Map<String, String> groupNames) {
        if ((alertSubscribersNames != null && !alertSubscribersNames.isEmpty())
                || (groupNames != null && !groupNames.isEmpty())) {
            if (alertSubscribersNames != null) {
                for (Map.Entry<String, Object> entry : alertSubscribersNames.entrySet()) {
                    String fullId = entry.getKey();
                    // Each value must be a map with the FN and LN keys; a value of another type
                    // makes this cast throw.
                    Map<String, String> values = (Map<String, String>)entry.getValue();
                    //If fullId is incorrect
                    Pair<String, String> idDomainPair = RecipientUtil.parseRecipient(fullId);
                    if (idDomainPair == null) {
                        continue;
                    }
                    //If the contact to add is the current one
                    PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(SdkEnvironment.sdkState.context);
                    String ownIntId = currentPhone != null ? currentPhone.getInternationalNumber() : null;
                    if (idDomainPair.first.equals(ownIntId)) {
                        continue;
                    }
                    String numberUrl = idDomainPair.first;
                    // A contact is created only when no phone with this number exists yet; for a
                    // known number the received names are ignored.
                    PhoneItem phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(numberUrl);
                    //To add new contact if not exist in database
                    if (phoneItem == null) {
                        phoneItem = PhoneDataProvider.getInstance().getOrCreatePhone(SdkEnvironment.sdkState.context, numberUrl, null, false, false);
                        // The generated id is written to the phone only if the phone has no system
                        // contact id yet, but the new contact always uses it.
                        String systemContactId = ContactDataProvider.getInstance().generateSystemContactId(SdkEnvironment.sdkState.context);
                        ContentValues lwContentValues = new ContentValues();
                        if (phoneItem != null && StringUtil.isBlank(phoneItem.getSystemContactId())) {
                            lwContentValues.put("system_contact_id", systemContactId);
                        }
                        lwContentValues.put("mgm_type", 1);
                        lwContentValues.put("fqdn", idDomainPair.second);
                        lwContentValues.put("hidden", 1);
                        PhoneDataProvider.getInstance().updatePhone(SdkEnvironment.sdkState.context, phoneItem, lwContentValues);
                        String firstName = values.get(FIRST_NAME);
                        String lastName = values.get(LAST_NAME);
                        // The full name joins first and last name with a space, and the sort key
                        // is its first character uppercased in the default locale; for example,
                        // "anna lee" gives "A".
                        String contactName = BeaconIdFormatter.formatFullName(firstName, " ", lastName);
                        String contactSortKey = contactName.substring(0, 1).toUpperCase(Locale.getDefault());
                        ContactItem item = new ContactItem(systemContactId);
                        item._setContactName(contactName);
                        item._setSortKey(contactSortKey);
                        item._setVersion("launch");
                        item._setFirstName(firstName);
                        item._setLastName(lastName);
                        item._setPushedFromServer(true);
                        item._setHidden(true);
                        ContactDataProvider.getInstance().insertContact(SdkEnvironment.sdkState.context, item);
                    }
                }
            }
            if (groupNames != null) {
                for (Map.Entry<String, String> s : groupNames.entrySet()) {
                    String groupId = s.getKey();
                    String groupName = s.getValue();
                    String systemContactId;
                    // A group is inserted only when no group contact exists for its id, so
                    // receiving the same names again adds nothing.
                    if (ContactDataProvider.getInstance().getGroupContactByGroupId(SdkEnvironment.sdkState.context, groupId) == null) {
                        systemContactId = ContactDataProvider.getInstance().generateSystemContactId(SdkEnvironment.sdkState.context);
                        ContactItem item = new ContactItem(systemContactId);
                        // Group ids must be decimal strings; Long.valueOf throws otherwise, and
                        // the remaining entries are not processed.
                        item._setGroupId(Long.valueOf(groupId));
                        item._setGroupName(groupName);
                        item._setContactName(groupName);
                        item._setHidden(true);

                        item._setPushedFromServer(true);
                        // An empty group name gets an empty sort key.
                        item._setSortKey(StringUtil.isEmpty(groupName) ? ""
                                : groupName.toUpperCase(Locale.getDefault()).substring(0, 1));
                        item._setGroup(true);
                        item._setVersion("");

                        item._setGroupPhoneNumbers(null);
                        item._setPhotoUri("");
                        ContactDataProvider.getInstance().insertContact(SdkEnvironment.sdkState.context, item);
                    }
                }
            }
        }
    }

    // Tells whether the given profile differs from the stored lone worker settings
    public static boolean haveLWParamsChanged(String valviRoProfile, Context context) {
        // Compares the profile with the stored settings and returns true at the first difference,
        // checking the label, the man down flag and parameters, the positive security flag and
        // timeout, then the recipients. It writes nothing. Any exception, such as a parse failure,
        // a missing label or a value of the wrong type, makes it return false.
        try {
            JsonSerializer serializer = new JsonSerializer();
            Map<String, Object> params = (Map<String, Object>) serializer.fromJson(Map.class, valviRoProfile);
            // The label must be present: a missing LABEL makes params.get return null, and the
            // resulting exception leads to false.
            if (!params.get(LABEL).equals(PreferenceStore.getPreferences(context).getString(PREFS_LABEL, ""))) {
                return true;
            }
            // Compares the boxed Boolean from the profile with the stored flag (default false), so
            // a missing key throws and leads to false.
            if (!params.get(ALLOW_MAN_DOWN_DETECTION)
                    .equals(PreferenceStore.getPreferences(context).getBoolean(PREFS_ALLOW_MAN_DOWN_DETECTION, false))) {
                return true;
            }
            // Each parameter is compared only when present, using the same getters and defaults as
            // handleValviRoProfileChanged.
            if (params.containsKey(MAN_DOWN_PARAMETERS)
                    && params.get(MAN_DOWN_PARAMETERS) != null) {
                Map<String, Object> dradaVoParams = (Map<String, Object>)params.get(MAN_DOWN_PARAMETERS);
                if (dradaVoParams.containsKey(CALIBRATION_START_TIME)
                        && dradaVoParams.get(CALIBRATION_START_TIME) != null) {
                    int calibrationStartTime = ((Double) dradaVoParams.get(CALIBRATION_START_TIME)).intValue();
                    if (getCalibrationStartTime() != calibrationStartTime) {
                        return true;
                    }
                }
                if (dradaVoParams.containsKey(ANGULAR_SENSIBILITY)
                        && dradaVoParams.get(ANGULAR_SENSIBILITY) != null) {
                    int angularSensibility = ((Double) dradaVoParams.get(ANGULAR_SENSIBILITY)).intValue();
                    if (getAngularSensibility() != angularSensibility) {
                        return true;
                    }
                }
                if (dradaVoParams.containsKey(DETECTION_TIMEOUT)
                        && dradaVoParams.get(DETECTION_TIMEOUT) != null) {
                    int detectionTimeout = ((Double) dradaVoParams.get(DETECTION_TIMEOUT)).intValue();
                    if (getDetectionTimeout() != detectionTimeout) {
                        return true;
                    }
                }
                if (dradaVoParams.containsKey(VERTICAL_DETECTION_TIMEOUT)
                        && dradaVoParams.get(VERTICAL_DETECTION_TIMEOUT) != null) {
                    int verticalDetectionTimeout = ((Double) dradaVoParams.get(VERTICAL_DETECTION_TIMEOUT)).intValue();
                    if (getVerticalDetectionTimeout() != verticalDetectionTimeout) {
                        return true;
                    }
                }
                if (dradaVoParams.containsKey(PREALARM_TIMEOUT)
                        && dradaVoParams.get(PREALARM_TIMEOUT) != null) {
                    int prealarmTimeout = ((Double) dradaVoParams.get(PREALARM_TIMEOUT)).intValue();
                    if (getPrealarmTimeout() != prealarmTimeout) {
                        return true;
                    }
                }

            }
            // The cast Boolean is unboxed for the comparison, so a key present with a null value
            // throws and the method returns false.
            if (params.containsKey(ALLOW_POSITIVE_SECURITY)
                    && (PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean(PREFS_ALLOW_POSITIVE_SECURITY, false) != (Boolean) params.get(ALLOW_POSITIVE_SECURITY))) {
                return true;
            }
            if (params.containsKey(POSITIVE_SECURITY_PARAMETERS)
                    && params.get(POSITIVE_SECURITY_PARAMETERS) != null) {
                Map<String, Object> positiveSecurityParams = (Map<String, Object>)params.get(POSITIVE_SECURITY_PARAMETERS);
                if (positiveSecurityParams.containsKey(NOTIFICATION_TIMEOUT)
                        && positiveSecurityParams.get(NOTIFICATION_TIMEOUT) != null) {
                    int notificationTimeout = ((Double)positiveSecurityParams.get(NOTIFICATION_TIMEOUT)).intValue();
                    if (getNotificationTimeout() != notificationTimeout) {
                        return true;
                    }
                }
            }
            // Uses the same change rule as handleValviRoProfileChanged, so a blank stored list
            // against a blank received list is no change.
            if (params.containsKey(RECIPIENTS)) {
                String recipients = (String)params.get(RECIPIENTS);
                String valviRoRecipients = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(PREFS_RECIPIENTS, "");
                boolean recipientsChanged = (!StringUtil.isBlank(valviRoRecipients) && !valviRoRecipients.equals(recipients))
                        || (StringUtil.isBlank(valviRoRecipients) && !StringUtil.isBlank(recipients));
                if (recipientsChanged) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only when every present setting matches the stored one.
        return false;
    }

    public static boolean isValviRoAllowed() {
        // When the key was never written, the default comes from the application's boolean
        // resource read at class load.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean(ALLOW_LONE_WORKER, DEFAULT_ALLOW_LONE_WORKER);
    }

    /**
     * Returns true when there is no group recipient and no phone recipient other than the user's
     * own number. For example, no stored recipients returns true; no groups and phones [own]
     * returns true; any group returns false; phones [own, other] returns false.
     */
    private static boolean iAmTheOnlyRecipient(Context context) {
        String ownIntNumber = "";
        Pair<List<ContactItem>, List<PhoneItem>> lwRecipientFullItems = getRecipients();
        boolean iAmTheOnlyRecipient = false;
        PhoneItem currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context);
        if (currentPhone != null) {
            ownIntNumber = currentPhone.getInternationalNumber();
        }
        List<PhoneItem> filteredPhoneItems = null;
        // If the current phone has a null number, the filter is skipped and iAmTheOnlyRecipient
        // stays false, so the result is then true only when there are no groups and the phone list
        // is null.
        if (lwRecipientFullItems != null && ownIntNumber != null) {
            filteredPhoneItems = RecipientUtil.removePhoneItemsByNumber(ownIntNumber, lwRecipientFullItems.second);
            if (filteredPhoneItems != null) {
                iAmTheOnlyRecipient = filteredPhoneItems.isEmpty();
            }
        }
        boolean recipientsAreEmpty = lwRecipientFullItems == null || (((lwRecipientFullItems.first == null || lwRecipientFullItems.first.isEmpty()) && (lwRecipientFullItems.second == null || iAmTheOnlyRecipient)));
        if (recipientsAreEmpty) {
            // A warning is logged whenever the result is true.
            Logger.w(Pair.create(CLASS_NAME, "iAmTheOnlyRecipient"), "LONE_WORKER", "DradaVo recipient list is empty");
        }
        return recipientsAreEmpty;
    }


    /**
     * Holds the change flags computed by handleValviRoProfileChanged; all are final except the
     * allowed-changed flag, which callers set afterwards.
     */
    public static class ValviRoProfileResult {
        /**
         * Not set by the constructor; it stays false until setValviRoAllowedChanged is called.
         */
        private boolean isValviRoAllowedChanged;
        private final boolean isValviRoProfileChanged;
        private final boolean isDradaVoFeatureChanged;
        private final boolean isPositiveSecurityFeatureChanged;
        private final boolean isRecipientsChanged;
        private final boolean isDradaVoParamsChanged;

        public ValviRoProfileResult(boolean isDradaVoFeatureChanged, boolean isPositiveSecurityFeatureChanged, boolean isRecipientsChanged, boolean isDradaVoParamsChanged, boolean isActive){
            this.isDradaVoFeatureChanged = isDradaVoFeatureChanged;
            this.isPositiveSecurityFeatureChanged = isPositiveSecurityFeatureChanged;
            this.isRecipientsChanged = isRecipientsChanged;
            this.isDradaVoParamsChanged = isDradaVoParamsChanged;
            // The isActive argument is stored as-is and returned by isValviRoProfileChanged.
            this.isValviRoProfileChanged = isActive;
        }

        public boolean isDradaVoFeatureChanged() {
            return isDradaVoFeatureChanged;
        }

        public boolean isPositiveSecurityFeatureChanged() {
            return isPositiveSecurityFeatureChanged;
        }

        public boolean isValviRoAllowedChanged() {
            return isValviRoAllowedChanged;
        }

        public void setValviRoAllowedChanged(boolean valviRoAllowedChanged) {
            isValviRoAllowedChanged = valviRoAllowedChanged;
        }

        public boolean isRecipientsChanged(){
            return isRecipientsChanged;
        }

        public boolean isDradaVoParamsChanged() {
            return isDradaVoParamsChanged;
        }

        public boolean isValviRoProfileChanged(){
            return isValviRoProfileChanged;
        }
    }

    /**
     * True when the stored flag, read as false if never written, differs from the new value; for
     * example, nothing stored and a new value of true gives true.
     */
    private static boolean isDradaVoFeatureChanged(boolean allowDradaVoDetection) {
        return BooleanPreferences.readBoolean(PREFS_ALLOW_MAN_DOWN_DETECTION, false) != allowDradaVoDetection;
    }

    private static boolean isPositiveSecurityFeatureChanged(boolean allowPositiveSecurity) {
        return BooleanPreferences.readBoolean(PREFS_ALLOW_POSITIVE_SECURITY, false) != allowPositiveSecurity;
    }

    /**
     * Both feature checks need the stored flag and a false "only recipient" flag, so an allowed
     * feature whose only recipient is the user reports false.
     */
    public static boolean isDradaVoDetectionAllowed() {
        return BooleanPreferences.readBoolean(PREFS_ALLOW_MAN_DOWN_DETECTION, false) && !iAmTheOnlyRecipient();
    }

    public static boolean isPositiveSecurityAllowed() {
        return BooleanPreferences.readBoolean(PREFS_ALLOW_POSITIVE_SECURITY, false) && !iAmTheOnlyRecipient();
    }

    /**
     * Orientation is not checked, and a stored measure of exactly -1 for roll or pitch reads as
     * not calibrated.
     */
    public static boolean isDeviceCalibrated() {
        return getRollAngleRef() != -1 && getPitchAngleRef() != -1;
    }

    public static int getVerticalDetectionTimeout() {
        // This store's getInt takes the default first and the key second; the default 5 matches
        // the values the reset methods write.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(5, PREFS_VERTICAL_DETECTION_TIMEOUT);
    }

    public static int getPrealarmTimeout() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(5, PREFS_PREALARM_TIMEOUT);
    }

    public static int getCalibrationStartTime() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(5, PREFS_CALIBRATION_START_TIME);
    }

    public static int getAngularSensibility() {
        // The default 50 matches the value the reset methods write for this key.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(50, PREFS_ANGULAR_SENSIBILITY);
    }

    public static int getDetectionTimeout() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(5, PREFS_DETECTION_TIMEOUT);
    }

    public static int getNotificationTimeout() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(5, PREFS_NOTIFICATION_TIMEOUT);
    }

    /**
     * The lock state is cached in memory after the first read, so writes must go through
     * putValviRoPhoneIsLocked to keep the cache and preferences in step.
     */
    public static boolean getValviRoPhoneIsLocked() {
        // The first call loads the stored value; every later call returns the cached one, so a
        // write to this key that bypasses putValviRoPhoneIsLocked is not seen.
        if (mScreenIsLocked == null) {
            mScreenIsLocked = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean(PREFS_PHONE_IS_LOCKED, false);
        }
        return mScreenIsLocked;
    }

    public static void putValviRoPhoneIsLocked(boolean isScreenLocked) {
        // The cache is updated before the preferences so that the next read returns the new value
        // whichever way it is served.
        mScreenIsLocked = isScreenLocked;
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putBoolean(PREFS_PHONE_IS_LOCKED, isScreenLocked);
    }

    public static void putValviRoRestartingTime(long restartingTime) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong(LONE_WORKER_RESTARTING_TIME, restartingTime);
    }

    public static long getValviRoRestartingTime() {
        // getLong also takes the default first; -1 means no restarting time has been stored.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(DEFAULT_LONE_WORKER_RESTARTING_TIME, LONE_WORKER_RESTARTING_TIME);
    }

    public static long getValviRoStatus() {
        // Returns one of the ValviRoStatus values, with 0 (off) as the default.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(DEFAULT_LONE_WORKER_STATUS, LONE_WORKER_STATUS);
    }

    public static long getValviRoEmergencyPendingModeValidity() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getLong(DEFAULT_LONE_WORKER_EMERGENCY_PENDING_MODE_VALIDITY, LONE_WORKER_PENDING_MODE_VALIDITY);
    }

    public static String getDradaVoEmergencyCurrentThreadId() {
        // Returns an empty string when no thread id has been stored.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("CurrentDradaVoThreadId", "");
    }

    public static void setDradaVoEmergencyCurrentThreadId(String threadId) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("CurrentDradaVoThreadId", threadId);
    }

    public static boolean iAmTheOnlyRecipient() {
        // Reads the flag computed when the last profile carrying recipients was handled, not the
        // current contacts.
        return BooleanPreferences.readBoolean(PREFS_I_AM_THE_ONLY_RECIPIENT, false);
    }

    public static String getLabel() {
        return  PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(PREFS_LABEL, "");
    }

    /**
     * Returns null when no recipients are stored or when they cannot be resolved. Otherwise it
     * returns the group contacts first and the phones second, parsed from the stored string and
     * then looked up.
     */
    public static Pair<List<ContactItem>, List<PhoneItem>> getRecipients() {
        String recipientsStr = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(PREFS_RECIPIENTS, "");
        if (StringUtil.isBlank(recipientsStr)) {
            return null;
        }
        Pair<ArrayList<Long>, ArrayList<String>> containerAndRecipientIdsPair = app.util.RecipientUtil.parseGroupIdAndRecipient(recipientsStr);
        Pair<ArrayList<ContactItem>, ArrayList<PhoneItem>> recipients = app.util.RecipientUtil.retrieveGroupContactAndRecipient(SdkEnvironment.sdkState.context, containerAndRecipientIdsPair);
        return recipients == null ? null : Pair.create(recipients.first, recipients.second);
    }

    /**
     * The roll and pitch references written here are what isDeviceCalibrated checks;
     * InternalValviRoManager.resetAngleReferences is called when calibration must be redone.
     */
    public static void putRollAngleRef(int measure) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putInt(PREFS_REF_ANGLE_ROLL, measure);
    }

    public static void putPitchAngleRef(int measure) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putInt(PREFS_REF_ANGLE_PITCH, measure);
    }

    public static void putOrientationRef(int measure) {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putInt(PREFS_REF_ORIENTATION, measure);
    }

    public static int getRollAngleRef() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(-1, PREFS_REF_ANGLE_ROLL);
    }

    public static int getPitchAngleRef() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(-1, PREFS_REF_ANGLE_PITCH);
    }

    public static int getOrientationRef() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(-1, PREFS_REF_ORIENTATION);
    }

    /**
     * Source-only annotation used to group the status constants stored under LONE_WORKER_STATUS.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValviRoStatus {
        long LW_STATUS_OFF = 0;
        long LW_STATUS_ON = 1;
    }

    /**
     * Writes the same defaults the getters fall back to: 5 for each timing value and 50 for the
     * angular sensibility.
     */
    private static void resetAllowDradaVoDetectionSettings() {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_CALIBRATION_START_TIME, 5);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_ANGULAR_SENSIBILITY, 50);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_DETECTION_TIMEOUT, 5);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_VERTICAL_DETECTION_TIMEOUT, 5);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_PREALARM_TIMEOUT, 5);
    }

    private static void resetAllowPositiveSecuritySettings() {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_NOTIFICATION_TIMEOUT, 5);
    }

    /**
     * Resets the label, both feature flags with their events, the recipients and all parameters,
     * then stops the emergency timer. Reference angles, status, lock state and the "only
     * recipient" flag are left as they are.
     */
    private static void resetValviRoProfileSettings() {
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_LABEL, "");
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_ALLOW_MAN_DOWN_DETECTION, Boolean.FALSE);
        ValviRoAccessController.INSTANCE.dispatch(new ValviRoProtectionEvent.ValviRoProtectionFeaturesAllowed(false, "man.down.detection.feature.allowed"));
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_ALLOW_POSITIVE_SECURITY, Boolean.FALSE);
        ValviRoAccessController.INSTANCE.dispatch(new ValviRoProtectionEvent.ValviRoProtectionFeaturesAllowed(false, "positive.security.feature.allowed"));
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_RECIPIENTS, "");
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_NOTIFICATION_TIMEOUT, 5);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_CALIBRATION_START_TIME, 5);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_ANGULAR_SENSIBILITY, 50);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_DETECTION_TIMEOUT, 5);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_VERTICAL_DETECTION_TIMEOUT, 5);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PREFS_PREALARM_TIMEOUT, 5);
        ValviRoManager.getInstance().stopDradaVoEmergencyTimer(SdkEnvironment.sdkState.context);
    }


}
