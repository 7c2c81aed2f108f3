package calling.ui;

/**
 * Returned by CallingView.setViewInCalling and AmbientListeningViewContract.setViewInRinging: told
 * when the call connects and when it reconnects.
 */
public interface CallConnectionView {

    void onConnected();

    void onReconnected();
}
