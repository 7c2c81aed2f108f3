package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.AutoRoutingDataItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;
import app.mobile.core.lib.foundation.android.dialog.DialogHelper;
import app.mobile.core.settings.AppConstants;
import app.mobile.core.ui.mybusiness.FormValidator;
import app.mobile.core.ui.mybusiness.MyBusinessWidgetsManager;
import app.mobile.core.ui.mybusiness.ProcessLookupResult;
import app.mobile.core.ui.process.ProcessFormData;
import app.mobile.core.ui.process.ProcessIntentHelper;
import app.mobile.core.ui.view.mybusiness.widgets.AddressLocationFieldWidget;
import app.mobile.core.ui.view.mybusiness.widgets.MyBusinessWidget;
import app.mobile.core.util.ContactIconUtils;
import app.mobile.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

public class ProcessFormActivity extends BaseActivity implements MBFloatingMenu.OnMenuActionListener, IAttachmentLoaderCallback, UploadFileAttachmentView.BaseFooterAttachmentsListener, MyBusinessWidgetNfcActivity.NfcCallback, LoaderManager.LoaderCallbacks {

    public ProcessFormData processData;

    public Timer timer;
    public TimerTask autoSaveTask;
    public String processUuid;
    public AlertDialog confirmDialog;
    public DialogFragment dialogFragment;
    public AlertDialog alertDialog;
    public RecipientDataItem recipientData;
    public MyBusinessWidgetsManager widgetContainer;
    public LinearLayout rootLayout;
    public LinearLayout attachmentLayout;
    public MyBusinessSectionsView sectionsView;
    public AddressLocationFieldWidget.AddressListener addressLocationListener;

    public CustomFontTextView processNameLabel;
    public MyBusinessAutoCompleteTextView processNameInput;
    public UploadFileAttachmentView attachmentView;

    public ArrayList<ContactItem> contactItems = null;


