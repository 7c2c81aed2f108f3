package com.dormeren.smartms.lib.core.api.geolocation;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;

import java.util.ArrayList;

/**
 * Told the places found for a search, or the error.
 */
public interface STWSearchPlaceListener extends STWCallback<GeolocationError> {

    void onComplete(ArrayList<LocationAttachment> places);
}
