/*
 * Shows and dismisses the notification-settings dialog, keeping it in the shared currentDialog. A
 * new dialog replaces the old one, and hideNotificationDisabledDialog can close it from any
 * caller.
 */
package app.util

import android.content.Context
import android.os.Build
import android.util.Pair
import androidx.appcompat.app.AlertDialog
import app.dialog.DialogHelper
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

object NotificationDialogUtil {

  /**
   * Holds the last dialog returned by DialogHelper, or null when none is held; both methods clear
   * it after dismissing.
   */
  var currentDialog: AlertDialog? = null

  /** Dismisses the notification-disabled dialog this object still holds, if any. */
  fun hideNotificationDisabledDialog() {
    STWLoggerHelper.LOGGER.d(Pair.create("NotificationUtilKt", "hideNotificationDisabledDialog"), "APPLICATION",
        "hide notification dialog if exist")
    currentDialog?.dismiss()
    currentDialog = null
  }

  fun showNotificationDisabledDialog(context: Context, forFullScreenNotification: Boolean) {
    val stringResId = context.resources.getString(R.string.application_name)
    val appName: String = STWAccountManagerKt.getAppName(context, stringResId)
    val appNotificationMsg = context.resources.getString(R.string.notif_channel_disabled_dialog_content, appName)
    val appNotificationMsgAndroid14 = context.resources.getString(R.string.notif_channel_and_full_notif_disabled_dialog_content_android_14, appName)
    val appNotificationDisabledMsg = context.resources.getString(R.string.notif_channel_disabled_dialog_content_android_14, appName)

    // The full-screen flag wins on any API level; otherwise Android 14 (UPSIDE_DOWN_CAKE) and
    // above get their own text, and older releases get the generic message.
    val dialogMessage = when {
      forFullScreenNotification -> appNotificationMsgAndroid14
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> appNotificationDisabledMsg
      else -> appNotificationMsg
    }
    STWLoggerHelper.LOGGER.d(Pair.create("NotificationUtilKt", "hideNotificationDisabledDialog"), "APPLICATION",
        "hide notification dialog if exist")
    // Any previous dialog is dismissed first, so at most one is held at a time.
    currentDialog?.dismiss()
    currentDialog = null

    // The settings button goes to SettingsDialogClickListener with the full-screen flag, and the
    // later button goes to CallbackDialogClickListener.
    currentDialog = DialogHelper.showDialog(
      context,
      context.resources.getString(R.string.notif_channels_dialog_title),
      dialogMessage,
      R.string.dialog_settings,
      R.string.dialog_later,
      0,
      false,
      SettingsDialogClickListener(context, 0, forFullScreenNotification),
      CallbackDialogClickListener()
    )
  }
}
