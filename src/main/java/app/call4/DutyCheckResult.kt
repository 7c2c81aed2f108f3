package app.call4

/**
 * The user's answer when a group call may reach only the recipients on duty: cancel the launch,
 * call only those on duty, or call the whole group.
 */
enum class DutyCheckResult {
    CANCEL,
    ON_DUTY,
    ALL_GROUP
}
