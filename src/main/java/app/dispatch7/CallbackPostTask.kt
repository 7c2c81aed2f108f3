package app.dispatch7

/**
 * Hands [value] to [callback] on the thread of the handler it is posted to: IncomingSipRequestTask
 * posts the answer of the incoming request's task to its callback, and the exception to its error
 * callback. (Kinds 25, 26 and 27 of DispatchRunnable.)
 */
class CallbackPostTask(
    @JvmField val callback: (Any?) -> Any?,
    @JvmField val value: Any?,
) : Runnable {
    override fun run() {
        callback.invoke(value)
    }
}
