/*
 * Handles one dispatcher-allowed value. It logs the current state, then updates the ambient
 * ringing view's dispatcher status from that value, the shared-channel flag and the call
 * direction.
 */
package app.voip5

import android.util.Pair
import calling.ui.AmbientRingingContract
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class DispatcherStateCollector(
        private val activity: BaseVoipActivity
) {
    suspend fun collect(isDispatcherAllowed: Boolean) {
        val logger = STWLoggerHelper.LOGGER
        logger.i(
                Pair.create("BaseVoipActivity", "listenForEvents"),
                "VOIP",
                "isDispatcher: ${activity.baseVoipViewModel.isDispatcherAllowed().value}, isSharedChannel: ${activity.baseVoipViewModel.isSharedChannel}, isCallIn: ${activity.baseVoipViewModel.getActiveCall()?.isCallIn()}"
        )
        // With no active call, nothing reaches the view. CallReadyCollector sends false in that
        // case instead. The received parameter is used here, not the flow's current value, though
        // the log prints the latter.
        activity.baseVoipViewModel.getActiveCall()?.let {
            (activity.getBaseVoipView() as AmbientRingingContract)
                    .onDispatcherManagerStatusChanges(isDispatcherAllowed
                            && !activity.baseVoipViewModel.isSharedChannel
                            && !it.isCallIn()
                    )
        }
    }
}
