package app.scheduling.work

class ActionResult<out T> constructor(
    /**
     * Status of the resource
     */
    val status: ResultStatus,
    /**
     * Data of the resource
     */
    val data: T?,
    /**
     * Message describing the result, if any
     */
    val message: String?
){
    /**
     * Value equality over status, data and message, consistent with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionResult<*>) return false
        if (status != other.status) return false
        if (data != other.data) return false
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        // Null fields contribute 0, so with both null the hash is 31 * 31 * status.hashCode().
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Resource(status=$status, data=$data, message=$message)"
    }
    companion object {
        /**
         * @return [ActionResult] loading result holding the given data
         */
        fun loading(data: Any? = null): ActionResult<Any?> = ActionResult(ResultStatus.LOADING, data, null)

        /**
         * @return [ActionResult] error result holding the given message
         */
        fun error(data: Any? = null, message: String): ActionResult<Any?> = ActionResult(ResultStatus.ERROR, data, message)
    }
}
