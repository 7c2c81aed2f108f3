package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessSettingsManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;
import client.mobile.app.lib.framework.android.dialog.DialogHelper;
import client.mobile.app.tools.event.MainEvent;
import client.mobile.app.ui.adapter.AttachmentsAdapter;
import client.mobile.app.ui.layout.views.widget.AddressLocationFieldWidget;
import client.mobile.app.ui.layout.views.widget.DialogFieldWidget;
import client.mobile.app.ui.layout.views.widget.MyBusinessWidget;
import client.mobile.app.ui.layout.views.widget.UploadFileWidget;
import client.mobile.app.ui.model.ProcessFormData;
import client.mobile.app.ui.mybusiness.MyBusinessWidgetsManager;
import client.mobile.app.util.AttachmentUtils;
import client.mobile.app.util.StringUtils;
import java.util.ArrayList;
import java.util.List;

// Process form screen. It reacts to each incoming main event by refreshing, saving,
// dismissing dialogs or closing the screen.
public class ProcessFormActivity extends BaseActivity
        implements MBFloatingMenu.Listener,
        IAttachmentLoaderCallback,
        UploadFileAttachmentView.Listener,
        MyBusinessWidgetNfcActivity.Listener,
        LoaderManager.LoaderCallbacks {
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public MyBusinessWidgetsManager widgetContainer;
    public String processUuid;
    public RecipientDataItem recipientData;
    public int displayMode;
    public ScrollView scrollView;
    public ProcessFormData processData;
    public AddressLocationFieldWidget.AddressLocationListener addressLocationListener;
    public DialogFragment dialogFragment;
    public DialogFieldWidget.DialogCallback dialogCallback;
    public AlertDialog alertDialog2;
    public AlertDialog alertDialog;

    @Override
    public void onMainEventReceived(@Nullable MainEvent mainEvent) {
        if (mainEvent == null) {
            LOGGER.w(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MESSAGE",
                    "event is null, abort event received");
            return;
        }
        int actionEvent = mainEvent.action;
        Object mainEventData = mainEvent.data;

        LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MESSAGE",
                "event received with action = " + actionEvent);

        final String dataString;
        final String conditionString;

        switch (actionEvent) {
            case 2008:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_SYNC_DELETED");

                //Here we check if the deleted process is the current shown process
                if (mainEventData != null && ((List<String>) mainEventData).contains(processUuid)) {
                    //In this case, we finish the current process
                    finish();
                }
                break;
            case 2020:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_UPLOAD_ERROR");
                //We first check if the failed process is the current shown process
                if (mainEventData != null && ((Pair<String, String>) mainEventData).first.equals(processUuid)) {
                    //In this case, we display a toast to notify the user about the reason of failure
                    String failureActionStr = ((Pair<String, String>) mainEventData).second;
                    // The action name is mapped to a numeric code. Only codes 2, 3 and 4 show a
                    // toast, and any other code leaves the failure silent.
                    final int actionCode = ProcessAttachmentItem.ActionEnum.getValue(failureActionStr);
                    // This event may arrive off the main thread, so the toast is posted to the UI
                    // thread. The code is copied into a final local so the Runnable can read it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (actionCode) {
                                case 2:
                                    Toast.makeText(ProcessFormActivity.this, R.string.my_business_process_submission_failed, Toast.LENGTH_SHORT).show();
                                    break;
                                case 3:
                                    Toast.makeText(ProcessFormActivity.this, R.string.my_business_process_completion_failed, Toast.LENGTH_SHORT).show();
                                    break;
                                case 4:
                                    Toast.makeText(ProcessFormActivity.this, R.string.my_business_process_cancellation_failed, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
                break;
            case 2009:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_UPDATED");
                if (mainEventData != null) {
                    dataString = (String) mainEventData;
                    if (!StringUtils.isEmpty(dataString) && dataString.equals(processUuid)) {
                        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, dataString);
                        // The screen refreshes only when no sync is running on the process. While
                        // a sync is in progress the form keeps its current content, and a later
                        // event triggers the refresh.
                        if (processItem != null && processItem.getSyncInProgress() == 0) {
                            // The auto-save timer is stopped before reloading, so a pending save
                            // cannot write stale widget values over the freshly loaded process.
                            // The other refresh branches leave the timer running.
                            stopAutoSaveTimer();
                            // Every refresh path sets displayMode to 27 before calling
                            // refreshProcessContent, so the reloaded form is shown in that mode
                            // whatever mode it had before.
                            displayMode = 27;
                            processUuid = dataString;
                            refreshProcessContent();
                        }
                    }
                }
                break;
            case 2018:
            case 2019:
            case 2023:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_UPLOAD_STARTED OR PROCESS_UPLOAD_FAILURE OR PROCESS_DOWNLOAD_STARTED");
                if (mainEventData != null) {
                    dataString = (String) ((Pair<String, String>) mainEventData).first;
                    conditionString = (String) ((Pair<String, String>) mainEventData).second;
                    if (!StringUtils.isEmpty(dataString) && dataString.equals(processUuid)
                            && !conditionString.equals("draft")) {
                        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, dataString);
                        if (processItem != null && processItem.getSyncInProgress() == 0) {
                            displayMode = 27;
                            processUuid = dataString;
                            refreshProcessContent();
                        }
                    }
                }
                break;
            case 2024:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_DOWNLOAD_FAILURE");
                if (mainEventData != null) {
                    dataString = (String) ((Pair<String, String>) mainEventData).first;
                    conditionString = (String) ((Pair<String, String>) mainEventData).second;
                    if (!StringUtils.isEmpty(dataString) && dataString.equals(processUuid)
                            && !conditionString.equals("draft")) {
                        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, dataString);
                        if (processItem != null && processItem.getSyncInProgress() == 0
                                && (processItem.getDownloadedDraftVersion() > 0 || processItem.getDownloadedVersion() > 0)) {
                            displayMode = 27;
                            processUuid = dataString;
                            refreshProcessContent();
                        }
                    }
                }
                break;

            case 2025:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_FILES_DOWNLOADED");
                if (mainEventData != null) {
                    dataString = (String) ((Pair<String, String>) mainEventData).first;
                    if (!StringUtils.isEmpty(dataString) && dataString.equals(processUuid)) {
                        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, dataString);
                        if (processItem != null && processItem.getSyncInProgress() == 0) {
                            displayMode = 27;
                            processUuid = dataString;
                            // refreshProcessContent runs before processData.state is read. The
                            // dialog decision is therefore based on the state of the reloaded
                            // process, not the one shown before.
                            refreshProcessContent();
                            boolean isMultiSignUpProcess = false;
                            // Current version 0 with draft version 1 is treated as the
                            // multi-sign-up case, and no "new in-progress process" dialog is shown
                            // for it.
                            if (processItem.getCurrentVersion() == 0 && processItem.getCurrentDraftVersion() == 1) {
                                isMultiSignUpProcess = true;
                            }
                            if (processData.state == 1 && !isMultiSignUpProcess) {
                                // Any previous notice dialog is dismissed first, so repeated
                                // downloads never stack several copies of the same dialog.
                                if (alertDialog2 != null) {
                                    alertDialog2.dismiss();
                                    alertDialog2 = null;
                                }
                                // A canceled process gets no "new in-progress process available"
                                // notice, even when its state is 1.
                                if (!"canceled".equals(processItem.getStatus())) {
                                    alertDialog2 = DialogHelper.showDialog(
                                            this, null, getString(R.string.my_Business_new_in_progress_process_available),
                                            R.string.global_positive, 0, true,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }, null);
                                }
                            }
                        }
                    }
                }
                break;
            case 2034:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : ALLOW_MY_BUSINESS_FEATURE_CHANGED");
                DialogHelper.finishActivity(this, CommonUtil.TransitionAnimationEnum.NO_TRANSITION, -1);
                break;
            case 2078:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : APPLICATION_BECAME_ON_BACKGROUND");
                //Save process
                autoSaveProcess();
                break;
            case 2083:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROC_AUTO_SAVE_FEATURE_CHANGED");
                if (mainEventData != null) {
                    // The payload is a Pair of new and old auto-save values. When the feature
                    // turns on, the timer follows the stored setting. When it turns off, the timer
                    // restarts only if the feature was on before and the stored setting still
                    // enables it. Nothing here stops the timer in the off case.
                    boolean newAutoSaveValue = (boolean) ((Pair<Boolean, Boolean>) mainEventData).first;
                    boolean oldAutoSaveValue = (boolean) ((Pair<Boolean, Boolean>) mainEventData).second;
                    boolean isProcessAutoSaveEnable = STWMyBusinessSettingsManager.getInstance().isProcessAutoSaveEnabled(this);
                    if (newAutoSaveValue) {
                        if (isProcessAutoSaveEnable) {
                            restartProcAutoSaveTimer();
                        } else {
                            stopAutoSaveTimer();
                        }
                    } else {
                        if (oldAutoSaveValue) {
                            if (isProcessAutoSaveEnable) {
                                restartProcAutoSaveTimer();
                            }
                        }
                    }
                }
                break;
            case 2084:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_CANCEL_REPEAT_SUCCESS :" + mainEventData);
                if (mainEventData != null) {
                    dataString = (String) mainEventData;
                    if (!StringUtils.isEmpty(dataString) && dataString.equals(processUuid)) {
                        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, dataString);
                        if (processItem != null && processItem.getSyncInProgress() == 0) {
                            displayMode = 27;
                            processUuid = dataString;
                            refreshProcessContent();
                        }
                    }
                }
                break;
            // A successful schedule cancel closes this screen when the UUID matches. A successful
            // repeat cancel, in 2084 above, only reloads the form.
            case 2085:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_CANCEL_SCHEDULE_SUCCESS :" + mainEventData);
                if (mainEventData != null) {
                    dataString = (String) mainEventData;
                    if (!StringUtils.isEmpty(dataString) && dataString.equals(processUuid)) {
                        finish();
                    }
                }
                break;
            case 2086:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_OWNER_CHANGED");
                if (mainEventData != null) {
                    dataString = (String) mainEventData;
                    // processUuid must be non-null here, since equals is called on it. The
                    // lead-overridden dialog is shown before the reload, and its reference is kept
                    // in alertDialog so event 2090 can dismiss it later.
                    if (processUuid.equals(dataString)) {
                        showLeadOverriddenDialog();
                        displayMode = 27;
                        refreshProcessContent();
                    }
                }
                break;
            case 2088:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "ACTION : PROCESS_OWN_SUCCESS");
                if (mainEventData != null) {
                    String receivedProcessUUID = (String) mainEventData;
                    // The own-process results compare against processData.processUuid rather than
                    // the processUuid field. If that value is empty, the screen closes immediately
                    // and return skips the rest of the handler.
                    String currentProcessUUID = processData.processUuid;
                    LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "receivedProcessUUID : " + receivedProcessUUID);
                    LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "currentProcessUUID : " + currentProcessUUID);
                    if (StringUtils.isEmpty(currentProcessUUID)) {
                        LOGGER.w(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "CurrentProcessUUID is empty");
                        finish();
                        return;
                    }
                    if (!currentProcessUUID.equals(receivedProcessUUID)) { // Not the same process
                        LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "The current process is not concerned by the received action");
                        break;
                    }
                    displayMode = 27;
                    processUuid = currentProcessUUID;
                    refreshProcessContent();
                }
                break;
            case 2087:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "ACTION : PROCESS_OWN_FAILURE");
                if (mainEventData != null) {
                    String receivedProcessUUID = (String) mainEventData;
                    String currentProcessUUID = processData.processUuid;
                    LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "receivedProcessUUID : " + receivedProcessUUID);
                    LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "currentProcessUUID : " + currentProcessUUID);
                    if (StringUtils.isEmpty(currentProcessUUID)) {
                        LOGGER.w(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "CurrentProcessUUID is empty");
                        finish();
                        return;
                    }
                    if (!currentProcessUUID.equals(receivedProcessUUID)) { // Not the same process
                        LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "The current process is not concerned by the received action");
                        break;
                    }
                    displayMode = 27;
                    processUuid = currentProcessUUID;
                    refreshProcessContent();
                    // The failure message is looked up for action code 3. A 0 result means there
                    // is no message, and no toast is shown.
                    int messageResId = getActionFailedMessageResId(3);
                    if (messageResId != 0) {
                        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2016:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "ACTION : PROCESS_UPDATE_SUCCESS");
                if (mainEventData != null) {
                    String receivedProcessUUID = ((Pair<String, String>) mainEventData).first;
                    String lastProcessAction = ((Pair<String, String>) mainEventData).second;
                    String currentProcessUUID = processData.processUuid;
                    LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "receivedProcessUUID : " + receivedProcessUUID);
                    LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "currentProcessUUID : " + currentProcessUUID);
                    if (!StringUtils.isEmpty(currentProcessUUID) && currentProcessUUID.equals(receivedProcessUUID)) {
                        // For a non-draft update the whole form is reloaded from storage. For a
                        // draft update the widgets keep their on-screen values, and only the
                        // attachment paths are rebound to the process files.
                        if (!"draft".equals(lastProcessAction)) {
                            displayMode = 27;
                            processUuid = receivedProcessUUID;
                            refreshProcessContent();
                        } else {
                            //Save changes
                            LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "Save changes...");
                            List<MyBusinessWidget> allMBWidgets = widgetContainer.getWidgets();
                            if (allMBWidgets != null) {
                                for (MyBusinessWidget mbWidget : allMBWidgets) {
                                    // Every widget saves its value first, so its current input is
                                    // stored before any attachment list is rebuilt.
                                    mbWidget.saveValue();
                                    if ("file".equals(mbWidget.getType())) {
                                        UploadFileWidget uploadFileWidget = (UploadFileWidget) mbWidget;
                                        LOGGER.d(Pair.create("UploadFiledWidget", "refreshAttachmentList"),
                                                "MY_BUSINESSWIDGET", "refreshAttachmentList");
                                        AttachmentsAdapter adapter = uploadFileWidget.attachmentsAdapter;
                                        if (adapter != null) {
                                            List<BaseAttachment> currentAttachments = adapter.getAttachments();
                                            ArrayList<BaseAttachment> refreshedAttachments = new ArrayList<>();
                                            if (currentAttachments != null) {
                                                // Point each attachment and its thumbnail to the files of the process
                                                for (BaseAttachment attachment : currentAttachments) {
                                                    String attachmentPath = attachment.getAttachmentPath();
                                                    String thumbnailPath = attachment.getThumbnailPath();
                                                    // An attachment path is rewritten only when it has
                                                    // an extension. The new file name is the attachment
                                                    // id plus the old extension, placed in the process's
                                                    // file folder. For example, id "a1" with path
                                                    // ".../x.jpg" becomes "a1.jpg". A path without a dot
                                                    // keeps its old location.
                                                    if (!StringUtils.isEmpty(attachmentPath) && attachmentPath.contains(".")) {
                                                        String fileName = attachment.getAttachmentId()
                                                                + attachmentPath.substring(attachmentPath.lastIndexOf("."));
                                                        attachment.setAttachmentPath(STWProcessManager.getInstance()
                                                                .getAttachmentFilePath(uploadFileWidget.processUuid, fileName));
                                                    }
                                                    // A thumbnail is repointed only if it already had a
                                                    // path. Its name comes from the attachment id alone,
                                                    // not from the old file name.
                                                    if (!StringUtils.isEmpty(thumbnailPath)) {
                                                        String thumbnailName = AttachmentUtils.getThumbnailFileName(attachment.getAttachmentId());
                                                        attachment.setThumbnailPath(STWProcessManager.getInstance()
                                                                .getAttachmentFilePath(uploadFileWidget.processUuid, thumbnailName));
                                                    }
                                                    refreshedAttachments.add(attachment);
                                                }
                                                AttachmentsAdapter refreshedAdapter = uploadFileWidget.attachmentsAdapter;
                                                // The adapter's old list is cleared, or replaced
                                                // with an empty one, and then replaced by the
                                                // converted refreshed list. The adapter is notified
                                                // afterwards, so the list view redraws from the new
                                                // paths.
                                                List<BaseAttachment> oldAttachments = refreshedAdapter.attachments;
                                                if (oldAttachments != null) {
                                                    // The refreshed attachments are the same objects
                                                    // that were in the old list. Clearing the old list
                                                    // empties that container only; it does not affect
                                                    // the refreshedAttachments copy.
                                                    oldAttachments.clear();
                                                } else {
                                                    refreshedAdapter.attachments = new ArrayList<>();
                                                }
                                                refreshedAdapter.attachments = DialogHelper.toAttachmentList(refreshedAttachments);
                                                uploadFileWidget.attachmentsAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 2090:
                if (mainEventData != null) {
                    String processUUID = (String) mainEventData;
                    if (processUuid.equals(processUUID)) {
                        // Only a dialog that is currently showing is dismissed. The reference
                        // itself is kept.
                        if (alertDialog != null && alertDialog.isShowing()) {
                            LOGGER.i(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "dismiss Take The Lead Overwritten dialog");
                            alertDialog.dismiss();
                        }
                    }
                }
                break;
            case 2096:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : EXTERNAL_DB_DATA");
                // For external DB data, a null payload or a UUID mismatch makes the whole handler
                // return rather than break. Nothing follows the switch, so the two have the same
                // effect.
                Pair<String, Pair<String, Object>> dataPair = (Pair<String, Pair<String, Object>>) mainEventData;
                if (dataPair == null) {
                    LOGGER.w(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "dataPair is null");
                    return;
                }
                String processUUID = dataPair.first;
                if (!processUuid.equals(processUUID)) {
                    LOGGER.w(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "the processUUID does not correspond to this current process");
                    return;
                }
                Pair<String, Object> dbData = dataPair.second;
                if (dbData != null) {
                    String widgetName = dbData.first;
                    // The data targets one widget by name. If no widget has that name, the data is
                    // logged and dropped. A non-null dbData.second must be of type f.j.d.r, or the
                    // cast throws.
                    MyBusinessWidget mbWidget = widgetContainer.getWidgetByName(widgetName);
                    if (mbWidget != null) {
                        mbWidget.setExternalData(((f.j.d.r) dbData.second).toString());
                    } else {
                        LOGGER.w(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "mbWidget is null");
                    }
                }
                break;

        }
    }

}
