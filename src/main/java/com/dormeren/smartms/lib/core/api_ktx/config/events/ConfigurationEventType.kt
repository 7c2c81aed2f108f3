/*
 * Defines the string type tags that STWConfigurationEvents assigns to configuration events.
 */
package com.dormeren.smartms.lib.core.api_ktx.config.events

object ConfigurationEventType {
    const val CRASH_HANDLER_EXCEPTION_EVENT: String = "config.crash-handler.exception.event"
    const val BOOT_COMPLETE: String = "config.boot.complete"
}
