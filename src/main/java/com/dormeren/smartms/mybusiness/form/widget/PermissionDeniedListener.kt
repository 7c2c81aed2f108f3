/*
 * Callback passed as the denied listener in BarcodeWidget's camera permission request. It logs,
 * then shows PermissionAlert with the camera permission message. The permission names it receives
 * are ignored, and 0 and null are passed to the alert unchanged.
 */
package com.dormeren.smartms.mybusiness.form.widget

import android.app.Activity
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.teamontherun.R
import permission.PermissionAlert

class PermissionDeniedListener(private val activity: Activity) : (Array<String>) -> Unit {
    override fun invoke(p0: Array<String>) {
        STWLoggerHelper.LOGGER.d(Pair.create("BarcodeWidget", "requestPermissionResult"), "MY_BUSINESSWIDGET", "access to the camera is denied, the user has checked the Don't ask again.")
        PermissionAlert.show(
            activity,
            arrayOf(activity.getString(R.string.require_permission_camera)),
            0,
            null
        )
    }

}
