/*
 * Holds the state and actions shared by VoIP call screens. It exposes read-only flows taken from
 * the injected CallStateRepository, the call API and device sources, and turns user choices into
 * calls on STWCallApi. The init block starts two collectors in viewModelScope: one routes audio
 * whenever selectedAudioState gets a non-null option, and the other logs callStatusFlow events. If
 * the current call has callStatus 1, init also registers that call's session id. Subclasses supply
 * the recipient list that startVideoStreamingSession uses to choose between a direct stream, a
 * group call start or audioCallback, and onCleared releases what the instance holds.
 */
package voip.viewmodel

import android.content.Context
import android.content.Intent
import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.voip.onetoone.CallStateRepository
import app.voip.onetoone.ViewModelCache
import audio.output.AudioOutputDataSource
import audio.route.AudioOption
import audio.route.EarpieceAudioOption
import audio.route.HeadsetAudioOption
import audio.route.SpeakerAudioOption
import audio.route.UiBluetoothAudioOutput
import app.contacts4.TaggedCallback
import app.calls.ContactCallStarter
import stream.events.ObservableEventSubscriber
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.SelectForRenvaVelRequestActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.voip.service.VoipMainManager
import app.call.dispatch.CallbackDispatcher
import geolocation2.otherAppsRecordingConfigFlow
import jitsi.JitsiRepoImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.subscriptions.EventSubscription
import app.process3.MappedFlow

/**
 * callData is the single source for the current call, the session id and the UI state flows.
 * getActiveCall reads callData.currentCall afresh on each use, so a call set there later is seen
 * by later actions.
 */
