/*
 * Gives a channel call screen the repository's channel and emergency state flows, plus its own
 * enabled flag that starts at true. A coroutine launched at construction runs ChannelSyncCoroutine
 * in the view model scope.
 */
package app.calls;

import kotlin.coroutines.EmptyCoroutineContext;

import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.CoroutineStart;

import app.brarotec.ChannelRepository;

import app.ptt.viewmodel.PttInviteViewModel;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

public final class ChannelCallViewModel extends PttInviteViewModel {
    public final MutableStateFlow enabledFlow;
    public final StateFlow enabledState;
    public final MutableStateFlow outputState;
    public final StateFlow pendingState;
    public final ChannelRepository host;

    public ChannelCallViewModel(ChannelRepository channelRepository) {
        super(channelRepository);
        this.host = channelRepository;
        // These are references to the repository's own flows, so both sides see the same values.
        this.pendingState = channelRepository.channelState;
        this.outputState = channelRepository.emergencyStateFlow;
        // Starts as true; readers get the read-only enabledState view, while enabledFlow stays
        // writable for code holding this view model.
        MutableStateFlow stateOf = StateFlowKt.MutableStateFlow(Boolean.TRUE);
        this.enabledFlow = stateOf;
        this.enabledState = FlowKt.asStateFlow(stateOf);
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChannelSyncCoroutine(this, null));
    }
}
