/*
 * Starts a probe test immediately or schedules it for a time. It first checks that a destination
 * is stored in the scenario and that walkie-talkie calling is allowed. Failures are reported as
 * event strings on the view model's eventFlow.
 */
package app.probe4

import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.probe3.ProbeKeys
import app.probetest.ProbeTestScheduler
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.launch
import java.util.Calendar

class StartOrScheduleCoroutine
   constructor(private val scheduled: Boolean,
               private val viewModel: ProbeStarterViewModel,
               private val testTime: Calendar?) {

    suspend fun run() {
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeStarterViewModel", "startOrSchedule"), "PROBE",
            "starting probe test: scheduled = $scheduled")

        val context = MainApplication.context
        //Check call capabilities
        val isCallingAllowed = STWCallApi.isWalkieTalkieAllowed(context)

        val key = viewModel.scenario.getString(ProbeKeys.destination, "")
        // "empty_destination" is emitted both for a blank destination (the default is empty) and
        // when calling is not allowed.
        if (key.isNotBlank() && isCallingAllowed) {

            // A scheduled request with no time emits "empty_date" and starts nothing.
            if (this.scheduled) {
                val calendar: Calendar? = testTime;
                if (calendar != null)
                    // Both paths launch in viewModelScope, so run returns without waiting for the
                    // start or the scheduling to finish.
                    viewModel.viewModelScope.launch { StartLaterCoroutine(calendar).run() };
                else
                    viewModel.eventFlow.emit("empty_date")
            } else {
                viewModel.viewModelScope.launch { ProbeTestScheduler.startProbeTest() }
            }

        }else{
            viewModel.eventFlow.emit("empty_destination")
        }
    }
}
