package app.util2

import app.hardware.HardwareMainManager
import app.util.PermissionDialogCallback

/**
 * Callback of the app's own Bluetooth permission dialog that HardwareMainManager shows (request
 * code 882): whatever the user answers, HardwareMainManager.permissionRequested is cleared, as the
 * original callback (kept in the merged app.util2.UploadHelper) does.
 */
class PermissionRequestListener : PermissionDialogCallback {

    override fun onCallbackAllowPermissionDialog() {
        HardwareMainManager.permissionRequested = false
    }

    override fun onCallbackDeniedPermissionDialog() {
        HardwareMainManager.permissionRequested = false
    }
}
