package app.ixnotro;

import app.flow.dispatch.AutoResponseStateFlow;
import app.flow.dispatch.BooleanStateFlow;
import app.flow.dispatch.FlowKt;
import app.flow.dispatch.MutableStateFlow;
import closeables.CloseableCoroutineScope;

import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi;

import voip.viewmodel.DisposableViewModel;

import java.util.ArrayList;

/**
 * Holds call forwarding state; each mutable flow is paired with a wrapper built on the same flow.
 */
public final class FeatureViewModel extends DisposableViewModel {

    public final AutoResponseStateFlow<Integer> forwardingTypeFlow;

    public final AutoResponseStateFlow<ArrayList<CallForwardingProfile>> defaultProfilesFlow;

    public final AutoResponseStateFlow<ArrayList<CallForwardingProfile>> profilesFlow;

    public final MutableStateFlow<Integer> forwardingType;

    public final MutableStateFlow<ArrayList<CallForwardingProfile>> defaultProfiles;

    public final MutableStateFlow<ArrayList<CallForwardingProfile>> profiles;

    /**
     * Each call builds a new flow tied to the view model scope, so it stops when the view model is
     * cleared.
     */
    public final BooleanStateFlow observeVoiceMailFeatures() {
        FeatureViewModel viewModel = this;
        CloseableCoroutineScope viewModelScope = androidx.lifecycle.ViewModelKt.getViewModelScope(this);
        STWMessagesApi stwClient = STWMessagesApi.INSTANCE;
        return stwClient.getAllowedFeaturesAsFlow(
                "voice.mail.feature.changed",
                viewModelScope,
                new DisposableCollector(viewModel, 1)
        );
    }

    public FeatureViewModel() {
        // Zero is the forwarding type until a loader writes the value read from the call manager.
        this.forwardingType = FlowKt.mutableStateFlow(0);
        // Each wrapper is built right after its flow, and both fields share the same underlying
        // state.
        this.forwardingTypeFlow = new AutoResponseStateFlow(this.forwardingType);

        this.defaultProfiles = FlowKt.mutableStateFlow(new ArrayList());
        this.defaultProfilesFlow = new AutoResponseStateFlow(this.defaultProfiles);

        this.profiles = FlowKt.mutableStateFlow(new ArrayList());
        this.profilesFlow = new AutoResponseStateFlow(this.profiles);
    }

}
