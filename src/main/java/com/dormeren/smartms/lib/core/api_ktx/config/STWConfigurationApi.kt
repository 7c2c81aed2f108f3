/*
 * Exposes configuration events through the shared observable base, backed by the SDK configuration
 * manager's event bus.
 */
package com.dormeren.smartms.lib.core.api_ktx.config

import app.api.EventBus
import app.async.tasks.SdkConfigurationManager
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi

/**
 * The configuration API
 *
 */
object STWConfigurationApi : ObservableApi() {
    /**
     * Fetched from the singleton on every access rather than cached.
     */
    internal override val observableManager: EventBus get() = SdkConfigurationManager.getInstance()
}
