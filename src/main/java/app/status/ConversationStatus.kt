package app.status

/**
 * State of the probe test scenario, stored under the probe "status" key as its value: running,
 * waiting for its scheduled start, finishing its last call, or ended.
 */
enum class ConversationStatus(val value: Int) {
    ONGOING(0),
    SCHEDULED(1),
    FINISHING(2),
    ENDED(3)
}
