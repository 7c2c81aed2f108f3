package calling.ui;

public interface AmbientListeningViewContract extends BaseCallback {
    /**
     * The returned object only needs onConnected and onDisconnected.
     */
    CallConnectionView createDialog(String fileName, String errorMessage);

    void showDialog(String error);
}
