/*
 * Shows one business-process form and lets the user edit, save, submit, complete or cancel it.
 * onCreate reads the entrance mode and uuids from the launching intent, and onResume starts a
 * ProcessLoader with id 11 whose result reaches onProcessLoaded, which builds the widgets through
 * MyBusinessWidgetsManager. Floating-menu, options-menu and widget clicks validate input with
 * FormValidator and then send requests through STWProcessManager, each wrapped in a progress
 * dialog that its callback dismisses. Picker, editor and permission results return through
 * onActivityResult and onRequestPermissionsResult and are routed to the widget listener stored in
 * a public field when the request started. Shared state sits in public fields such as processData,
 * recipientData, processUuid and displayMode; processData stays null until the loader delivers,
 * and onExitClicked and onPrepareOptionsMenu check for that.
 */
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
import app.util.StringUtils;
import app.client.core.util.DeviceModelUtils;
import app.client.core.util.AttachmentUtils;
import app.client.core.util.ImageSourceDialogListener;
import app.client.core.util.VideoSourceDialogListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSnakeInfo;
import ext.smart.core.ui.activity.AutoSaveTask;
import app.settings.MyBusinessNotAllowedRecipientsDialogFragment;
import ext.smart.core.ui.view.mybusiness.widget.NfcFieldWidget;
import app.media.MimeTypes;
import ext.smart.core.util.PhoneNumberUtils;
import f.j.d.j_2;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import androidx.annotation.MainThread;
import androidx.appcompat.app.AlertDialog;
import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.data.item.mybusiness.AutoRoutingDataItem;
import app.config5.AppConstants;
import app.mobile.core.ui.mybusiness.FormValidator;
import app.mobile.core.ui.mybusiness.ProcessLookupResult;
import app.mobile.core.ui.process.ProcessIntentHelper;
import app.client.core.util.ContactIconUtils;
import com.dormeren.smartms.lib.core.api.mybusiness.STWLoadProcessPreviousDataCallback;
import app.client.common.ui.listener.AskOwnerDialogListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import com.dormeren.smartms.lib.camera.configuration.SwCameraLibConfiguration;
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.mybusiness.TableFieldItem;
import com.dormeren.smartms.lib.template.security.SecureFile;
import app.client.core.lib.media.image.io.ImageEncoderStream;
import app.client.core.ui.callback.LocationDownloadCallback;
import app.client.core.ui.view.form.widget.TableLineWidget;
import app.client.core.ui.view.form.widget.TableWidgetLineRunnable;
import app.client.core.ui.view.form.widget.DialogState;
import app.util.BitmapUtil;
import app.client.core.util.FileSizeUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import app.voip4.PreferencesHelper;
import app.main.client.tools.ProcessFormState;
import app.main.client.ui.activity.ProcessFormLayoutListener;
import app.main.client.ui.activity.ProcessFormNavigationListener;
import app.main.client.ui.activity.ProcessNameClickListener;
import app.main.client.ui.activity.ProcessNameFocusListener;
import app.main.client.ui.activity.TakeTheLeadClickListener;
import app.main.client.ui.loader.ProcessLoader;
import app.main.client.ui.model.ProcessData;
import events.MainEvent;
import client.mobile.app.ui.adapter.AttachmentsAdapter;
import form.widget.UploadFileWidget;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import app.core.main.data.business.action.MBAction;
import logging.LogHelper;
import app.core.main.ui.listener.CancelLeadDialogListener;
import app.core.main.ui.listener.DuplicateNotAllowedDialogListener;
import app.core.main.ui.listener.ForwardOptionsListener;
import app.core.main.ui.listener.ConferenceCallListener;
import app.core.main.ui.listener.CancelScheduleDialogListener;
import app.core.main.ui.listener.CancelRepeatDialogListener;
import app.processform.CancelProcessDialogListener;
import app.core.main.ui.helper.CellularCallHelper;
import app.core.main.ui.view.form.widget.DialogState.ProcessFormSettingsItem;
import app.client.core.util.CallLauncher;
import app.core.main.util.DateFormatUtils;
import java.util.Collection;
import org.json.JSONArray;
import org.json.JSONException;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import com.dormeren.smartms.data.notification.AntiVirusNotification;
import com.dormeren.smartms.data.notification.mybusiness.ProcessNotification;
import app.common.base.ui.form.field.widget.barcode.BarcodeWidget;
import app.common.base.ui.form.field.widget.qrcode.QrCodeWidget;
import app.common.base.util.PermissionUtils;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import app.client.core.ui.activity.AirplaneModeSettingsListener;
import app.client.core.ui.activity.NoNetworkSettingsListener;
import app.client.core.ui.state.ConversationStateHolder;
import app.client.core.ui.widget.mybusiness.fields.TableWidget;

/**
 * Form screen for one process. It receives attachment-menu clicks from the form's widgets and
 * decides on back navigation, asking whether to save unsaved edits.
 *
 * Activity that displays a MyBusiness smart-form.
 * The process can be new, existing or a preview.
 *
 * Activity to show a process full form with its infos and actions.
 *
 * Form screen that routes every picker, editor and sub-screen result back to the widget or
 * listener that asked for it. The public callback fields are set from outside so that a result can
 * reach the widget that started the request; each is null-checked before use.
 *
 * Process form screen. It reacts to each incoming main event by refreshing, saving,
 * dismissing dialogs or closing the screen.
 *
 * Options menu for a process form; onPrepareOptionsMenu sets each item's visibility from
 * processData and the stored ProcessItem, and onOptionsItemSelected routes each menu id to its
 * screen, dialog or action.
 *
 * Form screen for a single process. Runtime-permission results are routed by request code: most
 * codes are handled in the switch, while the barcode (352) and QR code (512) codes are handled
 * after it. On a grant, each branch starts the action that asked for the permission.
 *
 * Form screen for a business process: decides which floating action the user gets and sends cancel
 * and complete requests built from the widgets' current data.
 */
