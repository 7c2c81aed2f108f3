/*
 * While the channel call activity is resumed, joins a feature-allowed flow with the direct-mode
 * availability flow and passes each pair of values to collectChannelCallState, which updates the
 * call buttons.
 */
package app.ptt2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.voip.viewmodel.FeatureAllowedCallback
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class LifecycleResumeCollector(val activity: ChannelCallActivity) {

    suspend fun run() {
        // The block is cancelled when the activity drops below RESUMED and runs again on each
        // resume, so the feature flow is requested anew each time.
        activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            val viewModel = activity.viewModel
            val allowedFeaturesAsFlow = STWCallApi.getAllowedFeaturesAsFlow(
                "direct.mode.voip.feature.allowed",
                viewModel.viewModelScope,
                FeatureAllowedCallback(viewModel, 22)
            )
            // combine emits nothing until both flows have a value, then emits again each time
            // either one changes.
            combine(allowedFeaturesAsFlow, activity.viewModel.isDirectModeAvailable) { it, it1 ->
                collectChannelCallState(activity, it, it1)
            }.collect()
        }
    }
}
