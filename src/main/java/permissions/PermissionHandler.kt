package permissions

/**
 * Told when every permission of a RequestMultiplePermissions result was granted
 * (app.app.callback.SwitchCallbackAdapter's permission-result branch).
 */
interface PermissionHandler {
    fun onPermissionsGranted()
}
