/*
 * Adapts one stored object to several callback roles. Each method casts callback to the type its
 * role needs, so a caller may use only the methods that match the stored object; any other method
 * throws ClassCastException. Methods b and g complete a coroutine continuation from a call result,
 * and the range and load-state methods forward changes into the stored z1 object.
 */
package app.databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.KotlinNullPointerException
import kotlin.NoWhenBranchMatchedException
import retrofit2.HttpException

class ContinuationCallback(@JvmField val callback: Any) : U1.a_2, zo.f_2 {
    override fun getRoot(): View = callback as ConstraintLayout

    fun onRangeInserted(position: Int, count: Int) {
        val differ = (callback as z1.c_2).a
        // A count of zero or less forwards nothing.
        if (count > 0) {
            (differ.a as z1.e_2).b.d(position, count, null)
        }
    }

    fun updateLoadState(loadType: z1.M_2) {
        val notLoading = z1.J_2.c
        val owner = callback as z1.c_2
        val states = owner.e
        val current = states.f as z1.L_2?
        val loadState: vn.g_2? =
            if (current == null) {
                null
            } else {
                // Ordinals 0, 1 and 2 pick fields a, b and c of the current state, and any other
                // ordinal throws NoWhenBranchMatchedException.
                when (loadType.ordinal) {
                    0 -> current.a
                    1 -> current.b
                    2 -> current.c
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        // When the state for this load type already equals z1.J_2.c, nothing changes and d is not
        // called.
        if (loadState == notLoading) {
            return
        }
        val collection = owner.e
        collection.a = true
        val previous = collection.f as z1.L_2
        val updated = previous.b(loadType)
        // The replacement is stored before d runs, so d sees the new state.
        collection.f = updated
        updated.equals(previous)
        collection.d()
    }

    override fun b(
        call: zo.c_2,
        response: zo.Q_2,
    ) {
        val successful = response.a.isSuccessful
        @Suppress("UNCHECKED_CAST")
        val continuation = callback as kotlinx.coroutines.CancellableContinuation<Any?>
        // An unsuccessful response fails the continuation with HttpException. A successful one
        // resumes with its body, unless the body is null.
        if (successful) {
            val body = response.b
            if (body == null) {
                // The request's zo.s_2 tag supplies the object whose declaring class and name go
                // into the error. With no tag, KotlinNullPointerException is thrown here instead
                // of resuming. Example: for name load on class Api, the message starts "Response
                // from Api.load".
                val invocation = call.request().tag(zo.s_2::class.java) ?: throw KotlinNullPointerException()
                val method = invocation.a
                val declaringClass = method.declaringClass
                val message = "Response from " + declaringClass.name + "." + method.name +
                    " was null but response body type was declared as non-null"
                continuation.resumeWith(Result.failure(KotlinNullPointerException(message)))
            } else {
                continuation.resumeWith(Result.success(body))
            }
        } else {
            continuation.resumeWith(Result.failure(HttpException(response)))
        }
    }

    fun onRangeRemoved(
        position: Int,
        count: Int,
    ) {
        val differ = (callback as z1.c_2).a
        if (count > 0) {
            (differ.a as z1.e_2).b.b(position, count)
        }
    }

    override fun g(
        call: zo.c_2,
        t: Throwable,
    ) {
        @Suppress("UNCHECKED_CAST")
        val continuation = callback as kotlinx.coroutines.CancellableContinuation<Any?>
        // Every failure reported here resumes the continuation with that same throwable.
        continuation.resumeWith(Result.failure(t))
    }
}
