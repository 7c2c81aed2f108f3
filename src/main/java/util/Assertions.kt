package util

/**
 * The check the player code puts in a branch that must never be reached (TaskRunnable's
 * transitions of an unknown kind).
 */
object Assertions {

    /** Fails at once with an IllegalStateException. */
    @JvmStatic
    fun fail(): Nothing = throw IllegalStateException()
}
