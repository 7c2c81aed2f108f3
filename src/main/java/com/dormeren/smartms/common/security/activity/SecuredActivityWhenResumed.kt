/*
 * Runs StartCollectingCoroutine for the activity each time it reaches RESUMED, and cancels it
 * whenever the activity drops below RESUMED.
 */
package com.dormeren.smartms.common.security.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

class SecuredActivityWhenResumed(private val activity: BaseSecurityActivity){

    suspend operator fun invoke() {
        activity.lifecycle.repeatOnLifecycle(
            Lifecycle.State.RESUMED,
            StartCollectingCoroutine(activity, null) as suspend CoroutineScope.() -> Unit
        )
    }
}
