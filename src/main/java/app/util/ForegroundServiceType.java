package app.util;

/**
 * The foreground service type a service starts with (UiHelpers.startForegroundCompat).
 */
public enum ForegroundServiceType {
    FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE,
    PHONE_CALL
}
