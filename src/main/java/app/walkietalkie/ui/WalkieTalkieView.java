package app.walkietalkie.ui;

import app.callstate.Signal;

import com.dormeren.smartms.call.features.walkietalkie.view.PushButtonView;

import calling.ui.BaseCallback;

/**
 * View contract for the walkie talkie push button.
 */
public interface WalkieTalkieView extends BaseCallback {

    /**
     * Get the push button view instance
     *
     * @return the push button view
     */
    PushButtonView getPushButton();

    /**
     * Set the push button state
     *
     * @param participantSignal the participant signal
     * @param isGroupPrivate    is group private type
     */
    void setPushButtonState(Signal participantSignal, boolean isGroupPrivate);
}
