package contact.status

/**
 * A data class representing an error state.
 *
 * @property throwable The throwable object representing the error that occurred.
 */
data class ErrorState(val throwable: Throwable) : StatusResult() {
    /**
     * Prints as Error(...) instead of the default ErrorState(...) form.
     */
    override fun toString(): String = "Error(throwable=$throwable)"
}
