package app.probe2

import android.content.Context
import app.probe3.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Collects the probe test's per-call report and, at the end of the scenario, sends the summary to
 * the observers in a conversation of its own.
 */
class ProbeReportManager(val context: Context) {

    val settingsRepository: SettingsRepository = SettingsRepository.getInstance()

    /** The report lines of the calls so far; cleared once a summary was sent. */
    val reportBuilder = StringBuilder()

    val report: StringBuilder
        get() = reportBuilder

    private val scope = CoroutineScope(Dispatchers.IO)

    fun sendSummary(failedCount: Int, abortedCount: Int, passedCount: Int, executedCount: Int) {
        scope.launch {
            ProbeSummaryCoroutine(this@ProbeReportManager, failedCount, abortedCount, passedCount, executedCount).run()
        }
    }
}
