package com.dormeren.smartms.lib.core.api.call;

/**
 * Listener to notify user when permissions required are request.
 */
public interface STWRequestPermissionListener {
    /**
     * Callback triggered when some permissions are declined and need to be requested.
     * You should request them then call the {@link STWRequestPermissionCallBack#onRequestPermissionResult(String[])} to signal
     * to the owner that the request is finished.
     */
    void onCheckRequestPermission(String[] permissions, STWRequestPermissionCallBack stwRequestPermissionCallBack);
}
