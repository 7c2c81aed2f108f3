package callview;

import app.calltype.AcceptButtonUiState;
import calling.ui.AmbientInflateContract;

/**
 * Video call view's call buttons (VoIPVideoCallView): the go-to-conversation shortcut, the accept
 * button state, and, as an AmbientInflateContract, the accept button dimmed while another call is
 * ongoing (BaseVoipActivity's OutgoingCallCollector).
 */
public interface CallButtonsView extends AmbientInflateContract {
    void onGoToConversationChange(boolean goToConversationEnable);

    void onAcceptButtonChanges(AcceptButtonUiState acceptButtonUiStates);
}
