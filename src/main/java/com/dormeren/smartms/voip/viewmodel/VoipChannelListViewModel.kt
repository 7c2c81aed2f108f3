package com.dormeren.smartms.voip.viewmodel

import android.content.Context
import android.content.Intent
import android.util.Pair
import android.view.MotionEvent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.brarotec.ChannelRepository
import app.brarotec.DMChannelRepository
import app.dispatch3.DispatchLambda
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.dispatch5.DispatchingCallable
import app.ptt3.PttUiData
import app.teldania.TeldaNiaUIBuilder
import app.util.VoipCallUtil
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.ReceivedRenvaVelRequestActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.CallEventType
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.voip.activity.SelectFavoriteChannelActivity
import com.dormeren.smartms.voip.model.ChannelPttButtonState
import com.dormeren.smartms.voip.repository.VoipChannelPttButtonsRepository
import com.dormeren.smartms.voip.util.ChannelSwitchActions
import com.dormeren.smartms.voip.view.VoipChannelItemUIFlow
import app.whereareyou.EventCallbackListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

private const val CLASS_NAME = "VoipChannelViewModel"
private const val LOG_MODULE = "VOIP|VOIP_Channel"

/**
 * View model of the channel list (ChannelFragmentKt, SelectFavoriteChannelActivity): loads and
 * searches the channels, connects and disconnects them, follows direct mode, the reach-back
 * requests received and the PTT buttons of the BLE accessory, and builds each channel item's flows.
 */
open class VoipChannelListViewModel : BaseViewModel() {

    internal val voipChannelPttButtonsRepository = VoipChannelPttButtonsRepository.getInstance()

    internal val _pttButtonsStateFlow = MutableStateFlow(ChannelPttButtonState())

    val allowMultiChannels: StateFlow<Boolean> = STWCallApi.getAllowedFeaturesAsFlow(
        "multiple.channels.voip.feature.allowed", viewModelScope
    ) { addDisposable(it) }

    val isDirectModeAllowed: StateFlow<Boolean> = STWCallApi.getAllowedFeaturesAsFlow(
        "direct.mode.voip.feature.allowed", viewModelScope
    ) { addDisposable(it) }

    private val iAmDispatcher: StateFlow<Boolean> = STWGeolocationApi.getAllowedFeaturesAsFlow(
        "geolocation.feature.is.dispatcher.allowed", viewModelScope
    ) { addDisposable(it) }

    private val _isDirectModeActive = MutableStateFlow(STWCallApi.isDirectModeActive())
    val isDirectModeActive: StateFlow<Boolean> = _isDirectModeActive.asStateFlow()

    private val _renvaVelRequestReceivedList =
        MutableStateFlow<List<STWRenvaVelRequestReceived>>(STWCallApi.getAllRenvaVelRequestReceived())
    val renvaVelRequestReceivedList: StateFlow<List<STWRenvaVelRequestReceived>> =
        _renvaVelRequestReceivedList.asStateFlow()

    private val activeCallId = MutableStateFlow(STWCallApi.activeCallID)

    // One repository per channel session, so rebinding an item does not subscribe again.
    private val channelRepositories = HashMap<String, ChannelRepository>()
    private val dmChannelRepositories = HashMap<String, DMChannelRepository>()

    private var channelsJob: Job? = null
    private var searchJob: Job? = null

    init {
        addDisposable(STWCallApi.subscribeFor(arrayOf("reach_back_request.received", "reach_back_request.deleted")) {
            _renvaVelRequestReceivedList.value = STWCallApi.getAllRenvaVelRequestReceived()
        })
        addDisposable(STWCallApi.subscribeFor(arrayOf("direct.mode.service.started", "direct.mode.service.stopped")) {
            _isDirectModeActive.value = it.type == "direct.mode.service.started"
        })
        voipChannelPttButtonsRepository.registerBleAccessoryStatusChangedListener()
        viewModelScope.launch {
            combine(voipChannelPttButtonsRepository.pttOneChannelId, voipChannelPttButtonsRepository.pttTwoChannelId) { one, two ->
                pttButtonState(one, two)
            }.collect(PttButtonsStateCollector(this@VoipChannelListViewModel))
        }
    }

