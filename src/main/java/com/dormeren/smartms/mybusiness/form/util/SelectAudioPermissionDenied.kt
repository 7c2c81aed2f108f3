/*
 * Handles the case its log text calls don't ask again for the selectAudio storage request: it logs
 * that case and shows a PermissionUtil2 dialog with the storage rationale.
 */
package com.dormeren.smartms.mybusiness.form.util

import android.app.Activity
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.teamontherun.R

import app.util.PermissionUtil2

/**
 * Implements (Array<String>) -> Unit, so an instance can be passed wherever a callback taking the
 * permission array is expected.
 */
private class SelectAudioPermissionDenied(private val activity: Activity): (Array<String>) -> Unit {
    override fun invoke(permissions: Array<String>) {
        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "selectAudio"), "MY_BUSINESSWIDGET") { "Read external storage permission is denied, the user has checked the Don't ask again." }
        PermissionUtil2.showRequestPermissionDialog(activity, arrayOf(activity.getString(R.string.require_permission_storage)), 0, null)
    }
}
