/*
 * Records VoIP calls as conversation data. It finds or creates a thread for a call's Parameters,
 * then either attaches a new VoipSessionItem to a VoipMessage already in that thread or inserts a
 * new VoipMessage with its session, and raises missed-call notifications for some box types. A
 * constructor first fills the shared fields: mParameters, mSessionType, mSessionMediaType,
 * mThreadItem, mRecipients and mGroups. Then execute handles live call events and sync handles
 * synchronised ones; sync also suppresses notifications and the new-message event. Both compute
 * mVoipBoxType before any message or session is built, and the helpers read the fields without
 * re-checking them.
 */
package app.voip3

import app.emergency7.ThreadMessageSaver
import android.content.ContentValues
import android.content.Context
import android.util.Pair
import app.call5.CallManager
import app.emergency6.HandleVoipMessageCall
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.messaging.CursorQueries
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageVoipEvents
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.SmsMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.item.VoipMessage
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.call.Parameters
import app.contacts.LocalDao
import app.contact.InternalContactApi
import database.DatabaseProvider
import app.account.events.EmergencyStatusCoroutine
import java.util.UUID
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.messaging2.MessagingManager
import utils.EmergencyAmbientListeningPrefs
import core.SdkEnvironment
import app.media.CommonUtil
import app.media.DateUtil
import app.media.PhoneItemUtil
import app.media.RecipientUtil
import app.media.StringUtil

/**
 * Mutable per-task state: a constructor sets it and execute, sync and their helpers read and
 * overwrite it. Every field is a public var, so callers may set mOldVoipSessionItem,
 * mCallTransferor, mServerMessageId or mVideoCaptureSource between construction and execute or
 * sync.
 */
class VoipHelperTask {
    /**
     * Call configuration. Nearly every method dereferences it with !!, so it must be non-null
     * before execute, sync or any helper runs; only the first constructor can leave it null.
     */
    var mParameters: Parameters? = null
    var mThreadItem: ThreadItem? = null
    var mLocalPhone: PhoneItem? = null
    /**
     * Taken from justForEditInfo. When true, createNewVoipMessageAndSession and
     * constructVideoStreamingVoipSessionItem skip the missed-call notification, and for the box
     * types listed in constructVoipMessage it becomes the stored read flag.
     */
    var mIsRead: Boolean = false
    /**
     * Epoch milliseconds as a string. The same-day checks pass it to Long.parseLong, so it must be
     * numeric once the grouping logic runs; execute overwrites it for outgoing and invite events.
     */
    var mReceiveCallTime: String? = null
    var mCreationCallTime: String? = null
    var mServerMessageId: String? = null
    /**
     * -1 until a session type is accepted, then 0 for MediaType.AUDIO, 1 for AUDIOVIDEO and 2 for
     * anything else; stored on each new VoipSessionItem.
     */
    var mSessionMediaType: Int = -1
    /**
     * Stays -1 for live stream, unsupported or unresolved sessions; otherwise 1 walkie-talkie, 0
     * free call, 3 conference, 4 ambient listening. execute rejects every other value unless
     * mParameters is a live stream session.
     */
    var mSessionType: Int = -1
    /**
     * Derived in execute and sync from the call event, mSessionType and mSessionMediaType, or
     * copied from the invited message on the invite path; it picks the message box type and
     * decides whether a new call can join an earlier voip message.
     */
    var mVoipBoxType: Int = -1
    var mIsCallIn: Boolean = false
    var mCallTransferor: String? = null
    val mContext: Context
    var mRecipients: List<PhoneItem>? = null
    var mGroups: List<com.dormeren.smartms.lib.core.data.item.ContactItem>? = null
    /**
     * Set only by the first constructor, from the old session's thread type. When true, the invite
     * path of execute just records the new sw_to on the invited session and creates no message.
     */
    var mIsGroupeThread: Boolean = false
    /**
     * execute resets it to false and sync sets it to true; when true,
     * createNewVoipMessageAndSession and the live stream path skip missed-call notifications.
     */
    var mSuppressNotification: Boolean = false
    /**
     * When set, constructVoipSessionItem rebinds this existing row instead of inserting one, and
     * handleVoipMessageCall takes its message as the grouping reference.
     */
    var mOldVoipSessionItem: VoipSessionItem? = null
    /**
     * Fallback capture source for live stream session items;
     * constructVideoStreamingVoipSessionItem replaces it with the caller's source only for an
     * incoming live stream call.
     */
    var mVideoCaptureSource: Int = 1

    /**
     * Instantiates a new voip helper task from an existing voip session.
     *
     * @param context        the context
     * @param oldLocalId     the local id of the existing voip session
     * @param sessionGroupId the session group id
     * @param to             the to
     * @param localPhone     the local phone
     * @param recipients     the recipients
     */
    constructor(
        context: Context,
        oldLocalId: String?,
        sessionGroupId: String?,
        to: String?,
        localPhone: PhoneItem?,
        recipients: String?
    ) {
        // -1 is kept when none of the recipient rules below picks point-to-point (0) or group (2).
        var threadType = -1
        mContext = context
        mLocalPhone = localPhone
        // The old session supplies the whole configuration; only its destination is replaced by
        // the given `to`.
        val oldVoipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(oldLocalId)
        if (oldVoipSessionItem != null) {
            mParameters = oldVoipSessionItem.configuration
            val parameters = mParameters
            if (parameters != null) {
                parameters.to = to
                if (StringUtil.isBlank(sessionGroupId)) {
                    Logger.d(
                        Pair.create("VoipHelperTask", "initializeThread"),
                        "VOIP",
                        "sessionGroupId is empty"
                    )
                } else {
                    // Same session type mapping as initializeThread and the third constructor,
                    // e.g. CONFERENCE gives 3 and AMBIENT_LISTENING gives 4.
                    if (SessionType.WALKIETALKIE == parameters.sessionType) {
                        mSessionType = 1
                    } else if (SessionType.FREECALL == parameters.sessionType) {
                        mSessionType = 0
                    } else if (SessionType.CONFERENCE == parameters.sessionType) {
                        mSessionType = 3
                    } else if (SessionType.AMBIENT_LISTENING == parameters.sessionType) {
                        mSessionType = 4
                    } else if (SessionType.LIVESTREAM == parameters.sessionType) {
                        Logger.d(
                            Pair.create("VoipHelperTask", "initializeThread"),
                            "VOIP",
                            "do not insert  LIVE_STREAM"
                        )
                        // Live stream sessions get no thread here; execute still accepts them
                        // through mParameters.sessionType and builds a session item without a
                        // message.
                        return
                    } else {
                        Logger.d(
                            Pair.create("VoipHelperTask", "initializeThread"),
                            "VOIP",
                            "not supported session type"
                        )
                        return
                    }
                    // Example: MediaType.AUDIOVIDEO gives 1, and any media other than AUDIO or
                    // AUDIOVIDEO gives 2.
                    mSessionMediaType =
                        if (MediaType.AUDIO == parameters.sessionMedia) 0 else if (MediaType.AUDIOVIDEO == parameters.sessionMedia) 1 else 2
                    val voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(oldLocalId)
                    if (voipSessionItem != null) {
                        val oldThreadItem = ThreadDataProvider.getInstance().getThreadById(voipSessionItem.threadId)
                        if (oldThreadItem != null) {
                            // Any old thread type other than 0, the point-to-point value this
                            // class assigns, marks the task as a group thread for the invite path
                            // of execute.
                            mIsGroupeThread = oldThreadItem.threadType != 0
                        } else {
                            Logger.d(
                                Pair.create("VoipHelperTask", "initializeThread"),
                                "VOIP",
                                "oldThreadItem is null"
                            )
                        }
                        // A thread already stored under the session group id is reused together
                        // with its stored recipients and group contacts, and no new thread is
                        // written.
                        mThreadItem = ThreadDataProvider.getInstance().getThreadByGroupId(sessionGroupId)
                        if (mThreadItem != null) {
                            mRecipients = ThreadDataProvider.getInstance().getRecipientPhoneItems(mThreadItem!!.id) as List<PhoneItem>?
                            mGroups = ThreadDataProvider.getInstance().getGroupContactItems(context, mThreadItem!!.id) as List<com.dormeren.smartms.lib.core.data.item.ContactItem>?
                        } else {
                            // Without a stored thread, recipients and groups are parsed from the
                            // `recipients` argument, or from parameters.to when that argument is
                            // blank.
                            val groupRecipients = app.util.RecipientUtil.retrieveGroupContactAndRecipient(
                                context,
                                app.util.RecipientUtil.parseGroupIdAndRecipient(if (StringUtil.isBlank(recipients)) parameters.to else recipients)
                            )
                            if (groupRecipients != null) {
                                mRecipients = groupRecipients.second as List<PhoneItem>?
                                mGroups = groupRecipients.first as List<com.dormeren.smartms.lib.core.data.item.ContactItem>?
                            }
                            // Starts as every recipient number joined by spaces; the
                            // point-to-point branch below replaces it with only the other
                            // participant's number.
                            var internationalNumbers = RecipientUtil.joinInternationalNumbers(" ", mRecipients)
                            val currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
                            val removedFromList = RecipientUtil.removePhoneItemsByNumber(
                                currentPhone.internationalNumber, mRecipients
                            )
                            // Point-to-point case: exactly one phone in the removal result, no
                            // group contacts and not emergency, broadcast or ambient listening.
                            // For example, a free call between two numbers gives threadType 0 and
                            // keeps only the remote number.
                            if (removedFromList != null && removedFromList.size == 1
                                && (mGroups == null || mGroups!!.isEmpty())
                                && !parameters.isEmergencyCall && !parameters.isBroadcastCall
                                && mSessionType != SessionType.AMBIENT_LISTENING.value
                            ) {
                                // point to point call: keep only the other participant number
                                internationalNumbers = RecipientUtil.joinOtherNumbers(mRecipients, currentPhone)
                                threadType = 0
                            } else if (removedFromList == null || removedFromList.size <= 1) {
                                if (mGroups != null && !mGroups!!.isEmpty() || parameters.isEmergencyCall
                                    || parameters.isBroadcastCall || mSessionType == SessionType.AMBIENT_LISTENING.value
                                ) {
                                    threadType = 2
                                }
                            } else {
                                // More than one phone in the removal result always means a group
                                // thread.
                                threadType = 2
                            }
                            val recipientIds = CommonUtil.getGroupIdsString(mGroups)
                            // The thread call type is 1 for an eligible free call out or for an
                            // incoming call without group contacts, and 0 otherwise.
                            val isCallOutEligible = isFreeCallOutEligible()
                            val isCallInWithoutGroups = mIsCallIn && mGroups!!.isEmpty()
                            // Passing true marks walkie-talkie or conference calls as in progress
                            // on the new thread; a non-blank sessionGroupId also makes
                            // constructThread force type 2 and use the group id as the thread
                            // UUID.
                            mThreadItem = constructThread(
                                threadType,
                                if (isCallOutEligible || isCallInWithoutGroups) 1 else 0,
                                internationalNumbers,
                                recipientIds,
                                sessionGroupId,
                                true
                            )
                            // The new thread is inserted at once, so later lookups by this group
                            // id find it.
                            ThreadDataProvider.getInstance().insertThread(context, mThreadItem)
                        }
                    }
                    // Empty lists replace nulls so later code can call isEmpty on mRecipients and
                    // mGroups.
                    if (mRecipients == null) {
                        mRecipients = ArrayList()
                    }
                    if (mGroups == null) {
                        mGroups = ArrayList()
                    }
                }
            } else {
                Logger.d(
                    Pair.create("VoipHelperTask", "VoipHelperTask"),
                    "VOIP",
                    "mParameters is null"
                )
            }
        } else {
            Logger.d(
                Pair.create("VoipHelperTask", "VoipHelperTask"),
                "VOIP",
                "oldVoipSessionItem is null for oldLocalId : $oldLocalId"
            )
        }
    }

