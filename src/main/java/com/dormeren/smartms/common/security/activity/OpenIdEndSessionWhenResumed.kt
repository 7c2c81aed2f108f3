/*
 * Collects the end-session state only while the activity is RESUMED and passes each value to
 * handleOpenIdSessionEnd, which may clear account data.
 */
package com.dormeren.smartms.common.security.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class OpenIdEndSessionWhenResumed(private val activity: OpenIdActivity) {

    suspend fun collectWhenResumed() {
        activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            activity.openIDViewModel.openIDEndSessionState
                .collect { activity.handleOpenIdSessionEnd(it) }
        }
    }
}
