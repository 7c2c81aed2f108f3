/*
 * Collects syncStateStream into a kind-0 ProcessOptionsBinder only while the activity is at least
 * STARTED. repeatOnLifecycle cancels collection on stop and restarts it on the next start.
 */
package app.processform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity

/** Start collecting syncStateStream into ProcessOptionsBinder(activity, 0) (STARTED). */
suspend fun collectWhenStarted(activity: ProcessOptionsActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        val vm = activity.mViewModel
        vm.syncStateStream.collect(ProcessOptionsBinder(activity, 0))
    }
}
