/*
 * Only logs when the storage request in the selectAudio flow is rejected; as an object, it is one
 * shared instance.
 */
package com.dormeren.smartms.mybusiness.form.util

import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

private object SelectAudioPermissionRejected: () -> Unit {
    override fun invoke() {
        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "selectAudio"), "MY_BUSINESSWIDGET") { "Read external storage is not granted, the user has rejected the request" }
    }
}
