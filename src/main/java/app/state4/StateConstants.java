package app.state4;

/**
 * Six distinct instances compared by identity; they hold no fields, so only reference equality
 * tells them apart. Five are the camera error codes the camera3 loaders put in a MessageError, named
 * as those read them (nothing compares them against one another, so which unnamed slot each took is
 * not readable); the sixth is read nowhere.
 */
public final class StateConstants {

    public static final StateConstants OUTPUT_SIZE_FAILED = new StateConstants();
    public static final StateConstants CAPTURE_FAILED = new StateConstants();
    public static final StateConstants START_FAILED = new StateConstants();
    public static final StateConstants RELEASE_FAILED = new StateConstants();
    public static final StateConstants RECORDING_ERROR = new StateConstants();
    public static final StateConstants CAMERA_UNAVAILABLE = new StateConstants();
    public static final StateConstants STATE_F = new StateConstants();
}
