/*
 * Permission checks and permission prompts shared by the app's activities. Checks go through
 * hasPermission, with SDK-level gates for permissions that exist only on newer Android releases.
 * Prompts are shown through DialogHelper. Three fields keep the last app-link, background and
 * request-permission dialogs, so a new one is shown only when none is stored or the stored one is
 * not showing. The dialogs' buttons use listeners from this package that open system settings
 * screens or report back to an optional PermissionDialogCallback.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.verify.domain.DomainVerificationManager
import android.os.Build
import android.provider.Settings
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import dialogs.DialogHelper
import app.timer.TaskExecutor
import android.app.AlertDialog
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * Each dialog field is replaced when a new dialog is shown and is read to avoid stacking
     * duplicates. It keeps a reference to the dialog, and through it to its activity, until
     * replaced.
     */
    var appLinkDialog: AlertDialog? = null

    var backgroundPermissionDialog: AlertDialog? = null

    var requestPermissionDialog: AlertDialog? = null

    /**
     * Single point for permission checks, so every caller goes through ContextCompat.
     */
    /**
     * From Android 13 on, notifications need the runtime POST_NOTIFICATIONS permission: asks for it
     * through the activity's launcher when it is not granted yet. Older releases grant it at install.
     */
    fun checkNotificationPermission(activity: Activity, launcher: ActivityResultLauncher<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
        ) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("PermissionUtil", "checkNotificationPermission"),
                "APPLICATION", "request notification permission"
            )
            // Only the request is launched here. The grant or denial arrives in the callback the
            // caller registered with the launcher.
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    @JvmStatic
    fun hasPermission(context: Context, perm: String): Boolean {
        // Compares against PERMISSION_GRANTED, so a denied permission gives false.
        return ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hasBluetoothConnectPermission(context: Context): Boolean {
        // BLUETOOTH_CONNECT is a runtime permission from Android 12 (API 31). On older releases
        // the method returns true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            ) {
                return false
            }
        }
        return true
    }



    @JvmStatic
    fun checkAndRequestOverlayPermission2(
        activity: Activity?, requestCode: Int
    ): Pair<Boolean, AlertDialog?> {
        var dialog2: AlertDialog? = null
        // Returns (true, null) when activity is null or overlays are already allowed, and (false,
        // dialog) when the prompt is shown; e.g. a null activity counts as allowed.
        return if (activity != null && !Settings.canDrawOverlays(activity)) {
            dialog2 = DialogHelper.showDialogWithResIds(activity, 2132019350, 2132019349, 2132017770, 0, true,
                OverlayPermissionClickListener(activity, requestCode), DialogActionListener2(DialogActionListener2.DISMISS))
            Pair.create(false, dialog2)
        } else {
            Pair.create(true, dialog2)
        }
    }

    fun checkAppLinkPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                // A missing DomainVerificationManager or user state returns early without a
                // prompt. getDomainVerificationUserState can throw NameNotFoundException, which is
                // caught below.
                val domainVerificationUserState = activity.getSystemService(DomainVerificationManager::class.java)
                    ?.getDomainVerificationUserState(activity.packageName) ?: return
                val hostToStateMap = domainVerificationUserState.hostToStateMap
                // Looks up the state for the host named by a string resource. A host absent from
                // the map gives null.
                val linkState = hostToStateMap[activity.getString(2132019285)]
                // Starts as unverified, so a null state or link handling switched off both lead to
                // the prompt; e.g. state 1 with handling allowed clears the flag.
                var hasUnverified = true
                // 1 and 2 are the selected and verified domain states
                if (linkState != null && domainVerificationUserState.isLinkHandlingAllowed &&
                    (2 == linkState || 1 == linkState)
                ) {
                    hasUnverified = false
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PermissionUtil", "requestAppLinkPermission"),
                    "APPLICATION",
                    "hasUnverified : $hasUnverified"
                )
                if (hasUnverified) {
                    val content = activity.resources.getString(
                        2132017951, STWAccountManagerKt.getAppName(activity, activity.getString(2132017249)))
                    // Shows the prompt unless a stored app-link dialog is still showing. Its
                    // positive button opens the app details settings through
                    // SettingsDialogClickListener2 mode 0.
                    if (appLinkDialog == null || !appLinkDialog!!.isShowing()) {
                        appLinkDialog = DialogHelper.showDialogWithText(
                            activity,  null,
                            content,  2132017770,  2132017763, 0, false,
                            SettingsDialogClickListener2(activity, 0), null)
                    }
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create("PermissionUtil", "requestAppLinkPermission"),
                    exception,
                    "AUTHENTICATION",
                    "Error occurred when request AppLink permission"
                )
            }
        }
    }

    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Hide the floating streaming video view before requesting permissions on older Android versions.
            STWLoggerHelper.LOGGER.d(
                Pair.create("VoipCallUtil", "hideFloatingStreamingVideoView"),
                "VIDEO_STREAMING",
                "hide FloatingVideo Display "
            )
            // Hands BackgroundTask(1) to TaskExecutor before the system request is made.
            TaskExecutor.execute(BackgroundTask(1))
        }
        // The outcome arrives in the activity's onRequestPermissionsResult with this requestCode.
        activity.requestPermissions(permissions, requestCode)
    }

    fun showBackgroundPermissionDialog(
        requestCode: Int, activity: Activity, backgroundFeatureChange: Boolean
    ) {
        var permissionsEntry: String? = null
        // The system label for the background option exists from Android 11 (API 30). Before that,
        // or when the label is empty, the check below puts a string resource in its place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val backgroundPermissionLabel = activity.packageManager.backgroundPermissionOptionLabel
            permissionsEntry = backgroundPermissionLabel.toString()
        }
        if (StringUtils.isEmpty(permissionsEntry)) {
            permissionsEntry = activity.getString(2132017291)
        }
        val message =
            activity.getString(2132017292, STWAccountManagerKt.getAppName(activity, activity.getString(2132017249)), permissionsEntry)
        if (backgroundPermissionDialog == null || !backgroundPermissionDialog!!.isShowing()) {
            // requestCode and backgroundFeatureChange travel to the positive button's listener.
            // The cancel listener is built without arguments.
            backgroundPermissionDialog = DialogHelper.showDialogWithText(activity, activity.resources.getString(2132017561), message, 2132017559, 2132017560, 0,
                false, PermissionDialogClickListener(requestCode, activity, backgroundFeatureChange),
                PermissionDeniedDialogListener()
            )
        }
    }

    // The callers reach these checks and dialogs under these names too.

    @JvmStatic
    fun getStoragePermissionLabel(context: Context): String = PermissionUtil2.getStoragePermissionLabel(context)

    @JvmStatic
    fun isNotificationAllowed(context: Context): Boolean = PermissionUtil2.isNotificationAllowed(context)

    /** The same dialog as showRequestPermissionDialog, handing back the dialog it shows (null when none). */
    fun showPermissionDialog(
        activity: Activity, permissions: Array<String>?, requestCode: Int, callback: PermissionDialogCallback?
    ): AlertDialog? {
        // Returns the field as it stands. When no new dialog is shown, the caller gets the last
        // stored dialog, or null if none was ever stored.
        showRequestPermissionDialog(activity, permissions, requestCode, callback)
        return requestPermissionDialog
    }

    @JvmStatic
    fun showRequestPermissionDialog(
        activity: Activity, permissionsIn: Array<String>?, requestCode: Int, callback: PermissionDialogCallback?
    ) {
        var permissions = permissionsIn
        // A finishing activity gets no dialog, since showing a window for it can fail. Nothing is
        // stored and callback is not called.
        if (activity.isFinishing) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("PermissionUtil", "showRequestPermissionDialog"),
                "APPLICATION",
                "activity is in finishing, do not display any pop up"
            )
            return
        }
        // A null or empty array only logs a warning.
        if (permissions != null && permissions.size > 0) {
            val title = activity.resources.getString(2132017561)
            // From Android 12 (API 31), a single entry equal to one resource string is widened to
            // two resource strings, so the two-item template is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && permissions.size == 1 &&
                permissions[0] == activity.getString(2132018757)
            ) {
                permissions = arrayOf<String>(activity.getString(2132018757), activity.getString(2132018761))
            }
            val appName = STWAccountManagerKt.getAppName(activity, activity.getString(2132017249))
            // The entries themselves fill the message. Three, two or one entries pick the matching
            // template, and four or more give a null message; e.g. two entries use the template
            // with two slots plus the app name.
            val permissionsString = when (permissions.size) {
                3 -> {
                    activity.getString(2132017563, permissions[0], permissions[1], permissions[2], appName)
                }
                2 -> {
                    activity.getString(2132017564, permissions[0], permissions[1], appName)
                }
                1 -> {
                    activity.getString(2132017562, permissions[0], appName)
                }
                else -> {
                    null
                }
            }
            if (requestPermissionDialog == null || !requestPermissionDialog!!.isShowing()) {
                // The positive button opens app details through AppSettingsClickListener mode 0,
                // which calls callback before launching. A cancel goes to
                // PermissionDeniedDialogListener with callback and mode 1.
                requestPermissionDialog = DialogHelper.showDialogWithText(activity, title, permissionsString, 2132017559, 2132017560, 0,
                    false, AppSettingsClickListener(activity, callback, requestCode, 0),
                    PermissionDeniedDialogListener(callback, 1)
                )
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("PermissionUtil", "showRequestPermissionDialog"),
                "APPLICATION",
                "Permission is null"
            )
        }
    }
}
