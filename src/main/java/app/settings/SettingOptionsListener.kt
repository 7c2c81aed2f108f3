/*
 * Handles the activity results and switch toggles of the settings options screen, choosing
 * behaviour by type. As an ActivityResultCallback, type 0 takes a QR scan result, uses the scanned
 * text as a template UUID and, when online, downloads its template preview behind a progress
 * dialog; any other type reads a permission Boolean and may turn on the directory switch. As a
 * ToggleStateListener, types 1 to 6 drive public visibility, geolocation tracking, realtime
 * geolocation, beacons, geolocation wake-up and battery optimisation, and any other type saves the
 * auto-save setting. The response is answered directly in types 1, 3, 5 and 6, and handed on to a
 * fragment method, a callback or a task in types 1, 2, 4 and the auto-save branch.
 */
package app.settings

import com.dormeren.smartms.R

import android.app.Activity
import android.util.Pair
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import mybusiness.settings.EnableAutoSaveTask
import app.callback.ConfirmationStatusCallback
import dialogs.DialogHelper
import app.dialog.ProgressDialogs
import app.main.MainManager
import app.network.NetworkSettingsHelper
import preferences.PreferenceHelper
import app.util.StringUtils
import com.google.zxing.integration.android.IntentIntegrator
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import com.dormeren.smartms.ui.view.ToggleStateListener
import com.dormeren.smartms.voip.viewmodel.DispatchLambda
import kotlinx.coroutines.launch

/**
 * The same type value selects the branch in both callbacks. An instance used as a toggle listener
 * with type 0 therefore runs the auto-save branch, and one used for activity results with any type
 * but 0 expects a Boolean.
 */
