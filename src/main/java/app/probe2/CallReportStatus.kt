package app.probe2

/** Outcome of one probe test call, written to the scenario report as its value. */
enum class CallReportStatus(val value: String) {
    PASSED("Passed"),
    FAILED("Failed"),
    ABORTED("Aborted")
}
