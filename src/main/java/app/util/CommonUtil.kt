/*
 * Stateless helpers for activities and app-wide checks, held in one object whose @JvmStatic
 * methods can be called from Java as plain static calls. The object has no fields, so nothing is
 * shared between calls and they can be made in any order. Several methods fetch a system service
 * such as ActivityManager, InputMethodManager, PowerManager or KeyguardManager on each call. A few
 * build on each other: findLifecycleOfView defers to findLifecycle, keepActivityAwake calls
 * isDeviceLocked after applying its window flags, and lockScreenOrientation and
 * unlockScreenOrientation set and clear the same requestedOrientation property.
 */
package app.util

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ForegroundServiceStartNotAllowedException
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Pair
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.lib.hardware.internal.receiver.knoxlicence.KnoxAdminReceiver
import com.dormeren.smartms.ui.activity.MainActivity
import java.util.Locale
import app.notification4.PermissionRequestNotifier
import text.StringFormatter

object CommonUtil {

  @JvmStatic
  fun normalizeUrl(server: String): String {
    var s = server
    // Empty input is returned as it is, with no scheme added.
    if (StringUtils.isEmpty(s)) {
      return s
    }

    if (!URLUtil.isValidUrl(s) &&
        !s.lowercase(Locale.getDefault()).startsWith("http://") &&
        !s.lowercase(Locale.getDefault()).startsWith("https://")) {
      s = "http" + "://" + s
    }

    if (s.lowercase(Locale.getDefault()).startsWith("http://")) {
      s = "http://" + s.substring(7)
    } else if (s.lowercase(Locale.getDefault()).startsWith("https://")) {
      s = "https://" + s.substring(8)
    }

    return s
  }

  /**
   * Finishes the given activity and, unless the app already seems to be in front, starts
   * MainActivity in its place with device-specific extras and a slide transition.
   */
  @JvmStatic
  fun backToMainActivity(pActivity: Activity) {
    // The activity is finished before the process check, so it is closed even when the method
    // returns early below.
    pActivity.finish()

    val activityManager = pActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var needToStartMainActivity = true
    val appProcesses = activityManager.runningAppProcesses
    // With no process list from the system, MainActivity is not started and only a log entry is
    // left.
    if (appProcesses == null) {
      STWLoggerHelper.LOGGER.d(Pair.create("CommonUtil", "backToMainActivity"), "APPLICATION",
          "backToMainActivity : appProcesses == null")
      return
    }
    // Both tests reduce to size > 1, and only the entry at index 1 is examined; a foreground
    // process named as this package there keeps MainActivity from being restarted. For example, a
    // list with a single entry leaves needToStartMainActivity true.
    if (appProcesses.size >= 1 && appProcesses.size > 1) {
      val runningProcess = appProcesses[1]
      val runningProcessName = runningProcess.processName
      if (runningProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
          runningProcessName.equals(pActivity.packageName)) {
        needToStartMainActivity = false
      }
    }
    STWLoggerHelper.LOGGER.d(Pair.create("CommonUtil", "backToMainActivity"), "APPLICATION",
        "backToMainActivity : needToStartMainActivity = $needToStartMainActivity")
    if (needToStartMainActivity) {
      val mainActivityIntent = Intent(pActivity, MainActivity::class.java)
      // Matching devices get should_go_to_main with value 25; the manufacturer test ignores case,
      // the model test does not.
      if (Build.MANUFACTURER.equals("GALMERIO", ignoreCase = true) ||
          Build.MODEL.contains("SM-G390") || DeviceCompatibility.isCrosscallRugged()) {
        mainActivityIntent.putExtra("should_go_to_main", 25)
      }
      if (!StringFormatter.isEqual(3, 3)) {
        mainActivityIntent.putExtra("should_go_to_my_business_out_tab", 30)
      }
      pActivity.startActivity(mainActivityIntent)
      // The transition depends on StringFormatter.isEqual compared against 3; when neither test
      // holds, the system's default transition is kept.
      if (StringFormatter.isEqual(1, 3)) {
        pActivity.overridePendingTransition(R.anim.other_slide_in_from_left, R.anim.other_slide_out_to_right)
      } else if (StringFormatter.isEqual(2, 3)) {
        pActivity.overridePendingTransition(R.anim.slide_in_from_left,
            R.anim.slide_out_to_right)
      }
    }
  }

