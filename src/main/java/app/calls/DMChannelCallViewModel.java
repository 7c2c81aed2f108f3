/*
 * Hands a direct-message call screen the repository's call flows: contact, UI state, push button,
 * participant count, call mode, session and recording. It keeps only these references and passes
 * the repository to its base class.
 */
package app.calls;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

import app.brarotec.DMChannelRepository;

import voip.viewmodel.BaseVoipGroupViewModel;

public final class DMChannelCallViewModel extends BaseVoipGroupViewModel {
    public final DMChannelRepository host;
    public final StateFlow contactState;
    public final MutableStateFlow uiState;
    public final StateFlow pushButtonState;
    public final StateFlow participantCount;
    public final StateFlow callMode;
    public final StateFlow sessionState;
    public final StateFlow recordingState;

    public DMChannelCallViewModel(DMChannelRepository dMChannelRepository) {
        super(dMChannelRepository);
        this.host = dMChannelRepository;
        this.contactState = dMChannelRepository.contactState;
        // Read through a getter and mutable, so writes here change the repository's own flow.
        this.uiState = dMChannelRepository.get_callUiState();
        this.pushButtonState = dMChannelRepository.pushButtonState;
        this.participantCount = dMChannelRepository.participantCount;
        this.callMode = dMChannelRepository.callMode;
        this.sessionState = dMChannelRepository.sessionState;
        this.recordingState = dMChannelRepository.recordingState;
    }
}
