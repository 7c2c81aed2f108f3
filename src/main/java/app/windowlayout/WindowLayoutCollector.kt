package app.windowlayout

import android.app.Activity
import androidx.window.layout.B_2
import androidx.window.layout.v_2
import app.dispatch2.UiStateCollector
import app.flow.dispatch.BlockFlow
import app.flow.dispatch.FlowKt
import app.flow.dispatch.MappedFlow

/**
 * Pairs a layout controller with the activity whose window layout it watches; the controller
 * receives every update.
 */
class WindowLayoutCollector(
    val controller: WindowLayoutController,
    val activity: Activity
) {

    // Streams the window layout of the activity and hands every update to the controller.
    suspend fun collectLayout() {
        val tracker = controller.tracker as v_2
        // The tracker and activity are wrapped in a block-backed flow, so nothing is read until
        // the flow is collected.
        val layoutSource = BlockFlow(B_2(tracker, activity, null), 2)
        val layoutInfoFlow = FlowKt.wrap(MappedFlow(4, layoutSource, controller))
        // Suspends for as long as the flow keeps emitting; each update reaches the controller
        // through the collector.
        layoutInfoFlow.collect(UiStateCollector(controller, 3))
    }
}
