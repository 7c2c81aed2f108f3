/*
 * Starts an outgoing video call for a conversation, either by its thread id or by a single
 * recipient, and answers the launch checks that the base session asks for. startCall goes to
 * STWCallApi, while createCallIntent passes the same thread id, recipient and priority to
 * VideoCallActivity as extras. getMissingPermissions adds the camera to the base class's list, and
 * the two in-progress checks look at live video calls and outgoing video streaming sessions.
 */
package app.call2

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.call4.BaseCallLauncher
import app.call4.BaseCallSession
import app.call4.ConversationParams
import app.call4.ContactSearchCallback
import app.util.PermissionChecker
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class AudioSessionImp(
    context: Context,
    callInfo: ConversationParams,
    callback: ContactSearchCallback?
) : BaseCallSession(context, callInfo, callback) {

    /**
     * A thread id takes precedence over participants. If there are participants but no single
     * recipient, or neither is set, no call is started and null is returned.
     */
    override suspend fun startCall(): ApiResult<STWVCall>? {
        val threadId = callInfo.conversation?.threadId
        return if (threadId != null) {
            STWCallApi.startVideoCall(context, threadId.toInt(), getCallPriority())
        } else if (callInfo.participants != null) {
            val recipient = getSingleRecipient()
            if (recipient != null) STWCallApi.startVideoCall(context, recipient, getCallPriority()) else null
        } else {
            return null
        }
    }

    override suspend fun createCallIntent(): Intent {
        val callIntent = Intent(context, VideoCallActivity::class.java)
        with(callIntent) {
            putExtra("entrance_type_start_outgoing_call", true)
            putExtra("start_outgoing_call_single_recipient", getSingleRecipient())
            putExtra("start_outgoing_call_priority", getCallPriority())
            putExtra("start_outgoing_call_thread_id", callInfo.conversation?.threadId)
            // Plain assignment replaces any earlier flags, so it must come before addFlags; in the
            // other order, CLEAR_TOP would be lost. NEW_TASK lets the intent start from a context
            // that is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        return callIntent
    }

    /**
     * The camera comes first in the list, followed by every entry the base class reports, in its
     * order.
     */
    override fun getMissingPermissions(): ArrayList<String> {
        val missingPermission = ArrayList<String>()
        if (!PermissionChecker.checkPermission(context, Manifest.permission.CAMERA)) {
            missingPermission.add(Manifest.permission.CAMERA)
        }
        missingPermission.addAll(super.getMissingPermissions())
        return missingPermission
    }

    override fun isSameCallInProgress(): Boolean {
        // Only the first live video call is compared against the recipient; any later calls are
        // not checked.
        if (BaseCallLauncher.isRecipientInCall(
                STWCallManager.getInstance().getAllLiveVideoCalls().firstOrNull(),
                getSingleRecipient()
            )
        ) return true

        return false
    }


    override fun isAnotherCallInProgress(): Boolean {
        // Video streaming sessions are checked only when the base check finds nothing. Each
        // session is cast to STWVCall, so a session of any other type throws.
        var anotherCallInProgress = super.isAnotherCallInProgress()
        if (!anotherCallInProgress) {
            var existOutgoingVideoCall =
                STWCallApi.allVideoStreamingSessions().map { (it as STWVCall) }
                    .filter { it.isSessionOutgoing }.isNotEmpty()
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioSessionImp", "existOutgoingVideoStreaming"),
                "VOIP",
                " existOutgoingVideoCall  $existOutgoingVideoCall "
            )
            anotherCallInProgress = existOutgoingVideoCall
        }

        STWLoggerHelper.LOGGER.i(
            Pair.create("AudioSessionImp", "anotherCallInProgress"),
            "VOIP",
            " anotherCallInProgress  $anotherCallInProgress "
        )
        return anotherCallInProgress
    }

}
