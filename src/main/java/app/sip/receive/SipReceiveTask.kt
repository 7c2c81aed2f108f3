/*
 * Handles one inbound SIP request in one of four ways, chosen by kind. Kind 0 turns a session
 * invitation into a call handler and loads its conversation. Kind 1 forwards every override to a
 * wrapped BaseTask. Kind 2 records the sender header, and any other kind marks an emergency alert
 * message as acknowledged and looks up its thread. doLogic leaves its result in payload, and
 * getNotificationTag reads it back, so for kinds other than 1 the tag's second value is only
 * filled once doLogic has run. showSilentMessageNotifications decides per kind from the header map
 * alone.
 */
package app.sip.receive

import account.AccountManager
import android.content.Context
import android.util.Pair
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import call.CallFeatureProvider
import app.voip2.ForwardedStreamConfig
import app.voip2.CallSessionRegistry
import app.voip2.AdvancedTelephonyConfig as SessionLink
import call.handler.CallHandler
import call.handler.LiveStreamCallHandler
import call.handler.OneToOneCallHandler
import call.handler.PTTCallHandler
import com.google.gson.internal.LinkedTreeMap
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.VideoCaptureSource
import com.dormeren.smartms.voip.call.Participant
import app.contact.InternalContactApi
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByClientId
import device2.DeviceStateHolder
import app.data.entity.ThreadEntity
import app.subscriber.SubscriberUtil
import core.SdkEnvironment
import app.task.BaseTask
import app.util9.PhoneNumberFormatter
import app.media.CommonUtil
import app.media.DateUtil
import app.media.TaskType
import app.media.WakeLockManager

// kind selects which receive task this instance performs
class SipReceiveTask(context: Context, private val kind: Int) : BaseTask(context) {

    /**
     * Holds what doLogic produced, read back by getNotificationTag. For kind 0 it is whatever
     * loadConversation returned, read as STWVCall?. For kind 1 it is the wrapped task, for kind 2
     * the swfrom header string, and for other kinds a ThreadEntity. It starts null, so a tag
     * requested before doLogic carries null.
     */
    private var payload: Any? = null

    /**
     * Wrapping constructor: it fixes kind to 1 and stores the given task in payload, so
     * showSilentMessageNotifications, getNotificationTag and doLogic all forward to that task.
     */
    constructor(context: Context, task: BaseTask) : this(context, 1) {
        payload = task
    }

    /**
     * Kind 0 uses the shared header validation and kind 2 never stays silent. Any other unlisted
     * kind stays silent only when both flags are the exact string "false". A missing key yields
     * null, which fails the match, so a map holding only messageswaiting="false" gives false.
     */
    override fun showSilentMessageNotifications(map: Map<String, Any?>): Boolean = when (kind) {
        0 -> BaseTask.isValidHeaders(map)
        1 -> (payload as BaseTask).showSilentMessageNotifications(map)
        2 -> false
        else -> map["messageswaiting"] == "false" && map["iswebchatactive"] == "false"
    }

    /**
     * Pairs a fixed number per kind with the payload that doLogic left behind; kind 1 asks the
     * wrapped task instead. Each cast expects payload to hold the type that doLogic stores for
     * that kind.
     */
    override fun getNotificationTag(): Pair<*, *>? = when (kind) {
        0 -> Pair(344, payload as STWVCall?)
        1 -> (payload as BaseTask).getNotificationTag()
        2 -> Pair(34, payload as String?)
        else -> Pair(29, payload as ThreadEntity?)
    }

