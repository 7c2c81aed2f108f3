/*
 * Handles a granted storage permission in the selectAudio flow: it logs, then starts a picker for
 * openable audio content on the held activity, or only logs when no activity was given.
 */
package com.dormeren.smartms.mybusiness.form.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

private class SelectAudioPermissionGranted(
    private val activity: Activity?
) : () -> Unit {
    override fun invoke() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MyGalneLiaUtil",
                "selectAudio"
            ), "MY_BUSINESSWIDGET"
        ) { "Read external storage permission is allowed" }
        if (activity == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "IntentUtil",
                    "openAudio"
                ), "ATTACHMENT"
            ) { "openAudio error !" }
        } else {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.type = "audio/*"
            try {
                // The result arrives through the activity's onActivityResult, matched by request
                // code 1810, not through a result launcher. An ActivityNotFoundException is only
                // logged with its message.
                activity.startActivityForResult(intent, 1810)
            } catch (e: ActivityNotFoundException) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        "IntentUtil",
                        "openAudio"
                    ), e,
                    "ATTACHMENT",
                    e.message
                )
            }
        }
    }
}
