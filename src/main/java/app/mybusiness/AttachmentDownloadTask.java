/*
 * Runs in the background to turn a downloaded process attachment into duplicate values for a
 * DuplicateValueManager owner. doInBackground looks up the attachment row by upload id and unzips
 * it into a temp directory named from the template UUID. It then copies the stored process values,
 * except the owner's duplicateValues keys, into a new JSON object and passes the referenced files
 * to saveProcessAttachments. Afterwards it removes the zip, the temp directory and the row, and
 * returns a Pair of a result code and the JSON. onPreExecute and onPostExecute read the owner's
 * fields and then clear them, so those fields must be set before execute.
 */
package app.mybusiness;

import android.content.Context;
import android.util.Pair;

import app.task.BaseAsyncTask;
import app.mybusiness.helper.MyBusinessFileStorage;
import app.media.CommonUtil;
import app.media.FileUtils;
import app.media.RecipientUtil;
import app.media.StringUtil;
import app.messaging2.ResultLogger;
import app.sip.RequestContext;
import app.sip.SipManager;
import app.sip.request.MyBusinessRequest;
import app.storage2.AppStorage;
import app.util6.Preconditions;
import account.response.ResponseResolver;
import core.SdkEnvironment;

import com.facebook.imagepipeline.nativecode.b_2;
import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class use the downloaded attachment in the process
 */
public final class AttachmentDownloadTask extends BaseAsyncTask {
    /** The owner the steps read (the base class's weak reference). */
    private final java.lang.ref.Reference<Object> owner = this.reference;

    /**
     * The owner is kept by the base class and read back through the reference at every step. Each
     * step casts it to DuplicateValueManager, so any other owner type fails with a
     * ClassCastException. handlerMode is passed on unchanged.
     */
    public AttachmentDownloadTask(Object owner, int handlerMode) {
        super(owner, handlerMode);
    }

