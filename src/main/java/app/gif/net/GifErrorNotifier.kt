/*
 * Reports a validation failure to its completion handler as a null result with an
 * IllegalArgumentException chosen by kind.
 */
package app.gif.net

internal class GifErrorNotifier(
    val completionHandler: AbiMatcher,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> completionHandler.onComplete(null, IllegalArgumentException("gifId must not be blank"))
            1 -> completionHandler.onComplete(null, IllegalArgumentException("gifId must not be blank"))
            else -> completionHandler.onComplete(
                null,
                IllegalArgumentException("gifIds must not be empty")
            )
        }
    }
}
