package app.voip.click

import android.view.View
import app.audio.output.AudioOutputListAdapter
import audio.route.AudioOption

/**
 * A row of the audio output list (DispatchingClickListener kind 25, split out): hands its option to the adapter's
 * onItemSelected.
 */
class AudioOptionClickListener(
    private val adapter: AudioOutputListAdapter,
    private val option: AudioOption,
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.onItemSelected?.invoke(option)
    }
}
