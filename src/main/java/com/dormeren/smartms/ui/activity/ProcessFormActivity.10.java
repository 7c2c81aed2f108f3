package com.dormeren.smartms.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Pair;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import com.dormeren.smartms.data.notification.AntiVirusNotification;
import com.dormeren.smartms.data.notification.mybusiness.ProcessNotification;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessSettingsManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;
import app.common.base.lib.helper.android.dialog.DialogHelper;
import app.common.base.ui.form.field.widget.barcode.BarcodeWidget;
import app.common.base.ui.form.field.widget.qrcode.QrCodeWidget;
import app.common.base.ui.navigation.CellularCallHelper;
import app.common.base.ui.navigation.ProcessIntentHelper;
import app.common.base.util.AttachmentUtils;
import app.common.base.util.PermissionUtils;
import app.common.base.util.StringUtils;

/**
 * Form screen for a single process. Runtime-permission results are routed by request code: most
 * codes are handled in the switch, while the barcode (352) and QR code (512) codes are handled
 * after it. On a grant, each branch starts the action that asked for the permission.
 */
public class ProcessFormActivity
        extends BaseActivity
        implements
        MBFloatingMenu.FloatingMenuListener,
        IAttachmentLoaderCallback,
        UploadFileAttachmentView.UploadListener,
        MyBusinessWidgetNfcActivity.NfcListener,
        LoaderManager.LoaderCallbacks {
    /**
     * When this is 39, onResume refreshes the content but skips all notification clearing for the
     * opened process.
     */
    public int displayMode;
    public String processUuid;

    /**
     * If true, this activity will refresh the process content every time the activity is resumed.
     */
    public boolean autoSaveEnabled = true;


    /**
     * Denial handling: if the system would still show a rationale, nothing more is done and the
     * user can be asked again later. If not (the permission was denied with "don't ask again"), a
     * dialog explains which permission is required. That is why several branches return early
     * instead of breaking.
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
                // checked before reading index 0. That length check does not guard permissions[0]
                // in the else branch, which can still be reached with empty arrays.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "TAKE_PICTURE permission granted");
                    // The number passed here is the activity-result code for the photo, and it
                    // differs from the permission request code 16. The result is matched on the
                    // result code, not on 16.
                    DialogHelper.openCamera(this, 1806);
                }
                else
                {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "show Rationale value " + showRationale);
                    if (showRationale) {
                        // This returns instead of breaking, which also skips the barcode/QR checks
                        // below. That makes no difference here because requestCode is 16.
                        return;
                    }
                    PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_camera)}, 0, null);
                }
                break;

            case 48:
        delegate = STWLoggerHelper.LOGGER;
        delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_LOCATION_ATTACHMENT");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "LOCATION permission granted");
                    Bundle args = new Bundle();
                    // The same location widget serves two purposes. This flag picks the location
                    // mode, and the address case (336) sets it false and sets the address flag
                    // instead.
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

            case 32:
        delegate = STWLoggerHelper.LOGGER;
        delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_RECORD_VIDEO_ATTACHMENT");

                // Video recording needs both camera and microphone. So the current grant state of
                // each is queried, rather than reading grantResults, which may cover only the
                // permissions requested in this round.
                final boolean cameraGranted = PermissionUtils.isGranted(this, Manifest.permission.CAMERA);
                final boolean microGranted = PermissionUtils.isGranted(this, Manifest.permission.RECORD_AUDIO);

                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "cameraGranted : " + cameraGranted);
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "microGranted : " + microGranted);

                if (cameraGranted && microGranted)
                {
                    // Once both are granted, capture goes through the configured process file-size
                    // limit rather than opening a recorder directly.
                    AttachmentUtils.checkMaxFileSize(this, STWMyBusinessSettingsManager.getInstance().getMaxProcessFileSize(this));
                }
                else
                {
            // Despite their names, these flags hold the rationale result and default to true for a
            // permission that is already granted. The dialog is shown only when a denied
            // permission reports no rationale. For example, if the camera is granted but the
            // microphone is permanently denied, the flags are true and false, and the dialog
            // appears.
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

            case 784:
        delegate = STWLoggerHelper.LOGGER;
        delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: READ_EXTERNAL_STORAGE_FOR_FILE_ATTACHMENT");

                // A grant here only logs. No file picker is started, unlike the audio, gallery and
                // video cases below.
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

        // This is the only branch that checks permissions for null or empty before reading index
        // 0. If there is no grant and no permission entries, it returns without any dialog.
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
            case 592:
                delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_LOCATION_BASE_ACTIVITY");


        // Both fine and coarse location are checked. If both are granted, nothing happens here:
        // this code only reacts when one is missing.
        final boolean accessFineLocationPermissionGranted = PermissionUtils.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean accessCorseLocationPermissionGranted = PermissionUtils.isGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "accessFineLocationPermissionGranted : " + accessFineLocationPermissionGranted );
                delegate.d( Pair.create ("ProcessFormActivity", "onRequestPermissionsResult"), "MY_BUSINESS", "accessCorseLocationPermissionGranted : " + accessCorseLocationPermissionGranted );
        // The empty block is the all-granted case. Only the else branch has work to do.
        if (accessFineLocationPermissionGranted && accessCorseLocationPermissionGranted) {
                }
                else
                {
                    // This follows the same rule as the video case. The dialog is shown when any
                    // missing location permission can no longer show a rationale.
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
        // These checks run after the switch for every request code that reaches this point. 352
        // and 512 match no case, so they fall to the default and are handled only here.
        if (requestCode == 352) {
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                delegate.d( Pair.create ("MyBusinessNavigationManager", "onRequestPermissionsResult"), "MY_BUSINESS", "Request permission: REQUESTCODE_CAMERA_MY_BUSINESS_BARCODE_WIDGET");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The widget that asked for the scan is kept on the helper while the
                    // permission prompt is open. If it has since been cleared, a grant starts
                    // nothing.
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

    @Override
    public void onResume()
    {
        super.onResume();

        // When enabled, the content is refreshed on every resume, including the return from the
        // camera, gallery or pickers started above. The refresh runs before the early return, so
        // display mode 39 still refreshes.
        if (autoSaveEnabled)
        {
            refreshProcessContent();
        }

        // display mode 39 skips the notification handling
        if (displayMode == 39)
        {
            return;
        }
        
        // A null lookup (no matching uuid) skips all the notification clearing and the
        // lead-overridden dialog.
        ProcessItem openedProcess = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
        if (openedProcess != null) {
            // cancel potential antivirus notification
            AntiVirusNotification.cancelNotification("ANTIVIRUS_PROCESS", Integer.parseInt(openedProcess.getId()));

            // This is shown on every resume where the process is found, before the notifications
            // for that process are cleared.
            showLeadOverriddenDialog();

            String processId = openedProcess.getId();
            if (!StringUtils.isEmpty(processId))
            {
                // clear the notifications of the opened process
                ProcessNotification.clearProcess(processId);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Tag "PROCESS_ERROR" with id 23 identifies one fixed notification. It is
                // cancelled whenever any process with a non-empty id is opened, not only the
                // process it concerns.
                notificationManager.cancel("PROCESS_ERROR", 23);

                STWLoggerHelper.LOGGER.d( Pair.create ("ProcessErrorNotification", "clear"), "NOTIFICATION", "Cancel Process Error Notification");
            }
        }
    }

    public void applyTransitionAnimation(CommonUtil.TransitionAnimationEnum transitionAnimation)
    {
        // The transition is applied only when the launching intent carried extras. When it has
        // none, the call does nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Apply selected transition animation
            DialogHelper.startTransition(this, transitionAnimation, -1);
        }
    }

}
