/*
 * Tracks one duplicate-values operation at a time in public fields of a shared instance, so a new
 * start overwrites the previous operation. startProcessDuplicateValuesOperation stores the
 * template, process, widget key and listener, then sendProcessDuplicateValuesRequest queues a
 * request through SipManager and arms a 20-second timeout. handleProcessDuplicateValuesSuccess
 * takes reply headers for the same template, cancels the timeout, creates a zip target file,
 * records it as an attachment row and starts its download. Failures here, and a change to the
 * current template, go through notifyFailure, which cancels the timer, gives the listener an error
 * code and the widget key, then clears the stored state.
 */
package app.mybusiness;

import app.attachment.download.DownloadServiceListener;
import app.beacon.SipResponseCallback;
import app.media.CommonUtil;
import app.media.StringUtil;
import app.sip.RequestContext;
import app.sip.ResultCallback;
import app.sip.SipManager;
import app.sip.request.BaseRequest;
import app.sip.request.MyBusinessRequest;
import app.storage2.AppStorage;
import app.util.StringUtils;

import account.response.ResponseResolver;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureString;

import core.SdkEnvironment;
import device2.NetworkManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DuplicateValueManager {

    /**
     * 20 seconds, that is 20000 ms: how long a queued request may go unanswered before its
     * callback is sent the timeout error.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);

    public AttachmentDownloadTask pendingRequest;

    /**
     * Set from the duplicates list through CommonUtil.copyList when an operation starts and nulled
     * by cleanUp.
     */
    public ArrayList duplicateValues;

    /**
     * Widget key of the current operation; notifyFailure hands it to the listener before cleanUp
     * nulls it.
     */
    public String attachmentKey;

    public static DuplicateValueManager instance;

    /**
     * Receives onError; set at each start and nulled after the first failure report, so any later
     * failure for the same operation reaches no listener.
     */
    public ProcessDownloadCallback2 listener;

    public String processUUID;

    /**
     * Template of the current operation. A reply whose templateid header does not match it after
     * trimming is ignored, and handleTemplateChange fails the operation when the changed template
     * matches it.
     */
    public String templateUUID;

    /**
     * Timer for the pending request; cleared when a new request is sent, when a matching reply
     * arrives or when a failure is reported.
     */
    public Handler timeoutHandler;


    public static DuplicateValueManager getInstance() {
        synchronized (DuplicateValueManager.class) {
            if (null == instance) {
                instance = new DuplicateValueManager();
            }
        }
        return instance;
    }

    /**
     * Stores the operation state and sends the request; a blank templateUUID fails with code 3
     * after the listener is stored, so that listener is notified.
     */
    public final void startProcessDuplicateValuesOperation(String templateUUID, String processUUID, String widgetUUID, Object entryValue, List duplicates, ProcessDownloadCallback2 listener) {
        Logger.d(Pair.create("ProcessDuplicationValueManager", "startProcessDuplicationValueOperation"), "MY_BUSINESS_PROCESS",
                StringUtils.concat("templateUuid ", templateUUID, " processUuid ", processUUID));
        this.listener = listener;
        // The widget key is stored before the template check, so even the blank-template failure
        // is reported with this key.
        this.attachmentKey = widgetUUID;
        if (StringUtil.isBlank(templateUUID)) {
            Logger.w(Pair.create("ProcessDuplicationValueManager", "startProcessDuplicationValueOperation"), "MY_BUSINESS_PROCESS", "templateUUID is null!");
            notifyFailure(3);
            return;
        }
        try {
            // The body maps the widget key to the entered value, e.g. widgetUUID "w1" and
            // entryValue 5 give {"w1":5}; put throws JSONException for a null key or a non-finite
            // number, which fails the operation with code 3.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(widgetUUID, entryValue);
            this.templateUUID = templateUUID;
            this.processUUID = processUUID;
            this.duplicateValues = CommonUtil.copyList(duplicates);
            this.attachmentKey = widgetUUID;
            sendProcessDuplicateValuesRequest(templateUUID, jsonObject);
        } catch (JSONException e) {
            notifyFailure(3);
            Logger.e(Pair.create("ProcessDuplicationValueManager", "sendProcessDuplicateValuesRequest"), e, "MY_BUSINESS_PROCESS", "JSONException ");

        }
    }

    public final void sendProcessDuplicateValuesRequest(String templateUUID, JSONObject json) {
        // Without sending network the operation fails with code 1 and nothing is queued or timed.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create("ProcessDuplicationValueManager", "sendProcessDuplicateValuesRequest"), "MY_BUSINESS|PROCCESS_DOWNLOAD", "no network");
            notifyFailure(1);
            return;
        }
        // One random id serves as both the RequestId header and the request uuid, so the timeout
        // can remove exactly this request from the SipManager queue.
        String requestId = UUID.randomUUID().toString();

        Context context = SdkEnvironment.sdkState.context;
        HashMap headerData = com.facebook.imagepipeline.nativecode.b_2.serviceRequestHeaders("ProcessDuplicateValuesRequest");
        headerData.put("RequestId", requestId);
        headerData.put("TemplateId", templateUUID);

        HashMap data = new HashMap();
        // The whole widget-to-value object travels under the WidgetUuids key.
        data.put("WidgetUuids", json);
        BaseRequest request = new MyBusinessRequest(context, headerData, data);
        request.uuid = requestId;

        ResponseResolver resolver = new ResponseResolver(false);
        SipResponseCallback callback = new SipResponseCallback(this, 4);
        RequestContext requestContext = new RequestContext(request, callback, resolver);
        SipManager.getInstance().addRequest(requestContext);

        // Cancelling the previous timer first keeps a single pending timeout, so an earlier
        // request's timer cannot fire into this operation.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, and the timeout runs on that thread.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // No answer in time: the request leaves the queue and its callback gets the error, as
                // SipManager does when it fails a request (part3: handleError).
                SipManager.getInstance().removeRequestFromQueue(request.uuid);
                ResultCallback.deliver(requestContext.provider, 2, requestContext);
            }
        }, TIMEOUT_MILLIS);
    }

    public final void handleProcessDuplicateValuesSuccess(Map headersData) {
        // Header keys are read in lower case: templateid selects the operation, attachmentid and
        // attachmentsize describe the file to fetch.
        String templateUUID = (String) headersData.get("templateid");
        String attachmentNetId = (String) headersData.get("attachmentid");
        String attachmentSize = (String) headersData.get("attachmentsize");
        int attachmentSizeInt;
        // A missing or non-numeric size becomes -1, e.g. "2048" gives 2048 while null or "2k"
        // gives -1; the item is still created with that size.
        try {
            attachmentSizeInt = Integer.valueOf(attachmentSize);
        } catch (Exception e) {
            attachmentSizeInt = -1;
        }

        // A blank or foreign template id is dropped without touching the timer, so the current
        // operation can still time out.
        if (StringUtil.isBlank(templateUUID) || !StringUtil.equalsTrimmed(this.templateUUID, templateUUID)) {
            Logger.w(Pair.create("ProcessDuplicationValueManager", "handleProcessDuplicateValuesSuccess"), "MY_BUSINESS_PROCESS",
                    StringUtils.concat("not same template id  received ", templateUUID, " current ", this.templateUUID));
            return;
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        ProcessAttachmentItem processAttachmentItem = new ProcessAttachmentItem();
        // Action -1 and transfer type 1 are stored as given; no process UUID is set on this item.
        processAttachmentItem.setAction(-1);
        processAttachmentItem.setTransferType(1L);
        Logger.d(Pair.create("MyBusinessFileStorage", "getOrCreateDuplicateValuesZipFile"), "MY_BUSINESS",
                Intrinsics.stringPlus("MyBusinessFileStorage ", templateUUID));
        String secureName = SecureString.createSecureString(templateUUID);
        String storagePath = AppStorage.getStoragePath();
        char separatorChar = File.separatorChar;
        // Target path is <storage path>/process-temp/duplicate-<secure string of the template
        // id>.zip.
        String tempDir = storagePath + separatorChar + "process-temp";
        String filePath = tempDir + separatorChar + "duplicate-" + secureName;
        File attachmentPathFile = SecureFile.createSecureFile(filePath + ".zip");
        File parentFile = attachmentPathFile.getParentFile();
        // An existing file is kept; if the directory or file cannot be made, attachmentPathFile
        // becomes null and the operation fails.
        if (parentFile.exists() || parentFile.mkdirs()) {
            boolean created = false;
            try {
                created = attachmentPathFile.createNewFile() && attachmentPathFile.exists();
            } catch (IOException e) {
                Logger.e(Pair.create("MyBusinessFileStorage", "getOrCreateDuplicateValuesZipFile"), e,
                        "MY_BUSINESS", "template zip file creation error");
            }
            // keep a file that already existed, drop it only when it could not be created
            if (!created && !attachmentPathFile.exists()) {
                attachmentPathFile = null;
            }
        } else {
            attachmentPathFile = null;
        }
        if (attachmentPathFile == null) {
            notifyFailure(3);
            return;
        }
        String attachmentPath = attachmentPathFile.getAbsolutePath();
        processAttachmentItem.setAttachmentPath(attachmentPath);
        processAttachmentItem.setAttachmentSize(attachmentSizeInt);
        processAttachmentItem.setNetId(attachmentNetId);
        // The row is inserted with status 1 and a fresh upload id before the network check, and
        // the same item object is then passed to the download.
        processAttachmentItem.setAttachmentStatus(1);
        processAttachmentItem.setUploadId(UUID.randomUUID().toString());
        ProcessAttachmentDataProvider.getInstance().insertAttachment(processAttachmentItem);

        downloadProcessDuplicateValue(processAttachmentItem);
    }

    /**
     * Without sending network it fails with code 1 and the row inserted by the caller stays;
     * otherwise DownloadServiceListener downloads the item and reports to a
     * DuplicationDownloadListener bound to this manager.
     */
    private void downloadProcessDuplicateValue(@NonNull ProcessAttachmentItem item) {
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create("ProcessDuplicationValueManager", "downloadProcessDuplicateValues"), "MY_BUSINESS|PROCCESS_DOWNLOAD", "listen to network until become available then start retry download attachments");
            notifyFailure(1);
            return;
        }
        DownloadServiceListener.INSTANCE.startDownload(item, new DuplicationDownloadListener(this));

    }

    /**
     * Blank ids are ignored; a change to the running operation's template (trimmed match) fails it
     * with code 4, while changes to other templates do nothing.
     */
    public final void handleTemplateChange( String templateUUID) {
        if (StringUtil.isBlank(templateUUID)) {
            return;
        }

        if (StringUtil.equalsTrimmed(templateUUID, this.templateUUID)) {
            notifyFailure(4);
        }
    }

    /**
     * Codes used in this class: 1 for no network, 3 for a blank template, a JSON error or a file
     * that cannot be created, 4 for a template change; the timeout instead delivers 2 through the
     * request callback.
     */
    public final void notifyFailure(int error) {
        Logger.i(Pair.create("ProcessDuplicationValueManager", "processDuplicateValuesOperationFailed"), "MY_BUSINESS",
                ConfigurationLabelHelper.getLabel("process Duplicate Values failed ", error));

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        // The listener and key are read before cleanUp nulls them, which is why the report comes
        // first.
        if (null != listener) {
            listener.onError(error, attachmentKey);
        }
        cleanUp();
    }

    /**
     * Resets the operation fields; the timer has already been cancelled by notifyFailure just
     * before this call.
     */
    private void cleanUp() {
        templateUUID = null;
        listener = null;
        processUUID = null;
        duplicateValues = null;
        attachmentKey = null;
    }

}
