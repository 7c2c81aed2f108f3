package app.dispatch2

import android.app.Activity
import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.Toast
import app.dialog2.ProgressDialogHelper
import app.mybusiness.ProcessForwardCallback
import app.mybusiness.ProcessForwardManager
import app.probe4.ScheduleFragment
import app.task.BaseAsyncTask
import app.util.PermissionUtil
import app.voip5.BaseVoipActivity
import audio.route.AudioOption
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.pelvara.internal.presentation.SWPreviewActivity

/**
 * One-argument callback standing for the small lambdas of several screens; [kind] selects the body
 * and [target] is what that body works on (cast per kind, so a wrong pair throws
 * ClassCastException).
 * 0: call checker permissions of a ReceiveEmergencyAlertActivity (the one-argument constructor),
 * 2: SWPreviewActivity panel shown/hidden, 6: VoIPVideoCallView full screen changed,
 * 14: ScheduleFragment confirmation answered, 15: DMChannelCallActivity audio output chosen,
 * 16/17: ProcessForwardCallback PDF downloaded / zip upload handled, 18: template preview unzipped,
 * 20: ProcessRecipientListActivity contact added or removed. Kinds 0 and 20 use their activity
 * only as an Activity.
 */
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Unit {

    /** Kind 0, built by ReceiveEmergencyAlertActivity for its call checker. */
    constructor(activity: Activity) : this(activity, 0)

    override fun invoke(p1: Any?) {
        when (kind) {
            // The call checker lists the permissions a call still needs; they are asked with
            // request code 96, whose result starts the call on the selected contact.
            0 -> {
                val activity = target as Activity
                val permissions = p1 as List<String>
                Logger.d(
                    Pair.create("ReceiveEmergencyAlertActivity", "onRequestPermissionResult"),
                    "EMERGENCY",
                    "permissions required : $permissions"
                )
                PermissionUtil.requestPermissions(activity, permissions.toTypedArray(), 96)
            }

            // true when the media controller is hidden: the preview buttons show again; false
            // while it shows, so they do not cover it. The delete button is left to setPhotoVisible.
            2 -> {
                val activity = target as SWPreviewActivity
                val visibility = if (p1 as Boolean) View.VISIBLE else View.GONE
                (activity.binding.backButton as View).visibility = visibility
                (activity.binding.retakeButton as View).visibility = visibility
                (activity.binding.shareButton as View).visibility = visibility
            }

            // Set only while remote zoom is allowed: the zoom seek bar is shown in full screen
            // only.
            6 -> {
                val view = target as VoIPVideoCallView
                val fullScreen = p1 as Boolean
                Logger.i(
                    Pair.create("VoIPVideoCallView", "sliderVisibilityChanges"),
                    "VIDEO_CALL",
                    "fullScreen: $fullScreen"
                )
                view.binding.progressSeekBar.visibility = if (fullScreen) View.VISIBLE else View.INVISIBLE
            }

            // p1 is true unless "do not ask again" was checked; the answer is kept for the next
            // submit and the selection goes on.
            14 -> {
                val fragment = target as ScheduleFragment
                fragment.getViewModel().isEnabled = p1 as Boolean
                fragment.submitSelection()
            }

            15 -> {
                val audioOption = p1 as AudioOption
                Logger.i(
                    Pair.create("ChannelCallActivity", "redirectAudioOutput"), "CHANNEL_CALL",
                    "audio: $audioOption"
                )
                (target as BaseVoipActivity).baseVoipViewModel.redirectAudioOutput(audioOption)
            }

            // p1 is the uri of the downloaded PDF, null when it could not be made ready; either
            // way this forward is over.
            16 -> {
                val manager = (target as ProcessForwardCallback).owner as ProcessForwardManager
                val pdfUri = p1 as Uri?
                if (pdfUri != null) {
                    Logger.d(
                        Pair.create("ProcessForwardManager", "handleProcessPdfDownloaded"),
                        "MY_BUSINESS_PROCESS", "process pdf is ready : $pdfUri"
                    )
                    manager.callback?.onSuccess(pdfUri)
                } else {
                    Logger.e(
                        Pair.create("ProcessForwardManager", "handleProcessPdfDownloaded"),
                        "MY_BUSINESS_PROCESS", "process pdf could not be prepared"
                    )
                    manager.callback?.onFailed()
                }
                manager.currentProcessUUID = null
            }

            // p1 is false only when the uploaded zip had no attachment record, so no PDF request
            // was sent; true waits for the server's ProcessPdfReady.
            17 -> {
                if (!(p1 as Boolean)) {
                    val owner = (target as ProcessForwardCallback).owner as BaseAsyncTask
                    val manager = owner.reference.get() as ProcessForwardManager
                    manager.callback?.onFailed()
                    manager.currentProcessUUID = null
                }
            }

            // A null callback drops the result.
            18 -> {
                val callback = target as STWOperationCallback<MyBusinessError>?
                if (p1 as Boolean) {
                    callback?.onSuccess()
                } else {
                    callback?.onError(MyBusinessError(8, "unzip template preview failed"))
                }
            }

            // The progress dialog shown before the request is closed on every result.
            20 -> {
                val activity = target as Activity
                ProgressDialogHelper.dismissProgress(activity)
                if (p1 is ApiResult.Success<*>) {
                    Logger.d(
                        Pair.create("ProcessRecipientListActivity", "addOrRemoveContact"),
                        "CONTACT", "addOrRemove contact: SUCCESS"
                    )
                } else {
                    // Any result other than Success is taken as an Error.
                    val error = (p1 as ApiResult.Error<*>).error
                    Logger.e(
                        Pair.create("ProcessRecipientListActivity", "addOrRemoveContact"),
                        "CONTACT", "addOrRemoveContact request: Error = ${error?.message}"
                    )
                    val text = if (error?.code == ContactErrorKt.ErrorCode.MAX_LIMIT_REACHED)
                        activity.getString(R.string.msRequestMaxLimitReached)
                    else activity.getString(R.string.msError)
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
