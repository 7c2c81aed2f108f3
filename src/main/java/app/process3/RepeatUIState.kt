package app.process3

/** UI state of the repeat settings. */
data class RepeatUIState(
    val isAllowed: Boolean,
    val isEnabled: Boolean,
    val startTime: Long,
    val frequency: Int,
    val value: Int,
    val repeatOn: List<String>,
    val endDateTimestamp: Long,
)
