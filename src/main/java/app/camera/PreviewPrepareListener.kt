/*
 * Starts looping playback from the activity's saved position once a MediaPlayer is ready. Action 0
 * also starts the binding's video view, and any other action stores the player in the activity's
 * mediaPlayer field.
 */
package app.camera

import android.media.MediaPlayer
import com.dormeren.smartms.lib.pelvara.internal.presentation.SWPreviewActivity
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.CustomVideoView

class PreviewPrepareListener(private val activity : SWPreviewActivity, private val action : Int) : MediaPlayer.OnPreparedListener {


    override fun onPrepared(mp : MediaPlayer) {
        when(action) {
            0 -> {
                mp.isLooping = true
                // seekTo runs before start so that playback resumes at savedPosition rather than
                // at the beginning.
                mp.seekTo(activity.savedPosition)
                mp.start()
                val customVideoView = activity.binding.videoView
                customVideoView.start()
            }

            else -> {
                activity.mediaPlayer = mp
                mp.isLooping = true
                mp.seekTo(activity.savedPosition)
                mp.start()
            }
        }
    }
}
