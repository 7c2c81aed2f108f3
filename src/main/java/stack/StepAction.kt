package stack

/**
 * The routing actions a process step can allow: handing the process on (submit) or ending it
 * (complete).
 */
enum class StepAction {
    Submit,
    Complete
}
