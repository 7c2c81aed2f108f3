package calling.ui;

/**
 * Returned by CallingView.createController and AmbientListeningViewContract.createDialog.
 */
public interface CallConnectionView {

    void onConnected();

    void onDisconnected();
}
