/*
 * Handles one kind of incoming SIP request per instance, chosen by taskType: the end of a VoIP
 * session, a deleted message, a group expected delivery report, a deleted thread, audio clips
 * marked as played, or, for any other type value, deleted business processes. doLogic hands the
 * header and body maps to exactly one private handler. That handler reads them, updates local data
 * through the providers and DAOs, and leaves its result in payload. getNotificationTag later pairs
 * a per-type number with that payload, so it reflects the work only after doLogic has run.
 * showSilentMessageNotifications decides from two flags in the body, and payload is the only state
 * the handlers share with these base-class hooks.
 */
@file:Suppress("UNCHECKED_CAST")

package app.sip.receive

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByClientId
import android.util.Pair
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.messaging.CursorQueries
import com.dormeren.smartms.lib.core.api.messaging.IntContentValues
import com.dormeren.smartms.lib.core.api.messaging.ProviderAccess
import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdated
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessesDeleted
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ProcessItem
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.SmsMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.item.VoipMessage
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.core.data.sync.item.GroupExpectedDeliveryReportDetails
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.VideoCaptureSource
import com.dormeren.smartms.voip.call.Parameters
import app.conversation.MessageDataProvider as ConversationMessageDataProvider
import app.contacts.LocalDao
import app.data.entity.MessageEntity
import app.timer.TaskExecutor
import geolocation2.MyBusinessGeolocationService
import com.google.gson.GsonBuilder
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager
import org.json.JSONException
import org.json.JSONObject
import app.di.PreferenceStore
import app.process.ProcessListenerRegistry
import app.task.AppTaskRunnable
import database.DatabaseProvider
import calls.EndCallStatusResolver
import app.task.BaseTask
import app.media.CommonUtil
import app.media.DateUtil
import app.media.PhoneItemUtil
import app.media.RecipientUtil
import app.media.StringUtil
import app.voip3.VoipHelperTask
import app.voip3.VoipParticipantParseHelper
import java.util.Date

/**
 * taskType is fixed at construction and selects both the handler run by doLogic and the type that
 * getNotificationTag expects to find in payload. The values 0 to 4 match the constants below, and
 * every other value is treated as process deletion.
 */
