/*
 * When the call becomes ready, tells the ambient ringing view whether dispatcher management
 * applies: true only if dispatching is allowed, the channel is not shared and the active call is
 * outgoing.
 */
package app.voip5

import android.util.Pair
import calling.ui.AmbientRingingContract
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class CallReadyCollector(
    private val activity: BaseVoipActivity
) {
    suspend fun collect(isCallReady: Boolean) {
        val logger = STWLoggerHelper.LOGGER
        logger.i(
            Pair.create("BaseVoipActivity", "listenForEvents"),
            "VOIP",
            "isCallReady $isCallReady, isDispatcher: ${activity.baseVoipViewModel.isDispatcherAllowed().value}, isSharedChannel: ${activity.baseVoipViewModel.isSharedChannel}, isCallIn: ${activity.baseVoipViewModel.getActiveCall()?.isCallIn()}"
        )

        // With no active call, `isCallIn() == false` compares null to false and yields false. For
        // example, allowed=true, shared=false and an outgoing call gives true.
        if (isCallReady) {
            (activity.getBaseVoipView() as AmbientRingingContract)
                    .onDispatcherManagerStatusChanges(activity.baseVoipViewModel.isDispatcherAllowed().value
                            && !activity.baseVoipViewModel.isSharedChannel
                            && activity.baseVoipViewModel.getActiveCall()?.isCallIn() == false)
        }
    }
}
