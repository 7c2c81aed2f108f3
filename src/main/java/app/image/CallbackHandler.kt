/*
 * Puts OkHttp's Callback and a one-argument function on one object: type picks what invoke does,
 * and continuation is read as a Node by invoke but as a coroutine continuation by the two callback
 * methods.
 */
package app.image

import com.google.android.gms.internal.auth.g_2
import kotlinx.coroutines.CancellableContinuation
import model.Node
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

// With type 0, invoking cancels the call held in target; otherwise it links the node in
// continuation with the invoked node. As an OkHttp callback it resumes the continuation.
class CallbackHandler(
    val type: Int,
    val target: Any?,
    val continuation: Any?,
) : Callback, Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                // The cast and cancel both sit inside the try, so a wrong target type or a failing
                // cancel is swallowed and invoke returns normally.
                try {
                    (target as Call).cancel()
                } catch (_: Throwable) {
                }
            }
            else -> {
                val second = value as Node
                val linker = target as g_2
                val first = continuation as Node
                linker.o(first, second)
            }
        }
    }

    override fun onFailure(
        call: Call,
        e: IOException,
    ) {
        // A failure on a call that was already cancelled does not resume the continuation.
        if (!call.isCanceled()) {
            val exception: Throwable = e
            val result = Result.failure<Response>(exception)
            @Suppress("UNCHECKED_CAST")
            (continuation as CancellableContinuation<Response>).resumeWith(result)
        }
    }

    override fun onResponse(
        call: Call,
        response: Response,
    ) {
        val result = response
        @Suppress("UNCHECKED_CAST")
        (continuation as CancellableContinuation<Response>).resumeWith(Result.success(result))
    }
}
