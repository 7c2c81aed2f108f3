package app.ptt6

import app.ptt3.PttState
import android.util.Pair
import app.ptt3.OffState
import app.ptt3.PttQueueState
import app.ptt3.PttUiData
import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

class PttQueueStateCollector(
    private val button: MvvmPTTButton,
    private val pttState: PttUiData
) : FlowCollector<PttQueueState?> {

    /**
     * Null values and OffState are logged like any other state; a null state is not rendered.
     */
    override suspend fun emit(value: PttQueueState?) {
        val state = value.let {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MvvmPTTButton", "onLifecycleOwnerAttached"),
                "VOIP_PTT", "pttQueueState :  $it"
            )
            if (it == OffState.INSTANCE) {
                // the off state takes no extra step here
            }
            it
        }
        // only states 3 and 2 get the queue state rendered
        if ((pttState.pttStateFlow.value as? PttState)?.type == 3 || (pttState.pttStateFlow.value as? PttState)?.type == 2) {
            // The status is read from the flow's current value at emit time, not when this
            // collector was created.
            state?.let { button.renderEffect(it) }
        }
    }
}
