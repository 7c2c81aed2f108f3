/*
 * Runs once calendar permission is granted in the selectEvent flow: it logs, then launches
 * CalendarViewActivity through initializeActivityResultLauncher with the key and onResult captured
 * at construction.
 */
package com.dormeren.smartms.mybusiness.form.util

import android.app.Activity
import android.content.Intent
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.CalendarViewActivity

import utils.initializeActivityResultLauncher

private class SelectEventPermissionGranted(private val activity: Activity, private val key: String, private val onResult: (Intent?) -> Unit): () -> Unit {
    override fun invoke() {
        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "selectEvent"), "MY_BUSINESSWIDGET") { "Calendar permission is allowed" }
        val intent = Intent(activity, CalendarViewActivity::class.java)
        // Returning the Unit result simply ends invoke after the hand-off.
        return intent.initializeActivityResultLauncher(activity, key, onResult)
    }
}
