/*
 * Reacts to the scan-QR-code button of a mobile configuration fragment. When the device is offline
 * it does nothing beyond logging. When the camera permission is already held it starts the scan at
 * once through fragment.startQrScan. Otherwise it asks for that permission through the activity's
 * ActivityResultRegistry and hands the outcome to a PermissionResultHandler built around this
 * listener.
 */
package app.settings;

import logging.LogHelper;
import android.util.Pair;
import android.view.View;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import app.network.NetworkSettingsHelper;
import app.util.PermissionUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dispatch2.QrScanGrantedTask;
import form.widget.QrPermissionRequestCallback;
import app.attachment.download.SwitchSupplier;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import app.callback.PermissionResultHandler;

public final class QrScanClickListener implements View.OnClickListener {
    public final MobileConfigurationFragment fragment;

    public QrScanClickListener(MobileConfigurationFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onClick(View v) {

        // Connectivity is checked before the permission, so an offline tap neither prompts nor
        // scans, and this code shows the user no message.
        boolean isNetworkAvailable = NetworkSettingsHelper.isConnected(this.fragment.getContext());
        LogHelper.logValue("isNetworkAvailable = ", isNetworkAvailable, STWLoggerHelper.LOGGER,
                Pair.create("MobileConfigurationFragment", "mScanQrCodeClickListener"), "SETTINGS");
        if (!isNetworkAvailable) {
            return;
        }

        STWLoggerHelper.LOGGER.i(Pair.create("MobileConfigurationFragment",
                "mScanQrCodeClickListener:onClick"), "SETTINGS", "scan qr code button is pressed");

        boolean cameraPermissionGranted = PermissionUtil.hasPermission(this.fragment.getActivity(), "android.permission.CAMERA");
        if (!cameraPermissionGranted) {
            LogHelper.logValue("Request camera & microphone permissions for marshmallow device => cameraPermissionGranted = ",
                    cameraPermissionGranted, STWLoggerHelper.LOGGER,
                    Pair.create("MobileConfigurationFragment", "startQRCodeScan"), "SETTINGS");
            // requireActivity throws IllegalStateException when the fragment is not attached, so
            // the request is only prepared for an attached fragment.
            FragmentActivity activity = fragment.requireActivity();
            // Both tasks are built with this listener, which gives the permission result a way
            // back to it and to its fragment.
            QrScanGrantedTask grantedTask = new QrScanGrantedTask(this);
            QrPermissionRequestCallback deniedDispatcher = new QrPermissionRequestCallback(this);
            SwitchSupplier supplier = new SwitchSupplier(1);
            ActivityResultLauncher launcher = null;
            if (activity != null) {
                if (!(activity instanceof AppCompatActivity)) {
                    STWLoggerHelper.LOGGER.w(Pair.create("IntentUtilKt", "requestForPermission"), "Permission",
                            "Your activity does not support the ActivityResultLauncher!");
                } else {
                    // The key is MobileConfigurationFragment_permission, and the contract takes an
                    // array of permissions even though only the camera is requested. Registering
                    // through the registry rather than registerForActivityResult allows
                    // registration inside a click.
                    launcher = ((AppCompatActivity) activity).getActivityResultRegistry()
                            .register("MobileConfigurationFragment".concat("_permission"), new ActivityResultContracts.RequestMultiplePermissions(),
                            (androidx.activity.result.ActivityResultCallback) new PermissionResultHandler(grantedTask, supplier, deniedDispatcher, activity, 1));
                }
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create("IntentUtilKt", "requestForPermission"), "Permission", "activity is null");
            }
            // When the activity is not an AppCompatActivity no launcher exists, so the tap ends
            // after the warning with no prompt and no scan.
            if (launcher != null) {
                launcher.launch(new String[]{"android.permission.CAMERA"});
            }
            return;
        }
        // Reached only when the network is connected and the camera permission is already granted.
        fragment.startQrScan();
    }
}
