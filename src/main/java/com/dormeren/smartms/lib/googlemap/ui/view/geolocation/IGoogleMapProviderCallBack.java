package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import android.content.Context;

import com.dormeren.smartms.lib.template.map.ISearchLocation;

public interface IGoogleMapProviderCallBack<T> {
    /**
     * Searches for a place matching the given query
     *
     * @param query          target address
     * @param context        current context
     * @param currentPositon the current passed address
     */
    void searchForPlace(String query, Context context, ISearchLocation currentPositon);

    /**
     * Downloads a location attachment file to the device.
     *
     * @param context      the android context of the caller
     * @param latitude     target latitude
     * @param longitude    target longitude
     * @param target       the path or URL of the file to be downloaded
     * @param overwriteOld whether to overwrite the existing file or not
     * @return The path to the downloaded file
     */
    String downloadAttachmentLocation(Context context, double latitude, double longitude, String target, boolean overwriteOld);
}
