package com.dormeren.smartms.lib.core.api.call;

/**
 * Callback to notify user when permissions required are request.
 */
public interface STWRequestPermissionCallBack {
    /**
     * Callback triggered when the permission request result is available.
     */
    void onRequestPermissionResult(String[] permissions);
}
