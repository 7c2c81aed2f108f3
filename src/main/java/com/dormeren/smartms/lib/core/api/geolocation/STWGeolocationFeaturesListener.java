package com.dormeren.smartms.lib.core.api.geolocation;

import java.util.List;

/**
 * Told when the geolocation features or settings of the account change.
 */
public interface STWGeolocationFeaturesListener {

    void onGeolocationStatusChanged(int status);

    void onTrackingParamsChanged(long params, long minDistance);

    void onDistanceBasedLocationFeatureChanged();

    void onWakeUpDeviceFeatureChanged(boolean isFeatureEnabled);

    void canChangeGeolocationStatus(boolean canChange);

    void onGeolocationGpsOnlyChanged(boolean gpsOnly);

    void onGeolocationTrackingRulesChanged(List<?> rules);

    void onMapProviderChanged(long provider);
}