    /**
     * Instantiates a new voip helper task.
     *
     * @param context          the context
     * @param receiveCallTime  the receive call time
     * @param parameters       the parameters
     * @param localPhone       the local phone
     * @param justForEditInfo  the just for edit info
     * @param externalTo       the external to
     * @param isCallIn         whether the call is a call in
     */
    constructor(
        context: Context,
        receiveCallTime: String?,
        parameters: Parameters,
        localPhone: PhoneItem?,
        justForEditInfo: Boolean,
        externalTo: String?,
        isCallIn: Boolean,
    ) {
        mContext = context
        mParameters = parameters
        mLocalPhone = localPhone
        mReceiveCallTime = receiveCallTime
        mIsCallIn = isCallIn

        val swTo = parameters.to
        val swOut = parameters.swOut

        // / If Call Type is IN  Call ===> we have swTo so we construct our thread with swTo in our private function initializeThread
        // / If Call Type is OUT Call ===> we have no swTo so we construct our thread with swOut & session type should be FreeCall

        if (!StringUtil.isBlank(swTo)) {
            // externalTo, when given, replaces swTo as the recipient source for the thread.
            if (externalTo != null) {
                initializeThread(externalTo)
            } else {
                initializeThread(swTo)
            }
        } else if (!StringUtil.isBlank(swOut) && SessionType.FREECALL == parameters.sessionType) {
            // swOut is used only for free calls; any other session type without swTo leaves
            // mSessionType at -1 and no thread.
            initializeThread(swOut)

        }

        this.mLocalPhone = localPhone
        // justForEditInfo becomes mIsRead, which controls the read flags and missed-call
        // notifications of whatever execute or sync creates.
        this.mIsRead = justForEditInfo
    }

    /**
     * Instantiates a new voip helper task.
     *
     * @param context         the context
     * @param receiveCallTime the receive call time
     * @param parameters      the parameters
     * @param localPhone      the local phone
     * @param justForEditInfo the just for edit info
     * @param threadId        the thread id
     * @param messageId       the server message id
     */
    constructor(
        context: Context,
        receiveCallTime: String?,
        parameters: Parameters,
        localPhone: PhoneItem?,
        justForEditInfo: Boolean,
        threadId: String?,
        messageId: String?
    ) {
        // This constructor resolves the thread directly from threadId and never creates one; it is
        // also the only one in this class that assigns mServerMessageId.
        mContext = context
        mParameters = parameters
        mReceiveCallTime = receiveCallTime
        mServerMessageId = messageId
        // A blank threadId leaves mSessionType at -1 and mThreadItem null, so execute rejects the
        // task unless it is a live stream session.
        if (!StringUtil.isBlank(threadId)) {
            if (SessionType.WALKIETALKIE == parameters.sessionType) {
                mSessionType = 1
                mSessionMediaType =
                    if (MediaType.AUDIO == parameters.sessionMedia) 0 else if (MediaType.AUDIOVIDEO == parameters.sessionMedia) 1 else 2

                // getThreadById may return null; handleVoipMessageCall would then build a thread
                // from mRecipients, which this constructor never fills.
                mThreadItem = ThreadDataProvider.getInstance().getThreadById(threadId)
            } else if (SessionType.FREECALL == parameters.sessionType) {
                mSessionType = 0
                mSessionMediaType =
                    if (MediaType.AUDIO == parameters.sessionMedia) 0 else if (MediaType.AUDIOVIDEO == parameters.sessionMedia) 1 else 2

                mThreadItem = ThreadDataProvider.getInstance().getThreadById(threadId)
            } else if (SessionType.CONFERENCE == parameters.sessionType) {
                mSessionType = 3
                mSessionMediaType =
                    if (MediaType.AUDIO == parameters.sessionMedia) 0 else if (MediaType.AUDIOVIDEO == parameters.sessionMedia) 1 else 2

                mThreadItem = ThreadDataProvider.getInstance().getThreadById(threadId)
            } else if (SessionType.AMBIENT_LISTENING == parameters.sessionType) {
                mSessionType = 4
                mSessionMediaType =
                    if (MediaType.AUDIO == parameters.sessionMedia) 0 else if (MediaType.AUDIOVIDEO == parameters.sessionMedia) 1 else 2

                mThreadItem = ThreadDataProvider.getInstance().getThreadById(threadId)
            } else if (SessionType.LIVESTREAM == parameters.sessionType) {
                // Live stream only logs here; no thread is needed because its session item carries
                // no message or thread id.
                Logger.d(
                    Pair.create("VoipHelperTask", "initializeVoipMessage"),
                    "VOIP",
                    "do not insert LIVE_STREAM"
                )
            } else {
                Logger.d(
                    Pair.create("VoipHelperTask", "initializeVoipMessage"),
                    "VOIP",
                    "not supported session type"
                )
            }
        }

        // mLocalPhone is set only after the thread lookup, and execute, sync and their helpers
        // read it as the caller number.
        this.mLocalPhone = localPhone
        this.mIsRead = justForEditInfo
    }

    /**
     * Initialize thread.
     *
     * @param to the to
     */
    fun initializeThread(to: String?) {
        // Requires mParameters non-null. Live stream and unsupported types return before
        // recipients are touched, leaving mThreadItem null.
        if (SessionType.WALKIETALKIE == mParameters!!.sessionType) {
            mSessionType = 1
        } else if (SessionType.FREECALL == mParameters!!.sessionType) {
            mSessionType = 0
        } else if (SessionType.CONFERENCE == mParameters!!.sessionType) {
            mSessionType = 3
        } else if (SessionType.AMBIENT_LISTENING == mParameters!!.sessionType) {
            mSessionType = 4
        } else if (SessionType.LIVESTREAM == mParameters!!.sessionType) {
            Logger.d(
                Pair.create("VoipHelperTask", "initializeThread"),
                "VOIP",
                "do not insert LIVE_STREAM"
            )
            return
        } else {
            Logger.d(
                Pair.create("VoipHelperTask", "initializeThread"),
                "VOIP",
                "not supported session type"
            )
            return
        }
        mSessionMediaType =
            if (MediaType.AUDIO == mParameters!!.sessionMedia) 0 else if (MediaType.AUDIOVIDEO == mParameters!!.sessionMedia) 1 else 2

        // parseRecipient yields a pair whose first element is used as the international number; it
        // can be null when swOut does not parse.
        val newRecipient = RecipientUtil.parseRecipient(mParameters!!.swOut)
        var internationalNumber: String? = if (newRecipient != null) newRecipient.first else null

        val context = mContext
        // A free call out with a parsed number has a single recipient, found or created by that
        // number; every other call takes recipients and groups from the `to` string.
        if (newRecipient != null && !StringUtil.isBlank(internationalNumber) && SessionType.FREECALL == mParameters!!.sessionType) {
            val phone =
                PhoneDataProvider.getInstance().getOrCreatePhoneWithRecipientByNumber(
                    context,
                    internationalNumber
                )
            val recipientList = ArrayList<PhoneItem>()
            mRecipients = recipientList
            recipientList.add(phone)
        } else {
            val gropRecepeint =
                app.util.RecipientUtil.retrieveGroupContactAndRecipient(
                    context,
                    app.util.RecipientUtil.parseGroupIdAndRecipient(to)
                )
            if (gropRecepeint != null) {
                mRecipients = gropRecepeint.second as List<PhoneItem>?
                mGroups = gropRecepeint.first as List<com.dormeren.smartms.lib.core.data.item.ContactItem>?
            }
        }
        // if recipient list is empty
        if (mRecipients == null) {
            mRecipients = ArrayList()
        }
        if (mGroups == null) {
            mGroups = ArrayList()
        }

        // The current user's phone is found or created here so it can be left out of the number
        // list used to match threads.
        val currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
        val sessionGroupId = mParameters!!.sessionGroupId
        // With a session group id the thread is matched by group id alone, and mThreadItem stays
        // null when no thread has it.
        if (!StringUtil.isBlank(sessionGroupId)) {
            mThreadItem = ThreadDataProvider.getInstance().getThreadByGroupId(sessionGroupId)
        } else {
            // The other participants' numbers, built without the current phone, are the fallback
            // key for getThreadByOnlyRecipientNumbers below.
            val internationalNumbers = RecipientUtil.joinOtherNumbers(mRecipients, currentPhone)
            Logger.d(
                Pair.create("VoipHelperTask", "initializeThread"),
                "CALL_OUT",
                " isFroCallIn: $mIsCallIn"
            )
            // / Get old thread if exist
            // / Get the first point to point without group is selected
            if (!StringUtil.isBlank(mParameters!!.swOut) && SessionType.FREECALL == mParameters!!.sessionType || mIsCallIn) {
                val removedFromList = RecipientUtil.removePhoneItemsByNumber(
                    currentPhone.internationalNumber, mRecipients
                )
                // Groups, or more than one phone in the removal result, return with mThreadItem
                // null, so handleVoipMessageCall builds a new thread later.
                if (!mGroups!!.isEmpty() || removedFromList != null && removedFromList.size > 1) {
                    return
                }
                // In Case of call IN the international number becomes the call in one
                if (mIsCallIn && mLocalPhone != null) {
                    // For incoming calls the local phone's number replaces the number parsed from
                    // swOut as the lookup key.
                    internationalNumber = mLocalPhone!!.internationalNumber
                }
                Logger.d(
                    Pair.create("VoipHelperTask", "initializeThread"),
                    "CALL_OUT",
                    " internationalNumberForExternalCall: $internationalNumber"
                )
                mThreadItem = ThreadDataProvider.getInstance().getThreadBySingleRecipientNumber(
                    1, internationalNumber
                )
            }
            // Fallback when no single-recipient thread matched or that search was skipped: match a
            // thread by exactly the joined participant numbers.
            if (mThreadItem == null) {
                mThreadItem = ThreadDataProvider.getInstance().getThreadByOnlyRecipientNumbers(
                    internationalNumbers
                )
            }
        }
    }

