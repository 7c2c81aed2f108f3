/*
 * Uses repeatOnLifecycle to restart the contact-list state collector whenever the lifecycle
 * reaches CREATED and to cancel it when the lifecycle drops below.
 */
package contact

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class LifecycleStartLauncher(private val fragment: ContactFragment) {

    suspend fun launch() {
        fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
            ViewModelStateCollector(fragment).collect()
        }
    }
}
