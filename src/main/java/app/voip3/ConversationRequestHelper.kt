package app.voip3

/**
 * Guards the stored conversation requests awaiting retry ("conversation_request_for_retry"):
 * DrmHelper dates them, DbAccessor removes the answered ones; both read and rewrite the whole
 * JSON under this lock.
 */
object ConversationRequestHelper {
    @JvmField
    val LOCK = Any()
}
