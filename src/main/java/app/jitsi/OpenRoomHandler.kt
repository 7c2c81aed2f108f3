/*
 * Opens a video meeting room from a link once the device is free of other calls and recordings.
 * openRoom shows a progress dialog held in the dialog field, then runs a chain of checks that
 * stops at the first one finding activity. If every check passes, it asks the call API for a
 * private URL on the application coroutine scope and, back on the main thread, either launches the
 * meeting under the user's display name or shows an error dialog picked by the error code. Before
 * any result is shown, the progress dialog is dismissed and the field is set to null.
 */
package app.jitsi

import android.app.Activity
import android.util.Pair
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.dialog.DismissAwareDialog
import app.dialog.ProgressDialogs
import app.notify2.CallsMainManager
import logging.LogHelper
import app.settings.DialogButtonClickListener
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.MeetingRoomError
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.voip.service.VoipMainManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the activity that every dialog, toast, string lookup and meeting launch in this class
 * uses.
 */
class OpenRoomHandler(context: Activity) {

    val activity: Activity = context

    /**
     * Progress dialog shared by openRoom's synchronous checks and its coroutine. Null means none
     * is showing. It is reset to null after each dismissal so that a later openRoom shows a new
     * one.
     */
    var dialog: DismissAwareDialog? = null

    /**
     * Builds a cancelable alert with a single positive button. It is only called from the error
     * branch inside withContext(Dispatchers.Main), so it runs on the UI thread.
     */
    fun showErrorDialog(title: String, message: String, positive: String) {
        AlertDialog.Builder(activity).apply {
            this.setTitle(title)
            setMessage(message)
            setCancelable(true)
            setPositiveButton(positive, DialogButtonClickListener(12))
        }.create().show()
    }

    fun openRoom(link: String) {
        // A dialog still set from an earlier openRoom that has not finished is reused rather than
        // stacked.
        if (dialog == null) {
            dialog = ProgressDialogs.show(activity, "OpenRoomHandler")
        }
        // A room is only opened when no recording and no other call is in progress
        val canOpenRoom = run {
            val existOtherVoipCallApplicationsRecording =
                VoipMainManager.existOtherVoipCallApplicationsRecording()
            STWLoggerHelper.LOGGER.i(
                Pair.create("OpenRoomHandler", "exitAudioRecordSession"), "VOIP",
                "exitAudioRecordSession: " + " " + existOtherVoipCallApplicationsRecording
            )
            if (existOtherVoipCallApplicationsRecording) return@run false

            // When the flag read here is false, no conference counts as ongoing, and the meeting
            // manager is not asked.
            val existOngoingConferenceCall = if (!LogHelper.readBoolean(2131034182)) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("JitsiRepoImpl", "existOngoingConferenceCall"), "VIDEO_CONFERENCING",
                    "Jitsi Meeting config is disabled !"
                )
                false
            } else {
                JitsiMeetManager.getInstance().existOngoingConferenceCall()
            }
            STWLoggerHelper.LOGGER.i(
                Pair.create("OpenRoomHandler", "existSessionCalling"), "VOIP",
                "existOngoingConferenceCall:  " + " " + existOngoingConferenceCall
            )
            if (existOngoingConferenceCall) return@run false

            val existOngoingCellularCall = STWCallApi.existOngoingCellularCall()
            STWLoggerHelper.LOGGER.i(
                Pair.create("OpenRoomHandler", "existCellularCall"), "VOIP",
                " existCellularCall:  " + " " + existOngoingCellularCall
            )
            if (existOngoingCellularCall) return@run false

            // Any call with status 1 blocks opening unless it is of type 3. For example, a single
            // ringing call of type 3 gives false here.
            val existingRingingCall = STWCallManager.getInstance().getAllCallsWithStatus(1)
                .any { it.currentCallType != 3 }
            STWLoggerHelper.LOGGER.i(
                Pair.create("OpenRoomHandler", "existRingingCall"), "VOIP",
                " existingRingingCall:  " + " " + existingRingingCall
            )
            if (existingRingingCall) return@run false

