/*
 * Prepares and starts VoIP calls from a CallConfig. It turns the configured call type and priority
 * into session, media and SIP priority settings, and builds connection Parameters from account,
 * preference and location data. It also formats recipient lists and call-log records.
 * startOutgoingCall drives the outgoing path in a fixed order: permission check, requirement
 * validation, conversation preparation, call registration and then call creation, with subclasses
 * supplying those steps through abstract members. The mutable conversation and callParameters
 * fields are state that most helpers read, so they must be filled before the methods that depend
 * on them run.
 */
package call.handler

import app.sip.FallbackServerManager
import account.AccountManager
import android.Manifest
import android.content.Context
import android.os.CancellationSignal
import android.provider.Settings
import android.util.Pair
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import application.BaseApplication
import com.dormeren.smartms.MainApplication
import background.BackgroundTask
import app.voip2.CallManager
import app.voip2.CallConfig
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionSipPriority
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.Utils
import com.dormeren.smartms.voip.call.Geolocation
import com.dormeren.smartms.voip.call.Parameters
import profile.picture.ContactNameFormat
import app.conversation.ConversationDataProvider
import database.DatabaseProvider
import app.async.tasks.SuspendTask
import app.data.entity.MessageEntity
import app.data.entity.VoipSessionEntity
import call.handler.FqdnResolver
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper
import app.message.db.MessageQueryTask
import app.background.BackgroundTaskCoroutine
import kotlinx.coroutines.CoroutineScope
import app.di.PreferenceStore
import app.media.CommonUtil
import app.media.DateUtil

/**
 * Base call handler that prepares VoIP call parameters.
 */
