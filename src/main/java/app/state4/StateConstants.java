package app.state4;

/**
 * Six distinct instances compared by identity; they hold no fields, so only reference equality
 * tells them apart.
 */
public final class StateConstants {

    public static final StateConstants STATE_A = new StateConstants();
    public static final StateConstants STATE_B = new StateConstants();
    public static final StateConstants STATE_C = new StateConstants();
    public static final StateConstants STATE_D = new StateConstants();
    public static final StateConstants STATE_E = new StateConstants();
    public static final StateConstants STATE_F = new StateConstants();
}
