package si

/**
 * One event of a service order's process, stored through ServiceOrderRepository.insertProcessEvent
 * and shown as a notification. eventType: 1 created, 2 updated, 3 completed, 4 canceled.
 */
class ProcessEvent {
    var id: Long = 0
    /** When the event was recorded, in milliseconds. */
    var timestamp: Long = 0
    var serviceOrderId: Long = 0
    var processUuid: String? = null
    /** The order's owner at the time of the event. */
    var owner: String? = null
    var eventType: Int = 0
}
