package app.videostream

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.call4.BaseCallLauncher
import app.call4.ContactSearchCallback
import app.call4.ConversationParams
import app.collection.CollectionUtils
import app.util.PermissionChecker
import com.horcrux.svg.g0_2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class VideoStreamLauncher(context: Context, callInfo: ConversationParams, callback: ContactSearchCallback?) :
    BaseCallLauncher(context, callInfo, callback) {

    /**
     * Returns no intent; the session is started directly by startCall.
     */
    suspend override fun createCallIntent(): Intent? {
        return null
    }

    suspend override fun startCall(): STWVCall? {
        return STWCallApi.startVideoStreamingSession(context, toRecipients())
    }

    /**
     * True only when some session appears both among video streaming sessions and among live video
     * calls.
     */
    override fun isAnotherCallInProgress(): Boolean {
        val videoStreamExists: Boolean =
            !CollectionUtils.intersection(STWCallApi.allVideoStreamingSessions(), STWCallApi.allLiveVideoCalls()).isEmpty()
        STWLoggerHelper.LOGGER.d(
            Pair.create("VideoStreamLauncher", "existVideoStreamingOrVideoCall"),
            "VOIP",
            g0_2.j(" exist ongoing VideoCall/VideoStream : ", " ", videoStreamExists)
        )
        return videoStreamExists
    }

    /**
     * Only the camera permission is checked; the list is empty when it is granted.
     */
    override val missingPermissions: ArrayList<String>
        get() {
            val missingPermissions: ArrayList<String> = ArrayList<String>()
            if (!PermissionChecker.checkPermission(context, Manifest.permission.CAMERA)) {
                missingPermissions.add(Manifest.permission.CAMERA)
            }
            return missingPermissions
        }

    /**
     * Always null, so no existing call is ever reused.
     */
    override val currentCall: STWVCall?
        get() {
            return null
        }

    /**
     * Always false, so a same-call check never blocks a new session.
     */
    override fun isSameCallInProgress(): Boolean {
        return false
    }

    override fun showNotification(message: String) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamLauncher", "showNotification"), "VOIP", "Nothing to show ")
    }

    override fun prepareCall() {
        // Do nothing
    }
}
