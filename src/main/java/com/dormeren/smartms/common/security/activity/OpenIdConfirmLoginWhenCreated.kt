/*
 * Collects the confirm-login state while the activity is at least CREATED and passes each value to
 * handleOpenIdLoginConfirmation; repeatOnLifecycle restarts the collect whenever CREATED is
 * reached again.
 */
package com.dormeren.smartms.common.security.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class OpenIdConfirmLoginWhenCreated(private val activity: OpenIdActivity) {

    suspend fun collectWhenCreated() {
        activity.repeatOnLifecycle(Lifecycle.State.CREATED) {
            activity.openIDViewModel.openIDConfirmLoginState
                .collect { activity.handleOpenIdLoginConfirmation(it) }
        }
    }
}