    /**
     * execute handle call for voip message service message thread
     *
     * @param callEvent the call event: 0 incoming, 1 outgoing, 2 missed, 3 invite
     * @return the voip session id
     */
    fun execute(callEvent: Int): String? {
        // Returns the local id of the session created or updated, or null when the session type or
        // destination is unusable or nothing could be stored.
        Logger.d(
            Pair.create("VoipHelperTask", "execute"),
            "VOIP",
            "boxType : $callEvent"
        )
        // Accepted only for session types 0, 1, 3 and 4, or when the parameters describe a live
        // stream; constructors leave -1 for anything else.
        if (!(mSessionType == 1 || mSessionType == 0 || mSessionType == 3 || mSessionType == 4 || mParameters != null && SessionType.LIVESTREAM == mParameters!!.sessionType)) {
            Logger.d(
                Pair.create("VoipHelperTask", "execute"),
                "VOIP",
                "ignore session type $mSessionType"
            )
            return null
        }

        // Reset so that a task used earlier by sync still sends notifications for live events.
        mSuppressNotification = false

        // At least one of to or swOut is needed to name the other side, except for live stream
        // sessions.
        if (StringUtil.isBlank(mParameters!!.to)
            && StringUtil.isBlank(mParameters!!.swOut)
            && SessionType.LIVESTREAM != mParameters!!.sessionType
        ) {
            Logger.d(
                Pair.create("VoipHelperTask", "execute"),
                "VOIP",
                "Configuration.swTo is empty!"
            )
            return null
        }

        // Invite: the invited session, found by mParameters.localId, must already exist, and its
        // message's box type replaces the retreiveVoipBoxType result.
        if (callEvent == 3) {
            Logger.w(
                Pair.create("VoipHelperTask", "execute"), "VOIP", "boxType == VoipMessage.INIVITE"
            )
            val localId = mParameters!!.localId
            val voipSessionItem =
                VoipSessionProvider.instance
                    .getVoipSessionByLocalId(localId)
            if (voipSessionItem == null) {
                return null
            }
            // For group threads the invited session keeps its row; only its sw_to is updated, and
            // its local id is returned.
            if (mIsGroupeThread) {
                val contentValues = ContentValues()
                contentValues.put("sw_to", mParameters!!.to)
                VoipSessionProvider.instance.updateVoipSession(mContext, voipSessionItem, contentValues)
                return localId
            }
            val voipMessage =
                MessageDataProvider.getInstance()
                    .getMessageById(voipSessionItem.messageId) as VoipMessage?

            if (voipMessage != null) mVoipBoxType = voipMessage.voipBoxType
            // Creation and receive times are both set to now, so the same-day checks below compare
            // against the present moment.
            val currentTimeString = System.currentTimeMillis().toString()
            mCreationCallTime = currentTimeString
            mReceiveCallTime = currentTimeString
            var voipSessionChildId: String? = null
            // With no thread nothing is created and null is returned.
            if (mThreadItem != null) {
                if (mThreadItem!!.lastMessageId > 0) {
                    val lastMessageId = mThreadItem!!.lastMessageId.toString()
                    val message =
                        MessageDataProvider.getInstance()
                            .getMessageById(lastMessageId)

                    if (message == null) {
                        voipSessionChildId = createNewVoipMessageAndSession(mThreadItem!!,
                            false)
                    } else {
                        val messageType = message.messageType
                        // Grouping applies only to plain voip messages (type 15): any other type,
                        // or a voip message with subtype 1 or 4 as constructVoipMessage sets for
                        // emergency and ambient listening, goes through the hidden-message check
                        // instead.
                        if (messageType != 15 || messageType == 15 && (message.messageSubType == 1 || message.messageSubType == 4)) {
                            val messageId = message.id
                            val messageHidden =
                                MessageDataProvider.getInstance().localMessageDao.queryMessageHidden(messageId)
                            // A hidden last message, or one with boxType 3, defers to the latest
                            // earlier message returned by
                            // getNotHiddenAndNotDraftMessageBeforeDate; a visible one gets a new
                            // voip message.
                            if (messageHidden == 1 || message.boxType == 3) {
                                val previousMessage =
                                    MessageDataProvider.getInstance()
                                        .getNotHiddenAndNotDraftMessageBeforeDate(
                                            message.threadId,
                                            message.serverDate
                                        )
                                if (previousMessage == null) {
                                    voipSessionChildId = createNewVoipMessageAndSession(mThreadItem!!,
                                        false)
                                } else if (previousMessage.messageType != 15 || previousMessage.messageType == 15 && (previousMessage.messageSubType == 1 || previousMessage.messageSubType == 4)) {
                                    voipSessionChildId = createNewVoipMessageAndSession(mThreadItem!!,
                                        false)
                                } else {
                                    val referenceMessageId = previousMessage.id
                                    val voipBoxType = (previousMessage as VoipMessage).voipBoxType
                                    if (mVoipBoxType != voipBoxType) {
                                        voipSessionChildId = createNewVoipMessageAndSession(mThreadItem!!,
                                            false)
                                    } else if (!DateUtil.isSameDay(
                                            java.lang.Long.parseLong(previousMessage.serverDate),
                                            java.lang.Long.parseLong(mReceiveCallTime)
                                        )
                                    ) {
                                        voipSessionChildId = createNewVoipMessageAndSession(mThreadItem!!,
                                            false)
                                    } else {
                                        // All conditions hold, so the new session is attached to
                                        // the earlier message and no new message is created.
                                        val currentVoipSessionItem =
                                            constructVoipSessionItem(mThreadItem!!.id,
                                                referenceMessageId)
                                        if (currentVoipSessionItem != null) {
                                            voipSessionChildId = currentVoipSessionItem.id
                                            notifyMissedCall(currentVoipSessionItem)
                                        }
                                    }
                                }
                            } else {
                                voipSessionChildId = createNewVoipMessageAndSession(mThreadItem!!,
                                    false)
                            }
                        } else {
                            // The last message is a plain voip message: it is joined only when box
                            // type and day match, this is not a call out and the broadcast state
                            // of its last session equals this call's.
                            val voipBoxType = (message as VoipMessage).voipBoxType
                            if (mVoipBoxType == voipBoxType) {
                                val isForSameDay =
                                    DateUtil.isSameDay(java.lang.Long.parseLong(message.serverDate), System.currentTimeMillis())
                                val isVoipMessageForCallOut = isCallOut()
                                val isBroadcastCall = mParameters!!.isBroadcastCall
                                val lastVoipSessionItem = STWCallManager.getInstance().getLastVoipSessionByMessageId(mContext, message.id)
                                // Example: this call is broadcast but the last session of the
                                // message was not, so the two differ and a new voip message is
                                // created.
                                val isCallGroupChanged =
                                    isBroadcastCall != (lastVoipSessionItem != null && lastVoipSessionItem.isBroadcastCall())
                                Logger.d(
                                    Pair.create("VoipHelperTask", "VoipHelperTask"),
                                    "VOIP",
                                    "isVoipMessageForCallOut = $isVoipMessageForCallOut"
                                )

                                if (isForSameDay && !isVoipMessageForCallOut && !isCallGroupChanged) {
                                    val currentVoipSessionItem =
                                        constructVoipSessionItem(mThreadItem!!.id, lastMessageId)
                                    if (currentVoipSessionItem != null) {
                                        voipSessionChildId = currentVoipSessionItem.id
                                        notifyMissedCall(currentVoipSessionItem)
                                    }
                                } else {
                                    voipSessionChildId = createNewVoipMessageAndSession(mThreadItem!!,
                                        false)
                                }
                            } else {
                                voipSessionChildId = createNewVoipMessageAndSession(mThreadItem!!,
                                    false)
                            }
                        }
                    }
                } else {
                    // A thread with no last message id gets a new message and session.
                    voipSessionChildId = createNewVoipMessageAndSession(mThreadItem!!,
                        false)
                }
                // update the call times of the new voip session and of the invited one
                if (!StringUtil.isBlank(
                        mParameters!!.localId
                    ) && !StringUtil.isBlank(voipSessionChildId)
                ) {
                    val invitedLocalId = mParameters!!.localId
                    var updatedVoipSessionItem =
                        VoipSessionProvider.instance
                            .getVoipSessionByLocalId(voipSessionChildId)
                    var contentValues = ContentValues()
                    contentValues.put("start_call_time",
                        mCreationCallTime)
                    VoipSessionProvider.instance
                        .updateVoipSession(mContext,
                            updatedVoipSessionItem,
                            contentValues)

                    updatedVoipSessionItem =
                        VoipSessionProvider.instance
                            .getVoipSessionByLocalId(invitedLocalId)

                    contentValues = ContentValues()
                    contentValues.put("end_call_time", mCreationCallTime)
                    VoipSessionProvider.instance
                        .updateVoipSession(mContext,
                            updatedVoipSessionItem,
                            contentValues)
                }
            }

            // May be null when the thread is null or no session was created.
            return voipSessionChildId
        }


        // Computed once per event before any message or session is built, because
        // constructVoipMessage and constructThread read it.
        mVoipBoxType =
            VoipSessionItem.retreiveVoipBoxType(callEvent, mSessionType, mSessionMediaType)

        when (callEvent) {
            // Missed: the session is created as for other events, then marked with end_call_status
            // 9. The live stream item is built with isMissed true so it can notify directly.
            2 -> {
                mCreationCallTime = System.currentTimeMillis().toString()
                var voipItemId: String? = null
                if (SessionType.LIVESTREAM == mParameters!!.sessionType) {
                    voipItemId = constructVideoStreamingVoipSessionItem(false, true)
                    Logger.w(
                        Pair.create("VoipHelperTask", "execute"),
                        "VOIP",
                        "MISSED SESSION_TYPE_LIVE_STREAM"
                    )
                } else {
                    Logger.w(
                        Pair.create("VoipHelperTask", "execute"),
                        "VOIP",
                        "not SESSION_TYPE_LIVE_STREAM"
                    )
                    voipItemId = handleVoipMessageCall()
                }
                // A null id from either path finds no session, so the status update is skipped and
                // null is returned.
                val voipSessionItem =
                    VoipSessionProvider.instance
                        .getVoipSessionByLocalId(voipItemId)
                if (voipSessionItem != null) {
                    val contentValues = ContentValues()
                    contentValues.put("end_call_status", 9)
                    VoipSessionProvider.instance
                        .updateVoipSession(mContext, voipSessionItem, contentValues)
                }
                return voipItemId
            }
            1 -> {
                // Outgoing calls take now for both times; incoming calls below keep the receive
                // time given to the constructor.
                val currentTimeString = System.currentTimeMillis().toString()
                mCreationCallTime = currentTimeString
                mReceiveCallTime = currentTimeString

                return if (SessionType.LIVESTREAM == mParameters!!.sessionType) {
                    Logger.i(
                        Pair.create("VoipHelperTask", "execute"),
                        "VOIP",
                        "OUTGOING SESSION_TYPE_LIVE_STREAM"
                    )
                    constructVideoStreamingVoipSessionItem(true, false)
                } else {
                    Logger.i(
                        Pair.create("VoipHelperTask", "execute"),
                        "VOIP",
                        "OUTGOING not SESSION_TYPE_LIVE_STREAM"
                    )
                    handleVoipMessageCall()
                }
            }
            0 -> {
                mCreationCallTime = System.currentTimeMillis().toString()

                return if (SessionType.LIVESTREAM == mParameters!!.sessionType) {
                    Logger.w(
                        Pair.create("VoipHelperTask", "execute"),
                        "VOIP",
                        "INCOMING SESSION_TYPE_LIVE_STREAM"
                    )
                    constructVideoStreamingVoipSessionItem(false, false)
                } else {
                    Logger.w(
                        Pair.create("VoipHelperTask", "execute"),
                        "VOIP",
                        "INCOMING not SESSION_TYPE_LIVE_STREAM"
                    )
                    handleVoipMessageCall()
                }
            }
            else -> {
                // Unknown call events create nothing.
                return null
            }
        }
    }

