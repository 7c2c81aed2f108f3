/*
 * Builds fresh flows each time the fragment resumes. While loading, the count becomes -1;
 * otherwise the selection count passes through. That value and the selection-enabled flag go to
 * collectContactBackPress. Leaving RESUMED cancels the collection.
 */
package contact

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ptt2.collectContactBackPress
import app.contact.ui2.selectionObserverCoroutine
import app.contact.ui2.selectionResetCoroutine
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * While the fragment is resumed, combines the view model's loading state with the
 * selection flows and collects the result in the fragment's lifecycle scope.
 */
class ResumedCollector(private val owner: ContactFragment) {

    suspend operator fun invoke() {
        owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Without selection state, nothing is collected until the next resume.
            val sh = owner.selectionState ?: return@repeatOnLifecycle
            val selectionMode = owner.selectionAction == 3 &&
                !owner.instantPtt
            // For example, isLoading true with count 4 yields -1, and isLoading false with count 4
            // yields 4; the selection flows start from 0 and false.
            val combined = owner.viewModel.isLoading.asStateFlow()
                .combine(
                    selectionResetCoroutine(sh)
                        .stateIn(owner.lifecycleScope, SharingStarted.WhileSubscribed(), 0),
                    { isLoading, count -> if (isLoading) -1 else count }
                )
                .combine(
                    selectionObserverCoroutine(sh)
                        .stateIn(owner.lifecycleScope, SharingStarted.WhileSubscribed(), false),
                    { count, selectionEnabled -> collectContactBackPress(owner, selectionMode, selectionEnabled, count) }
                )
                .stateIn(this)
            // Collecting keeps collectContactBackPress running on every change until the lifecycle
            // block is cancelled.
            combined.collect()
        }
    }
}
