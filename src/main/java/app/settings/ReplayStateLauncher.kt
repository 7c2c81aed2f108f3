/*
 * Collects through ReplayStateCollector while the fragment is resumed; repeatOnLifecycle cancels
 * collection on leaving RESUMED and restarts it on return.
 */
package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ReplayStateLauncher(private val fragment: InstantReplayDetailFragment) {
    suspend fun launch() {
        fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            ReplayStateCollector(fragment).collect()
        }
    }
}
