/*
 * Adapts a permission dialog to two lambdas: allowing runs success and denying runs error.
 */
package com.dormeren.smartms.messaging.util

import app.util.PermissionDialogCallback

class CheckPermissionCallbackA(private val error: () -> Unit, private val success: () -> Unit) :
    PermissionDialogCallback {

    override fun onCallbackAllowPermissionDialog() {
        success.invoke()
    }

    override fun onCallbackDeniedPermissionDialog() {
        error.invoke()
    }

}
