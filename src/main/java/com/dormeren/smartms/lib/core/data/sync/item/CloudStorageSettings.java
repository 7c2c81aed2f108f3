/*
 * Stores cloud storage quota settings received from the server in the shared preference store and
 * reads them back through static getters. handleCloudStorageChanged takes the quota configuration:
 * when storage is disabled it writes defaults and stops, otherwise it saves max size, counting
 * options and thresholds, then sends a quota status request. handleCloudStorageQuotaStatusReceived
 * saves max and used size, fill percentage, detail sizes and admin email, and dispatches a quota
 * event when the fill percentage first reaches the alert threshold. Every method reaches the
 * preferences through SdkEnvironment.sdkState.context, so each depends on that context being
 * available.
 */
package com.dormeren.smartms.lib.core.data.sync.item;

import app.sip.request.ServiceRequest;

import app.account.AccountManager;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

import app.sip.RequestContext;
import app.sip.SipManager;

import app.timer.TaskExecutor;

import app.di.PreferenceStore;

import account.response.ResponseResolver;

import tf.AccountSettingsNotifier;

import tf.SettingsNotifyTask;

import core.SdkEnvironment;

/**
 * CloudStorageSettings class
 */
public class CloudStorageSettings {

    /*
     * Constants.
     */
    private static final String CLASS_NAME = "CloudStorageSettings";

    /**
     * CLOUD_STORAGE_ENABLED holds the same string as IS_CLOUD_STORAGE_ENABLED, the flag read by
     * isCloudStorageEnabled.
     */
    public static final String CLOUD_STORAGE_SETTINGS = "CloudStorageSettings";
    public static final String CLOUD_STORAGE_ENABLED = "CloudStorageEnabled";
    /**
     * Several of these preference keys share their string with a map key constant below (MaxSize,
     * ProcessesSize, FillPercentage, UsedSize, AdminEmail, MessageAttachmentsSize), so incoming
     * field names and stored preference keys coincide, and changing one string changes both.
     */
    private static final String CLOUD_STORAGE_ADMIN_EMAIL = "AdminEmail";
    private static final String CLOUD_STORAGE_MESSAGES_ATTACHMENT_SIZE = "MessageAttachmentsSize";
    private static final String CLOUD_STORAGE_PROCESSES_SIZE = "ProcessesSize";
    private static final String CLOUD_STORAGE_FILL_PERCENTAGE = "FillPercentage";
    private static final String CLOUD_STORAGE_MAX_SIZE = "MaxSize";
    private static final String CLOUD_STORAGE_USED_SIZE = "UsedSize";

    /**
     * These defaults are what resetValue writes; the disabled flag's false also serves as the
     * fallback for both counting flags.
     */
    private static final boolean DEFAULT_IS_CLOUD_STORAGE_ENABLED = false;
    private static final int DEFAULT_CLOUD_STORAGE_MESSAGES_ATTACHMENT_SIZE = 0;
    private static final int DEFAULT_CLOUD_STORAGE_FILL_PERCENTAGE = 0;
    private static final int DEFAULT_CLOUD_STORAGE_PROCESSES_SIZE = 0;
    private static final int DEFAULT_CLOUD_STORAGE_MAX_SIZE = 0;
    private static final int DEFAULT_CLOUD_STORAGE_USED_SIZE = 0;

    /**
     * Warning and alert percentages restored by resetValue; the threshold getters pass the same
     * numbers, 70 and 90.
     */
    private static final int DEFAULT_THRESHOLDS_WARNING_VALUES = 70;
    private static final int DEFAULT_THRESHOLDS_ALERT_VALUES = 90;

