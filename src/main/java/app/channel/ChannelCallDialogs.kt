package app.channel

import android.app.Activity
import app.config7.AppConfig
import app.dialog.DialogHelper
import app.util.CallCompletionHandler
import com.dormeren.smartms.R
import com.dormeren.smartms.ui.view.ConfirmationCallback
import preferences.PreferenceHelper

/** Confirmations of the channel call screen. */
object ChannelCallDialogs {

    /**
     * The channel switch was turned off: unless the user unticked "ask me again before leaving a
     * channel", a dialog with that check box asks first; CallCompletionHandler then leaves the
     * channel and stores the box. Without the question the channel is left at once.
     */
    @JvmStatic
    fun handleDisconnectFromChannel(
        activity: Activity,
        groupId: Long,
        channelName: String?,
        forceMessage: Boolean,
        callback: ConfirmationCallback
    ) {
        val listener = CallCompletionHandler(callback, activity, forceMessage, groupId)
        if (PreferenceHelper.getPreferences(activity)
                .getBoolean("setting_ask_me_again_before_leave_channel", AppConfig.enableVoicemail)
        ) {
            DialogHelper.showAskAgainDialog(
                activity,
                activity.getString(R.string.settings_options_disconnect_from_channel),
                channelName ?: "",
                R.string.disconnect,
                R.string.global_negative,
                R.string.dialog_global_ask_again_message,
                false,
                listener
            )
        } else {
            listener.onPositiveClick(false)
        }
    }
}
