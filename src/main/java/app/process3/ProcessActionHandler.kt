/*
 * Runs one process-form action, chosen by an integer kind, as a no-argument function. Take and
 * release read the owner's processStack and launch a coroutine in the owner's viewModelScope that
 * sends the request and reports to the callback. Completion and submission may notify
 * MyRulesManager, then pass the result of ProcessFormModelView.checkInternetConnection to the
 * callback straight away, on the calling thread.
 */
package app.process3

import android.content.Context
import app.processform.ProcessFormCallback
import com.dormeren.smartms.mybusiness.viewmodel.SendCancelTakeTheLeadCoroutine
import com.dormeren.smartms.mybusiness.viewmodel.SendTakeTheLeadCoroutine
import com.dormeren.smartms.myrules.MyRulesManager
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

internal class ProcessActionHandler(
    private val owner: ProcessFormModelView,
    private val context: Context,
    private val callback: ProcessFormCallback?,
    private val kind: Int
) : () -> Unit {

    /**
     * kind picks the action: 0 and 1 take the lead of the process (the override and the plain
     * confirmation), 2 releases it, 3 reports completion, any other value reports submission; the
     * callback gets a take/release error text.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                // Returning here skips the launch entirely, so the callback is never invoked when
                // there is no process stack.
                val processStack = owner.processStack ?: return
                // The request is tied to viewModelScope, so it is cancelled if the view model is
                // cleared before it finishes.
                owner.viewModelScope.launch {
                    SendTakeTheLeadCoroutine(processStack, context, null, callback).run()
                }
            }
            1 -> {
                val processStack = owner.processStack ?: return
                owner.viewModelScope.launch {
                    SendTakeTheLeadCoroutine(processStack, context, null, callback).run()
                }
            }
            2 -> {
                val processStack = owner.processStack ?: return
                owner.viewModelScope.launch {
                    SendCancelTakeTheLeadCoroutine(processStack, context, null, callback).run()
                }
            }
            3

            -> {
                // A null process, or a null or empty tag, skips the MyRulesManager notification,
                // but the callback below still runs.
                if (!(owner.process?.tag.isNullOrEmpty())) {
                    MyRulesManager.processCompleted(owner.processUUID)
                }
                callback?.invoke(ProcessFormModelView.checkInternetConnection(context, null))
            }
            else -> {
                if (!(owner.process?.tag.isNullOrEmpty())) {
                    MyRulesManager.processSubmitted(owner.processUUID)
                }
                callback?.invoke(ProcessFormModelView.checkInternetConnection(context, null))
            }
        }
    }
}
