/*
 * Adapts the one-to-one call repository to a video stream call. Media preparation is skipped.
 * Accepting a call is gated on a permission handler that the owner assigns to acceptCallHandler
 * before acceptCall runs. The forwarding participant is derived from the current call, read as a
 * live-stream call.
 */
package app.call.video2

import android.content.Context
import android.util.Pair
import app.callstate.CallLabel
import logging.LogHelper
import app.voip.onetoone.OneToOneCallRepository
import app.voip5.VoipActionCallback
import com.dormeren.smartms.call.features.videostream.data.VideoStreamInfo
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class VideoStreamRepository(context: Context, sessionId: String) :
    OneToOneCallRepository(context, sessionId) {

    /** Asks for the permissions needed to accept a call and reports whether they were granted. */
    var acceptCallHandler: (((Boolean) -> Unit) -> Unit)? = null

    override fun initMedia(context: Context) {
        // Nothing to prepare for a video stream.
    }

    override suspend fun requestCallInfo(
        context: Context,
        conversationId: CallLabel
    ): ApiResult<STWVCall> {
        // conversationId must be a VideoStreamInfo; any other CallLabel makes this cast throw
        // ClassCastException before anything is logged.
        val videoStreamInfo = conversationId as VideoStreamInfo
        LogHelper.handleVideoStreamInfo(videoStreamInfo)
        val api = STWCallApi
        // No call is started here; this always ends in an exception.
        throw NullPointerException()
    }

    override fun acceptCall(
        context: Context,
        onFailure: VoipActionCallback,
        onSuccess: VoipActionCallback
    ) {
        // The handler is copied to a local so the null check and the invocation see the same
        // value.
        val handler = acceptCallHandler
        if (handler != null) {
            // The handler receives a callback and must invoke it with the permission result. On
            // false, onFailure runs; on true, the base class accepts the call with the original
            // callbacks.
            handler.invoke { isGranted ->
                if (!isGranted) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create<String, String>("VideoStreamRepository", "acceptCall"),
                        "BROADCAST_VIDEO",
                        "Could not accept the call please give the required permission"
                    )
                    onFailure.invoke()
                } else {
                    super.acceptCall(context, onFailure, onSuccess)
                }
            }
        } else {
            // Without a handler, neither onFailure nor onSuccess is invoked; the only effect is
            // this log line.
            STWLoggerHelper.LOGGER.i(
                Pair.create<String, String>("VideoStreamRepository", "acceptCall"),
                "BROADCAST_VIDEO",
                "Could not accept the call please define onAcceptCallPermission because it's null"
            )
        }
    }

    /**
     * currentCall must be an STWLiveStreamCall or null, otherwise the cast throws. A participant
     * is built only when videoStreamingForwardedFrom is set, and its name comes from
     * videoStreamingForwardedName.
     */
    override fun getTransferorParticipant(): VoipParticipant? {
        val liveStreamCall = currentCall as STWLiveStreamCall?
        liveStreamCall?.let {
            it.videoStreamingForwardedFrom?.let { videoStreamingForwardedFrom ->
                return VoipParticipant(
                    videoStreamingForwardedFrom,
                    null,
                    null,
                    null,
                    null,
                    (currentCall as STWLiveStreamCall?)?.videoStreamingForwardedName,
                    1
                )
            }
        }
        // Reached when there is no current call or the call has no forwarding source.
        return null
    }
}
