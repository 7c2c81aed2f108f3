/*
 * Works out which runtime permissions the account's enabled features need and asks for all missing
 * ones in a single request, dismissing the activity's loading dialog when an overlay check is
 * required. Feature flags are read once from the view model's scope. Location is handled only when
 * requests are allowed. Call, camera and overlay needs follow the call-feature flags alone. The
 * file also holds two small no-argument tasks: one deletes a file on demand and one opens a
 * location through a shared utility.
 */
package app.attachment

import android.app.Activity
import android.os.Build
import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.util.PermissionChecker
import app.util.PermissionUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import com.dormeren.smartms.ui.activity.WizardActivity
import java.io.File

// Collects the runtime permissions needed by the features enabled for the account and requests them.
class WizardPermissionTask(val wizardActivity: WizardActivity, val allowRequest: Boolean) : Function0<Unit> {

    /**
     * Builds permissionRes step by step; the order of additions is the order in which the
     * permissions are requested.
     */
    override operator fun invoke() {
        val permissionRes = ArrayList<String>()
        val geolocationStatus = STWGeolocationManager.getInstance().getGeolocationStatus(wizardActivity)
        // Each flag is read through .value once, so it reflects the value held at the moment of
        // this call; later changes do not affect this run.
        val isValviRoAllowed = STWValviRoApi.getAllowedFeaturesAsFlow(
            "lone.worker.protection.feature.allowed", wizardActivity.viewModel.viewModelScope
        ) { }.value
        val isDradaVoOn = STWValviRoApi.getAllowedFeaturesAsFlow(
            "man.down.detection.feature.allowed", wizardActivity.viewModel.viewModelScope
        ) { }.value
        // Both flags must be true; if either is false, this feature does not by itself trigger the
        // location request.
        val valviRoFeatureEnabled = isValviRoAllowed && isDradaVoOn
        var emergencyFeatureEnabled = false
        // Emergency counts as enabled only when emergency messages and emergency calls are both
        // allowed.
        if (STWEmergencyApi.isEmergencyMessageAllowed()) {
            emergencyFeatureEnabled = STWEmergencyApi.isEmergencyCallAllowed()
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("WizardActivity", "checkActivatedFeaturePermissions"),
            "APPLICATION",
            "isValviRoAllowed = $isValviRoAllowed, isDradaVoOn = $isDradaVoOn, valviRoFeatureEnabled = $valviRoFeatureEnabled, emergencyFeatureEnabled = $emergencyFeatureEnabled"
        )
        // Location is considered only when allowRequest is true and the geolocation status is
        // non-zero or either feature is enabled. With allowRequest false, location is skipped, but
        // the audio, overlay and camera checks below still run.
        if (allowRequest && (geolocationStatus != 0 || valviRoFeatureEnabled || emergencyFeatureEnabled)) {
            val hasLocationPermission =
                PermissionChecker.checkPermission(wizardActivity, "android.permission.ACCESS_FINE_LOCATION")
            val hasCoarseLocationPermission =
                PermissionChecker.checkPermission(wizardActivity, "android.permission.ACCESS_COARSE_LOCATION")
            // Below API 29 there is no separate background location permission, so it counts as
            // granted.
            val hasBackgroundLocationAccess = Build.VERSION.SDK_INT < 29 ||
                    PermissionUtil.hasPermission(wizardActivity, "android.permission.ACCESS_BACKGROUND_LOCATION")
            // If any one of the three is missing, fine and coarse location are both requested,
            // even if one of them is already granted.
            if (!(hasLocationPermission && hasCoarseLocationPermission && hasBackgroundLocationAccess)) {
                permissionRes.add("android.permission.ACCESS_FINE_LOCATION")
                permissionRes.add("android.permission.ACCESS_COARSE_LOCATION")
                if (Build.VERSION.SDK_INT == 29) {
                    permissionRes.add("android.permission.ACCESS_BACKGROUND_LOCATION")
                }
            }
        }
        val isWalkieTalkieAllowed = STWCallApi.getAllowedFeaturesAsFlow(
            "walkies.talkies.voip.feature.allowed", wizardActivity.viewModel.viewModelScope
        ) { }.value
        val isFreeCallAllowed = STWCallApi.getAllowedFeaturesAsFlow(
            "free.call.voip.feature.allowed", wizardActivity.viewModel.viewModelScope
        ) { }.value
        val isVideoCallAllowed = STWCallApi.getAllowedFeaturesAsFlow(
            "video.voip.feature.allowed", wizardActivity.viewModel.viewModelScope
        ) { }.value
        val isCallOutAllowed = STWCallApi.getAllowedFeaturesAsFlow(
            "call.out.voip.feature.allowed", wizardActivity.viewModel.viewModelScope
        ) { }.value
        val isBroadcastVideoAllowed = STWCallApi.getAllowedFeaturesAsFlow(
            "broadcast.video.voip.feature.allowed", wizardActivity.viewModel.viewModelScope
        ) { }.value
        // Audio and phone state are needed by any of the four call features; broadcast video alone
        // does not add them.
        if (isWalkieTalkieAllowed || isFreeCallAllowed || isVideoCallAllowed || isCallOutAllowed) {
            if (!PermissionChecker.checkPermission(wizardActivity, "android.permission.RECORD_AUDIO")) {
                permissionRes.add("android.permission.RECORD_AUDIO")
            }
            if (!PermissionChecker.checkPermission(wizardActivity, "android.permission.READ_PHONE_STATE")) {
                permissionRes.add("android.permission.READ_PHONE_STATE")
            }
        }
        // The current loading dialog is dismissed and cleared before the overlay check. Whatever
        // that check returns as its second value becomes the new loadingDialog, which may be a
        // dialog it shows.
        if (isVideoCallAllowed || isBroadcastVideoAllowed) {
            val loadingDialog = wizardActivity.loadingDialog
            loadingDialog?.dismiss()
            wizardActivity.loadingDialog = null
            val overlayPermissionResult = PermissionUtil.checkAndRequestOverlayPermission2(wizardActivity, -1)
            STWLoggerHelper.LOGGER.d(
                Pair.create("WizardActivity", "checkActivatedFeaturePermissions"),
                "APPLICATION",
                "showOverlayPermissionDialog isPermissionEnabled = ${overlayPermissionResult.first}"
            )
            wizardActivity.loadingDialog = overlayPermissionResult.second
        }
        val hasCameraPermission = PermissionChecker.checkPermission(wizardActivity, "android.permission.CAMERA")
        // Camera is needed for either video feature, and only when it is not yet granted.
        if ((isBroadcastVideoAllowed || isVideoCallAllowed) && !hasCameraPermission) {
            permissionRes.add("android.permission.CAMERA")
        }
        // Every collected permission goes out in one request, and the return skips the trailing
        // log line. When nothing is missing, no request is made.
        if (permissionRes.isNotEmpty()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("WizardActivity", "checkActivatedFeaturePermissions"),
                "APPLICATION",
                "Request permissions for marshmallow device"
            )
            for (permission in permissionRes) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("WizardActivity", "checkActivatedFeaturePermissions"),
                    "APPLICATION",
                    "Request $permission"
                )
            }
            PermissionUtil.requestPermissions(
                wizardActivity,
                permissionRes.toList().toTypedArray(),
                272
            )
            return
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("WizardActivity", "checkActivatedFeaturePermissions"),
            "APPLICATION",
            "Request permissions for marshmallow device"
        )
    }
}

// Deletes the given file when requested and the file exists.
class FileDeletionTask(private val shouldDelete: Boolean, private val file: File) : Function0<Unit> {

    override operator fun invoke() {
        // Checking exists first makes a missing file, or shouldDelete being false, a no-op.
        if (shouldDelete && file.exists()) {
            file.delete()
        }
    }
}

/**
 * Wraps openLocation with the given activity and flag as a no-argument function, returning
 * whatever that call returns.
 */
class OpenLocationTask(private val activity: Activity, private val myBusiness: Boolean) : Function0<Any?> {

    override operator fun invoke(): Any? = AttachmentUtilKt.openLocation(activity, myBusiness)
}
