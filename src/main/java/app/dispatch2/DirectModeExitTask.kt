package app.dispatch2

import app.util.DialogActionListener
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import dialogs.DialogHelper

/**
 * The direct-mode button of DMChannelCallActivity. (Kind 14 of ViewActionTask.)
 */
class DirectModeExitTask(@JvmField val activity: DMChannelCallActivity) : () -> Any? {

    override fun invoke(): Any? = run {
        val activity = activity
        // While direct mode is off a confirmation dialog is shown instead; direct mode is
        // left and the screen closed only if deactivation returns true. The on/off state is the
        // repository's direct-mode flag (re-read on direct.mode.service.started / stopped), as
        // the channel screen's twin (ChannelCallAction kind 4) reads it.
        if (!activity.viewModel.host.directModeActiveFlow.value) {
            DialogHelper.showDialog(activity, 2132017529, 2132017528, 2132017766, 2132017763, true, DialogActionListener(activity, 21), null)
        } else if (STWCallApi.activateDirectMode(false)) {
            activity.finish()
        }
        Unit
    }
}
