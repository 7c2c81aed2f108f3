package app.scheduling.work

/** Status of a resource handed back by the scheduling work: loaded, failed or still loading. */
enum class ResultStatus {
    SUCCESS,
    ERROR,
    LOADING
}