    /**
     * Handle a new incoming or outgoing call.
     *
     * A new voip message is created unless the reference voip message of the thread has the same
     * box type, the same day and the same broadcast state, in which case the new voip session
     * item is attached to it.
     *
     * @return the voip session id
     */
    fun handleVoipMessageCall(): String? {
        // Returns the local id of the session created or attached, or null if the thread or
        // session could not be stored.
        Logger.w(
            Pair.create("VoipHelperTask", "handleVoipMessageCall"),
            "VOIP",
            "handleVoipMessageCall"
        )
        // No stored thread: one is built from mRecipients and mGroups with the same point-to-point
        // and group rules as the first constructor; mGroups must be non-null here.
        if (mThreadItem == null) {
            val phoneItem =
                PhoneDataProvider.getInstance().getOrCreateCurrentPhone(mContext)

            val removedFromList = RecipientUtil.removePhoneItemsByNumber(
                phoneItem.internationalNumber,
                mRecipients
            )
            var internationalNumbers = RecipientUtil.joinInternationalNumbers(
                " ", mRecipients
            )
            val threadType: Int
            if (removedFromList != null && removedFromList.size == 1 && mGroups!!.isEmpty() && !mParameters!!.isEmergencyCall && mSessionType != SessionType.AMBIENT_LISTENING.value && !mParameters!!.isBroadcastCall) {
                threadType = 0
                // point to point call: keep only the other participant number
                internationalNumbers = RecipientUtil.joinOtherNumbers(mRecipients, phoneItem)
            } else {
                // Example: three phones in the removal result give 2. No groups, one or no phones
                // and an ordinary call give -1.
                threadType = if (removedFromList != null && removedFromList.size > 1 || !mGroups!!.isEmpty() || mParameters!!.isEmergencyCall || mParameters!!.isBroadcastCall || mSessionType == SessionType.AMBIENT_LISTENING.value) 2 else -1
            }
            val recipientIds = CommonUtil.getGroupIdsString(mGroups)

            // 1 when this is an eligible free call out or an incoming call, 0 otherwise.
            val threadCallType =
                if (!isFreeCallOutEligible() && !mIsCallIn) 0 else 1
            mThreadItem =
                constructThread(
                    threadType,
                    threadCallType,
                    internationalNumbers,
                    recipientIds,
                    mParameters!!.sessionGroupId,
                    false
                )

            // Insert or update thread row
            // The provider returns the stored thread (its id set) or null; -1 stands for a failed write.
            val threadId = ThreadDataProvider.getInstance().addOrUpdateThread(mContext, mThreadItem)?.id?.toLong() ?: -1L
            // The thread is reloaded by its stored id so the message is attached to the stored
            // row.
            if (threadId > 0) {
                mThreadItem = ThreadDataProvider.getInstance().getThreadById(threadId.toString())
                return createNewVoipMessageAndSession(mThreadItem!!, false)
            }
            // Thread creation failed; control falls through to return null.
            Logger.w(
                Pair.create("VoipHelperTask", "handleVoipMessageCall"),
                "VOIP",
                "handle Out goingCall : an error occurred while creating new thread"
            )
        } else {
            // Needs mLocalPhone to be set; a null local phone throws here for an existing thread.
            // The thread's alert state (app.emergency6.HandleVoipMessageCall: session type 4 marks it
            // alerting, the local number as its alerter) is updated off the caller's thread.
            val voipMessageCall = HandleVoipMessageCall(
                    mSessionType,
                    mThreadItem!!.id,
                    mLocalPhone!!.internationalNumber
                )
            SdkEnvironment.mApplicationCoroutineScope.launch(
                Dispatchers.IO,
                block = { voipMessageCall() }
            )

            // in case of voip message with no message (thread with voip message deleted)
            if (mThreadItem!!.lastMessageId <= 0) {
                return createNewVoipMessageAndSession(mThreadItem!!, false)
            }

            val lastMessageId = mThreadItem!!.lastMessageId.toString()
            val lastVoipMessage: BaseMessage? =
                MessageDataProvider.getInstance().getMessageById(lastMessageId)

            if (lastVoipMessage == null) {
                return createNewVoipMessageAndSession(mThreadItem!!, false)
            }

            // The thread's last message is the default reference for grouping the new call.
            var referenceMessageId = lastMessageId
            var referenceMessage: BaseMessage = lastVoipMessage
            // an existing voip session item gives the reference message to group with
            if (mOldVoipSessionItem != null) {
                val oldVoipMessage =
                    MessageDataProvider.getInstance()
                        .getMessageById(mOldVoipSessionItem!!.messageId) as VoipMessage

                Logger.d(
                    Pair.create("VoipHelperTask", "handleVoipMessageCall"),
                    "VOIP",
                    "existingVoipMessage callCount = " + oldVoipMessage.callCount
                )
                // An old message that already groups several calls stays the reference; otherwise
                // the latest earlier message of the thread is looked up.
                if (oldVoipMessage.callCount > 1) {
                    Logger.d(
                        Pair.create("VoipHelperTask", "handleVoipMessageCall"),
                        "VOIP",
                        "the reference message will be the existingVoipMessage = " + oldVoipMessage.id
                    )
                    referenceMessage = oldVoipMessage
                } else {
                    // look for the latest other message of the thread sent before the old voip message
                    val database = DatabaseProvider.getDatabase()
                    // Arguments in placeholder order: thread id, old message id to exclude, thread
                    // id for the subquery, then the old message's server date.
                    val selectionArgs = arrayOf(
                        oldVoipMessage.threadId, oldVoipMessage.id, oldVoipMessage.threadId,
                        oldVoipMessage.serverDate
                    )
                    val queryBuilder = DatabaseProvider.newQueryBuilder("messages")
                    queryBuilder.distinct = true
                    queryBuilder.columns = LocalDao.MESSAGE_PROJECTION
                    // Selects the thread's messages whose server_date equals the greatest
                    // server_date strictly before the old message's date, excluding the old
                    // message; DISTINCT is set and only the first row is read.
                    queryBuilder.selection = "ref_thread_id=? and _id<> ? and server_date=(select max(server_date) from messages where ref_thread_id=? and server_date < ?)"
                    queryBuilder.selectionArgs = selectionArgs
                    val cursor = database.query(queryBuilder.create())
                    var previousMessage: BaseMessage? = null
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            // The message_type column picks the message class; types not listed,
                            // such as 1 or 19, give null and the reference stays the last message.
                            previousMessage = when (cursor.getInt(cursor.getColumnIndex("message_type"))) {
                                0 -> SmsMessage(cursor)
                                2 -> MgmMessage(cursor)
                                3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 20, 21, 22, 23, 24,
                                27, 28, 29, 30, 31, 32 -> ServiceMessage(cursor)
                                15 -> VoipMessage(cursor)
                                else -> null
                            }
                        }
                        cursor.close()
                    }
                    if (previousMessage != null) {
                        Logger.d(
                            Pair.create("VoipHelperTask", "handleVoipMessageCall"),
                            "VOIP",
                            "the reference message will be the previousMessage = ${previousMessage.id}"
                        )
                        referenceMessage = previousMessage
                    }

                }
                // referenceMessageId follows whichever message was chosen: the old voip message,
                // the earlier message or, failing both, the last message.
                referenceMessageId = referenceMessage.id
            }

