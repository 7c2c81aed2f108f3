package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import app.maps.a_2;

/**
 * Redeclares the two callbacks of a_2 only to give them documentation; it adds no methods of its
 * own.
 */
public interface CancelableCallback extends a_2 {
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
