/*
 * Builds a table that maps each GeolocationErrorReason ordinal to a fixed case number from 1 to
 * 16. It is filled once, when the class initializes, and published through one public static array
 * that callers index by ordinal.
 */
package app.signal;

import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.GeolocationErrorReason;

public abstract class GeolocationErrorReasonMap {
    /**
     * Indexed by ordinal(); an entry of 0 means the constant has no case number. Example: the
     * entry at GEOLOCATION_ERROR_NOT_ACCURATE.ordinal() holds 3.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$lib$core$api_ktx$geolocation$model$GeolocationErrorReason;

    static {
        // The array is sized from values().length, so any ordinal of the enum at runtime is a
        // valid index, even if the enum has more constants than the sixteen listed.
        int[] ordinals = new int[GeolocationErrorReason.values().length];
        // Each assignment is wrapped in its own try, so a NoSuchFieldError for a constant missing
        // from the enum at runtime skips only that entry and the rest still fill.
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_APP_NOT_INSTALLED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_FEATURE_NOT_ALLOWED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_NOT_ACCURATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_RETRIEVAL_TIMEOUT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.APPLICATION_SUSPENDED_ACTIVE_PERMISION_ENABLED_BACKGROUND.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.APPLICATION_SUSPENDED_ACTIVE_PERMISION_DISABLED_BACKGROUND.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.APPLICATION_SUSPENDED_ALWAYS_PERMISION_ENABLED_BACKGROUND.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.APPLICATION_SUSPENDED_ALWAYS_PERMISION_DISABLED_BACKGROUND.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_APPLICATION_SUSPENDED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_LOCATION_SERVICE_DISABLED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_DEVICE_TURNED_OFF.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_OUTSIDE_TRACKING_RULE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_LOCATION_APP_DISABLED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_DEVICE_IDLE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_DEVICE_NOT_READY.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[GeolocationErrorReason.GEOLOCATION_ERROR_FAKE_LOCATION.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        // The field is assigned after every entry is written, so readers see the finished table.
        $SwitchMap$com$dormeren$smartms$lib$core$api_ktx$geolocation$model$GeolocationErrorReason = ordinals;
    }
}
