/*
 * Starts a call session at once if the repository has a call label, passing SessionStateUpdate as
 * the callback that rebuilds the PTT session info and opens the call screen.
 */
package ptt

import android.content.Context
import app.call4.CallSessionFactory
import app.call4.ContactSearchCallback

class DelayedSessionStart(
    private val repository: OneClickPttRepository,
    private val context: Context,
    private val request: ContactSearchCallback,
) {

    suspend operator fun invoke() {
        if (repository.callLabel != null) {
            CallSessionFactory.createCallSession(
                context,
                repository.useCaseCallInfo,
                request,
                invoker = SessionStateUpdate(repository, context)::invoke
            )
        }
    }
}
