/*
 * Routes SeekBar events to one of three targets chosen by listenerType: a progress callback (0),
 * an AudioPlayerView (1), or a VoicemailPlayerView (any other value). For the player views, a drag
 * updates the remaining-time label and sends the new position to the shared AttachmentAudioPlayer
 * instance. The drag is bracketed by startOrPausePlayer at touch start and setAudioDuration at
 * touch end. The target must match listenerType, or the casts throw ClassCastException on the
 * first event.
 */
package app.ui.click

import android.widget.SeekBar
import app.attachment6.AttachmentAudioPlayer
import app.util.DateUtils2
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView

class PlayerSeekBarListener(
    private val target: Any,
    private val listenerType: Int // 0: progress callback, 1: AudioPlayerView, otherwise VoicemailPlayerView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (listenerType) {
            0 -> {
                // Convert the injected callback back into a typed function so .invoke() is allowed
                @Suppress("UNCHECKED_CAST")
                val progressCallback = target as (Int) -> Unit

                // The callback receives the progress shifted by 100, so progress 30 arrives as
                // 130.
                progressCallback.invoke(progress + 100)
            }

            1 -> {
                val audioPlayerView = target as AudioPlayerView
                // The label shows time left rather than time elapsed. A duration of 90 and
                // progress 30 gives 60, which formatElapsedTime turns into text.
                val remainingTime = audioPlayerView.getDuration() - progress
                val timeStr = DateUtils2.formatElapsedTime(remainingTime.toLong())
                audioPlayerView.playTime.text = timeStr
                // Only user drags seek the player. Programmatic progress changes still refresh the
                // label but do not feed back into AttachmentAudioPlayer.
                if (fromUser) {
                    AttachmentAudioPlayer.getInstance().setProgress(progress, audioPlayerView.attachmentId)
                }
            }

            else -> {
                val voicemailPlayerView = target as VoicemailPlayerView
                val remainingTime = voicemailPlayerView.duration - progress
                val timeStr = DateUtils2.formatElapsedTime(remainingTime.toLong())
                val binding = voicemailPlayerView.binding
                // The binding and its durationText are both null-checked. A voicemail view without
                // them skips the label update but still seeks when the user drags.
                if (binding != null) {
                    val durationText = binding.durationText
                    if (durationText != null) {
                        durationText.text = timeStr
                    }
                }
                if (fromUser) {
                    AttachmentAudioPlayer.getInstance().setProgress(progress, "" + voicemailPlayerView.attachmentId)
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        when (listenerType) {
            0 -> {
            }

            1 -> {
                AttachmentAudioPlayer.getInstance()
                    .startOrPausePlayer((target as AudioPlayerView).attachmentId)
            }

            else -> {
                AttachmentAudioPlayer.getInstance()
                    .startOrPausePlayer("" + (target as VoicemailPlayerView).attachmentId)
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (listenerType) {
            0 -> {
            }

            1 -> {
                val audioPlayerView = target as AudioPlayerView
                AttachmentAudioPlayer.getInstance().setAudioDuration(audioPlayerView.getDuration(), audioPlayerView.attachmentId)
            }

            else -> {
                val voicemailPlayerView = target as VoicemailPlayerView
                AttachmentAudioPlayer.getInstance()
                    .setAudioDuration(voicemailPlayerView.duration, "" + voicemailPlayerView.attachmentId)
            }
        }
    }

    private fun onSeekStarted(seekBar: SeekBar) {
    }

    private fun onSeekStopped(seekBar: SeekBar) {
    }
}
