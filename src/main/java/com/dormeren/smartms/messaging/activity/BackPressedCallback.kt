/*
 * Registered disabled; once enabled, each back press is forwarded to the activity's backPressed
 * method.
 */
package com.dormeren.smartms.messaging.activity

import androidx.activity.OnBackPressedCallback

class BackPressedCallback(private val activity: BaseMessageActivity) : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
        activity.backPressed()
    }
}
