/*
 * Watches the view model's session-expired flow while the activity is at least CREATED. For each
 * new intent, it logs a message and shows the expiration dialog through handleOpenIdSessionExpired
 * on the main thread.
 */
package com.dormeren.smartms.common.security.activity

import android.content.Intent
import android.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.messaging2.IndexedFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext

class OpenIdSessionExpiredWhenCreated(private val activity: OpenIdActivity) {

    suspend fun collectWhenCreated() {
        activity.repeatOnLifecycle(Lifecycle.State.CREATED) {
            val openIDSessionExpiredFlow = activity.openIDViewModel.openIDSessionExpiredFlow
            val expiredIntents = IndexedFlow(openIDSessionExpiredFlow, 1) as Flow<Intent>
            // distinctUntilChanged skips an intent equal to the one just handled, and
            // collectLatest cancels unfinished handling of an earlier intent when a newer one
            // arrives; both start fresh each time repeatOnLifecycle re-enters CREATED.
            expiredIntents.distinctUntilChanged()
                .collectLatest { intent: Intent ->
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("OpenIdActivity", "onCreate"),
                        "OpenID",
                        " openIDSessionExpiredFlow"
                    )

                    // The expiration pop-up has to be shown from the main thread
                    withContext(Dispatchers.Main) {
                        activity.handleOpenIdSessionExpired(intent)
                    }
                }
        }
    }
}