class ReceiveTask constructor(context: Context, @JvmField val taskType: Int) :
  BaseTask(context) {

  /**
   * Holds the result of the last handler that reached its assignment: Parameters for a session
   * end, a Pair of message and position for a deleted message, the BaseMessage for a delivery
   * report, the ThreadItem or null for a thread deletion, a list of MgmMessage for played clips,
   * and the process id list or null otherwise. It stays null when a handler returns before
   * assigning it.
   */
  @JvmField
  var payload: Any? = null

  /**
   * Task type codes compared against taskType. No constant exists for process deletion, which is
   * reached through the else branches.
   */
  companion object {
    private const val SIP_RECEIVE_TASKS_VOIP_SESSION_END = 0
    private const val SIP_RECEIVE_TASKS_MESSAGE_DELETED = 1
    private const val SIP_RECEIVE_TASKS_GROUP_EXPECTED_DELIVERY_REPORT = 2
    private const val SIP_RECEIVE_TASKS_DELETE_THREAD = 3
    private const val SIP_RECEIVE_TASKS_MARK_AS_PLAYED = 4
  }

  /**
   * The flag is not used; the payload starts cleared.
   */
  constructor(context: Context, taskType: Int, alreadyNotified: Boolean) : this(context, taskType) {
    payload = null
  }

  /**
   * Runs exactly one handler and returns nothing itself. Each handler reports its outcome only by
   * writing payload, or by leaving it unset when it returns early.
   */
  override suspend fun doLogic(header: Map<String, Any?>?, body: Map<String, Any?>?) {

    // The handlers take a non-null Context, so the base-class context is cast once here and passed
    // down.
    val context = this.context as Context
    when (taskType) {
      SIP_RECEIVE_TASKS_VOIP_SESSION_END -> handleVoipSessionEnd(header, body, context)
      SIP_RECEIVE_TASKS_MESSAGE_DELETED -> handleMessageDeleted(header, body, context)
      SIP_RECEIVE_TASKS_GROUP_EXPECTED_DELIVERY_REPORT ->
        handleGroupExpectedDeliveryReport(header, body, context)
      SIP_RECEIVE_TASKS_DELETE_THREAD -> handleDeleteThread(header, body, context)
      SIP_RECEIVE_TASKS_MARK_AS_PLAYED -> markAudioClipsPlayed(header, body, context)
      else -> handleProcessDeleted(header, body, context)
    }
  }

  /**
   * Pairs a fixed number per task type with payload, cast to the type that the matching handler
   * stores. A null payload gives a pair whose second element is null, and a payload of any other
   * class makes the cast throw ClassCastException.
   */
  override fun getNotificationTag(): Pair<*, *> {
    return when (taskType) {
      SIP_RECEIVE_TASKS_VOIP_SESSION_END ->
        Pair(36, payload as Parameters?)
      SIP_RECEIVE_TASKS_MESSAGE_DELETED ->
        Pair(40, payload as Pair<*, *>?)
      SIP_RECEIVE_TASKS_GROUP_EXPECTED_DELIVERY_REPORT ->
        Pair(265, payload as BaseMessage?)
      // For thread deletion only the id travels in the tag, so a thread that was not found yields
      // a null second element.
      SIP_RECEIVE_TASKS_DELETE_THREAD -> {
        val thread = payload as ThreadItem?
        Pair(39, if (thread != null) thread.id else null)
      }
      SIP_RECEIVE_TASKS_MARK_AS_PLAYED ->
        Pair(284, payload as java.util.ArrayList<*>?)
      else ->
        Pair(56, payload as List<*>?)
    }
  }

  /**
   * Both branches apply the same rule: the notification is silent only when neither
   * "messageswaiting" nor "iswebchatactive" reads as true. A missing key gives null, which
   * parseBoolean and valueOf both turn into false, and "TRUE" counts as true because the check
   * ignores case. A value in the body that is not a String throws on the cast.
   */
  override fun showSilentMessageNotifications(body: Map<String, Any?>): Boolean {
    return if (taskType == SIP_RECEIVE_TASKS_VOIP_SESSION_END
      || taskType == SIP_RECEIVE_TASKS_MESSAGE_DELETED
      || taskType == SIP_RECEIVE_TASKS_GROUP_EXPECTED_DELIVERY_REPORT
    ) {
      val messagesWaiting = java.lang.Boolean.parseBoolean(body["messageswaiting"] as String?)
      val isWebChatActive = java.lang.Boolean.parseBoolean(body["iswebchatactive"] as String?)
      !messagesWaiting && !isWebChatActive
    } else {
      val messagesWaiting: Boolean = java.lang.Boolean.valueOf(body["messageswaiting"] as String?)
      val isWebChatActive: Boolean = java.lang.Boolean.valueOf(body["iswebchatactive"] as String?)
      !messagesWaiting && !isWebChatActive
    }
  }

  /**
   * Turns a session-end notice into local VoIP session records. It resolves the sender, drops
   * unsupported or disallowed sessions and fills a Parameters object. It then decides whether the
   * call was missed: a missed call is recorded through VoipHelperTask, and otherwise the answered
   * session's thread and local record are found and its times and end status updated. Last it
   * closes the session and clears group call-in-progress flags. header must be non-null, because
   * it is dereferenced with !!, but it may be empty.
   */
  private fun handleVoipSessionEnd(header: Map<String, Any?>?, body: Map<String, Any?>?, context: Context) {
    Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP", "incoming VoipSessionEnd request ...")
    // A missing or blank "wasmessageread" gives false. Any other text goes through
    // Boolean.valueOf, so only "true", in any case, gives true.
    val messageReadFlag: Boolean = if (!StringUtil.isBlank(header!!["wasmessageread"] as CharSequence?))
      java.lang.Boolean.valueOf(header["wasmessageread"] as String?) else false
    // current may be null here. The missed-call path tolerates that, but the answered path
    // dereferences it with !! and would throw.
    val current: PhoneItem? = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
    val sender: String?
    val messageReceptionTime: Date?
    val phoneItem: PhoneItem?
    val isOutsideSmartMs: Boolean
    // An empty header leaves the sender, its PhoneItem and the reception time all null, and the
    // session is still processed from the body alone.
    if (header.size > 0) {
      sender = header["swfrom"] as String?
      messageReceptionTime = DateUtil.parseDate(header["messagereceptiontime"] as String?)
      // parseRecipient yields a pair of number and fqdn. A null result ends the request before
      // anything is stored, so payload is never set.
      val messageSender = RecipientUtil.parseRecipient(sender)
      if (messageSender == null) {
        Logger.d(Pair.create("VoipSessionEndReceiveTask", "getCaller"), "VOIP_SIP|",
          "internationalNumberAndFqdn is null")
        return
      }
      val senderNumber = messageSender.first as String?
      val senderFqdn = messageSender.second as String?
      isOutsideSmartMs = "OUTSIDE_SMARTMS" == senderFqdn
      phoneItem = PhoneItemUtil.retrievePhoneItem(context, senderNumber, senderFqdn)
    } else {
      messageReceptionTime = null
      sender = null
      phoneItem = null
      isOutsideSmartMs = false
    }

    // Without a body nothing is recorded and payload stays null, even though the sender was
    // already resolved above.
    if (body == null || body.size <= 0)
      return
    // When present, CallOutState must be a Boolean or the cast throws. When absent, the session is
    // treated as incoming.
    val isOutgoingSession = if (body.containsKey("CallOutState"))
      body["CallOutState"] as Boolean else false
    var transferorMsisdn: String?
    if (body.containsKey("Transferor")) {
      transferorMsisdn = body["Transferor"] as String?
      val transferorPair = RecipientUtil.parseRecipient(transferorMsisdn)
      if (transferorPair != null) {
        val transferorNumber = transferorPair.first as String
        // the current user transferring the call is not kept as transferor
        if (!transferorNumber.isEmpty() && current != null && transferorNumber == current.internationalNumber) {
          transferorMsisdn = null
        }
      }
    } else {
      transferorMsisdn = null
    }
    val voipParticipantList: VoipParticipantList? =
      VoipParticipantParseHelper.getVoipParticipantList(body, context, isOutgoingSession, transferorMsisdn)
    // Membership is tested with the list's contains, so it depends on how PhoneItem compares. A
    // null participant list never blocks the request.
    val disallowedParticipantSet = if (voipParticipantList == null) false
      else voipParticipantList.voipFeatureNotAllowedParticipant.contains(current)
    if (disallowedParticipantSet) {
      Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP",
        "ignore VoipSessionEnd request : feature not allowed")
      return
    }
    val sessionId = body["SessionId"] as String?
    val sessionType = body["SessionType"] as String?
    if (SessionType.FREECALL.toString() != sessionType
      && SessionType.WALKIETALKIE.toString() != sessionType
      && SessionType.LIVESTREAM.toString() != sessionType
      && SessionType.CONFERENCE.toString() != sessionType
      && SessionType.AMBIENT_LISTENING.toString() != sessionType
    ) {
      Logger.e(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP_SIP|",
        "ignore VoipSessionEnd request : received unsupported sessionType = $sessionType")
      return
    }
    val sessionMedia = body["SessionMedia"] as String?
    val serverIp = body["SessionServerIp"] as String?
    val sessionGroupId = body["SessionGroupId"] as String?
    val isEmergencyCall = if (body.containsKey("IsEmergencyCall"))
      body["IsEmergencyCall"] as Boolean else false
    val isBroadcastCall = if (body.containsKey("IsBroadcastCall"))
      body["IsBroadcastCall"] as Boolean else false
    val clientSessionId = VoipParticipantParseHelper.getClientSessionId(context, body)
    // From here on payload holds this Parameters object. The steps below fill in its recipients
    // and local id, which getNotificationTag then reports.
    val parameters = Parameters()
    payload = parameters
    parameters.setSessionId(sessionId)
    parameters.setSessionMedia(MediaType.fromString(sessionMedia))
    parameters.setSessionType(SessionType.fromString(sessionType))
    parameters.setSessionGroupId(sessionGroupId)
    parameters.setEmergencyCall(isEmergencyCall)
    parameters.setBroadcastCall(isBroadcastCall)
    // A result of 0 means no invitation time was found in the body, so the header's reception time
    // is used instead. If that is also missing, the time stays 0 and is stored as "0" later.
    var receivedCallTime = VoipParticipantParseHelper.getVoipInvitationTime(context, body)
    if (receivedCallTime == 0L && messageReceptionTime != null) {
      Logger.w(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP", "VoipSessionEnd body : no invitation time found !")
      receivedCallTime = messageReceptionTime.time
    }
    val inCallDurationPair = VoipParticipantParseHelper.getVoipInCallDuration(context, body)
    // video capture source of the sender's stream, as the code handed to VoipHelperTask
    val videoCaptureSource: Int = if (parameters.sessionType == SessionType.LIVESTREAM) {
      val videoCaptureSources = body["VideoCaptureSources"] as Map<*, *>?
      var videoCaptureSourceParam: String? = null
      if (videoCaptureSources != null) {
        for (key in videoCaptureSources.keys) {
          val sourceKey = key as String?
          if (!StringUtil.isBlank(sourceKey) && sourceKey == sender) {
            videoCaptureSourceParam = videoCaptureSources[sourceKey] as String?
            break
          }
        }
      }
      if (!StringUtil.isBlank(videoCaptureSourceParam)) {
        when (VideoCaptureSource.fromString(videoCaptureSourceParam)) {
          VideoCaptureSource.CAMERA_UVC -> 2
          VideoCaptureSource.SCREEN_SHARING -> 3
          VideoCaptureSource.CANVAS -> 4
          VideoCaptureSource.FILE -> 5
          VideoCaptureSource.UNKNOWN -> 6
          else -> 1
        }
      } else {
        1
      }
    } else {
      1
    }
    val containsParticipantList = body.containsKey("ParticipantList")
    Logger.d(Pair.create("VoipSessionEndReceiveTask", "isMissedVoipCall"), "VOIP",
      "doesParticipantListExist = $containsParticipantList")
    // Without a ParticipantList, the call counts as missed when no duration pair exists, or when
    // the duration is 0 and the last session with this id is absent or has an end status other
    // than 3 or 4. With a ParticipantList, it counts as missed when the current phone is among the
    // invited or unanswering participants.
    val isMissedCall =
      if (!containsParticipantList) {
        if (inCallDurationPair != null) {
          // The second element must be a non-null Long or this cast throws. For example, a pair
          // with duration 45 makes the call answered without any database lookup.
          val duration = inCallDurationPair.second as Long
          if (duration > 0 || duration != 0L) {
            false
          } else {
            val voipSessionItem = VoipSessionProvider
              .instance.getLastVoipSessionBySessionId(sessionId, null)
            if (null != voipSessionItem && (voipSessionItem.endCallStatus == 3
                || voipSessionItem.endCallStatus == 4)) {
              false
            } else {
              val msg = StringBuilder("End call status = ")
                .append(if (voipSessionItem == null) "null" else voipSessionItem.endCallStatus.toString())
              Logger.d(Pair.create("VoipSessionEndReceiveTask", "isMissedVoipCall"), "VOIP", msg.toString())
              true
            }
          }
        } else {
          true
        }
      } else {
        val callTransferorPair =
          RecipientUtil.parseRecipient(transferorMsisdn)
        val callTransferorNumber = if (callTransferorPair != null) callTransferorPair.first as String? else null
        // When the current user is the transferor, the invited and unanswering lists are re-read
        // straight from the raw ParticipantList map instead of using voipParticipantList, which
        // was built with that transferor cleared.
        val participantList: VoipParticipantList? =
          if (null != transferorMsisdn && null != current
            && StringUtil.equalsTrimmed(callTransferorNumber, current.internationalNumber)
          ) {
            VoipParticipantList().also {
              val participants = body["ParticipantList"] as Map<*, *>?
              if (null != participants) {
                val invitedList = VoipParticipantParseHelper.getParticipantListByTag(
                  participants, "INVITED", context, false, null)
                val unansweringList = VoipParticipantParseHelper.getParticipantListByTag(
                  participants, "UNANSWERING", context, false, null)
                it.setVoipInvitedParticipant(invitedList)
                it.setVoipUnansweringParticipant(unansweringList)
              }
            }
          } else {
            voipParticipantList
          }

        if (participantList == null) {
          false
        } else {
          participantList.voipInvitedParticipant.contains(current) ||
            participantList.voipUnansweringParticipant.contains(current)
        }
      }

    // The same recipient string goes to "to" for incoming sessions and to swOut for outgoing ones.
    // Later steps read swOut as a fallback and "to" for the one-to-one test.
    if (!isOutgoingSession) {
      parameters.setTo(CommonUtil.getGroupUsers(context, body, sessionId, transferorMsisdn))
    } else {
      parameters.setSwOut(CommonUtil.getGroupUsers(context, body, sessionId, transferorMsisdn))
    }

    // This is the body's own list, so removing the transferor here also changes the body map. The
    // recipient string built next therefore never contains the transferor.
    val groupUsersList = body["GroupUsersList"] as ArrayList<String?>?

    if (!StringUtil.isBlank(transferorMsisdn) && null != groupUsersList) {
      groupUsersList.remove(transferorMsisdn)
    }
    // With no group users the recipient string is empty, and the thread lookups further down then
    // find nothing from it.
    val msisdnCsString = if (groupUsersList != null && !groupUsersList.isEmpty())
      CommonUtil.buildAllGroupRecipients(TextUtils.join(",", groupUsersList), sessionId) else ""
    Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP", "isMissedCall = $isMissedCall")
    // Three paths can record a missed call. The first is an existing session whose VoipMessage box
    // type is one of those listed. The second is an existing session with no message id and
    // sessionType 2. The third is no existing session at all. Any other existing session leaves
    // missedVoipSessionId null.
    if (isMissedCall) {
      var missedVoipSessionId: String? = null
      val voipSessionItem = VoipSessionProvider.instance.getLastVoipSessionBySessionId(sessionId, null)
      if (voipSessionItem != null) {
        Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP", "already exist voip session in progress with received " +
          "sessionId : localId = ${voipSessionItem.id}")
        if (!StringUtil.isBlank(voipSessionItem.messageId)) {
          // The stored message must be a VoipMessage, or this cast throws ClassCastException.
          val voipMessage = MessageDataProvider.getInstance().getMessageById(voipSessionItem.messageId) as VoipMessage?
          if (null != voipMessage) {
            val isIncomingVoipMessage = ((voipMessage.voipBoxType == 1)
              || (voipMessage.voipBoxType == 2)
              || (voipMessage.voipBoxType == 3)
              || (voipMessage.voipBoxType == 4)
              || (voipMessage.voipBoxType == 13)
              || (voipMessage.voipBoxType == 14)
              || (voipMessage.voipBoxType == 19))
            Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP", "isIncomingVoipMessage = $isIncomingVoipMessage")
            if (isIncomingVoipMessage) {
              Logger.i(Pair.create("VoipSessionEndReceiveTask", "doLogic"),
                "VOIP", "update existing incoming voip session to missing voip session")
              // This constructor receives the message's thread id and server message id instead of
              // the recipient string, so the helper works on the existing conversation entry.
              val voipHelperTask = VoipHelperTask(context, receivedCallTime.toString(), parameters,
                phoneItem, messageReadFlag, voipMessage.threadId, voipMessage.serverMessageId)
              // Among the incoming box types, only 1 and 2 carry the transferor into the updated
              // session.
              if (voipMessage.voipBoxType == 1 || voipMessage.voipBoxType == 2) {
                voipHelperTask.mCallTransferor = transferorMsisdn
              }
              Logger.d(Pair.create("VoipHelperTask", "execute"), "VOIP", "execute with existing VoipSessionItem ")
              voipHelperTask.mOldVoipSessionItem = voipSessionItem
              missedVoipSessionId = voipHelperTask.execute(2)
            }
          }
        } else if (voipSessionItem.sessionType == 2) {
          Logger.i(Pair.create("VoipSessionEndReceiveTask", "doLogic"),
            "VOIP", "update existing incoming voip session to missing voip session")
          val voipHelperTask =
            VoipHelperTask(context, receivedCallTime.toString(), parameters, phoneItem, messageReadFlag, msisdnCsString,
              isOutsideSmartMs)
          Logger.d(Pair.create("VoipHelperTask", "execute"), "VOIP", "execute with existing VoipSessionItem ")
          voipHelperTask.mOldVoipSessionItem = voipSessionItem
          missedVoipSessionId = voipHelperTask.execute(2)
        }
      }
      // This check is separate from the branch above, so it runs only when the lookup returned
      // nothing. The capture source and transferor are attached just for LIVESTREAM and FREECALL
      // respectively.
      if (null == voipSessionItem) {
        Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP", "create new missed voip session")
        val voipHelperTask =
          VoipHelperTask(context, receivedCallTime.toString(), parameters, phoneItem, messageReadFlag, msisdnCsString,
            isOutsideSmartMs)
        if (parameters.sessionType == SessionType.LIVESTREAM) {
          voipHelperTask.mVideoCaptureSource = videoCaptureSource
        }
        if (parameters.sessionType == SessionType.FREECALL) {
          voipHelperTask.mCallTransferor = transferorMsisdn
        }
        missedVoipSessionId = voipHelperTask.execute(2)
      }
      // This may be null when none of the three paths ran. The close step below then finds no
      // session to close.
      parameters.setLocalId(missedVoipSessionId)
      Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP|VOIP_STACK",
        "Missed voip session ID = $missedVoipSessionId")
    } else {
      // 1 when the caller is the current user
      val isOutgoingCall = if (current!! == phoneItem) 1 else 0
      // A missing duration pair counts as a call that never started. If the pair is present but
      // holds nulls, the !! further down throws.
      val inCallStart: Long?
      val inCallDuration: Long?
      if (inCallDurationPair != null) {
        inCallStart = inCallDurationPair.first as Long?
        inCallDuration = inCallDurationPair.second as Long?
      } else {
        inCallStart = 0L
        inCallDuration = 0L
      }
      // The thread is found by group id when one is given. Otherwise it comes from the client
      // session when the call is not a forward, or from the recipient numbers.
      var threadItem: ThreadItem?
      if (!StringUtil.isBlank(sessionGroupId)) {
        threadItem = ThreadDataProvider.getInstance().getThreadByGroupId(sessionGroupId)
      } else {
        // A call counts as a forward only when a transferor and a participant list both exist and
        // the transferor's number is in none of the unanswering, busy or declined lists. For
        // example, transferor "123@host" with 123 listed as busy gives false.
        val isCallForward = if (null != transferorMsisdn && !transferorMsisdn.isEmpty()
          && null != voipParticipantList
        ) {
          // Only the part before the first '@' is compared. A transferor without '@' is compared
          // whole.
          val transferorToNumber = transferorMsisdn.split("@".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()[0]

          run {

            if (!voipParticipantList.voipUnansweringParticipant.isEmpty()) {
              for (item in voipParticipantList.voipUnansweringParticipant) {
                if (null != item && transferorToNumber == item.internationalNumber) {
                  return@run false
                }
              }
            }

            if (!voipParticipantList.voipBusyParticipant.isEmpty()) {
              for (item in voipParticipantList.voipBusyParticipant) {
                if (null != item && transferorToNumber == item.internationalNumber) {
                  return@run false
                }
              }
            }

            if (!voipParticipantList.voipDeclinedParticipant
              .isEmpty()
            ) {
              for (item in voipParticipantList.voipDeclinedParticipant) {
                if (null != item && transferorToNumber == item.internationalNumber) {
                  return@run false
                }
              }
            }

            true
          }
        } else {
          Logger.d(Pair.create("VoipSessionEndReceiveTask", "isCallForward"), "VOIP",
            "the call transferor is empty or there is no participant in the session")
          false
        }
        // A known local client session gives its own thread directly. Otherwise the thread is
        // searched by the recipients other than the current user, first by exact recipient numbers
        // and then by recipients with 0 and with 2 as the fourth argument.
        if (!StringUtil.isBlank(clientSessionId) && !isCallForward) {
          val voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(clientSessionId)
          if (null != voipSessionItem) {
            threadItem = ThreadDataProvider.getInstance().getThreadById(voipSessionItem.threadId)
          } else {
            val recipientsKeyAndRecipients = app.util.RecipientUtil.retrieveGroupContactAndRecipient(context,
              app.util.RecipientUtil.parseGroupIdAndRecipient(msisdnCsString))
            var recipients = recipientsKeyAndRecipients?.second as List<PhoneItem>?
            var allRecipients = recipientsKeyAndRecipients?.first as List<Any?>?
            if (null == recipients) recipients = ArrayList()
            if (null == allRecipients) allRecipients = ArrayList()
            val otherNumbers = RecipientUtil.joinOtherNumbers(recipients, current)
            if (!StringUtil.isBlank(otherNumbers)) {
              threadItem = ThreadDataProvider.getInstance().getThreadByOnlyRecipientNumbers(otherNumbers)
              if (null == threadItem) {
                threadItem = ThreadDataProvider.getInstance().getThreadByRecipients(allRecipients, recipients,
                  0, false, false, 1, false)
                if (null == threadItem) {
                  threadItem = ThreadDataProvider.getInstance().getThreadByRecipients(allRecipients, recipients,
                    2, false, false, 1, false)
                }
              }
            } else {
              threadItem = null
            }
          }
        } else {
          // Forwards and sessions without a client id fall back to swOut when the recipient string
          // is blank. swOut was set above only for outgoing sessions.
          val recipientsKeyAndRecipients = app.util.RecipientUtil.retrieveGroupContactAndRecipient(context,
            app.util.RecipientUtil.parseGroupIdAndRecipient(if (StringUtil.isBlank(msisdnCsString)) parameters.swOut else msisdnCsString))
          val recipients = recipientsKeyAndRecipients?.second as List<PhoneItem>?
          val otherNumbers = RecipientUtil.joinOtherNumbers(recipients ?: ArrayList(), current)
          threadItem = if (!StringUtil.isBlank(otherNumbers)) ThreadDataProvider.getInstance()
            .getThreadByOnlyRecipientNumbers(otherNumbers) else null
        }
      }
      // The client's own session id is trusted only after the checks below. It is replaced by an
      // open session found in the thread, and it is dropped when no local session has that id or
      // when no thread was found.
      var localVoipSessionId: String? = clientSessionId
      if (null != threadItem) {
        val threadId = threadItem.id
        // voip session still in progress for this thread and session
        val existingSessionItem: VoipSessionItem? =
          if (StringUtil.isBlank(threadId)) {
            Logger.w(Pair.create("VoipSessionDataProvider", "getVoipSessionInProgressByThreadIdAndSessionId"),
              "VOIP|VOIP_DB_OPERATION", "getVoipSessionByThreadIdAndSessionId : threadId can not be null!")
            null
          } else if (StringUtil.isBlank(sessionId)) {
            Logger.w(Pair.create("VoipSessionDataProvider", "getVoipSessionInProgressByThreadIdAndSessionId"),
              "VOIP|VOIP_DB_OPERATION", "getVoipSessionByThreadIdAndSessionId : sessionId can not be null!")
            null
          } else if (!StringUtil.isBlank(threadId) && !StringUtil.isBlank(sessionId)) {
            val database = DatabaseProvider.getDatabase()
            val builder = DatabaseProvider.builder("voip_session")
            builder.columns = LocalDao.voipSessionColumns
            builder.selection = "progress_state = 0  and ref_thread_id=?  and session_id=?"
            builder.selectionArgs = arrayOf(threadId, sessionId)
            val cursor = CursorQueries.queryCursor(builder, "receive_call_time DESC ", database)
            if (cursor != null) {
              // Only the first row, the latest by receive_call_time, is read, and the cursor is
              // closed whether or not a row exists.
              val sessionItem = if (cursor.moveToNext()) VoipSessionItem(cursor) else null
              cursor.close()
              sessionItem
            } else {
              null
            }
          } else {
            null
          }
        if (null != existingSessionItem) {
          Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP", "existingSessionItem != null")
          localVoipSessionId = existingSessionItem.id
        } else {
          Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP", "existingSessionItem == null")
          if (null == VoipSessionProvider.instance.getVoipSessionByLocalId(localVoipSessionId)) {
            localVoipSessionId = null
          }
        }
      } else {
        localVoipSessionId = null
      }
      val endCallStatus: Int
      // A new local session is created only when none was matched, the caller is known, and the
      // caller's fqdn is not the outside marker. isOutgoingCall is passed as the execute argument.
      if (StringUtil.isBlank(localVoipSessionId) && phoneItem != null && "OUTSIDE_SMARTMS" != phoneItem.fqdn) {
        val voipHelperTask =
          VoipHelperTask(context, receivedCallTime.toString(), parameters, phoneItem, messageReadFlag, msisdnCsString,
            isOutsideSmartMs)
        if (parameters.sessionType == SessionType.LIVESTREAM) {
          voipHelperTask.mVideoCaptureSource = videoCaptureSource
        }
        if (parameters.sessionType == SessionType.FREECALL) {
          voipHelperTask.mCallTransferor = transferorMsisdn
        }
        localVoipSessionId = voipHelperTask.execute(isOutgoingCall)
      }
      // Incoming calls resolve the status for the current user. An outgoing "to" that splits on
      // '@' into exactly two parts and has no "group:" prefix counts as one-to-one and resolves
      // for the receiver. Anything else, including a blank "to", gets 9, which the log names the
      // success status.
      if (isOutgoingCall == 0) {
        endCallStatus = EndCallStatusResolver.resolve(isOutgoingCall, voipParticipantList, current)
        Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP", "retrieved end call status for incoming session = $endCallStatus")
      } else {
        val to = parameters.to
        val isOutgoingOneToOneSession = (!StringUtil.isBlank(to) &&
          to.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size == 2
          && !to.contains("group:"))
        if (isOutgoingOneToOneSession) {
          // The receiver is looked up by the part before '@', and a phone record is created if
          // none exists yet.
          val callReceiver = parameters.to.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
          endCallStatus = EndCallStatusResolver.resolve(isOutgoingCall, voipParticipantList,
            PhoneDataProvider.getInstance().getOrCreatePhone(context, callReceiver, null, false, false))
          Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP",
            "retrieved end call status for outgoing 1 to 1 session = $endCallStatus")
        } else {
          Logger.d(Pair.create("VoipSessionEndReceiveTask", "doLogic"), "VOIP",
            "end call status for outgoing 1 to many session is END_CALL_STATUS_SUCCESS = 9")
          endCallStatus = 9
        }
      }
      // These !! fail only when a duration pair was present but held null elements.
      var startCallTime: Long = inCallStart!!
      val duration: Long = inCallDuration!!
      val item = VoipSessionProvider.instance.getVoipSessionByLocalId(localVoipSessionId)
      if (null != item) {
        val contentValues = ContentValues()
        contentValues.put("end_call_status", endCallStatus)
        contentValues.put("receive_call_time", receivedCallTime.toString())
        contentValues.put("session_id", sessionId)
        // A zero duration also zeroes the start time, so that start and end are both stored as
        // "0". For example, start 1000 with duration 5000 stores an end of 6000, while start 1000
        // with duration 0 stores 0 and 0.
        if (duration == 0L) {
          startCallTime = 0L
        }
        contentValues.put("start_call_time", startCallTime.toString())
        val endCallTime = startCallTime + duration
        contentValues.put("end_call_time", endCallTime.toString())
        Logger.d(Pair.create("VoipSessionEndReceiveTask", "updateEndCallFromWebChatStatus"), "VOIP",
          "updateEndCallFromWebChatStatus : endCallStatus = $endCallStatus - receivedCallTime = $receivedCallTime - " +
            "startCallTime = $startCallTime - endCallTime = $endCallTime - duration = $duration")
        // Only an existing local session is updated. When no id was resolved, only the payload's
        // local id (null) records the outcome.
        VoipSessionProvider.instance.updateVoipSession(context, item, contentValues)
      }
      parameters.setLocalId(localVoipSessionId)
    }

    Logger.d(Pair.create("VoipSessionEndReceiveTask", "handleCloseVoipSessionItem"), "VOIP", "change VoipSessionItem progress " +
      "state to CLOSED")
    // Both the missed and the answered path end here. The session identified by the payload's
    // local id gets progress_state 1, which the log calls CLOSED.
    val voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(parameters.localId)
    if (null != voipSessionItem) {
      val values = ContentValues()
      values.put("progress_state", 1)
      VoipSessionProvider.instance.updateVoipSession(context, voipSessionItem, values)
    }

    if (parameters.sessionType == SessionType.WALKIETALKIE && !StringUtil.isBlank(parameters.sessionGroupId)) {
      // The prefixes are mutually exclusive: "prearrangedemergency:" and "prearrangedbroadcast:"
      // do not begin with "prearranged:" because the colon position differs. An ad hoc call is
      // recognised by its session id equalling the group id.
      val isPrearrangedPttCall = (parameters.sessionId.startsWith("prearranged:")
        || parameters.sessionId.startsWith("prearrangedemergency:")
        || parameters.sessionId.startsWith("prearrangedbroadcast:"))
      val isAdHocPttCall = parameters.sessionId == parameters.sessionGroupId
      Logger.i(Pair.create("VoipSessionEndReceiveTask", "handleEndedPttGroupCall"), "VOIP_SIP|",
        "isPrearrangedPttCall = $isPrearrangedPttCall - isAdHocPttCall = $isAdHocPttCall")
      // Sessions matching neither form are only logged, and the thread's in-progress flag is left
      // as it is.
      if (!isPrearrangedPttCall && !isAdHocPttCall) {
        Logger.w(Pair.create("VoipSessionEndReceiveTask", "handleEndedPttGroupCall"), "VOIP_SIP|", "PTT group call " +
          "received with old protocol : ignore late call entry feature")
      } else {
        val threadItem = ThreadDataProvider.getInstance().getThreadByGroupId(parameters.sessionGroupId)
        if (threadItem != null && threadItem.isCallInProgress) {
          val values = ContentValues()
          // Clears the group thread's call_in_progress column, and only when the thread currently
          // reports a call in progress.
          IntContentValues.putIntValue(0, values, "call_in_progress").updateThread(context, threadItem, values)
          Logger.i(Pair.create("VoipSessionEndReceiveTask", "handleEndedPttGroupCall"),
            "VOIP_SIP|", "- ended call : COLUMN_CALL_IN_PROGRESS  ==>>  IN_PROGRESS")
        }
        if (parameters.sessionId.startsWith("prearranged:")) {
          // The contact id is the session id with the prefix removed. For example,
          // "prearranged:abc" gives "abc". replace removes every occurrence of the text, not just
          // the leading one. A missing contact makes the !! below throw.
          val phoneUuid = parameters.sessionId.replace("prearranged:", "")
          val contactItem: ContactItem? = ContactDataProvider.getInstance().getContactById(context, phoneUuid)
          // Writing an empty string clears the contact's stored group id for a prearranged call
          // once that call has ended.
          val values = PreferenceStore.contentValuesOf("prearranged_call_group_id", "")
          ContactDataProvider.getInstance().updateContact(context, contactItem!!, values)
          Logger.i(Pair.create("VoipSessionEndReceiveTask", "handleEndedPttGroupCall"),
            "VOIP_SIP|", "- ended call : PREARRANGED CALL")
        }
        if (parameters.sessionId.startsWith("prearrangedemergency:")) {
          val phoneUuid = parameters.sessionId.replace("prearrangedemergency:", "")
          val contactItem: ContactItem? = ContactDataProvider.getInstance().getContactById(context, phoneUuid)
          val values = PreferenceStore.contentValuesOf("prearranged_emergency_call_group_id", "")
          ContactDataProvider.getInstance().updateContact(context, contactItem!!, values)
          Logger.i(Pair.create("VoipSessionEndReceiveTask", "handleEndedPttGroupCall"),
            "VOIP_SIP|", "- ended call : EMERGENCY PREARRANGED CALL")
        }
      }
    }

    // Conference sessions follow the same pattern with their own prefixes, which are again
    // distinct: "conference:" and "conference_prearranged:" differ right after "conference".
    if (parameters.sessionType == SessionType.CONFERENCE && !StringUtil.isBlank(parameters.sessionGroupId)) {
      val isPrearrangedAudioConference = parameters.sessionId.startsWith("conference_prearranged:")
      val isAdHocAudioConference = parameters.sessionId.startsWith("conference:")
      Logger.i(Pair.create("VoipSessionEndReceiveTask", "handleEndedAudioConferenceCall"),
        "VOIP_SIP|", "isPrearrangedAudioConference = $isPrearrangedAudioConference - " +
        "isAdHocAudioConference = $isAdHocAudioConference")
      if (!isPrearrangedAudioConference && !isAdHocAudioConference) {
        Logger.w(Pair.create("VoipSessionEndReceiveTask", "handleEndedAudioConferenceCall"), "VOIP_SIP|",
          "Audio conference call received with old protocol : ignore late call entry feature")
      } else {
        val threadItem = ThreadDataProvider.getInstance().getThreadByGroupId(parameters.sessionGroupId)
        if (threadItem != null && threadItem.isAudioConferenceCallInProgress) {
          val values = ContentValues()
          // Clears audio_conference_in_progress on the group thread, and only when the thread
          // reports a conference in progress.
          IntContentValues.putIntValue(0, values, "audio_conference_in_progress").updateThread(context, threadItem, values)
          Logger.i(Pair.create("VoipSessionEndReceiveTask", "handleEndedAudioConferenceCall"),
            "VOIP_SIP|", "- ended call : COLUMN_AUDIO_CONFERENCE_IN_PROGRESS  ==>>  IN_PROGRESS")
        }
        // Only prearranged conferences reset a contact field. Ad hoc ones just clear the thread
        // flag above.
        if (parameters.sessionId.startsWith("conference_prearranged:")) {
          val phoneUuid = parameters.sessionId.replace("conference_prearranged:", "")
          val contactItem: ContactItem? = ContactDataProvider.getInstance().getContactById(context, phoneUuid)
          val values = PreferenceStore.contentValuesOf("prearranged_audio_conference_group_id", "")
          ContactDataProvider.getInstance().updateContact(context, contactItem!!, values)
          Logger.i(Pair.create("VoipSessionEndReceiveTask", "handleEndedAudioConferenceCall"),
            "VOIP_SIP|", "- ended call : PREARRANGED AUDIO CONFERENCE")
        }
      }
    }
  }

  /**
   * Removes a message named by its client id. When the request asks for deletion for everyone and
   * the preference allows it, the message is marked as deleted for everyone instead of being
   * removed. Otherwise the first matching MGM message in the right direction is deleted, and
   * payload becomes the message paired with its position.
   */
  private fun handleMessageDeleted(header: Map<String, Any?>?, body: Map<String, Any?>?, context: Context) {
    if (null == body || body.isEmpty()) return
    val messageClientId = body["MessageClientId"] as String?
    val isOutgoingMessage = body["IsOutgoing"] as Boolean
    val deleteForEveryone = body["DeleteForEveryone"] as Boolean?
    if (StringUtil.isBlank(messageClientId)) return

    // Only an explicit Boolean true selects this path. A missing or false flag goes straight to
    // local deletion.
    if (java.lang.Boolean.TRUE == deleteForEveryone) {
      val eventBus = app.messaging2.MessagingManager
      val allowEveryoneMessageDeletion = PreferenceStore.getPreferences(context)
        .getBoolean("AllowEveryoneMessageDeletion", false)
      if (allowEveryoneMessageDeletion) {
        var receiveSwRequest = false
        // The request counts as the user's own when the swfrom number before '@' equals the
        // account's phone number.
        val deleteByPhone = if (null != header && header.containsKey("swfrom"))
          header["swfrom"] as String? else null

        if (null != deleteByPhone) {
          receiveSwRequest = (deleteByPhone.split("@".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()[0] == STWAccountManager.getInstance().getAccountPhoneNumber(
            context))
        }

        val message: MessageEntity? = if (messageClientId != null)
          DatabaseProvider.getInstance(context).messageDao().getMessageByClientId(messageClientId) else null

        if (null != message) {
          ConversationMessageDataProvider.markDeletedForEveryone(message, context)
          // the event is only dispatched for deletions made by another user
          if (!receiveSwRequest) {
            val refThreadId = message.refThreadId
            val retryCount = message.retryCount
            if (null != refThreadId && null != retryCount) {
              eventBus.dispatch(MessageUpdated(refThreadId, retryCount, "message.deleted.for.everyone"))
            }
          }
        }
        // Once the preference allows deletion for everyone, the handler returns even if no message
        // matched. It does not fall back to the local search, and payload stays unset.
        return
      }
    }

    var messages: ArrayList<BaseMessage>? = null
    val messageTypes = intArrayOf(2)
    //retrieve the message to be deleted
    if (StringUtil.isBlank(messageClientId)) {
      Logger.w(Pair.create("LocalMessageDao", "queryMessagesByUUID"),
        "MESSAGE|MESSAGE_DB_OPERATION", "Message by UUID, uuid is empty")
    } else {
      val database = DatabaseProvider.getDatabase()
      val selectionArgs = ArrayList<String>()
      // The trailing % makes this a prefix match. Client id "abc" matches both "abc" and "abc-1",
      // and any % or _ inside the id also acts as a LIKE wildcard.
      selectionArgs.add("$messageClientId%")
      // With one type in messageTypes this builds "(message_type = ?", and the closing parenthesis
      // is appended in the selection below.
      var typeSelection = "("
      for (i in 0 until 1) {
        typeSelection += "message_type = ?"
        selectionArgs.add(messageTypes[i].toString())
        if (i < 0) {
          typeSelection += " OR "
        }
      }
      val selection = "uuid LIKE ? and " + "$typeSelection )" +
        (if (isOutgoingMessage) " and box_type <> 1 " else " and box_type = 1 ")
      val builder = DatabaseProvider.builder("messages")
      builder.distinct = true
      builder.columns = LocalDao.messageColumns
      builder.selection = selection
      builder.selectionArgs = selectionArgs.toTypedArray()
      val cursor = database.query(builder.create())
      if (cursor != null) {
        while (cursor.moveToNext()) {
          // Rows are turned into message objects by their stored type. Other type values are
          // skipped and do not appear in the list.
          when (cursor.getInt(cursor.getColumnIndex("message_type"))) {
            0 -> {
              if (messages == null) messages = ArrayList()
              messages.add(SmsMessage(cursor))
            }
            2 -> {
              if (messages == null) messages = ArrayList()
              messages.add(MgmMessage(cursor))
            }
            15 -> {
              if (messages == null) messages = ArrayList()
              messages.add(VoipMessage(cursor))
            }
          }
        }
        cursor.close()
      }
    }

    if (messages != null && !messages.isEmpty()) {
      // Only the first row is deleted, and it is cast to MgmMessage.
      val currentMessage: BaseMessage? = messages[0] as MgmMessage?
      if (currentMessage != null) {
        MessageDataProvider.getInstance().deleteMessage(context, currentMessage)
        // get message position after deletion
        val threadId = currentMessage.threadId
        // The position is computed after the deletion, from the message's server date within its
        // thread, and it is reported in the notification tag.
        val messagePositionInThread = LocalDao.getMessagePosition(currentMessage.serverDate, threadId)
        payload = Pair.create(currentMessage, messagePositionInThread)
      }
    }
  }

  /**
   * Rebuilds a delivery report object from the body by turning the map into JSON and parsing it
   * back. It then extends the matching MGM message's single_recipients with every number in the
   * report. Unknown numbers become hidden phone records, and the message is stored as payload.
   */
  private fun handleGroupExpectedDeliveryReport(header: Map<String, Any?>?, body: Map<String, Any?>?, context: Context) {
    Logger.d(Pair.create("GroupExpectedDeliveryReportReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "get GroupExpectedDeliveryReport from sip")

    if (null == body) {
      Logger.d(Pair.create("GroupExpectedDeliveryReportReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "bodyMap is null")
      return
    }

    var groupExpectedDeliveryReportDetail: GroupExpectedDeliveryReportDetails? = null
    var cugJsonContent: String? = null

    try {
      // serializeNulls keeps keys whose values are null, so the parsed report sees them as
      // explicit nulls rather than missing keys.
      cugJsonContent = GsonBuilder().serializeNulls().create().toJson(body)
      Logger.d(Pair.create("GroupExpectedDeliveryReportReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "cugJsonContent == $cugJsonContent")
    } catch (e: JsonSyntaxException) {
      Logger.e(Pair.create("GroupExpectedDeliveryReportReceiveTask", "doLogic"), e, "SIP|SIP_REQUEST", "Error parse json")
    }

    // A failed serialisation leaves the content null, and this return then stops the handler
    // before any lookup.
    if (cugJsonContent == null || StringUtil.isBlank(cugJsonContent)) {
      Logger.d(Pair.create("GroupExpectedDeliveryReportReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "cugJsonContent is Null or Empty")
      return
    }

    try {
      groupExpectedDeliveryReportDetail = GsonBuilder().create()
        .fromJson(cugJsonContent, GroupExpectedDeliveryReportDetails::class.java)
    } catch (e: JsonSyntaxException) {
      Logger.e(Pair.create("GroupExpectedDeliveryReportReceiveTask", "doLogic"), e, "SIP|SIP_REQUEST", "Error parse json")
    }

    if (groupExpectedDeliveryReportDetail == null) {
      Logger.d(Pair.create("GroupExpectedDeliveryReportReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "groupExpectedDeliveryReportDetail is null")
      return
    }

    val groupExpectedDeliveryReportList = groupExpectedDeliveryReportDetail
      .getGroupExpectedDeliveryReports()

    val msg = MessageDataProvider.getInstance().getMessageByUUID(groupExpectedDeliveryReportDetail.messageClientId)
    if (msg == null) {
      Logger.w(Pair.create("GroupExpectedDeliveryReportReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "message is null")
      return
    }

    // Messages of any type other than 2 are refused before payload is set, so the notification tag
    // then carries null.
    if (msg.messageType != 2) {
      Logger.w(Pair.create("GroupExpectedDeliveryReportReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "message type is not MGM message")
      return
    }

    payload = msg

    val to = ArrayList<PhoneItem>()
    // The existing recipients are read back from the space-separated column. Numbers without a
    // stored phone are dropped, so they are lost when the column is rewritten below.
    val singleRecipients = (payload as BaseMessage).singleRecipients
    if (singleRecipients != null) {
      val liste = singleRecipients.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
      liste.forEach { msisdn ->
        PhoneDataProvider.getInstance().getPhoneByNumber(msisdn)?.let {
          to.add(it)
        }
      }
    }

    // Report entries are appended after the existing recipients without de-duplication. An entry
    // whose msisdn or parsed number is blank is skipped.
    for (groupExpectedDeliveryReports in groupExpectedDeliveryReportList) {
      val msisdn = groupExpectedDeliveryReports.msisdn
      val msisdnValue = RecipientUtil.parseRecipient(msisdn)
      if (!StringUtil.isBlank(msisdn) && !StringUtil.isBlank(msisdnValue.first as CharSequence?)) {
        val number = msisdnValue.first as String
        var locItem = PhoneDataProvider.getInstance().getPhoneByNumber(number)
        // An unknown number gets a phone record marked hidden=1, which is then read back by number
        // so that the stored row is the one added.
        if (locItem == null) {
          // unknown recipients are stored as hidden phones
          val phoneValue = PhoneDataProvider.getInstance().getOrCreatePhone(context, number, null, false, false)
          val values = ContentValues()
          values.put("hidden", 1)
          PhoneDataProvider.getInstance().updatePhone(context, phoneValue, values)
          locItem = PhoneDataProvider.getInstance().getPhoneByNumber(number)
        }
        if (locItem != null) {
          to.add(locItem)
        }
      }
    }
    // The rebuilt list replaces single_recipients entirely, joined with single spaces in the order
    // the phones were added.
    val values = PreferenceStore.contentValuesOf("single_recipients",
      RecipientUtil.joinInternationalNumbers(" ", to))
    MessageDataProvider.getInstance().updateMessage(context, payload as BaseMessage,
      values, false)
  }

  /**
   * Finds the thread named by the body and deletes it with its messages. The thread is looked up
   * by uuid first, then as a one-to-one thread of the Msisdn recipient, then by group id. payload
   * holds the thread, or null when nothing matched, in which case nothing is deleted.
   */
  private fun handleDeleteThread(header: Map<String, Any?>?, body: Map<String, Any?>?, context: Context) {
    if (null == body || body.isEmpty()) return

    val threadId = body["ThreadId"] as String?
    val groupId = body["GroupId"] as String?
    val msisdnCs = body["Msisdn"] as String?

    // try to retrieve thread by threadId
    var currentThread: ThreadItem? = ThreadDataProvider.getInstance().getThreadByUuid(threadId)
    // The one-to-one fallback runs only when the uuid lookup failed and a Msisdn is present. It
    // tries exact recipient numbers before the single-recipient lookup with 1.
    if (null == currentThread && !StringUtil.isBlank(msisdnCs)) {
      // try to retrieve thread by 1 vs 1 recipient number (thread without group id)
      val recipientNumber = RecipientUtil.parseRecipient(msisdnCs)?.first as String?
      val recipientPhone = PhoneDataProvider.getInstance().getPhoneByNumber(recipientNumber)
      if (null != recipientPhone) {
        val recipientInternationalNumber = recipientPhone.internationalNumber
        currentThread = ThreadDataProvider.getInstance().getThreadByOnlyRecipientNumbers(recipientInternationalNumber)
        if (null == currentThread) {
          currentThread = ThreadDataProvider.getInstance()
            .getThreadBySingleRecipientNumber(1, recipientInternationalNumber)
        }
      }
    }
    if (null == currentThread) {
      // try to retrieve thread by groupId
      currentThread = ThreadDataProvider.getInstance().getThreadByGroupId(groupId)
    }
    payload = currentThread
    if (currentThread == null) return

    val messageDataProvider = MessageDataProvider.getInstance()
    val id = currentThread.id
    var messages: ArrayList<BaseMessage>? = null
    if (!StringUtil.isBlank(id)) {
      val database = ProviderAccess.getProvider()
      val builder = DatabaseProvider.builder("messages")
      builder.distinct = true
      builder.columns = LocalDao.messageColumns
      // The first pass deletes the thread's messages of every type except 0 and 1. Those remaining
      // rows are reached only by the second pass below, after the thread row itself is gone.
      builder.selection = "message_type<>1 and message_type<>0 and ref_thread_id=?"
      builder.selectionArgs = arrayOf(id)
      val cursor = database.query(builder.create())
      if (cursor != null) {
        while (cursor.moveToNext()) {
          val message: BaseMessage? = when (cursor.getInt(cursor.getColumnIndex("message_type"))) {
            0 -> SmsMessage(cursor)
            2 -> MgmMessage(cursor)
            in 3..14, 16, 17, 18, in 20..32 -> ServiceMessage(cursor)
            15 -> VoipMessage(cursor)
            else -> null
          }
          if (message != null) {
            if (messages == null) messages = ArrayList()
            messages.add(message)
          }
        }
        cursor.close()
      }
    }
    //delete it
    if (messages != null) {
      for (message in messages) {
        messageDataProvider.deleteMessage(context, message)
      }
    }

    val threadDataProvider = ThreadDataProvider.getInstance()
    // This reads back the same thread just stored in payload. It is non-null here because the
    // handler has already returned on null.
    val thread = payload as ThreadItem?
    if (thread == null) {
      Logger.d(Pair.create("ThreadDataProvider", "deleteThread"), "THREAD|THREAD_DB_OPERATION",
        "deleteThread : threadId is empty or null")
    } else {
      val deletedThreadId = thread.id
      val countDeletedThread: Long
      if (StringUtil.isBlank(deletedThreadId)) {
        Logger.w(Pair.create("LocalThreadDao", "deleteThread"), "THREAD|THREAD_DB_OPERATION",
          "threadId is empty or null")
        // -1 marks a thread with a blank id. No delete is attempted, and the cache and message
        // cleanup below is skipped.
        countDeletedThread = -1L
      } else {
        Logger.d(Pair.create("LocalThreadDao", "deleteThread"), "THREAD|THREAD_DB_OPERATION",
          "Delete Thread, threadId:$deletedThreadId")
        countDeletedThread = DatabaseProvider.getInstance(context).threadDao().deleteThread(deletedThreadId).toLong()
      }
      Logger.d(Pair.create("ThreadDataProvider", "deleteThread"), "THREAD|THREAD_DB_OPERATION",
        "deleteThread : countDeletedThread = $countDeletedThread")
      // Only a delete that removed at least one row drops the thread from the cache. It also
      // deletes every message still found under its id, including types 0 and 1.
      if (countDeletedThread > 0L) {
        threadDataProvider.removeFromCache(thread)
        val messageCursor = MessageDataProvider.getInstance().getMessageCursorByThreadId(context, thread.id, false)
        while (messageCursor.cursor.moveToNext()) {
          val message = messageCursor.getItem() as BaseMessage?
          MessageDataProvider.getInstance().deleteMessage(context, message)
        }
        messageCursor.cursor.close()
      }
    }
  }

  /**
   * Looks up each listed client id as an incoming message of type 2 and collects the first hit
   * into payload. Each collected message's attachment of type 15 then has its extra replaced by a
   * JSON object holding wasPlayed and the clip duration.
   */
  private fun markAudioClipsPlayed(header: Map<String, Any?>?, body: Map<String, Any?>?, context: Context) {
    if (null == body || body.isEmpty()) return
    val messagesClientIds = body["MessageClientIds"] as ArrayList<String?>?

    if (!messagesClientIds.isNullOrEmpty()) {
      for (messageClientId in messagesClientIds) {
        if (!StringUtil.isBlank(messageClientId)) {
          val currentMessages = LocalDao.queryIncomingMessagesByUuid(messageClientId, 2)
          if (currentMessages != null && !currentMessages.isEmpty()) {
            // The list is created lazily, so payload stays null when no id matched and the handler
            // returns below without touching any attachment. A repeated id adds the same message
            // twice and updates its clip twice.
            if (payload as ArrayList<MgmMessage?>? == null) {
              payload = ArrayList<MgmMessage?>()
            }
            (payload as ArrayList<MgmMessage?>).add(currentMessages[0] as MgmMessage?)
          }
        }
      }
    }

    val audioMessages = payload as ArrayList<MgmMessage?>?
    if (audioMessages == null || audioMessages.isEmpty()) return

    for (mgmMessage in payload as ArrayList<MgmMessage?>) {
      if (mgmMessage != null) {
        //get message audio clip
        val audioClip: BaseAttachment? = AttachmentDataProvider.getInstance().getAttachmentById(mgmMessage.attachmentId)
        // Only attachments of type 15 are cast to AudioClipAttachment. Other attachments are left
        // unchanged.
        if (null != audioClip && 15 == audioClip.attachmentType) {
          // update message audio clip extra
          val values = ContentValues()
          val audioClipJsonObject = JSONObject()
          try {
            // wasPlayed is stored as the string "true", not a JSON boolean. The new object
            // replaces the whole extra column, so any other keys stored there are dropped.
            audioClipJsonObject.put("wasPlayed", true.toString())
            audioClipJsonObject.put("duration", (audioClip as AudioClipAttachment).duration)
          } catch (e: JSONException) {
          }
          values.put("extra", audioClipJsonObject.toString())
          AttachmentDataProvider.getInstance().updateAttachment(context, audioClip, values)
        }
      }
    }
  }

  /**
   * Deletes the processes listed in the body, then notifies the process listeners
   * and the event bus about the deleted process ids.
   */
  private fun handleProcessDeleted(header: Map<String, Any?>?, body: Map<String, Any?>?, context: Context) {
    // Both maps must be present. The header is checked but never read otherwise.
    if (null == body) {
      Logger.w(Pair.create("ProcessSyncDeletedReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "body is null")
      return
    }
    if (null == header) {
      Logger.w(Pair.create("ProcessSyncDeletedReceiveTask", "doLogic"), "SIP|SIP_REQUEST", "header is null")
      return
    }
    // payload first holds the raw ProcessIds list, including ids that match no local process. That
    // same list is later sent to the listeners and the event bus.
    payload = body["ProcessIds"] as List<*>?

    val processDataProvider = NotificationHelper.getInstance()
    val processIds = payload as List<String?>?

    val removedProcessesCount: Long
    if (processIds != null && !processIds.isEmpty()) {
      var deletedProcesses: ArrayList<ProcessItem>? = null
      // Ids without a local process are skipped. When none match, deletedProcesses stays null and
      // is passed to deleteProcess as null.
      for (processId in processIds) {
        val item = processDataProvider.getProcessByUuid(processId)
        if (item != null) {
          if (deletedProcesses == null) deletedProcesses = ArrayList()
          deletedProcesses.add(item)
        }
      }
      removedProcessesCount = LocalDao.deleteProcess(context, deletedProcesses)
      // Per-process cleanup runs only after the delete reports removed rows. It removes the
      // process's attachments, informs the geolocation service of the state change, and drops the
      // process from the provider's caches.
      if (removedProcessesCount > 0L && deletedProcesses != null) {
        for (item in deletedProcesses) {
          NotificationHelper.deleteAttachmentsByProcessUuid(item.processUUID)
          MyBusinessGeolocationService.getInstance().onProcessStateChanged(item.processUUID)
          processDataProvider.removeFromCaches(item)
        }
      }
    } else {
      Logger.w(Pair.create("ProcessDataProvider", "deleteProcessByUUIDs"), "MY_BUSINESSDB_OPERATION",
        "cannot delete process because processUUIDList are null or empty")
      // A missing or empty id list is marked with -1 so the check below treats it like a failed
      // delete.
      removedProcessesCount = -1L
    }

    // With nothing removed, payload is cleared so the notification tag carries null, and no
    // listener or event is informed.
    if (removedProcessesCount <= 0) {
      //fallback, no process deleted
      payload = null
      return
    }

    //notify business processes listeners (if any)
    val registry = ProcessListenerRegistry.getInstance()
    val deletedProcessIds = payload as List<*>?
    for (listener in registry.listeners as HashSet<OnProcessUpdateListener>) {
      TaskExecutor.execute(AppTaskRunnable(9, context, listener, deletedProcessIds))
    }

    //notify local event bus dispatcher
    ProcessManager.dispatch(MyBusinessProcessesDeleted(payload as List<String>))
  }

}
