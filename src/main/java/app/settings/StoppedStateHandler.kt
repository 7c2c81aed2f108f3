/*
 * Receives boolean values from a flow. When a value is true, it runs
 * StopInstantReplayAudioCoroutine on the main dispatcher and then dismisses the fragment.
 */
package app.settings

import kotlinx.coroutines.CoroutineScope
import android.util.Pair
import app.dispatch3.StopInstantReplayAudioCoroutine
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class StoppedStateHandler(private val fragment: InstantReplayDetailFragment) : FlowCollector<Boolean> {
    suspend fun handleStopped(stopped: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("InstantReplayDetailFragment", "initEvent"), "VOIP", "isStopped = $stopped")
        if (stopped) {
            // withContext suspends until the stop coroutine finishes, so dismiss runs after it. A
            // false value is only logged.
            withContext(Dispatchers.Main, StopInstantReplayAudioCoroutine(2, null) as suspend CoroutineScope.() -> Unit)
            fragment.dismiss()
        }
    }

    override suspend fun emit(value: Boolean) {
        handleStopped(value)
    }
}