  /**
   * Focuses the view first so the input method has a target, then forces the keyboard open and
   * also asks for it on that view; without an InputMethodManager only the focus change happens.
   */
  @JvmStatic
  fun showKeyboard(pContext: Context, pView: View) {
    val mgr = pContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    pView.requestFocus()
    if (mgr != null) {
      mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
      mgr.showSoftInput(pView, InputMethodManager.SHOW_IMPLICIT)
    }
  }

  /**
   * Finds the lifecycle object, if any, associated with a given context.
   *
   * @param context a context, commonly obtained from [View.getContext].
   * @return the lifecycle object associated with the context, or null if we are not associated with a lifecycle.
   */
  @JvmStatic
  fun findLifecycle(context: Context): Lifecycle? {
    // Wrappers are unwrapped through baseContext until an AppCompatActivity is reached; any other
    // context, an application context for example, gives null. Order matters: AppCompatActivity is
    // itself a platform ContextThemeWrapper, so it must be tested before the last branch, which
    // would otherwise step past it into its base context. The appcompat ContextThemeWrapper
    // extends ContextWrapper rather than the platform class, hence its own branch.
    return when (context) {
      is androidx.appcompat.view.ContextThemeWrapper -> findLifecycle(context.baseContext)
      is AppCompatActivity -> context.lifecycle
      is ContextThemeWrapper -> findLifecycle(context.baseContext)
      else -> null
    }
  }

  /**
   * Shortcut for [findLifecycle].
   *
   * @param view a view.
   * @return the lifecycle object available via the view's context, or null.
   * @see findLifecycle
   */
  @JvmStatic
  fun findLifecycleOfView(view: View): Lifecycle? {
    return findLifecycle(view.context)
  }