@SuppressWarnings("ConstantConditions")
public class ProcessFormActivity extends BaseActivity implements
        MBFloatingMenu.MenuListener, IAttachmentLoaderCallback, UploadFileAttachmentView.UploadListener,
        MyBusinessWidgetNfcActivity.NfcListener, LoaderManager.LoaderCallbacks {

    /**
     * Recipients that the next save, submit or complete sends to. onProcessLoaded builds it from
     * the loader's participant phones and groups, onActivityResult replaces it with the recipient
     * screen's choice, and completeProcess2 overwrites it with its argument. saveProcessValues and
     * submitProcessForm dereference it without a null check, so both depend on a finished load.
     */
    public RecipientDataItem recipientData;

    /**
     * Template that the loader builds a new or duplicated form from. It comes from the intent
     * extra template_uuid for mode 26, from the loaded data in onProcessLoaded, and from the
     * stored process when the duplicate menu item is used.
     */
    public String templateUuid;
    /**
     * Form data delivered by the loader, holding the form and data JSON, properties, state and
     * collected values. It is null until onProcessLoaded runs, which is why onExitClicked returns
     * early and onPrepareOptionsMenu hides every action while it is null.
     */
    public ProcessFormData processData;
    /**
     * Holds the built widgets plus routing and auto-routing information for the current version.
     * It is created lazily on the first load, reused when refreshProcessContent reloads, and
     * released in onDestroy.
     */
    public MyBusinessWidgetsManager widgetContainer;
    /**
     * Widget listener that receives finished attachment loads in onComplete and non-address
     * locations from the location picker. Both uses here are null-checked, so results that arrive
     * with no listener set are dropped.
     */
    public AttachmentWidget.Listener attachmentCallback;
    /**
     * Listener of the widget whose attachment button was pressed last. Every onClickAttachment
     * handler overwrites it, and it later receives the cropped picture path, the picked contact
     * and the device contact details from onActivityResult.
     */
    public LocationAttachmentWidget.Listener attachmentCallback2;
    /**
     * rootLayout is the container into which buildForm places the widgets for all three open
     * modes.
     */
    public LinearLayout rootLayout, attachmentContainer;
    public MyBusinessAutoCompleteTextView processNameInput;
    /**
     * The single progress dialog on screen. showProgressDialog dismisses the previous one before
     * storing the new one, and callbacks close it through dismissDialogFragment.
     */
    public DialogFragment dialogFragment;
    /**
     * True when the screen was opened to create a process (mode 26) and false for an existing one
     * (mode 27). On exit without saving, a true value lets an unsent draft be deleted instead of
     * kept.
     */
    public boolean draftPending;

    /**
     * Listener of the address widget that started the location picker with request 1795. It
     * receives the chosen location with parsed coordinates, address and accuracy, or
     * onLocationError when the picker returns no intent.
     */
    public AddressLocationFieldWidget.Listener addressLocationListener;

    /**
     * Handles a widget's video button. The attachment menu closes and the widget listener is kept
     * for later results. When DeviceModelUtils.canPickFromGallery is false, a gallery request
     * shows the not-supported toast and a camera request starts camera capture in video mode
     * (second argument true). Otherwise a gallery request opens the video gallery with the size
     * limit, and a camera request shows a gallery/camera list whose clicks
     * VideoSourceDialogListener handles with the same limit.
     */
    @Override
    public void onClickAttachmentVideo(boolean fromCamera, @Nullable LocationAttachmentWidget.Listener listener) {
        LOGGER.i(Pair.create("ProcessFormActivity",
                "onClickAttachmentVideo"), "MY_BUSINESSWIDGET", "Button video attachment clicked");
        toggleAttachmentMenu(false);
        attachmentCallback2 = listener;

        // Size setting passed as read to the gallery picker and the source dialog;
        // onActivityResult converts the same setting to bytes before handing it to the attachment
        // loaders.
        long maxSize = STWMyBusinessSettingsManager.getInstance().getMaxProcessFileSize(this);
        Map<String, Integer> codesByName = AttachmentUtils.CODES_BY_NAME;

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

                // The two strings are shown in the order they were added, gallery first and camera
                // second, so the clicked index reaching the listener follows that order.
                DialogHelper.showListDialog(this,
                        getString(R.string.message_dialog_send_attachment_title),
                        items, true, new VideoSourceDialogListener(this, maxSize));
            }
        }
    }

    /**
     * Image counterpart of onClickAttachmentVideo. The same canPickFromGallery gate applies;
     * camera capture starts in picture mode (second argument false), the image gallery opens
     * without a size argument, and a camera request shows a gallery/camera list handled by
     * ImageSourceDialogListener.
     */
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

    /**
     * Opens VCardSearchActivity with request code 1794, the value of REQUESTCODE_CONTACT_VCARD, so
     * the chosen card returns through that case of onActivityResult, which loads it with
     * loadVcardAttachment and the size limit.
     */
    @Override
    public void onClickAttachmentVCard(@Nullable LocationAttachmentWidget.Listener listener) {
        LOGGER.i(Pair.create("ProcessFormActivity",
                "onClickAttachmentVCard"), "MY_BUSINESSWIDGET", "Button vcard attachment clicked");
        toggleAttachmentMenu(false);
        attachmentCallback2 = listener;

        LOGGER.i(Pair.create("ProcessFormActivity",
                "onClickAttachmentVCard"), "MY_BUSINESSWIDGET", "Start VCardSearchActivity");
        Intent intentVcard = new Intent(ProcessFormActivity.this, VCardSearchActivity.class);
        startActivityForResult(intentVcard, 1794);
    }

    /**
     * Closes the attachment menu, keeps the widget listener and starts the map picker through
     * AttachmentUtils; the second argument is true here.
     */
    @Override
    public void onClickAttachmentMap(@Nullable LocationAttachmentWidget.Listener listener) {
        LOGGER.i(Pair.create("ProcessFormActivity",
                "onClickAttachmentMap"), "MY_BUSINESSWIDGET", "Button map attachment clicked");
        toggleAttachmentMenu(false);
        attachmentCallback2 = listener;
        AttachmentUtils.startMapPicker(this, true);
    }

    /**
     * Chooses how a file is picked. With the Alfresco option resource off, the storage-permission
     * check runs at once and leads to the system file browser. Otherwise a two-entry chooser is
     * shown; checkInitMap is passed through to the permission check in both paths.
     */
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
                            // The click is matched by comparing the clicked entry's text with the
                            // resource strings rather than by index, so reordering the two entries
                            // keeps each option wired to its action.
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

    /**
     * Decides what back navigation does and reports it: true when the screen was left or the back
     * press was consumed, false when a save prompt is now on screen and its answer decides.
     * Changes are detected by comparing the name field with the stored label, then by asking
     * widgets in order until one reports changes.
     */
    @Override
    public boolean onExitClicked() {
        LOGGER.i(Pair.create("ProcessFormActivity", "onExitClicked"), "MY_BUSINESS", "Back button clicked");
        // A null processData means the loader has not delivered yet, so there is nothing to
        // compare; the back press is consumed and the screen stays.
        if (processData == null) {
            LOGGER.w(Pair.create("ProcessFormActivity", "onExitClicked"), "MY_BUSINESS", "Back button clicked when loader task still running ");
            // form is not initialized
            return true;
        }

        Bundle extras = getIntent().getExtras();
        // A launch from a process notification is recognised by a process_notif_action extra other
        // than -1; such launches leave through applyTransitionAnimation with no transition instead
        // of finish().
        int processNotifAction = extras == null ? -1 : extras.getInt(
                "process_notif_action", -1);
        boolean fromProcessNotif = processNotifAction != -1;

        // For these statuses the form is left without checking for changes
        if (2 == processData.status || 4 == processData.status) {
            // For status 2 or 4 the form is left at once, without comparing values and without
            // deleting a draft.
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
        if (!haveChanges && myBusinessWidgets != null) {
            for (MyBusinessWidget widget : myBusinessWidgets) {
                // The OR-accumulation with break stops at the first widget whose hasChanges
                // returns true; later widgets are not asked. A null widget list leaves the name
                // comparison as the only test.
                haveChanges |= widget.hasChanges();
                if (haveChanges) {
                    break;
                }
            }
        }

        LOGGER.i(Pair.create("ProcessFormActivity", "onExitClicked"), "MY_BUSINESS", "haveChanges : " + haveChanges);

        // With changes, a Yes/No save prompt is shown and false is returned; the prompt's buttons,
        // not this method, decide whether the screen closes.
        if (haveChanges) {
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
                            // Yes runs a full manual save. If validation fails nothing is sent and
                            // the screen stays open; on success the save callback leaves with a
                            // right-to-left transition.
                            saveProcessValues(false);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LOGGER.i(Pair.create("ProcessFormActivity", "onExitClicked"), "MY_BUSINESS", "No save dialog clicked");
                            // No discards the edits. For a screen opened as a new process,
                            // deleteProcessAndBackToMainActivity re-checks that the process has no
                            // versions and is not waiting before deleting it, then leaves;
                            // otherwise the screen is left without saving.
                            if (draftPending) {
                                deleteProcessAndBackToMainActivity(item, notif);
                            } else {
                                applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.NO_TRANSITION);
                            }
                        }
                    });

            return false;
        } else {
            // Without changes, an untouched new draft is removed on exit: versions 0 and 0, a
            // status other than waiting and draftPending true. For example, a freshly created
            // process that the user opens and leaves without typing is deleted; an existing one
            // just closes.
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


    /**
     * Set by an NFC widget before it waits for a tag; onNfcTagRead forwards the tag text to it and
     * only logs when it is null.
     */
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
     * Label above the name field. Editable modes append " *" to the name text, the read-only mode
     * uses the plain text, and FormValidator receives it together with the input on every
     * validation.
     */
    public CustomFontTextView processNameLabel;


    public TextView labelTv;

    public TextView infoTv;


    /**
     * Banner for upload and download status. openExistingProcess resets it on each open and then
     * fills it with the message chosen by getProcessErrorMessageResId when that message is not 0.
     */
    public MyBusinessSnakeInfo snakeInfo;


    /**
     * Auto-save timer. restartProcAutoSaveTimer calls stopAutoSaveTimer before creating a new one,
     * so restarting does not leave an earlier timer running.
     */
    public Timer timer;

    /**
     * Task scheduled on timer; cancelling the timer in stopAutoSaveTimer discards it together with
     * the timer.
     */
    public TimerTask task;


    /**
     * Area holding the name and form content. openExistingProcess may hide it for a pending
     * transfer, and its visibility then decides whether the form is built or the progress dialog
     * is just dismissed.
     */
    public LinearLayout contentLayout;

    public Toolbar toolbar;

    public MyBusinessSectionsView sectionsView;

    public ScrollView scrollView;


    public ArrayList<PhoneItem> customSelectedPhoneItems = null;


    public ArrayList<ContactItem> customSelectedItems = null;


    /**
     * Gates the reload in onResume. It starts true, is set again in onCreateLoader and is cleared
     * by onProcessLoaded, so onResume reloads on the first resume and while a started load has not
     * yet been delivered, but not after a finished one.
     */
    public boolean autoSaveEnabled = true;



    // ---- Listeners ----

    /**
     * Implementation of the callback of data loading, and data binding
     * to UI components, when task ends
     */
    public void onProcessLoaded(@NonNull Pair<ProcessFormData, Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>>> data) {
        STWLoggerHelper.LOGGER.i(new Pair<>("ProcessFormActivity", "onLoadFinished"), "MY_BUSINESS", "End initialize process task");

        // Cleared before anything else so that a later onResume does not start another reload once
        // this result has been delivered, even when the result turns out to be empty and the
        // screen closes.
        autoSaveEnabled = false;
        ProcessFormData pfData;

        if (data != null) {
            pfData = data.first;

            ArrayList<PhoneItem> participantPhoneList = null;
            ArrayList<ContactItem> participantContactList = null;

            // The second pair carries participant phones and groups; when it is absent,
            // RecipientDataItem is built from two null lists.
            if (data.second != null) {
                participantPhoneList = (ArrayList<PhoneItem>) data.second.first;
                participantContactList = (ArrayList<ContactItem>) data.second.second;
            }

            recipientData = new RecipientDataItem(participantPhoneList, participantContactList);

        } else {
            pfData = null;
        }

        // A null result or a result without form data cannot be shown, so the screen closes.
        if (pfData == null) {
            STWLoggerHelper.LOGGER.e(new Pair<>("ProcessFormActivity", "onLoadFinished"), "MY_BUSINESS", "could not open process");
            finish();
            return;
        }

        // processUuid and templateUuid are overwritten from the loaded data so that later lookups,
        // saves and event matching use the ids the loader resolved.
        processUuid = pfData.processUuid;
        templateUuid = pfData.templateUuid;
        processData = pfData;

        // The process uuid is stored as the pending screen name; an empty uuid keeps the
        // PendingText without a name.
        setAnalyticsScreenName(processUuid);


        // Created once and reused on later loads started by refreshProcessContent, so anything
        // kept in the manager between loads stays with it.
        if (widgetContainer == null) {
            widgetContainer = new MyBusinessWidgetsManager();
        }


        // Dispatch on the entrance mode: 26 builds an empty form from the template, 27 and 29 open
        // stored data (29 is set by the duplicate menu item), and 39 shows a disabled preview.
        // Other values only dismiss the progress dialog and leave the form unbuilt.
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
        // Editable layout: the name input is shown, the read-only label and the initiator line are
        // hidden, and the name label gets a trailing " *".
        processNameInput.setVisibility(View.VISIBLE);
        labelTv.setVisibility(View.GONE);
        infoTv.setVisibility(View.GONE);
        String processNameVisibleLabel = getString(R.string.my_business_process_name) + " *";
        processNameLabel.setText(processNameVisibleLabel);

        // A process already stored under this uuid prefills the name field and the read-only label
        // with its label; when none is stored, the field keeps its current text.
        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, uuid);

        if (processItem != null) {
            processNameInput.setText(processItem.getLabel());
            labelTv.setText(processItem.getLabel());
        }

        // Display the smart form
        String title = (String) processData.properties.get("label");
        // The toolbar shows the template's label property, not the process name typed by the user.
        toolbar.setTitle(title);

        widgetContainer.processUuid = processData.processUuid;

        JSONObject jsonForm = processData.jsonForm;

        // Version 0 is used when the process is not stored yet, and buildForm gets null data, so
        // widgets start without values.
        int currentVersion = processItem != null ? processItem.getCurrentVersion() : 0;
        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openNewProcess"), "MY_BUSINESS", "Parse json form and create view...");
        // templateLoadedListener is handed to the builder with the views it fills: the widget
        // container, the sections view and the scroll view.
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

        // Opening marks the process as read. A missing process is only logged; the method goes on,
        // the second lookup also finds nothing, the form is not built, and the later not-allowed
        // check returns early.
        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, pfData.processUuid);

        if (processItem == null) {
            STWLoggerHelper.LOGGER.w(new Pair<>("ProcessFormActivity", "checkReadVersion"), "MY_BUSINESS_PROCESS", "could not open process, process not found");
        } else {
            ArrayList<ProcessItem> processItems = new ArrayList<>();
            processItems.add(processItem);

            STWProcessManager.getInstance().markProcessesAsRead(this, processItems, null);
        }

        // The content is made visible and the banner reset first, so state from a previous load
        // does not carry over; the transfer check below may hide the content again.
        contentLayout.setVisibility(View.VISIBLE);
        snakeInfo.reset();


        ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, pfData.processUuid);
        if (process != null) {
            Map<String, Object> properties = pfData.properties;
            if (properties != null) {
                String title = (String) properties.get("label");
                toolbar.setTitle(title);
            }
            int displayMode = pfData.displayMode;


            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "displayMode : " + displayMode);


            // Display mode 2 is one of the two modes that restartProcAutoSaveTimer treats as not
            // editable. Here it shows the name as read-only text with a "started by" line, and a
            // status banner for a pending transfer that is not a forward.
            if (displayMode == 2) {
                ProcessAttachmentItem processAttachmentItem = pfData.processAttachment;
                if (processAttachmentItem != null) {

                    // Forward actions get no banner and keep the content visible.
                    if (ProcessAttachmentItem.ActionEnum.FORWARD.getValue() != processAttachmentItem.getAction()) {

                        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "exit processAttachment with action : " + processAttachmentItem.getAction());


                        long transferType = processAttachmentItem.getTransferType();
                        int version = processAttachmentItem.getVersion();
                        int action = processAttachmentItem.getAction();

                        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "exit processAttachment with transferType : " + transferType);
                        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", "exit processAttachment with version : " + version);

                        boolean isNetworkAvailable = DialogHelper.isNetworkAvailable(this);
                        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "openExistingProcess"), "MY_BUSINESS_PROCESS", " isNetworkAvailable : " + isNetworkAvailable);


                        // Picks the banner text from attachment status, transfer type, action and
                        // connectivity. For example status 0, transfer type 0, action 2 and no
                        // network give the submission-connection-failed text; a result of 0 means
                        // no banner.
                        int errorMessageId = getProcessErrorMessageResId(processAttachmentItem.getAttachmentStatus(), transferType, action, isNetworkAvailable);


                        if (errorMessageId != 0) {
                            snakeInfo.setInfoText(errorMessageId);
                            if (snakeInfo.getVisibility() != View.VISIBLE) {
                                snakeInfo.setVisibility(View.VISIBLE);
                            }
                        }

                        // Transfer type 1 at version 1 hides the content, which makes the build
                        // below be skipped and the progress dialog dismissed instead.
                        if (transferType == 1 && version == 1) {
                            contentLayout.setVisibility(View.INVISIBLE);
                        }

                    }

                }


                // Read-only name: the label has no asterisk, the input is hidden and the stored
                // label is shown as text.
                processNameLabel.setText(getString(R.string.my_business_process_name));
                processNameInput.setVisibility(View.GONE);
                labelTv.setVisibility(View.VISIBLE);
                labelTv.setText(process.getLabel());

                infoTv.setVisibility(View.VISIBLE);

                // The initiator line joins the "started" text with a space and either the "me"
                // text or the initiator's name.
                if (process.isIAmInitiator()) {
                    infoTv.setText(String.format("%s %s", getString(R.string.my_business_status_tab_started), getString(R.string.my_business_sender_name_me)));
                } else {
                    infoTv.setText(String.format("%s %s", getString(R.string.my_business_status_tab_started), process.getInitiatorName()));
                }
            } else {

                // Editable branch: the asterisked label is shown, the initiator line hidden and
                // the stored label prefilled when non-empty.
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

                // Nothing downloaded yet (both downloaded versions 0). For an incoming transfer
                // (type 1) that is not a forward, the banner text is chosen as above and the name
                // switches to read-only text, while contentLayout stays visible so the form is
                // still built.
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


            // The widget container is told the process uuid before building, and the form is built
            // only while contentLayout is visible, with the stored jsonData filling widgets and
            // the process's current version passed along.
            widgetContainer.processUuid = pfData.processUuid;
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

        // What follows shows the not-allowed-recipients popup to the process sender, at most once
        // per process; a process that cannot be found ends here.
        ProcessItem processItem1 = STWProcessManager.getInstance().getProcessByUuid(this, this.processUuid);
        if (processItem1 == null) {
            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "showPopupNotAllowedRecipients"), "MY_BUSINESS", "processItem is null");
            return;
        }

        // The sender id is cut at the first '@' and normalized before lookup, e.g. "12345@host"
        // gives "12345". Sender and user phones are then compared by display number.
        String senderNumber = processItem1.getSender().split("@")[0];
        senderNumber = PhoneNumberUtils.normalize(MainApplication.getContext(), senderNumber);
        PhoneItem phonesender = STWContactManager.getInstance().getPhoneByNumber(MainApplication.getContext(), senderNumber);
        PhoneItem userPhone = STWAccountSettings.getInstance().getUserPhone(MainApplication.getContext());

        // A missing phone on either side, or a missing display number, ends the check without any
        // popup.
        if (userPhone == null || phonesender == null || phonesender.getDisplayNumber() == null || userPhone.getDisplayNumber() == null) {
            return;
        }

        // Users other than the sender never reach the popup or the seen flag.
        if (!phonesender.getDisplayNumber().equals(userPhone.getDisplayNumber())) {
            STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "showPopupNotAllowedRecipients"), "MY_BUSINESS", "i m not the sender, so don't update process ");
            return; //i m not the sender , so don't update process
        }

        boolean isPopupNotAllowedRecipientsShown = processItem1.isPopupNotAllowedRecipientsSeen();
        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "showPopupNotAllowedRecipients"), "MY_BUSINESS", "isPopupNotAllowedRecipientsShown = " + isPopupNotAllowedRecipientsShown);

        // The seen flag is stored before the list is read, so the popup is not offered again even
        // when the list turns out to be empty.
        if (!isPopupNotAllowedRecipientsShown) {
            // update flag "isPopupNotAllowedRecipientsSeen"
            STWProcessManager.getInstance().setRecipientNotAllowedSeen(this, this.processUuid);

            j_2 gson = new j_2();
            List notAllowedRecipientsList;
            String listRecipientNotAllowedJson = processItem1.getRecipientNotAllowed();
            notAllowedRecipientsList = gson.b(listRecipientNotAllowedJson, List.class);
            // The popup appears when the list obtained from getRecipientNotAllowed is non-null and
            // non-empty; the dialog itself receives the whole ProcessItem under "process_item",
            // not the list.
            if (notAllowedRecipientsList != null && !notAllowedRecipientsList.isEmpty()) {


                // show a popup with the not allowed recipients
                FragmentManager fragmentManager = getSupportFragmentManager();

                STWLoggerHelper.LOGGER.d(new Pair<>("MyBusinessNotAllowedRecipientsDialogFragment", "MyBusinessNotAllowedRecipientsDialogFragment"), "MY_BUSINESS_PROCESS", "instanciate fragment");

                MyBusinessNotAllowedRecipientsDialogFragment notAllowedDialog = new MyBusinessNotAllowedRecipientsDialogFragment();

                Bundle bundle = new Bundle();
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
        // Preview keeps the name input visible but disabled, with the name label asterisked as in
        // editable modes.
        processNameInput.setVisibility(View.VISIBLE);
        labelTv.setVisibility(View.GONE);
        infoTv.setVisibility(View.GONE);
        String processNameVisibleLabel = getString(R.string.my_business_process_name) + " *";
        processNameLabel.setText(processNameVisibleLabel);


        // An empty template label falls back to the scan-process name string, used for both the
        // toolbar and the disabled name field.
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
        // The preview is built from the template with no data and version 0, as for a new process.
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


        // Without a registered widget callback, the tag content is only logged.
        if (callbackNfc != null)
            callbackNfc.onNfcTagMyBusinessWidgetSuccess(contentNfcMyBusinessWidget);

    }


    /**
     * refresh current smart form content with last server content
     */
    public final void refreshProcessContent() {
        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "refreshProcessContent"), "MY_BUSINESS", "start loader to refresh process content");

        // The loader is destroyed before initLoader because initLoader reuses an existing loader
        // with the same id and its old result; destroying it makes onCreateLoader build a new
        // ProcessLoader with the current processUuid, templateUuid and displayMode. Id 11 equals
        // PROCESS_ID, used in onDestroy.
        getSupportLoaderManager().destroyLoader(11);
        showProgressDialog();
        // The progress dialog shown just before stays up until the reload ends and onProcessLoaded
        // or one of the open methods dismisses it.
        getSupportLoaderManager().initLoader(11, null, this);
    }


    /**
     * Manage Auto-save timer
     */
    public void restartProcAutoSaveTimer() {
        STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "restartProcAutoSaveTimer"), "MY_BUSINESS", "Restart Auto-Save timer");

        // The running timer is stopped first, so restarting replaces it rather than adding a
        // second timer.
        stopAutoSaveTimer();

        // Nothing is scheduled when the auto-save setting is off or the display mode is 2 or 4;
        // the cases differ only in their log line.
        if(STWMyBusinessSettingsManager.getInstance().isProcessAutoSaveEnabled(this)) {
            // display modes 2 and 4 are not editable
            if(processData.displayMode != 2) {
                if(processData.displayMode != 4) {

                    timer = new Timer();
                    long m_lMinutes = STWMyBusinessSettingsManager.getInstance().getProcessAutoSaveInterval(this);
                    STWLoggerHelper.LOGGER.d(new Pair<>("ProcessFormActivity", "restartProcAutoSaveTimer"), "MY_BUSINESS", "Schedule Auto-Save timer with for "+m_lMinutes+" min as interval");

                    task = new AutoSaveTask(this);

                    // The interval is in minutes and is used both as initial delay and as period:
                    // 1000 × 60 × minutes ms, so a setting of 5 gives a first save after 300 000
                    // ms and then one every 300 000 ms. The task runs on the Timer's own thread.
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
        // Resolves a type in three steps: the intent's declared type; then the content resolver's
        // type for the EXTRA_STREAM Uri, or for the data string parsed as a Uri when there is no
        // stream; then a lookup by file extension. E.g. no type, no stream and a data string
        // ending in report.pdf with no resolver type give the extension pdf to MimeTypes. The
        // result is null or empty when no step yields a type.
        String mime = intent.getType();
        if (StringUtils.isNullOrEmpty(mime)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String path = intent.getDataString();
            if (uri == null && !StringUtils.isNullOrEmpty(path))
                uri = Uri.parse(path);
            if (uri != null) {
                mime = this.getContentResolver().getType(uri);
                if (StringUtils.isNullOrEmpty(mime)) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    if (!StringUtils.isNullOrEmpty(extension)) mime = MimeTypes.getMimeTypeFromExtension(extension);
                }
            }
        }
        return mime;
    }

    /**
     * Cancelled and cleared by stopAutoSaveTimer; restartProcAutoSaveTimer schedules the task held
     * in task, not this one.
     */
    public TimerTask autoSaveTask;

    /**
     * Progress dialog shown while previous-process data loads; dismissAlertDialog closes and
     * clears it.
     */
    public AlertDialog confirmDialog;

    /**
     * The lead-overridden dialog; kept so that a repeated call or event 2090 can dismiss the
     * instance on screen.
     */
    public AlertDialog alertDialog;

    /**
     * Footer whose height is set in initView from the stored keyboard height; toggleAttachmentMenu
     * sets it to GONE in both directions.
     */
    public LinearLayout attachmentLayout;

    /**
     * Holds the attachments popup that toggleAttachmentMenu shows anchored on attachmentLayout;
     * this activity registers itself as its footer listener when the menu opens.
     */
    public UploadFileAttachmentView attachmentView;


    /**
     * Auto-routing groups kept by the hybrid branch of onClickSubmit and appended to recipientData
     * when the submit screen returns OK for request 1801.
     */
    public ArrayList<ContactItem> contactItems = null;



    /**
     * Validates and sends a save. It returns true once the request is handed to STWProcessManager,
     * not when the server confirms. A manual save (isAutoSave false) needs a valid name and valid
     * widget values, shows a toast and a progress dialog, stops the timer and leaves on success;
     * an auto-save needs only a valid name and reports nothing.
     */
    @MainThread
    public boolean saveProcessValues(boolean isAutoSave) {
        LOGGER.d(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "Save process value with isAutoSave : " + isAutoSave);
        // The name is validated before the ownership test, with the last argument false, so its
        // result is ready for both save kinds.
        boolean isValidProcessName = FormValidator.getInstance().validateProcessName(ProcessFormActivity.this, processNameInput, processNameLabel, false);
        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
        // Only the owner may save; a process that is not stored yet (null) passes this test.
        if (processItem != null && !processItem.isIOwn()) {
            // You are not the owner can't save tha changes
            LOGGER.w(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "Ignore save process since process not owned");
            return false;
        }

        // An auto-save with an invalid name is skipped rather than storing a broken name; a manual
        // save checks the name further down together with the widgets.
        if (isAutoSave && !isValidProcessName) {
            LOGGER.w(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "Process name is invalid");
            return false; // dont save because of error in process name
        }


        List<MyBusinessWidget> widgets = widgetContainer.getWidgets();
        // !isAutoSave is passed as the sixth argument, so the two save kinds validate differently;
        // -1 and 0 are the same action and version values cancelProcess2 passes.
        ProcessLookupResult validation = FormValidator.getInstance().validateProcessValues(this, widgets, processNameInput, processNameLabel,
                false, !isAutoSave, -1, 0);

        // A manual save stops on any validation error; an auto-save continues with whatever values
        // validation collected.
        if (!isAutoSave && (!isValidProcessName || !validation.isValid)) {
            // log error print invalid data
            LOGGER.w(Pair.create("ProcessFormActivity", "saveProcessValues"), "MY_BUSINESS", "Process name and/or widgets values are invalid");
            return false;
        }

        // The values collected by validation are what gets saved, not a separate read of the
        // widgets.
        JSONObject processValues = validation.values;

        // This method runs on the main thread, so runOnUiThread inside showProcessLabel executes
        // at once and the name read next already carries any label it wrote.
        showProcessLabel(validation);

        String processName = processNameInput.getText().toString();

        if (!isAutoSave) {
            Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_saved), Toast.LENGTH_SHORT).show();
            // A manual save stops the timer and nothing here restarts it.
            stopAutoSaveTimer();
        }
        // recipientData is dereferenced without a check; it is set by onProcessLoaded.
        String[] recipients = ContactIconUtils.getRecipientNumbers(recipientData.getPhoneList(), recipientData.getGroupList());


        if (!isAutoSave) {
            showProgressDialog();
        }
        // Auto-save callbacks stay silent; manual ones dismiss the progress dialog, log, and on
        // success leave with a right-to-left transition. Errors are cast to MyBusinessError.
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

                    applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.RIGHT_TO_LEFT);

                }
            }
        };
        STWProcessManager.getInstance().saveProcess(this, processUuid, processName, processValues, recipients, callback);


        // True here means the request was sent; callers such as the 1801 and 1802 results use it
        // to show the saved toast and leave.
        return true;
    }



    /**
     * true asks to take the lead, false releases it. Both show a progress dialog; on failure the
     * toast for action code 3 (take) or 4 (give) from getActionFailedMessageResId is shown, and on
     * success the dialog is just dismissed.
     */
    public void sendProcessOwner(boolean isTakeLead) {
        final String processId = processData.uuid;

        // Success does not reload here; onMainEventReceived reloads the form when an ownership
        // event for this process arrives.
        if (isTakeLead) {
            // take lead
            showProgressDialog();
            STWProcessManager.getInstance().takeTheLead(this, processId, new STWOperationCallback() {
                @Override
                public void onError(@NonNull Error error) {
                    MyBusinessError myBusinessError = (MyBusinessError) error;
                    dismissDialogFragment();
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

            // Releasing the lead uses the same uuid, processData.uuid, as taking it.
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
     * Opening hides the soft keyboard of the focused view, keeps the footer hidden, shows the
     * attachments popup at the bottom 200 ms later and registers this activity as the footer
     * listener. Closing hides the footer and dismisses the popup.
     */
    public void toggleAttachmentMenu(boolean open) {


        if (open) {
            // With no focused view there is no keyboard window token to hide from, so that step is
            // skipped.
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }

            attachmentLayout.setVisibility(View.GONE);
            UploadFileAttachmentView view = attachmentView;
            // The field values are copied into locals so that the delayed lambda uses the view and
            // anchor as they were when the call was posted.
            LinearLayout anchor = attachmentLayout;
            // show the attachments popup at the bottom of the layout after a short delay
            new Handler().postDelayed(() -> view.attachmentsPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0), 200L);
            attachmentView.setBaseFooterAttachmentsListener(ProcessFormActivity.this);

        } else {

            // Closing hides the footer first and then dismisses the popup immediately, with no
            // delay.
            attachmentLayout.setVisibility(View.GONE);
            attachmentView.attachmentsPopup.dismiss();
        }
    }



    /**
     * Shows who took over the lead, and only to the previous owner. Owner phone, owner name and
     * previous owner must all be non-empty, and the previous owner must equal the user's
     * international number. A dialog already on screen is dismissed before a new one, so repeated
     * calls from onResume and event 2086 leave one dialog. Confirming marks the revocation as
     * read.
     */
    public final void showLeadOverriddenDialog() {
        LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "calculate the new Take The Lead Overwritten dialog");

        ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);

        String ownerPhone = process.getOwner();
        String ownerName = process.getOwnerName();
        String previousOwnerPhone = process.getPreviousOwner();
        // Any empty value among owner, owner name and previous owner ends the method with a log
        // line and no dialog.
        if (!StringUtils.isEmpty(ownerPhone) && !StringUtils.isEmpty(ownerName) && !StringUtils.isEmpty(previousOwnerPhone)) {
            // Check if the user is the previous owner

            if (!previousOwnerPhone.equals(STWAccountSettings.getInstance().getUserPhone(this).getInternationalNumber())) {
                LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "not the previous owner or owner name is empty abort");
                return;
            }

            // A showing instance is dismissed first, so a second call replaces rather than stacks
            // the dialog.
            if (alertDialog != null && alertDialog.isShowing()) {
                LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "dismiss old Take The Lead Overwritten dialog");
                alertDialog.dismiss();
            }

            LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "show Take The Lead Overwritten dialog");


            // The content string takes the new owner's name as its format argument.
            String dialogContent = String.format(getString(R.string.my_business_lead_overridden_content), ownerName);
            // The dialog has one positive button and is not cancellable by the false argument;
            // only its click handler marks the revoked control as read.
            alertDialog = DialogHelper.showMessageDialog(this, getString(R.string.my_business_lead_overridden_title), dialogContent, R.string.global_positive, 0, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "dismiss Take The Lead Overwritten dialog");
                    String processId = processData.uuid;

                    STWProcessManager.getInstance().setProcessControlRevokedRead(ProcessFormActivity.this, processId);
                }
            }, null);
        } else {
            LOGGER.i(Pair.create("ProcessFormActivity", "showLeadOverriddenDialog"), "MY_BUSINESS_PROCESS", "owner or owner name is empty abort");
        }
    }



    /**
     * Dismisses the current progress dialog first so that dialogFragment refers to the one on
     * screen, then shows a new one tagged PROGRESS_TAG.
     */
    public void showProgressDialog() {
        dismissDialogFragment();
        dialogFragment = DialogHelper.showProgressDialog(this, null, null, "PROGRESS_TAG", false);
    }




    /**
     * Cancels and purges the timer, discarding its scheduled task, and clears both fields so
     * restartProcAutoSaveTimer starts fresh; with nothing running it only logs.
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
     * Completes the current step. The name and widgets are validated against the action for the
     * current version; on success the values go into processData and recipients come either from
     * the recipient screen (auto-routing off, request 1802) or from the auto-routing data,
     * optionally after a confirmation dialog. Invalid input stops here and nothing is sent.
     */
    @Override
    public void onClickComplete() {
        LOGGER.i(Pair.create("ProcessFormActivity", "onClickComplete"), "MY_BUSINESS", "Complete process clicked");

        boolean isValidProcessData = true;

        // The last argument is true here, unlike the auto-save path, so the name is validated in
        // the same strict way as submit.
        boolean isValidProcessName = FormValidator.getInstance().validateProcessName(ProcessFormActivity.this, processNameInput, processNameLabel, true);

        List<MyBusinessWidget> widgets = widgetContainer.getWidgets();
        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, processData.uuid);
        // The action for the current version decides which widgets must be filled; processItem is
        // dereferenced without a check, so the process must be stored.
        int actionValue = widgetContainer.getActionForVersion(processItem.getCurrentVersion());

        ProcessLookupResult validation = FormValidator.getInstance().validateProcessValues(this, widgets, processNameInput, processNameLabel, true, true,
                actionValue, processItem.getCurrentVersion());

        LOGGER.d(Pair.create("ProcessFormActivity", "handleCompleteClicked"), "MY_BUSINESSWIDGET",
                "Validation operation validation result " + validation.isValid);

        // Either an invalid name or an invalid widget blocks completion.
        if (!isValidProcessName || !validation.isValid) {
            isValidProcessData = false;
        }

        if (isValidProcessData) {
            showProcessLabel(validation);
            // The collected values are stored in processData.values before recipients are chosen,
            // for use when the completion is sent.
            processData.values = validation.values;

            // processUuid is realigned with processData.uuid before the recipient screen is
            // started for it.
            processUuid = processData.uuid;

            ArrayList<ContactItem> groups = null;
            ArrayList<PhoneItem> contacts = null;

            if (recipientData != null) {
                groups = recipientData.getGroupList();
                contacts = recipientData.getPhoneList();

            }

            // Without auto-routing the recipient screen opens with the current phones and groups;
            // its OK result comes back as request 1802 and goes to completeProcessClicked.
            boolean routingEnabled = widgetContainer.autoRoutingEnabled;
            if (!routingEnabled) {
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

                // The preference decides whether the confirmation dialog appears; its default
                // comes from AppConstants.
                boolean checkAskCompleteProcessDialogPresence = sharedPreferences.getBoolean("ask_complete_process_dialog", AppConstants.DEFAULT_ASK_COMPLETE_PROCESS_DIALOG);

                if (checkAskCompleteProcessDialogPresence) {
                    DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AlertDialog dialog = (AlertDialog) dialogInterface;
                            CheckBox dialogAskAgainCheckbox = dialog.findViewById(R.id.dialogAskAgainCheckbox);
                            // The checkbox value is stored inverted: ticking it stores false, so
                            // later completions skip the dialog and go straight to completion.
                            DialogHelper.getPreferences(ProcessFormActivity.this).edit().
                                    putBoolean("ask_complete_process_dialog", !dialogAskAgainCheckbox.isChecked()).
                                    apply();
                            AutoRoutingDataItem routingData = widgetContainer.autoRoutingData;
                            RecipientDataItem completeRecipients;
                            // Routing data may be missing, and completeProcessClicked then
                            // receives null recipients.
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
                    // Positive and negative labels and the ask-again text are passed as resource
                    // ids; only the positive listener is supplied.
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
     * Sends the values stored by onClickSubmit in processData.values together with the current
     * name and recipientData's numbers. The timer is stopped first and not restarted here.
     */
    public void submitProcessForm() {
        stopAutoSaveTimer();

        final JSONObject processValues = processData.values;

        final String processName = processNameInput.getText().toString();


        // The progress dialog stays until the callback: failure shows the submission-failed toast,
        // success the submitted toast and a right-to-left transition.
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

        // Recipient numbers are built from recipientData's phone list and group list;
        // recipientData must be set.
        String[] recipients = ContactIconUtils.getRecipientNumbers(recipientData.getPhoneList(), recipientData.getGroupList());
        STWProcessManager.getInstance().submitProcess(this, processData.uuid, processName, processValues, recipients, callback);

    }


    /**
     * Auto-routing phones kept by the hybrid branch of onClickSubmit and appended to recipientData
     * when the submit screen returns OK for request 1801.
     */
    public ArrayList<PhoneItem> phoneItems = null;

    /**
     * When true, showProcessLabel writes the validated label into the name input and labelView.
     */
    public boolean flagAutoSave;

    /**
     * Read-only name text looked up in initView and written by showProcessLabel.
     */
    public TextView labelView;


    /**
     * Submits the current step. After validation, recipients are chosen by routing type: fixed
     * routing opens the submit screen with the entered recipients; hybrid and manual routing
     * filter them against the step's custom list and merge the step's preselected recipients
     * before opening the screen; pure auto routing submits directly when the step has recipients.
     * The screen answers through request 1801.
     */
    @Override
    public void onClickSubmit() {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS_PROCESS", "Submit Process button is clicked");

        // The name is validated strictly (last argument true), as for completion.
        boolean isNameValid = FormValidator.getInstance().validateProcessName(ProcessFormActivity.this, this.processNameInput, this.processNameLabel, true);

        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, processData.uuid);

        List<MyBusinessWidget> widgets = this.widgetContainer.getWidgets();
        // The version flow of the current version drives the validation below; processItem is
        // dereferenced without a check.
        int versionFlow = this.widgetContainer.getVersionFlow(processItem.getCurrentVersion());
        int previousVersion = versionFlow - 1;
        // isFirstVersion holds for dynamic routing when versionFlow is below 0. E.g. versionFlow
        // -1 gives previousVersion -2 and true; versionFlow 0 gives -1 and false.
        boolean isFirstVersion = widgetContainer.dynamicRouting && previousVersion < -1;
        ProcessLookupResult procLookupResult = FormValidator.getInstance().validateWidgets(ProcessFormActivity.this,
                widgets, processNameInput, processNameLabel, isFirstVersion,
                true, previousVersion, processItem.getCurrentVersion());
        // Both name and widgets must be valid; otherwise the method ends without opening anything.
        if (isNameValid && procLookupResult.valid) {
            processData.values = procLookupResult.values;
            this.showProcessLabel(procLookupResult);
            // These locals shadow the phoneItems and contactItems fields. Unqualified names in
            // this block refer to the locals; this.-qualified names refer to the fields that the
            // 1801 result reads.
            ArrayList<PhoneItem> phoneItems = null;
            ArrayList<ContactItem> contactItems = null;
            if (recipientData != null) {
                contactItems = recipientData.getGroupList();
                phoneItems = recipientData.getPhoneList();
            }
            // case1: fixed routing process
            if (!widgetContainer.dynamicRouting) {
                // Fixed routing opens the submit screen with the chosen recipients, no custom
                // list, and true as the fourth argument.
                ProcessIntentHelper.startSubmit(this, processData.uuid, 1801, true, null,
                        null, phoneItems, contactItems, null, false,
                        false);
            } else {
                // Routing kinds are read per current version, so the same template can route each
                // step differently.
                boolean isAutoRoutingProcess = widgetContainer.isAutoRoutingProcess(processItem.getCurrentVersion());
                boolean isManualRoutingProcess = widgetContainer.isManualRoutingProcess(processItem.getCurrentVersion());
                // Hybrid means the step has both auto and manual routing.
                boolean isHybridRoutingProcess = isManualRoutingProcess && isAutoRoutingProcess;
                STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "isAutoRoutingProcess = " + isAutoRoutingProcess + ", isManualRoutingProcess = " + isManualRoutingProcess);

                // case2: hybrid routing process
                if (isHybridRoutingProcess) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "Hybrid Routing Process");
                    //Handling auto routing part of the process
                    RecipientDataItem autoRoutingRecipient = widgetContainer.routingInfo.
                            getAutoRoutingSubmitRecipientPairForVersion(processItem.getCurrentVersion());

                    // The step's auto recipients are stored in the fields so the 1801 result can
                    // append them after the user has chosen the manual recipients; empty lists
                    // leave the fields as they were.
                    if (autoRoutingRecipient.getPhoneList() != null && !autoRoutingRecipient.getPhoneList().isEmpty()) {
                        this.phoneItems = autoRoutingRecipient.getPhoneList();
                    }
                    if (autoRoutingRecipient.getGroupList() != null && !autoRoutingRecipient.getGroupList().isEmpty()) {
                        this.contactItems = autoRoutingRecipient.getGroupList();
                    }
                    //Handling  the manual routing part of the process

                    // remove the auto routing recipients if they already exist
                    if (this.phoneItems != null && !this.phoneItems.isEmpty()) {
                        // Auto recipients are removed from the editable lists so the screen shows
                        // the manual ones only; e.g. chosen {A, B} with auto {A} leaves {B}.
                        // removeAll matches by equals.
                        if (phoneItems != null && !phoneItems.isEmpty()) {
                            phoneItems.removeAll(this.phoneItems);
                        }
                    }
                    // The same removal is applied to groups.
                    if (this.contactItems != null && !this.contactItems.isEmpty()) {
                        //contactItems not empty
                        if (contactItems != null && !contactItems.isEmpty()) {
                            contactItems.removeAll(this.contactItems);
                        }
                    }

                    // The list type decides whether the user's choice is limited to a custom list.
                    String listType = widgetContainer.routingInfo.getManualRoutingListType
                            (processItem.getCurrentVersion());
                    STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "handleSubmitHybridRoutingProcess"),
                            "MY_BUSINESS", "manualRoutingListType = " + listType);
                    ArrayList<PhoneItem> phoneItemsCustom = null;
                    ArrayList<ContactItem> contactItemsCustom = null;
                    // custom list only
                    if (listType.equals("custom")) {
                        // With a custom list, entries outside it are dropped: chosen {A, B, C}
                        // with custom {A, C} leaves {A, C}. Phones are matched by international
                        // number, groups by ContactIconUtils.containsContact.
                        RecipientDataItem manualRoutingRecipient = widgetContainer.routingInfo.
                                getManualRoutingSubmitRecipientPairForVersion(processItem.getCurrentVersion());

                        if (manualRoutingRecipient.getPhoneList() != null && !manualRoutingRecipient.getPhoneList().isEmpty()) {
                            phoneItemsCustom = manualRoutingRecipient.getPhoneList();
                        }
                        if (manualRoutingRecipient.getGroupList() != null && !manualRoutingRecipient.getGroupList().isEmpty()) {
                            contactItemsCustom = manualRoutingRecipient.getGroupList();
                        }
                        // keep only the phone numbers and groups that are in the custom list
                        ArrayList<PhoneItem> phoneToRemove = new ArrayList<>();
                        // Removals are collected first and applied after the loop, since removing
                        // from an ArrayList while iterating it with for-each throws
                        // ConcurrentModificationException.
                        if (phoneItems != null && !phoneItems.isEmpty()) {
                            for (PhoneItem phone : phoneItems) {
                                if (phone != null && !ContactIconUtils.containsPhoneNumber(phoneItemsCustom,
                                        phone.getInternationalNumber())) {
                                    phoneToRemove.add(phone);
                                }
                            }
                            phoneItems.removeAll(phoneToRemove);
                        }
                        // Groups are filtered the same way, collected during an index loop and
                        // removed afterwards.
                        ArrayList<ContactItem> contactToRemove = new ArrayList<>();
                        if (contactItems != null && !contactItems.isEmpty()) {
                            for (int i = 0; i < contactItems.size(); i++) {
                                ContactItem contact = contactItems.get(i);
                                if (contact != null && !ContactIconUtils.containsContact(contactItemsCustom, contact)) {
                                    contactToRemove.add(contact);
                                }
                            }
                            contactItems.removeAll(contactToRemove);
                        }
                    }


                    //Handling the selected recipient of the user
                    RecipientDataItem manualRoutingSelectedRecipient = widgetContainer.routingInfo.
                            getManualRoutingSelectedRecipientPairForVersion(processItem.getCurrentVersion());

                    // The step's preselected manual recipients are merged in without duplicates,
                    // phones by international number and groups by containsContact. When a local
                    // list is null it becomes the preselected list itself.
                    if (manualRoutingSelectedRecipient != null) {
                        if (manualRoutingSelectedRecipient.getPhoneList() != null
                                && !manualRoutingSelectedRecipient.getPhoneList().isEmpty()) {
                            if (phoneItems != null) {
                                for (PhoneItem p : manualRoutingSelectedRecipient.getPhoneList()) {
                                    if (!ContactIconUtils.containsPhoneNumber(phoneItems,
                                            p.getInternationalNumber())) {
                                        if (phoneItems == null) {
                                            phoneItems = new ArrayList<>();
                                        }
                                        phoneItems.add(p);
                                    }
                                }
                            } else {
                                // The preselected list object is taken as it is, so later changes
                                // to phoneItems act on the list returned by routingInfo.
                                phoneItems = manualRoutingSelectedRecipient.getPhoneList();
                            }
                        }

                        if (manualRoutingSelectedRecipient.getGroupList() != null
                                && !manualRoutingSelectedRecipient.getGroupList().isEmpty()) {
                            if (contactItems != null) {
                                for (ContactItem c : manualRoutingSelectedRecipient.getGroupList()) {
                                    if (!ContactIconUtils.containsContact(contactItems, c)) {
                                        contactItems.add(c);
                                    }
                                }
                            } else {
                                contactItems = manualRoutingSelectedRecipient.getGroupList();
                            }
                        }
                    }

                    // Whether recipients are picked from within a group is read for the current
                    // version and passed to the screen.
                    boolean selectRecipientsFromGroup = widgetContainer.routingInfo.
                            isSelectRecipientsFromGroup(processItem.getCurrentVersion());
                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "handleSubmitHybridRoutingProcess"), "MY_BUSINESS",
                            "manualRouting selectRecipientsFromGroup = " + selectRecipientsFromGroup);
                    // Hybrid opens the screen with the custom lists, the merged lists, the list
                    // type and the group flag; the fourth argument is false here and true in the
                    // other routing branches.
                    ProcessIntentHelper.startSubmit(this, processData.uuid, 1801,
                            false, phoneItemsCustom, contactItemsCustom, phoneItems,
                            contactItems, listType,
                            selectRecipientsFromGroup, false);
                }
                // case3: manual routing process
                else if (isManualRoutingProcess) {
                    // Manual-only routing repeats the custom-list filtering and the preselected
                    // merge, without the auto-recipient step.
                    STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "Only Manual Routing Process");
                    STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "handleSubmitManualRoutingProcess"), "MY_BUSINESS", "handle Submit ManualRouting Process ");
                    String listType = widgetContainer.routingInfo.getManualRoutingListType(processItem.getCurrentVersion());

                    ArrayList<PhoneItem> phoneItemsCustom = null;
                    ArrayList<ContactItem> contactItemsCustom = null;
                    // For a custom list, the custom phones and groups are taken together only when
                    // at least one of them is non-empty; otherwise both stay null and a warning is
                    // logged.
                    if (listType.equals("custom")) {

                        // the following code block keeps only the phone numbers and groups
                        // that are in the custom list
                        RecipientDataItem manualRoutingCustomListRecipient = widgetContainer.routingInfo.
                                getManualRoutingSubmitRecipientPairForVersion(processItem.getCurrentVersion());

                        if (manualRoutingCustomListRecipient != null) {

                            if ((manualRoutingCustomListRecipient.getPhoneList() != null && !manualRoutingCustomListRecipient.getPhoneList().isEmpty())
                                    || (manualRoutingCustomListRecipient.getGroupList() != null && !manualRoutingCustomListRecipient.getGroupList().isEmpty())) {
                                contactItemsCustom = manualRoutingCustomListRecipient.getGroupList();
                                phoneItemsCustom = manualRoutingCustomListRecipient.getPhoneList();

                            } else {
                                STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "No recipient found for Manual current step");
                            }
                        }
                        // Same collect-then-remove filtering as in the hybrid branch, for phones
                        // and then for groups.
                        ArrayList<PhoneItem> phoneToRemove = new ArrayList<>();
                        if (phoneItems != null && !phoneItems.isEmpty()) {
                            for (PhoneItem phone : phoneItems) {
                                if (phone != null && !ContactIconUtils.containsPhoneNumber(phoneItemsCustom,
                                        phone.getInternationalNumber())) {
                                    phoneToRemove.add(phone);
                                }
                            }
                            phoneItems.removeAll(phoneToRemove);
                        }
                        ArrayList<ContactItem> contactToRemove = new ArrayList<>();
                        if (contactItems != null && !contactItems.isEmpty()) {
                            for (int i = 0; i < contactItems.size(); i++) {
                                ContactItem contact = contactItems.get(i);
                                if (contact != null && !ContactIconUtils.containsContact(contactItemsCustom, contact)) {
                                    contactToRemove.add(contact);
                                }
                            }
                            contactItems.removeAll(contactToRemove);
                        }

                    }
                    RecipientDataItem manualRoutingSelectedRecipientCurrent = widgetContainer.routingInfo.
                            getManualRoutingSelectedRecipientPairForVersion(processItem.getCurrentVersion());

                    // Preselected recipients for the current version are merged without
                    // duplicates, as in the hybrid branch.
                    if (manualRoutingSelectedRecipientCurrent != null) {
                        if (manualRoutingSelectedRecipientCurrent.getPhoneList() != null
                                && !manualRoutingSelectedRecipientCurrent.getPhoneList().isEmpty()) {
                            if (phoneItems != null) {
                                for (PhoneItem p : manualRoutingSelectedRecipientCurrent.getPhoneList()) {
                                    if (!ContactIconUtils.containsPhoneNumber(phoneItems, p.getInternationalNumber())) {
                                        if (phoneItems == null) {
                                            phoneItems = new ArrayList<>();
                                        }
                                        phoneItems.add(p);
                                    }
                                }
                            } else {
                                phoneItems = manualRoutingSelectedRecipientCurrent.getPhoneList();
                            }
                        }

                        if (manualRoutingSelectedRecipientCurrent.getGroupList() != null
                                && !manualRoutingSelectedRecipientCurrent.getGroupList().isEmpty()) {
                            if (contactItems != null) {
                                for (ContactItem c : manualRoutingSelectedRecipientCurrent.getGroupList()) {
                                    if (!ContactIconUtils.containsContact(contactItems, c)) {
                                        contactItems.add(c);
                                    }
                                }
                            } else {
                                contactItems = manualRoutingSelectedRecipientCurrent.getGroupList();
                            }
                        }
                    }
                    boolean selectRecipientsFromGroup = widgetContainer.routingInfo.
                            isSelectRecipientsFromGroup(processItem.getCurrentVersion());

                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "handleSubmitHybridRoutingProcess"), "MY_BUSINESS",
                            "manualRouting selectRecipientsFromGroup = " + selectRecipientsFromGroup);
                    // Manual routing opens the screen with true as the fourth argument and the
                    // custom lists and list type.
                    ProcessIntentHelper.startSubmit(this, processData.uuid, 1801,
                            true, phoneItemsCustom, contactItemsCustom,
                            phoneItems, contactItems, listType,
                            selectRecipientsFromGroup, false);
                }
                // case4: auto routing process
                else if (isAutoRoutingProcess) {
                    STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "Only Auto Routing Process");
                    RecipientDataItem autoRoutingRecipient = widgetContainer.routingInfo.
                            getAutoRoutingSubmitRecipientPairForVersion(processItem.getCurrentVersion());

                    // Pure auto routing with recipients skips the screen: recipientData is
                    // replaced by the step's lists and submitProcessClicked runs at once.
                    if ((autoRoutingRecipient.getPhoneList() != null && !autoRoutingRecipient.getPhoneList().isEmpty())
                            || (autoRoutingRecipient.getGroupList() != null && !autoRoutingRecipient.getGroupList().isEmpty())) {
                        contactItems = autoRoutingRecipient.getGroupList();
                        phoneItems = autoRoutingRecipient.getPhoneList();
                        recipientData = new RecipientDataItem(phoneItems, contactItems);
                        submitProcessClicked();

                    } else {
                        STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "No recipient found for current step");
                        // Auto routing without recipients for the step falls back to the screen
                        // with the user's own lists.
                        ProcessIntentHelper.startSubmit(this, processData.uuid, 1801, true, null, null,
                                phoneItems, contactItems, null, false, false);
                    }
                } else {
                    // Dynamic routing whose step is neither auto nor manual also opens the screen
                    // with the user's lists.
                    ProcessIntentHelper.startSubmit(this, processData.uuid, 1801, true, null, null, phoneItems, contactItems, null, false, false);
                }
            }
        }
    }


    /**
     * Writes the validated label, or the template's label property when the validated one is
     * empty, into the name input and labelView. It does nothing unless flagAutoSave is true.
     * runOnUiThread runs the update at once on the main thread and posts it otherwise.
     */
    public final void showProcessLabel(ProcessLookupResult procLookupResult) {

        if (flagAutoSave) {
            String processLabel = procLookupResult.label;
            if (StringUtils.isEmpty(processLabel))
                processLabel = (String) processData.properties.get("label");

            final String finalProcessLabel = processLabel;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processNameInput.setText(finalProcessLabel);
                    labelView.setText(finalProcessLabel);
                }
            });

        }
    }


    /**
     * Fills widgets from another process's data. A progress dialog is kept in confirmDialog and
     * auto-save paused while STWProcessManager loads. onDataDownloaded clears the target widgets,
     * onLoaded copies values whose keys equal widget uuids, and both success and error end by
     * closing the dialog and restarting the timer.
     */
    public void usePreviousProcessInfo(@NonNull String previousProcUuid, @NonNull final Object selectedKey, @NonNull final List<String> uuids) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "useInfoFromPreviousProcess"), "MY_BUSINESS_PROCESS", "Use Info From Previous Process checked ");
        // An earlier previous-data dialog is closed first so confirmDialog refers to the new one.
        dismissAlertDialog();
        this.confirmDialog = DialogHelper.showProgressDialog(this, getString(R.string.my_business_previous_process_loading_data), false);

        // Auto-save is paused so the timer does not save while widgets are being overwritten; both
        // callback outcomes restart it.
        stopAutoSaveTimer();

        STWProcessManager.getInstance().loadPreviousProcessData(ProcessFormActivity.this, processUuid, previousProcUuid, selectedKey, uuids, new STWLoadProcessPreviousDataCallback() {
            @Override
            public void onLoaded(@NonNull String prevProcessUUID, @NonNull JSONObject values) {
                STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onSuccess"), "MY_BUSINESS_PROCESS", "operation Success");
                // The widget list field is read directly here, unlike other methods that call
                // getWidgets.
                List<MyBusinessWidget> widgets = widgetContainer.widgetList;
                if (widgets != null) {
                    for (MyBusinessWidget widget : widgets) {
                        if (values == null) {
                            STWLoggerHelper.LOGGER.d(Pair.create("MBWidgetFactory", "updateWidgetData"), "MY_BUSINESSWIDGET", "No Data in values json");
                            continue;
                        }
                        String identifier = widget.getUuid();
                        STWLoggerHelper.LOGGER.d(Pair.create("MBWidgetFactory", "updateWidgetData"), "MY_BUSINESSWIDGET", "Widget uuid : " + identifier);
                        // Widgets without a matching key keep their content; e.g. values
                        // {"w1":"x"} sets widget w1 only and leaves the rest unchanged.
                        if (values.has(identifier)) {
                            widget.setData(values.optString(identifier, null));
                        }
                    }
                }
                // The selector widget bound to the previous process is told that loading finished,
                // with both flags true on success and both false on error.
                MyBusinessWidget selectorWidget = widgetContainer.getSelectorWidget(prevProcessUUID);

                if (selectorWidget != null) {
                    selectorWidget.updateLoadState(true, true);
                }
                dismissAlertDialog();
                restartProcAutoSaveTimer();
            }

            @Override
            public void onDataDownloaded() {
                // The widgets listed in uuids are cleared when the data has been downloaded,
                // before values are applied in onLoaded.
                STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "resetData"), "MY_BUSINESS_PROCESS", "operation reset widget data");
                widgetContainer.resetWidgetsData(uuids);
            }

            @Override
            public void onError(@NonNull com.dormeren.smartms.lib.core.api.Error error) {
                MyBusinessError myBusinessError = (MyBusinessError) error;
                STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onError"), "MY_BUSINESS_PROCESS", "operation failed ");
                MyBusinessWidget selectorWidget = widgetContainer.getSelectorWidget(previousProcUuid);
                if (selectorWidget != null) {
                    selectorWidget.updateLoadState(false, false);
                }
                // Error code 1 or 5 clears the selected widgets and shows the server message; code
                // 3 shows the no-connection title; other codes only update the selector and
                // restart the timer.
                switch (myBusinessError.getCode()) {
                    case 1:
                        widgetContainer.resetWidgetsData(uuids);
                        Toast.makeText(ProcessFormActivity.this, myBusinessError.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_dialog_no_internet_connection_title), Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        widgetContainer.resetWidgetsData(uuids);
                        Toast.makeText(ProcessFormActivity.this, myBusinessError.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

                dismissAlertDialog();
                restartProcAutoSaveTimer();
            }
        });
    }


    /**
     * Requests the lead. Offline, checkInternetConnection with code 3 shows a settings dialog and
     * the method stops. If someone owns the process, an initiator allowed by the initiatorCanOwn
     * form field gets a confirm dialog to override; others get a one-button notice. An unowned
     * process is taken directly or after an ask-again dialog, depending on the ask_owner_dialog
     * preference.
     */
    @Override
    public void onClickTakeTheLead() {
        final Pair<String, String> INFO_FUNC_TAG = Pair.create("ProcessFormActivity", "onClickTakeTheLead");
        LOGGER.i(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "Take the lead button is clicked");
        // A true result means the action is blocked and the dialog is already shown.
        if (checkInternetConnection(3)) {
            return;
        }

        // processUuid is realigned with processData.uuid before the lookup; the process is
        // dereferenced without a check.
        processUuid = processData.uuid;
        ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
        if (process.isOwned()) {
            boolean allowInitiatorToOverride = false;
            // initiatorCanOwn is read from processData.formFields and unboxed from Boolean; a
            // missing key leaves it false.
            if (processData.formFields != null && processData.formFields.containsKey("initiatorCanOwn")) {
                allowInitiatorToOverride = (Boolean) processData.formFields.get("initiatorCanOwn");
            }
            LOGGER.d(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "initiatorCanOwn " + allowInitiatorToOverride);

            // The override dialog names the current owner and the process label, and its positive
            // button takes the lead.
            if (allowInitiatorToOverride && process.isIAmInitiator()) {
                LOGGER.d(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "show override take the lead dialog");

                String dialogContent = String.format(getString(R.string.my_business_initiator_take_the_lead_dialog_content), process.getOwnerName(), process.getLabel());
                DialogHelper.showConfirmDialog(ProcessFormActivity.this, getString(R.string.my_business_take_the_lead_dialog_title), dialogContent,
                        R.string.global_positive, R.string.global_negative, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LOGGER.i(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "Positive button is clicked on force take the lead dialog");
                                sendProcessOwner(true);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LOGGER.i(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "negative button is clicked on force take the lead dialog");
                            }
                        });
            } else {
                // Users who may not override see a dialog with one button that only dismisses it;
                // .show() is called on the returned dialog.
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
            // The ask_owner_dialog preference, defaulting to AppConstants.DEFAULT_ASK_OWNER,
            // decides whether to confirm first.
            boolean showConfirmationDialog = DialogHelper.getAppPreferences(this).getBoolean("ask_owner_dialog", AppConstants.DEFAULT_ASK_OWNER);
            if (showConfirmationDialog) {
                LOGGER.d(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "No need to show owner dialog as user has chosen don't ask again option");
                DialogHelper.showConfirmDialogWithAskAgain(ProcessFormActivity.this, getString(R.string.my_business_take_the_lead_dialog_title), dialogContent,
                        R.string.global_positive, R.string.global_negative, R.string.dialog_global_ask_again_message, true,
                        new AskOwnerDialogListener() {
                            @Override
                            public void onPositiveClick(boolean askAgain) {
                                LOGGER.i(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "Positive button is clicked on take the lead dialog with ask again option = " + askAgain);
                                // The checkbox value is stored as given for both answers, so it
                                // controls whether the dialog appears next time.
                                DialogHelper.getAppPreferences(ProcessFormActivity.this).putBoolean("ask_owner_dialog", askAgain);
                                sendProcessOwner(true);
                            }

                            @Override
                            public void onNegativeClick(boolean askAgain) {
                                DialogHelper.getAppPreferences(ProcessFormActivity.this).putBoolean("ask_owner_dialog", askAgain);
                            }
                        }
                );
            } else {
                // With the preference off, the lead is requested right away.
                LOGGER.d(INFO_FUNC_TAG, "MY_BUSINESS_PROCESS", "Send process owner request to take the lead");
                sendProcessOwner(true);
            }
        }
    }

	/**
	 * Request codes matched in onActivityResult. Some of these numbers are also written as
	 * literals elsewhere, e.g. 1806 in the camera permission grant, 1807 in the gallery grant and
	 * 1792 in the location grant.
	 */
	private static final int REQUEST_CODE_DOCUMENT = 1812;

	private static final int REQUESTCODE_LOCATION = 1792;

	private static final int REQUESTCODE_AUDIO = 1810;

	private static final String TAG = "ProcessFormActivity";

	/**
	 * Extra keys read from the table editor's result under request 1804: edited item, edited line,
	 * deleted-lines flag and updated table data.
	 */
	private static final String EXTRA_FILTER_TABLE_FIELD_ITEM = "extraTableWidgetItem";

	private static final String EXTRA_FILTER_TABLE_WIDGET_EDIT_LINE = "extraTableWidgetEditLine";

	private static final String EXTRA_FILTER_TABLE_WIDGET_LINES_DELETED = "extraTableWidgetLinesDeleted";

	private static final String EXTRA_FILTER_TABLE_WIDGET_DATA = "extraTableWidgetData";

	private static final int REQUESTCODE_CALENDAR = 1793;

	/**
	 * is_save_action is read from the recipient screen results (1801 and 1802); result_file_name
	 * and has_changes from the editor result (1805).
	 */
	private static final String IS_SAVE_ACTION_KEY = "is_save_action";

	private static final String RESULT_FILE_NAME_KEY = "result_file_name";

	private static final String HAS_CHANGES_KEY = "has_changes";

	private static final int REQUESTCODE_CAMERA = 1806;

	private static final int REQUESTCODE_GALLERY = 1807;

	private static final int REQUESTCODE_VIDEOGALLERY = 1808;

	private static final int REQUESTCODE_VIDEOCAMERA = 1809;

	private static final int REQUEST_CODE_CROP_PICTURE = 1796;

	private static final int REQUESTCODE_CONTACT_VCARD = 1794;

	/**
	 * Receives the editor result for request 1805 as file name plus changed flag.
	 */
	public DialogState.ProcessFormSettingsItem dialogCallback;

	/**
	 * Notice about a newer in-progress version shown on event 2025; replaced on each such event
	 * and dismissed in onDestroy.
	 */
	public AlertDialog alertDialog2;


	// Dispatches the results of the pickers, editors and screens started from the form.
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "requestCode = " + requestCode + " resultCode " + resultCode + " data = " + data);
		// A fixed temp file that the contact-picture branches (1799, 1800) write the compressed
		// image to and whose path the crop result (1796) reports. It is created on each call,
		// whatever the request code.
		String tempPath1 = FileSizeUtils.getTempDirectoryPath() + File.separator + "temp_contact_picture.jpg";
		LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "tempPath value : " + tempPath1);
		File file = SecureFile.createSecureFile(tempPath1);

		// The setting is multiplied by 1024 × 1024, so a setting of 10 becomes 10 485 760. The
		// value travels to the loaders as the maximum_file_size extra of the result intent.
		final long maxFileSize = (STWMyBusinessSettingsManager.getInstance().getMaxProcessFileSize(this)) * 1024L * 1024L;
		switch (requestCode) {

			case REQUESTCODE_CALENDAR:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_CALENDAR");
				// On success this case breaks inside the else. On failure it only logs and
				// breaks.
				if ((data == null) || (resultCode != RESULT_OK)) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null or resultCode not equals to RESULT_OK for REQUESTCODE_CALENDAR");
				} else {
					showProgressDialog();
					data.putExtra("maximum_file_size", maxFileSize);
					STWAttachmentManager.getInstance().loadCalendarAttachment(this, data, this);
					break;
				}
				break;
			// The location picker result needs a non-empty extras bundle holding
			// attachment_location; otherwise the case ends after a warning.
			case REQUESTCODE_LOCATION:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_LOCATION");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_LOCATION");
					break;
				}
				Bundle extras = data.getExtras();
				if (null == extras || extras.size() <= 0) {
					LOGGER.w(Pair.create(TAG, "setAttachmentLocation"), "MY_BUSINESSWIDGET", "Extras is null or empty");
					break;
				}
				LocationAttachment locationAttachment = extras.getParcelable("attachment_location");

				// Address-type locations first get a thumbnail download, with latitude and
				// longitude parsed from strings and the result going to LocationDownloadCallback;
				// other locations go straight to attachmentCallback.
				if (locationAttachment.isAddressType()) {
					LOGGER.d(Pair.create(TAG, "downloadLocationAttachmentThumbnail"), "EMERGENCY", "Download locationAttachment thumbnail for attachment");
					STWAttachmentManager.getInstance().downloadLocationAttachmentAsynchronous(this, Double.parseDouble(locationAttachment.getLatitude()), Double.parseDouble(locationAttachment.getLongitude()),
							"green", true, new LocationDownloadCallback(this));
				} else {
					LOGGER.i(Pair.create(TAG, "setAttachmentLocation"), "MY_BUSINESSWIDGET", "Set location attachment");
					if (attachmentCallback != null){
						attachmentCallback.setLocationAttachment(locationAttachment);
					}

				}
				break;
			case REQUESTCODE_CAMERA:
				// A null intent returns at once, which also skips the ProcessIntentHelper
				// forwarding at the end of the method.
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "data null ");
					return;
				}
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_CAMERA");
				if (resultCode == RESULT_OK) {
					showProgressDialog();
					data.putExtra("maximum_file_size", maxFileSize);
					STWAttachmentManager.getInstance().loadImageAttachment(this, data,
							SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), false, this);
				} else {
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "ResultCode not equals to RESULT_OK for REQUESTCODE_CAMERA");
				}

				break;
			// Gallery picks are typed with getMimeType before loading.
			case REQUESTCODE_GALLERY:
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "data null ");
					return;
				}
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_GALLERY");
				if (resultCode == RESULT_OK) {
					showProgressDialog();
					String type = getMimeType(data);

					data.putExtra("maximum_file_size", maxFileSize);

					// GIFs are tested before the generic image prefix so they use the GIF loader;
					// types outside image/ start no load.
					if (type != null && type.startsWith("image/gif")) {
						STWAttachmentManager.getInstance().loadGIFAttachment(this, data, this);
					} else if (type != null && type.startsWith("image/")) {
						STWAttachmentManager.getInstance().loadImageAttachment(this, data,
								SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), false, this);
					}

				} else {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "ResultCode not equals to RESULT_OK for REQUESTCODE_GALLERY");
				}

				break;
			// Video gallery results load whenever an intent is present.
			case REQUESTCODE_VIDEOGALLERY:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_VIDEOGALLERY");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_VIDEOGALLERY");
					break;
				}

				showProgressDialog();
				data.putExtra("maximum_file_size", maxFileSize);
				STWAttachmentManager.getInstance().loadVideoAttachment(this, data,
						SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), this);
				break;
			// Video camera results need both an intent and RESULT_OK.
			case REQUESTCODE_VIDEOCAMERA:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_VIDEOCAMERA");
				if ((data == null) || (resultCode != RESULT_OK)) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null or resultCode not equals to RESULT_OK for REQUESTCODE_VIDEOCAMERA");
					break;
				}
				showProgressDialog();
				data.putExtra("maximum_file_size", maxFileSize);
				STWAttachmentManager.getInstance().loadVideoAttachment(this, data,
						SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), this);

				break;

			// Audio results load whenever an intent is present.
			case REQUESTCODE_AUDIO:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_AUDIO");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_AUDIO");
					break;
				}
				showProgressDialog();
				data.putExtra("maximum_file_size", maxFileSize);
				STWAttachmentManager.getInstance().loadAudioAttachment(this, data, this);
				break;
			// Requests 880 and 1811 share the generic file path. With no resolvable type the file
			// loads as-is; otherwise the MIME prefix picks the loader, e.g. audio/mpeg goes to
			// loadAudioAttachment and text/calendar to loadCalendarAttachment. Unmatched types
			// fall back to loadFileAttachment.
			case 880:
			case 1811:

				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUEST_CODE_FILE");
				if (data != null) {
					String type = getMimeType(data);
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "REQUESTCODE_FILE, type = " + type);
					if (StringUtils.isEmpty(type)) {
						LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type is null for REQUESTCODE_FILE");

						showProgressDialog();
						data.putExtra("maximum_file_size", maxFileSize);

						STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
						break;
					} else {

						LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type for REQUESTCODE_FILE : " + type);

                        showProgressDialog();
						data.putExtra("maximum_file_size", maxFileSize);

						// Order matters: image/gif is tested before image/, and exact vCard and
						// calendar types before the final fallback.
						if (type.startsWith("image/gif")) {
							STWAttachmentManager.getInstance().loadGIFAttachment(this, data, this);
						} else if (type.startsWith("image/")) {
                            STWAttachmentManager.getInstance().loadImageAttachment(this, data,
                                    SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), false, this);
                        } else if (type.startsWith("audio/")) {
                            STWAttachmentManager.getInstance().loadAudioAttachment(this, data, this);
                        } else if (type.startsWith("video/")) {
                            STWAttachmentManager.getInstance().loadVideoAttachment(this, data,
                                    SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), this);
                        } else if (type.startsWith("application/")) {
                            STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
                        } else if (type.equals("text/x-vcard") ||
                                type.equals("text/vcard")) {
                            STWAttachmentManager.getInstance().loadVcardAttachment(this, data, this);
                        } else if (type.equals("text/calendar")) {
                            STWAttachmentManager.getInstance().loadCalendarAttachment(this, data, this);
                        } else {
                            STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
                        }
						break;
					}
				} else {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_FILE");

                }
				break;
			// The document result is typed the way getMimeType does it, then only files that are
			// not image, audio, video or vCard are loaded. Those four kinds are refused with the
			// corrupt-file toast, and an empty type loads as a plain file with a progress dialog.
			case REQUEST_CODE_DOCUMENT:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUEST_CODE_DOCUMENT");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUEST_CODE_DOCUMENT");
					break;
				}
				// The declared type comes first; the stream or data Uri is consulted only when it
				// is empty.
				String documentType = data.getType();
				if (StringUtils.isEmpty(documentType)) {
					LOGGER.i(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type from Extras is null for REQUEST_CODE_DOCUMENT");
					// Resolve the MIME type from the shared stream or the data URI
					Uri documentUri = (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM);
					String dataString = data.getDataString();
					if (documentUri == null) {
						if (StringUtils.isEmpty(dataString)) {
							documentUri = null;
						} else {
							documentUri = Uri.parse(dataString);
						}
					}
					if (documentUri != null) {
						documentType = getContentResolver().getType(documentUri);
						if (StringUtils.isEmpty(documentType)) {
							String fileExtension = MimeTypeMap.getFileExtensionFromUrl(documentUri.toString());
							if (!StringUtils.isEmpty(fileExtension)) {
								documentType = MimeTypes.getMimeTypeFromExtension(fileExtension);
							}
						}
					}
				}
				data.putExtra("maximum_file_size", maxFileSize);
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "REQUEST_CODE_DOCUMENT, type = " + documentType);
				if (StringUtils.isEmpty(documentType)) {
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type is null for REQUEST_CODE_DOCUMENT");
					showProgressDialog();
					STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
					break;
				}
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type for REQUEST_CODE_DOCUMENT : " + documentType);
				// E.g. application/pdf is loaded as a file, while image/png is refused.
				if (!documentType.startsWith("image/") && !documentType.startsWith("audio/")
						&& !documentType.startsWith("video/") && !documentType.equals("text/vcard")
						&& !documentType.equals("text/x-vcard")) {
					STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
				} else {
					Toast.makeText(this, R.string.attachment_error_file_corrupt, Toast.LENGTH_SHORT).show();
				}
				break;
			// A picked vCard is loaded with the size limit whenever an intent is present.
			case REQUESTCODE_CONTACT_VCARD:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_CONTACT_VCARD");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_CONTACT_VCARD");
					break;
				}

				showProgressDialog();
				data.putExtra("maximum_file_size", maxFileSize);
				STWAttachmentManager.getInstance().loadVcardAttachment(this, data, this);
				break;
			// Address widget result: a null intent reports onLocationError to the address listener
			// and returns; an empty bundle only logs.
			case 1795:
				if (data == null) {
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "data is Null  ");
					if (addressLocationListener != null) {
						addressLocationListener.onLocationError();
					}
					return;
				}
				Bundle addressBundle = data.getExtras();
				if (null == addressBundle || addressBundle.size() <= 0) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Extras is null or empty");
					break;
				}
				LocationAttachment locationAttachment2 = addressBundle.getParcelable("attachment_location");

				// Latitude and longitude are parsed from their string form and passed with the
				// address and accuracy.
				if (addressLocationListener != null) {
					double latitude = Double.parseDouble(locationAttachment2.getLatitude());
					double longitude = Double.parseDouble(locationAttachment2.getLongitude());
					addressLocationListener.onLocationSelected(locationAttachment2, latitude, longitude, locationAttachment2.getAddress(), locationAttachment2.getAccuracy());
				}
				break;

			case REQUEST_CODE_CROP_PICTURE:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "REQUEST_CODE_CROP_PICTURE");

				// A successful crop reports the temp file's absolute path to the widget that asked
				// for the picture.
				if (resultCode == RESULT_OK) {
					if (file != null && attachmentCallback2 != null) {
						attachmentCallback2.onPictureCropped(file.getAbsolutePath());
					}
				}
				break;

			// Editor result: it counts only with RESULT_OK and a registered dialogCallback, and an
			// intent without extras never reaches here because a null intent returns early.
			case 1805:
				boolean confirmedForEdition = resultCode == RESULT_OK;
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "on Activity result from MyBusinessWidgetDoodleActivity with extra EXTRA_DOODLE_CONFIRMED = " + confirmedForEdition);
				if (dialogCallback != null && confirmedForEdition) {
					Pair<String, Boolean> result = null;
					if (data != null) {
						String fileName = data.getStringExtra(RESULT_FILE_NAME_KEY);
						boolean hasChanges = data.getBooleanExtra(HAS_CHANGES_KEY, false);
						result = Pair.create(fileName, hasChanges);
					}
					// A missing result returns early, which also skips the ProcessIntentHelper
					// forwarding.
					if (result == null) {
						LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "on Activity result from PhotoEditor without result");
						return;
					}

					this.dialogCallback.onResultModification(result.first, result.second);
				}

				break;

			// The options screen result is only logged.
			case 1803:
				boolean returnToRecipients = resultCode == RESULT_OK;
				if (returnToRecipients) {
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "CHECK_PROCESS_OPTIONS");
				}
				break;
			// Recipient screen for submit. A save request replaces recipientData and saves, then
			// returns. OK replaces recipientData, appends the auto-routing lists kept in the
			// phoneItems and contactItems fields, and submits if the process is still stored.
			// Cancel keeps the user's choice in recipientData for the next attempt.
			case 1801:
				// A null intent counts as no save request.
				boolean isSaveAction = data != null && data.getBooleanExtra(IS_SAVE_ACTION_KEY, false);
				if (isSaveAction) {
					recipientData = ProcessIntentHelper.getRecipientData(data);
					if (saveProcessValues(false)) {
						Toast.makeText(this, getString(R.string.my_business_process_saved), Toast.LENGTH_SHORT).show();
						applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.LEFT_TO_RIGHT);
					}
					return;
				}

				if (resultCode == RESULT_OK) {
					recipientData = ProcessIntentHelper.getRecipientData(data);
					// The fields hold the auto recipients removed before the screen opened in the
					// hybrid branch, so the sent list contains both parts.
					if (phoneItems != null && !phoneItems.isEmpty())
						recipientData.addPhoneList(phoneItems);
					if (contactItems != null && !contactItems.isEmpty())
						recipientData.addGroupList(contactItems);
					if (STWProcessManager.getInstance().getProcessByUuid(this, processData.uuid) != null) {
						LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "handleSubmitProcessClicked");
						submitProcessClicked();
					}
					break;
				}
				if (resultCode == RESULT_CANCELED) {
					recipientData = ProcessIntentHelper.getRecipientData(data);
				}
				break;
			// Contact widget pick: a null intent returns at once; otherwise the contact from the
			// extras is delivered to attachmentCallback2.
			case 1798:
				if (data == null) {
					return;
				}
				// The contact is delivered before falling through, so a 1798 result with RESULT_OK
				// and a data Uri also reaches onDeviceContactPicked.
				ContactItem contactItem = data.getExtras().getParcelable("extraContentContactMyBusinessWidget");
				if (attachmentCallback2 != null) {
					attachmentCallback2.onContactPicked(contactItem);
				}
				// no break: continues with the device contact result handling

			case 1797:
				// Device contact details are read from the data Uri into a map and passed to the
				// widget listener.
				if (resultCode == RESULT_OK && data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						Map<String, Object> mapContactInfo = ContactIconUtils.getContactInfo(this, uri);
						if (attachmentCallback2 != null) {
							attachmentCallback2.onDeviceContactPicked(mapContactInfo);
						}
					}
				}
				break;
			// Recipient screen for complete: with RESULT_OK the result either saves
			// (is_save_action) and returns, or passes the chosen recipients to
			// completeProcessClicked.
			case 1802:
				if (resultCode == RESULT_OK && data != null) {
					boolean isSaveAction2 = data.getBooleanExtra(IS_SAVE_ACTION_KEY, false);
					if (isSaveAction2) {
						if (saveProcessValues(false)) {
							Toast.makeText(this, getString(R.string.my_business_process_saved), Toast.LENGTH_SHORT)
									.show();
							applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.LEFT_TO_RIGHT);
						}

						return;
					}

					completeProcessClicked(ProcessIntentHelper.getRecipientData(data));
				}
				break;
			// Contact-widget picture. 1800 reads the camera output path, decodes it through
			// MediaStore, rotates it by BitmapUtil.getRotation, compresses and writes it to the
			// temp file, then deletes the camera file; 1799 decodes the picked Uri the same way.
			// Both then open CropImageActivity on the temp file with request 1796.
			case 1799:
			case 1800:

				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "requestCode value : " + requestCode);
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "resultCode value : " + resultCode);

				if (resultCode == RESULT_OK)
				{
					Uri imageUri = null;
					File pickedVideoFile = null;
					// 1800 is the camera path and reads the file path extra; other codes in this
					// case use the returned data Uri.
					if (requestCode == 1800) {
						String filePath = data.getStringExtra(SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument());
						if (!StringUtils.isEmpty(filePath)) {
							pickedVideoFile = SecureFile.createSecureFile(filePath);
							if (pickedVideoFile != null) {
								// From API 23 (M) a FileProvider content Uri is used for the
								// camera file; older versions use a file Uri.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									imageUri = FileProvider.getUriForFile(this, "com.teamontherun.provider", pickedVideoFile);
								} else {
									imageUri = Uri.fromFile(pickedVideoFile);
								}

							} else {
								LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "onActivityResult (picking a picture) : failed to create a file to save image");
								Toast.makeText(this, R.string.attachment_error_file_corrupt, Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// An empty path or failed file creation leaves no Uri, so the corrupt-file
						// toast is shown and the case ends.
						if (imageUri == null) {
							LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "onActivityResult (picking a picture) : failed to create a file to save image");
							Toast.makeText(this, R.string.attachment_error_file_corrupt, Toast.LENGTH_SHORT).show();
							return;
						}
						try {

							// Decoding, rotation, compression and writing mirror the gallery path
							// below; failures are logged and the method continues.
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
							if (bitmap != null) {
								Bitmap rotatedBitmap = BitmapUtil.rotate(BitmapUtil.getRotation(filePath), bitmap);

								ImageEncoderStream outputStream = BitmapUtil.compress(this, rotatedBitmap, false);


								if (outputStream == null) {
									LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "OutputStream is null");
									return;
								}

								byte[] bytesImage = outputStream.getBytes();

								try {
									outputStream.close();
								} catch (IOException e) {
									// At this point we can do nothing we have already all data we need
								}

								if (bytesImage == null) {
									LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "bytes is null");
									return;
								}

								try {
									STWIOFileHelper.getIOFileStrategy().write(bytesImage, file.getPath(), false);
								} catch (IOException | GeneralSecurityException e) {
									LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "Error when trying to write data");
								}
							} else {
								LOGGER.d(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "onActivityResult bitmap is null");
							}
						} catch (FileNotFoundException e) {
							LOGGER.e(Pair.create(TAG, "onActivityResult"), e, "SETTINGS|SETTINGS_USER", "Error!");
						} catch (IOException e) {
							LOGGER.e(Pair.create(TAG, "onActivityResult"), e, "SETTINGS|SETTINGS_USER", "Error!");
						}
						// The camera file is deleted once its bytes have been handled, unless one
						// of the early returns above was taken.
						if (pickedVideoFile != null) {
							FileSizeUtils.deleteFile(pickedVideoFile.getAbsolutePath());
						}
					} else if (data != null) {
						// Gallery path: the picked Uri is opened with try-with-resources, so the
						// stream closes even when decoding throws.
						imageUri = data.getData();

						// Send bitmap to specified path
						Bitmap bitmap = null;
						try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
							bitmap = BitmapFactory.decodeStream(imageStream);
						} catch (FileNotFoundException e) {
							LOGGER.e(Pair.create(TAG, "onActivityResult"), e, "SETTINGS|SETTINGS_USER", "Error!");
						} catch (IOException e) {
							LOGGER.e(Pair.create(TAG, "onActivityResult"), e, "SETTINGS|SETTINGS_USER", "Error!");
						}
						if (bitmap != null) {
							// Rotation is computed from the Uri's path rather than from a file
							// path.
							Bitmap rotatedBitmap = BitmapUtil.rotate(BitmapUtil.getRotation(imageUri.getPath()), bitmap);

							ImageEncoderStream outputStream = BitmapUtil.compress(this, rotatedBitmap, false);

							if (outputStream == null) {
								LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "OutputStream is null");
								return;
							}

							byte[] bytesImage = outputStream.getBytes();

							try {
								outputStream.close();
							} catch (IOException e) {
								// At this point we can do nothing we have already all data we need
							}

							if (bytesImage == null) {
								LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "bytes is null");
								return;
							}

							try {
								STWIOFileHelper.getIOFileStrategy().write(bytesImage, file.getPath(), false);
							} catch (IOException | GeneralSecurityException e) {
								LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "Error when trying to write data");
							}
						} else {
							LOGGER.d(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "onActivityResult bitmap is null");
						}

					}
					// No Uri means nothing was picked, so the crop screen is not opened.
					if (imageUri == null) {
						return;
					}

					// The crop screen receives the temp file path and answers with
					// REQUEST_CODE_CROP_PICTURE.
					Intent ii = new Intent(this, CropImageActivity.class);
					ii.putExtra("path", file.getPath());
					startActivityForResult(ii, REQUEST_CODE_CROP_PICTURE);

				}
				break;

			// Table editor result with RESULT_OK: the widget whose uuid matches the returned item
			// gets the updated table data when lines were deleted, and a TableWidgetLineRunnable
			// for the edited line is posted to its table view when a line is given.
			case 1804:
				if (resultCode == RESULT_OK) {
					String widgetUuid = "";
					// Without a returned item the uuid stays "" and no widget is matched.
					TableFieldItem tableWidgetItem = (TableFieldItem) data.getParcelableExtra(EXTRA_FILTER_TABLE_FIELD_ITEM);
					if (tableWidgetItem != null) {
						widgetUuid = tableWidgetItem.getUuid();
					}
					// -1 means no edited line, so nothing is posted.
					int line = data.getIntExtra(EXTRA_FILTER_TABLE_WIDGET_EDIT_LINE, -1);
					boolean tableLinesDeleted = data.getBooleanExtra(EXTRA_FILTER_TABLE_WIDGET_LINES_DELETED, false);

					List<MyBusinessWidget> widgets = widgetContainer.getWidgets();
					if (widgets != null) {
						for (final MyBusinessWidget widget : widgets) {
							if (!widget.getUuid().equals(widgetUuid)) {
								continue;
							}
							// The widget is cast to TableLineWidget to flag the changed line count
							// after its value is replaced.
							if (tableLinesDeleted) {
								String updatedTableData = data.getStringExtra(EXTRA_FILTER_TABLE_WIDGET_DATA);
								widget.setValue(updatedTableData);
								((TableLineWidget) widget).tableView.setLinesCountChanged(true);

							}
							if (line != -1) {
								final TableLineWidget tableLineWidget = ((TableLineWidget) widget);
								tableLineWidget.tableView.post(new TableWidgetLineRunnable(tableLineWidget, line));
							}
						}
					}
				}
				break;

			default:
				break;
		}
		// Reached only by cases that break rather than return; ProcessIntentHelper gets the raw
		// request, result and intent.
		ProcessIntentHelper.getInstance().onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Tag used in the logs of the attachment callbacks, key handling and start-up code.
     */
    private static final String LOG_TAG = "ProcessFormActivity";


    /**
     * Loader id; it equals the literal 11 used in refreshProcessContent, so onDestroy destroys the
     * same loader.
     */
    private static final int PROCESS_ID = 11;

    /**
     * Initiator text view looked up in initView.
     */
    public TextView infoText;

    public LinearLayout headerLayout;

    /**
     * Take-the-lead hint, made clickable through TakeTheLeadClickListener and given an inline icon
     * in initView.
     */
    public CustomFontTextView takeLeadText;

    /**
     * setOptionOnClickListener(this) in initView registers this activity for the floating menu's
     * option clicks.
     */
    public MBFloatingMenu floatingMenu;


    /**
     * Attachment loader success: the progress dialog is closed, an attachment without a Uri is
     * dropped with a warning, and otherwise it goes to attachmentCallback.
     */
    @Override
    public void onComplete(@Nullable BaseAttachment attachment) {
        dismissDialogFragment();
        if (attachment == null || attachment.getAttachmentUri() == null) {
            LOGGER.w(Pair.create(LOG_TAG, "onComplete"), "MY_BUSINESS", "attachmentUri is empty");
            return;
        }
        if (attachmentCallback != null)
            attachmentCallback.onAttachment(attachment);
    }


    /**
     * Attachment loader failure: the progress dialog is closed; code 27 shows the too-big toast
     * and any other code shows the corrupt-file toast.
     */
    @Override
    public void onError(@NonNull com.dormeren.smartms.lib.core.api.Error error) {
        MessagingError messagingError = (MessagingError) error;
        dismissDialogFragment();
        if (messagingError.getCode() == 27) {
            LOGGER.w(Pair.create(LOG_TAG, "onComplete"), "MY_BUSINESS", "File size limit reached");
            Toast.makeText(this, R.string.attachment_too_big, Toast.LENGTH_SHORT).show();
        } else {
            LOGGER.e(Pair.create(LOG_TAG, "onComplete"), "MY_BUSINESSWIDGET",
                    "Attachment error : the selected file appears to be unsupported or corrupted");
            Toast.makeText(this, R.string.attachment_error_file_corrupt, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Back closes the attachment popup if it is showing and otherwise runs onExitClicked; false is
     * returned either way, whatever onExitClicked decided.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        LOGGER.d(Pair.create(LOG_TAG, "onKeyDown"), "MY_BUSINESSWIDGET",
                "mUploadFileAttachmentView.isShowing()= " + attachmentView.attachmentPopup.isShowing());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (attachmentView.attachmentPopup.isShowing())
                toggleAttachmentMenu(false);
            else
                onExitClicked();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Tear-down order: the update notice, the progress dialog, the loader with PROCESS_ID, the
     * widgets, the timer, and then the shared open flag is cleared before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
            this.alertDialog2 = null;
        }
        this.dismissDialogFragment();
        getSupportLoaderManager().destroyLoader(PROCESS_ID);
        if (widgetContainer != null)
            widgetContainer.release();
        stopAutoSaveTimer();
        // Resets the flag that initView set to true when the screen was created.
        ProcessFormState.getInstance().isOpen = false;
        super.onDestroy();
    }


    /**
     * Sets the toolbar with a back icon and then runs initView, which wires views and reads the
     * entrance extras; loading starts from onResume because autoSaveEnabled starts true.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_form);
        toolbar = findViewById(R.id.process_form_activity_action_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_back_icon);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initView();
    }


    private void initView() {
        processNameLabel = findViewById(R.id.activity_process_form_process_name_label);
        processNameInput = findViewById(R.id.activity_process_form_process_name_edit);
        labelView = findViewById(R.id.activity_process_form_process_name_text);
        infoText = findViewById(R.id.activity_process_form_process_initiator_text_view);
        rootLayout = findViewById(R.id.activity_process_form_section_widgets_body);
        scrollView = findViewById(R.id.activity_process_form_section_body_scroll_view);
        sectionsView = findViewById(R.id.activity_process_form_section_view);
        snakeInfo = findViewById(R.id.activity_process_form_snake_info);
        // The stored keyboard height, with a default from AppConstants, becomes the height of
        // attachmentLayout.
        int mKeyboardHeight = PreferencesHelper.getPreferences(this)
                .getInt("keyboard_height", AppConstants.DEFAULT_KEYBOARD_HEIGHT);
        LOGGER.d(Pair.create(LOG_TAG, "initView"), "MY_BUSINESS",
                "keyboardHeight = " + mKeyboardHeight);
        attachmentLayout = findViewById(R.id.activity_process_form_footer_container);
        LinearLayout.LayoutParams pushMessageContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mKeyboardHeight);
        attachmentLayout.setLayoutParams(pushMessageContainerParams);
        // The attachment view is created in code with this activity as context rather than looked
        // up in the layout.
        attachmentView = new UploadFileAttachmentView(this);
        headerLayout = findViewById(R.id.activity_process_form_parent);
        attachmentContainer = findViewById(R.id.process_form_container);
        contentLayout = findViewById(R.id.activity_process_form_process_name_container);
        videoStreamingBar = findViewById(R.id.video_streaming_header_bar);
        takeLeadText = findViewById(R.id.activity_process_form_process_take_the_lead_information_text_view);
        floatingMenu = findViewById(R.id.activity_process_form_floating_action_menu);

        SpannableString ss = new SpannableString(getString(R.string.my_business_take_the_lead_information));
        // "#iconButton" is 11 characters, so the span from its index to index + 11 replaces
        // exactly that placeholder with the take-the-lead icon; e.g. at index 20 the span covers
        // 20 to 31.
        int start = ss.toString().indexOf("#iconButton");
        ImageSpan selfieDrawable = new ImageSpan(this, R.drawable.ic_my_business_action_take_the_lead);
        ss.setSpan(selfieDrawable, start, start + 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        takeLeadText.setText(ss);

        // initResolver reads displayMode and the uuids before listeners are attached.
        initResolver();
        toolbar.setNavigationOnClickListener(new ProcessFormNavigationListener(this));

        // ProcessFormLayoutListener is attached to the header's layout pass, and the navigation,
        // focus and click listeners all receive this activity.
        headerLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ProcessFormLayoutListener(this));

        processNameInput.setOnFocusChangeListener(new ProcessNameFocusListener(this));

        contentLayout.setOnClickListener(new ProcessNameClickListener(this));

        takeLeadText.setOnClickListener(new TakeTheLeadClickListener(this));

        floatingMenu.setOptionOnClickListener(this);
        // Marks the form as open in the shared ProcessFormState; onDestroy sets it back to false.
        ProcessFormState.getInstance().isOpen = true;
    }


    /**
     * Reads ENTRANCE_TYPE from the extras. 26 stores the template uuid and marks a pending draft;
     * 27 stores the process uuid and screen name with no pending draft; 39 stores the process uuid
     * only. Other values leave the uuids unset, and a missing extra reads as 0, which
     * onProcessLoaded treats as unknown.
     */
    private void initResolver() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                displayMode = bundle.getInt("ENTRANCE_TYPE");
                switch (displayMode) {
                    case 26: // new process
                        LOGGER.d(Pair.create(LOG_TAG, "initResolver"), "MY_BUSINESS",
                                "ProcessFormActivity opened with mEntranceType = ENTRANCE_TYPE_NEW_PROCESS");
                        this.templateUuid = bundle.getString("template_uuid");
                        this.draftPending = true;
                        break;
                    case 27: // existing process
                        LOGGER.d(Pair.create(LOG_TAG, "initResolver"), "MY_BUSINESS",
                                "ProcessFormActivity opened with mEntranceType = ENTRANCE_TYPE_EXISTING_PROCESS");
                        this.processUuid = bundle.getString("process_uuid");
                        this.setAnalyticsScreenName(processUuid);
                        this.draftPending = false;
                        break;
                    case 39: // process preview
                        LOGGER.d(Pair.create(LOG_TAG, "initResolver"), "MY_BUSINESS",
                                "ProcessFormActivity opened with mEntranceType = ENTRANCE_TYPE_PREVIEW_PROCESS");
                        this.processUuid = bundle.getString("process_uuid");
                        LOGGER.d(Pair.create(LOG_TAG, "initResolver"), "MY_BUSINESS",
                                "mProcessUuid = " + processUuid);
                        break;
                }
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        LOGGER.d(Pair.create(LOG_TAG, "onCreateOptionsMenu"), "MY_BUSINESS_PROCESS", "onCreateOptionsMenu");
        // Item visibility is decided later in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.process_form_activity_menu, menu);
        return true;
    }


    @NonNull
    @Override
    public Loader<Pair<ProcessData, Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>>>> onCreateLoader
            (int id, @Nullable Bundle args) {
        LOGGER.i(Pair.create(LOG_TAG, "onCreateLoader"), "MY_BUSINESS",
                "onCreateLoader process task");
        // Set here so onResume keeps reloading until this loader's result is delivered.
        autoSaveEnabled = true;
        final Loader<Pair<ProcessData, Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>>>> loader =
                new ProcessLoader(this, processUuid, templateUuid, displayMode);
        // forceLoad starts loading right away instead of waiting for the loader to be started.
        loader.forceLoad();
        return loader;
    }


    @Override
    public void onLoadFinished(@Nullable Loader loader,
                               @NonNull Object data) {
        // The raw result is passed on to onProcessLoaded, which expects a Pair whose first element
        // is ProcessFormData.
        onProcessLoaded((Pair) data);
    }


    @Override
    public void onMainEventReceived(@Nullable MainEvent mainEvent) {
        // Reacts to app-wide events by action code. Branches that carry a uuid compare it with
        // processUuid or processData.processUuid before acting, and reloads set displayMode to 27
        // so the stored process is opened again.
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
            // A deletion list containing this process closes the screen.
            case 2008:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_SYNC_DELETED");

                //Here we check if the deleted process is the current shown process
                if (mainEventData != null && ((List<String>) mainEventData).contains(processUuid)) {
                    //In this case, we finish the current process
                    finish();
                }
                break;
            // Upload failure for this process: the action name is mapped to a code, and codes 2, 3
            // and 4 pick the submission, completion or cancellation failure toast, shown through
            // runOnUiThread.
            case 2020:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_UPLOAD_ERROR");
                //We first check if the failed process is the current shown process
                if (mainEventData != null && ((Pair<String, String>) mainEventData).first.equals(processUuid)) {
                    //In this case, we display a toast to notify the user about the reason of failure
                    String failureActionStr = ((Pair<String, String>) mainEventData).second;
                    final int actionCode = ProcessAttachmentItem.ActionEnum.getValue(failureActionStr);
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
            // An update of this process reloads it once no sync is in progress; auto-save is
            // stopped first.
            case 2009:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_UPDATED");
                if (mainEventData != null) {
                    dataString = (String) mainEventData;
                    if (!StringUtils.isEmpty(dataString) && dataString.equals(processUuid)) {
                        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, dataString);
                        if (processItem != null && processItem.getSyncInProgress() == 0) {
                            stopAutoSaveTimer();
                            displayMode = 27;
                            processUuid = dataString;
                            refreshProcessContent();
                        }
                    }
                }
                break;
            // Upload start, upload failure and download start reload this process unless the
            // second element is "draft" or a sync is still in progress.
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
            // Download failure reloads only when something has been downloaded before, i.e. a
            // draft or normal downloaded version above 0.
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

            // Files downloaded: the form reloads. Then, in form state 1 and unless current version
            // is 0 with draft version 1, any shown notice is replaced by one about a newer
            // in-progress version, except for a canceled process.
            case 2025:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_FILES_DOWNLOADED");
                if (mainEventData != null) {
                    dataString = (String) ((Pair<String, String>) mainEventData).first;
                    if (!StringUtils.isEmpty(dataString) && dataString.equals(processUuid)) {
                        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, dataString);
                        if (processItem != null && processItem.getSyncInProgress() == 0) {
                            displayMode = 27;
                            processUuid = dataString;
                            refreshProcessContent();
                            boolean isMultiSignUpProcess = false;
                            if (processItem.getCurrentVersion() == 0 && processItem.getCurrentDraftVersion() == 1) {
                                isMultiSignUpProcess = true;
                            }
                            // processData.state is read from the data of the load that was on
                            // screen when the event arrived, since the reload runs asynchronously.
                            if (processData.state == 1 && !isMultiSignUpProcess) {
                                if (alertDialog2 != null) {
                                    alertDialog2.dismiss();
                                    alertDialog2 = null;
                                }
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
            // A change to the business feature switch closes the screen without transition.
            case 2034:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : ALLOW_MY_BUSINESS_FEATURE_CHANGED");
                DialogHelper.finishActivity(this, CommonUtil.TransitionAnimationEnum.NO_TRANSITION, -1);
                break;
            // Going to the background triggers autoSaveProcess.
            case 2078:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : APPLICATION_BECAME_ON_BACKGROUND");
                //Save process
                autoSaveProcess();
                break;
            // Auto-save setting change: when the new value is true, the timer restarts or stops
            // according to the current setting; when it changed from true to false, the timer
            // restarts only if the setting still reads enabled.
            case 2083:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROC_AUTO_SAVE_FEATURE_CHANGED");
                if (mainEventData != null) {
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
            // Successful repeat cancellation reloads the process once no sync is in progress.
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
            // Successful schedule cancellation for this process closes the screen.
            case 2085:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_CANCEL_SCHEDULE_SUCCESS :" + mainEventData);
                if (mainEventData != null) {
                    dataString = (String) mainEventData;
                    if (!StringUtils.isEmpty(dataString) && dataString.equals(processUuid)) {
                        finish();
                    }
                }
                break;
            // Owner change: the lead-overridden dialog is offered and the process reloads.
            case 2086:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : PROCESS_OWNER_CHANGED");
                if (mainEventData != null) {
                    dataString = (String) mainEventData;
                    if (processUuid.equals(dataString)) {
                        showLeadOverriddenDialog();
                        displayMode = 27;
                        refreshProcessContent();
                    }
                }
                break;
            // Successful take-over: an empty current uuid closes the screen, another process's
            // event is ignored, and this process reloads.
            case 2088:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "ACTION : PROCESS_OWN_SUCCESS");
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
                }
                break;
            // Failed take-over: handled as the success case, then the take-lead failure toast
            // (code 3) is shown.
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
                    int messageResId = getActionFailedMessageResId(3);
                    if (messageResId != 0) {
                        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Update success for this process: a non-draft action reloads it; a draft action keeps
            // the form and saves each widget's value instead.
            case 2016:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "ACTION : PROCESS_UPDATE_SUCCESS");
                if (mainEventData != null) {
                    String receivedProcessUUID = ((Pair<String, String>) mainEventData).first;
                    String lastProcessAction = ((Pair<String, String>) mainEventData).second;
                    String currentProcessUUID = processData.processUuid;
                    LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "receivedProcessUUID : " + receivedProcessUUID);
                    LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "currentProcessUUID : " + currentProcessUUID);
                    if (!StringUtils.isEmpty(currentProcessUUID) && currentProcessUUID.equals(receivedProcessUUID)) {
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
                                    mbWidget.saveValue();
                                    // File widgets get their attachment and thumbnail paths
                                    // pointed into this process's attachment folder. E.g.
                                    // attachment id a1 at a path ending in x.jpg becomes a1.jpg
                                    // there; thumbnails use AttachmentUtils.getThumbnailFileName.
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
                                                    // A path without a dot keeps its old location, since
                                                    // no extension can be taken from it.
                                                    if (!StringUtils.isEmpty(attachmentPath) && attachmentPath.contains(".")) {
                                                        String fileName = attachment.getAttachmentId()
                                                                + attachmentPath.substring(attachmentPath.lastIndexOf("."));
                                                        attachment.setAttachmentPath(STWProcessManager.getInstance()
                                                                .getAttachmentFilePath(uploadFileWidget.processUuid, fileName));
                                                    }
                                                    if (!StringUtils.isEmpty(thumbnailPath)) {
                                                        String thumbnailName = AttachmentUtils.getThumbnailFileName(attachment.getAttachmentId());
                                                        attachment.setThumbnailPath(STWProcessManager.getInstance()
                                                                .getAttachmentFilePath(uploadFileWidget.processUuid, thumbnailName));
                                                    }
                                                    refreshedAttachments.add(attachment);
                                                }
                                                AttachmentsAdapter refreshedAdapter = uploadFileWidget.attachmentsAdapter;
                                                List<BaseAttachment> oldAttachments = refreshedAdapter.attachments;
                                                if (oldAttachments != null) {
                                                    oldAttachments.clear();
                                                } else {
                                                    refreshedAdapter.attachments = new ArrayList<>();
                                                }
                                                // The adapter's list is replaced with the repointed
                                                // attachments and the adapter notified to redraw.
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
            // The lead-overridden dialog for this process is dismissed when it is showing.
            case 2090:
                if (mainEventData != null) {
                    String processUUID = (String) mainEventData;
                    if (processUuid.equals(processUUID)) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            LOGGER.i(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS_PROCESS", "dismiss Take The Lead Overwritten dialog");
                            alertDialog.dismiss();
                        }
                    }
                }
                break;
            // External data for this process goes to the widget with the given name as the string
            // form of the second value; a null pair or another process's uuid returns early.
            case 2096:
                LOGGER.d(Pair.create("ProcessFormActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : EXTERNAL_DB_DATA");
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


    /**
     * Sets the visibility of each action from the stored process and processData. Returning false
     * for form state 4 stops the menu from being shown; other paths return true.
     */
    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {

        MenuItem processOptions = menu.findItem(R.id.menu_action_process_options);
        MenuItem processHistory = menu.findItem(R.id.menu_action_process_history);
        MenuItem groupDetail = menu.findItem(R.id.menu_action_process_group_details);
        MenuItem newMessage = menu.findItem(R.id.menu_action_new_message_process);
        MenuItem saveProcess = menu.findItem(R.id.menu_action_save_process);
        MenuItem untakeTheLead = menu.findItem(R.id.menu_action_untake_the_lead);
        MenuItem cancelProcess = menu.findItem(R.id.menu_action_cancel_process);
        MenuItem duplicateProcess = menu.findItem(R.id.menu_action_duplicate_process);
        MenuItem stopRepeat = menu.findItem(R.id.menu_action_menu_process_stop_repeating);
        MenuItem cancelSchedule = menu.findItem(R.id.menu_action_menu_process_cancel_schedule);
        MenuItem forward = menu.findItem(R.id.menu_action_forward_process);
        MenuItem conference = menu.findItem(R.id.menu_action_conference_call);

        // Before loading, the whole action group is hidden.
        if (processData == null) {
            menu.findItem(R.id.menu_process_form_activity_all_actions).setVisible(false);
            return true;
        } else {
            // No action is shown in this form state
            if (processData.formState == 4) {
                return false;
            }
            String processUuid = processData.processUuid;
            // With an empty uuid the menu is shown as inflated.
            if (StringUtils.isEmpty(processUuid)) {
                return true;
            }

            ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
            if (processItem != null) {

                // Data for calculating the visibility of various elements of the menu
                int version = processItem.getCurrentVersion();
                // Visibility below depends on version, form state, status, sync state and
                // schedule.
                int formState = processData.formState;
                String status = processItem.getStatus();
                boolean isDone = !StringUtils.isEmpty(status) && "completed".equals(status);
                boolean isCancelled = !StringUtils.isEmpty(status) && "canceled".equals(status);
                int currentVersion = processItem.getCurrentVersion();
                boolean isSynced = processItem.getSyncInProgress() == 0;
                boolean isScheduledDateExpired;
                String scheduledDate = processItem.getScheduledDate();
                // The scheduled date is a numeric string parsed with Long.valueOf; an empty one
                // counts as not expired.
                isScheduledDateExpired = !StringUtils.isEmpty(scheduledDate) && DateFormatUtils.isPast(Long.valueOf(scheduledDate));
                String members = processItem.getRecipients();

                // Group details: visible for synced, versioned processes without a recipient
                // restriction, or for unrestricted processes whose members split into at least one
                // id in either list, and hidden in form state 1 regardless. E.g. version 0 with
                // one group id is visible outside form state 1.
                boolean visibilityGroupDetails = currentVersion >= 1
                        && !ContactIconUtils.hasRecipientsRestriction(processItem) && isSynced;
                if (!visibilityGroupDetails && !ContactIconUtils.hasRecipientsRestriction(processItem)) {
                    Pair<List<String>, List<String>> result = ContactIconUtils.splitContacts(members);
                    if (result != null) {
                        if (result.first != null && DialogHelper.isNotEmpty((Collection<?>) result.first)) {
                            visibilityGroupDetails = true;
                        } else if (result.second != null && result.second.size() >= 1) {
                            visibilityGroupDetails = true;
                        }
                    }
                }
                visibilityGroupDetails = (processData.formState != 1 && visibilityGroupDetails);
                groupDetail.setVisible(visibilityGroupDetails);

                // History needs version 1 or more and no sync in progress.
                processHistory.setVisible(version >= 1 && isSynced);

                //Manage Remaining Actions's visibility
                String participants = processItem.getParticipants();

                // New message: unrestricted participants need a non-empty first list or more than
                // one entry in the second; a single entry in the second list is not enough.
                boolean newMessageVisibility = currentVersion >= 1
                        && ContactIconUtils.hasParticipantsRestriction(processItem) && isSynced
                        && processItem.isScheduled() && !isScheduledDateExpired;
                if (!newMessageVisibility && !ContactIconUtils.hasParticipantsRestriction(processItem)) {
                    Pair<List<String>, List<String>> result = ContactIconUtils.splitContacts(participants);
                    if (result != null) {
                        if (result.first != null && DialogHelper.isNotEmpty((Collection<?>) result.first)) {
                            newMessageVisibility = true;
                        } else if (result.second != null && result.second.size() > 1) {
                            newMessageVisibility = true;
                        }
                    }
                }
                newMessage.setVisible(newMessageVisibility);
                // Save needs form state 1, a process neither completed nor canceled, and no sync
                // in progress.
                saveProcess.setVisible(1 == formState && !isDone && !isCancelled && isSynced);

                //Untake the lead visibility
                int state = computeFloatingButtonState(processData, processItem.isIAmInitiator(), isSynced, version,
                        formState, processItem.isScheduled(), isScheduledDateExpired, isDone || isCancelled, members);
                // computeFloatingButtonState receives, in order, isSynced as completable, version
                // as recipientCount, formState as recipientType, isScheduled and
                // isScheduledDateExpired as the two widget flags, and done-or-canceled as
                // archived; a result of 2 shows the untake item.
                boolean untakeTheLeadVisibility = state == 2;
                untakeTheLead.setVisible(untakeTheLeadVisibility);

                // Template-defined actions can rename the item and give it an icon loaded from a
                // process attachment; an empty label or icon id keeps the default.
                if (processData.untakeActions != null) {
                    MBAction action = processData.untakeActions.get("untake_lead");
                    if (action != null) {
                        String actionLabel = action.label;
                        if (!StringUtils.isEmpty(actionLabel)) {
                            untakeTheLead.setTitle(actionLabel);
                        }
                        String configAttachment = action.getIconAttachmentId();
                        if (!StringUtils.isEmpty(configAttachment)) {
                            Bitmap attachmentBitmap = STWMBAttachmentManager.getInstance().getAttachmentBitmapFromProcess(processUuid, configAttachment);
                            if (attachmentBitmap != null) {
                                Drawable icon = new BitmapDrawable(getResources(), attachmentBitmap);
                                untakeTheLead.setIcon(icon);
                            }
                        }
                    }
                }

                // Cancel process visibility
                /* Cancel Process is visible when:
                    1- The form is in state 1
                    2- The process is neither completed nor canceled
                    3- The process is synchronized, I own it and it has a version
                    4- No scheduling, or the scheduled date has not passed yet
                */
                boolean scheduled = processItem.isScheduled();
                // E.g. form state 1, status in progress, synced, owned by the user, version 2 and
                // not scheduled shows cancel.
                boolean cancelProcessVisibility = 1 == formState && !isDone && !isCancelled && isSynced
                        && processItem.isIOwn() && currentVersion > 0 && (!scheduled || (scheduled && !isScheduledDateExpired));
                if (processData.untakeActions != null) {
                    MBAction action = processData.untakeActions.get("cancel_process");
                    if (action != null) {
                        String actionLabel = action.label;
                        if (!StringUtils.isEmpty(actionLabel)) {
                            cancelProcess.setTitle(actionLabel);
                        }
                        String configAttachment = action.getIconAttachmentId();
                        if (!StringUtils.isEmpty(configAttachment)) {
                            Bitmap attachmentBitmap = STWMBAttachmentManager.getInstance().getAttachmentBitmapFromProcess(processUuid, configAttachment);
                            if (attachmentBitmap != null) {
                                Drawable icon = new BitmapDrawable(getResources(), attachmentBitmap);
                                cancelProcess.setIcon(icon);
                            }
                        }
                    }
                }
                cancelProcess.setVisible(cancelProcessVisibility);
                // Duplicate needs a synced process in form state 2.
                duplicateProcess.setVisible(isSynced && formState == 2);
                boolean stopRepeatVisibility = false;
                boolean cancelScheduleVisibility = false;

                // Stop-repeat and cancel-schedule are shown to the initiator of a synced process;
                // stopping a repeat also needs a repeat end date in the future.
                if (isSynced) {
                    String repeatEndDate = processItem.getRepeatEndDate();
                    boolean isRepeatEndDateValid = !StringUtils.isEmpty(repeatEndDate) && !DateFormatUtils.isPast(Long.valueOf(repeatEndDate).longValue());
                    if (processItem.isIAmInitiator()) {
                        stopRepeatVisibility = processItem.isRepeat() && isRepeatEndDateValid;
                        cancelScheduleVisibility = processItem.isScheduled() && !isScheduledDateExpired;
                    }
                }
                stopRepeat.setVisible(stopRepeatVisibility);
                cancelSchedule.setVisible(cancelScheduleVisibility);

                // Forward is shown for completed processes.
                boolean forwardCondition = !StringUtils.isEmpty(status) && "completed".equals(status);
                forward.setVisible(forwardCondition);

                // Process options are shown before the first version, when synced.
                processOptions.setVisible(version == 0 && isSynced);

                boolean conferenceCallVisibility = false;
                boolean isGroupeDeniedTransmission = false;

                // Transmission denial is checked only when members are exactly one group and
                // nothing else; conference calling also needs calls to be allowed and group
                // details visible.
                if (!ContactIconUtils.hasRecipientsRestriction(processItem)) {
                    Pair<List<String>, List<String>> recipientsIds = ContactIconUtils.splitContacts(members);
                    if (recipientsIds != null) {
                        if ((recipientsIds.second == null || recipientsIds.second.isEmpty())
                                && DialogHelper.isNotEmpty((Collection<?>) recipientsIds.first) && recipientsIds.first.size() == 1) {
                            String groupUuid = String.valueOf(recipientsIds.first.get(0));
                            ContactItem group = STWContactManager.getInstance().getContactByGroupId(MainApplication.getContext(), groupUuid);
                            if (group != null) {
                                isGroupeDeniedTransmission = group.isGroupDenyTransmission();
                            }
                        }
                    }
                }

                LogHelper.logValue("isGroupDeniedTransmission = ", isGroupeDeniedTransmission, LOGGER,
                        Pair.create("ProcessFormActivity", "onPrepareOptionsMenu"), "MY_BUSINESS");

                conferenceCallVisibility = STWCallManager.getInstance().isConferenceCallAllowed(MainApplication.getContext()) && visibilityGroupDetails && !isGroupeDeniedTransmission;
                conference.setVisible(conferenceCallVisibility);
            }
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        ProcessItem processItem;

        LOGGER.d(Pair.create("ProcessFormActivity", "onOptionsItemSelected"), "MY_BUSINESS_PROCESS", "onOptionsItemSelected");
        // Process options is clicked
        if (item.getItemId() == R.id.menu_action_process_options) {
            // Options read the stored process; a missing one returns false and opens nothing.
            processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
            if (processItem == null) {
                LOGGER.d(Pair.create("ProcessFormActivity", "onOptionsItemSelected"),
                        "MY_BUSINESS", "processItem is null");
                return false;
            }
            String processName = processItem.getLabel();
            String pUuid = processItem.getProcessUUID();
            boolean repeatAllowed = false;
            int enforcedPriority = 0;

            boolean mandatoryDueDate = false;
            int dueDateTimeframe = -1;

            // Options come from formValues: repeat must be present, while the priority (parsed
            // when not blank), due-date flag and timeframe (-1 when absent) are optional.
            Map<String, Object> values = processData.formValues;
            repeatAllowed = (boolean) values.get("repeat");

            if (values.containsKey("enforcedPriority")) {
                if (!StringUtils.isBlank(values.get("enforcedPriority").toString())) {
                    enforcedPriority = Integer.parseInt(values.get("enforcedPriority").toString());
                }
            }

            if (values.containsKey("mandatoryDueDate")) {
                mandatoryDueDate = (boolean) values.get("mandatoryDueDate");
            }
            if (values.containsKey("dueDateTimeFrame")) {
                dueDateTimeframe = (int) values.get("dueDateTimeFrame");
            }

            LOGGER.i(Pair.create("MyBusinessNavigationManager", "openProcessOptionsActivity"), "MY_BUSINESS",
                    "Start MyBusinessProcessOptionsActivity check process options");
            Intent optionsIntent = new Intent(this, MyBusinessProcessOptionsActivity.class);
            optionsIntent.putExtra("process_uuid", pUuid);
            optionsIntent.putExtra("process_name", processName);
            optionsIntent.putExtra("repeat_allowed", repeatAllowed);
            optionsIntent.putExtra("due_date_mandatory", mandatoryDueDate);
            optionsIntent.putExtra("due_date_timeframe", dueDateTimeframe);
            optionsIntent.putExtra("process_priority", enforcedPriority);
            // The options screen answers as request 1803, which onActivityResult only logs.
            startActivityForResult(optionsIntent, 1803);

            // Process details menu
        } else if (item.getItemId() == R.id.menu_action_process_group_details) {
            // Recipient details use processData's uuid; an empty uuid only logs.
            Intent recipientsIntentDetail = new Intent(getApplicationContext(), RecipientListActivity.class);
            processUuid = processData.processUuid;
            if (!StringUtils.isEmpty(processUuid)) {
                recipientsIntentDetail.putExtra("process_uuid", processUuid);
                recipientsIntentDetail.putExtra("extra_need_to_show_supervisory_level", false);
                startActivity(recipientsIntentDetail);
            } else {
                LOGGER.w(Pair.create("ProcessFormActivity", "onOptionsItemSelected"),
                        "MY_BUSINESS", " ProcessUuid is empty");
            }
        }

        // History is Menu
        else if (item.getItemId() == R.id.menu_action_process_history) {
            ProcessItem process = STWProcessManager.getInstance().getProcessByUuid(this, processData.processUuid);
            if (process == null) {
                LOGGER.d(Pair.create("ProcessFormActivity", "onOptionsItemSelected"),
                        "MY_BUSINESS", "processItem is null");
                return false;
            }
            // We check if the process is already synchronized
            if (process.getCurrentVersion() == 0) {
                // History needs a version above 0; otherwise false is returned and nothing opens.
                LOGGER.d(Pair.create("ProcessFormActivity", "onOptionsItemSelected"),
                        "MY_BUSINESS", "version is null");
                return false;
            }
            LOGGER.i(Pair.create("ProcessFormActivity", "onOptionsItemSelected"), "MY_BUSINESS_PROCESS", "History item is pressed");
            String processUuid = process.getProcessUUID();
            Intent historyIntent = new Intent(this, HistoryProcessActivity.class);
            historyIntent.putExtra("process_uuid", processUuid);
            startActivity(historyIntent);

        } else if (item.getItemId() == R.id.menu_action_new_message_process) {
            // LogHelper logs the click and returns the process manager used to get or create this
            // process's conversation, which is opened by its thread id.
            ThreadItem threadItem = LogHelper.logAndGetProcessManager("ProcessFormActivity", "onClickNewMessage", LOGGER, "MY_BUSINESS_PROCESS", "New message option is clicked")
                    .getOrCreateProcessConversation(this, processUuid);
            if (threadItem != null) {
                CellularCallHelper.openConversation(this, null, null, threadItem.getId());
            } else {
                LOGGER.w(Pair.create("ProcessFormActivity", "onClickNewMessage"), "MY_BUSINESS_PROCESS", "New message option is clicked: But cannot create new Thread ");
            }

        } else if (item.getItemId() == R.id.menu_action_save_process) {
            LOGGER.i(Pair.create("ProcessFormActivity", "onClickSaveProcess"), "MY_BUSINESS_PROCESS", "Save option is clicked");
            // The save item runs a manual save, with full validation.
            saveProcessValues(false);

        } else if (item.getItemId() == R.id.menu_action_untake_the_lead) {

            LOGGER.i(Pair.create("ProcessFormActivity", "onClickUnTakeTheLead"),
                    "MY_BUSINESS_PROCESS", "Untake the lead button is clicked");
            // Releasing the lead uses action code 4 for the offline check.
            if (checkInternetConnection(4)) {
                return true;
            }

            LOGGER.d(Pair.create("ProcessFormActivity", "onClickUnTakeTheLead"),
                    "MY_BUSINESS_PROCESS", "Send process owner request to untake the lead");
            SharedPreferences prefs = DialogHelper.getPreferences(this);
            // ask_cancel_owner_dialog decides between the ask-again dialog, handled by
            // CancelLeadDialogListener, and an immediate release through sendProcessOwner(false).
            if (prefs.getBoolean("ask_cancel_owner_dialog", AppConstants.ASK_CANCEL_OWNER_DEFAULT)) {
                processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
                String message = String.format(getString(R.string.my_business_cancel_lead_dialog_content), processItem.getLabel());
                CancelLeadDialogListener dialogListener = new CancelLeadDialogListener(this);
                DialogHelper.showAskAgainDialog(this, getString(R.string.my_business_cancel_lead_dialog_title), message, R.string.global_positive, R.string.global_negative, R.string.dialog_global_ask_again_message, true, dialogListener);

            } else {
                sendProcessOwner(false);
            }

        } else if (item.getItemId() == R.id.menu_action_cancel_process) {
            LOGGER.i(Pair.create("ProcessFormActivity", "onClickCancel"),
                    "MY_BUSINESS", "Cancel process clicked");

            // ask_cancel_process_dialog decides between the ask-again dialog, handled by
            // CancelProcessDialogListener, and confirmCancelProcess.
            SharedPreferences prefs = DialogHelper.getPreferences(this);
            if (prefs.getBoolean("ask_cancel_process_dialog", AppConstants.ASK_CANCEL_PROCESS_DEFAULT)) {
                CancelProcessDialogListener dialogListener = new CancelProcessDialogListener(this);
                DialogHelper.showAskAgainDialog(this, getString(R.string.my_business_process_cancel_dialog_title), getString(R.string.my_business_process_cancel_dialog_Content), R.string.global_yes, R.string.global_no, R.string.dialog_global_ask_again_message, true, dialogListener);
            } else {
                confirmCancelProcess();
            }

        } else if (item.getItemId() == R.id.menu_action_duplicate_process) {
            LOGGER.i(Pair.create("ProcessFormActivity", "onClickDuplicate"),
                    "MY_BUSINESS_PROCESS", "Duplicate Process button is clicked");
            processUuid = processData.processUuid;
            // Duplicating reloads this screen in mode 29 with the stored template, which
            // onProcessLoaded treats like an existing process; a process that is not stored shows
            // a not-allowed dialog instead.
            ProcessItem item_process = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
            if (item_process != null) {
                this.templateUuid = item_process.getTemplateUUID();
                // Display mode used to duplicate the process
                this.displayMode = 29;

                this.refreshProcessContent();
            } else {
                DuplicateNotAllowedDialogListener dialogListener = new DuplicateNotAllowedDialogListener(this);
                DialogHelper.showMessageDialog(this, R.string.my_business_process_duplication_not_allowed_dialog_title, R.string.my_business_process_duplication_not_allowed_dialog_content,
                        R.string.global_positive, 0, false, dialogListener, null);
            }

        } else if (item.getItemId() == R.id.menu_action_forward_process) {
            ArrayList<String> listChoiceKeys = LogHelper.logAndCreateList("ProcessFormActivity", "onClickForward", LOGGER, "MY_BUSINESS", "Forward button clicked");
            listChoiceKeys.add(getString(R.string.process_dialog_option_forward, getString(R.string.app_name)));
            // Forwarding by mail is offered only when the is_acm resource is false.
            if (!getResources().getBoolean(R.bool.is_acm))
                listChoiceKeys.add(getString(R.string.process_dialog_option_forward_by_mail));

            ForwardOptionsListener listener = new ForwardOptionsListener(this);
            DialogHelper.showListDialog(this, getString(R.string.process_options), listChoiceKeys, true, listener);
        } else if (item.getItemId() == R.id.menu_action_menu_process_stop_repeating) {
            LOGGER.i(Pair.create("ProcessFormActivity", "handleCancelRepeatProcessClicked"), "MY_BUSINESS_PROCESS", "Cancel Repeat Process option is clicked");

            // Stopping a repeat uses action code 1 for the offline check before its confirmation
            // dialog.
            if (checkInternetConnection(1)) {
                return true;
            }
            CancelRepeatDialogListener dialogListener = new CancelRepeatDialogListener(ProcessFormActivity.this);
            DialogHelper.showConfirmDialog(this, getString(R.string.my_business_process_cancel_repeat_dialog_title),
                    getString(R.string.my_business_process_stop_repeat_dialog_content),
                    R.string.global_positive, R.string.global_negative, true, dialogListener, null);
        } else if (item.getItemId() == R.id.menu_action_menu_process_cancel_schedule) {
            LOGGER.i(Pair.create("ProcessFormActivity", "handleCancelScheduleClicked"), "MY_BUSINESS_PROCESS", "Cancel Schedule option is clicked");

            // Cancelling a schedule uses action code 2 for the offline check, then asks or cancels
            // depending on ask_cancel_schedule_dialog.
            if (checkInternetConnection(2)) {
                return true;
            }
            SharedPreferences prefs = DialogHelper.getPreferences(this);
            if (prefs.getBoolean("ask_cancel_schedule_dialog", AppConstants.ASK_CANCEL_SCHEDULE_DEFAULT)) {
                CancelScheduleDialogListener dialogListener = new CancelScheduleDialogListener(this);
                DialogHelper.showAskAgainDialog(this, getString(R.string.my_business_process_cancel_schedule_dialog_title),
                        getString(R.string.my_business_process_cancel_schedule_dialog_Content), R.string.global_positive, R.string.global_negative,
                        R.string.dialog_global_ask_again_message, true, dialogListener);
            } else {
                cancelSchedule();
            }
        } else if (item.getItemId() == R.id.menu_action_conference_call) {
            Pair<List<String>, List<String>> origin = null;

            processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);

            if (processItem == null) {
                LOGGER.w(Pair.create("ProcessFormActivity", "handleConferenceCallClicked"), "MY_BUSINESS_PROCESS", "Process item is null");
            } else {

                String participants = processItem.getParticipants();

                try {
                    // Participants are a JSON array joined with commas, e.g. ["a","b"] gives
                    // "a,b", then split and resolved into ids and numbers. A parse error or an
                    // empty string leaves origin null, and no call is started.
                    JSONArray formattedObjects = new JSONArray(participants);
                    String participantsString = "";
                    for (int i_1 = 0; i_1 < formattedObjects.length(); i_1++) {
                        if (i_1 > 0) {
                            participantsString += ",";
                        }
                        participantsString += formattedObjects.getString(i_1);
                    }

                    if (StringUtils.isEmpty(participantsString)) {
                        LOGGER.w(Pair.create("ProcessUtil", "retrieveParticipantsProcess"), "MY_BUSINESS_PROCESS", "Participants formatted string is empty.");
                    } else {
                        Pair<List<String>, List<String>> result = ContactIconUtils.splitContacts(participantsString);
                        origin = ContactIconUtils.resolveContacts(this, result);
                    }
                } catch (JSONException e) {
                    LOGGER.e(Pair.create("ProcessUtil", "retrieveParticipantsProcess"), e, "MY_BUSINESS_PROCESS", "JSONException");
                }

                if (origin == null) {
                    LOGGER.w(Pair.create("ProcessFormActivity", "handleConferenceCallClicked"), "MY_BUSINESS_PROCESS", "Participants list is empty.");
                } else {
                    List<String> participantsIds = origin.first;
                    List<String> participantsNumbers = origin.second;
                    // The user's own number is removed from the call list when the account phone
                    // is known.
                    PhoneItem accountPhone = STWAccountSettings.getInstance().getUserPhone(this);
                    if (accountPhone != null) {
                        participantsNumbers = ContactIconUtils.removeNumber(participantsNumbers, accountPhone.getInternationalNumber());
                    }

                    ThreadItem threadItem = STWProcessManager.getInstance().getOrCreateProcessConversation(this, processUuid);
                    if (threadItem == null) {
                        LOGGER.w(Pair.create("ProcessFormActivity", "handleConferenceCallClicked"), "MY_BUSINESS_PROCESS", "Thread item is null");
                    } else {
                        // The call is tied to the process conversation's thread id and reports
                        // back to ConferenceCallListener.
                        CallLauncher.startCall(this, participantsNumbers, participantsIds, 6, threadItem.getId(), false, false, false, true, false, false, false, true, 2, false, new ConferenceCallListener(this));
                    }

                }

            }

        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }



    /**
     * On a grant, the cases start the action that asked for the permission; on a denial, a
     * rationale answer of true returns quietly, and false shows PermissionUtils' dialog naming the
     * missing permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @Nullable String[] permissions, @Nullable int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 16:
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_TAKE_PICTURE_ATTACHMENT");

                // The results arrays are empty when the request is interrupted, so the length is
                // checked before reading index 0. In the else branch, empty arrays are treated
                // like a rationale and return quietly.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "TAKE_PICTURE permission granted");
                    // Grant opens the camera with request 1806, the REQUESTCODE_CAMERA value
                    // handled in onActivityResult.
                    DialogHelper.openCamera(this, 1806);
                }
                else
                {
                    boolean showRationale = permissions.length == 0 || shouldShowRequestPermissionRationale(permissions[0]);
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "show Rationale value " + showRationale);
                    if (showRationale) {
                        return;
                    }
                    PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_camera)}, 0, null);
                }
                break;

            // Location grant opens the location widget in location mode with request 1792.
            case 48:
        delegate = STWLoggerHelper.LOGGER;
        delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_LOCATION_ATTACHMENT");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "LOCATION permission granted");
                    Bundle args = new Bundle();
                    args.putBoolean("extraLocationMyBusinessWidget", true);
                    CellularCallHelper.startLocationWidget(this, args, 1792);
                }
                else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    return;
                }
                else
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Show location permission dialog");
                    PermissionUtils.showPermissionDialog(this, new String[]{ getString(R.string.require_permission_location) }, 0, null);
                }
                break;

            // Video recording needs both camera and microphone, checked from the current grant
            // state rather than grantResults. With both granted the size limit check runs;
            // otherwise the dialog appears when a denied permission has no rationale to show.
            case 32:
        delegate = STWLoggerHelper.LOGGER;
        delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_RECORD_VIDEO_ATTACHMENT");

                final boolean cameraGranted = PermissionUtils.isGranted(this, Manifest.permission.CAMERA);
                final boolean microGranted = PermissionUtils.isGranted(this, Manifest.permission.RECORD_AUDIO);

                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "cameraGranted : " + cameraGranted);
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "microGranted : " + microGranted);

                if (cameraGranted && microGranted)
                {
                    AttachmentUtils.checkMaxFileSize(this, STWMyBusinessSettingsManager.getInstance().getMaxProcessFileSize(this));
                }
                else
                {
            boolean doNotShowCameraDialog = true;
            boolean doNotShowMicrophoneDialog = true;
            if (!cameraGranted) {
                doNotShowCameraDialog = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            }
                    if (!microGranted) {
                        doNotShowMicrophoneDialog = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                    }
                    delegate.i( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "doNotShowCameraDialog : " + doNotShowCameraDialog + " && doNotShowMicrophoneDialog = " + doNotShowMicrophoneDialog );
                    delegate.d(Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "doNotShowMicrophoneDialog : " + doNotShowMicrophoneDialog);
                    if (!doNotShowCameraDialog || !doNotShowMicrophoneDialog ) {
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Show camera and microphone permissions dialog");
                PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_camera),
                        getString(R.string.require_permission_microphone)}, 0, null);
                    }
                }
                break;

            // The storage grant for file attachments is only logged here.
            case 784:
        delegate = STWLoggerHelper.LOGGER;
        delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: READ_EXTERNAL_STORAGE_FOR_FILE_ATTACHMENT");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Read external storage permission granted");
                }
                else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    return;
                }
                else
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Show read external storage permission dialog");
                    PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_storage)}, 0, null);
                }
                break;

            case 816:
                delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: READ_EXTERNAL_STORAGE_FOR_AUDIO_ATTACHMENT");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Read external storage permission granted");

                    // Audio attachment opens with request 1810, handled as REQUESTCODE_AUDIO.
                    CellularCallHelper.startAudioAttachment(this, 1810);
                }
                else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    return;
                }
                else
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Show read external storage permission dialog");
                    PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_storage)}, 0, null);
                }
                break;

            case 832:
        delegate = STWLoggerHelper.LOGGER;
        delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: READ_EXTERNAL_STORAGE_FOR_OPEN_GALLERY");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "READ_EXTERNAL_STORAGE_FOR_OPEN_GALLERY permission granted");

                    // Gallery opens with request 1807, handled as REQUESTCODE_GALLERY.
                    CellularCallHelper.openGallery(this, 1807);
                }
                else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    return;
                }
                else
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Show read external storage permission dialog");
                    PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_storage)}, 0, null);
                }
                break;

            case 848:
                delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: READ_EXTERNAL_STORAGE_FOR_OPEN_VIDEO_GALLERY");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "READ_EXTERNAL_STORAGE permission granted");

                    // Video gallery opens with request 1808, handled as REQUESTCODE_VIDEOGALLERY.
                    CellularCallHelper.openVideoGallery(this, 1808);
                }
                else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    return;
                }
                else
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Show read external storage permission dialog");
                    PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_storage)}, 0, null);
                }
                break;

            case 368:
                delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_CAMERA_MY_BUSINESS_CONTACT_WIDGET");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // The contact widget's camera opens with request 1800, handled by the
                    // contact-picture branch.
                    DialogHelper.openCamera(this, 1800);
                }
                else
                {
                    boolean showContactCameraRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "show Rationale value " + showContactCameraRationale);
                    if (showContactCameraRationale) {
                        return;
                    }
                    PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_camera)}, 0, null);
                }
                break;
            case 384:
                delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_READ_CONTACTS_MY_BUSINESS_CONTACT_WIDGET");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // The device contact picker opens with request 1797.
                    Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(pickContact, 1797);
                }
                else
                {
                    boolean showContactsRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "show Rationale value " + showContactsRationale);
                    if (showContactsRationale) {
                        return;
                    }
                    PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_contacts)}, 0, null);
                }
                break;
            case 864:
                delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: READ_EXTERNAL_STORAGE_FOR_OPEN_GALLERY_FOR_MB_CONTACT_WIDGET");


                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "READ_EXTERNAL_STORAGE_FOR_OPEN_GALLERY_FOR_MB_CONTACT_WIDGET permission granted");

                    // The contact widget's gallery opens with request 1799.
                    CellularCallHelper.openGallery(this, 1799);
                }
                else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    return;
                }
                else
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Show read external storage permission dialog");
                    PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_storage)}, 0, null);
                }
                break;
            case 400:
                delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_READ_CALENDAR_MY_BUSINESS_UPLOAD_WIDGET");

        // Calendar grant opens CalendarViewActivity with 1793; on a denial, empty or null
        // permission arrays return quietly.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            delegate.i(Pair.create("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESSWIDGET", "Start CalendarViewActivity");
            startActivityForResult(new Intent(this, CalendarViewActivity.class), 1793);
        } else if (permissions != null && permissions.length > 0) {
                    boolean showCalendarRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "show Rationale value " + showCalendarRationale);
                    if (!showCalendarRationale) {
                        PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_calendar)}, 0, null);
                    }
                } else {
                    return;
                }
                break;
            case 336:
                delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_LOCATION_MY_BUSINESS_ADDRESS_WIDGET");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Bundle addressArgs = new Bundle();
                    addressArgs.putBoolean("extraAddressMyBusinessWidget", true);
                    addressArgs.putBoolean("extraLocationMyBusinessWidget", false);
                    // Address grant opens the location widget with the address flag on and the
                    // location flag off, answered as request 1795.
                    CellularCallHelper.startLocationWidget(this, addressArgs, 1795);
                }
                else
                {
                    boolean showAddressRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "show Rationale value " + showAddressRationale);
                    if (showAddressRationale) {
                        return;
                    }
                    PermissionUtils.showPermissionDialog(this, new String[]{ getString(R.string.require_permission_location) }, 0, null);
                }
                break;
            // Both fine and coarse location granted does nothing here; otherwise, as in the video
            // case, the dialog appears when a denied permission has no rationale.
            case 592:
                delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_LOCATION_BASE_ACTIVITY");


        final boolean accessFineLocationPermissionGranted = PermissionUtils.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean accessCorseLocationPermissionGranted = PermissionUtils.isGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "accessFineLocationPermissionGranted : " + accessFineLocationPermissionGranted );
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "accessCorseLocationPermissionGranted : " + accessCorseLocationPermissionGranted );
        if (accessFineLocationPermissionGranted && accessCorseLocationPermissionGranted) {
                }
                else
                {
                    boolean doNotShowFineLocationDialog = true;
            boolean doNotShowCorseLocationDialog = true;
            if (!accessFineLocationPermissionGranted) {
                        doNotShowFineLocationDialog = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (!accessCorseLocationPermissionGranted) {
                        doNotShowCorseLocationDialog = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
            delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "doNotShowFineLocationDialog : " + doNotShowFineLocationDialog);
            delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "doNotShowCorseLocationDialog : " + doNotShowCorseLocationDialog);

            if( !doNotShowFineLocationDialog || !doNotShowCorseLocationDialog) {
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Show location permissions dialog");
                PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_location)}, 0, null);
                    }
                }
                break;
            default:
                break;
        }

        // barcode and QR code widget permissions are handled by the navigation helper
        final ProcessIntentHelper processIntentHelper = ProcessIntentHelper.getInstance();
        // The barcode grant starts a scan for the widget ProcessIntentHelper stored as pending;
        // with none stored, nothing starts.
        if (requestCode == 352) {
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("MyBusinessNavigationManager", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_CAMERA_MY_BUSINESS_BARCODE_WIDGET");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BarcodeWidget barcode = processIntentHelper.pendingBarcode;
                    if (barcode != null) {
                        processIntentHelper.startBarcodeScan(this, barcode);
                    }
                } else {
                    boolean showBarcodeRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    delegate.d( Pair.create ("MyBusinessNavigationManager", "onRequestPermissionsResult"), "MY_BUSINESS", "show Rationale value " + showBarcodeRationale);
                    if (!showBarcodeRationale) {
                        PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_camera)}, 0, null);
                    }
                }
        } else if (requestCode == 512) {
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("MyBusinessNavigationManager", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_CAMERA_MY_BUSINESS_QR_CODE_WIDGET");


                // The QR code case mirrors the barcode one, with the pending QR widget.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    QrCodeWidget qrCode = processIntentHelper.pendingQrCode;
                    if (qrCode != null) {
                        processIntentHelper.startQrCodeScan(this, qrCode);
                    }
                } else {
                    boolean showQrCodeRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    delegate.d( Pair.create ("MyBusinessNavigationManager", "onRequestPermissionsResult"), "MY_BUSINESS", "show Rationale value " + showQrCodeRationale);
                    if (!showQrCodeRationale) {
                        PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_camera)}, 0, null);
                    }
                }
        }
    }


    /**
     * Reloads while autoSaveEnabled is set (first resume or a load not yet delivered), then,
     * outside preview mode, clears this process's notifications and offers the lead-overridden
     * dialog.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (autoSaveEnabled)
        {
            refreshProcessContent();
        }

        // display mode 39 skips the notification handling
        if (displayMode == 39)
        {
            return;
        }
        
        // The process id string is parsed as an int for the antivirus notification id, e.g. "42"
        // gives 42.
        ProcessItem openedProcess = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
        if (openedProcess != null) {
            // cancel potential antivirus notification
            AntiVirusNotification.cancelNotification("ANTIVIRUS_PROCESS", Integer.parseInt(openedProcess.getId()));

            // Resuming re-checks whether the lead was taken from the user while away.
            showLeadOverriddenDialog();

            String processId = openedProcess.getId();
            if (!StringUtils.isEmpty(processId))
            {
                // clear the notifications of the opened process
                ProcessNotification.clearProcess(processId);

                // The process error notification is cancelled by tag PROCESS_ERROR and id 23.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel("PROCESS_ERROR", 23);

                STWLoggerHelper.LOGGER.d( Pair.create ("ProcessErrorNotification", "clear"), "NOTIFICATION", "Cancel Process Error Notification");
            }
        }
    }


    /**
     * Passes the chosen animation to DialogHelper.startTransition only when the launching intent
     * carried extras; with none, the call does nothing and the screen stays.
     */
    public void applyTransitionAnimation(CommonUtil.TransitionAnimationEnum transitionAnimation)
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Apply selected transition animation
            DialogHelper.startTransition(this, transitionAnimation, -1);
        }
    }


    /**
     * Returns 1, 2 or 3. 3 is the default and the result for archived input or when completable is
     * false. With recipientType 2 the result is 1 only when the user is a recipient (directly or
     * through a group) or the creator with initiatorCanOwn, and the widget condition holds. Other
     * types give 2, except type 1 with recipientCount 0, which stays 3; e.g. type 1 with count 2
     * gives 2.
     */
    public final int computeFloatingButtonState(ProcessFormData data, boolean isUserProcessCreator, boolean completable,
                                            int recipientCount, int recipientType, boolean formNotContainsNfcOrGpsWidget,
                                            boolean nfcOrGpsWidgetHasValue, boolean isArchivedProcess, String recipients) {

        // final button state, taken based on parameters
        int buttonState = 3;

        if (isArchivedProcess) {
            return 3;
        }

        if (completable) {
            // allow completion when user belong to process recipient
            if (2 == recipientType) {
                // boolean to allow process completion on my phone
                boolean isMyPhoneExistInRecipients = false;
                // recipients is a JSON list; its entries are joined with commas, parsed into group
                // ids and numbers, and resolved. The user's phone is looked up from the account
                // number and searched in the resolved phones first, then through group membership.
                List recipientsList = new Gson().fromJson(recipients, List.class);
                if (recipientsList != null) {
                    Pair<List<Long>, List<String>> parsedRecipients = ContactIconUtils.parseRecipients(TextUtils.join(",", recipientsList));
                    if (parsedRecipients != null) {
                        Pair resolvedRecipients = ContactIconUtils.resolveRecipients(this, parsedRecipients);

                        String accountPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(this);
                        PhoneItem myPhoneItem = STWContactManager.getInstance().getPhoneByNumber(this, accountPhoneNumber);
                        List recipientPhones = resolvedRecipients != null ? (List) resolvedRecipients.second : null;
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
                // initiatorCanOwn here comes from processData.settings, unboxed from Boolean; a
                // missing key leaves it false.
                if (data.settings != null && data.settings.containsKey("initiatorCanOwn")) {
                    isInitiatorCanOwn = (Boolean) data.settings.get("initiatorCanOwn");
                }
                STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "invalidateOptionsFloatingButton"),
                        "MY_BUSINESS_PROCESS", "initiatorCanOwn " + isInitiatorCanOwn);

                // Display the Completed button if the recipient is the current user, or if initiatorCanOwn is true
                if ((isMyPhoneExistInRecipients || (isInitiatorCanOwn && isUserProcessCreator))
                        && (!formNotContainsNfcOrGpsWidget || nfcOrGpsWidgetHasValue)) {
                    // The widget condition passes when the first flag is false or the second is
                    // true.
                    buttonState = 1;
                }
            } else if (1 != recipientType || recipientCount > 0) {
                // Form state 1 needs a version above 0 to show the untake state.
                buttonState = 2;
            }
        }

        return buttonState;
    }


    /**
     * Validates, gathers widget data and sends the cancellation. Connectivity is sampled once at
     * the start, and toasts appear only if it was available then; success leaves with a
     * right-to-left transition.
     */
    public void cancelProcess2() {
        boolean hasInternetConnection = DialogHelper.isNetworkAvailable(this);
        boolean processNameValid = FormValidator.getInstance().validateProcessName(this, processNameInput, processNameLabel, true);
        List<MyBusinessWidget> widgetList = widgetContainer.getWidgets();
        ProcessLookupResult result = FormValidator.getInstance().validateWidgets(this, widgetList, processNameInput, processNameLabel, false, true, -1, 0);
        // Invalid name or widgets end the method silently, with no progress dialog and no request.
        if (processNameValid && result.valid) {
            // get data of all widget in the process
            ProcessFormData formData = processData;
            JSONObject widgetsData;
            if (widgetList != null && !widgetList.isEmpty()) {
                widgetsData = new JSONObject();
                // Data is keyed by widget uuid, and table widgets add "<uuid>-footer", e.g. table
                // t1 gives keys t1 and t1-footer. Widgets whose data is null or throws are left
                // out; an empty widget list stores null.
                for (int i = 0; i < widgetList.size(); i++) {
                    MyBusinessWidget widget = widgetList.get(i);
                    Object widgetData = null;
                    JSONObject footerData;
                    try {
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
            // The collected JSON replaces processData.data, which completeProcess2 also sends.
            formData.data = widgetsData;

            showProcessLabel(result);

            // retrieve the tag and the collected data
            String processTag = processNameInput.getText().toString();
            // The name and the data are captured before the request so the callback's later
            // changes do not affect what is sent.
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
                    // The cancelled process is read again from storage in the callback to check
                    // its tag.
                    ProcessItem cancelledProcess = STWProcessManager.getInstance().getProcessByUuid(MainApplication.getContext(), processUuid);

                    dismissDialogFragment();
                    // The canceled toast is shown only when the stored process has no tag.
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
            // Airplane mode is tested first, so its own dialog wins when both conditions hold.
            // Action codes 1 to 4 choose the stop-repeating, cancel-schedule, take-lead and
            // untake-lead texts; other codes pass message 0.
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
            // Offline without airplane mode shows the no-connection dialog with the same
            // code-to-text mapping and a settings button.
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

        // False means the caller may go on with the action.
        return false;
    }


    /**
     * Halt the cancel process call by alerting the user if there is no Internet connection
     */
    public void confirmCancelProcess() {
        // Offline, the ask_cancel_process_no_network_dialog preference decides whether a warning
        // with only a positive button is shown before cancelProcess2; online, cancelProcess2 runs
        // directly.
        if (!DialogHelper.isNetworkAvailable(this)) {
            STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "checkNetworkAvailability"),
                    "MY_BUSINESS_PROCESS", "No Network available");
            if (DialogHelper.getPreferences(this).getBoolean("ask_cancel_process_no_network_dialog", AppConstants.DEFAULT_ASK_CANCEL_PROCESS_NO_NETWORK_DIALOG)) {
                AskOwnerDialogListener onClickListener = new AskOwnerDialogListener() {

                    @Override
                    public void onPositiveClick(boolean isCheckBoxChecked) {
                        STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "checkNetworkAvailability"),
                                "MY_BUSINESS_PROCESS", "Positive button is clicked: cancel process with no network");

                        // The checkbox value is stored as given, for both answers, and decides
                        // whether the warning appears next time.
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


    /**
     * Stores the given recipients, turns them into numbers, and sends processData.data with the
     * current name. Success shows the completed toast and leaves with a right-to-left transition;
     * failure shows the completion-failed toast.
     */
    public void completeProcess2(RecipientDataItem processToComplete) {
        recipientData = processToComplete;
        // get the phones to recipients
        String users[] = null;
        if (processToComplete != null) {
            // processToComplete was just stored in recipientData, so both lists come from the same
            // object; with null recipients users stays null.
            users = ContactIconUtils.getRecipientNumbers(processToComplete.getPhoneList(), recipientData.getGroupList());
        }

        // retrieve the collected data and the tag
        JSONObject processDataJson = processData.data;
        // The name is read from the field at the moment of sending.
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

        // A PendingText built with 18 is stored on the shared ConversationStateHolder, carrying
        // the screen name only when it is non-empty.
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
        // Deletes only a process with no current or draft version and a status other than waiting;
        // a null process is just left. E.g. versions 0 and 0 with status draft is deleted, version
        // 1 is kept.
        if (process != null && process.getCurrentVersion() == 0 && process.getCurrentDraftVersion() == 0 && !"waiting".equals(process.getStatus())) {
            // delete the existing process
            ArrayList<ProcessItem> processes = new ArrayList<ProcessItem>();
            processes.add(process);

            STWProcessManager.getInstance().deleteProcesses(this, processes, null);
            STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "deleteProcessAndBackToMainActivity"), "MY_BUSINESS", "Delete the process");
        }

        // true leaves through applyTransitionAnimation with no transition, false through finish().
        if (isBackToMainActivity)
            applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.NO_TRANSITION);
        else
            finish();
    }


    /**
     * Closes the previous-process progress dialog; clearing the field makes repeated calls do
     * nothing.
     */
    public void dismissAlertDialog() {
        if (confirmDialog != null) {
            DialogHelper.dismissDialog(this, confirmDialog);
            confirmDialog = null;
        }
    }


    /**
     * Arguments as passed by openExistingProcess: attachment status, transfer type, action and
     * network flag. Status 4 picks the antivirus text whatever the rest. Transfer type 0 maps
     * actions 2, 3 and 4 to submission, completion and cancellation texts; other transfer types
     * give a download text. Offline these are the connection-failed texts, online the in-progress
     * ones. E.g. (0, 1, 2, true) gives download in progress; unmatched actions give 0.
     */
    public final int getProcessErrorMessageResId(int errorCode, long errorDetails, int errorType, boolean status) {
        int errorMessageResId = 0;
        if (errorCode == 4) {
            errorMessageResId = R.string.antivirus_process_infected;
        } else if (!status) {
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


    /**
     * Codes 1 to 4 map to the stop-repeat, cancel-schedule, take-lead and untake-lead failure
     * texts, the same codes checkInternetConnection uses; other codes return 0, which callers
     * treat as no toast.
     */
    public int getActionFailedMessageResId(int actionType) {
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
    public int getActivityType() {
        return 9;
    }


    @Override
    public void onActivityReady() {
    }


    /**
     * Nothing is released when the loader resets; the built widgets stay as they are.
     */
    @Override
    public void onLoaderReset(@Nullable Loader loader) {

    }
}
