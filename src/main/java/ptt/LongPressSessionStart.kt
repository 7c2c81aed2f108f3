/*
 * Waits the system long-press timeout, then, if a call label exists, marks the next action-up to
 * be skipped and starts a call session with SessionInfoUpdate as its callback.
 */
package ptt

import android.content.Context
import android.view.ViewConfiguration
import app.call4.CallSessionFactory
import app.call4.ContactSearchCallback
import kotlinx.coroutines.delay

class LongPressSessionStart(
    private val repository: OneClickPttRepository,
    private val context: Context,
    private val request: ContactSearchCallback,
) {

    suspend operator fun invoke() {
        delay(ViewConfiguration.getLongPressTimeout().toLong())
        if (repository.callLabel != null) {
            // OneClickActionUp reads this flag and then skips its own updateSession call.
            repository.skipActionUp = true
            CallSessionFactory.createCallSession(
                context,
                repository.useCaseCallInfo,
                request,
                invoker = SessionInfoUpdate(repository, context)::invoke
            )
        }
    }
}
