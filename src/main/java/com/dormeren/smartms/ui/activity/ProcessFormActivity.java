package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessSettingsManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;

import app.vendor.modules.documents.navigation.AlfrescoNavigator;
import app.client.core.lib.ui.common.dialog.DialogHelper;
import app.client.core.ui.form.MyBusinessWidgetsManager;
import app.client.core.ui.model.ProcessFormData;
import app.client.core.ui.view.mybusiness.widget.MyBusinessWidget;
import app.client.core.ui.view.mybusiness.widget.AddressLocationFieldWidget;
import app.client.core.ui.view.mybusiness.widget.AttachmentWidget;
import app.client.core.ui.view.mybusiness.widget.LocationAttachmentWidget;
import app.client.core.util.StringUtils;
import app.client.core.util.DeviceModelUtils;
import app.client.core.util.AttachmentUtils;
import app.client.core.util.ImageSourceDialogListener;
import app.client.core.util.VideoSourceDialogListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Form screen for one process. It receives attachment-menu clicks from the form's widgets and
 * decides on back navigation, asking whether to save unsaved edits.
 */
public class ProcessFormActivity extends BaseActivity implements
        MBFloatingMenu.MenuListener, IAttachmentLoaderCallback, UploadFileAttachmentView.UploadListener,
        MyBusinessWidgetNfcActivity.NfcListener, LoaderManager.LoaderCallbacks {

    public RecipientDataItem recipientData;

    public String templateUuid;
    public ProcessFormData processData;
    public MyBusinessWidgetsManager widgetContainer;
    public AttachmentWidget.Listener attachmentCallback;
    public LocationAttachmentWidget.Listener attachmentCallback2;
    public LinearLayout rootLayout, attachmentContainer;
    public MyBusinessAutoCompleteTextView processNameInput;
    public DialogFragment dialogFragment;
    public boolean draftPending;

    public AddressLocationFieldWidget.Listener addressLocationListener;

    @Override
    public void onClickAttachmentVideo(boolean fromCamera, @Nullable LocationAttachmentWidget.Listener listener) {
        LOGGER.i(Pair.create("ProcessFormActivity",
                "onClickAttachmentVideo"), "MY_BUSINESSWIDGET", "Button video attachment clicked");
        toggleAttachmentMenu(false);
        attachmentCallback2 = listener;

        long maxSize = STWMyBusinessSettingsManager.getInstance().getMaxProcessFileSize(this);
        Map<String, Integer> codesByName = AttachmentUtils.CODES_BY_NAME;

        // If the gallery is unavailable, a camera request opens capture directly; any other
        // request only shows a toast.
        if (!DeviceModelUtils.canPickFromGallery(this)) {
            if (!fromCamera) {
                Toast.makeText(this, R.string.camera_not_supported, Toast.LENGTH_LONG).show();
            } else {
                AttachmentUtils.startCameraCapture(this, true);
            }
        } else {
            if (!fromCamera) {
                AttachmentUtils.pickVideoFromGallery(this, maxSize);
            } else {

                // start dialog (camera/gallery)
                ArrayList<String> items = new ArrayList<>();
                items.add(getString(R.string.message_dialog_send_attachment_video_gallery));
                items.add(getString(R.string.message_dialog_send_attachment_video_camera));

                // When the gallery is available, a camera request opens a gallery/camera chooser.
                // Only the gallery route and the chooser are given the max process file size.
                DialogHelper.showListDialog(this,
                        getString(R.string.message_dialog_send_attachment_title),
                        items, true, new VideoSourceDialogListener(this, maxSize));
            }
        }
    }

    @Override
    public void onClickAttachmentImage(boolean fromCamera, @Nullable LocationAttachmentWidget.Listener listener) {
        LOGGER.i(Pair.create("ProcessFormActivity",
                "onClickAttachmentImage"), "MY_BUSINESSWIDGET", "Button Image attachment clicked");
        toggleAttachmentMenu(false);
        attachmentCallback2 = listener;
        Map<String, Integer> codesByName = AttachmentUtils.CODES_BY_NAME;

        if (!DeviceModelUtils.canPickFromGallery(this)) {
            if (!fromCamera) {
                Toast.makeText(this, R.string.camera_not_supported, Toast.LENGTH_LONG).show();
            } else {
                AttachmentUtils.startCameraCapture(this, false);
            }
        } else {
            if (!fromCamera) {
                AttachmentUtils.pickImageFromGallery(this);
            } else {

                // start dialog (camera/gallery)
                ArrayList<String> items = new ArrayList<>();
                // This is always true here, because this branch is reached only when fromCamera is
                // set.
                if (fromCamera) {
                    items.add(getString(R.string.message_dialog_send_attachment_gallery));
                    items.add(getString(R.string.message_dialog_send_attachment_camera));
                }

                DialogHelper.showListDialog(this,
                        getString(R.string.message_dialog_send_attachment_title),
                        items, true, new ImageSourceDialogListener(this));
            }
        }
    }

    @Override
    public void onClickAttachmentVCard(@Nullable LocationAttachmentWidget.Listener listener) {
        LOGGER.i(Pair.create("ProcessFormActivity",
                "onClickAttachmentVCard"), "MY_BUSINESSWIDGET", "Button vcard attachment clicked");
        toggleAttachmentMenu(false);
        attachmentCallback2 = listener;

        LOGGER.i(Pair.create("ProcessFormActivity",
                "onClickAttachmentVCard"), "MY_BUSINESSWIDGET", "Start VCardSearchActivity");
        Intent intentVcard = new Intent(ProcessFormActivity.this, VCardSearchActivity.class);
        // The request code 1794 must match the code checked when the vCard result comes back.
        startActivityForResult(intentVcard, 1794);
    }

    @Override
    public void onClickAttachmentMap(@Nullable LocationAttachmentWidget.Listener listener) {
        LOGGER.i(Pair.create("ProcessFormActivity",
                "onClickAttachmentMap"), "MY_BUSINESSWIDGET", "Button map attachment clicked");
        toggleAttachmentMenu(false);
        attachmentCallback2 = listener;
        AttachmentUtils.startMapPicker(this, true);
    }

    @Override
    public void onClickAttachmentFile(@Nullable LocationAttachmentWidget.Listener listener, boolean checkInitMap) {
        LOGGER.i(Pair.create("ProcessFormActivity", "onClickAttachmentFile"), "MY_BUSINESS", "Button file attachment clicked");

        toggleAttachmentMenu(false);
        attachmentCallback2 = listener;

        if (!getResources().getBoolean(R.bool.is_alfresco_option_enabled)) {
            LOGGER.i(Pair.create("ProcessFormActivity", "onClickAttachmentFile"), "MY_BUSINESS", "Alfresco option is disabled : open system file browser");
            checkReadExternalStoragePermission(checkInitMap, false);
        } else {
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.dialog_send_attachment_others));
            items.add(getString(R.string.dialog_send_attachment_alfresco));
            LOGGER.i(Pair.create("ProcessFormActivity", "onClickAttachmentFile"), "MY_BUSINESS", "Display dialog with two options for file browser (Alfresco and Others)");
            DialogHelper.showListDialog(this, getString(R.string.dialog_send_attachment_title), items, true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The tapped item is matched by its label text instead of its index,
                            // so the two branches stay correct even if the list order changes.
                            if (getString(R.string.dialog_send_attachment_others).equals(items.get(i))) {
                                LOGGER.i(Pair.create("ProcessFormActivity", "onClickAttachmentFile"), "MY_BUSINESS", "Start open system file browser");
                                checkReadExternalStoragePermission(checkInitMap, false);
                            } else
                            if (getString(R.string.dialog_send_attachment_alfresco).equals(items.get(i))) {
                                LOGGER.i(Pair.create("ProcessFormActivity", "onClickAttachmentFile"), "MY_BUSINESS", "Start Alfresco Screen");
                                AlfrescoNavigator.startAlfrescoScreen(ProcessFormActivity.this);
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onExitClicked() {
        LOGGER.i(Pair.create("ProcessFormActivity", "onExitClicked"), "MY_BUSINESS", "Back button clicked");
        // processData is null until loading has filled the form. Returning true here closes the
        // screen without comparing anything, because there is nothing to compare yet.
        if (processData == null) {
            LOGGER.w(Pair.create("ProcessFormActivity", "onExitClicked"), "MY_BUSINESS", "Back button clicked when loader task still running ");
            // form is not initialized
            return true;
        }

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle and a missing key both give -1. Any other value means the screen
        // was opened from a process notification.
        int processNotifAction = extras == null ? -1 : extras.getInt(
                "process_notif_action", -1);
        boolean fromProcessNotif = processNotifAction != -1;

        // For these statuses the form is left without checking for changes
        if (2 == processData.status || 4 == processData.status) {
            // When opened from a notification, the exit goes through applyTransitionAnimation
            // instead of finish().
            if (fromProcessNotif) {
                applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.NO_TRANSITION);
            } else {
                finish();
            }
            return true;
        }


        // Check for changes in label and widget values
        ProcessItem findProcess = STWProcessManager.getInstance().getProcessByUuid(this, processData.processUuid);
        String title = findProcess != null ? findProcess.getLabel() : null;
        boolean haveChanges = !StringUtils.areEqual(processNameInput.getText(), title);
        List<MyBusinessWidget> myBusinessWidgets = widgetContainer.getWidgets();
        // The widget loop runs only when the name is unchanged and the widget list is not null. It
        // stops at the first widget that reports changes.
        if (!haveChanges && myBusinessWidgets != null) {
            for (MyBusinessWidget widget : myBusinessWidgets) {
                haveChanges |= widget.hasChanges();
                if (haveChanges) {
                    break;
                }
            }
        }

        LOGGER.i(Pair.create("ProcessFormActivity", "onExitClicked"), "MY_BUSINESS", "haveChanges : " + haveChanges);

        // With changes, a Yes/No save dialog is shown and false is returned. Any exit then happens
        // from the dialog callbacks, not from this method.
        if (haveChanges) {
            // Final copies are made so the anonymous No listener can read them.
            final ProcessItem item = findProcess;
            final boolean notif = fromProcessNotif; // copy the variable for using it in onClickListener

            DialogHelper.showConfirmDialog(this,
                    R.string.my_business_process_save_dialog_title,
                    R.string.my_business_process_save_dialog_Content,
                    R.string.global_yes,
                    R.string.global_no,
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LOGGER.i(Pair.create("ProcessFormActivity", "onExitClicked"), "MY_BUSINESS", "Save dialog ok clicked");
                            // Saving is started with false. Any navigation after the save is left
                            // to saveProcessValues.
                            saveProcessValues(false);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LOGGER.i(Pair.create("ProcessFormActivity", "onExitClicked"), "MY_BUSINESS", "No save dialog clicked");
                            // Declining to save deletes the process only while draftPending is
                            // set. Otherwise the screen leaves without saving.
                            if (draftPending) {
                                deleteProcessAndBackToMainActivity(item, notif);
                            } else {
                                applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.NO_TRANSITION);
                            }
                        }
                    });

            return false;
        } else {
            // With no edits, an empty draft is removed only if it has no published or draft
            // version yet, is not "waiting" and draftPending is set. Otherwise the screen simply
            // closes.
            if (findProcess != null
                    && findProcess.getCurrentVersion() == 0 && findProcess.getCurrentDraftVersion() == 0
                    && !"waiting".equals(findProcess.getStatus())
                    && draftPending) {
                deleteProcessAndBackToMainActivity(findProcess, fromProcessNotif);
            } else if (fromProcessNotif) {
                applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.NO_TRANSITION);
            } else {
                finish();
            }
        }

        return true;
    }
}
