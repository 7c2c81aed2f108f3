package app.callbacks

import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity

/**
 * Collects the view model's close-activity flow into a [CallRingingCollector].
 * The flow does not complete, so this never returns normally.
 */
class WaitingCallStateCollector(private val activity: WaitingVoipSessionActivity) {
    /**
     * Callers should run this in a scope they cancel, because collection only stops on
     * cancellation.
     */
    suspend fun collectState() {
        val livedata = activity.getCallViewModel()
        val collector = CallRingingCollector(activity)
        // Each value from the close-activity flow goes to the ringing collector for this activity.
        livedata.closeActivity.collect(collector)
    }
}
