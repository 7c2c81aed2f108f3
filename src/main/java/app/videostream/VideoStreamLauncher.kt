/*
 * Fills BaseCallLauncher's hooks for a video streaming session. No intent is built, and startCall
 * asks STWCallApi to open a session for the recipients. Another call counts as in progress when
 * any streaming session or live video call exists. Only the camera permission is checked. There is
 * no current-call lookup, same-call detection, notification or preparation step.
 */
package app.videostream

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.call4.BaseCallLauncher
import app.call4.ContactSearchCallback
import app.call4.ConversationParams
import app.util.PermissionChecker
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class VideoStreamLauncher(context: Context, callInfo: ConversationParams, callback: ContactSearchCallback?) :
    BaseCallLauncher(context, callInfo, callback) {

    suspend override fun createCallIntent(): Intent? {
        return null
    }

    suspend override fun startCall(): ApiResult<STWVCall>? {
        // toRecipients() must return non-null here; a null result throws NullPointerException
        // before the API is called.
        return STWCallApi.startVideoStreamingSession(context, toRecipients()!!)
    }

    /**
     * True when any video streaming session or any live video call is in progress.
     */
    override fun isAnotherCallInProgress(): Boolean {
        val videoStreamExists: Boolean =
            !STWCallApi.allVideoStreamingSessions().union(STWCallApi.allLiveVideoCalls()).isEmpty()
        STWLoggerHelper.LOGGER.d(
            Pair.create("VideoStreamLauncher", "existVideoStreamingOrVideoCall"),
            "VOIP",
            StringFormatter.format(videoStreamExists, " exist ongoing VideoCall/VideoStream : ", " ")
        )
        return videoStreamExists
    }

    override fun getMissingPermissions(): ArrayList<String> {
        val missingPermissions: ArrayList<String> = ArrayList<String>()
        // Returns an empty list when camera access is granted, otherwise a list holding only the
        // CAMERA permission.
        if (!PermissionChecker.checkPermission(context, Manifest.permission.CAMERA)) {
            missingPermissions.add(Manifest.permission.CAMERA)
        }
        return missingPermissions
    }

    override fun getCurrentCall(): STWVCall? {
        return null
    }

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
