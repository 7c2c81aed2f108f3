/*
 * View model behind the call-forwarding screen. It keeps three mutable flows (the forwarding type,
 * the default profiles and the user's profiles) and exposes each through a read-only StateFlow,
 * while the coroutine bodies in this package write the mutable ones. Its constructor subscribes to
 * three feature flags and launches CallForwardingLoader on IO to fill the flows. Save launches
 * CallForwardingSettingsUpdater, and clear resets the user's profiles from the defaults.
 */
package app.ixnotro;

import com.dormeren.smartms.voip.adapter.CallForwardingSettingProfile;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.CoroutineScope;

import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi;

import voip.viewmodel.DisposableViewModel;

import java.util.ArrayList;
import app.callforwarding.CallForwardSettingUtil;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class FeatureViewModel extends DisposableViewModel {

    public final StateFlow<Integer> forwardingTypeFlow;

    public final StateFlow<ArrayList<CallForwardingSettingProfile>> defaultProfilesFlow;

    public final StateFlow<ArrayList<CallForwardingSettingProfile>> profilesFlow;

    /**
     * Starts at 0 until CallForwardingLoader stores the manager's active forwarding type.
     */
    public final MutableStateFlow<Integer> forwardingType;

    public final MutableStateFlow<ArrayList<CallForwardingSettingProfile>> defaultProfiles;

    /**
     * Starts empty; clear, CallForwardingLoader and CallForwardingProfileUpdater each replace the
     * whole list rather than editing it in place.
     */
    public final MutableStateFlow<ArrayList<CallForwardingSettingProfile>> profiles;

    /** The voice-mail, call-forward-change and call-out feature flags the call-forward screen reads. */
    public final StateFlow<Boolean> voicemailAllowed;

    public final StateFlow<Boolean> allowChangeCallForwardingSettings;

    public final StateFlow<Boolean> allowOutgoingCall;

    /**
     * Save button: sends the edited profiles (type 1, from the device) on IO; CallForwardSaveCallback
     * stores them in profiles once the server accepted them.
     */
    public final void saveCallForwardingSettings(ArrayList<CallForwardingSettingProfile> settings) {
        // toStwSettingsList runs on the caller's thread when the argument is built; only the send
        // itself moves to IO.
        BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new CallForwardingSettingsUpdater(MainApplication.getContext(), null, this, CallForwardSettingUtil.toStwSettingsList(settings)));
    }

    /** Clear button: the screen's list goes back to the default profiles (a copy), saved only with Save. */
    public final void clearCallForwardingSettings() {
        // The copy keeps later edits to the profile list from altering the defaults list, which
        // both flows would otherwise share; an empty defaults list simply empties profiles.
        this.profiles.setValue(new ArrayList<>(this.defaultProfiles.getValue()));
    }

    public final StateFlow<Boolean> observeVoiceMailFeatures() {
        FeatureViewModel viewModel = this;
        CoroutineScope viewModelScope = androidx.lifecycle.ViewModelKt.getViewModelScope(this);
        STWMessagesApi stwClient = STWMessagesApi.INSTANCE;
        // Follows the same pattern as the two call feature flags in the constructor, but goes
        // through the messages API and uses DisposableCollector code 1.
        return stwClient.getAllowedFeaturesAsFlow(
                "voice.mail.feature.changed",
                viewModelScope,
                new DisposableCollector(viewModel, 1)
        );
    }

    public FeatureViewModel() {
        // The mutable flows are assigned before anything is launched, because CallForwardingLoader
        // writes to them from an IO thread as soon as it starts.
        this.forwardingType = StateFlowKt.MutableStateFlow(0);
        this.forwardingTypeFlow = FlowKt.asStateFlow(this.forwardingType);

        this.defaultProfiles = StateFlowKt.MutableStateFlow(new ArrayList());
        this.defaultProfilesFlow = FlowKt.asStateFlow(this.defaultProfiles);

        this.profiles = StateFlowKt.MutableStateFlow(new ArrayList());
        this.profilesFlow = FlowKt.asStateFlow(this.profiles);

        this.voicemailAllowed = observeVoiceMailFeatures();
        this.allowChangeCallForwardingSettings = STWCallApi.INSTANCE.getAllowedFeaturesAsFlow(
                "call.forwarding.settings.modification.voip.feature.allowed", androidx.lifecycle.ViewModelKt.getViewModelScope(this), new DisposableCollector(this, 0));
        this.allowOutgoingCall = STWCallApi.INSTANCE.getAllowedFeaturesAsFlow(
                "call.out.voip.feature.allowed", androidx.lifecycle.ViewModelKt.getViewModelScope(this), new DisposableCollector(this, 2));
        // The screen starts from the forwarding the server sent (CugSettingsRare): its type, the default profiles and the user's.
        BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new CallForwardingLoader(this, MainApplication.getContext(), null));
    }

}
