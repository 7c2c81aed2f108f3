package com.dormeren.smartms.lib.template.map;

import android.content.Context;

/**
 * A map service (Google, OpenStreetMap, ArcGIS): reverse geocoding, place search and static map
 * images. Results come back through the given {@link ISearchLocation}.
 */
public interface MapProvider {

    /** Looks up the ISO country code of a position; onComplete gets the code as a String. */
    void getCountryCode(Context context, double latitude, double longitude, ISearchLocation listener);

    /** Looks up the address of a position; onComplete gets the formatted address. */
    void handleAddressFromLocation(Context context, double latitude, double longitude, ISearchLocation listener);

    /** Looks up the address fields of a position; onComplete gets a Map of field name to value. */
    void handleDetailedAddressFromLocation(Context context, double latitude, double longitude, ISearchLocation listener);

    /** Searches places matching the query; onComplete gets the list of places found. */
    void searchForPlace(Context context, String query, ISearchLocation listener);

    /** Downloads a static map image of the position; returns the file path, or null. */
    String downloadAttachmentLocation(Context context, double latitude, double longitude, String locationTitle, boolean thumbnail);
}
