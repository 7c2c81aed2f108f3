package consumers

/** Receives a counter value (SwitchCallbackAdapter stores it in the AtomicLong it holds). */
interface ValueConsumer {
    fun setCounter(counter: Any)
}
