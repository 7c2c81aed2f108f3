/*
 * Collects completeLoginFlow while the activity is at least CREATED, passing each value to
 * completeLogin through bind; collection is cancelled once the activity is destroyed.
 */
package com.dormeren.smartms.common.security.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun OpenIdActivity.repeatCompleteLoginCollectorWhileCreated() {
    repeatOnLifecycle(Lifecycle.State.CREATED) {
        completeLoginFlow.collect {
            bind { completeLogin(it) }
        }
    }
}
