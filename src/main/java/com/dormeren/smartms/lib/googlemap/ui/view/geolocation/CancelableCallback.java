package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import com.google.android.gms.maps.GoogleMap;

/**
 * Redeclares the two callbacks of a_2 only to give them documentation; it adds no methods of its
 * own.
 */
public interface CancelableCallback extends GoogleMap.CancelableCallback {
    /**
     * Invoked when a cancel occurs.
     */
    @Override
    void onCancel();

    /**
     * Invoked when an animation finishes successfully.
     */
    @Override
    void onFinish();
}
