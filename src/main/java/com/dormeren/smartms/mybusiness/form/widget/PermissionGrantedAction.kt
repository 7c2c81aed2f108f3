/*
 * Callback passed to the camera permission request that logs, then starts a scan on the widget. It
 * uses the activity captured when the request was made, which may be null.
 */
package com.dormeren.smartms.mybusiness.form.widget

import android.app.Activity
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class PermissionGrantedAction(private val barcodeWidget: BarcodeWidget,private val activity: Activity?) : () -> Unit {

    override fun invoke() {
        STWLoggerHelper.LOGGER.d(Pair.create("BarcodeWidget", "requestPermissionResult"), "MY_BUSINESSWIDGET", "access to the camera is allowed, open the camera")
        barcodeWidget.startBarcodeScan(activity)
    }
}