abstract class BaseVoIPViewModel(
    val callData: CallStateRepository
) : BaseViewModel() {
    // invoked when no video streaming could be started
    var audioCallback: (() -> Unit)? = null
    /**
     * This must stay declared above otherCallActive, because property initializers run in textual
     * order and getOngoingConferenceCallFlow reads this field while otherCallActive is built.
     */
    private val jitsiRepository = JitsiRepoImpl()
    /**
     * Starts from whether a live stream call is ongoing and follows the three listed session
     * events. In this class it is only collected in init, for logging.
     */
    internal val callStatusFlow = EventSubscription(
        STWCallApi,
        STWCallApi.hasOngoingLiveStreamCall(),
        arrayOf("incoming.call.received", "voip.session.state_calling", "voip.session.state_stopped"),
        CallbackDispatcher(1),
        AddDisposableAction(this, 0),
        CallbackDispatcher(2)
    ).observe()
    /**
     * Starts from whether a cellular call exists and follows the four cell call events. It feeds
     * ongoingCallFlow and, through it, isThereOtherOutgoingCall.
     */
    internal val cellCallStatusFlow = ObservableEventSubscriber(
        STWCallApi,
        STWCallApi.existOngoingCellularCall(),
        arrayOf("cell.call.ended", "cell.call.started", "cell.call.missed", "cell.call.ringing"),
        CallbackDispatcher(4),
        AddDisposableAction(this, 1),
        null
    ).observe()
    val audioOutputState = AudioOutputDataSource(AddDisposableAction(this, 2)).audioOutput.asStateFlow()
    /**
     * Writing a non-null option here is how the UI changes the route, because the init collector
     * passes it to redirectAudioOutput. Setting null is only logged. Setting the option already
     * held does nothing, since a StateFlow skips equal values.
     */
    val selectedAudioState: MutableStateFlow<AudioOption?> = MutableStateFlow(null)
    val selectedAudioStateFlow = selectedAudioState.asStateFlow()
    val pendingAction: MutableStateFlow<Any?> = MutableStateFlow(null)
    val mutableIsLoading = MutableStateFlow(false)
    val isLoading = mutableIsLoading.asStateFlow()
    /**
     * Unlike isLoading, this is exposed as mutable, so any holder of the view model can set it.
     */
    val isProcessing = MutableStateFlow(false)
    private val permissionStatus = MutableStateFlow(false)
    /** Whether the permissions the call screen asked for (audio, bluetooth) were all granted. */
    val permissionStatusFlow = permissionStatus.asStateFlow()

    /**
     * Callers report the combined result of the permission request, meaning true only if every
     * requested permission was granted.
     */
    fun setPermissionStatus(allAccepted: Boolean) {
        permissionStatus.value = allAccepted
    }
    val pendingCallStateFlow = callData.sessionUiState.asStateFlow()
    val speakerStateFlow = callData.muteState.asStateFlow()
    val recordingConfigFlow = callData.enabledState.asStateFlow()
    val dispatcherFlow = callData.currentDispatcherState.asStateFlow()
    val renvaVelFlow = callData.threadIdFlow
    /**
     * This scope is not tied to viewModelScope and is not cancelled in onCleared, so a stop
     * launched just before the screen goes away still runs on the main thread.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)
    val urgentFlow = callData.callErrorState.asStateFlow()
    /**
     * Evaluated once at construction, so every collector shares the flow returned at that moment.
     */
    val allowedFeaturesFlow = callData.getCallStateFlow()
    /**
     * Set only by init when the current call has status 1, and cancelled in onCleared.
     */
    var videoStreamingJob: Job? = null
    /** A cellular call is ongoing. */
    val ongoingCallFlow = cellCallStatusFlow
    /** A video conference is ongoing. */
    val otherCallActive = getOngoingConferenceCallFlow()
    /** How many other applications record audio. */
    val otherCallsCount = otherAppsRecordingConfigFlow().stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    /** Any of the three above, which keep this call from being accepted. */
    val isThereOtherOutgoingCall = combine(ongoingCallFlow, otherCallActive, otherCallsCount) { cellular, conference, recordings ->
        cellular || conference || recordings > 0
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Runs after every property above it is initialized but before isSharedChannel, so code added
     * here must not read that field, which still holds false at this point.
     */
    init {
        viewModelScope.launch {
            // collectLatest would cancel work for an older option at a suspension point, but
            // redirectAudioOutput does not suspend, so each option is routed completely before the
            // next one is taken.
            selectedAudioState.collectLatest { selectedAudioOption ->
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseVoIPViewModel", "selectedAudioState::collectLatest"),
                    "VOIP",
                    "selectedAudioOption = $selectedAudioOption"
                )
                selectedAudioOption?.let { audioOption ->
                    redirectAudioOutput(audioOption)
                }
            }
        }
        viewModelScope.launch {
            callStatusFlow.collect {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseVoIPViewModel", "callStatusFlow"),
                    "VOIP",
                    "$it"
                )
            }
        }
        // A null current call, or any status other than 1, skips registration.
        getActiveCall()?.let {
            if (it.callStatus == 1) {
                // The IO coroutine that registerActiveCall starts runs in its own scope, so
                // cancelling this job does not cancel that coroutine.
                videoStreamingJob = viewModelScope.launch {
                    registerActiveCall()
                }
            }
        }
    }

    /**
     * Computed once, when the view model is built. It is false when there is no current call or
     * the call is not an STWPTTCall.
     */
    internal val isSharedChannel: Boolean = callData.currentCall.let { currentCall ->
        currentCall is STWPTTCall && currentCall.isSharedChannel()
    }

    /**
     * Each call builds a new flow tied to viewModelScope.
     */
    fun isDispatcherAllowed() = STWGeolocationApi.getAllowedFeaturesAsFlow(
        "geolocation.feature.is.dispatcher.allowed",
        viewModelScope,
        AddDisposableAction(this, 3)
    )

    internal fun getActiveCall() = callData.currentCall

    /**
     * Each call builds a new StateFlow. It holds an empty list until the mapped source emits while
     * it has a subscriber.
     */
    fun getAudioOutputFlow() = MappedFlow(STWCallApi.getAudioOutputAsStateFlow(), 6).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        emptyList<Any?>()
    )

    /**
     * Unlike otherCallsCount, which is shared eagerly and starts at 0, this flow starts from the
     * current count and is active only while subscribed.
     */
    fun getOtherAppsRecordingConfigFlow() = otherAppsRecordingConfigFlow()
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            VoipMainManager.getOtherApplicationsAudioRecordingConfigSize()
        )

    /**
     * Example: a HeadsetAudioOption calls redirectToHeadset and then stores 2 as the call's
     * preference. Any other AudioOption subclass routes nothing and stores -1.
     */
    fun redirectAudioOutput(audioOption: AudioOption) {
        // audio output codes: 0 speaker, 1 earpiece, 2 headset, 3 bluetooth
        val selectedAudioOutput: Int = when (audioOption) {
            is SpeakerAudioOption -> {
                STWCallApi.redirectAudioOutputToSpeaker()
                0
            }

            is UiBluetoothAudioOutput -> {
                STWCallApi.redirectAudioOutputToBluetooth()
                3
            }

            is HeadsetAudioOption -> {
                STWCallApi.redirectToHeadset()
                2
            }

            is EarpieceAudioOption -> {
                STWCallApi.redirectToEarpiece()
                1
            }

            else -> -1
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseVoIPViewModel", "redirectAudioOutput"),
            "VOIP",
            "audioOutput: $selectedAudioOutput"
        )
        // With no active call the route still changes, but no preference is stored.
        getActiveCall()?.setPreferredAudioOutput(selectedAudioOutput)
    }

    /**
     * Fire and forget: the session id is sent on an IO scope that nothing cancels, and a missing
     * call only produces a warning.
     */
    fun registerActiveCall() {
        getActiveCall()?.let { call ->
            CoroutineScope(Dispatchers.IO).launch {
                STWCallApi.setActiveCallID(call.sessionIdentifier)
            }
        } ?: run {
            STWLoggerHelper.LOGGER.w(
                Pair.create("BaseVoIPViewModel", "setActiveCall"),
                "VOIP",
                "Could not register the active call cause: call is null"
            )
        }
    }

    fun openRenvaVelRequestActivity(context: Context, isUrgent: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseVoIPViewModel", "openRenvaVelRequestActivity"),
            "VOIP",
            """open RenvaVelRequestActivity ,isUrgent $isUrgent, sessionId = ${callData.sessionId} """
        )
        // The target screen reads the channel id and urgency from these two extras. Because no
        // new-task flag is set, context has to be an Activity.
        val intent = Intent(context, SelectForRenvaVelRequestActivity::class.java).apply {
            putExtra("channel_id", callData.sessionId)
            putExtra("is_reach_back_request_urgent", isUrgent)
        }
        context.startActivity(intent)
    }

    /**
     * Checks run in order. A running conference keeps the call, a call of type 4 is kept, and only
     * then is an existing call stopped. With no call, nothing happens.
     */
    open fun endCallIfNeeded(context: Context, isVideoConferenceRunning: Boolean) {
        if (isVideoConferenceRunning) {
            return
        }
        if (getActiveCall()?.currentCallType == 4) {
            return
        }
        if (getActiveCall() != null) {
            stopCall(context)
        }
    }

    fun stopCall(context: Context) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoIPViewModel", "stopCall"), "VOIP", "")
        mainScope.launch {
            // With no active call left by then there is nothing to stop.
            getActiveCall()?.let { STWCallApi.stopCall(context, it) }
        }
    }

    /**
     * Cleanup order: listeners on callData are detached first. Then the session entry is
     * dropped from ViewModelCache, and the re-registration job is cancelled.
     */
    final override fun onCleared() {
        super.onCleared()
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoIPViewModel", "onCleared"), "VOIP", "view model cleared")
        callData.unsubscribeListeners()
        // A null sessionId means no cache entry is removed.
        callData.sessionId?.let {
            ViewModelCache.remove(it)
        }
        videoStreamingJob?.cancel()
    }

    /**
     * otherCallActive is built from this. Its initial value is the repository's current answer, so
     * it does not start at false.
     */
    fun getOngoingConferenceCallFlow() = jitsiRepository.ongoingConferenceCall.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        jitsiRepository.existOngoingConferenceCall()
    )

    /**
     * Every path that neither starts a stream nor starts a group call ends in audioCallback. That
     * covers a null or empty list, a single recipient with no matching contact, and several
     * recipients with no active call.
     */
    suspend fun startVideoStreamingSession(context: Context) {
        val recipients = getVideoStreamRecipientAmount()
        if (recipients != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("BaseVoIPViewModel", "startVideoStreamingSession"),
                "VOIP",
                "recipients for VideoStream size = ${recipients.size}"
            )
            // A single recipient is resolved to a contact and streamed to directly. Several
            // recipients go through ContactCallStarter.startCall with their international numbers.
            if (recipients.size == 1) {
                val phoneNumber = recipients[0].internationalNumber
                // The contact lookup runs on IO, and the function resumes on the caller's
                // dispatcher before starting the stream.
                val stwContact = withContext(Dispatchers.IO) {
                    STWContactApi.getContactByInternationalPhoneNumber(context, phoneNumber)
                }
                if (stwContact != null) {
                    startVideoStreaming(context, listOf(stwContact))
                    return
                }
            } else if (recipients.isNotEmpty()) {
                val call = getActiveCall()
                if (call != null) {
                    // context must be an AppCompatActivity or the cast throws. Once the call
                    // starter reports back, its result is read as an Intent, and its extras (null
                    // when the result is null) are passed to StartVideoStreamingTask in
                    // viewModelScope.
                    ContactCallStarter.startCall(
                        context,
                        context as AppCompatActivity,
                        null,
                        12,
                        null,
                        call.isPrearrangedGroupCall,
                        recipients.map { recipient -> recipient.internationalNumber },
                        call.sessionIdentifier,
                        true,
                        1826,
                        false,
                        { result -> viewModelScope.launch { StartVideoStreamingTask((result as Intent?)?.extras, this@BaseVoIPViewModel, context) } }
                    )
                    return
                }
            }
        }
        // When no callback is set, the session simply ends without any fallback.
        audioCallback?.invoke()
    }

    /**
     * Returning null or an empty list makes startVideoStreamingSession fall back to audioCallback.
     */
    abstract suspend fun getVideoStreamRecipientAmount(): List<STWRecipientSingle>?
}
