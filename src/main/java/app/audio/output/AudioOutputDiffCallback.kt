/*
 * Tells the adapter's DiffUtil how to match audio options. Two entries are the same row when their
 * route is equal. Their contents match by equals, except that any two UnknownAudioOption values
 * always count as unchanged.
 */
package app.audio.output

import androidx.recyclerview.widget.DiffUtil
import audio.route.AudioOption
import audio.route.EarpieceAudioOption
import audio.route.HeadsetAudioOption
import audio.route.SpeakerAudioOption
import audio.route.UiBluetoothAudioOutput
import audio.route.UnknownAudioOption

object AudioOutputDiffCallback : DiffUtil.ItemCallback<AudioOption>() {
    override fun areItemsTheSame(
        oldItem: AudioOption,
        newItem: AudioOption
    ) = (oldItem.route == newItem.route)

    override fun areContentsTheSame(
        oldItem: AudioOption,
        newItem: AudioOption
    ): Boolean {
        return when (oldItem) {
            is SpeakerAudioOption -> oldItem == newItem
            is UiBluetoothAudioOutput -> oldItem == newItem
            is HeadsetAudioOption -> oldItem == newItem
            is EarpieceAudioOption -> oldItem == newItem
            is UnknownAudioOption -> newItem is UnknownAudioOption
            else -> oldItem == newItem
        }
    }
}
