package app.search.viewmodel

import android.util.Pair
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.ReceivedRenvaVelRequestActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import renvavel.RenvaVelRequestReceivedAdapter
import voip.renvavel.RenvaVelRequestReceivedData

/**
 * View model of the received reach-back requests screen (ReceivedRenvaVelRequestActivity): lists
 * the requests the call API holds, as [repository] builds them, and asks the screen to close once
 * none is left. The activity subscribes it to "reach_back_request.received" /
 * "reach_back_request.deleted"; each of those reloads the list, as VoipChannelListViewModel
 * re-reads the received requests on the same two events.
 */
class RenvaVelViewModel(private val repository: ContactMapProvider) : ViewModel(), STWEventListener<STWEvent> {

    private val _receivedRequests = MutableSharedFlow<List<RenvaVelRequestReceivedData>>(replay = 1)

    /** The received requests to show, one list per reload. */
    val receivedRequests: SharedFlow<List<RenvaVelRequestReceivedData>> = _receivedRequests.asSharedFlow()

    private val _closeEvent = MutableSharedFlow<Boolean>(replay = 1)

    /** true once no request is left: the screen has nothing to show and closes. */
    val closeEvent: SharedFlow<Boolean> = _closeEvent.asSharedFlow()

    /**
     * Reads the received requests again: an empty result closes the screen, any other is handed to
     * [receivedRequests].
     */
    suspend fun liberateUi() {
        val requests = repository.collectRenvaVelRequests().filterIsInstance<RenvaVelRequestReceivedData>()
        STWLoggerHelper.LOGGER.d(
            Pair.create("RenvaVelViewModel", "liberateUi"), "CALL",
            "received reach back requests: ${requests.size}"
        )
        if (requests.isEmpty()) {
            _closeEvent.emit(true)
        } else {
            _receivedRequests.emit(requests)
        }
    }

    /** A request was received or deleted: the list is read again. */
    override fun onEvent(event: STWEvent) {
        viewModelScope.launch { liberateUi() }
    }

    /**
     * Puts [data] on the screen's list, each row with the screen's push (first) and delete (second)
     * actions.
     */
    fun onResponseRenvaVelReceivedList(data: List<RenvaVelRequestReceivedData>, activity: ReceivedRenvaVelRequestActivity) {
        activity.binding.recyclerView.adapter =
            RenvaVelRequestReceivedAdapter(data, activity.firstListener, activity.secondListener)
    }
}
