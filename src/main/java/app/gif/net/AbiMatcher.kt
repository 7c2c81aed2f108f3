package app.gif.net

/** Receives the outcome of a GIF request: the result, or null and the error that stopped it. */
interface AbiMatcher {
    fun onComplete(result: Any?, e: Throwable?)
}
