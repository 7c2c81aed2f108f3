/*
 * Combines the cellular-call and call-out permission flows into whether either is true, with null
 * counting as false. It collects those values without using them and suspends until both flows
 * complete.
 */
package app.contacts5

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class CallAllowanceCollector(val viewModel: ContactListViewModel3) {

        suspend fun run() {

            (combine(
                viewModel.isCellularCallAllowed(),
                viewModel.isCallOutAllowed()
            ) { cellularCallAllowed, callOutAllowed ->
                cellularCallAllowed == true || callOutAllowed == true
            }).collect()
        }

}
