package voip.viewmodel

import androidx.lifecycle.viewModelScope
import app.voip.onetoone.CallStateRepository
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

/**
 * Recomputes feature auto-start whenever video permission, allowed features, call status, pending
 * call action or the only-active-user flag changes. Chained combines fold the first four flows
 * into a Triple, which is then combined with amTheOnlyActiveUserState and passed to
 * checkFeatureAutoStart. Nothing is computed until every source flow has emitted at least once.
 */
internal object FeatureFlagsLoader {

    suspend operator fun invoke(viewModel: BaseVoIPViewModel) {
        // Throws ClassCastException unless callData is a CallStateRepository.
        val callManager = viewModel.callData as CallStateRepository

        val videoCallAllowedFlow = callManager.videoStreamAllowedState.asStateFlow()

        val allowedFlow =
            STWCallApi.getAllowedFeaturesAsFlow("broadcast.video.voip.feature.allowed", viewModel.viewModelScope) {
                viewModel.onAllowedFeaturesChanged()
            }

        // A pending VideoCall or SwitchToVideoCall forces video to count as allowed. For example,
        // a stream state of false with a pending SwitchToVideoCall gives true.
        combine(
            videoCallAllowedFlow
                .combine(allowedFlow) { videoCallIsAllowed, allowedFeatures ->
                    videoCallIsAllowed to allowedFeatures
                }
                .combine(viewModel.callStatusFlow) { (videoCallIsAllowed, allowedFeatures), callState ->
                    Triple(videoCallIsAllowed, allowedFeatures, callState)
                }
                .combine(viewModel.pendingCallStateFlow) { (videoCallIsAllowed, allowedFeatures, callState), pendingCallAction: PendingCallAction ->
                    Triple(
                        videoCallIsAllowed || pendingCallAction.isOneOf(CallAction.VideoCall, CallAction.SwitchToVideoCall),
                        allowedFeatures,
                        callState
                    )
                },
            callManager.amTheOnlyActiveUserState.asStateFlow()
        ) { (videoCallIsAllowed, allowedFeatures, callState), amTheOnlyActiveUser ->
            viewModel.checkFeatureAutoStart(videoCallIsAllowed, callState, allowedFeatures, amTheOnlyActiveUser)
        }.collect()
    }
}
