package app.emergency3

import alarm.audio.DradaVoAudioPlayer
import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.account.events.AcknowledgeAlertCoroutine
import app.callback.SwitchCallbackAdapter
import app.coroutine.ops.EmergencyRepositoryContract
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.emergency.state.EmergencyReceivedAlert
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val TAG = "ReceiveEmergencyViewModel"
private const val EVENT = "EMERGENCY"

/**
 * ViewModel holding the properties of a received emergency alert
 */
class ReceiveEmergencyViewModel(private val repository: EmergencyRepositoryContract) : BaseViewModel() {

    /**
     * Starts with empty placeholders and isDradaVo false until a received alert replaces it.
     */
    internal var uiState = EmergencyReceivedAlert("",null,"","",null,
        null, false)
    /**
     * The flow is seeded with the initial uiState; later assignments to uiState do not reach it
     * unless the flow's value is also set. A null value means the alert could not be loaded, and
     * the screen is closed (UiStateCollector kind 0).
     */
    val mutableUiState = MutableStateFlow<EmergencyReceivedAlert?>(uiState)
    val uiStateFlow = mutableUiState.asStateFlow()

    private val mutableContactState = MutableStateFlow<STWSingleContact?>(null)
    val contactStateFlow = mutableContactState.asStateFlow()

    internal var selectedContact: STWSingleContact? = null

    /** The alert shown; the emergency event handler matches an event's thread against it. */
    val emergencyInfo: EmergencyReceivedAlert
        get() = uiState

    /** The name of the last emergency event received for this alert's thread, null before any. */
    val state = MutableStateFlow<Any?>(null)


    init {
        //init events filter
        val eventsFilter = arrayOf(
            "emergency.alert.off_status.received",
            "emergency.ambient_listening.off.status.received",
            "emergency.acknowledged"
           )
        //subscribe for emergency off status and acknowledgment events
        STWEmergencyApi.subscribeFor(eventsFilter, SwitchCallbackAdapter(this, 24))
    }

    //subscribe for free call enabled behavior
    val freeCallAllowedFlow = STWCallApi.getAllowedFeaturesAsFlow("free.call.voip.feature.allowed", viewModelScope) { addDisposable(it) }


    /** Posts the emergency notification of the shown alert (its message and conversation). */
    fun showEmergencyNotification() {
        viewModelScope.launch {
            ConversationLoader(this@ReceiveEmergencyViewModel).load()
        }
    }

    /** Method to send emergency acknowledgment to the sender of the emergency alert*/
    fun acknowledgeEmergency(context : Context): Boolean {
        // Without a message id nothing is acknowledged and false is returned.
        uiState.messageId?.let { messageId ->
            // Acknowledging a Man Down alert from a lone worker is handled locally
            if(uiState.isDradaVo){
                // Man Down is acknowledged locally: the alarm sound stops and the lone worker
                // state is marked, with no repository call.
                DradaVoAudioPlayer.getInstance().stopSound(context)
                STWValviRoManager.getInstance().setDradaVoAlertAcknowledged(context, messageId)
            } else {
                // True is returned as soon as the request is launched, not when it succeeds; the
                // outcome is only logged.
                viewModelScope.launch {
                    val result = AcknowledgeAlertCoroutine(messageId).execute()
                    if (result is ApiResult.Success<*>) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                TAG,
                                "setAlertAcknowledged"
                            ), EVENT, "onSuccess sending emergency acknowledgment"
                        )
                    } else if (result != null) {
                        // A null result is not logged at all.
                        STWLoggerHelper.LOGGER.w(Pair.create(TAG, "setAlertAcknowledged"), EVENT, "Error sending emergency acknowledgment : ")
                    }
                }
            }
            return true
        }
        return false
    }

}
