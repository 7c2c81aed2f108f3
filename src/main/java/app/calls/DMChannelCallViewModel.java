package app.calls;

import Fn.K0_2;
import Fn.s0_2;

import app.brarotec.DMChannelRepository;

import voip.viewmodel.BaseVoipGroupViewModel;

public final class DMChannelCallViewModel extends BaseVoipGroupViewModel {
    public final DMChannelRepository host;
    public final s0_2 contactState;
    public final K0_2 uiState;
    public final s0_2 pushButtonState;
    public final s0_2 participantCount;
    public final s0_2 callMode;
    public final s0_2 sessionState;
    public final s0_2 recordingState;

    public DMChannelCallViewModel(DMChannelRepository dMChannelRepository) {
        super(dMChannelRepository);
        // These fields reference the repository's own flow objects. uiState is the repository's
        // mutable flow, so writes through it change the repository's state.
        this.host = dMChannelRepository;
        this.contactState = dMChannelRepository.contactState;
        this.uiState = dMChannelRepository.mutableUiState;
        this.pushButtonState = dMChannelRepository.pushButtonState;
        this.participantCount = dMChannelRepository.participantCount;
        this.callMode = dMChannelRepository.callMode;
        this.sessionState = dMChannelRepository.sessionState;
        this.recordingState = dMChannelRepository.recordingState;
    }
}