  /**
   * Builds an HTML fragment of device, core SDK and application details by appending to one
   * StringBuilder in a fixed order.
   */
  @JvmStatic
  fun getDeviceInfo(context: Context): String {
    // ACM mode is reported if either the with_acm resource flag or the account's always-connected
    // setting is on; the Boolean "or" evaluates both sides.
    val withACM = context.resources.getBoolean(R.bool.with_acm) or STWAccountManager.getInstance().isAppAlwaysConnectedModeEnabled(context)
    // The package name comes from MainApplication.context, not from the context argument.
    val packageName = MainApplication.context.packageName
    var lang = ""
    var country = ""
    val configuration = context.resources.configuration
    // Language and country stay empty strings when the configuration or its locale is missing.
    if (configuration != null) {
      val locale = configuration.locale
      if (locale != null) {
        lang = locale.language
        country = locale.country
      }
    }
    val builder = StringBuilder()
    builder.append("<center><p> -- DEVICE INFO --  </p></center>\n")
    builder.append("<p> OS Version: ").append(System.getProperty("os.version")).append(" (").append(
        Build.VERSION.INCREMENTAL).append(")  </p>")
    builder.append("<p> OS API Level: ").append(Build.VERSION.SDK_INT).append(" ")
    builder.append("(").append(Build.VERSION.RELEASE).append(" | ").append(
        Build.VERSION.CODENAME).append(") </p>")
    builder.append("<p> Device: ").append(Build.DEVICE).append("</p>")
    builder.append("<p> Language: ").append(lang).append("</p>")
    builder.append("<p> Country: ").append(country).append("</p>")
    builder.append("<p> Model (and Product): ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(
        ") </p>")

    // Admin reads ENABLED only if KnoxAdminReceiver is an active device admin; any exception while
    // asking device policy drops the Admin line entirely instead of failing the whole report.
    try {
      val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?
      val mAdminName = ComponentName(context, KnoxAdminReceiver::class.java)
      val isAdmin = dpm != null && dpm.isAdminActive(mAdminName)
      builder.append("<p> Admin : ").append(if (isAdmin) "ENABLED" else "DISABLED").append(" </p>")
    } catch (e: Exception) {
    }

    builder.append("<p> Fingerprint : ").append(Build.FINGERPRINT).append("</p>")
    builder.append("<center><p> -- SW Core INFO  --  </p></center>")
    builder.append("<p>  Core version  : ").append(
        SmartMsSDK.getInstance().version).append("(").append(
        SmartMsSDK.getInstance().revision).append(") ").append("</p>")
    builder.append("<p> Voip Stack version : ").append(
        STWCallManager.getInstance().voipStackVersionAndRevision).append("</p>")
    // VoIP ACM requires the mode to be both allowed and enabled; if either is false the line reads
    // VoIP STD.
    builder.append(" VoIP Mode  : ").append(
        if (STWCallManager.getInstance().isVoipAlwaysConnectedAllowed(context) &&
            STWCallManager.getInstance().isVoipAlwaysConnectedModeEnabled(
                context))
          "VoIP ACM "
        else
          "VoIP STD ")
    builder.append("<center><p> -- APPLICATION INFO  --  </p></center>")
    builder.append("<p> Package name : ").append(packageName).append(" </p>")
    // The application version and the build variant are fixed text, not read from the package at
    // runtime.
    builder.append("<p> Application version : 4.2.6(r144109) </p>")
    builder.append("<p> Mode: ").append(if (withACM) " ACM " else " STD ").append(" </p>")
    builder.append("<p> Build Variant : TeamOnTheRunProd_uncertified_stwUI_saas_gmapenabled_alfrescoenabled_jitsienabled </p>")

    return builder.toString()
  }

  /**
   * Hides the keyboard using the window token of whichever view has focus; with no focused view or
   * an inactive input method nothing happens.
   */
  @JvmStatic
  fun hideKeyboard(pActivity: Activity) {
    val inputManager = pActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val currentFocus = pActivity.currentFocus
    if (inputManager.isActive && currentFocus != null) {
      inputManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
    }
  }

