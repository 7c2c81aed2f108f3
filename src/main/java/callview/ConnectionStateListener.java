package callview;

/**
 * Call view that shows the boolean the call's allowed-features flow carries (BaseVoipActivity
 * collects it through ConnectionStateCollector when the view implements this).
 */
public interface ConnectionStateListener {
    void onConnectionStateChanged(boolean value);
}
