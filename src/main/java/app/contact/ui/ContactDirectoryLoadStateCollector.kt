/*
 * Collects the contact directory adapter's load states with collectLatest, so SignatureWidget's
 * work on an older state is cancelled when a newer one arrives.
 */
package app.contact.ui

import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import kotlinx.coroutines.flow.collectLatest

class ContactDirectoryLoadStateCollector(
    val activity : VoipSearchActivityKt
) {
    suspend fun collect() {
        activity.mContactDirectoryAdapter.loadStateFlow.collectLatest(
            SignatureWidget(activity)
        )
    }
}
