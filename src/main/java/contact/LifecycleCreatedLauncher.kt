/*
 * Runs the cellular-call collector while the fragment's lifecycle is at least CREATED, cancels it
 * below that state and starts a fresh one each time CREATED is reached again.
 */
package contact

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class LifecycleCreatedLauncher(private val fragment: ContactFragment) {

    suspend fun launch() {
        fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
            CellularCallAllowedCollector(fragment).collect()
        }
    }
}
