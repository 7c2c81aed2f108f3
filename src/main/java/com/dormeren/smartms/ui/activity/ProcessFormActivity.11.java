package com.dormeren.smartms.ui.activity;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;

import app.client.core.lib.framework.base.dialog.DialogHelper;
import app.client.core.settings.AppConstants;
import app.client.core.ui.activity.AirplaneModeSettingsListener;
import app.client.core.ui.activity.NoNetworkSettingsListener;
import app.client.core.ui.dialog.AskOwnerDialogListener;
import app.client.core.ui.form.FormValidator;
import app.client.core.ui.form.MyBusinessWidgetsManager;
import app.client.core.ui.form.ProcessLookupResult;
import app.client.core.ui.model.ProcessFormData;
import app.client.core.ui.state.ConversationStateHolder;
import app.client.core.ui.widget.mybusiness.fields.AddressLocationFieldWidget;
import app.client.core.ui.widget.mybusiness.fields.MyBusinessWidget;
import app.client.core.ui.widget.mybusiness.fields.TableWidget;
import app.client.core.util.ContactIconUtils;
import app.client.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for a business process: decides which floating action the user gets and sends cancel
 * and complete requests built from the widgets' current data.
 */
public class ProcessFormActivity extends BaseActivity implements MBFloatingMenu.FloatingMenuListener, IAttachmentLoaderCallback, UploadFileAttachmentView.AttachmentListener
        , MyBusinessWidgetNfcActivity.NfcListener
        , LoaderManager.LoaderCallbacks {

    public String processUuid;
    public MyBusinessAutoCompleteTextView processNameInput;
    public CustomFontTextView processNameLabel;
    public ProcessFormData processData;
    public RecipientDataItem recipientData;

    public ArrayList<PhoneItem> phoneItems = null;
    public ArrayList<ContactItem> contactItems = null;

    public boolean autoSaveEnabled = true;
    public Timer timer;
    public AddressLocationFieldWidget.AddressLocationListener addressLocationListener;

    public MyBusinessWidgetsManager widgetContainer;
    public AlertDialog confirmDialog;
    public LinearLayout rootLayout;

    public MyBusinessSectionsView sectionsView;
    public ScrollView scrollView;

    public final int computeFloatingButtonState(ProcessFormData data, boolean isUserProcessCreator, boolean completable,
                                            int recipientCount, int recipientType, boolean formNotContainsNfcOrGpsWidget,
                                            boolean nfcOrGpsWidgetHasValue, boolean isArchivedProcess, String recipients) {

        // final button state, taken based on parameters
        int buttonState = 3;

        // An archived process always gets state 3, whatever the other flags say.
        if (isArchivedProcess) {
            return 3;
        }

        // A process that is not completable always ends in state 3.
        if (completable) {
            // allow completion when user belong to process recipient
            if (2 == recipientType) {
                // boolean to allow process completion on my phone
                boolean isMyPhoneExistInRecipients = false;
                // The recipients string is JSON for a list; a null result leaves the user counted
                // as not a recipient.
                List recipientsList = new Gson().fromJson(recipients, List.class);
                if (recipientsList != null) {
                    // The list is flattened to one comma-joined string before parsing.
                    Pair<List<Long>, List<String>> parsedRecipients = ContactIconUtils.parseRecipients(TextUtils.join(",", recipientsList));
                    if (parsedRecipients != null) {
                        Pair resolvedRecipients = ContactIconUtils.resolveRecipients(this, parsedRecipients);

                        String accountPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(this);
                        PhoneItem myPhoneItem = STWContactManager.getInstance().getPhoneByNumber(this, accountPhoneNumber);
                        // The second element of the resolved pair holds the phones; group
                        // membership is checked on the first element only when the user's own
                        // phone is not among them.
                        List recipientPhones = resolvedRecipients != null ? (List) resolvedRecipients.second : null;
                        // The match uses the list's contains, so it relies on how PhoneItem
                        // compares equal to the phone looked up from the account number.
                        if (recipientPhones != null && recipientPhones.contains(myPhoneItem)) {
                            isMyPhoneExistInRecipients = true;
                        } else {
                            isMyPhoneExistInRecipients = ContactIconUtils.isMemberOfGroups(this,
                                    resolvedRecipients != null ? (List) resolvedRecipients.first : null);
                        }
                    }
                }
                STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "invalidateOptionsFloatingButton"),
                        "MY_BUSINESS_PROCESS", "isMyPhoneExistInRecipients = " + isMyPhoneExistInRecipients);

                boolean isInitiatorCanOwn = false;
                // initiatorCanOwn is read only when the key is present; a key holding null would
                // fail on unboxing.
                if (data.settings != null && data.settings.containsKey("initiatorCanOwn")) {
                    isInitiatorCanOwn = (Boolean) data.settings.get("initiatorCanOwn");
                }
                STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "invalidateOptionsFloatingButton"),
                        "MY_BUSINESS_PROCESS", "initiatorCanOwn " + isInitiatorCanOwn);

                // Display the Completed button if the recipient is the current user, or if initiatorCanOwn is true
                if ((isMyPhoneExistInRecipients || (isInitiatorCanOwn && isUserProcessCreator))
                        && (!formNotContainsNfcOrGpsWidget || nfcOrGpsWidgetHasValue)) {
                    buttonState = 1;
                }
            } else if (1 != recipientType || recipientCount > 0) {
                buttonState = 2;
            }
        }

        return buttonState;
    }

    /**
     * Checks the name and the widgets, then rebuilds processData.data from the widgets before
     * sending the cancel request. Nothing is sent when either check fails.
     */
    public void cancelProcess2() {
        // Network state is read once, before the request. The callbacks use this value to decide
        // whether to show a toast.
        boolean hasInternetConnection = DialogHelper.isNetworkAvailable(this);
        boolean processNameValid = FormValidator.getInstance().validateProcessName(this, processNameInput, processNameLabel, true);
        List<MyBusinessWidget> widgetList = widgetContainer.getWidgets();
        // A null or empty widget list still goes to validation first. After that, data is sent as
        // null.
        ProcessLookupResult result = FormValidator.getInstance().validateWidgets(this, widgetList, processNameInput, processNameLabel, false, true, -1, 0);
        if (processNameValid && result.valid) {
            // get data of all widget in the process
            ProcessFormData formData = processData;
            JSONObject widgetsData;
            if (widgetList != null && !widgetList.isEmpty()) {
                widgetsData = new JSONObject();
                for (int i = 0; i < widgetList.size(); i++) {
                    MyBusinessWidget widget = widgetList.get(i);
                    Object widgetData = null;
                    JSONObject footerData;
                    try {
                        // If getData throws, the widget is skipped, because widgetData stays null.
                        widgetData = widget.getData();
                        if ("table".equals(widget.getType())) {
                            footerData = ((TableWidget) widget).getFooterData();
                        } else {
                            footerData = null;
                        }
                    } catch (Exception exception) {
                        STWLoggerHelper.LOGGER.e(Pair.create("WidgetValidator", "extractData"), exception, "MY_BUSINESS",
                                "Error when parsing data");
                        footerData = null;
                    }
                    if (widgetData != null) {
                        try {
                            widgetsData.put(widget.getUuid(), widgetData);
                            if (footerData != null) {
                                // A table footer is stored under the widget UUID plus "-footer",
                                // and only when the widget data itself is not null.
                                widgetsData.put(widget.getUuid() + "-footer", footerData);
                            }
                            STWLoggerHelper.LOGGER.d(Pair.create("WidgetValidator", "extractData"), "MY_BUSINESS",
                                    "Adding data of widget with UUID: " + widget.getUuid());
                        } catch (JSONException exception) {
                            STWLoggerHelper.LOGGER.e(Pair.create("WidgetValidator", "extractData"), exception, "MY_BUSINESS",
                                    "Error while constructing data json");
                        }
                    }
                }
            } else {
                widgetsData = null;
            }
            formData.data = widgetsData;

            showProcessLabel(result);

            // retrieve the tag and the collected data
            String processTag = processNameInput.getText().toString();
            JSONObject processDataJson = processData.data;

            // send cancellation
            showProgressDialog();
            STWOperationCallback processCancellationCallback = new STWOperationCallback() {
                @Override
                public void onError(@NonNull com.dormeren.smartms.lib.core.api.Error error) {
                    MyBusinessError e = (MyBusinessError) error;

                    dismissDialogFragment();
                    if (hasInternetConnection) {
                        Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_cancellation_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess() {
                    // get the cancelled process
                    String processUuid = processData.processUuid;
                    ProcessItem cancelledProcess = STWProcessManager.getInstance().getProcessByUuid(MainApplication.getContext(), processUuid);

                    dismissDialogFragment();
                    // The success toast appears only when the process has no tag. It relies on the
                    // process still existing in the manager after cancellation.
                    if (hasInternetConnection && (cancelledProcess.getTag() == null || cancelledProcess.getTag().isEmpty())) {
                        Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_canceled), Toast.LENGTH_SHORT).show();
                    }

                    applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.RIGHT_TO_LEFT);
                }
            };

            // web service call to cancel process
            STWProcessManager.getInstance().cancelProcess(this, processData.processUuid, processTag, processDataJson, processCancellationCallback);
        }
    }

    /**
     * Check the network status, and shows an alert dialog if the connection is not available.
     * Return true in case the connection is not available, otherwise false
     *
     * @param currentAction type of performed action
     */
    public final boolean checkInternetConnection(int currentAction) {
        boolean isNetworkConnected = DialogHelper.isNetworkAvailable(this);
        boolean isAirplaneModeOn = DialogHelper.isAirplaneModeOn(this);

        // Check if Airplane mode is ON
        if (!isNetworkConnected && isAirplaneModeOn) {
            STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "checkInternetConnection"),
                    "MY_BUSINESS_PROCESS", "Airplane mode is ON");
            STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "checkInternetConnection"),
                    "MY_BUSINESS_PROCESS", "Show dialog for unauthorized action (" + currentAction + ") due to airplane mode enabled");

            int dialogMessage = 0;
            switch (currentAction) {
                case 4:
                    dialogMessage = R.string.dialog_untake_the_lead__airplane_mode_on_content;

                    break;
                case 3:
                    dialogMessage = R.string.dialog_take_the_lead__airplane_mode_on_content;

                    break;
                case 2:
                    dialogMessage = R.string.dialog_cancel_schedule_airplane_mode_on_content;

                    break;
                case 1:
                    dialogMessage = R.string.dialog_stop_repeating_airplane_mode_on_content;

                    break;
            }

            DialogHelper.showSettingsDialog(this, R.string.my_business_process_dialog_airplane_mode_on_title,
                    dialogMessage, R.string.global_setting, R.string.global_positive, false, new AirplaneModeSettingsListener(this), null);

            return true;
        }

        // Check internet connection status
        if (!isNetworkConnected) {
            STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "checkInternetConnection"),
                    "MY_BUSINESS_PROCESS", "No Network available");
            STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "checkInternetConnection"),
                    "MY_BUSINESS_PROCESS", "Show dialog for unauthorized action (" + currentAction + ") due to no network");

            int dialogMessage = 0;
            switch (currentAction) {
                case 4:
                    dialogMessage = R.string.dialog_untake_the_lead_no_internet_connection_content;

                    break;
                case 3:
                    dialogMessage = R.string.dialog_take_the_lead_no_internet_connection_content;

                    break;
                case 2:
                    dialogMessage = R.string.dialog_cancel_schedule_no_internet_connection_content;

                    break;
                case 1:
                    dialogMessage = R.string.dialog_stop_repeating_no_internet_connection_content;

                    break;
            }

            DialogHelper.showSettingsDialog(this, R.string.my_business_process_dialog_no_internet_connection_title,
                    dialogMessage, R.string.global_setting, R.string.global_positive, false, new NoNetworkSettingsListener(this), null);

            return true;
        }

        return false;
    }

    /**
     * Halt the cancel process call by alerting the user if there is no Internet connection
     */
    public void confirmCancelProcess() {
        // With a network, the cancel goes ahead at once. Without one, the user is asked first,
        // unless they turned that prompt off earlier.
        if (!DialogHelper.isNetworkAvailable(this)) {
            STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "checkNetworkAvailability"),
                    "MY_BUSINESS_PROCESS", "No Network available");
            if (DialogHelper.getPreferences(this).getBoolean("ask_cancel_process_no_network_dialog", AppConstants.DEFAULT_ASK_CANCEL_PROCESS_NO_NETWORK_DIALOG)) {
                AskOwnerDialogListener onClickListener = new AskOwnerDialogListener() {

                    @Override
                    public void onPositiveClick(boolean isCheckBoxChecked) {
                        STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "checkNetworkAvailability"),
                                "MY_BUSINESS_PROCESS", "Positive button is clicked: cancel process with no network");

                        // The checkbox value is saved as the "ask again" preference on either
                        // button. Only the positive button goes on to cancel.
                        DialogHelper.getPreferences(ProcessFormActivity.this).putBoolean("ask_cancel_process_no_network_dialog", isCheckBoxChecked);
                        cancelProcess2();
                    }

                    @Override
                    public void onNegativeClick(boolean isCheckBoxChecked) {
                        DialogHelper.getPreferences(ProcessFormActivity.this).putBoolean("ask_cancel_process_no_network_dialog", isCheckBoxChecked);
                    }
                };

                DialogHelper.showAskAgainDialog(this, getString(R.string.my_business_process_dialog_no_internet_connection_title),
                        getString(R.string.dialog_cancel_process_no_internet_connection_content),
                        R.string.global_positive, 0,
                        R.string.dialog_global_ask_again_message, false, onClickListener);
            } else
                cancelProcess2();
        } else
            cancelProcess2();
    }

    public void completeProcess2(RecipientDataItem processToComplete) {
        // recipientData is replaced even when the argument is null. In that case users stays null
        // and the completion is sent with no recipients.
        recipientData = processToComplete;
        // get the phones to recipients
        String users[] = null;
        if (processToComplete != null) {
            users = ContactIconUtils.getRecipientNumbers(processToComplete.getPhoneList(), recipientData.getGroupList());
        }

        // retrieve the collected data and the tag
        JSONObject processDataJson = processData.data;
        String processTag = processNameInput.getText().toString();

        // send completion
        showProgressDialog();
        STWOperationCallback processCompletionCallback = new STWOperationCallback() {
            @Override
            public void onError(@NonNull com.dormeren.smartms.lib.core.api.Error error) {
                MyBusinessError e = (MyBusinessError) error;
                STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onError"), "MY_BUSINESS_PROCESS", "complete failed");

                dismissDialogFragment();
                Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_completion_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onSuccess"), "MY_BUSINESS_PROCESS", "complete finished");

                dismissDialogFragment();
                Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_completed), Toast.LENGTH_SHORT).show();
                applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.RIGHT_TO_LEFT);
            }
        };
        // web service call to complete process
        STWProcessManager.getInstance().completeProcess(this, processData.processUuid, processTag, processDataJson, users, processCompletionCallback);
    }

    public final void setAnalyticsScreenName(String screenName) {
        ConversationStateHolder plusData = ConversationStateHolder.getInstance();

        // 18 is passed through unchanged. The screen name is set only when it is not empty, and
        // the new object replaces any pending one on the shared holder.
        ConversationStateHolder.PendingText pendingText = plusData.new PendingText(18);
        if (!StringUtils.isEmpty(screenName))
            pendingText.screenName = screenName;

        ConversationStateHolder.getInstance().pendingText = pendingText;
    }

    /**
     * Delete new process, if not sent to another user yet
     *
     * @param process Current process item
     * @param isBackToMainActivity leave with no transition animation if true, otherwise finish
     */
    public void deleteProcessAndBackToMainActivity(ProcessItem process, boolean isBackToMainActivity) {
        // Only a process with version 0, draft version 0, and a status other than "waiting" is
        // deleted. No callback is passed, so the result is not awaited.
        if (process != null && process.getCurrentVersion() == 0 && process.getCurrentDraftVersion() == 0 && !"waiting".equals(process.getStatus())) {
            // delete the existing process
            ArrayList<ProcessItem> processes = new ArrayList<ProcessItem>();
            processes.add(process);

            STWProcessManager.getInstance().deleteProcesses(this, processes, null);
            STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "deleteProcessAndBackToMainActivity"), "MY_BUSINESS", "Delete the process");
        }

        // The screen is left in either case, whether or not the process was deleted.
        if (isBackToMainActivity)
            applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.NO_TRANSITION);
        else
            finish();
    }

    public void dismissAlertDialog() {
        if (confirmDialog != null) {
            DialogHelper.dismissDialog(this, confirmDialog);
            // Cleared so a second call does nothing.
            confirmDialog = null;
        }
    }

    public final int getProcessErrorMessageResId(int errorCode, long errorDetails, int errorType, boolean status) {
        int errorMessageResId = 0;
        // Error code 4 comes first and overrides both status and details.
        if (errorCode == 4) {
            errorMessageResId = R.string.antivirus_process_infected;
        } else if (!status) {
            // Zero details picks the message by action type (2 submit, 3 complete, 4 cancel). Any
            // non-zero details gives the download message. An unmatched type returns 0.
            if (errorDetails == 0) {
                switch (errorType) {
                    case 2:
                        errorMessageResId = R.string.my_business_process_submission_connection_failed;
                        break;
                    case 3:
                        errorMessageResId = R.string.my_business_process_completion_connection_failed;
                        break;
                    case 4:
                        errorMessageResId = R.string.my_business_process_cancellation_connection_failed;
                        break;
                }
            } else {
                errorMessageResId = R.string.my_business_process_download_connection_failed;
            }
        } else {
            if (errorDetails == 0) {
                switch (errorType) {
                    case 2:
                        errorMessageResId = R.string.my_business_process_submission_in_progress;
                        break;
                    case 3:
                        errorMessageResId = R.string.my_business_process_completion_in_progress;
                        break;
                    case 4:
                        errorMessageResId = R.string.my_business_process_cancellation_in_progress;
                        break;
                }
            } else {
                errorMessageResId = R.string.my_business_process_download_in_progress;
            }
        }
        return errorMessageResId;
    }

    public int getActionFailedMessageResId(int actionType) {
        // Same action codes as checkInternetConnection. An unknown code returns 0.
        int actionFailedMessageResId = 0;
        switch (actionType) {
            case 1:
                actionFailedMessageResId = R.string.my_business_cancel_repeat_failed;
                break;
            case 2:
                actionFailedMessageResId = R.string.my_business_cancel_schedule_failed;
                break;
            case 3:
                actionFailedMessageResId = R.string.my_business_take_the_lead_failed;
                break;
            case 4:
                actionFailedMessageResId = R.string.my_business_untake_the_lead_failed;
                break;
        }
        return actionFailedMessageResId;
    }

    @Override
    public int getContentLayoutId() {
        return 9;
    }

    @Override
    public void onActivityReady() {
    }

    @Override
    public void onLoaderReset(@Nullable Loader loader) {

    }
}