            val isForSameDay: Boolean
            val isVoipMessageForCallOut: Boolean
            val isOldVoipMessageForCallOut: Boolean
            val messageType = referenceMessage.messageType
            // compare current date to thread date if not yet type voip message
            if (messageType == 15 && (messageType == 15 && referenceMessage.messageSubType != 1)
            ) {
                val messageBoxType = (referenceMessage as VoipMessage).voipBoxType
                if (mVoipBoxType != messageBoxType) {
                    return createNewVoipMessageAndSession(mThreadItem!!, false)
                }
                // Both values go through Long.parseLong, so a null or non-numeric mReceiveCallTime
                // throws here.
                isForSameDay =
                    DateUtil.isSameDay(
                        java.lang.Long.parseLong(referenceMessage.serverDate),
                        java.lang.Long.parseLong(mReceiveCallTime)
                    )
                isVoipMessageForCallOut = isCallOut()
                Logger.d(
                    Pair.create("VoipHelperTask", "handleVoipMessageCall"),
                    "VOIP",
                    "isVoipMessageForCallOut = $isVoipMessageForCallOut"
                )
                val lastVoipSessionItem =
                    VoipSessionProvider.instance
                        .getLastVoipSessionByMessageId(referenceMessage.id)
                // The reference call counts as a call out when its box type is 5 and its last
                // session has a blank swTo and a non-blank swOut, the same rule isCallOut applies
                // to mParameters.
                if (messageBoxType == 5 && lastVoipSessionItem != null && StringUtil.isBlank(
                        lastVoipSessionItem.swTo
                    ) && !StringUtil.isBlank(lastVoipSessionItem.swOut)
                ) {
                    isOldVoipMessageForCallOut = true
                } else {
                    isOldVoipMessageForCallOut = false
                }
                Logger.d(
                    Pair.create("VoipHelperTask", "handleVoipMessageCall"),
                    "VOIP",
                    "isOldVoipMessageForCallOut = $isOldVoipMessageForCallOut"
                )
                var isCallGroupChanged = false
                if (mParameters!!.isBroadcastCall != (lastVoipSessionItem != null && lastVoipSessionItem.isBroadcastCall())) {
                    isCallGroupChanged = true
                }
                // Joining requires the same day, neither call a call out and an unchanged
                // broadcast state; any difference gives a new voip message.
                if (isForSameDay && !isVoipMessageForCallOut && !isOldVoipMessageForCallOut && !isCallGroupChanged) {

                    val currentVoipSessionItem =
                        constructVoipSessionItem(
                            mThreadItem!!.id, referenceMessageId
                        )
                    // If no session item comes back, control falls through to return null.
                    if (currentVoipSessionItem != null) {
                        val voipSessionChildId = currentVoipSessionItem.id
                        notifyMissedCall(currentVoipSessionItem)
                        return voipSessionChildId
                    }
                } else {
                    return createNewVoipMessageAndSession(mThreadItem!!, false)
                }
            } else {
                val messageId = referenceMessage.id
                val messageHidden =
                    MessageDataProvider.getInstance().localMessageDao.queryMessageHidden(messageId)

                // A hidden or boxType 3 reference is replaced by the latest earlier visible
                // message, which must be a voip message without subtype 1.
                if (messageHidden == 1 || referenceMessage.boxType == 3) {
                    val previousMessage =
                        MessageDataProvider.getInstance()
                            .getNotHiddenAndNotDraftMessageBeforeDate(
                                referenceMessage.threadId,
                                referenceMessage.serverDate
                            )
                    if (previousMessage == null) {
                        return createNewVoipMessageAndSession(mThreadItem!!, false)
                    } else if (previousMessage.messageType != 15 || previousMessage.messageType == 15 && previousMessage.messageSubType == 1
                    ) {
                        return createNewVoipMessageAndSession(mThreadItem!!, false)
                    }
                    referenceMessageId = previousMessage.id
                    val voipBoxType = (previousMessage as VoipMessage).voipBoxType
                    if (mVoipBoxType != voipBoxType) {
                        return createNewVoipMessageAndSession(mThreadItem!!, false)
                    }
                    isForSameDay =
                        DateUtil.isSameDay(
                            java.lang.Long.parseLong(previousMessage.serverDate),
                            java.lang.Long.parseLong(mReceiveCallTime)
                        )
                    isVoipMessageForCallOut = isCallOut()
                    Logger.d(
                        Pair.create("VoipHelperTask", "VoipHelperTask"),
                        "VOIP",
                        "isVoipMessageForCallOut = $isVoipMessageForCallOut"
                    )

                    // On this path only the day and the current call's direction are checked; the
                    // broadcast state and the old call's direction are not compared.
                    if (isForSameDay && !isVoipMessageForCallOut) {

                        val currentVoipSessionItem =
                            constructVoipSessionItem(
                                mThreadItem!!.id, referenceMessageId
                            )
                        if (currentVoipSessionItem != null) {
                            val voipSessionChildId = currentVoipSessionItem.id
                            notifyMissedCall(currentVoipSessionItem)
                            return voipSessionChildId
                        }
                    } else {
                        return createNewVoipMessageAndSession(mThreadItem!!, false)
                    }
                } else {
                    // A visible reference that is not a grouping candidate always gets a new voip
                    // message.
                    return createNewVoipMessageAndSession(mThreadItem!!, false)
                }
            }
        }

        return null
    }

    /**
     * Handle a new sync call
     *
     * @return the string
     */
    fun sync(boxType: Int): String? {
        // Sync never notifies: every session created from here skips the missed-call notification.
        mSuppressNotification = true
        if (StringUtil.isBlank(mParameters!!.to) && StringUtil.isBlank(
                mParameters!!.swOut
            )
        ) {
            Logger.d(
                Pair.create("VoipHelperTask", "sync"),
                "VOIP",
                "Configuration.swTo and swOut are empty!"
            )
            return null
        }
        // Box type is derived exactly as in execute, from the event, session type and media type.
        mVoipBoxType =
            VoipSessionItem.retreiveVoipBoxType(boxType, mSessionType, mSessionMediaType)
        when (boxType) {
            // Missed synchronised calls get the same end_call_status 9 as live missed calls.
            2 -> {
                val currentTimeString = System.currentTimeMillis().toString()
                mCreationCallTime = currentTimeString
                val voipItemId = syncVoipMessageCall()
                val voipSessionItem =
                    VoipSessionProvider.instance
                        .getVoipSessionByLocalId(voipItemId)
                if (voipSessionItem != null) {
                    val contentValues = ContentValues()
                    contentValues.put("end_call_status", 9)
                    VoipSessionProvider.instance
                        .updateVoipSession(mContext, voipSessionItem, contentValues)
                }
                return voipItemId
            }
            1 -> {
                // Only the creation time is refreshed; the receive time from the constructor
                // stays, and the same-day check compares against it.
                mCreationCallTime = System.currentTimeMillis().toString()
                return syncVoipMessageCall()
            }
            0 -> {
                mCreationCallTime = System.currentTimeMillis().toString()
                return syncVoipMessageCall()
            }
            else -> return null
        }
    }

    /**
     * Synchronize thread object & create voip message
     */
    fun syncVoipMessageCall(): String? {
        // Unlike handleVoipMessageCall, sync never creates a thread; with none it stores nothing.
        if (mThreadItem == null) {
            Logger.w(
                Pair.create("VoipHelperTask", "syncVoipMessageCall"),
                "THREAD",
                " thread does not exist could not sync message"
            )
            return null
        }
        Logger.d(
            Pair.create("VoipHelperTask", "syncVoipMessageCall"),
            "VOIP",
            "mThreadItem.getThreadCallType()  = " + mThreadItem!!.threadCallType
        )
        // The query orders by ascending server date, so this is the earliest visible message of
        // the thread that the grouping test below uses.
        val latestMessage = getOldestNotHiddenMessageByThreadId(mThreadItem!!.id)
        if (latestMessage == null) {
            // Every creation on this path passes true, so no "voip.message.inserted" event is
            // dispatched.
            return createNewVoipMessageAndSession(mThreadItem!!, true)
        }
        val messageType = latestMessage.messageType
        val messageId = latestMessage.id

        // compare current date to thread date if not yet type voip message
        if (messageType != 15 || mParameters!!.isEmergencyCall || mSessionType == SessionType.AMBIENT_LISTENING.value) {
            return createNewVoipMessageAndSession(mThreadItem!!, true)
        }

        val voipBoxType = (latestMessage as VoipMessage).voipBoxType
        if (mVoipBoxType != voipBoxType) {
            return createNewVoipMessageAndSession(mThreadItem!!, true)
        }
        val isForSameDay =
            DateUtil.isSameDay(
                java.lang.Long.parseLong(latestMessage.serverDate),
                java.lang.Long.parseLong(mReceiveCallTime)
            )
        val isVoipMessageForCallOut = isCallOut()
        Logger.d(
            Pair.create("VoipHelperTask", "syncVoipMessageCall"),
            "VOIP",
            "isVoipMessageForCallOut = $isVoipMessageForCallOut"
        )
        val lastVoipSessionItem =
            VoipSessionProvider.instance
                .getLastVoipSessionByMessageId(latestMessage.id)
        val isOldVoipMessageForCallOut: Boolean
        if (voipBoxType == 5 && lastVoipSessionItem != null && StringUtil.isBlank(
                lastVoipSessionItem.swTo
            ) && !StringUtil.isBlank(lastVoipSessionItem.swOut)
        ) {
            isOldVoipMessageForCallOut = true
        } else {
            isOldVoipMessageForCallOut = false
        }
        Logger.d(
            Pair.create("VoipHelperTask", "syncVoipMessageCall"),
            "VOIP",
            "isOldVoipMessageForCallOut = $isOldVoipMessageForCallOut"
        )
        val isCallGroupChanged =
            mParameters!!.isBroadcastCall != (lastVoipSessionItem != null && lastVoipSessionItem.isBroadcastCall())
        // Joining also rewrites the joined message's server_message_id and server_date to this
        // call's values. Example: a sync with receive time 5000 moves that message's server_date
        // to 5000.
        if (isForSameDay && !isVoipMessageForCallOut
            && !isOldVoipMessageForCallOut && !isCallGroupChanged
        ) {
            val currentVoipSessionItem =
                constructVoipSessionItem(mThreadItem!!.id, messageId)
            var voipSessionChildId: String? = null
            if (currentVoipSessionItem != null) {
                voipSessionChildId = currentVoipSessionItem.id
                val contentValues = ContentValues()
                contentValues.put("server_message_id", mServerMessageId)
                contentValues.put("server_date", mReceiveCallTime)
                MessageDataProvider.getInstance()
                    .updateMessage(mContext, latestMessage, contentValues, false)
            }
            return voipSessionChildId
        } else {
            return createNewVoipMessageAndSession(mThreadItem!!, true)
        }
    }

    /**
     * Handle a new Voip Session.
     *
     * @param threadItem         the item
     * @param suppressNewMessage whether the inserted message event is not sent
     * @return the string
     */
    fun createNewVoipMessageAndSession(
        threadItem: ThreadItem,
        suppressNewMessage: Boolean
    ): String? {
        // Returns the id of the new session, or null when the message or session could not be
        // stored; the emergency, ambient and broadcast updates below run either way.
        Logger.d(
            Pair.create("VoipHelperTask", "createNewVoipMessageAndSession"),
            "VOIP",
            "Create New Voip And Session"
        )
        // Captured before creation so the ambient listening step below uses this call's server
        // message id.
        val serverMessageId = mServerMessageId
        val voipMessage = constructVoipMessage(threadItem.id)
        var voipSessionId: String? = null
        if (voipMessage != null) {
            // addMessage returns the new row id; only a positive id leads to a session.
            val messageId = MessageDataProvider.getInstance()
                .addMessage(mContext, voipMessage)
            if (messageId > 0) {
                val lastVoipSessionItem = constructVoipSessionItem(threadItem.id, messageId.toString())
                // Thread id is parsed with Integer.parseInt and so must be numeric; the event
                // flags box type 4 from the message box type mapping.
                if (!suppressNewMessage) {
                    val boxType =
                        VoipMessage.retrieveMessageBoxType(voipMessage.voipBoxType)
                    MessagingManager
                        .dispatchEvent(MessageVoipEvents(Integer.parseInt(threadItem.id), messageId.toInt(),
                            boxType == 4, "voip.message.inserted"))
                }
                if (lastVoipSessionItem != null) {
                    voipSessionId = lastVoipSessionItem.id
                    // Notified only for live, unread calls; notifyMissedCall then filters further
                    // by voip box type.
                    if (!mIsRead && !mSuppressNotification) {
                        notifyMissedCall(lastVoipSessionItem)
                    }
                }
            } else {
                Logger.w(
                    Pair.create("VoipHelperTask", "createNewVoipMessageAndSession"),
                    "VOIP",
                    "error while creating voip message"
                )
            }
        } else {
            Logger.w(
                Pair.create("VoipHelperTask", "createNewVoipMessageAndSession"),
                "VOIP",
                "error while creating voip message"
            )
        }

        // Emergency calls set the thread's alert state off the caller's thread unless its
        // alertType is already 3.
        if (mParameters!!.isEmergencyCall) {
            if (threadItem.alertType != 3) {
                val threadId = threadItem.id
                if (threadId == null) {
                    Logger.d(
                        Pair.create("EmergencyCallSync", "onNewVoipSession"),
                        "EMERGENCY",
                        "thread id is null"
                    )
                } else {
                    // The thread's emergency alert state is set to 3 (EmergencyStatusCoroutine).
                    SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                        EmergencyStatusCoroutine(threadId).updateEmergencyAlertState()
                    }
                }
            }
        }

        // Ambient listening: a thread message is saved one millisecond after the active session's
        // receive time (e.g. 5000 becomes 5001), or one millisecond after now without one.
        if (SessionType.AMBIENT_LISTENING == mParameters!!.sessionType) {
            val voipSessionItem = CallManager.getActiveVoipSessionByThreadId(threadItem.id)
            if (voipSessionItem == null) {
                Logger.w(
                    Pair.create("VoipHelperTask", "constructAmbientListeningServiceMessageAlertOn"),
                    "MESSAGE",
                    "voipSessionItem  null"
                )
            }
            var receiveTime = System.currentTimeMillis() + 1
            // Saved only with both an active session and a server message id; within this class
            // only the third constructor assigns mServerMessageId.
            if (voipSessionItem != null && serverMessageId != null) {
                if (voipSessionItem.receiveCallTime != null) {
                    receiveTime = java.lang.Long.parseLong(voipSessionItem.receiveCallTime) + 1
                }
                val itemId = threadItem.id
                val caller = voipSessionItem.caller

                Logger.d(
                    Pair.create("EmergencyAmbientListeningSync", "onNewVoipSession"),
                    "EMERGENCY",
                    "init on voip session is ambient"
                )
                if (itemId == null) {
                    Logger.d(
                        Pair.create("EmergencyAmbientListeningSync", "onNewVoipSession"),
                        "EMERGENCY",
                        "thread id is null"
                    )
                } else {
                    SdkEnvironment.mApplicationCoroutineScope.launch(
                        Dispatchers.IO,
                        block = { ThreadMessageSaver.save(
                            itemId,
                            receiveTime,
                            caller,
                            serverMessageId
                        ) }
                    )
                }
            }
        }

        // A broadcast call on a non-point-to-point thread that is not yet marked broadcast marks
        // it; mLocalPhone must be non-null here.
        if (mParameters!!.isBroadcastCall && !threadItem.isBroadcastGroupCall() && (threadItem.threadType != 0)) {
            val contentValues = ContentValues()
            contentValues.put("broadcast_group_call", 1)
            // The initiator flag is 1 when the local phone is the current user's phone and 0
            // otherwise.
            if (PhoneItemUtil.isCurrentUserPhone(mContext, mLocalPhone!!.internationalNumber)) {
                contentValues.put("broadcast_call_initiator", 1)
            } else {
                contentValues.put("broadcast_call_initiator", 0)
            }
            ThreadDataProvider.getInstance().updateThread(mContext, threadItem, contentValues)
        }

        return voipSessionId
    }

    /**
     * Checks if this is a free call out to a known contact that is neither pushed from the
     * server nor of mgm type 1.
     *
     * @return true, if is call out point to point
     */
    fun isFreeCallOutEligible(): Boolean {
        // Example: a free call with swOut naming a known, non-pushed contact whose mgmType is not
        // 1 gives true; a blank swOut or any other session type gives false at once.
        if (StringUtil.isBlank(mParameters!!.swOut)) {
            return false
        }
        if (SessionType.FREECALL != mParameters!!.sessionType) {
            return false
        }
        // get the to and from
        val parsedRecipient =
            RecipientUtil.parseRecipient(mParameters!!.swOut)
        // A null parse gives a null number, so the phone lookup below decides the result.
        val internationalNumber = parsedRecipient?.first
        val currentPhone =
            PhoneDataProvider.getInstance().getPhoneByNumber(internationalNumber)
        // Eligible only when a stored phone matches the parsed number, is not pushed from the
        // server and has mgmType other than 1.
        return currentPhone != null &&
                !currentPhone.isPushedFromServer && currentPhone.mgmType != 1
    }

    /**
     * Checks if calling out.
     *
     * @return true, if is call out
     */
    fun isCallOut(): Boolean =
        StringUtil.isBlank(mParameters!!.to) && !StringUtil.isBlank(mParameters!!.swOut)

    /**
     * Construct the Voip message.
     *
     * @param threadId the thread id
     * @return the voip message with all her information fulled
     */
    private fun constructVoipMessage(threadId: String?): VoipMessage? {
        // Returns null only for a blank thread id; the message is built but not stored here.
        var voipMessageEntity: VoipMessage? = null
        if (StringUtil.isBlank(threadId)) {
            Logger.w(
                Pair.create("VoipHelperTask", "constructVoipMessage"),
                "VOIP",
                "thread is empty can not create voip message "
            )
        } else {
            // get the box type
            val boxType = VoipMessage.retrieveMessageBoxType(mVoipBoxType)
            // Each message gets a fresh random UUID as its global id.
            val globalMessageId = UUID.randomUUID().toString()

            // create our voip item
            voipMessageEntity = VoipMessage()
            voipMessageEntity._setThreadId(threadId)
            voipMessageEntity._setUuid(globalMessageId)

            // Only these voip box types, the same set notifyMissedCall notifies for, take their
            // read flag from mIsRead; every other call is stored as read.
            if (mVoipBoxType == 9
                || mVoipBoxType == 11
                || mVoipBoxType == 10
                || mVoipBoxType == 12
                || mVoipBoxType == 17
                || mVoipBoxType == 18
                || mVoipBoxType == 21
            ) voipMessageEntity._setRead(mIsRead) else voipMessageEntity._setRead(true)

            // Local date is the creation time and server date the receive time; grouping and
            // ordering later read the server date.
            voipMessageEntity._setLocalDate(mCreationCallTime)
            voipMessageEntity._setServerDate(mReceiveCallTime)
            voipMessageEntity._setBoxType(boxType)
            voipMessageEntity._setMessageType(15)
            // Subtype 1 marks emergency and 4 ambient listening; when both apply, 4 is written
            // last and wins.
            if (mParameters!!.isEmergencyCall) {
                voipMessageEntity._setMessageSubType(1)
            }
            if (SessionType.AMBIENT_LISTENING == mParameters!!.sessionType) {
                voipMessageEntity._setMessageSubType(4)
            }
            voipMessageEntity._setVoipBoxType(mVoipBoxType)
            voipMessageEntity._setServerMessageId(mServerMessageId)

            // Get our recipients
            val currentThreadItem =
                ThreadDataProvider.getInstance()
                    .getThreadById(threadId)
            if (currentThreadItem != null) {
                voipMessageEntity.setSingleRecipients(currentThreadItem.recipientIds)
                voipMessageEntity.setGroupRecipients(currentThreadItem.groupContactIds)
            }
        }

        return voipMessageEntity
    }

    /**
     * Construct our voip session item.
     *
     * @param threadId the thread id
     * @param refMsgId the ref msg id
     * @return the voip session item
     */
    fun constructVoipSessionItem(threadId: String?, refMsgId: String?): VoipSessionItem? {
        // With an existing session, that row is moved to the given message and thread and its read
        // flag updated, then reloaded and returned; no new row is inserted.
        if (mOldVoipSessionItem != null) {
            val contentValues = ContentValues()
            contentValues.put("ref_message_id", refMsgId)
            contentValues.put("ref_thread_id", threadId)
            contentValues.put("read", mIsRead)

            VoipSessionProvider.instance
                .updateVoipSession(mContext, mOldVoipSessionItem, contentValues)

            mOldVoipSessionItem =
                VoipSessionProvider.instance
                    .getVoipSessionByLocalId(mOldVoipSessionItem!!.id)
            return mOldVoipSessionItem
        }
        var voipSessionItem: VoipSessionItem? = null
        // A blank thread id builds no item.
        if (!StringUtil.isBlank(threadId)) {

            Logger.d(
                Pair.create("VoipHelperTask", "constructVoipSessionItem"),
                "VOIP",
                "Construct VOIP Session Item"
            )
            voipSessionItem = VoipSessionItem()
            // add local data
            voipSessionItem.localIp = mParameters!!.hosts
            // Example: ports [4000, 4002] are stored as "4000,4002".
            voipSessionItem.localPort = mParameters!!.ports.joinToString(",")
            voipSessionItem.sessionMediaType = mSessionMediaType
            voipSessionItem.sessionType = mSessionType
            voipSessionItem.swTo = mParameters!!.to
            voipSessionItem.swOut = mParameters!!.swOut
            voipSessionItem.sessionId = mParameters!!.sessionId
            // -1 marks a session with no end status yet; execute and sync later write 9 for missed
            // calls.
            voipSessionItem.endCallStatus = -1
            voipSessionItem.creationCallTime = mCreationCallTime
            voipSessionItem.receiveCallTime = mReceiveCallTime
            // add ref message id
            val tempMessage =
                MessageDataProvider.getInstance().getMessageById(refMsgId)
            // Precondition: refMsgId must name a stored VoipMessage, otherwise this cast throws.
            val tmpvMessageVoipBoxType = (tempMessage as VoipMessage).voipBoxType

            // The session's read flag follows mIsRead only for the notifiable box types, as in
            // constructVoipMessage; otherwise it is read.
            if (tempMessage.classInstanceType == 5) {
                if (tmpvMessageVoipBoxType != 9
                    && tmpvMessageVoipBoxType != 11
                    && tmpvMessageVoipBoxType != 10
                    && tmpvMessageVoipBoxType != 12
                    && tmpvMessageVoipBoxType != 17
                    && tmpvMessageVoipBoxType != 18
                    && tmpvMessageVoipBoxType != 21
                ) voipSessionItem.setRead(true) else voipSessionItem.setRead(mIsRead)
            }

            voipSessionItem.messageId = refMsgId
            // add ref thread id
            voipSessionItem.threadId = threadId

            // / Add Server Message ID
            voipSessionItem.serverMessageId = mServerMessageId
            Logger.d(
                Pair.create("VoipHelperTask", "constructVoipSessionItem"),
                "VOIP",
                "mParameters.sessionType = " + mParameters!!.sessionType.toString()
            )
            Logger.d(
                Pair.create("VoipHelperTask", "constructVoipSessionItem"),
                "VOIP",
                "mVoipBoxType = $mVoipBoxType"
            )

            if (mLocalPhone != null) {
                var internationalNumber = mLocalPhone!!.internationalNumber
                // For incoming calls the stored caller number has its country prefix stripped.
                if (internationalNumber != null && mIsCallIn) {
                    internationalNumber =
                        CommonUtil.stripCountryPrefix(mContext, internationalNumber)
                }
                Logger.d(
                    Pair.create("VoipHelperTask", "constructVoipSessionItem"),
                    "VOIP",
                    "caller = $internationalNumber"
                )
                voipSessionItem.caller = internationalNumber
            }
            // A transferor is stored only when a caller set mCallTransferor before execute or
            // sync.
            if (!StringUtil.isBlank(mCallTransferor)) {
                voipSessionItem.callTransferor = mCallTransferor
            }
            voipSessionItem.isBroadcastCall(mParameters!!.isBroadcastCall)
        }

        // The item is inserted here; the returned object is the one built above, not a reloaded
        // row.
        VoipSessionProvider.instance.addVoipSession(mContext, voipSessionItem)

        return voipSessionItem
    }

    /**
     * Construct our thread item.
     *
     * @param threadType                    the thread type
     * @param threadCallType                the thread call type
     * @param dbRecipientIds                the db recipient ids
     * @param dbGroupContactIds             the db group contact ids
     * @param groupId                       the group id
     * @param createdLocallyFromVoipMessage whether the call in progress flags are set
     * @return the thread item
     */
    fun constructThread(
        threadType: Int,
        threadCallType: Int,
        dbRecipientIds: String?,
        dbGroupContactIds: String?,
        groupId: String?,
        createdLocallyFromVoipMessage: Boolean
    ): ThreadItem {
        // Ambient listening changes thread naming, alert fields and visibility below.
        val isAmbientListeningCall = SessionType.AMBIENT_LISTENING == mParameters!!.sessionType

        Logger.d(
            Pair.create("VoipHelperTask", "constructThread"),
            "VOIP",
            "Create New Thread with recipient = " + dbRecipientIds + ", "
                    + "groupContactIds = " + dbGroupContactIds + " mParameters.isEmergencyCall =  "
                    + mParameters!!.isEmergencyCall + " , isAmbientListeningCall =  "
                    + isAmbientListeningCall + " , mIsCallIn =  " + mIsCallIn
        )

        // A random UUID is used unless a group id is given, which becomes the UUID and forces type
        // 2 whatever threadType was passed.
        var threadUuid = UUID.randomUUID().toString()
        var threadBoxType = threadType
        if (!StringUtil.isBlank(groupId)) {
            // a known group id forces a group thread
            threadUuid = groupId!!
            threadBoxType = 2
        }
        // Without a receive time the thread date is stored as an empty string.
        val dateString = if (mReceiveCallTime != null) mReceiveCallTime else ""
        val tabThreadItem = ThreadItem()
        tabThreadItem._setDate(dateString!!)
        tabThreadItem._setFailedType(0)

        if (threadBoxType == 2) {
            tabThreadItem._setGroupId(threadUuid)
            // The live call object, looked up by sessionId, supplies participant names, the caller
            // and the call direction; it may be null.
            val call: STWVCall? = STWCallManager.getInstance().getCallWithID(
                mParameters!!.sessionId
            )

            // case is a thread with others members
            var alternativeThreadName: String? = null
            // Outgoing, non-ambient group calls are named after the call's participants.
            if (call != null && !mIsCallIn && !isAmbientListeningCall) {
                alternativeThreadName = call.participantNames
            }

            // get the caller information and create
            if (mIsCallIn) {
                var adminInitiator = mLocalPhone!!.internationalNumber
                if (adminInitiator != null) {
                    adminInitiator =
                        CommonUtil.stripCountryPrefix(mContext, adminInitiator)
                }
                tabThreadItem._setAdminInitiator(adminInitiator)
                Logger.i(
                    Pair.create("VoipHelperTask", "constructThread"),
                    "VOIP_SIP|",
                    "ThreadForCallIn : adminInitiator  ==>> $adminInitiator"
                )
                // dbGroupContactIds must be non-null here. Exactly one non-blank id names the
                // thread "<contact name> - <caller name or number>", e.g. a contact named Team and
                // an unknown caller give "Team - " followed by the stripped number.
                val ids = Pattern.compile(",").split(dbGroupContactIds!!).asList()
                if (ids.size == 1 && ids[0] != null && !StringUtil.isBlank(ids[0])) {
                    // Throws if that single id is not a number.
                    val contactId: Long = java.lang.Long.parseLong(ids[0])
                    val contactEntity =
                        DatabaseProvider.getInstance(mContext).contactDao()
                            .getContactById(contactId)

                    // get The name of contact if exists or set the name with ""
                    val displayName = if (contactEntity != null) contactEntity.displayName else ""
                    val callerContact: STWContact? =
                        if (adminInitiator != null) InternalContactApi.getLocalSingleContact(
                            mContext, adminInitiator
                        ) else null

                    Logger.i(
                        Pair.create("VoipHelperTask", "constructThread"),
                        "VOIP_SIP|",
                        "ThreadForCallIn : callerContact  ==>> $callerContact"
                    )
                    alternativeThreadName = displayName + " - " + (if (callerContact != null) callerContact.displayName else adminInitiator)
                    Logger.i(
                        Pair.create("VoipHelperTask", "constructThread"),
                        "VOIP_SIP|",
                        "ThreadForCallIn : threadName  ==>> $alternativeThreadName"
                    )
                }
            }
            // if there is no thread name set it with the default name
            if (StringUtil.isBlank(alternativeThreadName)) {
                if (isAmbientListeningCall) {
                    var callerPhoneItem: PhoneItem? = null
                    if (call != null) {
                        callerPhoneItem = call.callerPhoneItem
                    }
                    alternativeThreadName = String.format(
                        mContext.getString(2132017597),
                        STWContactManager.getInstance().getDisplayName(
                            mContext, callerPhoneItem
                        )
                    )
                } else if (mParameters!!.isEmergencyCall) {
                    alternativeThreadName =
                        mContext.getString(2132017605)
                } else if (mParameters!!.isBroadcastCall) {
                    alternativeThreadName =
                        mContext.getString(2132017309)
                } else if (SessionType.CONFERENCE == mParameters!!.sessionType) {
                    alternativeThreadName =
                        mContext.getString(2132019411)
                } else {
                    alternativeThreadName = mContext.getString(2132019483)
                }
            }
            tabThreadItem._setGroupName(alternativeThreadName)
            // fill the admin initiator for group call
            if (call != null) {
                if (!mParameters!!.isEmergencyCall
                    && !mParameters!!.isBroadcastCall && !isAmbientListeningCall
                ) {
                    var adminInitiator: String? = null
                    val isSessionOutgoing = call.isSessionOutgoing
                    if (isSessionOutgoing) {
                        val currentUser =
                            PhoneDataProvider.getInstance()
                                .getOrCreateCurrentPhone(mContext)
                        if (currentUser != null) {
                            adminInitiator = currentUser.internationalNumber
                        }
                    } else {
                        val caller = call.callerPhoneItem
                        if (caller != null) {
                            adminInitiator = caller.internationalNumber
                        }
                    }
                    tabThreadItem._setAdminInitiator(adminInitiator)
                }
            }
            // Ambient listening threads get alertType 4 with alert state and level 1, and the
            // call's caller as alerter. A box type 20 thread is hidden when the preference
            // disallows emergency calls.
            if (isAmbientListeningCall) {
                tabThreadItem.alertType = 4
                tabThreadItem._setEmergencyAlertState(1L)
                tabThreadItem._setEmergencyAlertLevel(1)
                val isAmbientListening =
                    EmergencyAmbientListeningPrefs.isEmergencyCallAllowed()
                if (mVoipBoxType == 20 && !isAmbientListening) {
                    tabThreadItem._setHidden(true)
                }
                var callerPhoneItem: PhoneItem? = null
                if (call != null) {
                    callerPhoneItem = call.callerPhoneItem
                }
                if (callerPhoneItem != null) {
                    Logger.d(
                        Pair.create("VoipHelperTask", "constructThread"),
                        "VOIP",
                        "alerter = " + callerPhoneItem.internationalNumber
                    )
                    tabThreadItem.setAlerterNumber(callerPhoneItem.internationalNumber)
                }
            }
        }

        // no draft
        tabThreadItem._setHasDraft(false)

        // box type
        if (VoipMessage.retrieveMessageBoxType(mVoipBoxType) == 1) {
            tabThreadItem._setOwner(1)
        }

        if (!StringUtil.isBlank(dbRecipientIds)) {
            tabThreadItem._setRecipientIds(dbRecipientIds)
        }

        if (!StringUtil.isBlank(dbGroupContactIds)) {
            tabThreadItem._setGroupContactIds(dbGroupContactIds)
        }

        // Common defaults for every new thread: no system thread, active, business flag 1, and
        // last message id -1 until a message is added.
        tabThreadItem._setSystemThreadId(null)
        tabThreadItem._setThreadType(threadBoxType)
        tabThreadItem._setActiveGroup(true)
        tabThreadItem._setThreadUuid(threadUuid)
        tabThreadItem._setIsBusiness(1)
        tabThreadItem._setLastMessageId(-1L)
        // call type
        tabThreadItem._setThreadCallType(threadCallType)
        // Only threads built by the first constructor are flagged as having a walkie-talkie or
        // audio conference call in progress.
        if (createdLocallyFromVoipMessage) {
            // Call is in progress
            if (SessionType.WALKIETALKIE == mParameters!!.sessionType) {
                tabThreadItem._setIsCallInProgress(true)
            } else if (SessionType.CONFERENCE == mParameters!!.sessionType) {
                tabThreadItem._setAudioConferenceCallInProgress(true)
            }
        }
        // Emergency sets alertType 3, replacing the ambient listening value 4 when both apply;
        // createNewVoipMessageAndSession skips its alert update when 3 is already set.
        if (mParameters!!.isEmergencyCall) {
            tabThreadItem.alertType = 3
        }

        // Broadcast threads record whether the local phone is the current user's and are flagged
        // as broadcast group calls; mLocalPhone must be non-null.
        if (mParameters!!.isBroadcastCall) {
            tabThreadItem._setBroadcastCallInitiator(
                PhoneItemUtil.isCurrentUserPhone(mContext, mLocalPhone!!.internationalNumber)
            )
            tabThreadItem._isBroadcastGroupCall(true)
        }

        return tabThreadItem
    }

    /**
     * get the oldest not hidden message corresponding to a thread
     *
     * @param threadId the thread id
     * @return the oldest not hidden message
     */
    private fun getOldestNotHiddenMessageByThreadId(threadId: String?): BaseMessage? {
        // Returns null for a blank thread id, an empty result or a message type with no mapped
        // class.
        var oldestMessageItem: BaseMessage? = null
        if (StringUtil.isBlank(threadId)) {
            Logger.w(
                Pair.create("MessageDataProvider", "getOldestNotHiddenMessageByThreadId"),
                "MESSAGE|MESSAGE_DB_OPERATION",
                "threadId is empty"
            )
        } else {
            if (StringUtil.isBlank(threadId)) {
                Logger.w(
                    Pair.create("LocalMessageDao", "queryOldestNotHiddenMessageByThreadId"),
                    "MESSAGE|MESSAGE_DB_OPERATION",
                    "Could not retrieve oldest message, threadId is empty"
                )
            } else {
                val database = DatabaseProvider.getDatabase()
                val selectionArgs = arrayOf(threadId)
                val queryBuilder = DatabaseProvider.newQueryBuilder("messages")
                queryBuilder.distinct = true
                queryBuilder.columns = LocalDao.MESSAGE_PROJECTION
                // Only rows of this thread with hidden = 0 are considered.
                queryBuilder.selection = "ref_thread_id = ? AND hidden = 0"
                queryBuilder.selectionArgs = selectionArgs
                // Sort by server date, then server message id, then row id, all ascending, with
                // LIMIT 1 appended to the order clause, so ties resolve to the smallest ids.
                val cursor = CursorQueries.queryCursor(
                    queryBuilder,
                    "server_date ASC  , server_message_id ASC  , _id ASC  LIMIT 1",
                    database
                )
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        // Same type-to-class mapping as handleVoipMessageCall, except that types
                        // 25 and 26 also map to ServiceMessage here.
                        oldestMessageItem = when (cursor.getInt(cursor.getColumnIndex("message_type"))) {
                            0 -> SmsMessage(cursor)
                            2 -> MgmMessage(cursor)
                            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 20, 21, 22, 23, 24,
                            25, 26, 27, 28, 29, 30, 31, 32 -> ServiceMessage(cursor)
                            15 -> VoipMessage(cursor)
                            else -> null
                        }
                    }
                    // The cursor is closed whether or not a row was read.
                    cursor.close()
                }
            }
        }
        return oldestMessageItem
    }

    /**
     * Construct and add the voip session item of a live stream call if none exists yet.
     *
     * @param isOutging whether the call is outgoing
     * @param isMissed  whether the call is missed
     * @return the voip session id
     */
    fun constructVideoStreamingVoipSessionItem(
        isOutging: Boolean,
        isMissed: Boolean
    ): String? {
        // One session per live stream session id: an existing row's id is returned and nothing new
        // is inserted.
        val tempSessionItem =
            VoipSessionProvider.instance.getVoipSessionBySessionId(mParameters!!.sessionId)
        if (tempSessionItem == null) {


            Logger.d(
                Pair.create("VoipHelperTask", "constructVideoStreamingVoipSessionItem"),
                "VOIP",
                "Construct VOIP Session Item"
            )
            val voipSessionItem = VoipSessionItem()
            // add local data
            voipSessionItem.localIp = mParameters!!.hosts
            voipSessionItem.localPort = mParameters!!.ports.joinToString(",")
            // Live stream sessions are stored with media type and session type 2, whatever
            // mSessionMediaType and mSessionType hold.
            voipSessionItem.sessionMediaType = 2
            voipSessionItem.sessionType = 2
            voipSessionItem.swTo = mParameters!!.to
            voipSessionItem.swOut = mParameters!!.swOut
            voipSessionItem.sessionId = mParameters!!.sessionId
            voipSessionItem.endCallStatus = -1
            voipSessionItem.creationCallTime = mCreationCallTime
            voipSessionItem.receiveCallTime = mReceiveCallTime
            // add ref message id

            voipSessionItem.messageId = null

            // add ref thread id
            voipSessionItem.threadId = null
            // / Add Server Message ID
            voipSessionItem.serverMessageId = null
            //
            var isForwarded = false
            var forwardedName: String? = ""
            var forwardedFrom: String? = ""
            var callerVideoCaptureSource = mVideoCaptureSource
            Logger.d(
                Pair.create("VoipHelperTask", "constructVideoStreamingVoipSessionItem"),
                "VIDEO_STREAMING",
                "mParameters.getSessionId() = " + mParameters!!.sessionId
            )
            // Outgoing calls are looked up by local id, all others by session id.
            val call: STWVCall? = STWCallManager.getInstance().getCallWithID(
                if (isOutging) mParameters!!.localId else mParameters!!.sessionId
            )


            // Only an incoming call whose currentCallType is 3 is treated as an STWLiveStreamCall;
            // a non-empty forwarded-from value marks the session as forwarded.
            if (call != null && !isOutging && 3 == call.currentCallType) {
                val streamCall = call as STWLiveStreamCall
                val videoStreamingForwardedFrom = streamCall.videoStreamingForwardedFrom
                if (videoStreamingForwardedFrom != null && videoStreamingForwardedFrom.isNotEmpty()) {
                    Logger.d(
                        Pair.create("VoipHelperTask", "constructVideoStreamingVoipSessionItem"),
                        "VIDEO_STREAMING",
                        "video Streaming is Forwarded"
                    )
                    isForwarded = true
                    forwardedFrom = videoStreamingForwardedFrom
                }
                // Forwarded name and caller capture source are copied even when the stream is not
                // forwarded.
                forwardedName = streamCall.videoStreamingForwardedName
                callerVideoCaptureSource = streamCall.callerVideoCaptureSource

            }


            voipSessionItem.setForwarded(isForwarded)
            voipSessionItem.forwardedFrom = forwardedFrom
            voipSessionItem.forwardedName = forwardedName
            voipSessionItem.videoCaptureSource = callerVideoCaptureSource


            Logger.d(
                Pair.create("VoipHelperTask", "constructVideoStreamingVoipSessionItem"),
                "VOIP",
                "isForwarded = " + isForwarded + " -- mParameters.sessionType = " + mParameters!!.sessionType + " -- mVoipBoxType = " + mVoipBoxType
            )
            if (mLocalPhone != null) {
                val caller = mLocalPhone!!.internationalNumber
                voipSessionItem.caller = caller
            }
            // addVoipSession returns the new row id; a positive id is returned as the session id.
            val voipSessionId =
                VoipSessionProvider.instance.addVoipSession(mContext, voipSessionItem)
            if (voipSessionId > 0) {
                // Missed live streams notify directly, without the box type filter
                // notifyMissedCall applies, unless read or suppressed by sync.
                if (isMissed && !mIsRead && !mSuppressNotification) {
                    CallManager.getInstance().notifyMissedCall(
                        voipSessionItem
                    )
                }
                return voipSessionId.toString()
            }
        } else {
            return tempSessionItem.id
        }
        // Reached only when the insert did not return a positive id.
        return null
    }

    /**
     * Static so other code can raise the notification for any stored session without building a
     * task.
     */
    companion object {

        /** add missed call notification to voip session Item  */
        @JvmStatic
        fun notifyMissedCall(voipSessionItem: VoipSessionItem) {
            // The session's message is loaded; sessions without a stored message, or whose message
            // is not a voip message (classInstanceType 5), are ignored.
            val message =
                MessageDataProvider.getInstance().getMessageById(voipSessionItem.messageId)
            if (message != null && message.classInstanceType == 5) {
                val msgBoxType = (message as VoipMessage).voipBoxType

                // Only these voip box types raise a missed-call notification; constructVoipMessage
                // and constructVoipSessionItem use the same set to decide which calls start
                // unread.
                if (msgBoxType == 17 || msgBoxType == 18 || msgBoxType == 21
                    || msgBoxType == 9 || msgBoxType == 10 || msgBoxType == 11 || msgBoxType == 12
                ) {
                    CallManager.getInstance().notifyMissedCall(
                        voipSessionItem
                    )
                }
            }
        }
    }
}
