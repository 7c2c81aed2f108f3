/*
 * Collects the button's channel tail time durations and hands each one to a new
 * ChannelDurationCollector; collectLatest cancels the earlier handling when a newer duration
 * arrives.
 */
package app.ptt6

import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton
import kotlinx.coroutines.flow.collectLatest

class PttStateCollector2(
    private val lifecycleOwner: LifecycleOwner,
    private val button: MvvmPTTButton,
) {
    suspend operator fun invoke() {
        button.uiData?.channelTailTimeDuration?.collectLatest {
            ChannelDurationCollector(lifecycleOwner, button).invoke(it)
        }
    }
}