    /**
     * Saves the form through STWProcessManager and returns true once the save request is sent, not
     * once it succeeds. It returns false when the current user does not own the process, or when
     * validation fails (auto-save only checks the name; a manual save checks the name and every
     * widget).
     */
    @MainThread
    public boolean saveProcessValues(boolean isAutoSave) {
        LOGGER.d(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "Save process value with isAutoSave : " + isAutoSave);
        boolean isValidProcessName = FormValidator.getInstance().validateProcessName(ProcessFormActivity.this, processNameInput, processNameLabel, false);
        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
        if (processItem != null && !processItem.isIOwn()) {
            // You are not the owner can't save tha changes
            LOGGER.w(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "Ignore save process since process not owned");
            return false;
        }

        // An auto-save with an invalid name is dropped quietly. The widget values are never
        // validated or sent, so a later tick can try again.
        if (isAutoSave && !isValidProcessName) {
            LOGGER.w(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "Process name is invalid");
            return false; // dont save because of error in process name
        }


        List<MyBusinessWidget> widgets = widgetContainer.getWidgets();
        // The last argument before -1, 0 is !isAutoSave, so a manual save validates widgets in the
        // stricter mode and an auto-save does not. The fixed -1 action and version 0 differ from
        // onClickComplete, which passes the values for the current version.
        ProcessLookupResult validation = FormValidator.getInstance().validateProcessValues(this, widgets, processNameInput, processNameLabel,
                false, !isAutoSave, -1, 0);

        // Auto-save gets past this check even when widget validation fails, so values that are
        // partly invalid can still be saved in the background.
        if (!isAutoSave && (!isValidProcessName || !validation.isValid)) {
            // log error print invalid data
            LOGGER.w(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "Process name and/or widgets values are invalid");
            return false;
        }

        JSONObject processValues = validation.values;

        showProcessLabel(validation);

        String processName = processNameInput.getText().toString();

        // A manual save stops the auto-save timer before the request is sent. This means a pending
        // tick cannot start a second save of the same data while this one runs.
        if (!isAutoSave) {
            Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_saved), Toast.LENGTH_SHORT).show();
            stopAutoSaveTimer();
        }
        // recipientData is read without a null check here, unlike in onClickComplete, so it must
        // be set before any save runs.
        String[] recipients = ContactIconUtils.getRecipientNumbers(recipientData.getPhoneList(), recipientData.getGroupList());


        if (!isAutoSave) {
            showProgressDialog();
        }
        // The callback only touches the UI for a manual save. Auto-save results are ignored, so a
        // background failure shows no dialog and no message.
        STWOperationCallback callback = new STWOperationCallback() {
            @Override
            public void onError(@NonNull Error error) {
                MyBusinessError myBusinessError = (MyBusinessError) error;
                if (!isAutoSave) {
                    LOGGER.w(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "onError : " + myBusinessError.getMessage());

                    dismissDialogFragment();
                }

            }

            @Override
            public void onSuccess() {
                if (!isAutoSave) {
                    LOGGER.w(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "onSuccess : ");

                    dismissDialogFragment();

                    // The exit transition runs only after a manual save succeeds. On error the
                    // progress dialog is closed and the form stays open.
                    applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.RIGHT_TO_LEFT);

                }
            }
        };
        STWProcessManager.getInstance().saveProcess(this, processUuid, processName, processValues, recipients, callback);


        return true;
    }


    /**
     * Sends a take-lead request when isTakeLead is true, otherwise a release-control request. Both
     * show the progress dialog until the callback arrives, and only a failure shows a toast.
     */
    public void sendProcessOwner(boolean isTakeLead) {
        final String processId = processData.uuid;

        if (isTakeLead) {
            // take lead
            showProgressDialog();
            STWProcessManager.getInstance().takeTheLead(this, processId, new STWOperationCallback() {
                @Override
                public void onError(@NonNull Error error) {
                    MyBusinessError myBusinessError = (MyBusinessError) error;
                    dismissDialogFragment();
                    // 3 and 4 are the codes passed to getActionFailedMessageResId for take lead
                    // and give lead. A result of 0 means there is no message, so no toast is
                    // shown.
                    int messageResId = getActionFailedMessageResId(3); // take lead
                    if (messageResId != 0) {
                        Toast.makeText(ProcessFormActivity.this, messageResId, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onSuccess() {
                    dismissDialogFragment();
                    LOGGER.d(Pair.create("ProcessFormActivity", "sendProcessOwner"), "MY_BUSINESS_PROCESS", " Request sent successfully with action : ACTION_PROCESS_TAKE");

                }
            });

        } else {
            showProgressDialog();

            STWProcessManager.getInstance().releaseTheControl(this, processId, new STWOperationCallback() {
                @Override
                public void onError(@NonNull Error error) {
                    MyBusinessError myBusinessError = (MyBusinessError) error;
                    dismissDialogFragment();
                    int messageResId = getActionFailedMessageResId(4); // give lead
                    if (messageResId != 0) {
                        Toast.makeText(ProcessFormActivity.this, messageResId, Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onSuccess() {
                    dismissDialogFragment();
                    LOGGER.d(Pair.create("ProcessFormActivity", "sendProcessOwner"), "MY_BUSINESS_PROCESS", " Request sent successfully with action : MY_BUSINESS_PROCESS");
                }
            });
        }


    }



    /**
     * Opening the menu hides the soft keyboard first, then shows the attachments popup anchored to
     * the bottom of attachmentLayout. Closing the menu dismisses the popup.
     */
    public void toggleAttachmentMenu(boolean open) {


        if (open) {
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }

            attachmentLayout.setVisibility(View.GONE);
            UploadFileAttachmentView view = attachmentView;
            LinearLayout anchor = attachmentLayout;
            // show the attachments popup at the bottom of the layout after a short delay
            new Handler().postDelayed(() -> view.attachmentsPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0), 200L);
            attachmentView.setBaseFooterAttachmentsListener(ProcessFormActivity.this);

        } else {

            attachmentLayout.setVisibility(View.GONE);
            attachmentView.attachmentsPopup.dismiss();
        }
    }


    /**
     * Shows the "lead overridden" dialog only when owner phone, owner name and previous owner
     * phone are all non-empty and the previous owner is this user. Any older copy of the dialog is
     * dismissed first, so at most one is showing.
     */
    public final void showLeadOverriddenDialog() {
        LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "calculate the new Take The Lead Overwritten dialog");

        // process is used without a null check, so this must only be called for a uuid that
        // resolves to a stored process.
        ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);

        String ownerPhone = process.getOwner();
        String ownerName = process.getOwnerName();
        String previousOwnerPhone = process.getPreviousOwner();
        if (!StringUtils.isEmpty(ownerPhone) && !StringUtils.isEmpty(ownerName) && !StringUtils.isEmpty(previousOwnerPhone)) {
            // Check if the user is the previous owner

            if (!previousOwnerPhone.equals(STWAccountSettings.getInstance().getUserPhone(this).getInternationalNumber())) {
                LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "not the previous owner or owner name is empty abort");
                return;
            }

            if (alertDialog != null && alertDialog.isShowing()) {
                LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "dismiss old Take The Lead Overwritten dialog");
                alertDialog.dismiss();
            }

            LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "show Take The Lead Overwritten dialog");


            String dialogContent = String.format(getString(R.string.my_business_lead_overridden_content), ownerName);
            alertDialog = DialogHelper.showMessageDialog(this, getString(R.string.my_business_lead_overridden_title), dialogContent, R.string.global_positive, 0, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "dismiss Take The Lead Overwritten dialog");
                    String processId = processData.uuid;

                    // Pressing OK marks the control-revoked notice as read. This is what is
                    // expected to stop the dialog from showing again for the same change.
                    STWProcessManager.getInstance().setProcessControlRevokedRead(ProcessFormActivity.this, processId);
                }
            }, null);
        } else {
            LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "owner or owner name is empty abort");
        }
    }


    /**
     * Any earlier dialog fragment is dismissed before a new one is created, so dialogFragment
     * always refers to the single progress dialog on screen.
     */
    public void showProgressDialog() {
        dismissDialogFragment();
        dialogFragment = DialogHelper.showProgressDialog(this, null, null, "PROGRESS_TAG", false);
    }



    /**
     * This can be called more than once. Both the timer and the task are cancelled and set to
     * null, so a later restart begins from a clean state.
     */
    public void stopAutoSaveTimer() {
        LOGGER.d(Pair.create("ProcessFormActivity", "stopProcAutoSaveTimer"), "MY_BUSINESS", "Stop Auto-Save timer");

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
            autoSaveTask = null;
        }
    }


    /**
     * Validates the name and all widgets in strict mode against the action for the current
     * version. On success it stores the values in processData and then either asks the user for
     * recipients (when auto-routing is off) or completes with the routed recipients.
     */
    @Override
    public void onClickComplete() {
        LOGGER.i(Pair.create("ProcessFormActivity", "onClickComplete"), "MY_BUSINESS", "Complete process clicked");

        boolean isValidProcessData = true;

        boolean isValidProcessName = FormValidator.getInstance().validateProcessName(ProcessFormActivity.this, processNameInput, processNameLabel, true);

        List<MyBusinessWidget> widgets = widgetContainer.getWidgets();
        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, processData.uuid);
        // processItem is used without a null check, so processData.uuid must match a stored
        // process.
        int actionValue = widgetContainer.getActionForVersion(processItem.getCurrentVersion());

        ProcessLookupResult validation = FormValidator.getInstance().validateProcessValues(this, widgets, processNameInput, processNameLabel, true, true,
                actionValue, processItem.getCurrentVersion());

        LOGGER.d(Pair.create("ProcessFormActivity", "handleCompleteClicked"), "MY_BUSINESSWIDGET",
                "Validation operation validation result " + validation.isValid);

        if (!isValidProcessName || !validation.isValid) {
            isValidProcessData = false;
        }

        // When validation fails nothing else happens here. The validator is expected to have
        // marked the invalid fields.
        if (isValidProcessData) {
            showProcessLabel(validation);
            // submitProcessForm later reads processData.values, so these values must be stored
            // before any path leads to a submit.
            processData.values = validation.values;

            processUuid = processData.uuid;

            ArrayList<ContactItem> groups = null;
            ArrayList<PhoneItem> contacts = null;

            if (recipientData != null) {
                groups = recipientData.getGroupList();
                contacts = recipientData.getPhoneList();

            }

            boolean routingEnabled = widgetContainer.autoRoutingEnabled;
            if (!routingEnabled) {
                // 1802 is the request code for the recipient selection screen. The current phone
                // and group lists are passed in so the existing choices appear preselected.
                ProcessIntentHelper.startRecipientSelection(this,
                        processUuid,
                        1802,
                        false,
                        null,
                        null,
                        contacts,
                        groups,
                        null,
                        false,
                        routingEnabled);
            } else {
                // ask about the complete dialog
                SharedPreferences sharedPreferences = DialogHelper.getPreferences(this);

                // The stored flag decides whether the confirmation dialog is shown at all. Ticking
                // the checkbox saves false, so later completions skip straight to
                // completeProcessClicked.
                boolean checkAskCompleteProcessDialogPresence = sharedPreferences.getBoolean("ask_complete_process_dialog", AppConstants.DEFAULT_ASK_COMPLETE_PROCESS_DIALOG);

                if (checkAskCompleteProcessDialogPresence) {
                    DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AlertDialog dialog = (AlertDialog) dialogInterface;
                            CheckBox dialogAskAgainCheckbox = dialog.findViewById(R.id.dialogAskAgainCheckbox);
                            DialogHelper.getPreferences(ProcessFormActivity.this).edit().
                                    putBoolean("ask_complete_process_dialog", !dialogAskAgainCheckbox.isChecked()).
                                    apply();
                            AutoRoutingDataItem routingData = widgetContainer.autoRoutingData;
                            RecipientDataItem completeRecipients;
                            // When there is no auto-routing data, completeProcessClicked receives
                            // null recipients.
                            if (routingData != null) {
                                completeRecipients = routingData.getCompleteRecipients();
                            } else {
                                completeRecipients = null;
                            }

                            completeProcessClicked(completeRecipients);
                        }
                    };

                    String title = getString(R.string.my_business_process_complete_dialog_title);
                    String message = getString(R.string.my_business_process_complete_dialog_Content);
                    int checkBox = R.string.dialog_global_ask_again_message;
                    DialogHelper.showAskAgainDialog(this, title, message, R.string.global_positive, R.string.global_negative, checkBox, true, onPositiveListener);
                } else {
                    AutoRoutingDataItem routingData = widgetContainer.autoRoutingData;
                    RecipientDataItem completeRecipients;
                    if (routingData != null) {
                        completeRecipients = routingData.getCompleteRecipients();
                    } else {
                        completeRecipients = null;
                    }
                    completeProcessClicked(completeRecipients);
                }
            }


        }
    }

    /**
     * Submits the values stored by onClickComplete. The auto-save timer is stopped first so a
     * background save cannot race with the submit.
     */
    public void submitProcessForm() {
        stopAutoSaveTimer();

        final JSONObject processValues = processData.values;

        final String processName = processNameInput.getText().toString();


        showProgressDialog();

        STWOperationCallback callback = new STWOperationCallback() {
            @Override
            public void onError(@NonNull Error error) {
                MyBusinessError myBusinessError = (MyBusinessError) error;
                LOGGER.i(Pair.create("ProcessFormActivity", "onError"), "MY_BUSINESS_PROCESS", "submit failed");

                dismissDialogFragment();
                Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_submission_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                LOGGER.i(Pair.create("ProcessFormActivity", "onSuccess"), "MY_BUSINESS_PROCESS", "submit finished");
                dismissDialogFragment();
                Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_submitted), Toast.LENGTH_SHORT).show();
                applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.RIGHT_TO_LEFT);

            }
        };

        // recipientData must not be null here, because its lists are read directly.
        String[] recipients = ContactIconUtils.getRecipientNumbers(recipientData.getPhoneList(), recipientData.getGroupList());
        STWProcessManager.getInstance().submitProcess(this, processData.uuid, processName, processValues, recipients, callback);

    }


}
