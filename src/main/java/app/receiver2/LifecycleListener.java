package app.receiver2;

/**
 * A listener interface for receiving application lifecycle events.
 */
public interface LifecycleListener {
    /**
     * The application went background.
     */
    void onBackground();
    /**
     * The application returned to the foreground.
     */
    void onForeground();
}
