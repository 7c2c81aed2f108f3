/*
 * The incoming event is ignored; only the constructor's switch picks the branch, and the audio
 * branch reads its holders from the AttachmentAudioPlayer singleton.
 */
package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import app.attachment6.AttachmentAudioPlayer
import com.dormeren.smartms.lib.core.data.item.AttachmentAudioSessionHolder

/**
 * Event listener that either pauses the instant replay audio sessions or marks
 * the view model as busy, depending on [switch].
 */
class SessionEventHandler(
  private val viewModel: SearchViewModel,
  private val switch: Int
) : STWEventListener<STWEvent> {

  override fun onEvent(stwEvent: STWEvent) {
    when (switch) {
      0 -> {
        val instance = AttachmentAudioPlayer.getInstance()
        @Suppress("UNCHECKED_CAST")
        val holders = instance.holders as Map<String, AttachmentAudioSessionHolder>

        var key: String? = null
        // Leaves key as the last instant-replay holder's key in iteration order, or null if there
        // is none.
        holders.also { map -> map.keys.forEach { if (map[it]?.isForInstantReplay == true) key = it } }

        holders.forEach { (keys, value) ->
          if (value.isForInstantReplay) {

            // Only that last holder gets true; with instant-replay keys a then b, a gets false and
            // b gets true.
            value.pauseAudio(keys == key)
          }
        }
      }
      else -> {
        viewModel.busyState.value = true
      }
    }
  }

}
