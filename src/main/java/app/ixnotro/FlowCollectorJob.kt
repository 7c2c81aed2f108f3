/*
 * Wraps an app.account2.UserAvailabilityCollector producer in a callbackFlow and collects it with
 * this package's UserAvailabilityCollector bound to the view model.
 */
package app.ixnotro

import kotlinx.coroutines.flow.callbackFlow

class FlowCollectorJob(val viewModel: SettingsValviRoViewModel) {

    suspend fun invoke() {
        val producer = app.account2.UserAvailabilityCollector()
        val flow = callbackFlow<Any?> { producer(this) }

        flow.collect(UserAvailabilityCollector(viewModel))
    }
}
