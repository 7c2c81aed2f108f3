package app.process3

/** The action the process filter options screen applies: one of its five options, or back. */
enum class ProcessOptionsAction {
    FIRST,
    SECOND,
    THIRD,
    FOURTH,
    FIFTH,
    BACK
}
