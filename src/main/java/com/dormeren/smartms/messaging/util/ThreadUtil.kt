/*
 * Builds and dispatches the conversation-level actions of the messaging screens. It covers a share
 * dialog that routes either to contact selection or to a conversation picker, the context-menu
 * option list for one conversation, and helpers that check group and call state or stop running
 * VoIP sessions. The share flow runs from showShareOptionsDialog to handleSelectedShareOption to
 * openSelectedConversations, and the picker later returns its chosen ids through
 * shareAttachmentOrMessageToConversations as an activity result. getDialogConversationOptionList
 * collects options in a fixed order, reading call permissions, the account's own number and the
 * messaging and call managers, with private helpers deciding mute eligibility, group transmission
 * denial and push-to-talk display. The object keeps no mutable state, only constants.
 */
package com.dormeren.smartms.messaging.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.messaging.activity.SelectedConversationActivity
import dialogs.DialogHelper
import app.config5.ContextAction
import app.config3.hasMobilePhone
import app.contact2.ContactUseCase
import app.util.StringUtils

object ThreadUtil {
    private const val CLASS_NAME = "ThreadUtil"
    /**
     * Compared case-insensitively with the contact's international number; a one-to-one contact
     * whose phone carries this value gets none of the call, video, favourite or process options
     * from the non-mobile branch.
     */
    private const val ANONYMOUS_NUMBER = "anonymous"

