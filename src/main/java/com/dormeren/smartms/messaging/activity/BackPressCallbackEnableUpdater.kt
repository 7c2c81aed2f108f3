/*
 * Keeps the activity's back-invoked callback enabled flag in step with the conversation, selection
 * mode, recipient-list visibility and adapter page updates. Three combine steps chain the flows:
 * the first two map the conversation to null while selection mode or the recipient list is shown.
 * The last step recomputes the flag on every emission, including each adapter page update.
 */
package com.dormeren.smartms.messaging.activity

import androidx.lifecycle.lifecycleScope
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

internal class BackPressCallbackEnableUpdater(private val activity: BaseMessageActivity) {
    /**
     * Suspends while the combined flow is collected, so it returns only when the sources complete
     * or the calling coroutine is cancelled.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // With no paged adapter nothing is collected and the call returns at once. Page updates
        // are seeded with Unit so the flag is set before any page loads. The flag is true in three
        // cases: returning to the main activity with no search position, no conversation, or
        // conversationType 2 with no last message, no more messages and zero adapter items.
        activity.mMessagePagedAdapter?.let { adapter ->
            // The conversation is treated as absent while selection mode or the recipient list is shown
            combine(
                activity.mViewModel.isSelectionModeEnabledFlow(),
                activity.mViewModel.getConversationFlow()
            ) { isSelectionModeEnabled, conversation -> if (isSelectionModeEnabled) null else conversation }.combine(
                activity.mViewModel.isConversationRecipientListFragmentVisible()
            ) { conversation, isConversationRecipientListFragmentVisible -> if (isConversationRecipientListFragmentVisible) null else conversation }
                .combine(
                    adapter.onPagesUpdatedFlow.stateIn(
                        activity.lifecycleScope,
                        SharingStarted.WhileSubscribed(),
                        Unit
                    )
                ) { conversation, _ ->
                    activity.onBackInvokedCallback.isEnabled =
                        activity.mNeedBackToMainActivity && activity.mViewModel.getMSearchPosition() == null ||
                                conversation == null ||
                                conversation.lastMessage == null && !conversation.hasMoreMessage && adapter.itemCount == 0 && conversation.conversationType == 2
                }
                .collect()
        }
    }
}
