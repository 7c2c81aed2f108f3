package com.dormeren.smartms.lib.core.api.geolocation;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * Told the address found for a position, or the error.
 */
public interface STWRequestAddressListener extends STWCallback<GeolocationError> {

    void onComplete(String address);
}
