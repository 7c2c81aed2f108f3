/*
 * Coordinates forwarding a process as a PDF, tracking the process in currentProcessUUID and its
 * ForwardCallback. prepareForwardProcess deletes any cached PDF of the same name and runs a
 * ForwardAttachmentZipTask that zips and uploads the process. handleProcessPdfReady and
 * handleProcessPdfFailure then accept replies for that process only, either recording and
 * downloading the ready PDF or reporting failure. Each failure path calls onFailed and clears
 * currentProcessUUID, so later replies for the abandoned process are ignored.
 */
package app.mybusiness;

import app.mybusiness.helper.MyBusinessFileStorage;
import app.attachment.download.DownloadServiceListener;
import text.StringFormatter;
import app.media.DateUtil;
import app.media.FileUtilImpl;
import app.media.FileUtils;
import app.media.StringUtil;
import app.storage2.AppStorage;

import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.account.AccountErrorMessageFormatter;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.TemplateItem;
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureString;

import device2.NetworkManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class ProcessForwardManager {

    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15);

    public static ProcessForwardManager instance;

    /**
     * Timer for the pending PDF reply; each reply handler cancels and nulls it once it accepts a
     * reply for the current process.
     */
    public Handler timeoutHandler;

    /**
     * Process of the forward in progress; replies must equal it exactly, without trimming, and
     * failures reset it to null.
     */
    public String currentProcessUUID = null;

    /**
     * Set by prepareForwardProcess and read by ForwardAttachmentZipTask and the reply handlers,
     * which check it for null before each call.
     */
    public ForwardCallback callback = null;

    public static ProcessForwardManager getInstance() {
        synchronized (ProcessForwardManager.class) {
            if (instance == null) {
                Logger.i(Pair.create("ProcessForwardManager", "getInstance"), "APPLICATION", "initialize ProcessForwardManager singleton");
                instance = new ProcessForwardManager();
            }
        }
        return instance;
    }

    /**
     * Derives the PDF base name, falling back to the process UUID when no process is stored.
     * Process and template labels have \ / : * ? " < > | replaced by _, e.g. "Q/A:1" becomes
     * "Q_A_1". The date part comes from the last history entry's ServerDate and the second part
     * from the first entry's, both as yyyy-MM-dd; an unparsable value uses the current day and a
     * missing one leaves the part empty.
     */
    @NonNull
    public static String buildPdfFileName(@NonNull String processUUID) {
        ProcessItem processItem = NotificationHelper.getInstance().getProcessByUuid(processUUID);
        String fileName = processUUID;
        if (processItem != null) {
            String processName = processItem.getLabel().replaceAll("[\\\\/:*?\"<>|]", "_");
            String templateName = "";
            String date = "";
            String time = "";
            TemplateItem templateItem = AudioOutputItemBinding.getInstance().getProcessTemplateByTemplateUUID(processItem.getTemplateUUID());
            if (templateItem != null) {
                templateName = templateItem.getLabel().replaceAll("[\\\\/:*?\"<>|]", "_");
            }
            List history = MyBusinessFileStorage.getProcessHistory(processItem.getProcessUUID());
            if (history != null && history.size() > 0) {
                Map json = (Map) history.get(history.size() - 1);
                if (json.get("ServerDate") != null) {
                    String dateValue = json.get("ServerDate").toString();
                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", DateUtil.ENGLISH_LOCALE);
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", DateUtil.ENGLISH_LOCALE);
                    Date d;
                    try {
                        d = originalFormat.parse(dateValue);
                    } catch (ParseException e) {
                        d = new Date();
                    }
                    date = dateFormatter.format(d);
                }

                Map jsonFirst = (Map) history.get(0);
                if (jsonFirst.get("ServerDate") != null) {
                    String timeValue = jsonFirst.get("ServerDate").toString();
                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", DateUtil.ENGLISH_LOCALE);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd", DateUtil.ENGLISH_LOCALE);
                    Date d;
                    try {
                        d = originalFormat.parse(timeValue);
                    } catch (ParseException e) {
                        d = new Date();
                    }
                    time = timeFormat.format(d);
                }
            }
            // A blank template label leaves it out; otherwise it is placed between the process
            // label and the date, with _ separators passed between all parts.
            if (StringUtil.isBlank(templateName))
                fileName = StringFormatter.concat(processName, "_", date, "_", time);
            else
                fileName = AccountErrorMessageFormatter.formatMessage(new StringBuilder().append(processName).append("_").append(templateName).append("_").append(date), "_", time);
        }
        return fileName;
    }

    /**
     * A blank id fails at once through the passed callback, which must therefore be non-null; it
     * is not stored in the callback field.
     */
    public final void prepareForwardProcess(String processUUID, ForwardCallback callback) {
        if (StringUtil.isBlank(processUUID)) {
            Logger.w(Pair.create("ProcessForwardManager", "prepareForwardProcess"), "MY_BUSINESS", "processUUID is empty");
            callback.onFailed();
            currentProcessUUID = null;
            return;
        }
        // A cached <name>.pdf with the same built name is deleted before a new forward starts.
        String cacheDir = MyBusinessFileStorage.getCacheDir();
        String fileName = buildPdfFileName(processUUID);
        String filePaPath = cacheDir + File.separator + fileName + ".pdf";
        if (FileUtilImpl.isExist(filePaPath)) {
            FileUtils.deleteFileByPath(cacheDir + File.separator + fileName + ".pdf");
        }
        // State is set before execute because the task's onPreExecute and onPostExecute read
        // callback and currentProcessUUID through this manager.
        currentProcessUUID = processUUID;
        this.callback = callback;
        ForwardAttachmentZipTask forwardAttachmentZipTask = new ForwardAttachmentZipTask(this, 1);
        forwardAttachmentZipTask.execute(new String[]{processUUID});
    }

    public final void handleProcessPdfReady(Map headersData) {
        // Header keys are lower case; a blank processid or one not exactly equal to
        // currentProcessUUID is ignored, and any timer keeps running.
        String processUUID = (String) headersData.get("processid");
        Logger.d(Pair.create("ProcessForwardManager", "handleProcessPdfReady"), "MY_BUSINESS|SIP", "CurrentProcessUUID = " + currentProcessUUID);
        Logger.d(Pair.create("ProcessForwardManager", "handleProcessPdfReady"), "MY_BUSINESS|SIP", Intrinsics.stringPlus("processUUID = ", processUUID));
        if (StringUtil.isBlank(processUUID) || !processUUID.equals(currentProcessUUID)) {
            Logger.d(Pair.create("ProcessForwardManager", "handleProcessPdfReady"), "MY_BUSINESS|SIP", "Received ProcessPdfReady request is not concerning the current process ");
            return;
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        String attachmentNetId = (String) headersData.get("attachmentid");
        String attachmentSize = (String) headersData.get("attachmentsize");
        int attachmentSizeInt;
        // A null or non-numeric attachmentsize yields -1, e.g. "512" gives 512 and "x" gives -1.
        try {
            attachmentSizeInt = Integer.valueOf(attachmentSize);
        } catch (Exception e) {
            attachmentSizeInt = -1;
        }

        // Without an attachment id nothing is downloaded and the forward fails.
        if (StringUtil.isBlank(attachmentNetId)) {
            if (callback != null)
                callback.onFailed();
            currentProcessUUID = null;
            return;
        }

        // The row records this process, action FORWARD and transfer type 1.
        ProcessAttachmentItem processAttachmentItem = new ProcessAttachmentItem();
        processAttachmentItem.setProcessUUID(processUUID);
        processAttachmentItem.setAction(ProcessAttachmentItem.ActionEnum.FORWARD.getValue());
        processAttachmentItem.setTransferType(1L);
        // The download path is <storage path>/sync/download/<secure string of the built PDF
        // name>.pdf.
        String fileName = buildPdfFileName(processUUID);
        Logger.d(Pair.create("MyBusinessFileStorage", "getOrCreateProcessPDFDownloadFile"), "MY_BUSINESS",
                Intrinsics.stringPlus("MyBusinessFileStorage::getOrCreateProcessPDFDownloadFile ", fileName));
        String secureName = SecureString.createSecureString(fileName);
        String storagePath = AppStorage.getStoragePath();
        char separatorChar = File.separatorChar;
        String filePath = storagePath + separatorChar + "sync" + separatorChar + "download" + separatorChar + secureName;
        File attachmentPathFile = SecureFile.createSecureFile(filePath + ".pdf");
        File parentFile = attachmentPathFile.getParentFile();
        // An existing file is kept; if it cannot be created, attachmentPathFile becomes null and
        // the forward fails.
        if (parentFile.exists() || parentFile.mkdirs()) {
            boolean created = false;
            try {
                created = attachmentPathFile.createNewFile() && attachmentPathFile.exists();
            } catch (IOException e) {
                Logger.e(Pair.create("MyBusinessFileStorage", "getOrCreateProcessPDFDownloadFile"), e,
                        "MY_BUSINESS", "process pdf file creation error");
            }
            // keep a file that already existed, drop it only when it could not be created
            if (!created && !attachmentPathFile.exists()) {
                attachmentPathFile = null;
            }
        } else {
            attachmentPathFile = null;
        }
        if (attachmentPathFile == null) {
            if (callback != null)
                callback.onFailed();
            currentProcessUUID = null;
            return;
        }
        String attachmentPath = attachmentPathFile.getAbsolutePath();
        processAttachmentItem.setAttachmentPath(attachmentPath);
        processAttachmentItem.setAttachmentSize(attachmentSizeInt);
        processAttachmentItem.setNetId(attachmentNetId);
        processAttachmentItem.setAttachmentStatus(1);
        processAttachmentItem.setUploadId(UUID.randomUUID().toString());
        // The row is inserted first and deleted again when sending network is unavailable, so a
        // forward that fails here leaves no download row.
        ProcessAttachmentDataProvider.getInstance().insertAttachment(processAttachmentItem);

        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create("ProcessForwardManager", "downloadPDF"), "MY_BUSINESS|PROCCESS_DOWNLOAD", "Network not available");
            ProcessAttachmentDataProvider.getInstance().deleteProcessAttachment(processAttachmentItem);
            if( callback != null)
                callback.onFailed();
            currentProcessUUID = null;
            return;
        }

        Logger.d(Pair.create("ProcessForwardManager", "downloadPDF"), "MY_BUSINESS|PROCCESS_DOWNLOAD", "Start pdf download");
        // Download progress and result go to a ProcessForwardCallback holding this manager, the
        // item and 0.
        DownloadServiceListener.INSTANCE.startDownload(processAttachmentItem, new ProcessForwardCallback(this, processAttachmentItem, 0));
    }

    /**
     * Uses the same exact process match as handleProcessPdfReady; on failure only the process id
     * is reset, the callback field is kept.
     */
    public final void handleProcessPdfFailure(String processUUID) {
        if (StringUtil.isBlank(processUUID) || !processUUID.equals(currentProcessUUID)) {
            Logger.d(Pair.create("ProcessForwardManager", "handleProcessPdfFailure"), "MY_BUSINESS|SIP", "Received ProcessPdfFailure request is not concerning the current process ");
            return;
        }

        Logger.d(Pair.create("ProcessForwardManager", "handleProcessPdfFailure"), "MY_BUSINESS|SIP", "Received ProcessPdfFailure request");

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        if(callback != null)
            callback.onFailed();
        currentProcessUUID = null;
    }
}
