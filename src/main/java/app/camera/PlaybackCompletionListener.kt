/*
 * Releases the MediaPlayer when playback completes; action 0 only releases it, while any other
 * action stops and resets it first.
 */
package app.camera

import android.media.MediaPlayer

class PlaybackCompletionListener(private val action : Int) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp : MediaPlayer) {
        when(action) {
            0 -> mp.release()
            else -> {
                mp.stop();
                mp.reset();
                mp.release();
            }
        }
    }
}
