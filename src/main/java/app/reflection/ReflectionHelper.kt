package app.reflection

/**
 * Steps of the duration texts: ActivityHelper.formatMinutesDuration shows a duration as whole
 * 15-minute quanta.
 */
object ReflectionHelper {

    /** The quanta to show for a count of whole quanta: at least one, so a duration never reads as 0 min. */
    @JvmStatic
    fun toQuantum(quanta: Int): Int = quanta.coerceAtLeast(1)
}
