/*
 * Lifecycle observer that calls dispose on its Disposable once the owner it was added to emits
 * ON_DESTROY; earlier events do nothing.
 */
package com.dormeren.smartms.lib.core.internal_ktx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

internal class DisposeOnDestroy3(private val disposable: Disposable) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        disposable.dispose()
    }
}
