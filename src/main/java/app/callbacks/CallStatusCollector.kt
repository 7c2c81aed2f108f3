package app.callbacks

import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity

/**
 * Collects the call view model's call state flow into a [CallStatusUpdater].
 */
suspend fun collectCallStatus(activity: WaitingVoipSessionActivity) {
    // Suspends for as long as contactFlow emits; each value replaces the waiting screen's status.
    activity.getCallViewModel().contactFlow.collect(CallStatusUpdater(activity))
}
