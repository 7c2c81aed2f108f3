package pelvara.internal.observers

import android.content.Context
import android.media.AudioManager
import android.media.MediaActionSound
import logging.AppLogger

/**
 * The camera screens' shutter / recording sounds (the sound role of the R8-merged
 * ProcessFilterDataProvider, built by BaseCameraActivity): a MediaActionSound played only when
 * the music stream is audible and the ringer is in normal mode.
 */
class CameraSoundManager(context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    val mediaSound = MediaActionSound()

    /**
     * Play the given sound unless the volume is off or the ringer is silent or vibrating
     *
     * @param mediaShutterSound sound to play (a MediaActionSound constant)
     */
    fun playSound(mediaShutterSound: Int) {
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        val ringerMode = audioManager.ringerMode
        AppLogger.i("SoundManager", "currentVolume $currentVolume, ringMode $ringerMode")
        if (currentVolume == 0f ||
            ringerMode == AudioManager.RINGER_MODE_SILENT ||
            ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            AppLogger.i("SoundManager", "No need to play the sound")
            return
        }
        mediaSound.play(mediaShutterSound)
    }

    /** Frees the sound player; the screen calls it when it is destroyed. */
    fun release() {
        mediaSound.release()
    }
}
