/*
 * Ties collection of one conversation's flow to a lifecycle, so a new collector block starts each
 * time the lifecycle reaches STARTED and is cancelled when it falls below STARTED.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

internal class ConversationLifecycleLauncher(
    private val lifeCycle: Lifecycle,
    private val context: Context,
    private val id: Int,
    private val conversationChangedCallback: (STWConversation) -> Unit
) {
    /**
     * repeatOnLifecycle suspends until the lifecycle is destroyed, so this call does not return
     * while its owner lives.
     */
    suspend operator fun invoke() {
        (lifeCycle.repeatOnLifecycle(
            Lifecycle.State.STARTED
        ) {
            ConversationFlowCollectorBlock(
                context,
                id,
                conversationChangedCallback
            ).invoke()
        })
    }
}
