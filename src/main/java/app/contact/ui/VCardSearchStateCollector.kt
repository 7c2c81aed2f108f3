package app.contact.ui

import com.dormeren.smartms.contact.activity.VCardSearchActivityKt
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

suspend fun VCardSearchActivityKt.collectVCardSearchState(){
    val activity = this
    // Waits until all four flows have emitted, then reapplies the switch visibility whenever any
    // one of them changes.
    combine(
        activity.getViewModel().isCellularCallAllowed,
        activity.getViewModel().isCallOutAllowed,
        activity.getViewModel().cellularState,
        activity.getViewModel().callOutState
    ) { allowCellularCall, allowCallOut, cellularState, callOutState ->
        activity.switchViewVisibility(allowCellularCall, allowCallOut, cellularState, callOutState)
    }.collect()
}
