/*
 * Launches the block in the owner's lifecycle scope. The block restarts each time the owner
 * reaches RESUMED and is cancelled when the owner drops below it. The call returns without
 * waiting.
 */
package com.dormeren.smartms.voip.view

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

internal suspend fun LifecycleOwner.repeatBlockOnLifecycle(block: suspend () -> Unit) {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.RESUMED) { block() }
    }
}