            val existWaitingCall = CallsMainManager.hasCurrentCall()
            STWLoggerHelper.LOGGER.i(
                Pair.create("OpenRoomHandler", "existWaitingCall"), "VOIP",
                "existWaitingCall: " + " " + existWaitingCall
            )
            if (existWaitingCall) return@run false

            // A call with status 2 is ignored if it is of type 3, or if it is outgoing and of type
            // 7. Any other call with that status blocks opening.
            val existSessionCalling = STWCallManager.getInstance().getAllCallsWithStatus(2)
                .any { call ->
                    call.currentCallType != 3 &&
                        !(call.isSessionOutgoing && call.currentCallType == 7)
                }
            STWLoggerHelper.LOGGER.i(
                Pair.create("OpenRoomHandler", "existSessionCalling"), "VOIP",
                " existSessionCalling:  " + " " + existSessionCalling
            )
            if (existSessionCalling) return@run false

            // This is the last check. Any entry in the VoIP call list blocks opening, and the
            // negation on the final line becomes the block's value.
            val existInternalVoip = !STWCallManager.getInstance().getAllVoipCalls().isEmpty()
            STWLoggerHelper.LOGGER.i(
                Pair.create("OpenRoomHandler", "existTwoAudioCalls"), "VOIP",
                " existInternalVoip:  " + " " + existInternalVoip
            )
            !existInternalVoip
        }
        if (canOpenRoom) {
            // The URL request runs in a coroutine on the application-wide scope, so openRoom
            // returns before the result arrives.
            MainApplication.mMainApplicationCoroutineScope.launch {
                when (val result = STWCallApi.getJitsiMeetPrivateUrl(link)) {
                    is ApiResult.Error<*> -> {
                        // Dismissing the dialog and showing the alert are switched to the main
                        // thread.
                        withContext(Dispatchers.Main) {
                            // The error is cast to MeetingRoomError so that its code can select
                            // the message below.
                            val error = result.error as MeetingRoomError
                            dialog?.dismiss()
                            dialog = null
                            when (error.code) {
                                // Codes 5 and 17 share the wrong-URL message, 16 has its own
                                // message, and any other code falls through to the generic
                                // message.
                                5, 17 -> {
                                    showErrorDialog(
                                        activity.getString(R.string.jitsimeet_error_title),
                                        activity.getString(R.string.wrong_meeting_url_error_message),
                                        activity.getString(R.string.ok)
                                    )
                                }
                                16 -> {
                                    showErrorDialog(
                                        activity.getString(R.string.jitsimeet_error_title),
                                        activity.getString(R.string.access_root_link_error_message),
                                        activity.getString(R.string.ok)
                                    )
                                }
                                else -> {
                                    showErrorDialog(
                                        activity.getString(R.string.jitsimeet_error_title),
                                        activity.getString(R.string.generic_meeting_error_message),
                                        activity.getString(R.string.ok)
                                    )
                                }
                            }
                        }
                    }
                    is ApiResult.Success<*> -> {
                        // The display name comes from the application context, not the activity,
                        // and is passed to the launch as the user name.
                        val account = MainApplication.context
                        val currentAccount = STWAccountManagerKt.getUserDisplayName(account)
                        (result.data as? String)?.let { privateUrl -> withContext(Dispatchers.Main) {
                            dialog?.dismiss()
                            dialog = null

                            STWLoggerHelper.LOGGER.i(
                                Pair.create("JitsiRepoImpl", "launchJitsiMeet"), "VIDEO_CONFERENCING",
                                "privateUrl received -- userName = $currentAccount"
                            )
                            // The meeting starts from the held activity, using the private URL
                            // returned by the API rather than the original link.
                            JitsiMeetManager.getInstance().launchJitsiMeet(
                                activity,
                                privateUrl,
                                currentAccount
                            )
                        } }
                    }
                }
            }
        } else {
            // Refusal path: the dialog is dismissed and cleared synchronously, then a long toast
            // says the room could not be opened.
            dialog?.dismiss()
            dialog = null
            Toast.makeText(
                activity,
                activity.getString(R.string.jitsimeet_failed_to_open_room),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
