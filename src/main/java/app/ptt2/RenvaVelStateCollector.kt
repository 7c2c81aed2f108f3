/*
 * Keeps the channel call's options button in step with the view model's showOptionMenu flow. Each
 * emitted value is joined with the reach-back flags read at that moment, the result is logged, and
 * the button is shown or hidden. Changes to the reach-back flags alone do not update the button;
 * it updates only when showOptionMenu emits.
 */
package app.ptt2

import logging.LogHelper
import android.util.Pair
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import text.StringFormatter
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.collectLatest

class RenvaVelStateCollector(val activity: ChannelCallActivity) {

    suspend fun run() {
        // collectLatest cancels an unfinished block when a newer value arrives, so only the latest
        // value is applied.
        activity.viewModel.showOptionMenu.collectLatest { it ->
            // The options menu is shown when forced, or when reach-back is allowed for this channel
            val visible = it ||
                (activity.viewModel.isRenvaVelAllowed.value && activity.viewModel.isChannelRenvaVelAllowed.value)
            LogHelper.logValue(
                "optionMenuVisibilityState: ",
                visible,
                STWLoggerHelper.LOGGER,
                Pair.create("ChannelCallActivity", "initEvents"),
                "CHANNEL_CALL"
            )
            val channelCallView = activity.channelCallView
            // A reach-back partner never sees the button, even when the menu would be visible.
            val showButton = visible && !activity.viewModel.isRenvaVelPartner
            (channelCallView.binding.optionsMenuButton as AppCompatImageButton).visibility =
                if (showButton) View.VISIBLE else View.GONE
        }
    }
}
