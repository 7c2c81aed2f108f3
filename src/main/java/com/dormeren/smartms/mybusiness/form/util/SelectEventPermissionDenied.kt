/*
 * Handles the case its log text calls don't ask again for the selectEvent calendar request: it
 * logs that case and shows the calendar rationale dialog.
 */
package com.dormeren.smartms.mybusiness.form.util

import android.app.Activity
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.teamontherun.R

import app.util.PermissionUtil2

/**
 * Implements (Array<String>) -> Unit; the dialog text is always the calendar string, whatever
 * permissions are passed.
 */
private class SelectEventPermissionDenied(private val activity: Activity): (Array<String>) -> Unit {
    override fun invoke(permissions: Array<String>) {
        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "selectEvent"), "MY_BUSINESSWIDGET") { "Calendar permission is denied, the user has checked the Don't ask again." }
        PermissionUtil2.showRequestPermissionDialog(activity, arrayOf(activity.getString(R.string.require_permission_calendar)), 0, null)
    }
}
