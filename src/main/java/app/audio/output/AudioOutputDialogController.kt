package app.audio.output

import android.util.Pair

import audio.route.AudioOption

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class AudioOutputDialogController(val dialog: AudioOutputDialog) {
    private val log
        get() = STWLoggerHelper.LOGGER

    fun dismiss() {
        // Guards against dismissing a dialog that is not showing.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun submitList(list: List<AudioOption>) {
        log.d(Pair.create("RecycleViewConfigurator", "submitList"), "VOIP", "list: $list")
        // Empty lists are ignored and the previous entries stay on screen.
        if (list.isNotEmpty()) {
            // The adapter adds its header to whatever is submitted here.
            dialog.adapter?.submitList(list as MutableList<AudioOption>)
        }
    }
}
