package com.dormeren.smartms.lib.core.api.geolocation;

/**
 * Error type of the beacon service calls: a code and a message.
 */
public class BeaconError extends com.dormeren.smartms.lib.core.api.Error {

    public BeaconError(int code, String message) {
        super(code, message);
    }
}
