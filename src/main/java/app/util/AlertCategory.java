package app.util;

/**
 * Kinds of feature that UiHelpers.canRunFeature checks before a screen is opened. The incoming
 * call, waiting call and emergency alert screens open over other apps like a call, so their
 * names stand for CALL.
 */
public enum AlertCategory {
    ALL,
    CALL,
    MESSAGE;

    public static final AlertCategory NORMAL = CALL;
    public static final AlertCategory WAITING_VOIP = CALL;
    public static final AlertCategory EMERGENCY = CALL;
}
