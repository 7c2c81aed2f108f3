/*
 * Wraps a filter and a listener. onNext passes matching events to the listener and then runs the
 * afterEventDelivered hook, and dispose marks the subscription ended and drops the listener.
 */
package com.dormeren.smartms.lib.core.service.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import wf.Subscription

internal open class SubscriptionImpl(
        private val filter: (STWEvent) -> Boolean,
        private var listener: STWEventListener<STWEvent>?
) : Subscription {

    private var disposed: Boolean = false
    var afterEventDelivered: () -> Unit = {}

    final override fun onNext(event: STWEvent) {
        // Because of this check, the listener!! below is reached only before dispose clears it.
        if (disposed) throw IllegalStateException("Subscription already disposed, onNext should not be called on it")

        if (filter(event)) {
            try {
                listener!!.onEvent(event)
            } finally {
                // Running this in finally means a single-use subscription is disposed even when
                // the listener throws.
                afterEventDelivered()
            }
        }
    }

    override fun dispose() {
        disposed = true
        listener = null
    }

    override fun isDisposed(): Boolean {
        return disposed
    }

}
