package calling.ui;

/**
 * Adds the single participant's connection and reconnection to the CallConnectionView callbacks.
 */
public interface CallStateListener extends CallConnectionView {

    void onParticipantConnected(String participantName);

    void onParticipantReconnecting(String participantName);

}
