package com.dormeren.smartms.lib.template.map;

/**
 * Told when a camera animation of the map finishes or is cancelled.
 */
public interface ICancelableCallback {

    void onFinish();

    void onCancel();
}
