/*
 * Stateless callback for a rejected camera permission request: it only logs, so no scan starts and
 * the widget is left unchanged.
 */
package com.dormeren.smartms.mybusiness.form.widget

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

object PermissionRejectedAction : () -> Unit {
    override fun invoke() {
                STWLoggerHelper.LOGGER.d(Pair.create("BarcodeWidget", "requestPermissionResult"), "MY_BUSINESSWIDGET", "access to the camera is not granted, the user has rejected the request")
    }
}