    @Override
    public final Object doInBackground(Object[] params) {

        // params[0] carries the upload request UUID, so without it there is nothing to look up.
        if (params == null || params.length < 1) {
            return null;
        }

        // String.valueOf turns a null element into the text "null" instead of throwing, so the
        // lookup still runs.
        final String uploadRequestUUID = String.valueOf(params[0]);
        final ProcessAttachmentItem processAttachmentItem = ProcessAttachmentDataProvider.getInstance()
                .getProcessAttachmentByUploadId(uploadRequestUUID);

        if (processAttachmentItem == null) {
            Logger.e(Pair.create("ProcessDuplicationValueManager", "handleAttachmentDownloaded"),
                    "MY_BUSINESS_PROCESS", "There is no Process attachment in DB with UploadUUID : " + uploadRequestUUID);
            // Code 3 is returned before anything is unzipped, and onPostExecute passes any code
            // other than 5 to notifyFailure.
            return Pair.create(3, null);
        }

        // The directory name is built from the template UUID passed through SecureString.
        // saveProcessAttachments builds the same prefix plus an attachment subfolder, so the two
        // paths must stay in step.
        final String encryptedTemplateUUID = SecureString.createSecureString(((DuplicateValueManager) this.owner.get()).templateUUID);
        final String processDirectoryPath = AppStorage.getProcessTempDirectoryPath()
                + File.separatorChar + "process-temp"
                + File.separatorChar + "duplicate-" + encryptedTemplateUUID;

        File processDirectory = SecureFile.createSecureFile(processDirectoryPath);
        List<File> processFiles;

        // Anything left at this path is deleted first, so the unzip below does not mix with files
        // from an earlier run.
        if (processDirectory != null) {
            processFiles = new ArrayList<>();
            FileUtils.deleteRecursively(processDirectory, processFiles);
        }

        String defaultValues;
        JSONObject duplicateJsonObject = null;
        JSONObject downloadedJsonObject;

        try {

            CommonUtil.unzipFile(processAttachmentItem.getAttachmentPath(), processDirectoryPath);
            defaultValues = MyBusinessFileStorage.getProcessValues(((DuplicateValueManager) this.owner.get()).templateUUID);

            if (StringUtil.isBlank(defaultValues)) {
                Logger.e(Pair.create("ProcessDuplicationValueManager", "handleAttachmentDownloaded"),
                        "MY_BUSINESS_PROCESS", "values is null!");
                // Returning here skips the cleanup after the try block, so the downloaded zip, the
                // temp directory and the attachment row stay in place.
                return Pair.create(3, null);
            }

            // Copy the downloaded values, except the excluded keys, into a new json object
            downloadedJsonObject = new JSONObject(defaultValues);
            duplicateJsonObject = new JSONObject();

            final Iterator<String> downloadedJsonObjectIterator = downloadedJsonObject.keys();
            while (downloadedJsonObjectIterator.hasNext()) {
                final String currentKey = downloadedJsonObjectIterator.next();

                // Keys listed in the owner's duplicateValues are left out. For example, values
                // {a:1,b:2,c:3} with duplicateValues [b] give {a:1,c:3}. When the copied list is
                // null the check is skipped and every key is copied.
                if (CommonUtil.copyList(((DuplicateValueManager) this.owner.get()).duplicateValues) != null
                        && CommonUtil.copyList(((DuplicateValueManager) this.owner.get()).duplicateValues).contains(currentKey)) {
                    continue;
                }

                duplicateJsonObject.put(currentKey, downloadedJsonObject.get(currentKey));
            }

            // save downloaded Attachments
            saveProcessAttachments(duplicateJsonObject);
        } catch (NullPointerException | IOException | JSONException | SecurityException exception) {
            // Any of these exceptions, from the unzip, the values read, JSON parsing or saving
            // attachments, leaves the result null, which becomes code 2 below. Cleanup still runs.
            // Exceptions of other types are not caught here.
            duplicateJsonObject = null;
            Logger.e(Pair.create("ProcessDuplicationValueManager", "handleAttachmentDownloaded"),
                    exception, "MY_BUSINESS_PROCESS",
                    "Error when unzip process file for templateUUID : "
                            + ((DuplicateValueManager) this.owner.get()).templateUUID);
        }

        // From here on, cleanup runs whether or not the copy worked: first the zip, then the unzip
        // directory, then the attachment row. A failed zip delete is only logged.
        if (!FileUtils.deleteFileByPath(processAttachmentItem.getAttachmentPath())) {
            Logger.e(Pair.create("ProcessDuplicationValueManager", "handleAttachmentDownloaded"),
                    "MY_BUSINESS_PROCESS", "An error occurred when trying to delete file");
        }

        // The unzip directory is removed again so that no unzipped content is left after the task.
        processDirectory = SecureFile.createSecureFile(processDirectoryPath);
        if (processDirectory != null) {
            processFiles = new ArrayList<>();
            FileUtils.deleteRecursively(processDirectory, processFiles);
        }

        ProcessAttachmentDataProvider.getInstance().deleteProcessAttachment(processAttachmentItem);

        MyBusinessManager.getInstance();
        final Context context = SdkEnvironment.sdkState.context;
        final String netId = processAttachmentItem.getNetId();
        // A request is sent through SipManager only for numeric net ids. It is built from the
        // context and the net id.
        if (RecipientUtil.isNumericRecipientNumber(netId)) {
            final MyBusinessRequest request = b_2.processDownloadedRequest(context, netId);
            final RequestContext requestContext = new RequestContext(request, new ResultLogger(9),
                    new ResponseResolver(false));
            SipManager.getInstance().addRequest(requestContext);
        }

        // Code 2 is returned when the copy failed, and code 5 with the JSON when it worked. Only 5
        // counts as success in onPostExecute.
        if (duplicateJsonObject == null) {
            return Pair.create(2, null);
        }

        return Pair.create(5, duplicateJsonObject);
    }

