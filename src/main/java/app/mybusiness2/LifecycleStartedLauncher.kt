/*
 * Collects the fragment's filters each time it reaches STARTED and stops that collection whenever
 * it drops below.
 */
package app.mybusiness2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class LifecycleStartedLauncher(private val filterFragment: ProcessFilterFragment) {
    suspend fun run() {
        filterFragment.repeatOnLifecycle(
            Lifecycle.State.STARTED
        ) { ProcessFlowCollector(filterFragment).run() }
    }
}
