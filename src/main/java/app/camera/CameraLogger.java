package app.camera;

/**
 * Receives the camera library's log lines; MainApplication installs CameraLogDelegate, which
 * forwards them to the app logger.
 */
public interface CameraLogger {
    void debug(String tag, String message);

    void info(String tag, String message);

    void error(String tag, String message);
}
