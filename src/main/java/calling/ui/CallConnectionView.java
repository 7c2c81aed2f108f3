package calling.ui;

/**
 * Returned by CallingView.createController and AmbientListeningViewContract.createDialog: told
 * when the call connects and when it reconnects.
 */
public interface CallConnectionView {

    void onConnected();

    void onReconnected();
}
