package com.dormeren.smartms.ui.activity;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;
import android.util.Pair;
import android.widget.LinearLayout;
import androidx.loader.app.LoaderManager;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.teamontherun.R;
import app.client.common.lib.feature.android.dialog.DialogHelper;
import app.client.common.settings.AppConstants;
import app.client.common.ui.listener.AskOwnerDialogListener;
import app.client.common.ui.model.ProcessFormData;
import java.util.Timer;

/**
 * Activity to show a process full form with its infos and actions.
 */
public class ProcessFormActivity extends BaseActivity implements MBFloatingMenu.MenuActionListener, IAttachmentLoaderCallback,
        UploadFileAttachmentView.UploadListener, MyBusinessWidgetNfcActivity.NfcTagListener, LoaderManager.LoaderCallbacks {

    public LinearLayout rootLayout;
    public MyBusinessSectionsView sectionsView;

    public String processUuid;
    public String templateUuid;
    public ProcessFormData processData;

    public Timer timer;

    @Override
    public void onClickTakeTheLead() {
        final Pair<String, String> INFO_FUNC_TAG = Pair.create("ProcessFormActivity", "onClickTakeTheLead");
        LOGGER.i(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "Take the lead button is clicked");
        // A true result ends the handler before any process lookup or dialog. No ownership change
        // is attempted then.
        if (checkInternetConnection(3)) {
            return;
        }

        // The uuid from the form data is copied into the field, so later calls that read
        // processUuid act on the process shown here.
        processUuid = processData.uuid;
        // The handler reads the process through the manager's lookup by uuid. The process is used
        // without a null check, so it must already be known to the manager.
        ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
        if (process.isOwned()) {
            boolean allowInitiatorToOverride = false;
            // The initiatorCanOwn flag is optional. A missing key or null form fields leaves
            // overriding disabled, so an owned process falls back to the cannot-take-the-lead
            // dialog.
            if (processData.formFields != null && processData.formFields.containsKey("initiatorCanOwn")) {
                // The stored value must be a Boolean. Any other type fails this cast.
                allowInitiatorToOverride = (Boolean) processData.formFields.get("initiatorCanOwn");
            }
            LOGGER.d(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "initiatorCanOwn " + allowInitiatorToOverride);

            // Only the process initiator may override, and only when the form allows it. Everyone
            // else gets an information dialog with a single button.
            if (allowInitiatorToOverride && process.isIAmInitiator()) {
                LOGGER.d(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "show override take the lead dialog");

                String dialogContent = String.format(getString(R.string.my_business_initiator_take_the_lead_dialog_content), process.getOwnerName(), process.getLabel());
                DialogHelper.showConfirmDialog(ProcessFormActivity.this, getString(R.string.my_business_take_the_lead_dialog_title), dialogContent,
                        R.string.global_positive, R.string.global_negative, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LOGGER.i(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "Positive button is clicked on force take the lead dialog");
                                // The override path calls sendProcessOwner(true), the same call
                                // used when taking an unowned process.
                                sendProcessOwner(true);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LOGGER.i(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "negative button is clicked on force take the lead dialog");
                            }
                        });
            } else {
                String dialogContent = String.format(getString(R.string.my_business_cannot_take_the_lead_dialog_content), process.getOwnerName(), process.getLabel());
                DialogHelper.showConfirmDialog(ProcessFormActivity.this, getString(R.string.my_business_cannot_take_the_lead_dialog_title), dialogContent,
                        R.string.global_positive, 0, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null)
                        .show();
            }
        } else {
            String dialogContent = String.format(getString(R.string.my_business_take_the_lead_dialog_content), process.getLabel());
            boolean showConfirmationDialog = DialogHelper.getAppPreferences(this).getBoolean("ask_owner_dialog", AppConstants.DEFAULT_ASK_OWNER);
            // The preference stores the user's "ask again" choice, so true means the confirmation
            // dialog is still wanted. Only when it is false is the owner request sent straight
            // away, without asking.
            if (showConfirmationDialog) {
                LOGGER.d(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "No need to show owner dialog as user has chosen don't ask again option");
                DialogHelper.showConfirmDialogWithAskAgain(ProcessFormActivity.this, getString(R.string.my_business_take_the_lead_dialog_title), dialogContent,
                        R.string.global_positive, R.string.global_negative, R.string.dialog_global_ask_again_message, true,
                        new AskOwnerDialogListener() {
                            @Override
                            public void onPositiveClick(boolean askAgain) {
                                LOGGER.i(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "Positive button is clicked on take the lead dialog with ask again option = " + askAgain);
                                // The checkbox value is saved before the request is sent. Once the
                                // user unticks it, the next tap on an unowned process goes
                                // straight to sendProcessOwner.
                                DialogHelper.getAppPreferences(ProcessFormActivity.this).putBoolean("ask_owner_dialog", askAgain);
                                sendProcessOwner(true);
                            }

                            @Override
                            public void onNegativeClick(boolean askAgain) {
                                // The ask-again choice is saved even when the user declines, so
                                // refusing once can still turn the dialog off for later taps.
                                DialogHelper.getAppPreferences(ProcessFormActivity.this).putBoolean("ask_owner_dialog", askAgain);
                            }
                        }
                );
            } else {
                LOGGER.d(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "Send process owner request to take the lead");
                sendProcessOwner(true);
            }
        }
    }

}
