/*
 * Collects the busy flow through StoppedStateCollector only while the fragment is resumed,
 * restarting collection each time it resumes again.
 */
package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class StoppedStateLauncher(private val fragment: InstantReplayDetailFragment) {
    suspend fun launch() {
        fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            StoppedStateCollector(fragment).collect()
        }
    }
}