    /**
     * Field names in the server maps: Quota nests MaxSize, Options and Thresholds, while the quota
     * status map carries MaxSize, UsedSize, FillPercentage, Details and AdminEmail at its top
     * level.
     */
    private static final String ALERT = "Alert";
    private static final String DETAILS = "Details";
    private static final String FILL_PERCENTAGE = "FillPercentage";
    private static final String IS_CLOUD_STORAGE_ENABLED = "CloudStorageEnabled";
    private static final String MAX_SIZE = "MaxSize";
    private static final String ATTACHMENTS_SIZE = "MessageAttachmentsSize";
    private static final String PROCESSES_SIZE = "ProcessesSize";
    private static final String OPTIONS = "Options";
    private static final String PROCESSES = "Processes";
    private static final String QUOTA = "Quota";
    private static final String THRESHOLDS = "Thresholds";
    /**
     * These preference keys for the stored thresholds differ in string from the incoming map keys
     * Warning and Alert.
     */
    private static final String THRESHOLDS_ALERT_VALUES = "thresholdsAlertValue";
    private static final String THRESHOLDS_WARNING_VALUES = "thresholdsWaringValue";
    private static final String WARNING = "Warning";
    private static final String USED_SIZE = "UsedSize";

    private static final String ADMIN_EMAIL = "AdminEmail";
    /**
     * Flags derived from received options or sizes, read back by isProcessesCountedInStorage and
     * isMessageAttachmentsCountedInStorage.
     */
    private static final String IS_PROCESSES_COUNTED_IN_CLOUD_STORAGE = "isProcessesCountedInCloudStorage";
    private static final String IS_MESSAGES_COUNTED_IN_CLOUD_STORAGE = "isMessagesCountedInCloudStorage";

    /**
     * empty constructor of CloudStorageSettings class
     */
    private CloudStorageSettings() {

    }

    /**
     * <p>
     * get Admin Email.
     * </p>
     *
     * @return Admin Email.
     */
    public static String getAdminEmail() {
        // Passes an empty string as the fallback, which is also what resetValue writes under this
        // key.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(ADMIN_EMAIL, "");
    }