    /**
     * Activates direct mode when it is off, deactivates it otherwise; onCompletion runs on the main
     * thread once the change is done. Returns false when the change was refused.
     */
    fun activateDeactivateDirectMode(onCompletion: () -> Unit): Boolean {
        val activate = !_isDirectModeActive.value
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "activateDeactivateDirectMode"), LOG_MODULE, "activate = $activate")
        return STWCallApi.activateDirectMode(activate) {
            viewModelScope.launch(Dispatchers.Main) { onCompletion() }
        }
    }

    fun getAllVoipChannelsAsFlow(
        context: Context,
        searchContent: String,
        lifecycle: Lifecycle,
        updateUi: (List<STWVoipChannel>?) -> Unit
    ) {
        searchJob?.cancel()
        channelsJob?.cancel()
        channelsJob = viewModelScope.launch {
            LifecycleChannelsBlock(lifecycle, this@VoipChannelListViewModel, context, searchContent, updateUi)()
        }
    }

    fun searchChannels(
        context: Context,
        searchContent: String,
        lifecycle: Lifecycle,
        onNewContactList: (List<STWVoipChannel>?) -> Unit
    ) {
        channelsJob?.cancel()
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            collectChannelSearch(lifecycle, context, searchContent, onNewContactList)
        }
    }

    /**
     * Refreshes the list through refresh whenever a visitor channel is added or removed, while
     * the owner lives.
     */
    fun subscribeForVisitorChannelChanges(owner: LifecycleOwner, refresh: () -> Unit) {
        STWCallApi.subscribeFor(
            owner,
            CallEventType.VISITOR_CHANNEL_INSERTED, CallEventType.VISITOR_CHANNEL_DELETED,
            listener = EventCallbackListener(1, refresh)
        )
    }

    /**
     * The flows of a connected channel's item (its PTT button, floor and participants); null for a
     * channel not connected, which has no session to follow.
     */
    fun getChannelUIFlow(context: Context, channel: STWVoipChannel, fragmentManager: FragmentManager): VoipChannelItemUIFlow? {
        val sessionId = "group:${channel.channelSessionId}"
        if (STWCallApi.getCallWithId(sessionId) == null) {
            channelRepositories.remove(sessionId)
            dmChannelRepositories.remove(sessionId)
            return null
        }
        // The fields both kinds of channel item share; each kind adds its repository's flows.
        val item = VoipChannelItemUIFlow(
            channelID = sessionId,
            iAmDispatcher = iAmDispatcher,
            isMultipleChannel = allowMultiChannels,
            lastActivationEndDateFormatted = { LastActivationDateBlock(channel, context)() },
            pttUiData = null, pttUiEvents = null, sessionUiEvents = null, participantUIState = null,
            onTouch = null, onClickInstantReplay = null,
            isTheActiveCall = activeCallId.map { it == sessionId }
                .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), activeCallId.value == sessionId),
            iAmChannelEmergencyInitiator = null,
            isDirectModeActive = isDirectModeActive,
            pttButtonsStateFlow = _pttButtonsStateFlow,
            channelTailTimeDuration = null
        )
        if (_isDirectModeActive.value) return getDirectModeChannelUIFlow(context, item, sessionId, fragmentManager)
        var repository = channelRepositories[sessionId]
        // A repository whose call has ended is made again for the new session.
        if (repository == null || repository.currentCall == null) {
            repository = ChannelRepository(context, sessionId)
            channelRepositories[sessionId] = repository
        }
        val channelTailTime = repository.createChannelStateFlow()
        val pttUiData = PttUiData(
            repository.buttonStateFlow,
            repository.priority,
            repository.callMode,
            repository.pttSettings,
            repository.participation,
            isDirectModeActive,
            channelTailTime
        )
        val floorListener = repository.createFloorListener(context, TeldaNiaUIBuilder.instance)
        return item.copy(
            pttUiData = MutableStateFlow(pttUiData),
            pttUiEvents = repository.alertState,
            sessionUiEvents = repository.sessionUiState,
            // The repository shares participant events without a current value; the item reads
            // the participants from participant instead.
            participantUIState = null,
            onTouch = { action -> floorListener(action == MotionEvent.ACTION_DOWN) },
            onClickInstantReplay = DispatchingCallable(27, repository, fragmentManager),
            iAmChannelEmergencyInitiator = {
                (STWCallApi.getCallWithId(sessionId) as? STWPTTCall)?.let { STWEmergencyApi.iAmChannelEmergencyInitiator(it) } ?: false
            },
            participant = repository.participantsFlow,
            isLargeGroup = repository.isLargeGroupFlow,
            isEmergency = repository.emergencyStateFlow,
            amOnlyActiveUser = repository.amTheOnlyActiveUserState,
            isDenyToTransmit = repository.groupDeny,
            channelTailTimeDuration = channelTailTime
        )
    }

    /**
     * A direct-mode channel's item: its push button and floor go through the direct-mode channel
     * repository, as the channel call screen's in direct mode (CallViewModelFactory, BasePttActivity).
     */
    private fun getDirectModeChannelUIFlow(context: Context, item: VoipChannelItemUIFlow, sessionId: String, fragmentManager: FragmentManager): VoipChannelItemUIFlow {
        var repository = dmChannelRepositories[sessionId]
        if (repository == null || repository.currentCall == null) {
            repository = DMChannelRepository(context, sessionId)
            dmChannelRepositories[sessionId] = repository
        }
        val pttUiData = PttUiData(repository.pushButtonState, repository.participantCount, repository.callMode,
            repository.floorConfig, repository.recordingState, isDirectModeActive, null)
        val floorListener = DispatchLambda(repository, context, TeldaNiaUIBuilder.instance)
        return item.copy(
            pttUiData = MutableStateFlow(pttUiData),
            pttUiEvents = repository._callUiState,
            sessionUiEvents = repository.sessionUiState,
            onTouch = { action -> floorListener(action) },
            onClickInstantReplay = DispatchingCallable(9, repository, fragmentManager),
            // No emergency call is made in direct mode (EmergencyRepository), so none is initiated here.
            iAmChannelEmergencyInitiator = { false },
            participant = repository.participantsFlow,
            isLargeGroup = repository.isLargeGroupFlow,
            amOnlyActiveUser = repository.amTheOnlyActiveUserState
        )
    }

    /** A connected channel opens its call screen; a channel not connected has none to open. */
    fun handleChannelClick(context: Context, channel: STWVoipChannel) {
        val sessionId = "group:${channel.channelSessionId}"
        if (STWCallApi.getCallWithId(sessionId) == null) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleChannelClick"), LOG_MODULE, "channel $sessionId not connected")
            return
        }
        VoipCallUtil.startChannelCallActivity(context, sessionId)
    }

    /** With several channels connected, a long click makes the channel the active one. */
    fun handleChannelLongClick(channel: STWVoipChannel) {
        val sessionId = "group:${channel.channelSessionId}"
        if (allowMultiChannels.value && STWCallApi.getCallWithId(sessionId) != null && STWCallApi.setActiveCallID(sessionId)) {
            activeCallId.value = sessionId
        }
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleChannelLongClick"), LOG_MODULE, "active call = ${activeCallId.value}")
    }

    /** The emergency button raises the connected channel to emergency mode. */
    fun updateCallParameter(channelSessionId: String) {
        val call = STWCallApi.getCallWithId("group:$channelSessionId") ?: return
        if (!STWEmergencyApi.canRaiseChannelToEmergencyMode()) {
            STWLoggerHelper.LOGGER.w(Pair.create(CLASS_NAME, "updateCallParameter"), LOG_MODULE, "cannot raise channel to emergency")
            return
        }
        val isCallUpdated = call.updateCallParameter(true, STWEmergencyApi.isAutomaticFloorControlForEmergencyAllowed())
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "updateCallParameter"), LOG_MODULE, "isCallUpdated = $isCallUpdated")
    }

    /**
     * Connects the channel, in direct mode through the direct-mode module; toggleCallBack learns
     * whether the switch keeps its new state.
     */
    fun connectToChannel(context: Context, channelSessionId: String, isVisitorChannel: Boolean, toggleCallBack: ConfirmationCallback) {
        viewModelScope.launch {
            if (_isDirectModeActive.value) {
                ConnectToChannelBlock(context, channelSessionId, toggleCallBack)()
                return@launch
            }
            ChannelSwitchActions.connectToChannel(context, channelSessionId, isVisitorChannel, toggleCallBack)
        }
    }

    /** An emergency channel is not left from the list: the switch goes back on. */
    fun disconnectFromChannel(
        context: Context,
        channelSessionId: String,
        isVisitorChannel: Boolean,
        channelName: String?,
        callBack: ConfirmationCallback
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "disconnectFromChannel"), LOG_MODULE,
            "channel = $channelName ($channelSessionId), isVisitorChannel = $isVisitorChannel"
        )
        ChannelSwitchActions.leaveChannel(context, channelSessionId, callBack)
    }

    fun handleFavoriteChannelClick(context: Context) {
        context.startActivity(Intent(context, SelectFavoriteChannelActivity::class.java))
    }

    fun displayRenvaVelRequestReceived(context: Context) {
        context.startActivity(Intent(context, ReceivedRenvaVelRequestActivity::class.java))
    }

    fun clearBLEAccessoryListener() {
        voipChannelPttButtonsRepository.onCleared()
    }

    companion object {
        /** A visitor channel was added or removed: the list is refreshed. */
        @JvmStatic
        fun handleChannelEvent(refresh: () -> Unit, event: STWEvent) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "subscribeForVisitorChannelChanges"), LOG_MODULE, "event = ${event.type}")
            refresh()
        }
    }
}
