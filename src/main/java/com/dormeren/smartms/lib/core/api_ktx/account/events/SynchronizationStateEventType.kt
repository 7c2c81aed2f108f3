/*
 * Defines the start and finish synchronization event strings, which carry no "account." prefix,
 * unlike the account events.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Retention(AnnotationRetention.RUNTIME)
annotation class SynchronizationStateEventType {
    companion object {
        const val SynchronizationStarted = "synchronization.started"
        const val SynchronizationFinished = "synchronization.finished"
    }
}
