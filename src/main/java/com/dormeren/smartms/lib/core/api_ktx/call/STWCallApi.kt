package com.dormeren.smartms.lib.core.api_ktx.call

import android.content.Context
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.paging.PagingSource
import app.api.EventBus
import app.call3.CellularCallStateHandler
import app.prefs.PreferenceStoreFactory
import app.voip.VoipChannelLoader
import app.voip.VoipChannelDataProvider
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import app.voip2.CallManager
import app.media.AudioOutputManager
import app.voip2.transferCall as transferVoipCall
import app.voip2.CallTimeComparator
import app.voip2.StartCall
import videoconference2.VideoConferenceManager
import account.AccountManager
import core.SdkEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.VoipChannelMapper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.internal_ktx.STWPagingSource
import com.dormeren.smartms.lib.core.api_ktx.call.audio.STWAudioLowLatencyLib
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.events.RenvaVelRequestEvent
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.SipPhoneManager
import com.dormeren.smartms.lib.logger.Logger

object STWCallApi : ObservableApi() {

    const val CLASS_NAME = "STWCallApi"

    /** Hands a feature subscription's Disposable to the caller's getDisposable. */
    fun invokeGetDisposable(getDisposable: ((Disposable) -> Any?)?, disposable: Disposable) {
        getDisposable?.invoke(disposable)
    }

    /** The call with this session id, or null. */
    fun findSession(sessionId: String): STWVCall? = CallManager.getCallWithId(sessionId)

    val activeCallID: String?
        @JvmName("activeCallIDProperty") get() = getActiveCallID()

    val activeCall: STWVCall?
        @JvmName("activeCallProperty") get() = getActiveCall()

    val allChannelCalls
        @JvmName("allChannelCallsProperty") get() = getAllChannelCalls()

    val allDMChannelCalls
        @JvmName("allDMChannelCallsProperty") get() = getAllDMChannelCalls()

    val audioOutputAsStateFlow
        @JvmName("audioOutputAsStateFlowProperty") get() = getAudioOutputAsStateFlow()

