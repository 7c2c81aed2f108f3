/*
 * Restarts collection of one conversation's single-contact flow each time the lifecycle reaches
 * STARTED and cancels it when the lifecycle falls below STARTED.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

internal class SingleMembersLifecycleLauncher(
    private val lifeCycle: Lifecycle,
    private val context: Context,
    private val id: Int,
    private val listOfSingleContactsChangedCallback: (List<STWSingleContact>?) -> Unit
) {
    /**
     * Does not return until the lifecycle is destroyed, and builds a new collector block on every
     * restart.
     */
    suspend operator fun invoke() {
        (lifeCycle.repeatOnLifecycle(
            Lifecycle.State.STARTED
        ) {
            SingleMembersFlowCollectorBlock(
                context,
                id,
                listOfSingleContactsChangedCallback
            ).invoke()
        })
    }
}
