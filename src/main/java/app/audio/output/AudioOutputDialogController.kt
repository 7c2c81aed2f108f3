/*
 * Wraps an AudioOutputOptionDialog so callers can refresh its option list or close it once it is
 * on screen. The companion's show builds the dialog, a vertical RecyclerView and an
 * AudioOutputListAdapter, and links them by storing the adapter in the dialog's outputOptions. The
 * controller's submitList reaches the adapter only through that field, so it has no effect until
 * show, or other code, has set it.
 */
package app.audio.output

import android.content.Context
import android.util.Pair
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.dispatch3.DispatchLambda

import audio.route.AudioOption

import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class AudioOutputDialogController(val dialog: AudioOutputOptionDialog) {
    private val log
        get() = STWLoggerHelper.LOGGER

    /**
     * Checks isShowing first, so a repeated call, or a call after the dialog was closed elsewhere,
     * does not dismiss it again.
     */
    fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun submitList(list: List<AudioOption>) {
        log.d(Pair.create("RecycleViewConfigurator", "submitList"), "VOIP", "list: $list")
        // An empty list is dropped here and the current rows stay as they are. A non-empty list
        // goes to the adapter, which puts its title row in front.
        if (list.isNotEmpty()) {
            dialog.outputOptions?.submitList(list)
        }
    }

    companion object {
        /**
         * Shows the audio output choice over [container]: the options list, headed by the title.
         * A click dismisses the dialog, then hands the chosen option to [onSelected]. The returned
         * controller updates the list or dismisses the dialog later.
         */
        @JvmStatic
        fun show(
            context: Context,
            container: ViewGroup,
            options: List<AudioOption>,
            onSelected: (AudioOption) -> Unit
        ): AudioOutputDialogController {
            val dialog = AudioOutputOptionDialog(context, container, context.getString(R.string.setting_audio_output_title))
            val controller = AudioOutputDialogController(dialog)
            val adapter = AudioOutputListAdapter(context, dialog.themeRes, dialog.label)
            // The adapter never calls onSelected directly: each selection goes through a
            // DispatchLambda built from the handler and this controller.
            adapter.onItemSelected = { option -> DispatchLambda(26, onSelected, controller).invoke(option) }
            // This must be set before any later controller.submitList call, which reads the
            // adapter back through dialog.outputOptions.
            dialog.outputOptions = adapter
            val list = RecyclerView(context)
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = adapter
            dialog.setView(list)
            // The list is filled before show, so the first frame already holds the title row plus
            // the given options.
            adapter.submitList(options)
            dialog.show()
            return controller
        }
    }
}