    /**
     * get all allowed features to the user
     *
     * @return a flow of boolean when the allowed status of the feature is changed
     */
    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        getDisposable: (Disposable) -> Unit
    ): StateFlow<Boolean> {
        // The current value is read once, synchronously, before subscribing. It seeds the
        // StateFlow, so collectors get a value right away instead of waiting for the first change
        // event.
        val allowedFeatures = getAllowedFeatures(featureName)
        // Each new subscription hands its Disposable to the caller, who owns it and must dispose
        // it to stop the feature updates.
        return subscribeForFeature(featureName) { getDisposable(it) }
            .stateIn(
                coroutineScope,
                SharingStarted.WhileSubscribed(),
                allowedFeatures
            )
    }

    /**
     * get all allowed features to the user
     *
     * @return a flow of boolean when the allowed status of the feature is changed
     */
    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        lifecycleOwner: LifecycleOwner
    ): StateFlow<Boolean> {
        // As in the other overload, the current state seeds the StateFlow. Here the subscription
        // is tied to the given lifecycle rather than to a caller-held Disposable.
        val allowedFeatures = getAllowedFeatures(featureName)
        // WhileSubscribed stops the upstream when the last collector leaves and restarts it on the
        // next one. The seed value stays the one read when this method was called.
        return subscribeForFeature(featureName, lifecycleOwner)
            .stateIn(
                coroutineScope,
                SharingStarted.WhileSubscribed(),
                allowedFeatures
            )
    }

    /**
     * Used to get the session id of the audible call for the given panning
     *
     * @return the session id of the audible call
     */
    fun getAudibleSessionId(panning: Int): String? {
        return CallManager.getAudibleCallSessionId(panning)
    }


    /**
     * This is the entry point of the SDK to accept an incoming VoIP Call
     *
     *
     * check first authentication is valid, the call parameters and the required permissions
     *
     * @param vCall session object
     */
    fun acceptCall(
        context: Context,
        vCall: STWVCall
    ): ApiResult<STWVCall> = CallManager.acceptCall(context, vCall)

    /**
     * This API access is used to activate direct mode kit
     *
     * @param activate activate/deactivate
     * @param onCompletion called on completion
     * @return true if success else false
     */
    fun activateDirectMode(activate : Boolean, onCompletion: (() -> Unit)? = null): Boolean {
        // The second argument is always false from this entry point; only activate varies.
        return CallManager.activateDirectMode(activate, false, onCompletion)
    }

    /**
     * This API access is used to add list of channels to favorites
     *
     * @param channelIds  list of channels session id
     */
    suspend fun addFavoriteChannel(
        context: Context,
        channelIds: List<Long>
    ): Int = VoipChannelDataProvider.setChannelsFavorite(context, true, channelIds)


    fun allAmbientListeningCalls() = STWCallManager.getInstance().allAmbientListeningCalls

    fun allConferenceCalls() = STWCallManager.getInstance().allConferenceCalls

    fun allEmergencyCalls() = STWCallManager.getInstance().allEmergencyCalls

    fun allLiveAudioCalls() = STWCallManager.getInstance().allLiveAudioCalls

    fun allLiveVideoCalls() = STWCallManager.getInstance().allLiveVideoCalls

    fun allPTTCalls() = CallManager.allActivePTTCalls()

    fun allVideoStreamingSessions(): List<STWVCall> = CallManager.getAllVideoStreamingSessions()

    /**
     * configure Sip phone endpoint, prepare all necessary parameters
     *
     * @param host sip phone host
     * @param port sip phone port
     * @param transport sip phone transport
     * @param login sip phone login
     * @param pwd sip phone password
     */
    fun configureSipPhone(
        host: String,
        port: Int = 5060,
        transport: String = "tcp",
        login: String = AccountManager.instance.getUserName(SdkEnvironment.sdkState.context),
        pwd: String? = null
    ) {
        SipPhoneManager
            .configureSipPhone(host, port, transport, login, pwd)
    }

    /**
     * This API access is used to connect to a selected channel "session identifier"
     * The voipChannels Identifier can be retrieved using getAllVoipChannels API
     *
     * @param channelSessionID
     * @return the result of the connection
     */
    suspend fun connectToChannel(
        context: Context,
        channelSessionID: Long,
        isVisitorChannel: Boolean = false
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(4, true)
        // The all-users channel id is kept as a String. An id that is no number matches no
        // channel.
        val groupAllChannelSessionId: String = VoipSessionManager.getCompanyIdentifier()
        // the channel grouping all users is connected with the id -1
        builder.channelGroupId =
            if (channelSessionID == groupAllChannelSessionId.toLongOrNull()) -1L else channelSessionID
        builder.isVisitorChannel = isVisitorChannel
        // No connection callback is set; the outcome is reported only through the returned
        // ApiResult.
        builder.connectionCallback = null
        val config = CallConfig(builder)
        // StartCall.execute runs on the IO dispatcher, so this suspend function may be called from
        // the main thread.
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }


    //Api for connect to channel via link attachment
    suspend fun connectToChannelViaLink(
        context: Context,
        linkAttachmentId: Int
    ): ApiResult<STWVCall> =
        CallManager.connectToSharedChannelFromAttachment(context, linkAttachmentId)

    /**
     * This API access is used to connect to a channel shared by link
     *
     * @param link the shared channel link
     * @return the result of the connection
     */
    suspend fun connectToChannelViaLink(
        context: Context,
        link: String
    ): ApiResult<STWVCall> {
        // The feature flag is checked before the link format, so a disallowed feature always
        // reports error 35, even for a malformed link.
        if (!PreferenceStoreFactory.getPreferences(context).getBoolean("AllowShareChannelLink", false)) {
            return ApiResult.Error(CallError(35, "i can't start shared Channel, feature not allowed "))
        }
        // Error 15 is returned only once the feature is allowed, for a link that
        // isCallManager.isSharedChannelLink rejects.
        if (!CallManager.isSharedChannelLink(link)) {
            return ApiResult.Error(CallError(15, "i Can't start shared Channel, link not for shared channel "))
        }
        // Without the "/sharechannel/" marker, substringAfter falls back to the whole link, so
        // parsing below then runs on the full string. For a link ending in
        // "/sharechannel/a/b/c/key", sharedChannelPath is "a/b/c/key".
        val sharedChannelPath = link.substringAfter("/sharechannel/", link)
        // The channel id is the second segment of the shared channel path: "b" in "a/b/c/key". The
        // path must have at least two segments, or indexing [1] throws.
        val channelId = sharedChannelPath.split("/")[1]
        // everything after the third path segment of the shared channel part
        val linkKey = Regex("(?:[^/]+/){3}(.+)").find(sharedChannelPath)?.groupValues?.get(1) ?: ""
        // The full link is passed along with the parsed parts, so the callee gets both the raw and
        // the split form.
        return CallManager.connectToSharedChannel(context, channelId, linkKey, link)
    }

    /**
     * This API access is used to connect to a selected channel "session identifier" Used with a
     * Direct Mode Module
     *
     *
     * The voipChannels Identifier can be retrieved using getAllVoipChannels API
     *
     * @param channelSessionID
     * @return the result of the connection
     */
    suspend fun connectToDirectModeChannel(
        context: Context,
        channelSessionID: Long
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(9, true)
        val groupAllChannelSessionId: String = VoipSessionManager.getCompanyIdentifier()
        // This uses the same all-users to -1 mapping as connectToChannel, so both entry points
        // address that channel the same way; an id that is no number matches no channel.
        builder.channelGroupId =
            if (channelSessionID == groupAllChannelSessionId.toLongOrNull()) -1L else channelSessionID
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }


    /**
     * This API access is used to connect to a selected Visitor directChat "session identifier"
     * The voipChannels Identifier can be retrieved using getAllVoipChannels API
     *
     * @param channelSessionId
     */
    @Deprecated("")
    fun connectToVisitorChannel(
        context: Context,
        channelSessionId: String,
        completion: CompletionCallback?
    ) {
        CallManager.connectToVisitorChannel(context, channelSessionId, completion)
    }

    suspend fun createMeetingRoom(
        roomType: String,
        label: String
    ) = VideoConferenceManager.createMeetingRoom(roomType, label)

    /**
     * This API allows the user to create a Meeting Room event in their local calendar.
     *
     * @param room Meeting room to be created
     * @param startDate Start time in milliseconds
     * @param endDate End time in milliseconds
     * @return created event file
     */
    suspend fun createMeetingRoomEvent(
        context: Context,
        room: STWMeetingRoom,
        startDate: Long,
        endDate: Long,
    ) = VideoConferenceManager
        .createMeetingRoomEvent(context, room, startDate, endDate)

    suspend fun deleteMeetingRoom(meetingRoomUuid: String) = VideoConferenceManager.deleteMeetingRoom(meetingRoomUuid)

    suspend fun updateMeetingRoom(
        meetingRoomUuid: String,
        roomType: String,
        label: String
    ) = VideoConferenceManager.updateMeetingRoom(roomType, label, meetingRoomUuid)

    /**
     * This API access is used to delete a Received Request
     *
     * @param renvaVelRequestReceived
     */
    fun deleteRenvaVelRequestReceived(renvaVelRequestReceived: STWRenvaVelRequestReceived) {
        // The request is removed from the queue before the event is dispatched, so listeners that
        // re-read the queue no longer see it.
        CallManager.renvaVelRequests.remove(renvaVelRequestReceived)

        // The event carries the removed request itself, so listeners can tell which entry went
        // away without a lookup.
        CallManager.dispatch(
            RenvaVelRequestEvent.RenvaVelRequest("reach_back_request.deleted", renvaVelRequestReceived)
        )
    }

    fun deleteRenvaVelRequestReceivedBySessionId(groupId: String) {
        CallManager.deleteRenvaVelRequestsBySessionId(groupId)
    }

    fun enableHardwareCodec(context: Context, enabled: Boolean): Boolean {
        return CallManager.enableHardwareCodec(context, enabled)
    }

    fun enableInstantReplayFeature(context: Context, enable: Boolean) {
        CallManager.setLiveReplayEnabled(context, enable)
    }

    fun enableNativeVideoDecoder(context: Context, enabled: Boolean): Boolean {
        return CallManager.enableNativeVideoDecoder(context, enabled)
    }

    fun enableNativeVideoEncoder(context: Context, enabled: Boolean): Boolean {
        return CallManager.enableNativeVideoEncoder(context, enabled)
    }

    fun existOngoingCellularCall(): Boolean {
        Logger.i(Pair.create(CLASS_NAME, "existOngoingCellularCall"), "VOIP", "existOngoingCellularCall")
        // Any state other than 0 counts as ongoing, so every non-idle cellular state makes this
        // return true.
        return CellularCallStateHandler.callStateHolder.callState != 0
    }

    fun getActiveCallID(): String? {
        // Despite the general name, this returns only the active PTT session id.
        return VoipSessionManager.getInstance().activePttSessionId
    }

    /**
     * Get the active call
     */
    fun getActiveCall(): STWVCall? {
        // This returns null when there is no active PTT session id, and also when no call matches
        // that id.
        return VoipSessionManager.getInstance().activePttSessionId?.let {
            CallManager.getCallWithId(it)
        }
    }

    /**
     * Get All channel Calls
     */
    fun getAllChannelCalls() = CallManager.getAllChannelCalls()

    /**
     * This API access is used to get the active voip session of the provided thread
     *
     * @param threadId
     */
    suspend fun getActiveVoipSessionByThreadId(threadId: Int): String? =
        CallManager.getActiveVoipSessionByThreadId(threadId)

    /**
     * Get All Calls
     */
    fun getAllCalls() = STWCallManager.getInstance().allCalls

    /**
     * Get Calls with state
     */
    fun getAllCallsWithStatus(callStatus: Int) = STWCallManager.getInstance().getAllCallsWithStatus(callStatus)

    suspend fun getAllChannelListBySelection(
        context: Context,
        searchKey: String
    ): List<STWVoipChannel> = STWCallManager.getInstance().getAllChannelListBySelection(context, searchKey)
        .map { with(VoipChannelMapper) { toSTWVoipChannel(it.toVoipChannelEntity()) } }

    /**
     * Get all direct mode channel calls
     *
     * @return direct mode channel calls list
     */
    fun getAllDMChannelCalls() = CallManager.allDMChannelCalls()

    /**
     * Returns a list of available channel ids
     *
     * @param context
     * @param activeFirst: will put all the active channels first
     * @param activeChannelOrderedByLevel: order the active channels by their level
     * @return
     */
    fun getAllChannelIds(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean
    ) = STWCallManager.getInstance().getAllChannelIds(context, activeFirst, activeChannelOrderedByLevel)

    /**
     * This API access is used to get the list of favorite channels Asynchronously ,This can then
     * be used to display the channels and to request connection to a channel using
     *
     * @param context
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @param searchContent
     * @return a flow with the list of favorite channels
     */
    fun getAllFavoriteVoipChannelsAsFlow(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean,
        searchContent: String?
    ): Flow<List<STWVoipChannel>?> = CallManager.voipChannelTableChanges(context).map {
        getListOfAllFavoriteVoipChannels(context, activeFirst, activeChannelOrderedByLevel, searchContent)
    }

    /**
     * This API access is used to get the list of favorite channels Asynchronously ,This can then
     * be used to display the channels and to request connection to a channel using
     *
     * @param context
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @param searchContent
     * @return a livedata with the list of favorite channels
     */
    fun getAllFavoriteVoipChannelsAsLiveData(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean,
        searchContent: String?
    ): LiveData<List<STWVoipChannel>?> =
        getAllFavoriteVoipChannelsAsFlow(context, activeFirst, activeChannelOrderedByLevel, searchContent).asLiveData()


    /**
     * This API is used to get the list of all received reach back requests.
     *
     * @return a sorted list of STWRenvaVelRequestReceived
     *
     */
    fun getAllRenvaVelRequestReceived() =
        CallManager.renvaVelRequests.sortedWith(CallTimeComparator(0))

    fun getAllVoipCalls() = STWCallManager.getInstance().allVoipCalls

    /**
     * This API access is used to get the list of available channels ,This can then
     * be used to display the channels and to request connection to a channel using
     *
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @param searchContent
     * @return list of Audio PTT channels
     */
    suspend fun getAllVoipChannels(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean,
        searchContent: String?
    ): List<STWVoipChannel>? = VoipChannelDataProvider.loadVoipChannels(
        context,
        activeFirst,
        activeChannelOrderedByLevel,
        searchContent
    )


    /**
     * This API access is used to get the list of available channels Asynchronously ,This can then
     * be used to display the channels and to request connection to a channel using
     *
     * @param context
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @return a flow with the list of Audio channels
     */
    fun getAllVoipChannelsAsFlow(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean,
        searchContent: String
    ) = CallManager
        .getAllVoipChannelsAsFlow(context, activeFirst, activeChannelOrderedByLevel, searchContent)

    /**
     * This API access is used to get the list of available channels Asynchronously ,This can then
     * be used to display the channels and to request connection to a channel using
     *
     * @param context
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @return a livedata with the list of Audio channels
     */
    fun getAllVoipChannelsAsLiveData(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean
    ): LiveData<List<STWVoipChannel>> =
        CallManager.getAllVoipChannelsAsLiveData(context, activeFirst, activeChannelOrderedByLevel)

    /**
     * This api checks if a feature is allowed
     */
    private fun getAllowedFeatures(featureName: String): Boolean {
        // Names not listed here, including misspelled ones, always map to false, so an unknown
        // feature reads as not allowed rather than failing.
        return when (featureName) {
            "call.out.voip.feature.allowed" -> isCallOutAllowed(SdkEnvironment.sdkState.context)
            "call.transfer.voip.feature.allowed" -> isCallTransferAllowed(SdkEnvironment.sdkState.context)
            "multiple.channels.voip.feature.allowed" -> isMultiChannelAllowed(SdkEnvironment.sdkState.context)
            "conference.call.voip.feature.allowed" -> isConferenceCallAllowed(SdkEnvironment.sdkState.context)
            "free.call.voip.feature.allowed" -> isVoipCallAllowed(SdkEnvironment.sdkState.context)
            "call.forwarding.settings.modification.voip.feature.allowed" ->
                isCallForwardSettingsModificationAllowed(SdkEnvironment.sdkState.context)

            "call.feature.voip.call.forwarding.allowed" -> isCallForwardAllowed(SdkEnvironment.sdkState.context)
            "video.voip.feature.allowed" -> isVoipVideoAllowed(SdkEnvironment.sdkState.context)
            "walkies.talkies.voip.feature.allowed" -> isWalkieTalkieAllowed(SdkEnvironment.sdkState.context)
            "direct.mode.voip.feature.allowed" -> isDirectModeAllowed(SdkEnvironment.sdkState.context)
            "voip.always.connected.mode.allowed" ->
                isVoipAlwaysConnectedModeAllowed(SdkEnvironment.sdkState.context)
            "cellular.call.voip.feature.allowed" -> isCellularCallAllowed(SdkEnvironment.sdkState.context)
            "reach.back.request.voip.feature.allowed" -> isRenvaVelRequestAllowed(SdkEnvironment.sdkState.context)
            "broadcast.video.voip.feature.allowed" -> isShareVideoStreamingAllowed(SdkEnvironment.sdkState.context)
            "broadcast.video.to.dispatchers.voip.feature.allowed" ->
                isVideoStreamingToDispatchersAllowed(SdkEnvironment.sdkState.context)

            "voip.feature.meeting.room.allowed" -> isMeetingRoomAllowed(SdkEnvironment.sdkState.context)
            "voip.feature.video.conferencing.allowed" -> isVideoConferencingAllowed(SdkEnvironment.sdkState.context)
            "tail_time_allowed" -> isChannelTailTimeEnabled(SdkEnvironment.sdkState.context)
            "channel.reach.back.request.allowed" ->
                isChannelRenvaVelRequestAllowed(SdkEnvironment.sdkState.context)
            "live.replay.feature.allowed" -> isInstantReplayFeatureAllowed(SdkEnvironment.sdkState.context)
            "voip.shared.channel.via.link.allowed" -> isSharedChannelViaLinkAllowed(SdkEnvironment.sdkState.context)
            else -> false
        }
    }

    //get audio latency Library
    @STWAudioLowLatencyLib
    fun getAudioLowLatencyLibrary(context: Context): Int =
        CallManager.getAudioLowLatencyLibrary(context)

    //get  usedAudioOutput as state flow
    fun getAudioOutputAsStateFlow() =
        CallManager.audioOutputAsStateFlow

    fun getAudioSource(context: Context): Int = CallManager.getAudioSource(context)

    /**
     * Get a Call with the specific CallId
     *
     * @param callId
     * @return the call
     */
    fun getCallWithId(callId: String) = CallManager.getCallWithId(callId)

    fun getChannelTailTimeValue(context: Context): Long {
        return STWCallManager.getInstance().getChannelTailTimeValue(context)
    }

    /**
     * Extract the conference links or meeting room links from given text.
     *
     * @param text The text to extract the links from
     *
     * @return ApiResult.Success<List<String>> The extracted URLs
     * or  ApiResult.Error(MeetingRoomError) in case no link was found
     */
    fun getConferenceLinkFromText(text: String) =
        VideoConferenceManager.getConferenceLinkFromText(text)

    suspend fun getConversationBySessionId(
        sessionId: String,
        context: Context
    ): STWConversation? {
        return CallManager.getConversationBySessionId(sessionId, context)
    }

    fun getDelayedSessionLiveAnswerTime(context: Context): Int {
        // The value from CallManager is narrowed with toInt, so anything outside the Int range
        // wraps instead of being clamped.
        return CallManager.getDelayedSessionLiveAnswerTime(context).toInt()
    }


    /**
     * Gets private meeting room url.
     *
     * @param link URL of the room.
     * @return private url with time based authentication
     */
    suspend fun getJitsiMeetPrivateUrl(
        link: String
    ) = VideoConferenceManager.getPrivateUrlFromLink(link)

    /**
     * This API access is used to get the last audio bursts preformed in a session. The session is
     * not necessarity an active session but should exist on the database of the SDK
     *
     * @param sessionId     the session id
     * @return the last bursts of the session
     */
    suspend fun getLastBursts(
        context: Context,
        sessionId: String
    ): List<STWLastPTTBurst> = CallManager.getLastBursts(context, sessionId)

    /**
     * This API access is used to get the list of available FAVORITE channels.
     * Synchronous ,This can then be used to display the channels and to request connection to
     * a channel using
     *
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @return list of Audio channels
     */
    suspend fun getListOfAllFavoriteVoipChannels(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean,
        searchContent: String?
    ): List<STWVoipChannel>? = VoipChannelDataProvider.getFavoriteVoipChannels(
        context, activeFirst, activeChannelOrderedByLevel, searchContent)

    /**
     * This API access is used to get the list of available VOIP channels Without Deny To Transmit
     *
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @param searchContent
     * @return list of Audio PTT channels
     */
    suspend fun getListOfAllVoipChannelsWithoutDenyToTransmit(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean,
        searchContent: String?
    ): List<STWVoipChannel>? = VoipChannelDataProvider.loadActiveVoipChannels(
        context,
        activeFirst,
        activeChannelOrderedByLevel,
        searchContent
    )

    /**
     * This API access is used to get the list of recent channels Asynchronously ,This can then
     * be used to display the channels and to request connection to a channel using
     *
     * @param context
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @return a flow with the list of recent channels
     */
    fun getListOfRecentVoipChannelsAsFlow(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean
    ): Flow<List<STWVoipChannel>?> = CallManager.voipChannelTableChanges(context).map {
        getRecentVoipChannels(context, activeFirst, activeChannelOrderedByLevel)
    }

    /**
     * This API access is used to get the list of recent channels Asynchronously ,This can then
     * be used to display the channels and to request connection to a channel using
     *
     * @param context
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @return a livedata with the list of recent channels
     */
    fun getListOfRecentVoipChannelsAsLiveData(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean
    ): LiveData<List<STWVoipChannel>?> =
        getListOfRecentVoipChannelsAsFlow(context, activeFirst, activeChannelOrderedByLevel).asLiveData()

    /**
     * Return a list of STWMeetingRoom
     *
     * @return result Object containing the list of STWMeetingRoom
     */
    suspend fun getMeetingRoomList() = VideoConferenceManager.getMeetingRoomList()

    /**
     * Observers registered through ObservableApi are attached to CallManager's event bus, the same
     * bus that the reach-back delete event is dispatched on.
     */
    override val observableManager: EventBus get() = CallManager

    /**
     * Gets ongoing call.
     *
     * @return the ongoing call
     */
    fun getOngoingActiveSession(): STWVCall? =
        STWCallManager.getInstance().ongoingActiveSession

    /**
     * get max level of the organisation
     * @param context
     * @return level
     */
    fun getOrganizationPriorityMaxLevels(context: Context): Long =
        STWCallManager.getInstance().getOrganizationPriorityMaxLevels(context)

    /**
     * get the pager for voip channels
     *
     * @param context
     * @param activeFirst
     * @param activeChannelOrderedByLevel
     * @param searchContent
     * @return pager
     */
    fun getPagedChannels(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean,
        searchContent: String
    ): PagingSource<Int, STWVoipChannel> {
        // A new PagingSource and loader are built on each call. Paging requires a fresh source
        // after invalidation, so it must not be cached.
        val loader = VoipChannelLoader(
            context,
            activeFirst,
            activeChannelOrderedByLevel,
            searchContent
        )
        return STWPagingSource { offset, size -> loader.load(count = size, index = offset) }
    }

    suspend fun getRecentChannelListBySelection(
        context: Context,
        searchKey: String
    ): List<STWVoipChannel> =
        STWCallManager.getInstance().getRecentChannelListBySelection(context, searchKey)
            .map { with(VoipChannelMapper) { toSTWVoipChannel(it.toVoipChannelEntity()) } }

    suspend fun getRecentVoipChannels(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean
    ): List<STWVoipChannel>? =
        VoipChannelDataProvider.getSortedVoipChannels(context, activeFirst, activeChannelOrderedByLevel)

    //get link priority
    fun getSharedChannelLinkPriority(
        context: Context
    ): Int = CallManager.getSharedChannelLinkPriority(context)

    //get  usedAudioOutput
    fun getUsedAudioOutput(): Int =
        AudioOutputManager.getCurrentAudioOutput()

    /**
     * This api returns a valid url for a video conference
     *
     * @param threadId  thread id
     * @param conferenceType  meeting room / threadId etc
     * @return private url with time based authentication
     */
    suspend fun getVideoConferencePrivateUrl(
        threadId: String,
        conferenceType: String
    ) = VideoConferenceManager.getVideoConferenceUrl(
        threadId,
        conferenceType
    )

    /**
     * This API access is used to get the remote visitor channel associated to a channel session id
     *
     * @param channelSessionId
     *
     * @return <VoipChannel>
     */
    fun getVisitorChannelRemote(channelSessionId: Long): STWVoipChannel? =
        CallManager.getVisitorChannelRemote(channelSessionId)

    /**
     * Gets specific voip channel with channel id
     *
     * @param groupId User ID (group id)
     * @return the requested  channel
     */
    fun getVoipChannelByGroupId(
        context: Context,
        groupId: String
    ): STWVoipChannel? = VoipChannelDataProvider.getVoipChannelBySessionId(context, groupId)

    /**
     * This API access is used to get the voip channel object,
     * filtered by a group id into a Flow
     *
     * @param groupId group id
     * @return a flow with the requested channel
     */
    fun getVoipChannelByGroupIdAsFlow(
        context: Context,
        groupId: String
    ) = CallManager.getVoipChannelByGroupIdAsFlow(context, groupId)

    /**
     * Get a voip Session with the specific voipSessionId
     *
     * @param context
     * @param voipSessionId
     * @return voip session
     */
    fun getVoipSessionById(
        context: Context,
        voipSessionId: String
    ): VoipSessionItem? = STWCallManager.getInstance().getVoipSessionById(context, voipSessionId)

    /**
     * get voip max participants configuration
     *
     * @param context
     *
     * @return maxValue
     */
    fun getVoipSessionMaxParticipants(context: Context): Int =
        CallManager.getVoipSessionMaxParticipants(context)

    fun hasOngoingLiveStreamCall(): Boolean =
        STWCallManager.getInstance().containsLiveStreamCall()

    /**
     * This API access is used to invite new participants to an existing voip session.
     *
     * @param context
     * @param sessionId
     * @param recipients        list of invitees to add to the group call
     * @param externalRecipients list of external recipients to invite
     * @param conversationName       a name that will identify the conversation (on the notifications) and the conversation in the UI
     * @param isAnonymous
     * @return call
     */
    suspend fun inviteParticipants(
        context: Context,
        sessionId: String,
        recipients: List<STWRecipient>,
        externalRecipients: List<STWRecipientSingle>,
        conversationName: String,
        isAnonymous: Boolean = false
    ): ApiResult<STWVCall>  = CallManager.inviteParticipants(context, sessionId,
        recipients, externalRecipients, conversationName, isAnonymous)

    fun isAllowedToHangupOngoingFullDuplexCall(context: Context): Boolean {
        // The stored preference disables hangup, so its value is inverted here. With no stored
        // value, hangup is allowed.
        return !PreferenceStoreFactory.getPreferences(context)
            .getBoolean("voip_disable_hangup_full_duplex_call_by_pressing_ptt_button", false)
    }

    /**
     * Used to check if the current devices has a Bluetooth headset connected and detected
     *
     * @return a boolean stating if the Bluetooth headset is connected
     */
    fun isBluetoothWithAudioOutputConnected(): Boolean =
        CallManager.hasBluetoothAudioOutput()

    //is call forward allowed
    fun isCallForwardAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isCallForwardAllowed(context)

    //is call forward settings modification allowed
    fun isCallForwardSettingsModificationAllowed(context: Context): Boolean =
        STWCallManager.getInstance().canChangeCallForwardSettings(context)

    /**
     * Check user availability and OFF Duty settings before allowing a call notification
     */
    fun isCallNotificationMuted(context: Context): Boolean {
        return CallManager.isCallNotificationMuted(context)
    }

    //is call out allowed
    fun isCallOutAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isCallOutAllowed(context)

    //is call transfer allowed
    fun isCallTransferAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isCallTransferEnabled(context)

    //is cellular call allowed
    fun isCellularCallAllowed(context: Context): Boolean =
        PreferenceStoreFactory.getPreferences(context).getBoolean("AllowCellularCall", true)

    /**
     * Check user Availability, OFF Duty settings before allowing a notification
     * <p> List all OFF duty cases which could apply : Channel
     *
     * @param context
     * @return true if channel notification are muted
     */
    fun isChannelNotificationMuted(context: Context): Boolean {
        return CallManager.isOffDutyChannelMuted(context)
    }

    //is channel reach back request allowed
    fun isChannelRenvaVelRequestAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isChannelRenvaVelRequestAllowed(context)

    fun isChannelTailTimeEnabled(context: Context): Boolean {
        return STWCallManager.getInstance().isChannelTailTimeEnabled(context)
    }

    fun isChannelsAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isChannelsAllowed(context)

    //is conference call allowed
    fun isConferenceCallAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isConferenceCallAllowed(context)

    /**
     * This api tell us if the direct mode is active
     *
     * @return  true if direct mode is active , false if direct mode is off
     */
    fun isDirectModeActive(): Boolean = CallManager.isDirectModeActive

    //is direct mode allowed
    fun isDirectModeAllowed(context: Context): Boolean =
        CallManager.isDirectModeAllowed(context)

    fun isHardwareCodecEnabled(context: Context): Boolean {
        return CallManager.isHardwareCodecEnabled(context)
    }

    /**
     * Check if an headset is currently plugged or not ( Headset with mic )
     *
     * @return true if headset is plugged otherwise false
     */
    fun isHeadsetPlugged(): Boolean {
        return CallManager.hasHeadsetAudioOutput()
    }

    fun isHeadsetPluggedOrBluetoothDeviceConnected(): Boolean {
        // Headset is checked first. Either source being present returns true.
        return CallManager.hasHeadsetAudioOutput()
                || CallManager.hasBluetoothAudioOutput()
    }

    fun isInstantReplayFeatureAllowed(context: Context): Boolean {
        return CallManager.isInstantReplayFeatureAllowed(context)
    }

    fun isInstantReplayFeatureEnabled(context: Context): Boolean {
        return CallManager.isInstantReplayFeatureEnabled(context)
    }

    fun isMeetingRoomAllowed(context: Context): Boolean {
        return VideoConferenceManager.isMeetingRoomAllowed(context)
    }

    //is multi channels allowed
    fun isMultiChannelAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isMultiChannelAllowed(context)

    fun isNativeDecoderEnabled(context: Context): Boolean {
        return CallManager.isNativeDecoderEnabled(context)
    }

    fun isNativeDecoderSupported(): Boolean {
        return CallManager.isNativeDecoderSupported
    }

    fun isNativeEncoderEnabled(context: Context): Boolean {
        return CallManager.isNativeEncoderEnabled(context)
    }

    fun isNativeEncoderSupported(): Boolean {
        return CallManager.isNativeEncoderSupported
    }

    fun isOFFDutyNotificationCallEnabled(context: Context): Boolean {
        // Off-duty muting of call notifications defaults to off when the preference is absent.
        return PreferenceStoreFactory.getPreferences(context).getBoolean("off_duty_mute_notification_call", false)
    }

    fun isOFFDutyNotificationChannelEnabled(context: Context): Boolean {
        // Off-duty muting of channel notifications defaults to off when the preference is absent.
        return PreferenceStoreFactory.getPreferences(context).getBoolean("off_duty_mute_notification_channel", false)
    }

    fun isOFFDutyNotificationPTTEnabled(context: Context): Boolean {
        // Off-duty muting of PTT notifications defaults to off when the preference is absent.
        return PreferenceStoreFactory.getPreferences(context).getBoolean("off_duty_mute_notification_ptt", false)
    }

    fun isPTTNotificationMuted(context: Context): Boolean {
        return CallManager.isOffDutyPttMuted(context)
    }

    //is reach back request allowed
    fun isRenvaVelRequestAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isRenvaVelRequestAllowed(context)

    //is share video streaming allowed
    fun isShareVideoStreamingAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isShareVideoStreamingAllowed(context)

    /**
     * check if the shared link is a valid Shared channel link
     *
     * @param link the shared link to check
     * @return true if valid otherwise false
     */
    fun isSharedChannelLink(link: String): Boolean {
        return CallManager.isSharedChannelLink(link)
    }

    fun isSharedChannelViaLinkAllowed(context: Context): Boolean {
        return CallManager.isSharedChannelViaLinkAllowed(context)
    }

    fun isSmartRoutingEnabled(context: Context): Boolean {
        return CallManager.isSmartRoutingEnabled(context)
    }

    fun isVideoConferencingAllowed(context: Context): Boolean {
        return VideoConferenceManager.isVideoConferencingAllowed(context)
    }

    //is video streaming to dispatcher allowed
    fun isVideoStreamingToDispatchersAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isVideoStreamingToDispatchersAllowed(context)

    fun isVoiceMailAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isVoiceMailAllowed(context)

    fun isVoipAlwaysConnectedModeAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isVoipAlwaysConnectedAllowed(context)

    //is VoIP call allowed
    fun isVoipCallAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isVoipCallAllowed(context)

    //is VoIP video allowed
    fun isVoipVideoAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isVoipVideoCallAllowed(context)

    //is VoIP video call allowed
    fun isVoipVideoCallAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isVoipVideoCallAllowed(context)

    fun isWalkieTalkieAllowed(context: Context): Boolean =
        STWCallManager.getInstance().isWalkieTalkieAllowed(context)

    /**
     * This API access is used to join an audio conference session
     *
     * @param context context
     * @param threadId thread id
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun joinAudioConferenceCall(
        context: Context,
        threadId: Int
    ): ApiResult<STWVCall> = CallManager.joinAudioConferenceCall(context, threadId)

    /**
     * This API access is used to join BroadCast call session.
     *
     * @param context context
     * @param threadId thread id
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun joinBroadcastCall(
        context: Context,
        threadId: Int
    ): ApiResult<STWVCall> = CallManager.joinBroadcastCall(context, threadId)

    /**
     * this api joins a PTT call
     *
     * @param context context
     * @param threadId thread id
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun joinPTTCall(
        context: Context,
        threadId: Int
    ): ApiResult<STWVCall> = CallManager.joinPTTCall(context, threadId)

    /**
     * Merge send request merge.
     *
     * @param context     the context
     * @param sessionId1     the session id 1
     * @param sessionId2     the session id 2
     * @param conversationName the display name
     */
    suspend fun mergeCalls(
        context: Context,
        sessionId1: String,
        sessionId2: String,
        conversationName: String
    ): ApiResult<STWVCall> = CallManager.mergeCalls(context, sessionId1, sessionId2, conversationName)

    /**
     * this function will be called if permission is granted after asking it
     *
     * @param permission name of permission
     * @param grantResult result
     */
    fun onRequestPermissionForStack(permission: String, grantResult: Int) {

        CallManager.onRequestPermissionForStack(permission, grantResult)
    }

    /**
     *   route the audio to bluetooth A2DP
     */
    fun redirectAudioOutputToBluetooth() {
        STWCallManager.getInstance().redirectAudioOutputToBluetooth()
    }

    /**
     *   route the audio to earpieceHeadset device
     */
    fun redirectAudioOutputToEarpieceOrHeadset() {
        STWCallManager.getInstance().redirectAudioOutputToEarpieceOrHeadset()
    }

    /**
     * route the PTT audio to speaker
     */
    fun redirectAudioOutputToSpeaker() {
        STWCallManager.getInstance().redirectAudioOutputToSpeaker()
    }

    /**
     *   route the audio to earpiece
     */
    fun redirectToEarpiece() {
        CallManager.forceAudioOutputToEarpiece()
    }

    /**
     * route the PTT audio to headset.
     */
    fun redirectToHeadset() {
        CallManager.forceAudioOutputToHeadset()
    }

    /**
     * this api refuse a voip call.
     *
     * @param vCall session
     * @param reason incoming session reason
     */
    fun refuseVoipCall(
        context: Context,
        vCall: STWVCall,
        reason: Int
    ) = STWCallManager.getInstance().refuseVoipCall(context, vCall, reason)

    /**
     * register for request permission result
     *
     * @param callback result callback
     */
    fun registerForRequestPermissionCallback(callback: STWRequestPermissionsCallback) {
        CallManager.registerForRequestPermissionCallback(callback)
    }

    /**
     * This API access is used to remove list of channels from favorites
     *
     * @param context
     * @param channelIds  list of channels session id
     */
    suspend fun removeFavoriteChannel(context: Context, channelIds: List<Long>): Int =
        VoipChannelDataProvider.setChannelsFavorite(context, false, channelIds)

    /**
     * reset sip phone parameters.
     */
    fun resetSipPhoneConfiguration() {
        SipPhoneManager.resetSipPhoneConfiguration()
    }

    fun searchChannelsAsFlow(
        context: Context,
        activeFirst: Boolean,
        activeChannelOrderedByLevel: Boolean,
        search: String?
    ): Flow<List<STWVoipChannel>?> = CallManager.searchChannelsAsFlow(
        context, activeFirst, activeChannelOrderedByLevel, search
    )

    //set active call ID
    fun setActiveCallID(sessionIdentifier: String): Boolean =
        CallManager.setActiveCall(sessionIdentifier)

    //set audio low latency Library
    fun setAudioLowLatencyLibrary(
        context: Context,
        @STWAudioLowLatencyLib lowLatencyLib: Int
    ) =
        CallManager.setAudioLowLatencyLibrary(context, lowLatencyLib)

    fun setAudioSource(context: Context, audioSource: Int) =
        CallManager.setAudioSource(context, audioSource)

    fun setDelayForRestoreChannel(delay: Int) {
        CallManager.setDelayForRestoreChannel(delay)
    }

    fun setDeviceSampleRate(sampleRate: Int): Boolean =
        CallManager.setDeviceSampleRate(sampleRate)


    /**
     * This API access is used to start a audio conference call session with specified recipients.
     *
     * @param context application context
     * @param recipients list of recipients
     * @param conversationName display name
     * @param forOnlyAvailableRecipients
     * @param callPriority call priority
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startAudioConferenceCall(
        context: Context,
        recipients: List<STWRecipient>,
        conversationName: String?,
        forOnlyAvailableRecipients: Boolean = false,
        callPriority: Int = 2
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(6, true)
        builder.participants = recipients
        // Recipients and external recipients are mutually set: this overload clears external
        // recipients explicitly and uses only the given recipients.
        builder.externalParticipants = null
        builder.conversationName = conversationName
        builder.forOnlyAvailableRecipients = forOnlyAvailableRecipients
        builder.callPriority = callPriority
        // The smart routing flag is read from settings at call start, so later setting changes do
        // not affect this call.
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a audio conference call session with specified recipients.
     *
     * @param context application context
     * @param threadId thread id
     * @param forOnlyAvailableRecipients
     * @param callPriority call priority
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startAudioConferenceCall(
        context: Context,
        threadId: Int,
        forOnlyAvailableRecipients: Boolean = false,
        callPriority: Int = 2
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(6, true)
        // With a thread id, no recipients or conversation name are set; they are left to what the
        // thread provides.
        builder.threadId = threadId
        builder.forOnlyAvailableRecipients = forOnlyAvailableRecipients
        builder.callPriority = callPriority
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a CallOut call session with specified recipients.
     *
     * @param context application context
     * @param recipient       the STWRecipientSingle
     * @param isAnonymous
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startCallOut(
        context: Context,
        recipient: STWRecipientSingle,
        isAnonymous: Boolean = false
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(5, true)
        // A call out always targets exactly one external recipient, wrapped in a single-element
        // list.
        builder.externalParticipants = listOf(recipient)
        builder.isAnonymous = isAnonymous
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a CallOut call session with specified recipients.
     *
     * @param context application context
     * @param threadId thread id
     * @param isAnonymous
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startCallOut(
        context: Context,
        threadId: Int,
        isAnonymous: Boolean = false
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(5, true)
        builder.threadId = threadId
        builder.isAnonymous = isAnonymous
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a free call session with specified recipients.
     *
     * @param context application context
     * @param recipient      recipient
     * @param callPriority       call priority
     * @param isAnonymous
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startFreeCall(
        context: Context,
        recipient: STWRecipientSingle,
        callPriority: Int = 2,
        isAnonymous: Boolean = false
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(1, true)
        // The single recipient goes into the recipients list, not externalRecipients as in
        // startCallOut.
        builder.participants = listOf(recipient)
        builder.callPriority = callPriority
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        builder.isAnonymous = isAnonymous
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a free call session with specified recipients.
     *
     * @param context application context
     * @param threadId thread id
     * @param callPriority call priority
     * @param isAnonymous
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startFreeCall(
        context: Context,
        threadId: Int,
        callPriority: Int = 2,
        isAnonymous: Boolean = false
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(1, true)
        builder.threadId = threadId
        builder.callPriority = callPriority
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        builder.isAnonymous = isAnonymous
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a PTT call session with specified recipients.
     *
     * @param context application context
     * @param recipients     list of recipients
     * @param conversationName    call name
     * @param forOnlyAvailableRecipients call only available users
     * @param floorRequestOnInvite     request the floor on invite
     * @param callPriority call priority
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startPTTCall(
        context: Context,
        recipients: List<STWRecipient>,
        conversationName: String?,
        forOnlyAvailableRecipients: Boolean = false,
        floorRequestOnInvite: Boolean = false,
        callPriority: Int = 2
    ) : ApiResult<STWVCall> {
        // This uses the same type value as connectToChannel; the two differ only in the fields set
        // below.
        val builder = CallConfigBuilder(4, true)
        builder.participants = recipients
        builder.conversationName = conversationName
        builder.forOnlyAvailableRecipients = forOnlyAvailableRecipients
        builder.floorRequestOnInvite = floorRequestOnInvite
        builder.callPriority = callPriority
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a PTT call session with specified recipients.
     *
     * @param context application context
     * @param threadId thread id
     * @param forOnlyAvailableRecipients call only available users
     * @param floorRequestOnInvite     request the floor on invite
     * @param callPriority call priority
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startPTTCall(
        context: Context,
        threadId: Int,
        forOnlyAvailableRecipients: Boolean = false,
        floorRequestOnInvite: Boolean = false,
        callPriority: Int = 2
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(4, true)
        builder.threadId = threadId
        builder.forOnlyAvailableRecipients = forOnlyAvailableRecipients
        builder.floorRequestOnInvite = floorRequestOnInvite
        builder.callPriority = callPriority
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a sip phone call session with specified recipient.
     *
     * @param context application context
     * @param recipient the STWRecipientSingle
     * @param callPriority call priority
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startSipPhoneCall(
        context: Context,
        recipient: STWRecipientSingle,
        callPriority: Int = 2
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(9, true)
        // Like startCallOut, the SIP target goes into externalRecipients. It carries a priority
        // but no smart routing flag.
        builder.externalParticipants = listOf(recipient)
        builder.callPriority = callPriority
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a video call session with specified recipients.
     *
     * @param context application context
     * @param recipient the STWRecipientSingle
     * @param callPriority call priority
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startVideoCall(
        context: Context,
        recipient: STWRecipientSingle,
        callPriority: Int = 2
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(2, true)
        builder.participants = listOf(recipient)
        builder.callPriority = callPriority
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a video call session with specified recipients.
     *
     * @param context application context
     * @param threadId thread id
     * @param callPriority call priority
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startVideoCall(
        context: Context,
        threadId: Int,
        callPriority: Int = 2
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(2, true)
        builder.threadId = threadId
        builder.callPriority = callPriority
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * This API access is used to start a video streaming session with specified recipients.
     *
     * @param context application context
     * @param recipients list of recipients
     * @param callPriority call priority
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun startVideoStreamingSession(
        context: Context,
        recipients: List<STWRecipient>,
        callPriority: Int = 2
    ): ApiResult<STWVCall> {
        val builder = CallConfigBuilder(3, true)
        builder.participants = recipients
        builder.callPriority = callPriority
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        val config = CallConfig(builder)
        return withContext(Dispatchers.IO) { StartCall(config, context)() }
    }

    /**
     * Stop call
     *
     * @param vCall  the call
     */
    fun stopCall(context: Context, vCall: STWVCall) {
        STWCallManager.getInstance().stopCall(context, vCall)
    }

    /**
     * This API access is used to transfer call to a recipient.
     *
     * @param vCall  the call
     * @param recipient       the recipient
     * @param isAnonymous
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun transferCall(
        context: Context,
        vCall: STWVCall,
        recipient: STWRecipientSingle,
        isAnonymous: Boolean = false
    ) : ApiResult<STWVCall> {
        // false selects an internal recipient transfer; transferCallToExternal passes true through
        // the same call.
        return transferVoipCall(false, context, vCall, recipient, isAnonymous)
    }


    /**
     * This API access is used to transfer call to an external recipient.
     *
     * @param vCall  the call
     * @param recipient       the external recipient
     * @param isAnonymous
     * @return [ApiResult.Success] with  STWCall object containing VCall otherwise [ApiResult.Error] with error code & error message
     */
    suspend fun transferCallToExternal(
        context: Context,
        vCall: STWVCall,
        recipient: STWRecipientSingle,
        isAnonymous: Boolean = false
    ) : ApiResult<STWVCall> {
        // true marks the recipient as external; otherwise this is identical to transferCall.
        return transferVoipCall(true, context, vCall, recipient, isAnonymous)
    }


    /**
     * unregister for request permission result
     */
    fun unRegisterForRequestPermissionCallback() {
        CallManager.unRegisterForRequestPermissionCallback()
    }

    //update call forwarding
    fun updateCallForwardingSettings(
        context: Context,
        callForwardingSettingsProfilesList: List<STWCallForwardingSettingsProfile>?,
        callForwardingSettingsType: Int,
        callback: STWOperationCallback<STWAccountSettingsError>?
    ) = STWCallManager.getInstance().updateCallForwardingSettings(
        context, callForwardingSettingsProfilesList, callForwardingSettingsType, callback)

    /**
     * This API access is used to update favorite channel
     *
     * @param context context
     * @param selectedList  list of selected  channels session id
     * @param unselectedList  list of unSelected channels session id
     * @param callback  called with the update result
     */
    suspend fun updateFavoriteChannel(
        context: Context,
        selectedList: List<Long>,
        unselectedList: List<Long>,
        callback: ((Any?) -> Unit)? = null
    ) {
        VoipChannelDataProvider.updateFavoriteChannel(
            context, selectedList, unselectedList, callback)
    }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("")
    fun registerForExternalCameraPlug() {
        //do not implement external camera for now
    }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("")
    fun unRegisterForExternalCameraPlug() {
        //do not implement external camera for now
    }


    data class AudibleCall(val call: STWVCall, val panning: Int) {
    }
}