class SettingOptionsListener(val fragment: SettingOptionsFragment, val type: Int): ActivityResultCallback<Any?>,
    ToggleStateListener {
    override fun onActivityResult(result: Any?) {
        when (type) {
            // Type 0 expects the ActivityResult of a scan activity, and anything other than
            // RESULT_OK is logged as a cancelled scan.
            0 -> {
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    // parseActivityResult only parses when the request code equals its own
                    // REQUEST_CODE. That constant and RESULT_OK are passed in because an
                    // ActivityResult carries no request code.
                    val scanResult = IntentIntegrator.parseActivityResult(
                        IntentIntegrator.REQUEST_CODE,
                        Activity.RESULT_OK,
                        activityResult.data
                    )
                    // A null scan result is dropped without logging.
                    if (scanResult != null) {
                        // This local shadows the parameter result, so from here on result is the
                        // scanned text, and null contents count as a cancelled scan.
                        val result = scanResult.contents
                        if (result == null)
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("SettingOptionsFragment", "startScanQrCode"),
                                "MY_BUSINESSWIDGET",
                                "qr code scan Cancelled"
                            )
                        else {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("SettingOptionsFragment", "startScanQrCode"),
                                "MY_BUSINESSWIDGET",
                                "qr code scanned"
                            )
                            // The scanned text is the template UUID, and an empty one is only
                            // logged.
                            if (StringUtils.isEmpty(result))
                                STWLoggerHelper.LOGGER.w(
                                    Pair.create(
                                        "SettingOptionsFragment",
                                        "handleDownloadPreviewProcess"
                                    ), "MY_BUSINESS_PROCESS",
                                    "can not download template preview because the templateUUID is empty"
                                )
                            else {
                                // Connectivity is checked before the progress dialog opens, so an
                                // offline scan never shows that dialog.
                                if (NetworkSettingsHelper.isConnected(fragment.context)) {
                                    ProgressDialogs.show(fragment.requireActivity(), null, null, false)
                                    // PreviewProcessCallback receives the UUID, and both outcomes
                                    // of the download are routed into it: the no-argument lambda
                                    // through FormItem variant 4, and the one-argument lambda
                                    // through DispatchLambda variant 3, which gets that argument.
                                    val previewProcessCallback =
                                        PreviewProcessCallback(fragment, result)
                                    STWTemplatesApi.downloadTemplatePreview(
                                        result,
                                        { FormItem(previewProcessCallback, 4)() },
                                        { DispatchLambda(previewProcessCallback, 3)(it) }
                                    )
                                } else {
                                    // Offline, a dialog with the no-connection texts is shown
                                    // instead, with LocationDialogClickListener variant 2 handling
                                    // its clicks.
                                    DialogHelper.showDialog(
                                        fragment.requireContext(), R.string.no_connection_title,
                                        R.string.no_connection_content, R.string.error_ok,
                                        R.string.ReadRecTransNoContact, false,
                                        LocationDialogClickListener(fragment, 2), null
                                    )
                                }
                            }
                        }
                    }
                } else
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("SettingOptionsFragment", "startScanQrCode"),
                        "MY_BUSINESSWIDGET",
                        "qr code scan Cancelled"
                    )
            }
            else -> {
                // Other types receive a single permission grant, and the cast throws if result is
                // not a Boolean.
                val isGranted = result as Boolean
                // Both the DIRECTORY_CONTACTS preference (default false) and the grant are
                // required. For example, a granted permission with the preference unset changes
                // nothing.
                if (PreferenceHelper.getPreferences(fragment.requireContext())
                        .getBoolean("DIRECTORY_CONTACTS", false) && isGranted
                ) {
                    MainManager.getInstance().notifyEmergencyListeners(true)
                    fragment.mDirectorySwitch.setChecked(true)
                }
            }
        }
    }

    override fun onToggleChangeState(isChecked: Boolean, response: SwitchResponseRevertListener) {
        when (type) {
            // Public visibility. When offline, the toggle is answered false after a long toast,
            // and no request is made.
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "SettingOptionsFragment",
                        "onChecked"
                    ), "SETTINGS|SETTINGS_USER", " PublicVisibilityToggleButton is pressed "
                )
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "SettingOptionsFragment",
                        "onChecked"
                    ), "SETTINGS|SETTINGS_USER", " isChecked Value : $isChecked"
                )
                if (!NetworkSettingsHelper.isConnected(fragment.context)) {
                    Toast.makeText(
                        fragment.requireActivity(),
                        R.string.no_connection_content,
                        Toast.LENGTH_LONG
                    ).show()
                    response.onConfirmed(false)
                } else {
                    // When the stored visibility already matches the requested state, the toggle
                    // is confirmed true locally, and only a real change goes to
                    // changePublicVisibility along with response. For example, switching on while
                    // isPublicVisibilityEnabled is already true confirms at once.
                    if (isChecked) {
                        val isPublicVisibilityEnabled =
                            STWContactManager.getInstance()
                                .isPublicVisibilityEnabled(fragment.context)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "SettingOptionsFragment",
                                "onChecked"
                            ), "SETTINGS|SETTINGS_USER",
                            " check whether the subscriber can lock his own personal contacts locally : isPublicVisibilityEnabled : $isPublicVisibilityEnabled"
                        )
                        if (isPublicVisibilityEnabled)
                            response.onConfirmed(true)
                        else
                            fragment.changePublicVisibility(true, response)
                    } else {
                        val isPublicVisibilityEnabled =
                            STWContactManager.getInstance()
                                .isPublicVisibilityEnabled(fragment.context)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "SettingOptionsFragment",
                                "onChecked"
                            ), "SETTINGS|SETTINGS_USER",
                            " check whether the subscriber can lock his own personal contacts locally : isPublicVisibilityEnabled value :  $isPublicVisibilityEnabled"
                        )
                        // This is the mirror check: switching off while visibility is already
                        // disabled confirms without a request.
                        if (!isPublicVisibilityEnabled)
                            response.onConfirmed(true)
                        else
                            fragment.changePublicVisibility(false, response)
                    }
                }
            }
            // Geolocation tracking. The switch is not answered here;
            // DeviceLocationTrackingCallback or DeviceLocationStopCallback is given response
            // instead.
            2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "SettingOptionsFragment",
                        "onChecked"
                    ), "SETTINGS|SETTINGS_USER",
                    " GeolocationToggleButton is pressed, isChecked Value = $isChecked"
                )
                val activity: Activity? = fragment.requireActivity()
                if (activity == null)
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("SettingOptionsFragment", "onChecked"),
                        "SETTINGS|SETTINGS_USER",
                        " activity is null"
                    )
                else {
                    if (isChecked) {
                        STWGeolocationManager.getInstance().startTrackingDeviceLocation(
                            activity,
                            DeviceLocationTrackingCallback(fragment, response)
                        )
                    } else {
                        // The stop twin of DeviceLocationTrackingCallback settles the switch.
                        STWGeolocationManager.getInstance().stopTrackingDeviceLocation(activity,
                            DeviceLocationStopCallback(fragment, response))
                    }
                }
            }
            // Realtime mode. The Boolean returned by enableRealtimeGeolocationMode is passed
            // straight to response.
            3 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "SettingOptionsFragment",
                        "onChecked"
                    ), "SETTINGS|SETTINGS_USER",
                    "Geolocation High Speed ToggleButton is pressed, isChecked Value = $isChecked"
                )
                response.onConfirmed(
                    STWGeolocationApi.enableRealtimeGeolocationMode(
                        isChecked
                    )
                )
            }
            // Beacons. One enableBeaconService call covers both on and off through isChecked, and
            // BeaconEnableCallback is handed response.
            4 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "SettingOptionsFragment",
                        "onChecked"
                    ), "SETTINGS|SETTINGS_USER", " BeaconToggleButton is pressed "
                )
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "SettingOptionsFragment",
                        "onChecked"
                    ), "SETTINGS|SETTINGS_USER", "isChecked Value = $isChecked"
                )
                STWBeaconManager.getInstance()
                    .enableBeaconService(
                        fragment.requireActivity(),
                        isChecked,
                        BeaconEnableCallback(fragment, response)
                    )
            }
            // Wake-up. The setting is applied and then confirmed true without checking any
            // outcome.
            5 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "SettingOptionsFragment",
                        "onChecked"
                    ), "SETTINGS|SETTINGS_USER",
                    " GelocationWakeupDeviceToggleButton is pressed with isChecked Value = $isChecked"
                )
                STWGeolocationManager.getInstance().enableGeolocationWakeUp(fragment.context, isChecked)
                response.onConfirmed(true)
            }
            // Battery optimisation follows the same pattern as wake-up: it is applied with
            // fragment.context and then confirmed true.
            6 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "SettingOptionsFragment",
                        "onChecked"
                    ), "SETTINGS|SETTINGS_USER", " GeolocationBatteryOptimizationToggleButton is pressed "
                )
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "SettingOptionsFragment",
                        "onChecked"
                    ), "SETTINGS|SETTINGS_USER", "isChecked Value = $isChecked"
                )
                val geolocationManager = STWGeolocationManager.getInstance()
                geolocationManager.enableGeolocationBatteryOptimization(
                    fragment.context,
                    isChecked
                )
                response.onConfirmed(true)
            }
            else -> {
                // Any other type, 0 included, saves the auto-save setting, and
                // ConfirmationStatusCallback wraps response for the task.
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SettingOptionsFragment", "onChecked"),
                    "SETTINGS|SETTINGS_USER",
                    " procAutoSave = $isChecked"
                )

                // The context is read before launching, so the coroutine does not go back to the
                // fragment. If the fragment has no context at this point, the !! throws inside the
                // coroutine.
                val context = fragment.context
                // The task is launched in MainApplication's coroutine scope rather than in a scope
                // owned by the fragment.
                MainApplication.mMainApplicationCoroutineScope.launch {
                    EnableAutoSaveTask(
                        context!!,
                        isChecked,
                        ConfirmationStatusCallback(response)
                    ).run()
                }
            }
        }
    }
}
