/*
 * Groups the configuration event classes; each sets its inherited type field in init to a
 * ConfigurationEventType constant.
 */
package com.dormeren.smartms.lib.core.api_ktx.config.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

class STWConfigurationEvents {
    class BootCompleteReceived : STWEvent() {
        init {
            type = ConfigurationEventType.BOOT_COMPLETE
        }
    }

    /**
     * The throwable is nullable, so this event can be created without one.
     */
    data class DispatcherCrashException(
        val exception: Throwable?
    ) : STWEvent() {
        init {
            type = ConfigurationEventType.CRASH_HANDLER_EXCEPTION_EVENT
        }
    }

}
