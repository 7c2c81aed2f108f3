package sound

import android.media.MediaPlayer

/**
 * The sound the probe test scenario plays while it holds the floor: the player is prepared once at
 * scenario start (PreparedListener marks it ready), played on each floor release event and paused
 * or stopped with the call.
 */
object ProbeSoundPlayer {
    @JvmField
    var player: MediaPlayer? = null

    @JvmField
    var isPlayerReady: Boolean = false

    /** Plays the sound from where it stands, once the player is prepared. */
    @JvmStatic
    fun playSound() {
        val mediaPlayer = player ?: return
        if (isPlayerReady && !mediaPlayer.isPlaying) {
            mediaPlayer.start()
        }
    }

    @JvmStatic
    fun pauseSound() {
        val mediaPlayer = player ?: return
        if (isPlayerReady && mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
    }

    /** Stops the sound for good: the player is released. */
    @JvmStatic
    fun stopSound() {
        player?.let {
            if (isPlayerReady && it.isPlaying) it.stop()
            it.release()
        }
        player = null
        isPlayerReady = false
    }
}