  /**
   * Works like hideKeyboard but takes the view whose window token is used from the caller; a null
   * view is ignored.
   */
  @JvmStatic
  fun hideKeyboardForView(context: Context, view: View?) {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (inputManager.isActive && view != null) {
      inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
  }

  /**
   * Whether the user is using the app now: the screen is on and the app is in the foreground (the
   * new-message notification is not shown over the open conversation then).
   */
  fun isUserInteractingWithApp(context: Context): Boolean =
      (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive && isApplicationInForeground(context)

  /**
   * Returns true only if some running process named as this package has IMPORTANCE_FOREGROUND; a
   * null context or a null process list gives false. Unlike backToMainActivity, every entry is
   * scanned, and the loop stops at the first match.
   */
  @JvmStatic
  fun isApplicationInForeground(context: Context?): Boolean {
    var isInForeground = false
    if (context == null) {
      return isInForeground
    }
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val appProcesses = activityManager.runningAppProcesses
    if (appProcesses == null) {
      STWLoggerHelper.LOGGER.d(Pair.create("CommonUtil", "isApplicationFront"), "APPLICATION",
          "isApplicationFront : result = false (because appProcesses == null)")
      return isInForeground
    }
    val packageName = context.packageName
    for (appProcess in appProcesses) {
      if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(
              packageName)) {
        isInForeground = true
        break
      }
    }

    STWLoggerHelper.LOGGER.d(Pair.create("CommonUtil", "isApplicationFront"), "APPLICATION",
        "isApplicationFront : result = $isInForeground")

    return isInForeground
  }

  /**
   * True only when an adapter exists, reports itself enabled and is in STATE_ON, so an adapter in
   * any other state counts as off; the adapter is looked up through MainApplication.context, so no
   * argument is needed.
   */
  @JvmStatic
  fun isBluetoothEnabled(): Boolean {
    val bluetoothAdapter = STWBLEManager.getInstance().getBluetoothAdapter(MainApplication.context)
    return bluetoothAdapter != null && bluetoothAdapter.isEnabled && bluetoothAdapter.state == BluetoothAdapter.STATE_ON
  }

  /**
   * Checks if location mode is enabled or not. Requires [Manifest.permission.ACCESS_COARSE_LOCATION].
   */
  @JvmStatic
  fun isLocationEnabled(pContext: Context): Boolean {
    // we need to check the Manifest.permission.ACCESS_COARSE_LOCATION before accessing the location mode
    if (!PermissionUtil.hasPermission(pContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
      STWLoggerHelper.LOGGER.d(Pair.create("CommonUtil", "isLocationEnabled"), "GEOLOC",
          "Access location permission for marshmallow device are not granted")
      return false
    }
    // If the setting cannot be read the mode stays 0, which is LOCATION_MODE_OFF, so the method
    // returns false.
    var locationMode = 0
    try {
      locationMode = Settings.Secure.getInt(pContext.contentResolver, Settings.Secure.LOCATION_MODE)
    } catch (e: Settings.SettingNotFoundException) {
      STWLoggerHelper.LOGGER.e(Pair.create("CommonUtil", "isLocationEnabled"), e,
          "LOCATION", "an error occured ")
    }
    // Any mode other than off counts as enabled, whatever its accuracy.
    return locationMode != Settings.Secure.LOCATION_MODE_OFF
  }

  /**
   * Same setting check as isLocationEnabled but without the coarse location permission test, so it
   * reports the mode even when that permission is missing; a missing setting again yields false.
   */
  fun isLocationServiceEnabled(pContext: Context): Boolean {
    var locationMode = 0
    try {
      locationMode = Settings.Secure.getInt(pContext.contentResolver, Settings.Secure.LOCATION_MODE)
    } catch (e: Settings.SettingNotFoundException) {
      STWLoggerHelper.LOGGER.e(Pair.create("CommonUtil", "isLocationServiceEnabled"), e,
          "LOCATION", "an error occured ")
    }
    return locationMode != Settings.Secure.LOCATION_MODE_OFF
  }

  @JvmStatic
  fun isAutoRotateEnabled(context: Context): Boolean {
    // A missing setting defaults to 0; only the value 1 counts as auto-rotate on.
    val autoRotation = Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
    return autoRotation == 1
  }

  /**
   * Reports whether the keyguard is showing, whether or not it is secure, as
   * KeyguardManager.isKeyguardLocked does.
   */
  @TargetApi(Build.VERSION_CODES.M)
  @JvmStatic
  fun isDeviceLocked(context: Context): Boolean {
    val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    return keyguardManager.isKeyguardLocked
  }

  /**
   * This function allow to keep the activity awake in case the phone is locked.
   * In case the device is locked depending on the Android version we need to handle it differently to keep the activity awake
   * even if the "show when locked" is set to true
   */
  @JvmStatic
  fun keepActivityAwake(activity: Activity, isTransparentActivity: Boolean) {
    STWLoggerHelper.LOGGER.d(Pair.create("CommonUtil", "setActivityNotSleep"), "APPLICATION",
        "isTransparentActivity = $isTransparentActivity")
    // Screen state is read before any flag is set, because turnScreenOn below changes it; that
    // earlier value decides whether keyguard dismissal is requested. Below O_MR1 it stays true.
    var isScreenOn = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
      isScreenOn = powerManager.isInteractive
      STWLoggerHelper.LOGGER.d(Pair.create("CommonUtil", "setActivityNotSleep"), "APPLICATION",
          "isScreenOn = $isScreenOn")
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      // From O_MR1 the window keeps the screen on and WindowLockUtil handles lock-screen display
      // and screen wake; dismissal is requested only if the screen was off, with
      // KeyguardDismissLogger passed as the dismiss callback.
      activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
      WindowLockUtil.showOverLockScreen(activity)
      WindowLockUtil.turnScreenOn(activity)
      val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
      if (!isScreenOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        keyguardManager.requestDismissKeyguard(activity, KeyguardDismissLogger())
      }
    } else {
      // Older releases use the deprecated window flags instead, OR-ed into one mask and added in a
      // single call.
      @Suppress("DEPRECATION")
      val params = (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
          or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
      activity.window.addFlags(params)
    }
    // Checked after the flags are applied, so only a device that is still locked gets
    // FLAG_SHOW_WALLPAPER, letting the system wallpaper show behind a transparent activity.
    if (isDeviceLocked(activity) && isTransparentActivity) {
      activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
    }
  }

  /**
   * Both ids are color resources; nothing changes unless both the activity and the action bar are
   * non-null.
   */
  @JvmStatic
  fun applyActivityColors(activity: FragmentActivity?, actionBar: ActionBar?, actionBarId: Int, statusBarId: Int) {
    if (activity != null && actionBar != null) {
      val color: Int
      color = activity.resources.getColor(actionBarId)
      actionBar.setBackgroundDrawable(ColorDrawable(color))
      val window = activity.window
      // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for statusBarColor to take effect.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.statusBarColor = activity.resources.getColor(statusBarId)
    }
  }

  /**
   * Starts the service as a foreground service from O onward and as a plain service below O.
   */
  @JvmStatic
  fun startForegroundOrNormalService(context: Context, intent: Intent) {
    STWLoggerHelper.LOGGER.d(Pair.create("CommonUtilImpl", "startForegroundOrNormalService"), "APPLICATION",
        "startForegroundOrNormalService")
    // From S the system throws ForegroundServiceStartNotAllowedException when the app may not
    // start a foreground service, typically while in the background; the service is then not
    // started, and the user gets a permission notification with id 54 instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      try {
        context.startForegroundService(intent)
      } catch (e: ForegroundServiceStartNotAllowedException) {
        STWLoggerHelper.LOGGER.w(Pair.create("CommonUtilImpl", "startForegroundOrNormalService"),
            "APPLICATION", "foregroundServiceStartNotAllowedException")
        PermissionRequestNotifier(context).showPermissionNotification(54,
            null, context.getString(R.string.foreground_service_not_allowed_message))
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // That exception type does not exist before S, so between O and R the call is made without a
      // catch.
      context.startForegroundService(intent)
    } else {
      STWLoggerHelper.LOGGER.w(Pair.create("CommonUtilImpl", "startForegroundOrNormalService"),
          "APPLICATION", "startService")
      context.startService(intent)
    }
  }

  /**
   * The twin of unlockScreenOrientation: keeps the activity in its current orientation (while the
   * PTT button is held, McpttPushButton; its log names it SCREEN_ORIENTATION_LOCKED, the value
   * BaseVoipActivity sets to lock the screen). A null activity is only logged.
   */
  @SuppressLint("SourceLockedOrientationActivity")
  @JvmStatic
  fun lockScreenOrientation(activity: Activity?) {
    if (activity == null) {
      STWLoggerHelper.LOGGER.w(Pair.create("CommonUtil", "lockScreenOrientation"), "APPLICATION",
          "activity is null")
    } else {
      activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }
  }

  @SuppressLint("SourceLockedOrientationActivity")
  @JvmStatic
  fun unlockScreenOrientation(activity: Activity?) {
    if (activity == null) {
      STWLoggerHelper.LOGGER.w(Pair.create("CommonUtil", "unlockScreenOrientation"), "APPLICATION",
          "activity is null")
    } else {
      // UNSPECIFIED hands orientation back to the system, undoing the SCREEN_ORIENTATION_LOCKED
      // that lockScreenOrientation sets.
      activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
  }
}
