/*
 * Collects the replay items only while the fragment is resumed, restarting on each resume, and
 * launch suspends until the lifecycle is destroyed.
 */
package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class LifecycleResumeLauncher(val fragment: InstantReplayDetailFragment) {

    suspend fun launch() {
        fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            InstantReplayFlowCollector(fragment).collect()
        }
    }
}
