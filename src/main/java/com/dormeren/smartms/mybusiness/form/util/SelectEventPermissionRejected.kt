/*
 * Only logs when the calendar request in the selectEvent flow is rejected; as an object, it is one
 * shared instance.
 */
package com.dormeren.smartms.mybusiness.form.util

import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

private object SelectEventPermissionRejected: () -> Unit {
    override fun invoke() {
        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "selectEvent"), "MY_BUSINESSWIDGET") { "Calendar permission is not granted, the user has rejected the request" }
    }
}
