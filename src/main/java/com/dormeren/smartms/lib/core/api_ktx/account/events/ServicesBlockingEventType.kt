/*
 * Holds the one event-type string for changes in service blocking, on an annotation retained at
 * runtime.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Retention(AnnotationRetention.RUNTIME)
annotation class ServicesBlockingEventType {
    companion object {
        const val SERVICES_BLOCKING_CHANGES = "account.services.block.changed"
    }
}
