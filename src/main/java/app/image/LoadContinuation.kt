@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.image

import androidx.lifecycle.Lifecycle
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.u_2
import lifecycle.LifecycleUtils

// Continuation of the suspending LifecycleUtils call: it stores the resume value,
// marks the label as resumed and re-enters the suspend function.
internal class LoadContinuation(
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var target: u_2? = null

    var lifecycleOwner: Lifecycle? = null

    var result: Result<Any?> = Result.success(null)

    var flags: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit tells the suspend function that this is a resume rather than a
        // fresh call, so it reads result instead of starting over.
        this.flags = this.flags or Integer.MIN_VALUE
        // The null first argument is passed on purpose; on resume the function restores its state
        // from this continuation's fields.
        return LifecycleUtils.awaitLifecycle(null, this)
    }
}
