package app.dispatch2

import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.voip.coroutines.WaitingVoipSessionViewModel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.launch

/**
 * Closes the waiting-call screen when the first call stops. (Kind 17 of ViewActionTask.)
 */
class WaitingCallCloseTask(@JvmField val viewModel: WaitingVoipSessionViewModel) : () -> Any? {

    override fun invoke(): Any? = run {
        val vm = viewModel
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionViewModel", "SessionStateEvents"), "VOIP", "should close waiting activity and treat the waiting call as the first call ")
        // The close signal is posted from the view model scope rather than set directly from
        // this caller.
        vm.viewModelScope.launch { vm.closeActivity.value = Unit }
        Unit
    }
}
