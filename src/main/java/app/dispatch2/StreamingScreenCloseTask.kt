package app.dispatch2

import com.dormeren.smartms.call.features.videostreaming.activity.VideoStreamingActivity

/**
 * Closes the video streaming screen (its fallback callback). (Kind 13 of ViewActionTask.)
 */
class StreamingScreenCloseTask(@JvmField val activity: VideoStreamingActivity) : () -> Any? {

    override fun invoke(): Any? = run {
        activity.finish()
        Unit
    }
}
