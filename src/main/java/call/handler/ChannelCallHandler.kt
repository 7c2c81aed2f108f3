/*
 * Validates and starts push-to-talk channel calls for a channel group, with no conversation thread
 * behind them. validateCallRequirements takes one of three paths from callData: a missing group
 * id, a visitor channel, or a stored group contact whose membership flags are checked before the
 * checkGroupCallParams hook that subclasses override. createVCall derives a "group:" session id,
 * returns any live call already held under it, and otherwise builds call parameters, instantiates
 * and starts a channel session, then registers it with CallManager on a background coroutine. The
 * conversation-related overrides return fixed neutral values.
 */
package call.handler

import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import android.content.Context
import android.util.Pair
import app.data.entity.ContactEntity
import app.voip.VoipChannelDataProvider
import app.voip2.CallManager
import app.voip2.CallConfig
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider.DatabaseHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Open so a subclass can reuse the channel validation while replacing the per-group check and the
 * way the session is created.
 */
open class ChannelCallHandler : CallHandler {

    constructor(context: Context, callRequest: CallConfig) : super(context, callRequest)

    //do not load any conversation when creating a certain channel.
    override suspend fun loadConversation(): Any? = null

    /**
     * Returns null when the call may go ahead, otherwise a CallError; the first failing branch
     * decides the error and nothing after it is checked.
     */
    override suspend fun validateCallRequirements(): Any? {
        Logger.d(
            Pair.create("ChannelHandler", "checkCallParams"),
            "VoIP",
            "channelGroupId = ${callData.channelGroupId} -  isVisitorChannel = ${callData.isVisitorChannel}"
        )

        var callError: CallError? = null
        val context = context
        val channelGroupId = callData.channelGroupId
        // A null group id fails at once with error code 1, before any database lookup.
        if (channelGroupId == null) {
            Logger.w(
                Pair.create("ChannelHandler", "checkCallParams"),
                "VoIP",
                " channel GroupId is null "
            )
            callError = CallError(
                1,
                "Cannot start  call : channel group is empty "
            )
        } else if (callData.isVisitorChannel) {
            // For a visitor channel the group need not be stored locally: the provider is asked to
            // add the channel and its contact, and a false result yields error 24.
            if (!VoipChannelDataProvider.addVisitorChannelAndContact(context, channelGroupId)) {
                Logger.w(
                    Pair.create("ChannelHandler", "checkCallParams"),
                    "VoIP",
                    "not allow to connect to channel group (not member or not allow to create channel) "
                )
                callError = CallError(
                    24,
                    "Cannot start channel call : visitor channel not found "
                )
            }
        } else {
            // Non-visitor channels must exist as a group contact in the local database.
            val groupContactEntity =
                DatabaseHolder.getInstance(context).contactDao().getGroupContact(channelGroupId)

            if (groupContactEntity != null) {
                Logger.d(
                    Pair.create("ChannelHandler", "checkCallParams"),
                    "VoIP",
                    "groupContactEntity : isMember = ${groupContactEntity.isMember}" +
                            " -  isAllowToCreateChannel = ${groupContactEntity.isAllowToCreateChannel}"
                )

                // Passes when the user is a member (1L) and may create channels (1), or when
                // callData.errorMessage is set; e.g. isMember 0 with a non-null errorMessage still
                // reaches checkGroupCallParams.
                if (groupContactEntity.isMember == 1L && groupContactEntity.isAllowToCreateChannel == 1
                    ||
                    callData.errorMessage != null
                ) {
                    // The subclass hook has the last word once membership passes.
                    callError = checkGroupCallParams(groupContactEntity)
                } else {
                    Logger.w(
                        Pair.create("ChannelHandler", "checkCallParams"),
                        "VoIP",
                        "not allow to connect to channel group (not member or not allow to create channel or not for shared channel) "
                    )
                    callError = CallError(
                        1,
                        "Cannot start  call : channel group not allowed to connect to it "
                    )
                }
            } else if (!callData.isVisitorChannel) {
                Logger.w(
                    Pair.create("ChannelHandler", "checkCallParams"),
                    "VoIP",
                    " channel group does not exist "
                )
                callError = CallError(
                    1,
                    "Cannot start  call : channel group does not exist "
                )
            }
        }

        return callError
    }

