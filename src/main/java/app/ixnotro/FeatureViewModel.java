package app.ixnotro;

import com.dormeren.smartms.voip.adapter.CallForwardingSettingProfile;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.CoroutineScope;

import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi;

import voip.viewmodel.DisposableViewModel;

import java.util.ArrayList;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Holds call forwarding state; each mutable flow is paired with a wrapper built on the same flow.
 */
public final class FeatureViewModel extends DisposableViewModel {

    public final StateFlow<Integer> forwardingTypeFlow;

    public final StateFlow<ArrayList<CallForwardingSettingProfile>> defaultProfilesFlow;

    public final StateFlow<ArrayList<CallForwardingSettingProfile>> profilesFlow;

    public final MutableStateFlow<Integer> forwardingType;

    public final MutableStateFlow<ArrayList<CallForwardingSettingProfile>> defaultProfiles;

    public final MutableStateFlow<ArrayList<CallForwardingSettingProfile>> profiles;

    /**
     * Each call builds a new flow tied to the view model scope, so it stops when the view model is
     * cleared.
     */
    public final StateFlow<Boolean> observeVoiceMailFeatures() {
        FeatureViewModel viewModel = this;
        CoroutineScope viewModelScope = androidx.lifecycle.ViewModelKt.getViewModelScope(this);
        STWMessagesApi stwClient = STWMessagesApi.INSTANCE;
        return stwClient.getAllowedFeaturesAsFlow(
                "voice.mail.feature.changed",
                viewModelScope,
                new DisposableCollector(viewModel, 1)
        );
    }

    public FeatureViewModel() {
        // Zero is the forwarding type until a loader writes the value read from the call manager.
        this.forwardingType = StateFlowKt.MutableStateFlow(0);
        // Each wrapper is built right after its flow, and both fields share the same underlying
        // state.
        this.forwardingTypeFlow = FlowKt.asStateFlow(this.forwardingType);

        this.defaultProfiles = StateFlowKt.MutableStateFlow(new ArrayList());
        this.defaultProfilesFlow = FlowKt.asStateFlow(this.defaultProfiles);

        this.profiles = StateFlowKt.MutableStateFlow(new ArrayList());
        this.profilesFlow = FlowKt.asStateFlow(this.profiles);
    }

}
