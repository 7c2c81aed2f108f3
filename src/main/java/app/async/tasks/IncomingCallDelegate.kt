package app.async.tasks

import android.content.Context
import android.util.Pair
import app.contact.InternalContactApi
import core.SdkEnvironment
import database.DatabaseProvider
import app.subscriber.SubscriberUtil
import app.util.PhoneNumberHelper
import app.media.DateUtil
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import app.voip2.AdvancedTelephonyConfig
import app.voip2.CallSessionRegistry
import app.voip2.ForwardedStreamConfig
import app.voip2.CallManager
import call.CallFeatureProvider
import call.handler.CallHandler
import call.handler.PTTCallHandler
import call.handler.LiveStreamCallHandler
import call.handler.PbxCallHandler
import call.handler.PbxVideoCallHandler
import call.handler.OneToOneCallHandler
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.VideoCaptureSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles a call received from the VoIP user agent (kind 12 of the R8-merged ContinuationWorker,
 * split out for its creator, CallSessionRegistry.launchCallJob): builds the call handler that
 * fits the session type (phone audio/video, one-to-one, PTT, live stream, conference, ambient
 * listening), lets it load the call's conversation and registers the new call. The UA-side twin
 * of app.sip.receive.SipReceiveTask's parseIncomingCallReceivedFromSip (same log tags).
 */
object IncomingCallDelegate {