    /**
     * Extra per-group check run only after the membership test passes; null allows the call, and
     * this base version returns null.
     */
    open fun checkGroupCallParams(groupContactEntity: ContactEntity): CallError? {
        return null
    }

    override val threadDate: Long
        get() = 0L

    final override fun checkAllPermissions(context: Context): CallError? {
        var callError = checkAudioRecordPermission(context)
        if (callError != null) {
            Logger.w(
                Pair.create("ChannelHandler", "checkRequiredPermissions"),
                "VoIP",
                "audio record permission not granted"
            )
        }
        return null
    }

    /**
     * Returns -1 instead of a registered call id, since no conversation entry is made for channel
     * calls.
     */
    override suspend fun registerCall(): Any? = -1

    override suspend fun prepareConversation(): Any? {
        Logger.d(
            Pair.create("ChannelHandler", "prepareCallConversationForOutgoingCall"),
            "VoIP",
            " no conversation to create/update for call type : ${callData.callType} "
        )
        // true reports success with nothing to prepare.
        return true
    }

    override val callTypeCode: Int
        get() = 0

    override val callStartTime: Long
        get() = 0

    override val isSyncConversation: Boolean
        get() = false

    override val syncKey: String?
        get() = null

    /**
     * callId is not used; the session id identifies a channel call.
     */
    override fun createVCall(callId: Int): STWVCall? {
        val channelGroupId = callData.channelGroupId
        // e.g. group id 42 gives "group:42", while -1 maps to the session id VoipSessionManager
        // reports for the all-channel group.
        val sessionId =
            if (channelGroupId == null || channelGroupId != -1L)
                "group:$channelGroupId"
            else
                "group:${VoipSessionManager.getInstance().getGroupAllChannelSessionId()}"

        // start from ptt call from channel
        val existingPttCallBySessionId = STWCallApi.getCallWithId(sessionId)

        // A call under the same session id whose status is not 4 is returned as is, so a repeated
        // start does not open a parallel session.
        if (existingPttCallBySessionId != null && existingPttCallBySessionId.getCallStatus() != 4) {
            Logger.w(
                Pair.create("ChannelHandler", "startOutgoingCall"),
                "VoIP",
                "channel $sessionId already started, do not create a new call instance ! "
            )
            return existingPttCallBySessionId
        }

        // Stored in the inherited callParameters field; localId and sessionId both take the
        // session id, which is the id getCallWithId looks up above.
        callParameters = buildCallParameters().also {
            it.localId = sessionId
            it.sessionId = sessionId
            it.isAutoReconnect = true
            it.setInvitationUrl(callData.errorMessage)
        }

        var callParticipant: STWVCall? = null

        callParameters?.also {
            var subscriberMsisdn: String? = it.subscriberMsisdn
            // Falls back to the account phone number when the parameters carry no subscriber
            // number.
            if (subscriberMsisdn == null) {
                subscriberMsisdn = STWAccountManagerKt.getAccountPhoneNumber(context)
            }
            val participant = VoipParticipant(
                subscriberMsisdn, null,
                it.subscriberAlias,
                it.subscriberFirstname,
                it.subscriberLastname,
                null,
                1
            )

            Logger.d(
                Pair.create("ChannelHandler", "startOutgoingCall"),
                "VoIP",
                "startOutgoingCall : sessionID = ${callParameters?.sessionId}" +
                        " - localId = ${callParameters?.localId}" +
                        " "
            )
            // A non-null errorMessage marks the call as outgoing; the same value is also set above
            // as the invitation URL.
            val isOutgoingCall = callData.errorMessage != null
            val voipCall = VoipSessionManager.getInstance().instantiateNewChannel(
                context, false,
                it, null, participant,
                null, true, true,
                callData.isVisitorChannel,
                isOutgoingCall
            )?.apply {
                // The session starts right away, only when instantiation returned a call, and
                // before registration.
                startSession()
            }

            voipCall?.also { _voipCall ->
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Default) {
                    // Launched on the application scope with the Default dispatcher and not
                    // awaited, so the call may be returned before it is registered.
                    CallManager.registerPttCall(_voipCall)
                }
                callParticipant = _voipCall
            }
        }

        // Null when no parameters were built or the session manager returned no call.
        return callParticipant
    }
}
