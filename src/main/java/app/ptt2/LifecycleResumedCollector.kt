/*
 * While the activity is resumed, allowed-feature updates are combined with the call state and each
 * pair goes to ViewModelCollector; repeatOnLifecycle cancels collection on leaving RESUMED and
 * rebuilds the combine on resuming.
 */
package app.ptt2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.voip.viewmodel.DispatchLambda
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class LifecycleResumedCollector(private val activity: DMChannelCallActivity) {

    suspend fun collect() {
        activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // combine emits only once both flows have produced a value, then on every change of
            // either.
            combine(
                STWCallApi.getAllowedFeaturesAsFlow(
                    "direct.mode.voip.feature.allowed",
                    activity.viewModel.viewModelScope,
                    DispatchLambda(activity.viewModel, 22)
                ), activity.viewModel.callState
            ) { features, state ->
                ViewModelCollector(activity)(features, state)
            }.collect()
        }
    }
}
