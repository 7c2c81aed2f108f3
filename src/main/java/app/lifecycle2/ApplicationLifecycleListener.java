package app.lifecycle2;

/**
 * Gets called when an activity goes from the background to foreground and vice-versa.<br>
 * All methods will be called on the main thread.
 */
public interface ApplicationLifecycleListener {

    /**
     * Gets called when the application goes foreground
     */
    void onForeground();

    /**
     * Gets called when all the application's activities have been paused
     */
    void onBackground();

}
