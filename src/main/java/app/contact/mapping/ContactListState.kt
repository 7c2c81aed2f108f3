/*
 * Holds the suspended state of GroupRepository.loadContacts: the repository, context and token
 * reference kept across its suspension, plus the resumed result. invokeSuspend saves that result
 * and re-enters loadContacts with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.contact.mapping

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/**
 * Continuation of [GroupRepository.loadContacts]; keeps the values that live across its suspension.
 */
internal class ContactListState(
    @JvmField val source: GroupRepository,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField
    var repository: GroupRepository? = null

    @JvmField
    var appContext: Context? = null

    @JvmField
    var tokensRef: Ref.ObjectRef<List<String?>?>? = null

    var result: Result<Any?> = Result.success(null)

    @JvmField
    var resultFlags: Int = 0

    /** See [GroupLookupState.invokeSuspend]. */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks the next loadContacts call as a resumption.
        resultFlags = resultFlags or Int.MIN_VALUE
        return source.loadContacts(0L, null, this)
    }
}
