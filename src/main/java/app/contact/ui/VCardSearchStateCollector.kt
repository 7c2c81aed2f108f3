/*
 * Combines four view-model flows, which emit only once each has produced a value. Every new
 * combination goes to SwitchViewVisibilityCoroutine, and collect() keeps the flow running until
 * the caller's coroutine is cancelled.
 */
package app.contact.ui

import com.dormeren.smartms.contact.activity.VCardSearchActivityKt
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

suspend fun VCardSearchActivityKt.collectVCardSearchState(){
    val activity = this
    combine(
        activity.viewModel.isCellularCallAllowed(),
        activity.viewModel.isCallOutAllowed(),
        activity.viewModel.isPublicContactsVisibilityEnabled,
        activity.viewModel.isPublicVisibilityAllowed
    ) { allowCellularCall, allowCallOut, cellularState, callOutState ->
        @Suppress("UNCHECKED_CAST")
        (SwitchViewVisibilityCoroutine(0, null, activity) as suspend (Boolean, Boolean, Boolean, Boolean) -> Any?)
            .invoke(allowCellularCall, allowCallOut, cellularState, callOutState)
    }.collect()
}
