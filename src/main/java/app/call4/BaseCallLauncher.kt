package app.call4

import android.content.Context
import android.content.Intent
import android.util.Pair
import app.call.notification.VoipNotificationManager
import app.util.AlertCategory
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api.call.STWCallPriority
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The purpose of this class is to centralize all common operations between normal call and
 * emergency call
 * @property callInfo ConversationParams a model object holding the call parameters
 * (title, kind, locked, participants, conversation)
 * @property callback ContactSearchCallback|null Handles all the operations related to user Input
 * @property context Context application context
 * @property availableOnly Boolean to check if groups which has at least one non available recipient
 * should be excluded
 */
abstract class BaseCallLauncher(
    val context: Context,
    protected val callInfo: ConversationParams,
    private val callback: ContactSearchCallback?
) {

    protected var availableOnly: Boolean = false


    companion object {
        /**
         *  Checks if any group among the participants or the group conversation recipients
         *  is denied to transmit
         *
         * @param launcher BaseCallLauncher holding the call parameters
         * @return Boolean the verification result
         */
        suspend fun isAnyGroupDenied(launcher: BaseCallLauncher): Boolean {
            // Only STWGroup entries are checked; single contacts cannot block transmission here.
            launcher.callInfo.participants?.forEach {
                if (it is STWGroup && it.isTransmissionDenied) {
                    return true
                }
            }
            launcher.callInfo.conversation?.let {
                val threadId = it.threadId
                // Type 2 is the group conversation type, as in getDisplayNameForCall; only its
                // recipients are fetched and checked.
                if (it.conversationType == 2
                    && threadId != null
                ) {
                    // The thread id is narrowed to Int, so values outside the Int range wrap.
                    val recipients = STWMessagesApi.getRecipientsInConversation(launcher.context, threadId.toInt())
                    recipients.forEach {
                        if (it is STWGroup && it.isTransmissionDenied) {
                            return true
                        }
                    }
                }
            }
            return false
        }


        /**
         * Check if the single recipient is a member of a call
         * @param voipCall STWVCall? single call
         * @param recipient STWRecipientSingle? recipient to check if it's in the call or not
         * @return Boolean check result true if the recipient is in the call false otherwise
         */
        fun isRecipientInCall(voipCall: STWVCall?, recipient: STWRecipientSingle?): Boolean {
            with(voipCall) {
                // Only calls without a groupId are matched; a group call always returns false.
                if (this != null && groupId == null && recipient != null) {
                    val allParticipants = arrayListOf<VoipParticipant>()
                    allParticipants.addAll(invitedVoipParticipants)
                    allParticipants.addAll(attendingVoipParticipants)
                    allParticipants.addAll(onHoldVoipParticipants)
                    allParticipants.addAll(reconnectingVoipParticipants)
                    callTransferorParticipant?.let {
                        allParticipants.add(callTransferorParticipant)
                    }
                    val identifier = recipient.internationalNumber
                    // Matching is on the international number against each participant's
                    // identifier, across every participant state including the transferor.
                    return allParticipants.firstOrNull { it.identifier == identifier } != null
                }
                return false
            }
        }

        /**
         * start a new call
         * this method perform the following
         * <ul>
         * <li>prepare the call and create the call intent</li>
         * <li>if the intent is not null, the application is active and the normal feature
         * can run, launch the call intent</li>
         * <li>otherwise start the call and show its notification</li>
         * </ul>
         * @return Unit
         */
        suspend fun launchCall(launcher: BaseCallLauncher) {
            // Runs before createCallIntent so the subclass can set up whatever the intent is built
            // from.
            launcher.prepareCall()
            val callIntent = launcher.createCallIntent()
            val isApplicationActive = SmartMsSDK.getInstance().isApplicationActive
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "BaseCallLauncher",
                    ::launchCall.name
                ),
                "VOIP", " isApplicationActive = $isApplicationActive " +
                        "intent is null : ${callIntent == null} "
            )
            // The intent is started only when the app is active and the NORMAL alert category may
            // run; otherwise the call is started directly and its notification is shown.
            if (callIntent != null && isApplicationActive
                && UiHelpers.canRunFeature(launcher.context, AlertCategory.NORMAL)) {
                launcher.context.startActivity(callIntent)
                (launcher.callback)?.onComplete()
                // The callback's onComplete has already run, so returning here keeps the call from
                // also being started through startCall.
                return
            }
            launcher.startCall()?.let { result ->
                if (result is ApiResult.Success) {
                    // A success with null data reports neither a notification nor onComplete, and
                    // nothing is logged.
                    result.data?.let { data ->
                        val call: STWVCall = data
                        // Calls of kind 7 get no notification from this path, but onComplete is
                        // still reported.
                        if (launcher.callInfo.kind != 7) {
                            launcher.showNotification(call.sessionIdentifier)
                        }
                        launcher.callback?.onComplete()
                    }
                } else {
                    // Any result that is not a Success is taken to be an Error; a third ApiResult
                    // subtype would throw here.
                    val error = (result as ApiResult.Error).error
                    STWLoggerHelper.LOGGER.w(
                        Pair.create(
                            "BaseCallLauncher",
                            ::launchCall.name
                        ),
                        "VOIP",
                        " could not trigger call because " + error?.message
                    )
                }
            } ?: STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "BaseCallLauncher",
                    ::launchCall.name
                ),
                "VOIP",
                " could not trigger call because result is null"
            )
        }
    }

    abstract fun getMissingPermissions(): ArrayList<String>

    abstract fun prepareCall()

    abstract suspend fun startCall(): ApiResult<STWVCall>?

    abstract fun isSameCallInProgress(): Boolean

    abstract fun getCurrentCall(): STWVCall?

    abstract fun isAnotherCallInProgress(): Boolean

    abstract suspend fun createCallIntent(): Intent?

    open fun isAvailableOnly(): Boolean = availableOnly

    /**
     * The priority the call is started with: an emergency launch carries it in
     * PagedConversationParams.pageIndex (as EmergencyCallAction sends it), any other launch is
     * normal.
     */
    fun getCallPriority(): Int = (callInfo as? PagedConversationParams)?.pageIndex ?: STWCallPriority.NORMAL


    /**
     * Check the recipients to perform a call, it can be single, group or a mixed one
     * @return Int the check state
     */
    suspend fun checkEmergencyRecipient(): Int {
        callInfo.conversation?.let {
            // An alert state of 3 returns 4 before any recipient check.
            if (it.emergencyAlertState == 3)
                return 4
        }
        if (callInfo.participants?.size == 1 && callInfo.participants?.get(0) is STWSingleContact) {
            var phones: List<STWPhone>? = null
            when (val contact = callInfo.participants?.get(0)) {
                is STWSubscriber -> phones =
                    contact.phone?.let { listOf(it) }
                is STWExternalContact -> phones = contact.phones
                is STWContactDirectory -> phones = contact.phones
            }
            // This looks up the number but the result is not used; every path other than alert
            // state 3 returns 2.
            val number = phones?.firstOrNull()?.internationalNumber
            withContext(Dispatchers.IO) {
                number
            }
        }
        return 2
    }


    /**
     * get the list of recipients as an array list
     * @return ArrayList<STWRecipient>? converted array list of recipients
     */
    fun toRecipients(): ArrayList<STWRecipient>? {
        if (callInfo.participants != null) {
            // The list is sized to the participants, one recipient for each contact and in the
            // same order.
            val recipients = ArrayList<STWRecipient>(
                callInfo.participants!!.size
            )
            for (contact in callInfo.participants!!) {
                val recipient: STWRecipient
                var phones: List<STWPhone>? = null
                if (contact is STWGroup) {
                    // Every group must have a groupId, or the !! throws.
                    recipient = STWRecipientGroup(contact.groupId!!, contact.displayName)
                } else {
                    // Every non-group participant must be an STWSingleContact. Each one also needs
                    // a first phone with an international number, or the !! throws.
                    when (val currentcontact = contact as STWSingleContact ) {
                        is STWSubscriber -> phones =
                            currentcontact.phone?.let { listOf(it) }
                        is STWExternalContact -> phones = currentcontact.phones
                        is STWContactDirectory -> phones = currentcontact.phones
                    }
                    // Only the first phone is used; an empty phone list throws at get(0).
                    val number = phones?.get(0)?.internationalNumber
                    val fqdn = phones?.get(0)?.fqdn
                    recipient = STWRecipientSingle(number!!, fqdn)
                }
                recipients.add(recipient)
            }
            return recipients
        }
        return null
    }


    fun isSingleAvailableGroup(): Boolean {
        return callInfo.participants?.let {
            // True only for exactly one participant that is a group with availableOnlyRecipient
            // set.
            it.size == 1 && it[0] is STWGroup && (it[0] as STWGroup).availableOnlyRecipient
        } ?: false
    }

    suspend fun getDisplayNameForCall(call: STWVCall): String? {
        val conversation = STWCallApi.getConversationBySessionId(call.sessionIdentifier, context)

        // Type 0 is one-to-one and uses the other party's name; type 2 uses the conversation name.
        return when (conversation?.conversationType) {
            0 -> conversation?.recipientOneToOne?.displayName
            2 -> conversation?.conversationName
            else -> null
        }
    }

    /**
     * Check if we have single recipient to perform a call
     * @return Boolean the check result
     */
    fun hasSingleRecipient(): Boolean {
        val fromParticipants = (callInfo.participants?.let {
            it.size == 1 && it[0] is STWSingleContact
        } ?: false) || callInfo.title != null
        val fromConversation = callInfo.conversation?.let {
            it.conversationType == 0
        } ?: false
        return fromParticipants || fromConversation
    }


    /**
     * get one single recipient to perform the call <br/>
     * if the recipients are from a list of participants,
     * the single recipient will be the first element on that list <br/>
     * if the recipients are from a conversation then the single recipient will be the
     * one to one recipient of that conversation <br/>
     * otherwise the single recipient is built from the title
     * @return STWRecipientSingle? the recipient to perform a call on
     */
    fun getSingleRecipient(): STWRecipientSingle? {
        var finalInternationalNumber: String? = null
        var finalFqdn: String? = null
        var recipient: STWRecipientSingle? = null
        // A non-null participants list is used as the whole answer, so conversation and title are
        // never tried. It must be non-empty, and its first entry must be a single contact unless
        // it is a contact directory.
        callInfo.participants?.let {
            // A directory contact's number comes from its phones directly; the general branch
            // below gives the same result.
            finalInternationalNumber = if (it[0] is STWContactDirectory) {
                val phones = (it[0] as STWContactDirectory).phones
                phones?.firstOrNull()?.internationalNumber
            } else {
                var phones: List<STWPhone>? = null
                when (val currentcontact = it[0] as STWSingleContact) {
                    is STWSubscriber -> phones =
                        currentcontact.phone?.let { listOf(it) }
                    is STWExternalContact -> phones = currentcontact.phones
                    is STWContactDirectory -> phones = currentcontact.phones
                }
                phones?.firstOrNull()?.internationalNumber
            }
            // The fqdn is read only when a number was found; without a number the result is null.
            if (finalInternationalNumber != null) {
                var phones: List<STWPhone>? = null
                when (val currentcontact = it[0] as STWSingleContact) {
                    is STWSubscriber -> phones =
                        currentcontact.phone?.let { listOf(it) }
                    is STWExternalContact -> phones = currentcontact.phones
                    is STWContactDirectory -> phones = currentcontact.phones
                }
                finalFqdn = phones?.firstOrNull()?.fqdn
                recipient = STWRecipientSingle(finalInternationalNumber!!, finalFqdn)
            }
            return recipient
        }
        callInfo.conversation?.let { singleConversation ->
            var phones: List<STWPhone>? = null
            when (val currentcontact = singleConversation.recipientOneToOne) {
                is STWSubscriber -> phones =
                    currentcontact.phone?.let { listOf(it) }
                is STWExternalContact -> phones = currentcontact.phones
                is STWContactDirectory -> phones = currentcontact.phones

            }
            var firstPhone: STWPhone? = null
            if (phones != null) {
                firstPhone = phones!![0]
            }
            // Throws if the one-to-one recipient is not one of the three handled types or has no
            // phones.
            return STWRecipientSingle(firstPhone!!.internationalNumber, firstPhone.fqdn)
        }
        callInfo.title?.let {
            // A title is taken as the international number, with no fqdn.
            recipient = STWRecipientSingle(it, null)
        }
        return recipient
    }


    /**
     * Check if any group is denied to transmit
     * @return Boolean the check result
     */
    open suspend fun checkGroupDenied(): Boolean {
        // Subclasses can override this to change the group check; the default checks participants
        // and group conversation recipients.
        return isAnyGroupDenied(this)
    }

    open suspend fun launchCallInternal() {
        launchCall(this)
    }

    /**
     * Display a notification the refers to the current call
     * @param sessionId String session identifier for this call
     * @return Unit
     */
    open fun showNotification(sessionId: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "BaseCallLauncher",
                "showNotification"
            ),
            "VOIP",
            "show notification"
        )
        val voipNotificationManager = VoipNotificationManager.getInstance(context)
        // The second argument is always true on this path.
        voipNotificationManager.showNotification(sessionId, true)
    }

    suspend fun triggerCall() {
        // A locked call may go ahead with no participants, conversation or title; any other call
        // needs at least one of them.
        if (callInfo.participants == null && callInfo.conversation == null && callInfo.title == null && !callInfo.locked) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "BaseCallLauncher",
                    ::triggerCall.name
                ),
                "VOIP",
                " wrong parameters  both conversation and participants are null"
            )
            return
        }
        val permissions = getMissingPermissions()

        if (permissions.isNotEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "BaseCallLauncher",
                    ::triggerCall.name
                ),
                "VOIP",
                " permissions required : $permissions"
            )
            // Missing permissions go to the callback, which can ask for them, and nothing else
            // happens.
            callback?.onContactsLoaded(permissions)
            return
        }
        // stop if any group is denied to transmit
        if (checkGroupDenied()) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "BaseCallLauncher",
                    ::triggerCall.name
                ),
                "VOIP",
                "group is deny to transmit"
            )
            callback?.cancelSearch()
            return
        }
        // If recipient is man down , early launch the call
        callInfo.conversation?.takeIf {
            it.emergencyAlertState == 3
                    && it.conversationSubType == 4
        }?.let {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "BaseCallLauncher",
                    ::triggerCall.name
                ),
                "VOIP",
                " the recipients is in Dradavo"
            )
            launchCallInternal()
            return
        }
        // test if another call is in progress
        if (isAnotherCallInProgress()) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "BaseCallLauncher",
                    ::triggerCall.name
                ),
                "VOIP",
                "another call is in progress"
            )
            callback?.clearResults()
            return
        }
        if (isSameCallInProgress()) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "BaseCallLauncher",
                    ::triggerCall.name
                ),
                "VOIP",
                "same call is in progress with the same user"
            )
            callback?.onContactFound(
                if (hasSingleRecipient()) {
                    // The order of the branches follows getSingleRecipient: participants first,
                    // then conversation, then title.
                    when {
                        // hasSingleRecipient may be true because of the title alone, so a
                        // participants list that does not start with a single contact is skipped
                        // here.
                        callInfo.participants != null && callInfo.participants.firstOrNull() is STWSingleContact ->
                            callInfo.participants[0] as STWSingleContact
                        callInfo.conversation != null ->
                            callInfo.conversation.recipientOneToOne
                        callInfo.title != null ->
                            STWContactApi.getContactByInternationalPhoneNumber(context, callInfo.title)
                        else -> null
                    }
                } else null
            )
            return
        }

        // When availability is not already required, it comes from the conversation setting and
        // the user is not asked. When it is required, the callback decides, and any answer other
        // than the two known results cancels the launch.
        if (!isAvailableOnly()) {
            callInfo.conversation?.let {
                availableOnly = it.isAvailableOnlyRecipientActive
            }
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "BaseCallLauncher",
                    ::triggerCall.name
                ),
                "VOIP",
                "should choose between triggering the call with only available recipients only or not"
            )
            // A null callback also cancels the launch, because there is no one to make the choice.
            val checkResult = callback?.loadContactPage(
                callInfo.kind
            ) ?: return
            when (checkResult) {
                DutyCheckResult.ON_DUTY -> {
                    availableOnly = true
                }
                DutyCheckResult.ALL_GROUP -> {
                    availableOnly = false
                }
                else -> {
                    return
                }
            }
            STWLoggerHelper.LOGGER.apply {
                i(
                    Pair.create(
                        "BaseCallLauncher",
                        ::triggerCall.name
                    ),
                    "VOIP",
                    "availableRecipientOnly is $availableOnly"
                )
            }
        }
        // With no current call the launch goes ahead at once; otherwise the user must choose to
        // hold or stop the current call first.
        val currentCall = getCurrentCall()
        if (currentCall == null) {
            launchCallInternal()
            return
        }
        //check calling recipient
        val displayNameForCall =
            getDisplayNameForCall(currentCall) ?: ""


        // A null callback returns null and falls into the else branch, so the new call is not
        // launched over the existing one.
        when (callback?.searchContacts(displayNameForCall)) {
            CallAction.CANCEL -> {
                return
            }
            CallAction.HOLD -> {
                currentCall.putOnHold()
            }
            CallAction.STOP -> {
                STWCallApi.stopCall(context, currentCall)
            }
            else -> return
        }
        launchCallInternal()
    }

}
