/*
 * Transfer view callbacks plus updates of the accept button UI state.
 */
package calling.ui;

import app.calltype.AcceptButtonUiState;

public interface CallInfoView extends TransferCallView {

    void onAcceptButtonChanges(AcceptButtonUiState acceptButtonUiStates);
}
