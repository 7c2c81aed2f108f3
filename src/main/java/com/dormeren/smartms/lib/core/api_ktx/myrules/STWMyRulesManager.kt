package com.dormeren.smartms.lib.core.api_ktx.myrules

import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import app.api.EventBus
import bus.MyRulesEventBus

/**
 * Exposes the MyRules event bus (the one STWMyToolsApi subscribes on) through the ObservableApi contract.
 */
object STWMyRulesManager : ObservableApi() {
    override val observableManager: EventBus get() = MyRulesEventBus
}
