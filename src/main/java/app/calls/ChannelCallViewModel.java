package app.calls;

import Cn.E_2;

import Fn.K0_2;
import Fn.s0_2;
import Fn.x0_2;

import app.brarotec.ChannelRepository;

import app.ptt.viewmodel.PttInviteViewModel;

import androidx.lifecycle.v0_2;

public final class ChannelCallViewModel extends PttInviteViewModel {
    public final K0_2 enabledFlow;
    public final s0_2 enabledState;
    public final K0_2 outputState;
    public final s0_2 pendingState;
    public final ChannelRepository host;

    public ChannelCallViewModel(ChannelRepository channelRepository) {
        super(channelRepository);
        this.host = channelRepository;
        this.pendingState = channelRepository.channelState;
        this.outputState = channelRepository.emergencyStateFlow;
        // Starts as TRUE until SyncFlowBlock label 0 writes flag1 && flag2. enabledState wraps
        // this same flow, so it sees every write.
        K0_2 stateOf = x0_2.c(Boolean.TRUE);
        this.enabledFlow = stateOf;
        this.enabledState = new s0_2(stateOf);
        // Started only after all fields are assigned.
        E_2.u(v0_2.n(this), null, null, new ChannelSyncCoroutine(this, null), 3);
    }
}
