package com.dormeren.smartms.lib.core.api.geolocation;

/**
 * Error type of the geolocation calls: a code and a message.
 */
public class GeolocationError extends com.dormeren.smartms.lib.core.api.Error {

    public GeolocationError(int code, String message) {
        super(code, message);
    }
}
