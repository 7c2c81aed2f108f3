package com.dormeren.smartms.lib.core.api_ktx.myrules

import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.internal_ktx.ObservableManager
import observables.MyRulesObservables

/**
 * Exposes the observable manager held by MyRulesObservables through the ObservableApi contract.
 */
object STWMyRulesManager : ObservableApi() {
    override val observableManager: ObservableManager get() = MyRulesObservables.observableManager
}