public abstract class CallHandler(
    public val context: Context,
    public val callData: CallConfig
) {
    /**
     * Read for the thread id, group id, last message id and admin initiator number. When it is
     * null, findSingleGroupForThread returns null and getLastMessageForAggregation returns null,
     * but buildRecipientsList needs it and its threadId to be non-null.
     */
    public var conversation: STWConversation? = null
    /**
     * Only createIncomingVCall reads this. buildCallParameters returns a new Parameters without
     * storing it here, so a caller must assign it first or the incoming path returns null.
     */
    public var callParameters: Parameters? = null

    public abstract val callStartTime: Long

    /**
     * Each step returns early with its error, so conversation preparation and call registration
     * run only after both checks pass.
     */
    public suspend fun startOutgoingCall(): ApiResult<STWVCall> {
        // Permissions are checked before requirements. validateCallRequirements must return null
        // or a CallError, because any other non-null value fails the cast.
        checkAllPermissions(context)?.let { return ApiResult.Error(it) }
        (validateCallRequirements() as CallError?)?.let { return ApiResult.Error(it) }
        return handleOutgoingCallResult()
    }

    /**
     * Returns null when everything needed is granted, otherwise the error that startOutgoingCall
     * hands back.
     */
    public abstract fun checkAllPermissions(context: Context): CallError?
    public abstract suspend fun validateCallRequirements(): Any?

    public suspend fun dispatchRecipients() {
        // Recipients are handled one at a time: each withContext call suspends until its IO work
        // finishes before the next recipient starts. A null participant list dispatches nothing.
        val recipients = callData.participants ?: return
        for (recipient in recipients) {
            if (recipient is STWRecipientSingle) {
                withContext(Dispatchers.IO) { FqdnResolver(this@CallHandler, recipient, 1).resolve() }
            } else {
                // Recipients that are not singles, for example groups, run SuspendTask instead of
                // FQDN resolution.
                withContext(Dispatchers.IO, SuspendTask(this, recipient, null, 17) as suspend CoroutineScope.() -> Any?)
            }
        }
    }

    /**
     * Only single recipients among the external participants are resolved, with a different flag
     * than in dispatchRecipients. Other recipient kinds are skipped.
     */
    public suspend fun dispatchOtherRecipients() {
        val recipients = callData.externalParticipants ?: return
        for (recipient in recipients) {
            if (recipient is STWRecipientSingle) {
                withContext(Dispatchers.IO) { FqdnResolver(this@CallHandler, recipient, 0).resolve() }
            }
        }
    }

    /**
     * A prearranged group is chosen only when all of these hold: the config has exactly one
     * participant, that participant is a group, there are no external participants, the group
     * exists locally and the user is a member. Every other case returns null.
     */
    public fun getPrearrangedGroupFromConfig(): STWGroup? {
        val recipients = callData.participants
        if (!recipients.isNullOrEmpty() && callData.externalParticipants.isNullOrEmpty()
            && recipients.size == 1 && recipients[0] is STWRecipientGroup
        ) {
            val recipient = recipients[0] as STWRecipientGroup
            val group = ContactDataProviderKt.getGroupById(context, recipient.groupId)
            if (group != null && group.isMember) {
                Logger.d(Pair.create("CallHandler", "getPrearrangedGroupFromConfig"), "VoIP",
                    " prearranged call to be triggered")
                return group
            }
        }
        return null
    }

    /**
     * Example: callType 2 gives FREECALL here and AUDIOVIDEO in getMediaType. callType 10 gives
     * PHONE with AUDIOVIDEO. An unlisted value such as 8 gives UNKNOWN in both.
     */
    public fun getSessionType(): SessionType {
        return when (callData.callType) {
            1, 2, 5 -> SessionType.FREECALL
            3 -> SessionType.LIVESTREAM
            4 -> SessionType.WALKIETALKIE
            6 -> SessionType.CONFERENCE
            7 -> SessionType.AMBIENT_LISTENING
            9, 10, 11 -> SessionType.PHONE
            else -> SessionType.UNKNOWN
        }
    }

    public fun getMediaType(): MediaType {
        return when (callData.callType) {
            1, 4, 5, 6, 7, 9 -> MediaType.AUDIO
            2, 10 -> MediaType.AUDIOVIDEO
            3, 11 -> MediaType.VIDEO
            else -> MediaType.UNKNOWN
        }
    }

    /**
     * Returns null when callParameters is unset, when the config has no voipParticipant as caller,
     * or when the session manager cannot create the call. The thread id is passed as null if no
     * conversation is loaded.
     */
    public fun createIncomingVCall(): STWVCall? {
        val cp = callParameters ?: run {
            Logger.w(Pair.create("CallHandler", "handleResultForIncomingCall"), "VoIP",
                "unable to instantiate new VCall for call type = " + callData.callType + " because of callParameters is null")
            return null
        }
        val caller = callData.voipParticipant
        if (caller != null) {
            Logger.d(Pair.create("CallHandler", "handleResultForIncomingCall"), "VoIP",
                " instantiate new VCall for call type = " + callData.callType + " - received from : " + caller.identifier + " - priority :" + callData.callPriority + " ")
            val vCall = VoipSessionManager.getInstance().instantiateNewFreeCall(context, callData.call, false, cp,
                conversation?.threadId, caller, callData.participantMap,
                callData.isLargeGroup, callData.direction?.callTransferor, callData.retryCount)
            if (vCall != null) {
                return vCall
            }
        }
        Logger.w(Pair.create("CallHandler", "handleResultForIncomingCall"), "VoIP",
            "unable to instantiate new VCall for call type = " + callData.callType + " because of caller is null")
        return null
    }

    public abstract suspend fun registerCall(): Any?
    public abstract fun createVCall(callId: Int): STWVCall?

    public open fun buildCallParameters(): Parameters {
        // Maps callPriority 1 to 4 onto rising SIP priority, and any other value becomes UNKNOWN.
        // The method is open, so subclasses may replace how parameters are built.
        val priority = when (callData.callPriority) {
            1 -> SessionSipPriority.NON_URGENT
            2 -> SessionSipPriority.NORMAL
            3 -> SessionSipPriority.URGENT
            4 -> SessionSipPriority.EMERGENCY
            else -> SessionSipPriority.UNKNOWN
        }
        val params = Parameters().apply {
            setSessionType(this@CallHandler.getSessionType())
            setSessionMedia(this@CallHandler.getMediaType())
            setSessionSipPriority(priority)

            // The CA buffer is set only when the session manager holds one, and OCSP response
            // checking is requested only if a response is available.
            val caBuff = VoipSessionManager.getInstance().getCaBuff()
            if (caBuff != null) setCaBuff(caBuff)
            setCheckOcspResponse(Utils.Check.CHECK_IF_AVAILABLE)

            val msisdn = AccountManager.getUserName(context)
            setSubscriberMsisdn(msisdn)

            // Name and alias fields come from the local contact stored for the user's own number.
            // They are filled only when this preference is true, and it counts as true when unset.
            val prefStore = PreferenceStore.getPreferences(MainApplication.context)
            if (prefStore.getBoolean("login_use_company_id", true)) {
                val db = DatabaseProvider.getDatabase(context)
                val account = DatabaseProvider.findContact(context, msisdn)
                val user = account?.contactEntity
                if (user != null) {
                    user.firstName?.let { setSubscriberFirstname(it) }
                    user.lastName?.let { setSubscriberLastname(it) }
                    // The alias is sent only if account settings allow user aliases and the alias
                    // status is not ALIAS_INACTIVE. Otherwise only the first and last names are
                    // set.
                    user.alias?.let { alias ->
                        val userAliasAllowed = STWAccountSettings.getInstance().isUserAliasAllowed(context)
                        val aliasStatus = app.account.AccountManager.getAliasStatus()
                        if (userAliasAllowed && aliasStatus != ContactNameFormat.ALIAS_INACTIVE) {
                            setSubscriberAlias(alias)
                        }
                    }
                }
            }

            AccountManager.getUserLoginPwd(context)?.let { setSubscriberPassword(it) }
            // The device id is this device's ANDROID_ID value from the secure settings.
            setDeviceId(Settings.Secure.getString(context.contentResolver, "android_id"))

            val prefStore2 = PreferenceStore.getPreferences(context)
            setSynchronizeWithOtherDevices(prefStore2.getBoolean("SynchronizeWithOtherDevices", false))

            val conv = conversation
            // A session group id is set only for conversations whose type is 2 and that carry a
            // conversation id.
            if (conv != null && conv.conversationType == 2) {
                conv.conversationId?.let { setSessionGroupId(it) }
            }

            setPorts(AccountManager.getSipPorts(context).map { it.toInt() }.toIntArray())

            val host = callData.remoteUri
            // Outgoing calls always use the configured server list, even when a remote URI exists.
            // Incoming calls use remoteUri unless it is null or empty. Example: a stored value of
            // "a,b" yields the host "a".
            if (callData.isOutgoing || host.isNullOrEmpty()) {
                // Falls back to the first configured VoIP server
                setHosts(
                    PreferenceStore.getPreferences(MainApplication.context)
                        .getString("service_configuration_voip_server_fqdn", "")!!
                        .split(",").firstOrNull()
                )
            } else {
                setHosts(host)
            }

            // Latitude, longitude, altitude and address are attached only when the call manager
            // reports a current location. Otherwise no geolocation is set.
            CallManager.getCurrentLocationInfo()?.let { location ->
                setGeolocation(Geolocation.LATITUDE, location.latitude)
                setGeolocation(Geolocation.LONGITUDE, location.longitude)
                setGeolocation(Geolocation.ALTITUDE, location.altitude)
                setGeolocation(Geolocation.ADDRESS, location.address)
                Logger.d(Pair.create("CallHandler", "prepareCallParams"), "VoIP",
                    "Set VoIP geolocation call instantiation : address = ${location.address}")
            }
        }
        return params
    }

    /**
     * The creator is the calling participant when known, otherwise this account's number. Calls
     * without a voipParticipant therefore record the user as creator.
     */
    public fun buildCallLog(conversationId: Int?): VoipSessionEntity {
        val creatorNumber = callData.voipParticipant?.identifier
            ?: STWAccountManager.getInstance().getAccountPhoneNumber(MainApplication.context)

        // These log codes are numbered apart from callType: PHONE and UNKNOWN both become -1, and
        // the media codes put AUDIOVIDEO at 1 and VIDEO at 2. Example: an incoming call with
        // callType 2 logs session 0 and media 1.
        val sessionTypeCode = when (getSessionType()) {
            SessionType.FREECALL -> 0
            SessionType.WALKIETALKIE -> 1
            SessionType.LIVESTREAM -> 2
            SessionType.CONFERENCE -> 3
            SessionType.AMBIENT_LISTENING -> 4
            else -> -1
        }
        val mediaTypeCode = when (getMediaType()) {
            MediaType.AUDIO -> 0
            MediaType.VIDEO -> 2
            MediaType.AUDIOVIDEO -> 1
            else -> -1
        }
        val recipients = getRecipientsString()
        val otherRecipients = getOtherRecipientsString()
        val threadId = conversation?.threadId
        val callDate = callData.startTime
        // Incoming calls record 0 here and outgoing calls record -1.
        val serverMode = if (!callData.isOutgoing) 0L else -1L
        val forwardedBy = callData.direction?.callTransferor?.identifier
        val flag = if (callData.isBroadcastPTTCall) 1L else 0L
        val alertInfo = callData.state?.forwardedFrom
        // Only the presence of forwardedFrom is stored: any non-empty value becomes 1, otherwise
        // 0.
        val hasAlertInfo = if (!alertInfo.isNullOrEmpty()) 1L else 0L

        // The call start time fills both date columns with the same string.
        return VoipSessionEntity(
            null, callData.displayName, sessionTypeCode.toLong(), mediaTypeCode.toLong(), callData.remoteUri,
            null, null, null, recipients, otherRecipients, conversationId, threadId, 1L,
            callDate.toString(), callDate.toString(), "0", "0", -1L, null, null, creatorNumber,
            serverMode, hasAlertInfo, null, null, null, forwardedBy, flag
        )
    }

    /**
     * Aggregation needs a positive lastMessageId on the loaded conversation. A missing
     * conversation or an id of 0 or less ends with null at once.
     */
    public suspend fun getLastMessageForAggregation(): MessageEntity? {
        val lastMessageId = conversation?.lastMessageId
        var lastMessage: MessageEntity? = if (lastMessageId != null && lastMessageId.toLong() > 0L) {
            DatabaseProvider.getDatabase(context).messageDao().getMessageById(lastMessageId.toInt())
        } else {
            null
        }
        Logger.d(Pair.create("CallHandler", "getLastMessageForAggregation"), "VoIP", " lastMessage = $lastMessage")
        val message = lastMessage
        if (message == null) {
            Logger.d(Pair.create("CallHandler", "getLastMessageForAggreagation"), "VoIP", " no aggregation will be applied")
            return null
        }
        // A hidden message, or one with box type 3, is replaced by the newest message in the same
        // thread that has an earlier server date and is neither. If threadId or serverDate is
        // missing, the original message stays the candidate.
        if (message.hidden == 1L || message.boxType == 3L) {
            Logger.d(Pair.create("CallHandler", "getLastMessageForAggregation"), "VoIP",
                " retrieve last NotHiddenAndNotDraftMessage before threadLastMessageDate")
            val threadId = message.refThreadId
            val serverDate = message.serverDate
            if (threadId != null && serverDate != null) {
                val dao = DatabaseProvider.getDatabase(context).messageDao()
                // There are two bind arguments: the thread id as a long at index 1 and the server
                // date string at index 2. Descending date order with LIMIT 1 returns only the
                // nearest earlier message, or null if none exists.
                val query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM messages WHERE ref_thread_id = ? AND server_date < ? AND hidden = 0 AND box_type <> 3 ORDER BY server_date DESC LIMIT 1",
                    2
                )
                query.bindLong(1, threadId.toLong())
                query.bindString(2, serverDate)
                val signal = CancellationSignal()
                lastMessage = CoroutinesRoom.execute(dao.database, false, signal, MessageQueryTask(dao, query, 1)) as MessageEntity?
                Logger.d(Pair.create("CallHandler", "getLastMessageForAggregation"), "VoIP",
                    " retrieve last NotHiddenAndNotDraftMessage before threadLastMessageDate : lastMessage = $lastMessage")
            }
        }
        val candidate = lastMessage
        // Aggregation requires all of these: message type 15, voipBoxType equal to threadDate, a
        // subtype other than 1 or 4, a server date, and that date on the same day as
        // callData.startTime. Example: a matching call-log message from earlier today is returned,
        // while the same message from yesterday gives null.
        if (candidate != null && candidate.messageType == 15L) {
            val callType = threadDate
            if (candidate.voipBoxType == callType) {
                val callStatus = candidate.messageSubtype
                if (callStatus != 1L && callStatus != 4L) {
                    val serverDate = candidate.serverDate
                    if (serverDate != null) {
                        val isSameDay = DateUtil.isSameDay(serverDate.toLong(), callData.startTime)
                        Logger.d(Pair.create("CallHandler", "getLastMessageForAggregation"), "VoIP", " isSameDay = $isSameDay")
                        if (isSameDay) {
                            Logger.d(Pair.create("CallHandler", "getLastMessageForAggregation"), "VoIP",
                                " aggregation will be applied")
                            return candidate
                        }
                    }
                }
            }
        }
        Logger.d(Pair.create("CallHandler", "getLastMessageForAggreagation"), "VoIP", " no aggregation will be applied")
        return null
    }

    /**
     * Runs BackgroundTask with code 7 for this handler on the IO dispatcher and returns whatever
     * it yields.
     */
    public suspend fun executeBackgroundTask(): Any? {
        return withContext(Dispatchers.IO, BackgroundTask(7, this))
    }

    /**
     * Participants may get FQDN suffixes, unlike external participants in
     * getOtherRecipientsString, which never do.
     */
    public fun getRecipientsString(): String? {
        return formatRecipients(callData.participants, false)
    }

    public fun getOtherRecipientsString(): String? {
        return formatRecipients(callData.externalParticipants, true)
    }

    /**
     * Type 1 recipients are cast to groups and contribute names. Type 2 recipients are singles and
     * contribute numbers, skipping the user's own number. Other types are ignored. Numbers come
     * first, then group names after a comma. A null list or an empty result returns null.
     */
    public fun formatRecipients(recipients: List<STWRecipient>?, withoutFqdn: Boolean): String? {
        val groupNames = recipients?.filter { it.type == 1 }
            ?.joinToString(",") { (it as STWRecipientGroup).groupName!! }

        val myNumber = AccountManager.getUserName(context)

        val joinedNumbers = recipients
            ?.filter { it.type == 2 && (it as STWRecipientSingle).internationalNumber != myNumber }
            ?.map { recipient ->
                val single = recipient as STWRecipientSingle
                var number = single.internationalNumber
                // The suffix is added only when withoutFqdn is false and the call is not marked
                // isCallIn. A recipient without an FQDN takes the fallback manager's active one.
                // Example: "+331" with FQDN F becomes "+331@F".
                if (!withoutFqdn && !callData.isCallIn) {
                    val fqdn = single.fqdn ?: FallbackServerManager.getActiveFqdn()
                    number = "$number@$fqdn"
                }
                number
            }
            ?.joinToString(",")

        val numbers = if (joinedNumbers == null || joinedNumbers.isBlank()) "" else joinedNumbers
        val result = if (groupNames != null && !groupNames.isBlank()) {
            if (!numbers.isBlank()) "$numbers,$groupNames " else groupNames
        } else {
            numbers
        }

        return result.ifEmpty { null }
    }

    /**
     * Participants come first, then external participants. Type 2 becomes a VoipParticipant of
     * type 1 keyed by number, and every other recipient is cast to a group and becomes type 2
     * keyed by its group id string. Unlike formatRecipients, this keeps the user's own number.
     */
    public fun getParticipantsList(): ArrayList<VoipParticipant> {
        val result = ArrayList<VoipParticipant>()
        callData.participants?.forEach { recipient ->
            if (recipient.type == 2) {
                result.add(VoipParticipant((recipient as STWRecipientSingle).internationalNumber, type = 1))
            } else {
                val group = recipient as STWRecipientGroup
                result.add(VoipParticipant(group.groupId.toString(), displayName = group.groupName, type = 2))
            }
        }
        callData.externalParticipants?.forEach { recipient ->
            if (recipient.type == 2) {
                result.add(VoipParticipant((recipient as STWRecipientSingle).internationalNumber, type = 1))
            } else {
                val group = recipient as STWRecipientGroup
                result.add(VoipParticipant(group.groupId.toString(), displayName = group.groupName, type = 2))
            }
        }
        return result
    }

    public suspend fun handleOutgoingCallResult(): ApiResult<STWVCall> {
        // prepareConversation must return exactly true. Null, false or any other value stops with
        // an error before the call is registered.
        if (prepareConversation() != true) {
            Logger.w(Pair.create("CallHandler", "handleResultForOutgoingCall"), "VoIP", " could not prepare conversation for call")
            return ApiResult.Error(CallError(9, "could not prepare conversation for call"))
        }

        // registerCall must return a Number, and its integer value is the call-log id handed to
        // createVCall.
        val callLogId = (registerCall() as Number).toInt()

        // Group sync init
        if (isSyncConversation) {
            // The init hidden message is launched on the application scope and not awaited, so
            // call creation continues without waiting for it. It is skipped if the conversation
            // has no thread id.
            conversation?.threadId?.let { threadId ->
                Logger.i(Pair.create("CallHandler", "handleResultForOutgoingCall"), "VoIP",
                    " need send init hidden message for sync conversations with all participants")
                val key = syncKey
                BaseApplication.mApplicationCoroutineScope.launch(Dispatchers.IO,
                    block = InitHiddenMessageCoroutine(this, threadId.toInt(), key))
            }
        }

        val vCall = createVCall(callLogId)
        return if (vCall != null) {
            Logger.d(Pair.create("CallHandler", "handleResultForOutgoingCall"), "VoIP", " new call instantiated and launched")
            ApiResult.Success(vCall)
        } else {
            Logger.w(Pair.create("CallHandler", "handleResultForOutgoingCall"), "VoIP", " could not instantiate the call")
            ApiResult.Error(CallError(9, "could not instantiate the call"))
        }
    }

    public abstract suspend fun prepareConversation(): Any?

    public suspend fun findSingleGroupForThread(): STWGroup? {
        // Returns null without a conversation. A group is returned only when the thread has no
        // phone participants left after removing the admin initiator's number, and has exactly one
        // group of which the user is a member. A loaded conversation must have a non-null
        // threadId.
        val conv = conversation ?: return null
        val threadId = conv.threadId!!
        val query = PreferenceStore.buildParticipantsQuery(threadId, null, null)
        val participants = ConversationDataProvider.getThreadPhones(threadId, context).orEmpty()
            .filterNot { it.internationalNumber == conversation?.adminInitiatorNumber }

        val groups = ConversationDataProvider.getGroups(
            context, conversation?.threadId!!, null, null)

        return if (participants.isEmpty() && groups != null && groups.size == 1 && groups[0].isMember)
            groups[0]
        else null
    }

    /**
     * Singles come first, each with its FQDN and excluding the user's own number, followed by
     * every group of the thread. A loaded conversation with a thread id is required.
     */
    public suspend fun buildRecipientsList(): ArrayList<STWRecipient> {
        val result = ArrayList<STWRecipient>()
        val threadId = conversation?.threadId!!
        val participants = ConversationDataProvider.getThreadPhones(threadId, context)
        val groups = ConversationDataProvider.getGroups(context, conversation?.threadId!!, null, null)
        val myNumber = AccountManager.getUserName(context)

        participants?.forEach { p ->
            if (p.internationalNumber != myNumber)
                result.add(STWRecipientSingle(p.internationalNumber, p.fqdn))
        }
        groups?.forEach { g ->
            result.add(STWRecipientGroup(g.groupId!!, g.displayName))
        }
        return result
    }

    public abstract suspend fun loadConversation(): Any?
    /** The call type of the call log message, which aggregation compares (e.g. 5 outgoing, 1 incoming). */
    public abstract val threadDate: Long
    /** The conversation subtype of the call's thread. */
    public abstract val callTypeCode: Int
    /** The key of the sync conversation's init hidden message. */
    public abstract val syncKey: String?
    public abstract val isSyncConversation: Boolean

    // ---- Companion ----
    public companion object {
        /**
         * Example: a stored companyId of "42" gives "-42".
         */
        @JvmStatic fun getCompanyKey(): String {
            return "-" + PreferenceStore.getPreferences(MainApplication.context).getString("companyId", "")
        }

        /**
         * Each permission check returns null when the permission is granted and a CallError
         * otherwise, so callers can stop at the first non-null result.
         */
        @JvmStatic fun checkAudioRecordPermission(context: Context): CallError? {
            Logger.d(Pair.create("CallHandler", "checkAudioRecord"), "VoIP", " checking permission.RECORD_AUDIO")
            if (!CommonUtil.checkPermissionGranted(context, Manifest.permission.RECORD_AUDIO)) {
                Logger.w(Pair.create("CallHandler", "checkAudioRecord"), "VoIP", " RECORD_AUDIO is not granted")
                return CallError(5, "PERMISSION_RECORD_AUDIO is required")
            }
            return null
        }

        @JvmStatic fun checkReadPhoneStatePermission(context: Context): CallError? {
            Logger.d(Pair.create("CallHandler", "checkReadPhoneState"), "VoIP", " checking permission.READ_PHONE_STATE")
            if (!CommonUtil.checkPermissionGranted(context, "android.permission.READ_PHONE_STATE")) {
                Logger.w(Pair.create("CallHandler", "checkReadPhoneState"), "VoIP", " READ_PHONE_STATE is not granted")
                return CallError(25, "PERMISSION_READ_PHONE_STATE is required")
            }
            // When the permission is granted, this check also launches BackgroundTaskCoroutine
            // with code 4 on the main dispatcher without waiting. Calling it therefore has a side
            // effect beyond the check itself.
            Logger.d(Pair.create("CallHandler", "registerPhoneSate"), "VoIP", "readPhoneState is granted  ")
            BaseApplication.mApplicationCoroutineScope.launch(Dispatchers.Main, block = BackgroundTaskCoroutine(context, 4, null) as suspend CoroutineScope.() -> Unit)
            return null
        }

        @JvmStatic fun checkCameraPermission(context: Context): CallError? {
            Logger.d(Pair.create("CallHandler", "checkCamera"), "VoIP", " checking permission.RECORD_AUDIO")
            if (!CommonUtil.checkPermissionGranted(context, Manifest.permission.CAMERA)) {
                Logger.w(Pair.create("CallHandler", "checkCamera"), "VoIP", " CAMERA is not granted")
                return CallError(4, "PERMISSION_CAMERA_REQUIRED is required")
            }
            return null
        }
    }
}
