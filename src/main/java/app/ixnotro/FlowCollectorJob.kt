package app.ixnotro

import account.UserAvailabilityCollector

class FlowCollectorJob(val viewModel: SettingsValviRoViewModel) {

    suspend fun invoke() {
        val producer = UserAvailabilityCollector(2, null)
        val flow = Fn.x0_2.h(producer)

        // The flow comes from Fn.x0_2.h applied to a fresh producer, and every emitted value goes
        // to the view model's listener.
        flow.collect(AutoDeletionCancelListener(viewModel))
    }
}