    /**
     * The context must be an Activity, because the click handler casts it. withResult and
     * needBackToMainActivity are passed unchanged to whichever flow the user picks.
     */
    fun showShareOptionsDialog(context: Context, withResult: Int? = null, needBackToMainActivity: Boolean = false) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "showShareOptionsDialog"),
            "MESSAGE",
            "SHARE DIALOG OPTIONS : CONTACTS or CONVERSATIONS"
        )
        val list = shareOptions()
        val chooseNullable = ContextAction.toLabels(list)
        // When toLabels returns null, no dialog is shown and nothing is logged.
        chooseNullable?.let { checkedItems ->
            DialogHelper.showListDialog(
                context,
                context.getString(2132019195),
                checkedItems,
                { dialog, which ->
                    val activity = context as Activity
                    // which is the tapped row index. It lines up with list because the labels were
                    // produced from that same list in the same order.
                    handleSelectedShareOption(activity, list, which, withResult, needBackToMainActivity)
                }, null
            )
        }
    }

    /**
     * Dispatches on the code of the chosen ContextAction: 61 opens contact selection, 62 opens the
     * conversation picker, and any other code does nothing.
     */
    private fun handleSelectedShareOption(
        activity: Activity,
        messageOptionsList: List<ContextAction>,
        which: Int,
        withResult: Int? = null,
        needBackToMainActivity: Boolean = false
    ) {
        when {
            messageOptionsList[which].code == 61 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "handleSelectedShareOption"),
                    "MESSAGE",
                    "USER CHOOSE  SHARE TO CONTACT"
                )
                // withResult is passed as callingActivity and needBackToMainActivity as
                // isSingleAgentAdminGroup, and the user's own contact may be selected.
                ContactUseCase.openSelectContact(
                    activity = activity,
                    currentStwContacts = null,
                    canSelectMe = true,
                    fabShown = 2131231528,
                    callingActivity = withResult,
                    isSingleAgentAdminGroup = needBackToMainActivity
                )
            }
            messageOptionsList[which].code == 62 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "handleSelectedShareOption"),
                    "MESSAGE",
                    "USER CHOOSE  SHARE TO CONVERSATIONS"
                )
                openSelectedConversations(activity, needBackToMainActivity)
            }
        }
    }

    /**
     * Starts SelectedConversationActivity for a result with request code 16, which the caller's
     * result handling must match. The flag travels under "need_back_to_main_activity", the same
     * key shareAttachmentOrMessageToConversations writes back.
     */
    private fun openSelectedConversations(activity: Activity, needBackToMainActivity: Boolean) {
        val selectedConversations = Intent(activity, SelectedConversationActivity::class.java)
        selectedConversations.putExtra("need_back_to_main_activity", needBackToMainActivity)
        activity.startActivityForResult(selectedConversations, 16)
    }

    /**
     * Runs inside the picker and returns the selected ids as RESULT_OK, then finishes the
     * activity. With null ids nothing is set and the activity stays open; an empty list is still
     * returned and the activity finishes.
     */
    fun shareAttachmentOrMessageToConversations(
        activity: Activity,
        conversationIds: ArrayList<Int>? = null,
        needBackToMainActivity: Boolean
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "shareAttachmentOrMessageToConversations"),
            "MESSAGE",
            "conversationIds = ${conversationIds?.size} "
        )
        conversationIds?.let { conversationIds ->
            val intent = Intent()
            // The receiver must read the ids under this same "selected_conversations" key.
            intent.putIntegerArrayListExtra("selected_conversations", conversationIds)
            intent.putExtra("need_back_to_main_activity", needBackToMainActivity)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    /**
     * Order matters because the dialog row index maps onto it: SHARE_TO_CONTACTS is row 0 and
     * SHARE_TO_CONVERSATIONS is row 1.
     */
    private fun shareOptions() = ArrayList<ContextAction>().apply {
        add(ContextAction.SHARE_TO_CONTACTS)
        add(ContextAction.SHARE_TO_CONVERSATIONS)
    }

    /**
     * Returns true only when the members hold no single contacts and exactly one group, and that
     * group has a non-empty prearranged group call, emergency call or audio conference id. Members
     * of other types are ignored. Example: [group with prearrangedGroupCallId "x"] gives true;
     * adding any STWSingleContact gives false; null members gives false.
     */
    fun existActivePrearrangedCallInConversation(members: List<STWContact>?): Boolean {
        var singleContacts: ArrayList<STWSingleContact>? = null
        // Both lists stay null when members is null; isNullOrEmpty below treats null and empty
        // alike.
        members?.also { singleContacts = ArrayList() }?.onEach {
            if (it is STWSingleContact)
                singleContacts?.add(it)
        }
        var groups: ArrayList<STWGroup>? = null
        members?.also { groups = ArrayList() }?.onEach {
            if (it is STWGroup)
                groups?.add(it)
        }

        // groups is non-null past the isNullOrEmpty check, which is what the !! relies on.
        if (singleContacts.isNullOrEmpty() && !groups.isNullOrEmpty() && groups!!.size == 1) {
            // test active prearranged call
            if (!groups!![0].prearrangedGroupCallId.isNullOrEmpty()
                || !groups!![0].prearrangedEmergencyCallId.isNullOrEmpty()
                || !groups!![0].prearrangedAudioConfId.isNullOrEmpty()
            ) {
                return true
            }
        }
        return false
    }


    /**
     * Define which options can be applied on the given conversation
     * @return null when the conversation is null
     */
    suspend fun getDialogConversationOptionList(
        context: Context,
        conversation: STWConversation?,
        contacts: List<STWContact>?,
        isPinConversationAllowed: Boolean = false,
        isMuteConversationFeatureAllowed: Boolean = false,
        isMyBusinessAllowed: Boolean = false
    ): List<ContextAction>? {
        if (conversation == null)
            return null

        val conversationContacts = contacts
        // Evaluated before the options are built so the group branch can use it. It is false for
        // every type other than 2 and for inactive conversations.
        val isGroupDenyTransmission = isGroupDeniedTransmission(context, conversation)
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "getAlertOptionForThreadItem"),
            "THREAD",
            "isGroupDenyTransmission = $isGroupDenyTransmission"
        )
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "getAlertOptionForThreadItem"),
            "THREAD",
            "isPinConversationAllowed = $isPinConversationAllowed"
        )
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "getAlertOptionForThreadItem"),
            "THREAD",
            "isMuteConversationAllowed = $isMuteConversationFeatureAllowed"
        )

        // Options are appended in display order: delete, mark as read, mute toggle, open, close
        // group, the type-specific call, video, favourite and process options, then
        // call-back-initiator.
        val optionList = ArrayList<ContextAction>()

        // delete option
        if (conversation.emergencyAlertState == 1
            || conversation.emergencyAlertState == 3
        ) {
            // Delete is withheld only for emergencyAlertState 1 or 3; every other state allows it.
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "getAlertOptionForThreadItem"),
                "THREAD",
                "can not delete thread, thread has status alert pending or alert on  or is a broadcast call"
            )
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "getAlertOptionForThreadItem"),
                "THREAD",
                "can delete thread"
            )
            optionList.add(ContextAction.DELETE_CONVERSATION)
        }

        // mark as read
        if (conversation.unreadCount > 0) {
            // Added only when unreadCount is positive.
            optionList.add(ContextAction.MARK_AS_READ)
        }

        // mute/unmute
        if (isAllowedMuteUnMuteOptions(conversation) && isMuteConversationFeatureAllowed && conversation.conversationType != 1) {
            // Reached only when the subtype is outside {1,3,4,5,6,7}, the feature flag is on and
            // conversationType is not 1. The option offered is the opposite of the current mute
            // state.
            if (conversation.isMuted) {
                optionList.add(ContextAction.UNMUTE_CONVERSATION)
            } else {
                optionList.add(ContextAction.MUTE_CONVERSATION)
            }
        }

        // open conversation
        optionList.add(ContextAction.OPEN_CONVERSATION)

        // Permission flags are read once and reused by both type branches and by the call-back
        // check at the end.
        val walkieTalkieAllowed = STWCallApi.isWalkieTalkieAllowed(context)
        val conferenceCallAllowed = STWCallApi.isConferenceCallAllowed(context)
        val videoStreamingAllowed = STWCallApi.isShareVideoStreamingAllowed(context)
        // The managers are keyed by threadId as a string.
        val isConversationSupportGroupAdmin =
            STWMessagingManager.getInstance().isConversationSupportGroupAdmin(context, conversation.threadId.toString())
        val videoCallAllowed = STWCallApi.isVoipVideoAllowed(context)
        val videoConferencingAllowed = STWCallApi.isVideoConferencingAllowed(context)
        val freeCallAllowed = STWCallApi.isVoipCallAllowed(context)
        // Close conversation option list
        if (conversation.isActive && isConversationSupportGroupAdmin && (STWMessagingManager.getInstance().iMAdmin(context, conversation.threadId.toString()))) {
            // CLOSE_GROUP needs an active conversation, group-admin support and the user being
            // admin. Because of && short-circuiting, iMAdmin runs only when the first two hold.
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "getAlertOptionForThreadItem"),
                "THREAD",
                "can close group conversation"
            )
            optionList.add(ContextAction.CLOSE_GROUP)
        }
        // Type 0 and types 1 or 2 each have their own rules; any other type adds no type-specific
        // options.
        when (conversation.conversationType) {
            0 -> {
                val isPublicUser = conversation.conversationSubType == 1
                // phones of the first contact of the conversation
                val contact = conversationContacts?.get(0)
                // A subscriber contributes at most its single phone and an external contact its
                // phone list. A null or other contact type yields no phones, so none of the
                // non-mobile call options below are added.
                val contactPhones: List<STWPhone>? = when (contact) {
                    null -> {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("ContactUtilKt", "getContactPhones"),
                            "VIDEO_STREAMING",
                            "contact is null"
                        )
                        null
                    }
                    is STWSubscriber -> ArrayList<STWPhone>().apply {
                        contact.phone?.let { add(it) }
                    }
                    is STWExternalContact -> contact.phones
                    else -> {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("ContactUtilKt", "getContactPhones"),
                            "VIDEO_STREAMING",
                            "contact is not valid"
                        )
                        null
                    }
                }
                // Only the first phone is considered.
                val contactPhone = contactPhones?.firstOrNull()
                // The account's own number. Every call option below compares it with the contact's
                // international number, so the user is not offered a call to themselves.
                val number = STWAccountManager.getInstance().getAccountPhoneNumber(MainApplication.context)
                // isMono holds only for an STWSingleContact, which is what lets the casts below
                // succeed.
                val isMono = conversationContacts?.get(0) is STWSingleContact
                // The call and video block runs only for a single contact without a mobile phone
                // (per hasMobilePhone) whose phone is not "anonymous" in any casing. A contact
                // with a mobile phone reaches only the favourite check further below.
                if (isMono && !hasMobilePhone((conversationContacts!![0]) as STWSingleContact) &&
                    contactPhone != null && !ANONYMOUS_NUMBER.equals(contactPhone.internationalNumber, ignoreCase = true)
                ) {
                    if (isPublicUser) {
                        // remote call and conference call not allowed for external users for non group conversations
                    } else {
                        // remote call
                        if (walkieTalkieAllowed) {
                            if (number != contactPhone.internationalNumber) {
                                optionList.add(ContextAction.WALKIE_TALKIE)
                            }
                        }
                        // conf call
                        if (conferenceCallAllowed) {
                            if (number != contactPhone.internationalNumber) {
                                optionList.add(ContextAction.CONFERENCE_CALL)
                            }
                        }
                    }
                    // FREE_CALL is withheld when phone numbers are in use for a public-user
                    // conversation. Example: freeCallAllowed, isInternationalCallOutEnabled and
                    // isPublicUser all true gives no FREE_CALL; with isPublicUser false it is
                    // added.
                    val isInternationalCallOutEnabled = STWAccountManager.getInstance().usePhoneNumbers(context)
                    if (freeCallAllowed && number != contactPhone.internationalNumber && !(isInternationalCallOutEnabled && isPublicUser)) {
                        optionList.add(ContextAction.FREE_CALL)
                    }
                    // CELLULAR_CALL is offered to public users too. EXTERNAL_CALL below also
                    // reaches public users but additionally needs phone numbers in use and
                    // call-out permission.
                    if (STWCallApi.isCellularCallAllowed(context) && number != contactPhone.internationalNumber) {
                        optionList.add(ContextAction.CELLULAR_CALL)
                    }
                    if (isInternationalCallOutEnabled && number != contactPhone.internationalNumber) {
                        if (STWCallApi.isCallOutAllowed(context)) {
                            optionList.add(ContextAction.EXTERNAL_CALL)
                        }
                    }
                    if (isPublicUser) {
                        // video conferencing and video streaming not allowed for external users for non group conversations
                    } else {
                        // video conferencing
                        if (videoConferencingAllowed) {
                            if (number != contactPhone.internationalNumber) {
                                optionList.add(ContextAction.RESTRICTED_ROOM)
                            }
                        }
                        if (videoCallAllowed) {
                            if (number != contactPhone.internationalNumber)
                                optionList.add(ContextAction.VIDEO_CALL)
                        }
                        if (videoStreamingAllowed) {
                            // Streaming is offered only for phoneType 1 or 2, the same condition
                            // PROCESS_LIST uses.
                            if (number != contactPhone.internationalNumber && (contactPhone.phoneType == 1 || contactPhone.phoneType == 2)) {
                                optionList.add(ContextAction.VIDEO_STREAMING)
                            }
                        }
                        // In this branch the favourite toggle reaches only non-public users whose
                        // contact lacks a mobile phone.
                        if (isPinConversationAllowed) {
                            if (conversation.isFavorite) {
                                optionList.add(ContextAction.REMOVE_FAVORITE)
                            } else {
                                optionList.add(ContextAction.ADD_FAVORITE)
                            }
                        }
                        if (isMyBusinessAllowed && (contactPhone.phoneType == 1 || contactPhone.phoneType == 2)) {
                            optionList.add(ContextAction.PROCESS_LIST)
                        }
                    }
                }
                // This check and the one above exclude each other through hasMobilePhone, so a
                // favourite option is added at most once for type 0.
                if (isMono && hasMobilePhone((conversationContacts!![0]) as STWSingleContact) && isPinConversationAllowed) {
                    if (conversation.isFavorite) {
                        optionList.add(ContextAction.REMOVE_FAVORITE)
                    } else {
                        optionList.add(ContextAction.ADD_FAVORITE)
                    }
                }
            }
            // The user's own contact is fetched suspendingly, which is why this function is
            // suspend.
            2, 1 -> {
                val myContact =
                    STWContactApi.getMyContactSuspended(context) as STWSubscriber?
                val isOnlyMeInTheThread = conversationContacts?.size == 1 && conversationContacts[0] == myContact
                val isExternal = conversation.conversationSubType == 1
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "getAlertOptionForThreadItem"),
                    "THREAD",
                    "isOnlyMeInTheThread =${isOnlyMeInTheThread} - isExternal =$isExternal"
                )
                // Besides the listed cases, subtype 7 and the external subtype 1 also block these
                // options.
                if (!conversation.isActive || isGroupDenyTransmission || conversation.conversationSubType == 7 || isOnlyMeInTheThread || isExternal) {
                    // remote call, conferencing and video streaming not allowed for :
                    // non active conversations
                    // conferencing in deny transmission groups
                    // conversations with one subscriber
                } else {
                    // Walkie-talkie also depends on shouldDisplayPTTOption, which for type 2 hides
                    // it while a PTT group call is active for the conversation id.
                    if (walkieTalkieAllowed && ThreadUtil.shouldDisplayPTTOption(conversation)) {
                        optionList.add(ContextAction.WALKIE_TALKIE)
                    }
                    if (conferenceCallAllowed) {
                        optionList.add(ContextAction.CONFERENCE_CALL)
                    }
                    if (videoConferencingAllowed) {
                        optionList.add(ContextAction.RESTRICTED_ROOM)
                    }
                    if (videoStreamingAllowed) {
                        optionList.add(ContextAction.VIDEO_STREAMING)
                    }
                }
                // External conversations, subtype 1, get no favourite or process option.
                if (isExternal) {
                    // do nothing
                } else {
                    if (isPinConversationAllowed) {
                        if (conversation.isFavorite) {
                            optionList.add(ContextAction.REMOVE_FAVORITE)
                        } else {
                            optionList.add(ContextAction.ADD_FAVORITE)
                        }
                    }
                    // ACCESS_PROCESS_CONVERSATION needs the flag, a non-empty processTemplateIcon
                    // and a process found by the conversation id.
                    if (isMyBusinessAllowed &&
                        !conversation.processTemplateIcon.isNullOrEmpty() &&
                        STWProcessApi.getProcessByUUID(context, conversation.conversationId!!) != null
                    ) {
                        optionList.add(ContextAction.ACCESS_PROCESS_CONVERSATION)
                    }
                }
            }
        }
        // call back initiator option
        if (conversation.conversationSubType == 1) {
            // This holds for any conversation type: subtype 1 with an admin initiator number and
            // free-call permission adds CALL_BACK_INITIATOR last.
            if (!conversation.adminInitiatorNumber.isNullOrEmpty() && freeCallAllowed) {
                optionList.add(ContextAction.CALL_BACK_INITIATOR)
            }
        }
        // Never empty here, because OPEN_CONVERSATION is always added.
        return optionList
    }

    /**
     * Mute options are refused for subtypes 1, 3, 4, 5, 6 and 7. For example, subtype 2 is allowed
     * and subtype 1 is refused. The whole conversation is logged on each call.
     */
    private fun isAllowedMuteUnMuteOptions(conversation: STWConversation): Boolean {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "isAllowedMuteUnMuteOptions"),
            "MESSAGE",
            "conversation = $conversation"
        )
        return !listOf(3, 4, 5, 6, 7, 1).contains(conversation.conversationSubType)
    }


    /**
     * Only an active type 2 conversation whose recipients are exactly one group and no users can
     * be deny-transmission, and then the group's own flag decides. A null conversation, an empty
     * thread id string or any other recipient mix gives false.
     */
    private fun isGroupDeniedTransmission(
        context: Context?,
        stwConversation: STWConversation?
    ): Boolean {
        if (stwConversation == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "isGroupDeniedTransmission"),
                "THREAD",
                "threadItem is null "
            )
            return false
        }
        val isGroupDenyTransmission: Boolean
        if (stwConversation.conversationType == 2 && stwConversation.isActive) {
            if (StringUtils.isEmpty(stwConversation.threadId.toString())) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "isGroupDeniedTransmission"),
                    "THREAD",
                    "thread Id is empty "
                )
                return false
            }
            // Users and groups are fetched separately by thread id string, and both results feed
            // the single-group test below.
            val userInThreads =
                STWMessagingManager.getInstance().getUsersInConversation(context, stwConversation.threadId.toString())
            val groupInThreads =
                STWMessagingManager.getInstance().getGroupsInConversation(context, stwConversation.threadId.toString())
            isGroupDenyTransmission = if (userInThreads.isNullOrEmpty()
                && !groupInThreads.isNullOrEmpty()
                && groupInThreads.size == 1
            ) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "isGroupDeniedTransmission"),
                    "THREAD",
                    "recipientList contains only one group"
                )
                // A null group entry gives false because of the == true comparison.
                groupInThreads[0]?.isGroupDenyTransmission == true
            } else {
                false
            }
        } else {
            isGroupDenyTransmission = false
        }
        return isGroupDenyTransmission
    }

    /**
     * Returns false for null, true for every type other than 2, and for type 2 only when no PTT
     * group call is active for its conversation id.
     */
    private fun shouldDisplayPTTOption(stwConversation: STWConversation?): Boolean {
        if (stwConversation == null) {
            return false
        }
        return if (stwConversation.conversationType == 2) {
            !STWCallManager.getInstance()
                .existActivePTTGroupCallByThreadGroupId(stwConversation.conversationId)
        } else {
            true
        }
    }

    /**
     * Stops the active VoIP session of each conversation in list order; conversations without one
     * are skipped.
     */
    fun stopVoipSessionsIfExist(conversations: ArrayList<STWConversation>) {
        for (conversation in conversations) {
            stopVoipSessionIfExist(conversation)
        }
    }

    /**
     * Looks up the active session by thread id string. When one exists, the call is resolved from
     * the session id and passed to stopCall as returned, possibly null.
     */
    private fun stopVoipSessionIfExist(conversation: STWConversation?) {
        STWCallManager.getInstance().getActiveVoipSessionByThreadId(
            MainApplication.context,
            conversation?.threadId.toString()
        )?.let { session ->
            val call: STWVCall? =
                STWCallManager.getInstance()
                    .getCallWithID(session.sessionId!!)
            STWCallManager.getInstance().stopCall(
                MainApplication.context,
                call
            )
        }
    }


}
