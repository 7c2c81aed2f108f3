/*
 * Creates event subscriptions and keeps them in a set. subscribe returns one that lasts until it
 * is disposed, and subscribeSingle returns one that disposes itself after its first delivered
 * event.
 */
package com.dormeren.smartms.lib.core.service.events

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import wf.Subscription

internal class STWEventsObservable {

    /**
     * Each += replaces this read-only set with a new one that holds the added subscription.
     */
    var subscriptions: Set<Subscription> = emptySet()

    fun subscribe(
            filter: (STWEvent) -> Boolean = {
                true
            },
            listener: STWEventListener<STWEvent>
    ): Disposable {
        val subscription = SubscriptionImpl(filter, listener)
        subscriptions += subscription
        return subscription
    }

    fun subscribeSingle(
            filter: (STWEvent) -> Boolean,
            listener: STWEventListener<STWEvent>
    ): Disposable {
        val subscription = SubscriptionImpl(filter, listener)
        // The hook runs only after an event passes the filter, so events that do not match leave
        // the subscription active.
        subscription.afterEventDelivered = subscription::dispose
        subscriptions += subscription
        return subscription
    }


}
