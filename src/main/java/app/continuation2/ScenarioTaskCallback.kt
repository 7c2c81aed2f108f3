package app.continuation2

/**
 * Case 0 computes the hang-up delay; the other cases post the matching
 * floor or hang-up action to the main thread.
 */
class ScenarioTaskCallback(private val scenario: ProbeScenarioManager, private val caseId: Int) : () -> Any {
    override fun invoke(): Any = when (caseId) {
        // The hang-up delay is two attempt delays plus the call wait and ring delays, with 5000 ms
        // of margin; e.g. 2*3000+10000+2000+5000 = 23000 ms.
        0 -> { 2 * scenario.attemptDelay + scenario.waitCallPeriod + scenario.ringDelay + 5000L }
        // Case ids do not map directly to runnable kinds: 1 posts take-floor, 2 posts
        // release-floor, any other posts hang-up.
        1 -> { scenario.mainHandler.post(ScenarioRunnable(scenario, 1)); Unit }
        2 -> { scenario.mainHandler.post(ScenarioRunnable(scenario, 0)); Unit }
        else -> { scenario.mainHandler.post(ScenarioRunnable(scenario, 2)); Unit }
    }
}
