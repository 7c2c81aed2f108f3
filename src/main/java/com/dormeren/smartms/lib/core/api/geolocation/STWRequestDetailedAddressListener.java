package com.dormeren.smartms.lib.core.api.geolocation;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * Told the address found for a position split in its parts, or the error.
 */
public interface STWRequestDetailedAddressListener extends STWCallback<GeolocationError> {

    void onComplete(String completeAddress, String city, String state, String country, String postCode);
}