    suspend fun handleIncomingCallFromUA(call: Call, context: Context): Any {
        Logger.i(Pair.create("IncomingCallDelegate", "handleIncomingCallFromUA"), "VoIP",
            "Received Call from ACM VoIP")
        val newCall: STWVCall?
        if (call.type == SessionType.PHONE) {
            val swFrom = call.swFrom
            val handler: OneToOneCallHandler?
            if (swFrom != null && swFrom.length != 0) {
                val receptionTime = call.receptionTime
                // The reception time falls back to now when the call carries none, so a timestamp
                // is always present.
                val timestamp = if (receptionTime != null) DateUtil.parseDate(receptionTime).time
                else System.currentTimeMillis()
                val phoneNumber: String
                val sipDomain: String?
                if (swFrom.contains("@")) {
                    // For example, "1234@domain" splits into phoneNumber "1234" and sipDomain
                    // "domain". A trailing "@" still yields two parts, giving an empty domain
                    // rather than null.
                    val parts = swFrom.split("@")
                    phoneNumber = parts[0]
                    sipDomain = if (parts.size > 1) parts[1] else null
                } else {
                    phoneNumber = swFrom
                    sipDomain = null
                }
                val firstName = call.swFromFirstname
                val lastName = call.swFromLastname
                val alias = call.swFromAlias
                // The contact is created or updated only when a first or last name is present;
                // alias alone does not trigger it. The OUTSIDE_SMARTMS domain is stored as no
                // domain.
                if (firstName != null && firstName.length != 0 || lastName != null && lastName.length != 0) {
                    Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallFromPhoneUA"), "VoIP",
                        "caller swFromFN = $firstName caller swFromLN = $lastName caller swFromAlias = $alias")
                    SubscriberUtil.createOrUpdateContact(context, phoneNumber,
                        if ("OUTSIDE_SMARTMS" == sipDomain) null else sipDomain,
                        firstName ?: "", lastName ?: "", alias)
                }
                val participant = VoipParticipant(phoneNumber, sipDomain, alias, firstName, lastName, null, 1)
                val recipients = listOf(STWRecipientSingle(phoneNumber, null))
                val priorityCode = CallManager.sipPriorityToCode(call.sipPriority)
                val type = call.type
                val mediaType = call.media
                Logger.i(Pair.create("IncomingCallDelegate", "parseIncomingCallFromPhoneUA"), "VoIP",
                    "received call from " + CallSessionRegistry.maskPhoneNumber(swFrom) + " with sessionType : " + type
                            + " and mediaType : " + mediaType)
                handler = when (mediaType) {
                    MediaType.AUDIO -> {
                        val builder = CallConfigBuilder(9, false)
                        builder.call = call
                        builder.voipParticipant = participant
                        builder.sipPriorityCode = priorityCode
                        builder.startTime = timestamp
                        builder.callPriority = call.priority
                        builder.participants = recipients
                        PbxCallHandler(context, CallConfig(builder))
                    }
                    MediaType.VIDEO -> {
                        val builder = CallConfigBuilder(9, false)
                        builder.call = call
                        builder.voipParticipant = participant
                        builder.sipPriorityCode = priorityCode
                        builder.startTime = timestamp
                        builder.callPriority = call.priority
                        builder.participants = recipients
                        PbxVideoCallHandler(context, CallConfig(builder))
                    }
                    else -> null
                }
            } else {
                Logger.w(Pair.create("IncomingCallDelegate", "parseIncomingCallFromPhoneUA"), "VoIP",
                    " Cannot handle the incoming  call received from SIP : swFrom is null or empty")
                handler = null
            }
            newCall = if (handler != null) handler.loadConversation() as STWVCall? else null
        } else {
            val swFrom = call.swFrom
            var handler: CallHandler? = null
            if (swFrom != null && swFrom.length != 0) {
                val groupUsersList = call.groupUsersList
                val groupUsers = groupUsersList?.toMutableList()
                // Non-phone sessions need a non-empty group user list. Without one no handler is
                // built and the call is dropped with a warning.
                if (groupUsers != null && !groupUsers.isEmpty()) {
                    val receptionTime = call.receptionTime
                    val timestamp = if (receptionTime != null) DateUtil.parseDate(receptionTime).time
                    else System.currentTimeMillis()
                    // This check is case-insensitive on the whole swFrom, as is the domain test
                    // used when storing the contact. Only outside callers get their number
                    // normalised.
                    val outsideSmartMs = swFrom.contains("OUTSIDE_SMARTMS", true)
                    val hasDomain = swFrom.contains("@")
                    val phoneNumber: String
                    val sipDomain: String?
                    if (hasDomain) {
                        val parts = swFrom.split("@")
                        phoneNumber = if (outsideSmartMs) {
                            PhoneNumberHelper.toE164Format(context, parts[0])
                        } else {
                            parts[0]
                        }
                        sipDomain = if (parts.size > 1) parts[1] else null
                    } else {
                        phoneNumber = if (outsideSmartMs) {
                            PhoneNumberHelper.toE164Format(context, swFrom)
                        } else {
                            swFrom
                        }
                        sipDomain = null
                    }
                    Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                        "caller swFromPhoneNumber = $phoneNumber")
                    val firstName = call.swFromFirstname
                    val lastName = call.swFromLastname
                    val alias = call.swFromAlias
                    if (firstName != null && firstName.length != 0 || lastName != null && lastName.length != 0) {
                        Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                            "caller swFromFN = $firstName caller swFromLN = $lastName caller swFromAlias = $alias")
                        SubscriberUtil.createOrUpdateContact(context, phoneNumber,
                            if ("OUTSIDE_SMARTMS".equals(sipDomain, true)) null else sipDomain,
                            firstName ?: "", lastName ?: "", alias)
                    }
                    if (outsideSmartMs) {
                        Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                            "CreatePhoneWithRecipientByNumber  = $phoneNumber")
                        // External callers get a phone and recipient created before the lookup
                        // below, so findByNumber can resolve them.
                        STWContactApi.getOrCreatePhoneWithRecipientByNumber(context, phoneNumber)
                    }
                    val contact = InternalContactApi.getSingleContactByNumber(context, phoneNumber)
                    val groupName: String?
                    if (outsideSmartMs) {
                        val groups = ArrayList<String>()
                        // The group name is taken only when exactly one "group:" entry is present.
                        // Zero or several entries leave it null.
                        for (user in groupUsers) {
                            if (user.startsWith("group:")) {
                                groups.add(user)
                            }
                        }
                        groupName = if (groups.size == 1) {
                            val group = groups.first()
                            // substringAfter(":") must be numeric, or toLong throws and aborts
                            // handling of the call.
                            val groupId = if (group != null) group.substringAfter(":").toLong() else -1L
                            DatabaseProvider.getInstance(context).contactDao().findGroupById(groupId)?.contactGroupName
                        } else {
                            null
                        }
                        Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                            "callIn : groups = " + groups + " , size = " + groups.size)
                    } else {
                        groupName = null
                    }
                    val participant = VoipParticipant(phoneNumber, sipDomain, alias, firstName, lastName,
                        contact?.displayName, 1)
                    val priorityCode = CallManager.sipPriorityToCode(call.sipPriority)
                    val sessionId: String = call.sessionId
                    val groupId = call.groupId
                    val inLargeGroup = call.isInLargeGroup
                    val type = call.type
                    val mediaType = call.media
                    Logger.i(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                        "received call from " + CallSessionRegistry.maskPhoneNumber(swFrom) + " with sessionType : "
                                + type + " and mediaType : " + mediaType)
                    // splitParticipants returns a pair: first holds the participants and second
                    // holds the recipients. Both are cast to lists for the builder.
                    val participants = CallSessionRegistry.buildRecipients(context, groupUsers)
                    when (type) {
                        SessionType.FREECALL -> {
                            val transferor = call.transferor
                            val transferorName: String? = if (transferor != null) {
                                val number = transferor.split("@").first()
                                InternalContactApi.getSingleContactByNumber(context, number)?.displayName
                            } else {
                                null
                            }
                            Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                                "callTransferor : $transferor")
                            // A transferor relation is built only for a non-empty transferor. Its
                            // number is the part before the first "@" and its domain is the part
                            // after the last "@".
                            val relation = if (transferor != null && transferor.length != 0) {
                                val number = transferor.split("@").first()
                                val domain = if (transferor.contains("@")) transferor.split("@").last() else null
                                AdvancedTelephonyConfig(
                                    callTransferor = VoipParticipant(number, domain, null, null, null, transferorName, 1)
                                )
                            } else {
                                null
                            }
                            if (mediaType == MediaType.AUDIO) {
                                val builder = CallConfigBuilder(1, false)
                                builder.call = call
                                builder.voipParticipant = participant
                                builder.displayName = sessionId
                                builder.sipPriorityCode = priorityCode
                                builder.startTime = timestamp
                                builder.participants = participants.first as List<*>
                                builder.externalParticipants = participants.second as List<*>
                                builder.threadId = null
                                builder.direction = relation
                                builder.callPriority = call.priority
                                builder.features = CallFeatureProvider.getFeatures(context)
                                builder.isCallIn = outsideSmartMs
                                handler = OneToOneCallHandler(context, CallConfig(builder), false, 1)
                            } else {
                                val builder = CallConfigBuilder(2, false)
                                builder.call = call
                                builder.voipParticipant = participant
                                builder.displayName = sessionId
                                builder.sipPriorityCode = priorityCode
                                builder.startTime = timestamp
                                builder.participants = participants.first as List<*>
                                builder.externalParticipants = participants.second as List<*>
                                builder.threadId = null
                                builder.direction = relation
                                builder.callPriority = call.priority
                                builder.features = CallFeatureProvider.getFeatures(context)
                                handler = OneToOneCallHandler(context, CallConfig(builder), false, 2)
                            }
                        }
                        SessionType.WALKIETALKIE -> {
                            val emergency = call.isAnEmergency
                            val broadcast = call.isABroadcast
                            val builder = CallConfigBuilder(4, false)
                            builder.call = call
                            builder.voipParticipant = participant
                            builder.displayName = sessionId
                            builder.sipPriorityCode = priorityCode
                            builder.startTime = timestamp
                            builder.participants = participants.first as List<*>
                            builder.externalParticipants = participants.second as List<*>
                            builder.threadId = null
                            builder.isBroadcastPTTCall = broadcast
                            builder.isEmergency = emergency
                            builder.sessionGroupId = groupId
                            builder.isLargeGroup = inLargeGroup
                            builder.conversationName = CallSessionRegistry.getThreadName(context, 4, emergency, broadcast,
                                swFrom.contains("OUTSIDE_SMARTMS", true), contact, swFrom, groupName)
                            builder.callPriority = call.priority
                            builder.features = CallFeatureProvider.getFeatures(context)
                            builder.forOnlyAvailableRecipients = call.isAvailableOnlyParticipants
                            builder.isCallIn = outsideSmartMs
                            handler = PTTCallHandler(context, CallConfig(builder), false, 0)
                        }
                        SessionType.LIVESTREAM -> {
                            val forwardedFrom = call.forwardedFrom
                            val forwardedName = call.forwardedName
                            val videoCaptureSource: VideoCaptureSource = call.videoCaptureSource
                            val captureSource = CallSessionRegistry.videoCaptureSourceType(videoCaptureSource)
                            val forwardInfo = ForwardedStreamConfig(forwardedFrom, forwardedName, captureSource)
                            val builder = CallConfigBuilder(3, false)
                            builder.call = call
                            builder.voipParticipant = participant
                            builder.displayName = sessionId
                            builder.sipPriorityCode = priorityCode
                            builder.startTime = timestamp
                            builder.participants = participants.first as List<*>
                            builder.externalParticipants = participants.second as List<*>
                            builder.threadId = null
                            builder.state = forwardInfo
                            builder.callPriority = call.priority
                            builder.features = CallFeatureProvider.getFeatures(context)
                            handler = LiveStreamCallHandler(context, CallConfig(builder), false, 0)
                        }
                        SessionType.CONFERENCE -> {
                            val mergedSessionIds = call.mergedSessionIds
                            // Merged session ids, when present, are carried as the call relation
                            // so the conference handler can link the merged sessions.
                            val relation = if (mergedSessionIds != null && mergedSessionIds.length != 0) {
                                AdvancedTelephonyConfig(mergedSessionIds = mergedSessionIds)
                            } else {
                                null
                            }
                            val builder = CallConfigBuilder(6, false)
                            builder.call = call
                            builder.voipParticipant = participant
                            builder.displayName = sessionId
                            builder.sipPriorityCode = priorityCode
                            builder.startTime = timestamp
                            builder.participants = participants.first as List<*>
                            builder.externalParticipants = participants.second as List<*>
                            builder.threadId = null
                            builder.sessionGroupId = groupId
                            builder.isLargeGroup = inLargeGroup
                            builder.direction = relation
                            builder.conversationName = CallSessionRegistry.getThreadName(context, 6, false, false,
                                swFrom.contains("OUTSIDE_SMARTMS", true), contact, swFrom, groupName)
                            builder.callPriority = call.priority
                            builder.features = CallFeatureProvider.getFeatures(context)
                            builder.forOnlyAvailableRecipients = call.isAvailableOnlyParticipants
                            builder.isCallIn = outsideSmartMs
                            handler = PTTCallHandler(context, CallConfig(builder), false, 1)
                        }
                        SessionType.AMBIENT_LISTENING -> {
                            val builder = CallConfigBuilder(7, false)
                            builder.call = call
                            builder.voipParticipant = participant
                            builder.displayName = sessionId
                            val sipPriority = call.sipPriority
                            // Ambient listening passes the raw SIP priority value instead of the
                            // converted code used by the other session types, and a null priority
                            // stays null.
                            builder.sipPriorityCode = sipPriority?.value ?: 0
                            builder.startTime = timestamp
                            builder.participants = participants.first as List<*>
                            builder.externalParticipants = participants.second as List<*>
                            builder.threadId = null
                            builder.sessionGroupId = groupId
                            builder.isLargeGroup = inLargeGroup
                            builder.conversationName = context.getString(2132017597, participant.displayName)
                            builder.callPriority = call.priority
                            builder.features = CallFeatureProvider.getFeatures(context)
                            handler = LiveStreamCallHandler(context, CallConfig(builder), false, 1)
                        }
                        else -> {
                            Logger.w(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                                " Cannot handle the incoming  call received from SIP : session type is not supported !")
                            handler = null
                        }
                    }
                } else {
                    Logger.w(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                        " Cannot handle the incoming  call received from UA : groupUserList is null or empty")
                    handler = null
                }
            } else {
                Logger.w(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                    " Cannot handle the incoming  call received from SIP : swFrom is null or empty")
                handler = null
            }
            newCall = if (handler != null) handler.loadConversation() as STWVCall? else null
        }

        Logger.d(Pair.create("IncomingCallDelegate", "handleIncomingCallFromUA"), "VoIP",
            "handleIncomingCall return $newCall")
        // Registration runs on the application scope, not this coroutine, so it outlives the
        // caller and is not cancelled with it.
        if (newCall != null) {
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                CallSessionRegistry.onIncomingCall(newCall)
            }
        }
        return Unit
    }
}
