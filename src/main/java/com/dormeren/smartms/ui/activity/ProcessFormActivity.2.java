package com.dormeren.smartms.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessSettingsManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSnakeInfo;
import com.teamontherun.R;

import ext.smart.core.lib.framework.api.device.DialogHelper;
import ext.smart.core.ui.activity.AutoSaveTask;
import ext.smart.core.ui.dialog.MyBusinessNotAllowedRecipientsDialogFragment;
import ext.smart.core.ui.model.ProcessFormData;
import ext.smart.core.ui.view.mybusiness.widget.LocationAttachmentWidget;
import ext.smart.core.ui.view.mybusiness.widget.NfcFieldWidget;
import ext.smart.core.ui.widgets.MyBusinessWidgetsManager;
import ext.smart.core.util.MimeTypeUtil;
import ext.smart.core.util.PhoneNumberUtils;
import ext.smart.core.util.StringUtils;
import f.j.d.j_2;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * Activity that displays a MyBusiness smart-form.
 * The process can be new, existing or a preview.
 */
public class ProcessFormActivity extends BaseActivity implements MBFloatingMenu.OnItemSelectedListener, IAttachmentLoaderCallback,
        UploadFileAttachmentView.Callback, MyBusinessWidgetNfcActivity.NfcCallback, LoaderManager.LoaderCallbacks {

    public NfcFieldWidget.Listener callbackNfc;

    public LocationAttachmentWidget.Callback locationAttachCallback;

    /**
     * The uuid of the process
     */
    public String processUuid;

    /**
     * The display mode of the process
     */
    public int displayMode;

    /**
     * The uuid of the process form template
     */
    public String templateUuid;

    public MyBusinessAutoCompleteTextView processNameInput;

    public CustomFontTextView processNameLabel;

    public ProcessFormData processData;

    public TextView labelTv;
    public TextView infoTv;
    public RecipientDataItem recipientData;

    public MyBusinessSnakeInfo snakeInfo;

    public Timer timer;
    public TimerTask task;

    public MyBusinessWidgetsManager widgetContainer;

    public LinearLayout contentLayout;
    public Toolbar toolbar;
    public LinearLayout rootLayout;
    public MyBusinessSectionsView sectionsView;
    public ScrollView scrollView;

    public ArrayList<PhoneItem> customSelectedPhoneItems = null;

    public ArrayList<ContactItem> customSelectedItems = null;

    public boolean autoSaveEnabled = true;


    // ---- Listeners ----

    /**
     * Implementation of the callback of data loading, and data binding
     * to UI components, when task ends
     */
    public void onProcessLoaded(@NonNull Pair<ProcessFormData, Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>>> data) {
        STWLoggerHelper.LOGGER.i(new Pair<>("ProcessFormActivity", "onLoadFinished"), "MY_BUSINESS", "End initialize process task");

        // Auto-save is switched off while the loaded data is bound to the form, so that filling
        // the widgets is not taken for a user edit.
        autoSaveEnabled = false;
        ProcessFormData pfData;

        if (data != null) {
            pfData = data.first;

            ArrayList<PhoneItem> participantPhoneList = null;
            ArrayList<ContactItem> participantContactList = null;

            if (data.second != null) {
                // The casts assume the loader result carries ArrayLists. A null inner pair leaves
                // both lists null in the recipient data.
                participantPhoneList = (ArrayList<PhoneItem>) data.second.first;
                participantContactList = (ArrayList<ContactItem>) data.second.second;
            }

            recipientData = new RecipientDataItem(participantPhoneList, participantContactList);

        } else {
            pfData = null;
        }

        // When the loader gave no data, or the pair's first element was null, the activity closes.
        if (pfData == null) {
            STWLoggerHelper.LOGGER.e(new Pair<>("ProcessFormActivity", "onLoadFinished"), "MY_BUSINESS", "could not open process");
            finish();
            return;
        }

        processUuid = pfData.processUuid;
        templateUuid = pfData.templateUuid;
        processData = pfData;

        setAnalyticsScreenName(processUuid);


        // The widget manager is kept across reloads, so a refresh reuses the same instance.
        if (widgetContainer == null) {
            widgetContainer = new MyBusinessWidgetsManager();
        }


        // 26 opens a new process, 27 and 29 open an existing one, and 39 opens a preview. Any
        // other mode only dismisses the dialog and builds no form.
        switch (displayMode) {
            case 26:
                // New process
                openNewProcess(processUuid);
                break;
            case 27:
            case 29:
                // Existing process
                openExistingProcess(pfData);
                break;
            case 39:
                // Preview process
                openPreviewProcess(pfData);
                break;
            default:
                dismissDialogFragment();
        }

    }

    /**
     * Opens a new process :
     * Fill the UI components with template data, and allow end-user to edit it
     *
     * @param uuid The uuid of the process
     */
    private void openNewProcess(String uuid) {
        processNameInput.setVisibility(View.VISIBLE);
        labelTv.setVisibility(View.GONE);
        infoTv.setVisibility(View.GONE);
        String processNameVisibleLabel = getString(R.string.my_business_process_name) + " *";
        processNameLabel.setText(processNameVisibleLabel);

        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, uuid);

        if (processItem != null) {
            processNameInput.setText(processItem.getLabel());
            labelTv.setText(processItem.getLabel());
        }

        // Display the smart form
        String title = (String) processData.properties.get("label");
        toolbar.setTitle(title);

        widgetContainer.processUuid = processData.processUuid;

        JSONObject jsonForm = processData.jsonForm;

        // Without a stored process item the form is built against version 0.
        int currentVersion = processItem != null ? processItem.getCurrentVersion() : 0;
        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openNewProcess"), "MY_BUSINESS", "Parse json form and create view...");
        widgetContainer.buildForm(this,
                jsonForm,
                null,
                processData.displayMode,
                rootLayout,
                sectionsView,
                scrollView,
                currentVersion,
                templateLoadedListener);
    }

    /**
     * Opens an existing process from database given the current form data
     *
     * @param pfData current process form data
     */
    private void openExistingProcess(ProcessFormData pfData) {

        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, pfData.processUuid);

        if (processItem == null) {
            STWLoggerHelper.LOGGER.w(new Pair<>("ProcessFormActivity", "checkReadVersion"), "MY_BUSINESS_PROCESS", "could not open process, process not found");
        } else {
            ArrayList<ProcessItem> processItems = new ArrayList<>();
            processItems.add(processItem);

            STWProcessManager.getInstance().markProcessesAsRead(this, processItems, null);
        }

        contentLayout.setVisibility(View.VISIBLE);
        snakeInfo.reset();


        // The process is fetched again here, independently of the lookup above. A null result
        // skips all form building, and the loading dialog is not dismissed on this path.
        ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, pfData.processUuid);
        if (process != null) {
            Map<String, Object> properties = pfData.properties;
            if (properties != null) {
                String title = (String) properties.get("label");
                toolbar.setTitle(title);
            }
            int displayMode = pfData.displayMode;


            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "displayMode : " + displayMode);


            // Display mode 2 is the read-only view. The name is shown as a plain label with the
            // initiator, not as an editable input.
            if (displayMode == 2) {
                ProcessAttachmentItem processAttachmentItem = pfData.processAttachment;
                if (processAttachmentItem != null) {

                    // Forwarded attachments need no status message. Every other action is checked
                    // for an error to show in the snake bar.
                    if (ProcessAttachmentItem.ActionEnum.FORWARD.getValue() != processAttachmentItem.getAction()) {

                        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "exit processAttachment with action : " + processAttachmentItem.getAction());


                        long transferType = processAttachmentItem.getTransferType();
                        int version = processAttachmentItem.getVersion();
                        int action = processAttachmentItem.getAction();

                        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "exit processAttachment with transferType : " + transferType);
                        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "exit processAttachment with version : " + version);

                        boolean isNetworkAvailable = DialogHelper.isNetworkAvailable(this);
                        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", " isNetworkAvailable : " + isNetworkAvailable);


                        // A result of 0 means there is no message to show.
                        int errorMessageId = getProcessErrorMessageResId(processAttachmentItem.getAttachmentStatus(), transferType, action, isNetworkAvailable);


                        if (errorMessageId != 0) {
                            snakeInfo.setInfoText(errorMessageId);
                            if (snakeInfo.getVisibility() != View.VISIBLE) {
                                snakeInfo.setVisibility(View.VISIBLE);
                            }
                        }

                        // With transfer type 1 and version 1, the form content is hidden. Because
                        // contentLayout is then not visible, the form is not built below and only
                        // the dialog is dismissed.
                        if (transferType == 1 && version == 1) {
                            contentLayout.setVisibility(View.INVISIBLE);
                        }

                    }

                }


                processNameLabel.setText(getString(R.string.my_business_process_name));
                processNameInput.setVisibility(View.GONE);
                labelTv.setVisibility(View.VISIBLE);
                labelTv.setText(process.getLabel());

                infoTv.setVisibility(View.VISIBLE);

                if (process.isIAmInitiator()) {
                    infoTv.setText(String.format("%s %s", getString(R.string.my_business_status_tab_started), getString(R.string.my_business_sender_name_me)));
                } else {
                    infoTv.setText(String.format("%s %s", getString(R.string.my_business_status_tab_started), process.getInitiatorName()));
                }
            } else {

                String processNameVisibleLabel = getString(R.string.my_business_process_name) + " *";
                processNameLabel.setText(processNameVisibleLabel);

                infoTv.setVisibility(View.GONE);
                if (!StringUtils.isNullOrEmpty(process.getLabel())) {
                    processNameInput.setText(process.getLabel());
                    labelTv.setText(process.getLabel());
                }

                processNameInput.setVisibility(View.VISIBLE);
                labelTv.setVisibility(View.GONE);


                STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "download draft version: " + process.getDownloadedDraftVersion());
                STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "download version: " + process.getDownloadedVersion());

                // The attachment status is only checked when neither a draft nor a published
                // version has been downloaded yet. In that case the name is shown as a label
                // instead of an input.
                if (process.getDownloadedDraftVersion() == 0 && process.getDownloadedVersion() == 0) {

                    ProcessAttachmentItem processAttachmentItem = pfData.processAttachment;
                    if (processAttachmentItem != null && processAttachmentItem.getTransferType() == 1) {
                        if (ProcessAttachmentItem.ActionEnum.FORWARD.getValue() != processAttachmentItem.getAction()) {

                            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "exit processAttachment with action : " + processAttachmentItem.getAction());


                            long transferType = processAttachmentItem.getTransferType();
                            int version = processAttachmentItem.getVersion();
                            int action = processAttachmentItem.getAction();

                            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "exit processAttachment with transferType : " + transferType);
                            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "exit processAttachment with version : " + version);

                            boolean isNetworkAvailable = DialogHelper.isNetworkAvailable(this);
                            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", " isNetworkAvailable : " + isNetworkAvailable);


                            int errorMessageId = getProcessErrorMessageResId(processAttachmentItem.getAttachmentStatus(), transferType, action, isNetworkAvailable);


                            if (errorMessageId != 0) {
                                snakeInfo.setInfoText(errorMessageId);
                                if (snakeInfo.getVisibility() != View.VISIBLE) {
                                    snakeInfo.setVisibility(View.VISIBLE);
                                }
                            }
                            labelTv.setVisibility(View.VISIBLE);
                            processNameInput.setVisibility(View.GONE);

                        }
                    }
                }
            }


            widgetContainer.processUuid = pfData.processUuid;
            // The form is built only while the content is visible. The INVISIBLE state set above
            // for transfer type 1 version 1 skips the build.
            if (contentLayout.getVisibility() == View.VISIBLE) {
                JSONObject jsonForm = pfData.jsonForm;
                JSONObject jsonData = pfData.jsonData;
                STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS", "Parse json form and create view...");
                widgetContainer.buildForm(this,
                        jsonForm,
                        jsonData,
                        pfData.displayMode,
                        rootLayout,
                        sectionsView,
                        scrollView,
                        process.getCurrentVersion(),
                        this.templateLoadedListener);
            } else {
                dismissDialogFragment();
            }

        }

        // This runs after every existing-process open, whichever branch was taken above, and even
        // when the process lookup above returned null. It re-reads the process by
        // this.processUuid, which onProcessLoaded set from the loaded form data.
        ProcessItem processItem1 = STWProcessManager.getInstance().getProcessByUuid(this, this.processUuid);
        if (processItem1 == null) {
            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "showPopupNotAllowedRecipients"), "MY_BUSINESS", "processItem is null");
            return;
        }

        // The sender is stored with an "@" suffix. Only the part before the first "@" is
        // normalised and looked up as a phone number. A sender with no "@" is used whole.
        String senderNumber = processItem1.getSender().split("@")[0];
        senderNumber = PhoneNumberUtils.normalize(MainApplication.getContext(), senderNumber);
        PhoneItem phonesender = STWContactManager.getInstance().getPhoneByNumber(MainApplication.getContext(), senderNumber);
        PhoneItem userPhone = STWAccountSettings.getInstance().getUserPhone(MainApplication.getContext());

        // If either phone or either display number cannot be resolved, the popup step is skipped
        // silently.
        if (userPhone == null || phonesender == null || phonesender.getDisplayNumber() == null || userPhone.getDisplayNumber() == null) {
            return;
        }

        // Only the sender of the process is shown the not-allowed-recipients popup. Display
        // numbers must match exactly as strings.
        if (!phonesender.getDisplayNumber().equals(userPhone.getDisplayNumber())) {
            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "showPopupNotAllowedRecipients"), "MY_BUSINESS", "i m not the sender, so don't update process ");
            return; //i m not the sender , so don't update process
        }

        boolean isPopupNotAllowedRecipientsShown = processItem1.isPopupNotAllowedRecipientsSeen();
        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "showPopupNotAllowedRecipients"), "MY_BUSINESS", "isPopupNotAllowedRecipientsShown = " + isPopupNotAllowedRecipientsShown);

        // The seen flag is set before the list is parsed. The popup is therefore offered at most
        // once per process, even when the list turns out to be empty or null.
        if (!isPopupNotAllowedRecipientsShown) {
            // update flag "isPopupNotAllowedRecipientsSeen"
            STWProcessManager.getInstance().setRecipientNotAllowedSeen(this, this.processUuid);

            j_2 gson = new j_2();
            List notAllowedRecipientsList;
            String listRecipientNotAllowedJson = processItem1.getRecipientNotAllowed();
            // The stored value is parsed as JSON into a raw List. A null or empty result shows
            // nothing.
            notAllowedRecipientsList = gson.b(listRecipientNotAllowedJson, List.class);
            if (notAllowedRecipientsList != null && !notAllowedRecipientsList.isEmpty()) {


                // show a popup with the not allowed recipients
                FragmentManager fragmentManager = getSupportFragmentManager();

                STWLoggerHelper.LOGGER.d(new Pair<>("MyBusinessNotAllowedRecipientsDialogFragment", "MyBusinessNotAllowedRecipientsDialogFragment"), "MY_BUSINESS_PROCESS", "instanciate fragment");

                MyBusinessNotAllowedRecipientsDialogFragment notAllowedDialog = new MyBusinessNotAllowedRecipientsDialogFragment();

                Bundle bundle = new Bundle();
                // The dialog gets the whole process item as a parcelable argument under
                // "process_item".
                bundle.putParcelable("process_item",
                        processItem1);

                notAllowedDialog.setArguments(bundle);

                notAllowedDialog.show(fragmentManager, "MyBusinessNotAllowedRecipientsDialogFragment");
            } else {
                STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "showPopupNotAllowedRecipients"), "MY_BUSINESS", "notAllowedRecipientsList is null ");
            }

        }
    }

    /**
     * open preview smartform
     *
     * @param pfData process form data
     */
    private void openPreviewProcess(ProcessFormData pfData) {
        processNameInput.setVisibility(View.VISIBLE);
        labelTv.setVisibility(View.GONE);
        infoTv.setVisibility(View.GONE);
        String processNameVisibleLabel = getString(R.string.my_business_process_name) + " *";
        processNameLabel.setText(processNameVisibleLabel);


        // When the label is empty or missing, the title falls back to a generic process name. The
        // name input shows the title but is disabled, because a preview is not editable.
        String title = (String) pfData.properties.get("label");
        if (StringUtils.isNullOrEmpty(title)) {
            title = getString(R.string.setting_mybusiness_scan_process_qr_code_process_name);
        }
        toolbar.setTitle(title);

        processNameInput.setText(title);
        processNameInput.setEnabled(false);

        widgetContainer.processUuid = pfData.processUuid;


        JSONObject jsonForm = pfData.jsonForm;

        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openPreviewProcess"), "MY_BUSINESS", "Parse json form and create view...");
        widgetContainer.buildForm(this,
                jsonForm,
                null,
                pfData.displayMode,
                rootLayout,
                sectionsView,
                scrollView,
                0,
                this.templateLoadedListener);
    }

    /**
     * Called when an NFC tag has been read
     *
     * @param contentNfcMyBusinessWidget nfc content
     */
    public void onNfcTagRead(@NonNull String contentNfcMyBusinessWidget) {
        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "onNfcCallback"), "MY_BUSINESS", "contentNfcMyBusinessWidget = " + contentNfcMyBusinessWidget);


        // NFC results are dropped when no widget has registered a listener.
        if (callbackNfc != null)
            callbackNfc.onNfcTagMyBusinessWidgetSuccess(contentNfcMyBusinessWidget);

    }

    /**
     * refresh current smart form content with last server content
     */
    public final void refreshProcessContent() {
        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "refreshProcessContent"), "MY_BUSINESS", "start loader to refresh process content");

        // The loader with id 11 is destroyed before initLoader. Otherwise initLoader would reuse
        // the existing loader and its cached result instead of reloading from the server.
        getSupportLoaderManager().destroyLoader(11);
        showProgressDialog();
        getSupportLoaderManager().initLoader(11, null, this);
    }

    /**
     * Manage Auto-save timer
     */
    public void restartProcAutoSaveTimer() {
        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "restartProcAutoSaveTimer"), "MY_BUSINESS", "Restart Auto-Save timer");

        // Any running timer is stopped first, so repeated restarts never leave two auto-save tasks
        // scheduled.
        stopAutoSaveTimer();

        if(STWMyBusinessSettingsManager.getInstance().isProcessAutoSaveEnabled(this)) {
            // display modes 2 and 4 are not editable
            if(processData.displayMode != 2) {
                if(processData.displayMode != 4) {

                    timer = new Timer();
                    // The interval is in minutes. The first save and each later save happen after
                    // the same delay; for example, 5 minutes gives 1000 * 60 * 5 = 300000 ms.
                    long m_lMinutes = STWMyBusinessSettingsManager.getInstance().getProcessAutoSaveInterval(this);
                    STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "restartProcAutoSaveTimer"), "MY_BUSINESS", "Schedule Auto-Save timer with for "+m_lMinutes+" min as interval");

                    task = new AutoSaveTask(this);

                    // Timer.schedule throws for a period of 0 or less, so the configured interval
                    // must be at least 1 minute.
                    timer.schedule(task, 1000 * 60 * m_lMinutes, 1000 * 60 * m_lMinutes);

                }else{
                    STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "restartProcAutoSaveTimer"), "MY_BUSINESS", "Cannot start Auto-Save timer since process is not in edit mode");
                }
            }else{
                STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "restartProcAutoSaveTimer"), "MY_BUSINESS", "Cannot start Auto-Save timer since process is not in edit mode");
            }

        }else{
            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "restartProcAutoSaveTimer"), "MY_BUSINESS", "Can't start Auto-Save timer because procAutoSave feature is not activated");
        }
    }

    /**
     * Resolves the mime type of the content of the given intent
     */
    public final String getMimeType(Intent intent) {
        // The intent's explicit type wins. Otherwise the type comes from the content resolver, and
        // then from the file extension of the URI.
        String mime = intent.getType();
        if (StringUtils.isNullOrEmpty(mime)) {
            // EXTRA_STREAM comes before the data string. The data string is parsed only when there
            // is no stream extra.
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String path = intent.getDataString();
            if (uri == null && !StringUtils.isNullOrEmpty(path))
                uri = Uri.parse(path);
            if (uri != null) {
                mime = this.getContentResolver().getType(uri);
                if (StringUtils.isNullOrEmpty(mime)) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    if (!StringUtils.isNullOrEmpty(extension)) mime = MimeTypeUtil.getMimeTypeFromExtension(extension);
                }
            }
        }
        // This may return null when no type can be resolved from any source.
        return mime;
    }

}
