/*
 * Runs as the completion handler of a message auto-deletion job and receives the job's failure
 * cause, or null. It logs, clears the shared in-progress flag, and restarts auto-deletion with the
 * captured enable flag and period when the shared BooleanRef holds true.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import android.util.Pair
import app.messaging2.MessagingManager
import com.dormeren.smartms.lib.logger.Logger
import kotlin.jvm.internal.Ref

private class MessageAutoDeletionCompletion(
    private val needRestartAutoDeletionTask: Ref.BooleanRef,
    private val context: Context,
    private val enable: Boolean,
    private val periodInMilliSecond: Long?
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        Logger.i(
            Pair.create("MessagingManagerKt", "handleMessageAutoDeletion"),
            "MESSAGE",
            "on job completion : restart message auto deletion task needRestartAutoDeletionTask = ${needRestartAutoDeletionTask.element} "
        )
        // Cleared before any restart so that handleMessageAutoDeletion sees the previous job as
        // finished.
        MessagingManager.autoDeletionInProgress = false
        // The BooleanRef is read at completion, not at construction, so a value set by its other
        // holders after this handler was created still takes effect.
        if (needRestartAutoDeletionTask.element) {
            MessagingManager.handleMessageAutoDeletion(context, enable, periodInMilliSecond)
        }
    }

}
