package com.dormeren.smartms.lib.core.api.geolocation;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * Told when the tracking of the device location starts or stops, or when the device must be woken
 * up to locate it.
 */
public interface STWTrackingDeviceLocationListener extends STWCallback<Error> {

    void onGeolocWakeupDeviceNeeded();

    void onStartTrackingDeviceLocation();

    void onStopTrackingDeviceLocation();
}