    /**
     * Retrieves the attachment files referenced by the json and saves them for the current process.
     *
     * @param json Json to analyze
     */
    public final void saveProcessAttachments(final JSONObject json) {

        // Without an owner there is no template UUID or process UUID to use, so nothing is saved.
        if (this.owner.get() == null) {
            return;
        }

        final String templateUUID = ((DuplicateValueManager) this.owner.get()).templateUUID;
        final String jsonString = json.toString();
        // Retrieve the fileList
        Set<File> fileList = null;
        // The label lets a blank file name end the whole search. The break leaves fileList null,
        // so files found on earlier matches are not saved either.
        retrieveFiles:
        if (!StringUtil.isBlank(templateUUID) && !StringUtil.isBlank(jsonString)) {
            final String encryptedTemplateUUID = SecureString.createSecureString(templateUUID);
            final String attachmentDirectoryPath = AppStorage.getProcessTempDirectoryPath()
                    + File.separatorChar + "process-temp"
                    + File.separatorChar + "duplicate-" + encryptedTemplateUUID
                    + File.separatorChar + "attachment";
            if (!StringUtil.isBlank(attachmentDirectoryPath) && !StringUtil.isBlank(jsonString)) {
                // Group 5 captures the quoted value after an attachmentFile key and stops at the
                // next quote. For the text "attachmentFile" : "scan.pdf" it yields scan.pdf.
                final Matcher matcher = Pattern.compile("(\"attachmentFile\")([\\s]*)(:)([\\s]*\")(.+?)(\")")
                        .matcher(jsonString);
                Set<File> foundFiles = null;
                while (matcher.find()) {
                    final String attachmentFileName = matcher.group(5);
                    // Two thumbnail names are tried for each match. The first is thumb- plus the
                    // full name (thumb-scan.pdf). The second, used only when the attachment exists
                    // and has an extension, is thumb- plus the name without the extension plus
                    // .jpg (thumb-scan.jpg).
                    final String thumbnailFileName = Intrinsics.stringPlus("thumb-", attachmentFileName);
                    if (StringUtil.isBlank(attachmentFileName)) {
                        Logger.e(Pair.create("MyBusinessMetadata", "retrieveListAttachmentFile"), "MY_BUSINESS",
                                "attachmentFileName is null");
                        break retrieveFiles;
                    }
                    final File attachmentFile = SecureFile.createSecureFile(attachmentDirectoryPath, attachmentFileName);
                    final File thumbnailFile = SecureFile.createSecureFile(attachmentDirectoryPath, thumbnailFileName);
                    // The thumb- check further down does not depend on this one, so a thumbnail is
                    // collected even when its attachment file is missing.
                    if (attachmentFile != null && attachmentFile.exists()) {
                        if (foundFiles == null) {
                            // The set is created on first use and drops files matched more than
                            // once, such as an attachment referenced in several places.
                            foundFiles = new HashSet<>();
                        }
                        foundFiles.add(attachmentFile);
                        final String extension = FileUtils.getFileExtension(attachmentFile.getName());
                        if (!StringUtil.isBlank(extension)) {
                            // Thumbnail named after the attachment without its extension
                            final File jpgThumbnailFile = SecureFile.createSecureFile(attachmentDirectoryPath,
                                    "thumb-" + attachmentFile.getName().replace("." + extension, "") + ".jpg");
                            if (jpgThumbnailFile != null && jpgThumbnailFile.exists()) {
                                foundFiles.add(jpgThumbnailFile);
                            }
                        }
                    }
                    if (thumbnailFile != null && thumbnailFile.exists()) {
                        if (foundFiles == null) {
                            foundFiles = new HashSet<>();
                        }
                        foundFiles.add(thumbnailFile);
                    }
                }
                fileList = foundFiles;
            } else {
                Logger.e(Pair.create("MyBusinessMetadata", "retrieveListAttachmentFile"), "MY_BUSINESS",
                        "json is null");
            }
        } else {
            Logger.e(Pair.create("MyBusinessMetadata", "retrieveListAttachmentFileFromDuplicationProcess"),
                    "MY_BUSINESS", "json is null");
        }

        // Each found file is passed to Preconditions.saveAttachmentFile under the owner's
        // processUUID, under its own file name.
        if (fileList != null && !fileList.isEmpty()) {
            for (File sourceFile : fileList) {
                Preconditions.saveAttachmentFile(((DuplicateValueManager) this.owner.get()).processUUID, sourceFile.getName(), sourceFile);
            }
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        super.onPostExecute(object);

        // The result is the Pair built in doInBackground; for code 5 its second element is the
        // duplicated JSON.
        final Pair<Integer, JSONObject> result = (Pair<Integer, JSONObject>) object;

        // Without an owner, nothing is reported and no fields are reset. With one, templateUUID,
        // listener, processUUID, duplicateValues and attachmentKey are all cleared after
        // reporting, so they must be filled again before another download.
        if (this.owner.get() == null) {
            return;
        }

        // Only code 5 calls listener.onSuccess with the owner's attachmentKey. Every other code
        // goes to notifyFailure, and only when a listener is set.
        if (5 == result.first) {
            final JSONObject duplicatedProcess = (JSONObject) result.second;
            if (((DuplicateValueManager) this.owner.get()).listener != null) {
                ((DuplicateValueManager) this.owner.get()).listener.onSuccess(
                        ((DuplicateValueManager) this.owner.get()).attachmentKey, duplicatedProcess);
            }
        } else if (((DuplicateValueManager) this.owner.get()).listener != null) {
            ((DuplicateValueManager) this.owner.get()).notifyFailure(result.first);
        }
        ((DuplicateValueManager) this.owner.get()).templateUUID = null;
        ((DuplicateValueManager) this.owner.get()).listener = null;
        ((DuplicateValueManager) this.owner.get()).processUUID = null;
        ((DuplicateValueManager) this.owner.get()).duplicateValues = null;
        ((DuplicateValueManager) this.owner.get()).attachmentKey = null;
    }

    @Override
    public final void onPreExecute() {
        // onStart is called only when both the owner and its listener are present.
        if (this.owner.get() == null || ((DuplicateValueManager) this.owner.get()).listener == null) {
            return;
        }

       CommonUtil.copyList(((DuplicateValueManager) this.owner.get()).duplicateValues);
       ((DuplicateValueManager) this.owner.get()).listener.onStart();
    }
}
