/*
 * Static helpers for business processes. They find the start/stop field in a template JSON, build
 * timestamp JSON for a start/stop option, send start/stop events to an external system, save a
 * draft with its recipients, and load a process's values or template from file storage. Most entry
 * points first find the ProcessItem by UUID through NotificationHelper; if it is missing they log
 * and, where a callback exists, report an error. Loading picks between draft and published
 * versions from ownership, version counters and the first attachment record. When data is missing
 * or stale it calls retryFailedDownload, which either re-runs the download check or restarts
 * pending requests.
 */
package app.process;

import app.util.RecipientUtil;
import android.text.TextUtils;

import app.mybusiness.helper.MyBusinessFileStorage;

import app.util6.Preconditions;

import app.di.PreferenceStore;

import app.media.DateUtil;

import app.media.StringUtil;

import app.media.WakeLockManager;

import app.mybusiness.MyBusinessManager;

import core.SdkEnvironment;

import app.contacts.LocalDao;

import mybusiness.MyBusinessExternalManager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemParams;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopOptionItem;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import com.dormeren.smartms.lib.core.service.SearchContactManager;
import com.dormeren.smartms.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProcessManager {

    /**
     * Starts null and is created lazily by getInstance; every other member shown is static and
     * needs no instance.
     */
    public static ProcessManager instance = null;

    public static ProcessManager getInstance() {
        synchronized (ProcessManager.class) {
            if (instance == null) {
                instance = new ProcessManager();
            }
        }
        return instance;
    }


    /**
     * Walks blocks in order, then each block's fields in order, and returns a StartStopItem for
     * the first field whose type is "startstop". It returns null when blocks or fields are absent
     * or empty, or when no field matches. Each entry in blocks and fields must be a JSON object,
     * since the chained calls do not check optJSONObject for null.
     */
    public static StartStopItem parseStartStopItem(JSONObject templateJson) {
        JSONArray blocksJson = templateJson.optJSONArray("blocks");

        if (blocksJson != null && blocksJson.length() > 0) {
            for (int blocksId = 0; blocksId < blocksJson.length(); blocksId++) {
                JSONArray fieldsJson = blocksJson.optJSONObject(blocksId).optJSONArray("fields");

                if (fieldsJson != null && fieldsJson.length() > 0) {
                    for (int fieldsId = 0; fieldsId < fieldsJson.length(); fieldsId++) {

                        JSONObject field = fieldsJson.optJSONObject(fieldsId);

                        if ("startstop".equals(field.optString("type"))) {
                            return new StartStopItem(field);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns an object keyed by the option's date-item UUID, holding "date" (yyyy-MM-dd), "time"
     * (HH:mm) and "tzd" for the current moment. A null option yields an empty object.
     */
    public static JSONObject buildStartStopOptionJson(StartStopOptionItem startStopOptionItem) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        if (startStopOptionItem != null) {
            // One Date feeds both formatters, so the date and time parts are always from the same
            // instant; Locale.ENGLISH keeps the digits ASCII.
            Date date = new Date();
            String dateStr = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH).format(date);
            String timeStr = new SimpleDateFormat("HH:mm",
                    Locale.ENGLISH).format(date);

            JSONObject optionJson = new JSONObject();
            optionJson.put("date", dateStr);
            optionJson.put("time", timeStr);
            optionJson.put("tzd", DateUtil.getTimeZoneOffset());

            jsonObject.put(startStopOptionItem.getOptionDateItem().getUuid(), optionJson);
        }

        return jsonObject;
    }

    /**
     * A null attachment does nothing. An attachment with automatic download 1 has that column
     * reset to 0 in the provider, then the download is rechecked. An attachment with status 2 and
     * transfer type 1 restarts pending requests instead. Any other combination is only logged.
     */
    public static void retryFailedDownload(Context context, ProcessAttachmentItem attachment) {
        if (attachment != null) {
            int finalAttachmentStatus = attachment.getAttachmentStatus();
            int finalAutomaticDownload = attachment.getAutomaticDownload();

            Logger.d(Pair.create("ProcessManager", "checkFailedProcessDownload"), "MY_BUSINESS_PROCESS",
                    ConfigurationLabelHelper.getLabel("attachmentStatus : ", finalAttachmentStatus));
            if (finalAutomaticDownload == 1) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("automatic_download", 0);
                ProcessAttachmentDataProvider.getInstance().updateAttachment(attachment, updateValues);
                MyBusinessManager.getInstance().checkProcessDownloading(context, attachment);
            } else if (finalAttachmentStatus == 2 && attachment.getTransferType() == 1L) {
                Logger.i(Pair.create("ProcessManager", "checkFailedProcessDownload"), "MY_BUSINESS_PROCESS",
                        "start process retry mechanism");
                MyBusinessManager.getInstance().retryPendingRequests(context);
            }
        }
    }

    /**
     * Checks that the process exists and that params is non-null. Either failure is reported to
     * the callback (when one is given) as error code 1, and nothing is sent. Otherwise the call is
     * passed to MyBusinessExternalManager with the same arguments.
     */
    public static void notifyExternalSystem(String processUUID,
            STWExternalSystemParams params,
            STWExternalSystemCallback callback) {

        ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processUUID);
        if (processItem == null) {
            Logger.w(Pair.create("ProcessManager", "notifyExternalSystem"), "MY_BUSINESS_PROCESS",
                    "processItem is null");
            if (callback != null) {
                callback.onError(new MyBusinessError(1, "Process not found"));
            }
            return;
        }

        if (params == null) {
            Logger.w(Pair.create("ProcessManager", "notifyExternalSystem"), "MY_BUSINESS_PROCESS",
                    "params are null");
            if (callback != null) {
                callback.onError(new MyBusinessError(1, "params is null"));
            }
            return;
        }

        MyBusinessExternalManager.INSTANCE.notifyExternalSystem(processUUID, params, callback);
    }

    /**
     * Does nothing when the item has no external system URL. Otherwise it builds params from the
     * widget UUID, label, URL and event. dataJson is expected to be keyed by option UUID, then by
     * the option's date-item UUID, as buildStartStopOptionJson produces. For "start" only the
     * start time is set; for "stop" both times are set when present.
     */
    public static void sendStartStopEvent(String processUUID, StartStopItem startStopItem, String event, JSONObject dataJson) {

        String externalSystemUrl = startStopItem.getExternalSystemUrl();
        if (StringUtil.isBlank(externalSystemUrl)) {
            return;
        }

        STWExternalSystemParams params = new STWExternalSystemParams();
        params.setWidgetUUID(startStopItem.getUuid());
        params.setTitle(startStopItem.getLabel());
        params.setUrl(externalSystemUrl);
        params.setEvent(event);

        // The start time is attached for every event, so a stop event also carries when the
        // process started.
        if (startStopItem.getStartOptionItem() != null) {
            JSONObject startStartJson = dataJson.optJSONObject(startStopItem.getStartOptionItem().getUuid());
            if (startStartJson != null) {
                params.setStartTime(startStartJson.optJSONObject(startStopItem.getStartOptionItem().getOptionDateItem().getUuid()));
            }
        }

        if (startStopItem.getStopOptionItem() != null
                && "stop".equals(event)) {
            JSONObject stopStartJson = dataJson.optJSONObject(startStopItem.getStopOptionItem().getUuid());
            if (stopStartJson != null) {
                params.setStopTime(stopStartJson.optJSONObject(startStopItem.getStopOptionItem().getOptionDateItem().getUuid()));
            }
        }

        // With a null callback, a missing process or failed delivery is only logged.
        notifyExternalSystem(processUUID, params, null);
    }

    /**
     * The Pair holds a path and a flag. When the flag is false the preview (temp process) path is
     * looked up instead. Null from either lookup returns null.
     */
    public static String getAttachmentFilePath(String processUUID, String attachmentUUID) {
        Pair<String, Boolean> pair = Preconditions.getAttachmentFilePath(processUUID, attachmentUUID);
        if (pair == null) {
            return null;
        }
        if (!pair.second) {
            Logger.d(Pair.create("ProcessManager", "getAttachmentFilePath"), "MY_BUSINESS_PROCESS",
                    "find attachment in temp process");
            pair = Preconditions.getPreviewAttachmentPath(processUUID, attachmentUUID);
        }

        if (pair == null) {
            return null;
        }
        return pair.first;
    }

    /**
     * Checks run in order: blank UUID, unknown process, caller not owner (code 5), blank name,
     * null values. Each failing check reports to the callback if present and stops before anything
     * is written.
     */
    public static void saveProcess(Context context, String processUUID,
            String processName, JSONObject values, String[] recipients, final STWOperationCallback callback) {
        if (StringUtil.isBlank(processUUID)) {
            Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "processUUID is empty");
            if (callback != null) {
                BusinessErrorReporter.reportError(1,
                        "processUUID is empty", callback);
            }
            return;
        }
        ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processUUID);
        if (processItem == null) {
            Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "processItem is null");
            if (callback != null) {
                BusinessErrorReporter.reportError(1,
                        "Process not found!", callback);
            }
            return;
        }

        if (!processItem.isIOwn()) {
            Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS",
                    "Ignore save process since process not owned by user");
            if (callback != null) {
                BusinessErrorReporter.reportError(5,
                        "Cannot save process while user is not the owner", callback);
            }
            return;
        }

        if (StringUtil.isBlank(processName)) {
            Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "processName is empty");
            if (callback != null) {
                BusinessErrorReporter.reportError(1,
                        "Process name is empty!", callback);
            }
            return;
        }

        if (values == null || JSONObject.NULL.equals(values)) {
            Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "values is empty");
            if (callback != null) {
                BusinessErrorReporter.reportError(1,
                        "values is empty!", callback);
            }
            return;
        }

        // store the new label and flag the process as locally changed
        ContentValues updateValues = PreferenceStore.contentValuesOf("label",
                processName);
        updateValues.put("has_local_changes", 1);
        // getProcessDataJson reads the draft file first for an owned process only when
        // isHasLocalChanges is true.
        NotificationHelper.getInstance().updateProcessByUuid(context, processUUID, updateValues);

        MyBusinessManager.getInstance().saveProcessDraftData(context,
                processUUID, processName, values.toString());

        SearchContactManager.getInstance().handleAddSearchContact(SdkEnvironment
                .sdkState.context, recipients);

        // Stays null when recipients is null or cannot be resolved; the draft step is still sent
        // without recipients.
        RecipientDataItem recipientDataItem = null;
        if (recipients != null) {
            // The "number@fqdn" / "group:id" recipients are split into group ids and numbers, then
            // resolved to their group contacts and phone items (as AutoRoutingRecipientItem does).
            Pair pair =
                    RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", recipients));
            Pair groupPhonePair =
                    RecipientUtil.retrieveGroupContactAndRecipient(SdkEnvironment.sdkState.context, pair);
            if (groupPhonePair != null) {
                recipientDataItem = new RecipientDataItem((List) groupPhonePair.first, (List) groupPhonePair.second);
            }
        }

        // The callback gets its result only through SaveProcessListener, after the draft step is
        // sent.
        new WakeLockManager(context, new SaveProcessListener(callback))
                .sendNewProcessStep("draft",
                        recipientDataItem, processUUID, values.toString());
    }

    /**
     * Returns the process's values as JSON, or null when the process is unknown, the data is not
     * downloaded, the file is blank or the JSON does not parse. A stale download still returns the
     * older data but also triggers retryFailedDownload.
     */
    public static JSONObject getProcessDataJson(Context context, String processUUID) {

        ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processUUID);
        if (processItem == null) {
            Logger.w(Pair.create("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS", "processItem is null");
            return null;
        }

        boolean isIOwn = processItem.isIOwn();
        LocalDao processAttachmentDao =
                (LocalDao) ProcessAttachmentDataProvider.getInstance().dao;

        List<ProcessAttachmentItem> attachments =
                processAttachmentDao.queryAttachmentByProcessUuid(processUUID);

        ProcessAttachmentItem processAttachment = null;

        // Only the first attachment record is used, so a non-null list must hold at least one
        // element.
        if (attachments != null) {
            processAttachment = attachments.get(0);
        }

        // 2 means read a published version; 1 means the owner's draft path. Example: an owned
        // process whose first attachment has action 3 stays on 2.
        int transferType = 2;

        if (isIOwn &&
                (processAttachment == null
                        || processAttachment.getAction() == 1)) {
            // owned process without a differing attachment: read the draft values
            transferType = 1;
        }

        int version = processItem.getCurrentVersion();
        Logger.d(Pair.create("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS",
                ConfigurationLabelHelper.getLabel("version = ", version));

        String valuesStr;
        if (transferType == 2) {

            // The version is moved back to the one last received. Example: current version 4 with
            // an attachment of transfer type 1 reads version 3; any other transfer type reads the
            // attachment's own version.
            if (processAttachment != null &&
                    processAttachment.getAction() != 1) {
                if (processAttachment.getTransferType() == 1L) {
                    version = version - 1;
                } else {
                    version = processAttachment.getVersion();
                }
            }

            // Version 0 means nothing was downloaded, so a retry is started and null returned
            // instead of reading a file.
            if (version == 0) {
                Logger.w(Pair.create("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS",
                        "process not downloaded yet");
                retryFailedDownload(context, processAttachment);
                return null;
            }

            // Reading continues from the older version while the retry fetches the newer one.
            if (processItem.getCurrentVersion() > processItem.getDownloadedVersion()) {
                Logger.i(Pair.create("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS",
                        "CurrentVersion > DownloadedVersion");
                retryFailedDownload(context, processAttachment);
            }

            valuesStr = MyBusinessFileStorage.readProcessValues(processUUID, version);
            if (StringUtil.isBlank(valuesStr)) {
                Logger.w(Pair.create("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS",
                        "process values data could not be retrieved");
                return null;
            }

            // A parse failure is logged and falls through to the final return null.
            try {
                return new JSONObject(valuesStr);
            } catch (JSONException e) {
                Logger.w(Pair.create("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS",
                        "cannot read values json" , e);
            }
        } else { // transferType == 1

            boolean isUserModification = processItem.isHasLocalChanges();

            // Same staleness check as the published path, but on the draft counters.
            if (processItem.getCurrentDraftVersion()
                    > processItem.getDownloadedDraftVersion()) {
                Logger.i(Pair.create("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS",
                        "CurrentDraftVersion > DownloadedDraftVersion");
                retryFailedDownload(context, processAttachment);
            }

            // Order of sources: the local draft file, then the current draft version, then the
            // current published version. Example: a locally changed process with an empty draft
            // file and draft version 2 reads version 2.
            if (isUserModification) {
                valuesStr = MyBusinessFileStorage.readDraftValues(processUUID);
                if (StringUtil.isBlank(valuesStr)) {
                    valuesStr = MyBusinessFileStorage.readProcessValues(processUUID,
                            processItem.getCurrentDraftVersion());
                }
            } else {
                // Without local changes the draft sources are skipped and only the current
                // published version is read.
                valuesStr = null;
            }
            if (StringUtil.isBlank(valuesStr)) {
                valuesStr = MyBusinessFileStorage.readProcessValues(processUUID, version);
            }

            if (StringUtil.isBlank(valuesStr)) {
                Logger.w(Pair.create("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS",
                        "process values data could not be retrieved");
                return null;
            }

            try {
                return new JSONObject(valuesStr);
            } catch (JSONException e) {
                Logger.w(Pair.create("ProcessManager", "getProcessDataJson"), "MY_BUSINESS_PROCESS",
                        "cannot read values json", e);
            }
        }
        // Reached only after a JSON parse failure in either branch.
        return null;
    }

    /**
     * Returns the stored template JSON, or null when the process is unknown, the template file is
     * blank or the JSON does not parse. A blank template also starts retryFailedDownload for the
     * first attachment.
     */
    public static JSONObject getProcessTemplateJson(Context context, String processUUID) {

        ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processUUID);
        if (processItem == null) {
            Logger.w(Pair.create("ProcessManager", "getProcessTemplateJson"), "MY_BUSINESS_PROCESS",
                    "processItem is null");
            return null;
        }

        String templateStr;
        // This check follows the lookup, so it is reached only if the provider returned a process
        // for that UUID.
        if (StringUtil.isBlank(processUUID)) {
            Logger.w(Pair.create("MBWorkspaceImpl", "getProcessTemplateData"), "MY_BUSINESS",
                    "processUUID is null!");
            templateStr = null;
        } else {
            templateStr = MyBusinessFileStorage.readProcessTemplate(processUUID);
        }

        if (StringUtil.isBlank(templateStr)) {
            Logger.w(Pair.create("ProcessManager", "getProcessTemplateJson"), "MY_BUSINESS_PROCESS",
                    "process template could not be retrieved");

            LocalDao processAttachmentDao =
                    (LocalDao) ProcessAttachmentDataProvider.getInstance().dao;
            List<ProcessAttachmentItem> attachments =
                    processAttachmentDao.queryAttachmentByProcessUuid(processUUID);
            ProcessAttachmentItem processAttachment = null;

            if (attachments != null) {
                // As in getProcessDataJson, a non-null list must not be empty; with no list the
                // attachment stays null.
                processAttachment = attachments.get(0);
            }

            // With a null attachment retryFailedDownload does nothing, so no retry happens when no
            // attachment record exists.
            retryFailedDownload(context, processAttachment);
            return null;
        }

        // Malformed template text is logged and null is returned; no download retry is started in
        // this case.
        try {
            return new JSONObject(templateStr);
        } catch (JSONException e) {
            Logger.w(Pair.create("ProcessManager", "getProcessTemplateJson"), "MY_BUSINESS_PROCESS",
                    "cannot read template json", e);
        }

        return null;
    }
}
