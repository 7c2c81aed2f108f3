package voip.viewmodel

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.launch

/**
 * Each time the active PTT call changes ("voip.ptt.floor.active_ptt.call_changed", raised by
 * VoipSessionManager.setActivePttSession), reads the active call and hands it to [action] in the
 * view model scope (the steps of ActiveCallNotifier / CallInvoker). The subscription is kept with
 * the repository's others and disposed with them.
 */
fun BaseVoIPViewModel.listenToNewCallActive(action: (STWVCall?) -> Unit) {
    callData.subscriptions.add(
        STWCallApi.subscribeFor(arrayOf("voip.ptt.floor.active_ptt.call_changed")) { _ ->
            viewModelScope.launch { action(STWCallManager.getInstance().activeCall) }
        }
    )
}
