package com.dormeren.smartms.lib.core.api.geolocation;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * Told when the tracking of the participants has started, or the error.
 */
public interface StartTrackingParticipantsCallback extends STWCallback<GeolocationError> {

    void onStartTracking();
}
