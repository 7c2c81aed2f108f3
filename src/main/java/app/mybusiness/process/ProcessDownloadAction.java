/*
 * Runs one of three deferred actions, chosen by variant, as a Kotlin function that takes no
 * arguments. Variants 0 and 1 run an optional callback and then launch a start or stop form
 * submission for a process. Variant 2 finishes a downloaded process attachment: it finds the
 * attachment row by upload id and unzips the archive into the process folder, through a temporary
 * sync folder for drafts (action 1). On success it deletes the row, records the new version,
 * clears sync_in_progress, stores the template icon and updates the process row. It then copies
 * the version to the draft or deletes the process folder, and may queue a network request.
 */
package app.mybusiness.process;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.coroutines.EmptyCoroutineContext;
import app.mybusiness.helper.MyBusinessFileStorage;
import account.response.ResponseResolver;
import app.util6.ActivityHelper;
import app.util6.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.mybusiness.ProcessDownloadCallback;
import app.sip.request.MyBusinessRequest;
import app.messaging2.ResultLogger;
import app.sip.RequestContext;
import app.sip.SipManager;
import app.storage2.AppStorage;
import app.media.FileUtils;
import app.media.RecipientUtil;
import app.media.StringUtil;
import app.media.CommonUtil;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ProcessDownloadAction implements Function0 {
    // 0 and 1 launch the start/stop coroutines, 2 handles a downloaded process attachment
    public final int variant;
    public final Context context;
    /**
     * Holds the fallback archive path in variant 2 and the StartStopItem in variants 0 and 1; it
     * is typed Object so both constructors can share it.
     */
    public final Object filePath;
    /**
     * In variant 2, the attachment item whose status is set to 2 when unzipping fails; in variants
     * 0 and 1, the JSON form data.
     */
    public final Object processAttachmentItem;
    /**
     * A ProcessDownloadCallback in variant 2, or an optional Function0 that runs before submission
     * in variants 0 and 1.
     */
    public final Object processUpdateCallback;
    /**
     * In variant 2 this value is used as the upload id for the attachment lookup, not as a process
     * UUID.
     */
    public final String processUuid;

    public ProcessDownloadAction(ProcessDownloadCallback processUpdateCallback, String processUuid, Context context,
            String filePath, int extra, ProcessAttachmentItem processAttachmentItem) {
        // This constructor always selects the attachment path.
        this.variant = 2;
        this.processUpdateCallback = processUpdateCallback;
        this.processUuid = processUuid;
        this.context = context;
        this.filePath = filePath;
        this.processAttachmentItem = processAttachmentItem;
    }

    public ProcessDownloadAction(Function0 onStarted, Context context, String processUuid, StartStopItem startStopItem,
            JSONObject formData, int variant) {
        // invoke treats 0 as start and 1 as stop, and sends any other value down the attachment
        // path.
        this.variant = variant;
        this.processUpdateCallback = onStarted;
        this.context = context;
        this.processUuid = processUuid;
        this.filePath = startStopItem;
        this.processAttachmentItem = formData;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0: {
                Function0 callback = (Function0) processUpdateCallback;
                if (callback != null) {
                    // The callback runs before the submission is launched, so it sees the state
                    // before the submit.
                    callback.invoke();
                }
                StopStartStopCoroutineKt.launchStartStopSubmit(context, processUuid, (StartStopItem) filePath, (JSONObject) processAttachmentItem, "start");
                return Unit.INSTANCE;
            }
            case 1: {
                Function0 callback = (Function0) processUpdateCallback;
                if (callback != null) {
                    callback.invoke();
                }
                StopStartStopCoroutineKt.launchStartStopSubmit(context, processUuid, (StartStopItem) filePath, (JSONObject) processAttachmentItem, "stop");
                return Unit.INSTANCE;
            }
            default: {
                ProcessDownloadCallback processDownloadCallback = (ProcessDownloadCallback) processUpdateCallback;
                // Throws NullPointerException here if the callback is null, before any database
                // work.
                processDownloadCallback.getClass();
                Logger.d(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS_PROCESS", "attachment for process downloaded with request_id : " + processUuid);
                ProcessAttachmentDataProvider processAttachmentDataProvider = ProcessAttachmentDataProvider.getInstance();
                ProcessAttachmentItem processAttachmentByUploadId = processAttachmentDataProvider.getProcessAttachmentByUploadId(processUuid);
                // With no matching row nothing is unzipped or updated, and null is returned.
                if (processAttachmentByUploadId == null) {
                    Logger.e(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS_PROCESS", "There is no Process attachment in DB with UploadUUID : " + processUuid);
                    return null;
                }
                String processUUID = processAttachmentByUploadId.getProcessUUID();
                Logger.d(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS_PROCESS", "processUUID : " + processUUID + ", action : " + processAttachmentByUploadId.getAction());
                Logger.i(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS_PROCESS", "unzip process file");
                // Prefers the path stored on the row and falls back to the constructor's filePath
                // only when the stored path is blank.
                String attachmentPath = !StringUtil.isBlank(processAttachmentByUploadId.getAttachmentPath()) ? processAttachmentByUploadId.getAttachmentPath() : (String) filePath;
                int action = processAttachmentByUploadId.getAction();
                boolean updateProcessWithZip;
                try {
                    // Kept inside the try, so a failure while building the process folder path is
                    // caught and counted as an unzip failure.
                    String processFolderPath = app.storage2.AppStorage.getProcessFolderPath(processUUID);
                    Logger.d(Pair.create("MyBusinessFileStorage", "updateProcessWithZip"), "MY_BUSINESS|PROCCESS_DOWNLOAD", "process folder path: " + processFolderPath);
                    File processFolder = SecureFile.createSecureFile(processFolderPath);
                    File zipFile = SecureFile.createSecureFile(attachmentPath);
                    // For any action other than 1, the archive is unpacked straight into the
                    // process folder.
                    if (action != 1) {
                        CommonUtil.unzipFile(zipFile.getAbsolutePath(), processFolderPath);
                    } else {
                        // Drafts are unzipped into the sync download folder, then copied into the process folder
                        String secureProcessUuid = SecureString.createSecureString(processUUID);
                        String rootPath = AppStorage.getRootDirectory();
                        char separatorChar = File.separatorChar;
                        String draftFolderPath = rootPath + separatorChar + "sync" + separatorChar + "download"
                                + separatorChar + secureProcessUuid;
                        CommonUtil.unzipFile(zipFile.getAbsolutePath(), draftFolderPath);
                        File draftFolder = SecureFile.createSecureFile(draftFolderPath);
                        // The whole unpacked folder is copied first, and then its attachment
                        // subfolder is copied again into the process's draft-attachment folder.
                        FileUtils.copyDirectory(draftFolder, processFolder, null);
                        File draftAttachments = SecureFile.createSecureFile(draftFolderPath + separatorChar + "attachment");
                        File processDraftAttachments = SecureFile.createSecureFile(processFolderPath + separatorChar + "draft-attachment");
                        FileUtils.copyDirectory(draftAttachments, processDraftAttachments, null);
                        // Removes the temporary folder only after both copies have succeeded; an
                        // IOException earlier leaves it in place.
                        FileUtils.deleteDirectory(draftFolder);
                    }
                    // A failed delete of the archive is only logged and still counts as success.
                    if (!zipFile.delete()) {
                        Logger.e(Pair.create("MyBusinessFileStorage", "handleAttachmentDownloaded"), "MY_BUSINESS_PROCESS", "An error occurred when trying to delete file");
                    }
                    updateProcessWithZip = true;
                } catch (IOException | SecurityException e) {
                    Logger.e(Pair.create("MyBusinessFileStorage", "updateProcessWithZip"), e, "MY_BUSINESS|PROCCESS_DOWNLOAD", "Error occurred when trying to unzip process update file for processId : " + processUUID);
                    updateProcessWithZip = false;
                }
                Logger.d(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS_PROCESS", "unzipResult : " + updateProcessWithZip);
                if (!updateProcessWithZip) {
                    Logger.w(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS_PROCESS", "Error when unzip process file for processId : " + processUUID);
                    ContentValues contentValues = new ContentValues();
                    // Status 2 is written to the item passed to the constructor, not to the row
                    // found by upload id.
                    contentValues.put("attachment_status", (Integer) 2);
                    processAttachmentDataProvider.updateAttachment((ProcessAttachmentItem) processAttachmentItem, contentValues);
                    return null;
                }
                // The attachment row is removed only after a successful unzip, so a failed unzip
                // keeps it with its status updated.
                processAttachmentDataProvider.deleteProcessAttachment(processAttachmentByUploadId);
                ContentValues contentValues2 = new ContentValues();
                if (processAttachmentByUploadId.getAction() == 1) {
                    ProcessItem processItemByUuid = NotificationHelper.getInstance().getProcessByUuid(processUUID);
                    if (processItemByUuid != null) {
                        if (processAttachmentByUploadId.getAction() == 1 && processItemByUuid.getDownloadedDraftVersion() == 0) {
                            processItemByUuid.getDownloadedDraftVersion();
                            processAttachmentByUploadId.getVersion();
                        }
                        // The draft version only moves forward: stored 2 and attachment 3 writes
                        // 3, while stored 3 and attachment 3 writes nothing. No draft version is
                        // written if the process row is missing.
                        if (processItemByUuid.getDownloadedDraftVersion() < processAttachmentByUploadId.getVersion()) {
                            contentValues2.put("downloaded_draft_version", Integer.valueOf(processAttachmentByUploadId.getVersion()));
                        }
                    }
                } else {
                    // For non-draft downloads the version is written unconditionally, even when it
                    // is lower.
                    contentValues2.put("downloaded_version", Integer.valueOf(processAttachmentByUploadId.getVersion()));
                }
                contentValues2.put("sync_in_progress", (Integer) 0);
                // Throws NullPointerException if the callback has no manager.
                processDownloadCallback.getManager().getClass();
                ProcessItem processItemByUuid2 = NotificationHelper.getInstance().getProcessByUuid(processUUID);
                String icon = null;
                // With no process row, icon stays null and only the error log below follows.
                if (processItemByUuid2 == null) {
                    Logger.w(Pair.create("MyBusinessManager", "getProcessTemplateIcon"), "MY_BUSINESS_PROCESS", "processItem is null: " + processUUID);
                } else {
                    String templateIcon = processItemByUuid2.getIcon();
                    // A blank icon on the process is replaced by the "icon" entry of the stored
                    // template metadata when that template can be read. Otherwise the blank icon
                    // is kept, which the check below rejects.
                    if (StringUtil.isBlank(templateIcon)) {
                        if (StringUtil.isBlank(processUUID)) {
                            Logger.w(Pair.create("MBWorkspaceImpl", "getProcessTemplateData"), "MY_BUSINESS", "processUUID is null!");
                        } else {
                            icon = MyBusinessFileStorage.readProcessTemplate(processUUID);
                        }
                        if (!StringUtil.isBlank(icon)) {
                            icon = (String) ActivityHelper.INSTANCE.parseMetadataJson(icon).get("icon");
                        } else {
                            icon = templateIcon;
                        }
                    } else {
                        icon = templateIcon;
                    }
                }
                // The icon column is written only when it is non-blank, so an existing value is
                // not cleared.
                if (!StringUtil.isBlank(icon)) {
                    contentValues2.put("icon", icon);
                } else {
                    Logger.e(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS", "process temaplte icon could not be found");
                }
                NotificationHelper notificationHelper = NotificationHelper.getInstance();
                String attachmentProcessUuid = processAttachmentByUploadId.getProcessUUID();
                // The update is keyed by the attachment's process UUID, the same value as
                // processUUID above; the returned count is only logged.
                long updateProcess = notificationHelper.updateProcessByUuid(context, attachmentProcessUuid, contentValues2);
                Logger.d(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS", "update process with processUUID : " + processAttachmentByUploadId.getProcessUUID() + ", result " + updateProcess);
                if (processAttachmentByUploadId.getAction() == 1) {
                    // Draft downloads end by copying this version into the draft.
                    Preconditions.copyVersionToDraft(processAttachmentByUploadId.getVersion(), processUUID, true);
                } else {
                    try {
                        // Other downloads end with the process folder removed by path, and an
                        // IllegalArgumentException raised while resolving it is ignored.
                        File createSecureFile = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID));
                        if (createSecureFile != null) {
                            FileUtils.deleteFileByPath(createSecureFile.getPath());
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                String netId = processAttachmentByUploadId.getNetId();
                // A request is queued only when the net id is numeric; otherwise no network call
                // is made.
                if (RecipientUtil.isNumericRecipientNumber(netId)) {
                    MyBusinessRequest request = com.facebook.imagepipeline.nativecode.b_2.processDownloadedRequest(context, netId);
                    // Wraps the request with a ResultLogger and a ResponseResolver and hands it to
                    // SipManager's queue.
                    RequestContext requestContext = new RequestContext(request, new ResultLogger(9), new ResponseResolver(false));
                    SipManager.getInstance().addRequest(requestContext);
                }
                // The attachment row found by upload id is returned to show the download was
                // processed; both failure paths above return null.
                return processAttachmentByUploadId;
            }
        }
    }
}
