package app.process3

import android.content.Context
import app.processform.ProcessFormCallback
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
     * kind picks the action: 0 and 1 call the call feature, 2 the more feature, 3 reports
     * completion, any other value reports submission.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                // Without a process stack nothing happens and the callback is not called.
                val processStack = owner.processStack ?: return
                owner.viewModelScope.launch {
                    processStack.callFeature(FEATURE_CODE_CALL, context, callback)
                }
            }
            1 -> {
                val processStack = owner.processStack ?: return
                owner.viewModelScope.launch {
                    processStack.callFeature(FEATURE_CODE_CALL, context, callback)
                }
            }
            2 -> {
                val processStack = owner.processStack ?: return
                owner.viewModelScope.launch {
                    processStack.callFeature(FEATURE_CODE_MORE, context, callback)
                }
            }
            3

            -> {
                // MyRules is notified only for processes that carry a tag; the callback runs
                // either way with the connection check result.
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
