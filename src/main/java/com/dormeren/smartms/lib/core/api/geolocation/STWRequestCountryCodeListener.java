package com.dormeren.smartms.lib.core.api.geolocation;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * Told the ISO country code of the current position, or the error.
 */
public interface STWRequestCountryCodeListener extends STWCallback<Error> {

    void onComplete(String countryCodeISO);
}
