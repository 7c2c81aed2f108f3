/*
 * Runs EventCollectLambda on the flow each time the owner reaches STARTED, cancels it when the
 * owner drops below STARTED, and suspends until the owner is destroyed.
 */
package app.probe4

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun EventLifecycleLambda(owner: LifecycleOwner, flow: Flow<Any?>, callback: ScheduleFragment) {
    owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        EventCollectLambda(flow, callback)
    }
}
