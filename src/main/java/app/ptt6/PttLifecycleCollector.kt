/*
 * Runs action whenever the owner is at least STARTED, cancelling it below that and restarting it
 * on return; invoke suspends until destruction.
 */
package app.ptt6

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

class PttLifecycleCollector(
    private val lifecycleOwner: LifecycleOwner,
    private val action: suspend () -> Unit
) {
    suspend operator fun invoke(){
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { action() }
    }
}
