package app.image

// Supplies the current wall-clock time in milliseconds.
internal class CurrentTimeMillisFunction private constructor() : Function0<Long> {
    override fun invoke(): Long = System.currentTimeMillis()

    companion object {
        // There is no public constructor, so this single instance is the only one.
        val TIME_PROVIDER: CurrentTimeMillisFunction = CurrentTimeMillisFunction()
    }
}
