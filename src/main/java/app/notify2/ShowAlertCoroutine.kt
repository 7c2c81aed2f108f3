/*
 * Runs ReceiveCallUseCase with CallbackDispatcher(17) and AttachmentCleanupTask(callFrom, 1). This
 * is the same first step as ResumeVoipNotificationsCoroutine, which passes 18 and 2, but here no
 * notification refresh follows.
 */
package app.notify2

import app.attachment.AttachmentCleanupTask
import app.call.base.ReceiveCallUseCase
import app.call.dispatch.CallbackDispatcher
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlin.jvm.internal.Ref

suspend fun ShowAlertCoroutine(call: STWVCall, callFrom: Ref.ObjectRef<String>) {
    ReceiveCallUseCase.execute(
        MainApplication.context,
        call,
        CallbackDispatcher(17),
        AttachmentCleanupTask(callFrom, 1)
    )
}
