package contact.status

/**
 * A data class representing a success state, which contains a result of type [T].
 *
 * @property data The successful result.
 * @param T The type of the successful result.
 */
data class SuccessState<out T>(val data: T) : StatusResult() {
    /**
     * Prints as Success(...) instead of the default SuccessState(...) form.
     */
    override fun toString(): String = "Success(data=$data)"
}
