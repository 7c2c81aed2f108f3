/*
 * Lifecycle observer that releases its process stack when the observed owner is destroyed, so the
 * stack's cleanup follows that lifecycle.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ReleaseOnDestroyObserver(private val impl: ProcessStackImpl) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only the ON_DESTROY event has DESTROYED as its target state, so release runs on that
        // event alone.
        if (Lifecycle.State.DESTROYED == event.targetState) {
            impl.release()
        }
    }
}
