/*
 * Groups stateless permission helpers for activities. Two dialogs explain which permissions are
 * missing and offer the app settings. A factory builds multiple-permission request launchers, and
 * other helpers check notification state, the storage label and held permissions. Both dialog
 * builders turn their input into display names, pick a one-, two- or three-name message resource
 * by count, and pass the app name as the last format argument. The first overload prints the given
 * strings as they are, while the second maps known Manifest constants to localized names.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.Pair
import app.callback.PermissionResultHandler
import app.dialog.DialogHelper
import app.dispatch3.DialogClickListener
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

public object PermissionUtil2 {
  /**
   * Returns the shown dialog, or null after a warning when the array is null or empty. The array's
   * strings appear in the message as given.
   */
  @JvmStatic
  public fun showRequestPermissionDialog(
    activity: Activity,
    permission: Array<String>?,
    requestCode: Int,
    callback: PermissionDialogCallback?
  ): AlertDialog? {
    if (permission == null || permission.size == 0) {
      LOGGER.w(Pair.create("PermissionUtilKt", "showRequestPermissionDialog"), "Permission", "Permission is null")
      return null
    }
    val title = activity.resources.getString(R.string.permission_alert_title)
    val permissionMessage: String?
    val permissionsListNames = permission.toList()
    var permissionsListAndBody = permission
    val neededLocationValue = activity.getString(R.string.wifi_scan_rationale)
    // On Android 12 and later, a lone entry equal to the wifi_scan_rationale text gets the
    // localized location name in front. For example, [rationale] becomes [location, rationale],
    // which selects the two-name message.
    if (SDK_INT >= Build.VERSION_CODES.S
        && permissionsListNames.size == 1
        && permissionsListNames[0] == neededLocationValue) {
      val localizedLocation = activity.getString(R.string.location_permission_name)
      permissionsListAndBody = arrayOf(localizedLocation, *permission)
    }
    val appName = STWAccountManagerKt.getAppName(activity, activity.getString(R.string.app_name))
    // Only one to three names have a message resource. Four or more leave the message null, and
    // the dialog is still shown.
    when (permissionsListAndBody.size) {
      1 -> {
        permissionMessage = activity.getString(R.string.permission_alert_message_1, permissionsListAndBody[0], appName)
      }
      2 -> {
        permissionMessage = activity.getString(R.string.permission_alert_message_2, permissionsListAndBody[0], permissionsListAndBody[1], appName)
      }
      3 -> {
        permissionMessage = activity.getString(R.string.permission_alert_message_3, permissionsListAndBody[0], permissionsListAndBody[1], permissionsListAndBody[2], appName)
      }
      else -> {
        permissionMessage = null
      }
    }
    // Both button listeners receive the caller's callback; only the settings listener also gets
    // the activity and the request code.
    return DialogHelper.showDialog(activity, title, permissionMessage, R.string.open_settings, R.string.cancel, 0, false, AppSettingsClickListener(activity, callback, requestCode, 1), PermissionDeniedDialogListener(callback, 2))
  }
  /**
   * Shows the same dialog, but maps Manifest permission constants to localized names and wires the
   * buttons to the given lambdas. Nothing is returned.
   */
  @JvmStatic
  public fun showRequestPermissionDialog(
    activity: Activity,
    permission: Array<String>?,
    positiveCallback: Function1<Any, Any>,
    negativeCallback: Function0<Unit>
  ) {
    if (permission == null || permission.size == 0) {
      LOGGER.w(Pair.create("PermissionUtilKt", "showRequestPermissionDialog"), "Permission", "Permission is null")
      return
    }
    val title = activity.resources.getString(R.string.permission_alert_title)
    val permissionMessage: String?
    val permissionsListAndBody = ArrayList<String>()
    val permissionsListNames = permission.toList()
    val neededLocationValue = activity.getString(R.string.wifi_scan_rationale)
    // The location name is added before the loop. The rationale string then adds nothing unless it
    // equals one of the listed constants, which leaves a single name.
    if (SDK_INT >= Build.VERSION_CODES.S && permissionsListNames.size == 1 && permissionsListNames[0] == neededLocationValue) {
      val localizedLocation = activity.getString(R.string.location_permission_name)
      permissionsListAndBody.add(localizedLocation)
    }
    val appName = STWAccountManagerKt.getAppName(activity, activity.getString(R.string.app_name))
    for (permissionName in permission) {
      LOGGER.w(Pair.create("PermissionUtilKt", "showRequestPermissionDialog"), "Permission", "permissionsListNames = " + permissionName)
      when (permissionName) {
        Manifest.permission.CAMERA -> {
          permissionsListAndBody.add(activity.getString(R.string.permission_name_camera))
        }
        Manifest.permission.RECORD_AUDIO -> {
          permissionsListAndBody.add(activity.getString(R.string.permission_name_microphone))
        }
        Manifest.permission.READ_PHONE_STATE -> {
          permissionsListAndBody.add(activity.getString(R.string.calls_permission_name))
        }
        Manifest.permission.READ_EXTERNAL_STORAGE -> {
          permissionsListAndBody.add(activity.getString(R.string.storage_permission_name))
        }
        // All nearby-devices permissions share one label, added once. For example,
        // [BLUETOOTH_CONNECT, BLUETOOTH_SCAN, CAMERA] gives [nearby devices, camera].
        Manifest.permission_group.NEARBY_DEVICES,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.NEARBY_WIFI_DEVICES -> {
          val nearbyDevicesName = activity.getString(R.string.nearby_devices_permission_name)
          if (!permissionsListAndBody.contains(nearbyDevicesName)) {
            permissionsListAndBody.add(nearbyDevicesName)
          }
        }
      }
    }
    // The same count rule as the first overload applies: one to three names pick a message, and
    // any other count gives null.
    when (permissionsListAndBody.size) {
      1 -> {
        permissionMessage = activity.getString(R.string.permission_alert_message_1, permissionsListAndBody[0], appName)
      }
      2 -> {
        permissionMessage = activity.getString(R.string.permission_alert_message_2, permissionsListAndBody[0], permissionsListAndBody[1], appName)
      }
      3 -> {
        permissionMessage = activity.getString(R.string.permission_alert_message_3, permissionsListAndBody[0], permissionsListAndBody[1], permissionsListAndBody[2], appName)
      }
      else -> {
        permissionMessage = null
      }
    }
    DialogHelper.showDialog(activity, title, permissionMessage, R.string.open_settings, R.string.cancel, 0, false,
        DialogClickListener(1, activity, positiveCallback),
        CallbackDialogClickListener(1, negativeCallback))
  }
  /**
   * Returns a launcher registered under the key name plus "_permission", or null with a warning
   * when the activity is null or not an AppCompatActivity. No request starts here; the caller
   * launches the launcher with the permission array. Because it is registered on the registry
   * without a lifecycle owner, it stays registered until unregister() is called.
   */
  @JvmStatic
  public fun requestPermission(
    activity: Activity?,
    name: String,
    request: Function0<Unit>?,
    success: ((Any) -> Any?)?,
    cancel: (() -> Any?)?
  ): ActivityResultLauncher<Array<String>>? {
    if (activity == null) {
      LOGGER.w(Pair.create("IntentUtilKt", "requestForPermission"), "Permission", "activity is null")
      return null
    }
    if (activity is AppCompatActivity) {
      // PermissionResultHandler is the result callback and receives the grant map from
      // RequestMultiplePermissions, together with the three lambdas.
      val builder = PermissionResultHandler(request, cancel, success, activity, 1)
      return activity.activityResultRegistry.register("" + name + "_permission", ActivityResultContracts.RequestMultiplePermissions(), builder)
    }
    LOGGER.w(Pair.create("IntentUtilKt", "requestForPermission"), "Permission", "Your activity does not support the ActivityResultLauncher!")
    return null
  }
  /**
   * The second flag is true below Android 14 and otherwise comes from canUseFullScreenIntent. A
   * null NotificationManager throws at the !! check.
   */
  @JvmStatic
  public fun getNotificationState(context: Context): NotificationState =
      NotificationState(isNotificationAllowed(context), SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || context.getSystemService(NotificationManager::class.java)!!.canUseFullScreenIntent())
  @JvmStatic
  public fun isNotificationAllowed(context: Context): Boolean {
    val isNotificationPermissionGranted: Boolean
    // POST_NOTIFICATIONS is a runtime permission only from Android 13, so earlier versions count
    // it as granted.
    if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      isNotificationPermissionGranted = PermissionUtil.hasPermission(context, Manifest.permission.POST_NOTIFICATIONS)
    } else {
      isNotificationPermissionGranted = true
    }
    val areNotificationsEnabled = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()
    LOGGER.d(Pair.create("PermissionUtilKt", "isNotificationAllowed"), "Permission", "isNotificationPermissionGranted = " + isNotificationPermissionGranted + " ---- areNotificationsEnabled = " + areNotificationsEnabled)
    // Both conditions must hold: a granted permission with notifications switched off in settings
    // still returns false.
    return isNotificationPermissionGranted && areNotificationsEnabled
  }
  /**
   * Android 11 and later use the file-picker label; earlier versions use the storage label.
   */
  @JvmStatic
  public fun getStoragePermissionLabel(context: Context): String =
      if (SDK_INT >= Build.VERSION_CODES.R) {
    context.getString(R.string.file_picker_permission_name)
  } else {
    context.getString(R.string.storage_permission_name)
  }
  /**
   * Null entries are skipped and an empty list returns true. The loop returns false at the first
   * permission that is not held.
   */
  @JvmStatic
  public fun hasAllPermissions(context: Context, permissions: List<String?>): Boolean {
    for (permission in permissions) {
      if (permission != null && !PermissionUtil.hasPermission(context, permission)) {
        return false
      }
    }
    return true
  }
}
