package ambient;

/**
 * Shows or hides the connecting state of the call screen.
 */
public interface CallControlsContract {
    void showConnecting(boolean isConnecting);
}
