/*
 * Collects the start-login state only while the activity is at least CREATED. repeatOnLifecycle
 * suspends until the activity is destroyed.
 */
package com.dormeren.smartms.common.security.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class OpenIdStartLoginLauncher(
    private val activity: OpenIdActivity,
) {

    suspend operator fun invoke() {
        activity.repeatOnLifecycle(Lifecycle.State.CREATED) {
            activity.openIDViewModel.openIDStartLoginState.collect(OpenIdStartLoginHandler(activity))
        }
    }
}
