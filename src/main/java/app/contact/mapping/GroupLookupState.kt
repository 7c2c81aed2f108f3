@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.contact.mapping

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/**
 * Continuation of [GroupRepository.lookup]; keeps the values that live across its suspension.
 */
internal class GroupLookupState(
    @JvmField val source: GroupRepository,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var repository: GroupRepository? = null

    @JvmField
    var appContext: Context? = null

    @JvmField
    var tokens: Ref.ObjectRef<List<String?>?>? = null

    @JvmField
    var words: Ref.ObjectRef<List<String?>?>? = null

    /**
     * Holds the value or failure that the suspended call resumed with, read back by the lookup on
     * re-entry.
     */
    var result: Result<Any?> = Result.success(null)

    @JvmField
    var resultFlags: Int = 0

    /**
     * Stores the resumed value, marks the state as resumed and re-enters the suspending method.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit tells the re-entered lookup that it is resuming, not starting
        // fresh; the id and context arguments are then ignored in favour of the saved fields.
        resultFlags = resultFlags or Int.MIN_VALUE
        return source.lookup(0L, null, this)
    }
}