    /**
     * The unchecked casts only retype the maps for reading. Kinds 0, 2 and others read through
     * them, while kind 1 passes the original maps on untouched.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun doLogic(
        headerMap: Map<String, Any?>?,
        bodyMap: Map<String, Any?>?,
    ) {
        // These casts do not check individual entries. A value of another runtime type only fails
        // at the later per-value casts, such as the String and Double casts on body values.
        val headers = headerMap as Map<String, String>?
        val body = bodyMap as Map<String, Any>?
        when (kind) {
            0 -> {
                // Invitation path: the result of the parsing below becomes payload, and the wake
                // lock at the end is acquired whether or not a handler was built.
                Logger.d(
                    Pair.create(
                        "VoipSessionInvitationTask",
                        "doLogic"
                    ), "SIP-VOIP", "VoipSessionInvitationTask : incoming VoipSessionInvitation"
                )
                // This runs before any header or body check, so the device state change happens
                // even for invitations that are rejected afterwards.
                DeviceStateHolder.getInstance().disableWifiOnCall(context as Context)
                // Parses the incoming SIP invitation and hands it to the handler matching its session type
                if (!headers.isNullOrEmpty() && !body.isNullOrEmpty()) {
                    // The value of this if-chain becomes payload. Each check that fails logs a
                    // warning and yields null, and only a built handler yields the result of
                    // loadConversation. When headers or body are null or empty, this whole
                    // assignment is skipped and payload keeps its earlier value.
                    payload = if (headers.isEmpty()) {
                        Logger.w(
                            Pair.create("IncomingCallDelegate", "handleIncomingCall"), "VoIP",
                            " Cannot handle the incoming  call received from SIP : header is empty"
                        )
                        null
                    } else if (body.isNotEmpty()) {
                        Logger.i(
                            Pair.create("IncomingCallDelegate", "handleIncomingCall"), "VoIP",
                            "Received Call from SIP"
                        )
                        // swfrom identifies the caller as a number with an optional @domain part.
                        // Without it, no handler is built.
                        val swFrom = headers["swfrom"]
                        val callHandler: CallHandler? = if (swFrom.isNullOrEmpty()) {
                            Logger.w(
                                Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromSip"), "VoIP",
                                " Cannot handle the incoming  call received from SIP : swFrom is null or empty"
                            )
                            null
                        } else {
                            // GroupUsersList must be a non-empty list of strings because it feeds
                            // buildRecipients below. An absent key, a null value or an empty list
                            // stops the invitation.
                            val groupUsers = if (body.containsKey("GroupUsersList")) {
                                body["GroupUsersList"] as MutableList<String>?
                            } else {
                                null
                            }
                            if (groupUsers.isNullOrEmpty()) {
                                Logger.w(
                                    Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromSip"), "VoIP",
                                    " Cannot handle the incoming  call received from SIP : groupUserList is null or empty"
                                )
                                null
                            } else {
                                // The call start time is the reception-time header parsed by
                                // DateUtil when present, otherwise the local clock at the moment
                                // this task runs.
                                val receptionTime = headers["messagereceptiontime"]
                                val callTime = if (receptionTime != null) {
                                    DateUtil.parseDate(receptionTime).time
                                } else {
                                    System.currentTimeMillis()
                                }
                                // The match ignores case, and so does the domain check below
                                // it. For "12345@OUTSIDE_SMARTMS" the number is normalised and
                                // the domain becomes "OUTSIDE_SMARTMS", which is then left out
                                // when the contact name is saved.
                                val isOutsideSmartms = swFrom.contains("OUTSIDE_SMARTMS", true)
                                val hasDomain = swFrom.contains("@", false)
                                val callContext = context as Context
                                val domain: String?
                                val phoneNumber: String
                                // For a caller without the outside marker, "700@groupA" gives
                                // number "700" and domain "groupA", while a bare "700" keeps a
                                // null domain. Only the first two split parts are used, so "1@a@b"
                                // gives domain "a".
                                if (hasDomain) {
                                    val parts = swFrom.split("@")
                                    phoneNumber = if (isOutsideSmartms) {
                                        // A null from the normaliser becomes an empty string, so
                                        // phoneNumber is never null but can be empty for the
                                        // lookups and the participant below.
                                        PhoneNumberFormatter.normalizeInternationalNumber(callContext, parts[0]).orEmpty()
                                    } else {
                                        parts[0]
                                    }
                                    domain = if (parts.size > 1) parts[1] else null
                                } else {
                                    phoneNumber = if (isOutsideSmartms) {
                                        PhoneNumberFormatter.normalizeInternationalNumber(callContext, swFrom).orEmpty()
                                    } else {
                                        swFrom
                                    }
                                    domain = null
                                }
                                Logger.d(
                                    Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromSip"), "VoIP",
                                    "caller swFromPhoneNumber = $phoneNumber"
                                )
                                // The name and alias headers are optional. They go both to the
                                // stored contact and to the caller participant built below.
                                val firstName = headers["swfromfirstname"]
                                val lastName = headers["swfromlastname"]
                                val alias = headers["swfromalias"]
                                // The local contact is created or updated only when at least one
                                // name header is non-empty. Missing names are saved as empty
                                // strings, and a domain equal to the outside marker, in any case,
                                // is saved as null.
                                if (!firstName.isNullOrEmpty() || !lastName.isNullOrEmpty()) {
                                    Logger.d(
                                        Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromSip"),
                                        "VoIP",
                                        "caller swFromFN = $firstName caller swFromLN = $lastName caller swFromAlias = $alias"
                                    )
                                    SubscriberUtil.createOrUpdateContact(
                                        callContext, phoneNumber,
                                        if ("OUTSIDE_SMARTMS".equals(domain, true)) null else domain,
                                        firstName ?: "", lastName ?: "", alias
                                    )
                                }
                                if (isOutsideSmartms) {
                                    Logger.d(
                                        Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromSip"),
                                        "VoIP", "CreatePhoneWithRecipientByNumber  = $phoneNumber"
                                    )
                                    // Outside callers get a phone recipient for their normalised
                                    // number, and this happens before the contact lookup on that
                                    // same number just below.
                                    STWContactApi.getOrCreatePhoneWithRecipientByNumber(callContext, phoneNumber)
                                }
                                // The contact found here supplies the caller's display name. When
                                // it is an STWSubscriber, it also supplies the retryCount value
                                // that each branch below sets.
                                val contact: STWSingleContact? =
                                    InternalContactApi.getSingleContactByNumber(callContext, phoneNumber)
                                // caller combines the raw header names with the stored contact's
                                // display name. It becomes voipParticipant in every supported
                                // session type, and ambient listening also formats its
                                // conversation name from it.
                                val caller = VoipParticipant(
                                    phoneNumber, domain, alias, firstName, lastName,
                                    contact?.displayName, 1
                                )
                                // Gson parses JSON numbers in these maps as Double. The builders
                                // take priority.toInt(), which truncates, so 3.0 and 3.9 both give
                                // 3, and an absent key gives 0.
                                val priority = if (body.containsKey("SessionPriority")) {
                                    body["SessionPriority"] as Double
                                } else {
                                    0.0
                                }
                                // SessionId becomes every builder's displayName, so it stays null
                                // when the key is absent.
                                val sessionId = if (body.containsKey("SessionId")) {
                                    body["SessionId"] as String?
                                } else {
                                    null
                                }
                                // sessionGroupId needs no key check because a missing key already
                                // yields null. isLargeGroup is true for any present LargeGroup
                                // value other than Boolean false.
                                val sessionGroupId = body["SessionGroupId"] as String?
                                val isLargeGroup = body.containsKey("LargeGroup") && body["LargeGroup"] != false
                                // SessionServerIp becomes remoteUri in every branch; it is null
                                // when absent.
                                val serverIp = if (body.containsKey("SessionServerIp")) {
                                    body["SessionServerIp"] as String?
                                } else {
                                    null
                                }
                                // SessionType and SessionMedia are cast straight to String, so
                                // both keys are expected. A null SessionType from fromString falls
                                // to the warning branch of the when below.
                                val sessionType: SessionType? = SessionType.fromString(body["SessionType"] as String)
                                val mediaType: MediaType = MediaType.fromString(body["SessionMedia"] as String)
                                // Maps each participant state to the remote participants in it.
                                // For example, a ParticipantList entry "ATTENDING" to
                                // ["700@groupA", "701@groupA"] yields ATTENDING to two
                                // participants with domain "groupA". Each listed participant must
                                // contain "@", because the domain is read from the second split
                                // part.
                                val participantsByState: Map<Participant.State, List<VoipParticipant>>? =
                                    if (body["ParticipantList"] != null) {
                                        (body["ParticipantList"] as LinkedTreeMap<String, List<String>>).map { entry ->
                                            val participants = ArrayList<VoipParticipant>()
                                            val accountPhoneNumber =
                                                AccountManager.getUserName(callContext)
                                            for (participant in entry.value) {
                                                // The local account is left out by comparing its
                                                // user name with the number before "@", so the map
                                                // only lists other participants.
                                                if (accountPhoneNumber != participant.split("@")[0]) {
                                                    participants.add(
                                                        VoipParticipant(
                                                            participant.split("@")[0],
                                                            participant.split("@")[1],
                                                            null, null, null, null, 1
                                                        )
                                                    )
                                                }
                                            }
                                            // Unrecognised state names map to UNKNOWN. Because
                                            // toMap keeps the last pair for a repeated key, when
                                            // an unrecognised name and "UNKNOWN" both appear, the
                                            // list of whichever comes later replaces the other.
                                            val state = when (entry.key) {
                                                "RECONNECTING" -> Participant.State.RECONNECTING
                                                "ATTENDING" -> Participant.State.ATTENDING
                                                "INVITED" -> Participant.State.INVITED
                                                "ATTENDING_ONHOLD" -> Participant.State.ATTENDING_ONHOLD
                                                "UNANSWERING" -> Participant.State.UNANSWERING
                                                "FEATURE_NOT_ALLOWED" -> Participant.State.FEATURE_NOT_ALLOWED
                                                "BUSY" -> Participant.State.BUSY
                                                "CUG_DENIED" -> Participant.State.CUG_DENIED
                                                "UNKNOWN" -> Participant.State.UNKNOWN
                                                "UNREACHABLE" -> Participant.State.UNREACHABLE
                                                "DECLINED" -> Participant.State.DECLINED
                                                "CREATED" -> Participant.State.CREATED
                                                "REACHED" -> Participant.State.REACHED
                                                "HUNGUP" -> Participant.State.HUNGUP
                                                else -> Participant.State.UNKNOWN
                                            }
                                            state to participants
                                        }.toMap()
                                    } else {
                                        null
                                    }
                                // The caller number is masked before it reaches the log.
                                Logger.i(
                                    Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromSip"), "VoIP",
                                    "received call from " + CallSessionRegistry.maskPhoneNumber(swFrom) +
                                        " with sessionType : " + sessionType + " and mediaType : " + mediaType
                                )
                                // recipients.first holds the recipients set as participants, and
                                // recipients.second the external participants. Every builder below
                                // receives both.
                                val recipients = CallSessionRegistry.buildRecipients(callContext, groupUsers)
                                // A called group name is only looked up for outside callers in
                                // conference or walkie-talkie sessions that carry GroupNames, and
                                // only when exactly one recipient is an STWRecipientGroup. For
                                // example, one group with groupId 42 and GroupNames {"42": "Ops"}
                                // gives "Ops", while two groups, or no "42" key, give null. The
                                // result feeds getThreadName in those two branches.
                                val calledGroupName: String? = if (isOutsideSmartms) {
                                    if (body.containsKey("GroupNames") &&
                                        sessionType in setOf(SessionType.CONFERENCE, SessionType.WALKIETALKIE)
                                    ) {
                                        val groups = recipients.first.filterIsInstance<STWRecipientGroup>()
                                        val groupNames = body["GroupNames"] as LinkedTreeMap<String, String>
                                        Logger.i(
                                            Pair.create("IncomingCallDelegate", "getCalledGroupName"), "VoIP",
                                            "groups = $groups"
                                        )
                                        if (groups.size == 1) {
                                            groupNames.filter { it.key == groups.first().groupId.toString() }
                                                .values.firstOrNull()
                                        } else {
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                                // Each supported session type fills a new CallConfigBuilder with
                                // the same core fields: caller, session id, priority, start time,
                                // recipients, server address, participant states, retryCount and
                                // features. It then adds its own extras and wraps the config in
                                // the matching handler. The first builder argument and the last
                                // handler argument differ per branch.
                                when (sessionType) {
                                    SessionType.FREECALL -> {
                                        // A transferor marks this call as transferred: "300@siteB"
                                        // gives number "300" and domain "siteB", and a bare "300"
                                        // gives a null domain. The contact lookup supplies its
                                        // display name, and an absent or empty value leaves
                                        // builder.direction null.
                                        val transferor = if (body.containsKey("Transferor")) {
                                            body["Transferor"] as String?
                                        } else {
                                            null
                                        }
                                        val sessionLink = if (!transferor.isNullOrEmpty()) {
                                            val transferorNumber = transferor.split("@").first()
                                            val transferorDomain = if (transferor.contains("@", false)) {
                                                transferor.split("@")[1]
                                            } else {
                                                null
                                            }
                                            val transferorContact: STWContact? =
                                                InternalContactApi.getSingleContactByNumber(callContext, transferorNumber)
                                            val transferorName = transferorContact?.displayName
                                            SessionLink(
                                                callTransferor = VoipParticipant(
                                                    transferorNumber, transferorDomain, null, null, null,
                                                    transferorName, 1
                                                )
                                            )
                                        } else {
                                            null
                                        }
                                        // Audio calls use builder type 1 and mark outside callers
                                        // through isCallIn. Every other media type uses type 2 and
                                        // leaves isCallIn unset.
                                        if (mediaType == MediaType.AUDIO) {
                                            val builder = CallConfigBuilder(1, false)
                                            builder.voipParticipant = caller
                                            builder.displayName = sessionId
                                            builder.callPriority = priority.toInt()
                                            builder.startTime = callTime
                                            builder.participants = recipients.first
                                            builder.externalParticipants = recipients.second
                                            builder.remoteUri = serverIp
                                            builder.direction = sessionLink
                                            builder.participantMap = participantsByState
                                            // retryCount takes the caller contact's
                                            // supervisorLevel when that contact is an
                                            // STWSubscriber, and 0 otherwise; every branch repeats
                                            // this rule.
                                            builder.retryCount = if (contact is STWSubscriber) {
                                                contact.supervisorLevel.toInt()
                                            } else {
                                                0
                                            }
                                            builder.features = CallFeatureProvider.getFeatures(callContext)
                                            builder.isCallIn = isOutsideSmartms
                                            OneToOneCallHandler(callContext, CallConfig(builder), false, 1)
                                        } else {
                                            val builder = CallConfigBuilder(2, false)
                                            builder.voipParticipant = caller
                                            builder.displayName = sessionId
                                            builder.callPriority = priority.toInt()
                                            builder.startTime = callTime
                                            builder.participants = recipients.first
                                            builder.externalParticipants = recipients.second
                                            builder.remoteUri = serverIp
                                            builder.direction = sessionLink
                                            builder.participantMap = participantsByState
                                            builder.retryCount = if (contact is STWSubscriber) {
                                                contact.supervisorLevel.toInt()
                                            } else {
                                                0
                                            }
                                            builder.features = CallFeatureProvider.getFeatures(callContext)
                                            OneToOneCallHandler(callContext, CallConfig(builder), false, 2)
                                        }
                                    }

                                    SessionType.WALKIETALKIE -> {
                                        // The emergency, broadcast and available-only flags
                                        // default to false when their keys are absent; when
                                        // present, they must be Booleans.
                                        val isEmergencyCall = if (body.containsKey("IsEmergencyCall")) {
                                            body["IsEmergencyCall"] as Boolean
                                        } else {
                                            false
                                        }
                                        val isBroadcastCall = if (body.containsKey("IsBroadcastCall")) {
                                            body["IsBroadcastCall"] as Boolean
                                        } else {
                                            false
                                        }
                                        val availableRecipientsOnly =
                                            if (body.containsKey("AvailableOnlyRecipients")) {
                                                body["AvailableOnlyRecipients"] as Boolean
                                            } else {
                                                false
                                            }
                                        Logger.d(
                                            Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromSip"),
                                            "VoIP", "received call availableRecipientsOnly : $availableRecipientsOnly"
                                        )
                                        // Walkie-talkie sessions add the group id, the large-group
                                        // flag, the three flags above and a conversation name
                                        // built by getThreadName.
                                        val builder = CallConfigBuilder(4, false)
                                        builder.voipParticipant = caller
                                        builder.displayName = sessionId
                                        builder.callPriority = priority.toInt()
                                        builder.startTime = callTime
                                        builder.participants = recipients.first
                                        builder.externalParticipants = recipients.second
                                        builder.remoteUri = serverIp
                                        builder.isBroadcastPTTCall = isBroadcastCall
                                        builder.isEmergency = isEmergencyCall
                                        builder.sessionGroupId = sessionGroupId
                                        builder.participantMap = participantsByState
                                        builder.isLargeGroup = isLargeGroup
                                        // The outside flag passed here repeats the same
                                        // case-insensitive marker test on swFrom that set
                                        // isOutsideSmartms. The raw swFrom and the called group
                                        // name are passed alongside it.
                                        builder.conversationName = CallSessionRegistry.getThreadName(
                                            callContext, 4, isEmergencyCall, isBroadcastCall,
                                            swFrom.contains("OUTSIDE_SMARTMS", true), contact, swFrom,
                                            calledGroupName
                                        )
                                        builder.retryCount = if (contact is STWSubscriber) {
                                            contact.supervisorLevel.toInt()
                                        } else {
                                            0
                                        }
                                        builder.features = CallFeatureProvider.getFeatures(callContext)
                                        builder.forOnlyAvailableRecipients = availableRecipientsOnly
                                        builder.isCallIn = isOutsideSmartms
                                        // Walkie-talkie invitations go to PTTCallHandler with a
                                        // last argument of 0, while conference invitations below
                                        // use 1.
                                        PTTCallHandler(callContext, CallConfig(builder), false, 0)
                                    }

                                    SessionType.LIVESTREAM -> {
                                        // The forwarding details are optional and may be null;
                                        // they travel together in the ForwardedStreamConfig set as
                                        // builder.state.
                                        val forwardedFrom = if (body.containsKey("ForwardedFrom")) {
                                            body["ForwardedFrom"] as String?
                                        } else {
                                            null
                                        }
                                        val forwardedName = if (body.containsKey("ForwardedName")) {
                                            body["ForwardedName"] as String?
                                        } else {
                                            null
                                        }
                                        val captureSources = if (body.containsKey("VideoCaptureSources")) {
                                            body["VideoCaptureSources"] as Map<*, *>?
                                        } else {
                                            null
                                        }
                                        // VideoCaptureSources is keyed by the full swfrom value,
                                        // domain included, so only the caller's own entry is read.
                                        // Without such an entry, the capture source is 1.
                                        val captureSourceName = captureSources?.get(swFrom) as String?
                                        val captureSource = if (captureSourceName != null) {
                                            CallSessionRegistry.videoCaptureSourceType(
                                                VideoCaptureSource.fromString(captureSourceName)
                                            )
                                        } else {
                                            1
                                        }
                                        val forwardInfo = ForwardedStreamConfig(forwardedFrom, forwardedName, captureSource)
                                        // Live streams set neither sessionGroupId nor
                                        // isLargeGroup, and they are handled by
                                        // LiveStreamCallHandler with a last argument of 0.
                                        val builder = CallConfigBuilder(3, false)
                                        builder.voipParticipant = caller
                                        builder.displayName = sessionId
                                        builder.callPriority = priority.toInt()
                                        builder.startTime = callTime
                                        builder.participants = recipients.first
                                        builder.externalParticipants = recipients.second
                                        builder.participantMap = participantsByState
                                        builder.remoteUri = serverIp
                                        builder.state = forwardInfo
                                        builder.retryCount = if (contact is STWSubscriber) {
                                            contact.supervisorLevel.toInt()
                                        } else {
                                            0
                                        }
                                        builder.features = CallFeatureProvider.getFeatures(callContext)
                                        LiveStreamCallHandler(callContext, CallConfig(builder), false, 0)
                                    }

                                    SessionType.CONFERENCE -> {
                                        // A non-empty MergedSessionIds string reaches the handler
                                        // through builder.direction; otherwise direction stays
                                        // null.
                                        val mergedSessionIds = if (body.containsKey("MergedSessionIds")) {
                                            body["MergedSessionIds"] as String?
                                        } else {
                                            null
                                        }
                                        val sessionLink = if (!mergedSessionIds.isNullOrEmpty()) {
                                            SessionLink(mergedSessionIds = mergedSessionIds)
                                        } else {
                                            null
                                        }
                                        val availableRecipientsOnly =
                                            if (body.containsKey("AvailableOnlyRecipients")) {
                                                body["AvailableOnlyRecipients"] as Boolean
                                            } else {
                                                false
                                            }
                                        Logger.d(
                                            Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromSip"),
                                            "VoIP", "received call availableRecipientsOnly : $availableRecipientsOnly"
                                        )
                                        val builder = CallConfigBuilder(6, false)
                                        builder.voipParticipant = caller
                                        builder.displayName = sessionId
                                        builder.callPriority = priority.toInt()
                                        builder.startTime = callTime
                                        builder.participants = recipients.first
                                        builder.externalParticipants = recipients.second
                                        builder.remoteUri = serverIp
                                        builder.sessionGroupId = sessionGroupId
                                        builder.isLargeGroup = isLargeGroup
                                        builder.participantMap = participantsByState
                                        builder.direction = sessionLink
                                        // Conference names come from getThreadName with the
                                        // emergency and broadcast flags fixed to false.
                                        builder.conversationName = CallSessionRegistry.getThreadName(
                                            callContext, 6, false, false,
                                            swFrom.contains("OUTSIDE_SMARTMS", true), contact, swFrom,
                                            calledGroupName
                                        )
                                        builder.retryCount = if (contact is STWSubscriber) {
                                            contact.supervisorLevel.toInt()
                                        } else {
                                            0
                                        }
                                        builder.features = CallFeatureProvider.getFeatures(callContext)
                                        builder.forOnlyAvailableRecipients = availableRecipientsOnly
                                        builder.isCallIn = isOutsideSmartms
                                        // Conferences reuse PTTCallHandler, with a last argument
                                        // of 1 instead of the walkie-talkie's 0.
                                        PTTCallHandler(callContext, CallConfig(builder), false, 1)
                                    }

                                    SessionType.AMBIENT_LISTENING -> {
                                        // Ambient listening uses builder type 7 and no direction
                                        // or isCallIn. It is handled by LiveStreamCallHandler with
                                        // a last argument of 1.
                                        val builder = CallConfigBuilder(7, false)
                                        builder.voipParticipant = caller
                                        builder.displayName = sessionId
                                        builder.callPriority = priority.toInt()
                                        builder.startTime = callTime
                                        builder.participants = recipients.first
                                        builder.externalParticipants = recipients.second
                                        builder.remoteUri = serverIp
                                        builder.sessionGroupId = sessionGroupId
                                        builder.participantMap = participantsByState
                                        builder.isLargeGroup = isLargeGroup
                                        // The conversation name is a string resource formatted
                                        // with the caller's display name, not a getThreadName
                                        // result.
                                        builder.conversationName = callContext.getString(2132017597, caller.displayName)
                                        builder.retryCount = if (contact is STWSubscriber) {
                                            contact.supervisorLevel.toInt()
                                        } else {
                                            0
                                        }
                                        builder.features = CallFeatureProvider.getFeatures(callContext)
                                        LiveStreamCallHandler(callContext, CallConfig(builder), false, 1)
                                    }

                                    else -> {
                                        // This branch handles a null SessionType and any type not
                                        // listed above. No handler is built, so payload becomes
                                        // null.
                                        Logger.w(
                                            Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromSip"),
                                            "VoIP",
                                            " Cannot handle the incoming  call received from SIP : session type is not supported !"
                                        )
                                        null
                                    }
                                }
                            }
                        }
                        // The handler is created here to load its conversation. What
                        // loadConversation returns becomes payload, and a null handler gives null.
                        callHandler?.loadConversation()
                    } else {
                        Logger.w(
                            Pair.create("IncomingCallDelegate", "handleIncomingCall"), "VoIP",
                            " Cannot handle the incoming  call received from SIP : body is empty"
                        )
                        null
                    }
                }
                Logger.d(
                    Pair.create(
                        "VoipSessionInvitationTask",
                        "doLogic"
                    ), "SIP-VOIP", "VoipSessionInvitationTask : handleIncomingCall return " + payload
                )
                // The wake lock is acquired after every invitation, rejected ones included, and it
                // uses the SDK context rather than this task's context.
                WakeLockManager.getInstance(SdkEnvironment.sdkState.context)
                    .acquire(TaskType.VoipSessionInvitation)
            }

            // Wrapper kind: the wrapped task runs with the original, uncast maps, and the other
            // two overrides forward to it in the same way.
            1 -> {
                (payload as BaseTask).doLogic(headerMap, bodyMap)
            }

            2 -> {
                // Only the sender header is kept. A null headers map or a missing key leaves
                // payload null, which getNotificationTag then pairs with its number.
                payload = headers?.get("swfrom")
            }

            else -> {
                // Acknowledgement path: the headers are only logged, and the body's
                // MessageClientId selects the message to update.
                val messageType = headers?.get("messagetype")
                val serviceMessageType = headers?.get("servicemessagetype")
                val messageReceptionTime = headers?.get("messagereceptiontime")
                Logger.d(
                    Pair.create(
                        "EmergencyAlertAcknowledgedReceiveTask",
                        "doLogic"
                    ), "SIP|SIP_REQUEST", "MessageType : "
                            + messageType
                )
                Logger.d(
                    Pair.create(
                        "EmergencyAlertAcknowledgedReceiveTask",
                        "doLogic"
                    ), "SIP|SIP_REQUEST",
                    "ServiceMessageType : $serviceMessageType"
                )
                Logger.d(
                    Pair.create(
                        "EmergencyAlertAcknowledgedReceiveTask",
                        "doLogic"
                    ), "SIP|SIP_REQUEST",
                    "messageReceptionTime : $messageReceptionTime"
                )
                // A null or empty client id ends the task early without changing payload.
                val threadOrMessageClientId = body?.get("MessageClientId") as String?
                if (threadOrMessageClientId == null || threadOrMessageClientId.isEmpty()) {
                    Logger.e(
                        Pair.create(
                            "EmergencyAlertAcknowledgedReceiveTask",
                            "doLogic"
                        ), "SIP|SIP_REQUEST",
                        "Received messageClientId is null!"
                    )
                    return
                }
                Logger.d(
                    Pair.create(
                        "EmergencyAlertAcknowledgedReceiveTask",
                        "handleEmergencyAlertAcknowledged"
                    ), "SIP|SIP_REQUEST",
                    "handle emergency acknowledged"
                )
                val appContext = SdkEnvironment.sdkState.context
                // The message is found by its client id, not by its row id.
                val message = DatabaseProvider.getDatabase(appContext).messageDao()
                    .getMessageByClientId(threadOrMessageClientId)
                if (message != null) {
                    // The acknowledged flag is set to 1 and saved before the caches are cleared,
                    // so cached data loaded afterwards comes from the updated row.
                    message.wasEmergencyAlertAcknowledged = 1L
                    DatabaseProvider.getDatabase(appContext).messageDao().update(message)
                    val threadId = message.refThreadId
                    // Evicts the message cache and the cached thread for the message's thread,
                    // then calls clearCaches on the message provider.
                    MessageDataProvider.getInstance().removeFromCaches(threadId.toString())
                    ThreadDataProvider.getInstance().removeThreadById(threadId.toString())
                    MessageDataProvider.getInstance().clearCaches()
                    Logger.d(
                        Pair.create(
                            "EmergencyAlertAcknowledgedReceiveTask",
                            "handleEmergencyAlertAcknowledged"
                        ), "SIP|SIP_REQUEST", "update emergency to acknowledged and clear the cache"
                    )
                }
                // With no message, or a thread id of 0, there is no thread to return. payload is
                // reset to null and the task ends.
                val threadId = if (message == null) null else message.refThreadId
                if (threadId == null || threadId == 0) {
                    Logger.w(
                        Pair.create(
                            "EmergencyAlertAcknowledgedReceiveTask",
                            "handleEmergencyAlertAcknowledged"
                        ), "SIP|SIP_REQUEST", "Thread id is null"
                    )
                    payload = null
                    return
                }
                // payload becomes the message's thread, which getNotificationTag reads as a
                // ThreadEntity for this kind.
                payload = DatabaseProvider.getDatabase(appContext).threadDao()
                    .findById(threadId)
            }
        }
    }
}