    /**
     * <p>
     * get Attachment Size.
     * </p>
     *
     * @return Attachment Size.
     */
    public static int getAttachmentSize() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(0, CLOUD_STORAGE_MESSAGES_ATTACHMENT_SIZE);
    }

    /**
     * <p>
     * get Fill Percentage.
     * </p>
     *
     * @return Fill Percentage.
     */
    public static int getFillPercentage() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(0, FILL_PERCENTAGE);
    }

    /**
     * <p>
     * get Max Size For Quota.
     * </p>
     *
     * @return Max Size For Quota.
     */
    public static int getMaxSizeForQuota() {
        // Written by both handlers: handleCloudStorageChanged stores the MB value scaled to bytes,
        // while handleCloudStorageQuotaStatusReceived stores the number as received.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(0, CLOUD_STORAGE_MAX_SIZE);
    }

    /**
     * <p>
     * get Processes Size.
     * </p>
     *
     * @return Processes Size.
     */
    public static int getProcessesSize() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(0, PROCESSES_SIZE);
    }

    /**
     * <p>
     * get Thresholds Alert Value.
     * </p>
     *
     * @return Thresholds Alert Value.
     */
    public static int getThresholdsAlertValue() {
        // The literal 90 matches DEFAULT_THRESHOLDS_ALERT_VALUES, which resetValue writes under
        // the same key; this value drives the crossing check in
        // handleCloudStorageQuotaStatusReceived.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(90, THRESHOLDS_ALERT_VALUES);
    }

    /**
     * <p>
     * get Thresholds Waring Value.
     * </p>
     *
     * @return Thresholds Waring Value.
     */
    public static int getThresholdsWaringValue() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(70, THRESHOLDS_WARNING_VALUES);
    }

    /**
     * <p>
     * Get Used Size For Quota.
     * </p>
     *
     * @return Used Size For Quota.
     */
    public static int getUsedSizeForQuota() {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(0, CLOUD_STORAGE_USED_SIZE);
    }

    /**
     * <p>
     * computing cloud storage settings.
     * </p>
     *
     * @param cloudStorage : cloudStorage values
     */
    @SuppressWarnings("unchecked")
    public static void handleCloudStorageChanged(Map<String, Object> cloudStorage) {
        Logger.i(Pair.create(CLASS_NAME, "handleCloudStorageChanged"), "MESSAGE", "handle cloudStorage, isCloudStorageEnabled = " + isCloudStorageEnabled());
        // When disabled, stored values go back to their defaults, the incoming map is ignored and
        // no quota status request is sent.
        if (!isCloudStorageEnabled()) {
            resetValue();
            return;
        }
        // A null map or one without Quota skips all parsing but still reaches the status request
        // at the end.
        if (cloudStorage != null && cloudStorage.containsKey(QUOTA)) {
            Logger.i(Pair.create(CLASS_NAME, "handleCloudStorageChanged"), "MESSAGE", "exist quota");
            // The nested value must be a Map; any other type throws ClassCastException here.
            Map<String, Object> quota = (Map<String, Object>) cloudStorage.get(QUOTA);
            if (quota != null) {
                if (quota.containsKey(MAX_SIZE)) {
                    // The MB value is scaled to bytes in double before the cast, so fractions are
                    // kept, and a quota of 2048 MB or more is capped at Integer.MAX_VALUE.
                    int maxSizeForQuota = (int) ((double) quota.get(MAX_SIZE) * 1024 * 1024);
                    Logger.i(Pair.create(CLASS_NAME, "handleCloudStorageChanged"), "MESSAGE", "maxSizeForQuota = " + maxSizeForQuota);
                    // Worked example: MaxSize 1.5 gives 1.5 × 1048576 = 1572864 stored as the
                    // quota, while 0 stores 0 and turns the message counting flag off.
                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(CLOUD_STORAGE_MAX_SIZE, maxSizeForQuota);
                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(IS_MESSAGES_COUNTED_IN_CLOUD_STORAGE, maxSizeForQuota != 0);
                }

                if (quota.containsKey(OPTIONS)) {
                    Logger.i(Pair.create(CLASS_NAME, "handleCloudStorageChanged"), "MESSAGE", "options quota exist ");
                    Map<String, Object> options = (Map<String, Object>) quota.get(OPTIONS);
                    if (options != null) {
                        Logger.i(Pair.create(CLASS_NAME, "handleCloudStorageChanged"), "MESSAGE", "options exist ");
                        if (options.containsKey(PROCESSES)) {
                            // The option must be a Boolean; a null value throws
                            // NullPointerException on unboxing and another type throws
                            // ClassCastException.
                            boolean countingProcessesInCloudSTorage = ((boolean) options.get(PROCESSES));
                            Logger.i(Pair.create(CLASS_NAME, "handleCloudStorageChanged"), "MESSAGE", "isProcessesCountedInStorage = " + countingProcessesInCloudSTorage);
                            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(IS_PROCESSES_COUNTED_IN_CLOUD_STORAGE, countingProcessesInCloudSTorage);
                        }
                    }
                }

                if (quota.containsKey(THRESHOLDS)) {
                    Map<String, Object> thresholds = (Map<String, Object>) quota.get(THRESHOLDS);
                    if (thresholds != null) {
                        if (thresholds.containsKey(WARNING)) {
                            // Numbers arrive as Double and the cast truncates toward zero, so 85.9
                            // is stored as 85.
                            int thresholdsWarningValue = (int) ((double) thresholds.get(WARNING));
                            Logger.i(Pair.create(CLASS_NAME, "handleCloudStorageChanged"), "MESSAGE", "thresholdsWarningValue = " + thresholdsWarningValue);
                            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(THRESHOLDS_WARNING_VALUES, thresholdsWarningValue);
                        }

                        if (thresholds.containsKey(ALERT)) {
                            // Truncated the same way as the warning value.
                            int thresholdsAlertValue = (int) ((double) thresholds.get(ALERT));
                            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(THRESHOLDS_ALERT_VALUES, thresholdsAlertValue);
                        }
                    }
                }
            }
        }
        // Runs after parsing whether or not a quota was present, so the stored usage figures can
        // be refreshed from the server's reply.
        sendCloudStorageQuotaStatusRequest(SdkEnvironment.sdkState.context);
    }

    /**
     * <p>
     * computing cloud storage quota status received.
     * </p>
     *
     * @param cloudStorageQuotaStatus : cloudStorage quota status values
     */
    @SuppressWarnings("unchecked")
    public static void handleCloudStorageQuotaStatusReceived(Map<String, Object> cloudStorageQuotaStatus) {
        Logger.i(Pair.create(CLASS_NAME, "handleCloudStorageQuotaStatusReceived"), "MESSAGE", "handle CloudStorageQuotaStatus Received");
        // A null map leaves every stored value untouched.
        if (cloudStorageQuotaStatus == null) {
            Logger.i(Pair.create(CLASS_NAME, "handleCloudStorageQuotaStatusReceived"), "MESSAGE", "cloudStorageQuotaStatusMap is null");
            return;
        }
        // Every field below is read only when MaxSize is present; a status map without MaxSize
        // changes nothing, not even the fill percentage.
        if (cloudStorageQuotaStatus.containsKey(MAX_SIZE)) {
            if (cloudStorageQuotaStatus.containsKey(MAX_SIZE)) {
                // Stored as received, without the MB to bytes scaling used in
                // handleCloudStorageChanged; 0 turns the message counting flag off.
                int maxSize = (int) ((double) cloudStorageQuotaStatus.get(MAX_SIZE));
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(CLOUD_STORAGE_MAX_SIZE, maxSize);
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(IS_MESSAGES_COUNTED_IN_CLOUD_STORAGE, maxSize != 0);
            }
            if (cloudStorageQuotaStatus.containsKey(USED_SIZE)) {
                int usedSizeForQuota = (int) ((double) cloudStorageQuotaStatus.get(USED_SIZE));
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(CLOUD_STORAGE_USED_SIZE, usedSizeForQuota);
            }
            if (cloudStorageQuotaStatus.containsKey(FILL_PERCENTAGE)) {
                // fill percentage received in % so we convert in int
                int previousFillPercentage = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getInt(0, FILL_PERCENTAGE);
                int newFillPercentage = (int) ((double) cloudStorageQuotaStatus.get(FILL_PERCENTAGE));
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(FILL_PERCENTAGE, newFillPercentage);
                int thresholdsAlertValue = getThresholdsAlertValue();
                // Fires only on an upward crossing: with alert 90, going from 85 to 92 notifies,
                // while 91 to 95 or 92 to 85 does not, so one event is sent per crossing until the
                // value falls below 90 again.
                if (previousFillPercentage < thresholdsAlertValue && newFillPercentage >= thresholdsAlertValue) {
                    AccountManager.INSTANCE.dispatchEvent(new AccountEvents.QuotaStatusChanged("quota.status.cloud.storage.reached"));
                    AccountSettingsNotifier accountSettingsNotifier = AccountSettingsNotifier.getInstance();
                    // The notify task is queued only when some cloud storage listener is
                    // registered, while the account event above is dispatched either way.
                    if (!accountSettingsNotifier.cloudStorageListeners.isEmpty()) {
                        TaskExecutor.execute(new SettingsNotifyTask(accountSettingsNotifier, 1));
                    }
                }
            } else {
                // No fill percentage received: reset the stored value to 0
                IntPreferenceWriter.putInt(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context), 0, FILL_PERCENTAGE);
            }
            // Detail sizes are stored as received. A nonzero processes size also sets the
            // processes counting flag, replacing whatever option handleCloudStorageChanged saved
            // under that key.
            if (cloudStorageQuotaStatus.containsKey(DETAILS)) {
                Map<String, Object> details = (Map<String, Object>) cloudStorageQuotaStatus.get(DETAILS);
                if (details != null) {
                    if (details.containsKey(ATTACHMENTS_SIZE)) {
                        int attachmentsSize = (int) ((double) details.get(ATTACHMENTS_SIZE));
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(CLOUD_STORAGE_MESSAGES_ATTACHMENT_SIZE, attachmentsSize);
                    }

                    if (details.containsKey(PROCESSES_SIZE)) {
                        int processesSize = (int) ((double) details.get(PROCESSES_SIZE));
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PROCESSES_SIZE, processesSize);
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(IS_PROCESSES_COUNTED_IN_CLOUD_STORAGE, processesSize != 0);

                    }
                }
            }
            if (cloudStorageQuotaStatus.containsKey(ADMIN_EMAIL)) {
                // String.valueOf turns a null value into the text "null", which is then stored
                // rather than skipped.
                String adminEmail = String.valueOf(cloudStorageQuotaStatus.get(ADMIN_EMAIL));
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(ADMIN_EMAIL, adminEmail);
            }
        }
    }

    /**
     * <p>
     * get cloud storage state.
     * </p>
     *
     * @return the cloud storage state.
     */
    public static boolean isCloudStorageEnabled() {
        // Nothing in this class writes this flag; it is read through BooleanPreferences with false
        // as the fallback.
        return BooleanPreferences.readBoolean(IS_CLOUD_STORAGE_ENABLED, DEFAULT_IS_CLOUD_STORAGE_ENABLED);
    }

    /**
     * <p>
     * get message attachments counting in cloud storage state.
     * </p>
     *
     * @return the message attachments counting in cloud storage state.
     */
    public static boolean isMessageAttachmentsCountedInStorage() {
        // True only after either handler has stored a nonzero max size, and reset to false by
        // resetValue.
        return BooleanPreferences.readBoolean(IS_MESSAGES_COUNTED_IN_CLOUD_STORAGE, DEFAULT_IS_CLOUD_STORAGE_ENABLED);
    }

    /**
     * <p>
     * get processes counting in cloud storage state.
     * </p>
     *
     * @return the processes counting in cloud storage state.
     */
    public static boolean isProcessesCountedInStorage() {
        return BooleanPreferences.readBoolean(IS_PROCESSES_COUNTED_IN_CLOUD_STORAGE, DEFAULT_IS_CLOUD_STORAGE_ENABLED);
    }

    /**
     * <p>
     * reset all values to default values.
     * </p>
     */
    private static void resetValue() {
        // Restores every stored field to its default except the used size, which keeps its last
        // value.
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(IS_MESSAGES_COUNTED_IN_CLOUD_STORAGE, DEFAULT_IS_CLOUD_STORAGE_ENABLED);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(IS_PROCESSES_COUNTED_IN_CLOUD_STORAGE, DEFAULT_IS_CLOUD_STORAGE_ENABLED);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(CLOUD_STORAGE_MESSAGES_ATTACHMENT_SIZE, DEFAULT_CLOUD_STORAGE_MESSAGES_ATTACHMENT_SIZE);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(PROCESSES_SIZE, DEFAULT_CLOUD_STORAGE_PROCESSES_SIZE);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(CLOUD_STORAGE_MAX_SIZE, DEFAULT_CLOUD_STORAGE_MAX_SIZE);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(THRESHOLDS_WARNING_VALUES, DEFAULT_THRESHOLDS_WARNING_VALUES);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(THRESHOLDS_ALERT_VALUES, DEFAULT_THRESHOLDS_ALERT_VALUES);
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(ADMIN_EMAIL, "");
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(FILL_PERCENTAGE, DEFAULT_CLOUD_STORAGE_FILL_PERCENTAGE);
    }

    /**
     * <p>
     * Sends a cloud storage quota status request.
     * </p>
     *
     * @param context : the application context
     */
    public static void sendCloudStorageQuotaStatusRequest(Context context) {
        final String V_METHOD_NAME = "sendCloudStorageQuotaStatusRequest";
        Logger.d(Pair.create(CLASS_NAME, V_METHOD_NAME), "GEOLOC_REALTIME", "send " + "CloudStorageQuotaStatusRequest ");
        // Builds the request from the given context and 0, with a ResponseResolver created with
        // false. The request is only queued on the SipManager singleton, and nothing comes back to
        // the caller.
        ServiceRequest cloudStorageQuotaStatusRequest = new ServiceRequest(context, 0);
        ResponseResolver responseResolver = new ResponseResolver(false);
        SipManager.getInstance().addRequest(new RequestContext(cloudStorageQuotaStatusRequest, null, responseResolver));
    }
}
