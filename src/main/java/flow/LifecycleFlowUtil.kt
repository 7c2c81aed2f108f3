package flow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** Collects a flow while the owner is at least started (or resumed), restarting on each return to that state. */
object LifecycleFlowUtil {

    fun <T> collectLatestOnStart(owner: LifecycleOwner, flow: Flow<T>, block: suspend (T) -> Unit): Job =
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) { flow.collectLatest(block) }
        }

    fun <T> collectOnStart(owner: LifecycleOwner, flow: Flow<T>, block: suspend (T) -> Unit): Job =
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) { flow.collect { block(it) } }
        }

    fun <T> collectOnResume(owner: LifecycleOwner, flow: Flow<T>, block: suspend (T) -> Unit): Job =
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.RESUMED) { flow.collect { block(it) } }
        }
}
