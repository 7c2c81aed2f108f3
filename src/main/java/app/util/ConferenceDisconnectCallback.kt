/*
 * Shows a progress dialog on the held activity when a disconnect starts and dismisses it on error
 * or finish. On finish it also stops any ongoing video conference, but only when the
 * jitsi_meet_config_enabled resource is true; otherwise it logs a warning.
 */
package app.util

import android.app.Activity
import android.util.Pair
import app.dialog.ProgressDialogs
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWDisconnectCallBack
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager

class ConferenceDisconnectCallback(private val activity: Activity) : STWDisconnectCallBack {
  override fun onError(error: STWAccountError?) {
    ProgressDialogs.dismiss(activity)
  }
  override fun onFinish() {
    ProgressDialogs.dismiss(activity)
    LOGGER.i(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VOIP", "Stopping on going video conference call... ")
    // The flag is read through the application context's resources, not the activity's, so it
    // holds for every activity.
    if (MainApplication.context.resources.getBoolean(R.bool.jitsi_meet_config_enabled)) {
      JitsiMeetManager.getInstance().stopOngoingConferenceCall(activity)
    } else {
      LOGGER.w(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !")
    }
  }
  override fun onStart() {
    ProgressDialogs.show(activity, "", "", false)
  }
}
