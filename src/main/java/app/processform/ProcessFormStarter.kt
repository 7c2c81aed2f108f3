/*
 * Collects the view model's stateView while the activity is STARTED, restarting collection on each
 * return there; suspends until destruction.
 */
package app.processform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.mybusiness.activity.ProcessFormHistoryActivity
import com.dormeren.smartms.mybusiness.activity.ProcessFormHistoryCollector

suspend fun ProcessFormHistoryActivity.ProcessFormStarter() =
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.stateView.collect(ProcessFormHistoryCollector(this@ProcessFormStarter, this))
    }
