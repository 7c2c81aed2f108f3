package contactutils

import android.content.Context
import android.util.Pair
import app.config5.ContextAction
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import contact.getPhones2

/**
 * The options of one contact, titled with its name: its details first, then, withCallActions,
 * the calls the account's features allow toward it (the rules ThreadUtil applies to the contact
 * of a one-to-one conversation: none toward the user's own number or an anonymous one, and no
 * remote, conference or video call inside an external conversation), then adding it to or
 * removing it from the favorites.
 */
fun getContactOptions(
    context: Context,
    contact: STWContact,
    conversation: STWConversation? = null,
    withCallActions: Boolean = false,
    admins: List<STWSingleContact>? = null
): Pair<String, List<ContextAction>> {
    val options = ArrayList<ContextAction>()
    val isExternalConversation = conversation?.conversationSubType == 1
    if (contact is STWGroup) {
        options.add(ContextAction.CONTACT_GROUP_DETAILS)
        if (withCallActions && !isExternalConversation) addGroupCallActions(context, options)
    } else {
        options.add(ContextAction.CONTACT_DETAILS)
        if (withCallActions) addContactCallActions(context, contact, isExternalConversation, options, true)
    }
    options.add(if (contact.isFavorite) ContextAction.REMOVE_FAVORITE else ContextAction.ADD_FAVORITE)
    if (contact is STWSingleContact && admins != null && conversation?.iAmAdmin == true) addAdminActions(context, contact, admins, options)
    return Pair.create(contact.displayName ?: "", options)
}

/**
 * In a group conversation's participants, an admin (STWConversation.iAmAdmin) may make another participant
 * an admin, or take that right back from one of the conversation's [admins].
 */
private fun addAdminActions(
    context: Context,
    contact: STWSingleContact,
    admins: List<STWSingleContact>,
    options: MutableList<ContextAction>
) {
    val ownNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context)
    val number = getPhones2(contact)?.firstOrNull()?.internationalNumber ?: return
    val adminNumbers = admins.mapNotNull { getPhones2(it)?.firstOrNull()?.internationalNumber }
    if (number == ownNumber) return
    options.add(if (number in adminNumbers) ContextAction.REMOVE_ADMIN else ContextAction.ADD_ADMIN)
}

/**
 * The calls that can be started toward several contacts at once (the group call rules of
 * ThreadUtil), titled with their names; a list of one contact gets that contact's options.
 */
fun getContactsOptions(
    context: Context,
    contacts: List<STWContact>,
    withCallActions: Boolean
): Pair<String, List<ContextAction>> {
    if (contacts.size == 1) return getContactOptions(context, contacts[0], null, withCallActions)
    val options = ArrayList<ContextAction>()
    if (withCallActions) addGroupCallActions(context, options)
    return Pair.create(contacts.joinToString(", ") { it.displayName ?: "" }, options)
}

/**
 * The calls that can be started toward these contacts, titled with their names: toward one
 * contact the calls its phone allows (getContactOptions' call actions), toward several or none
 * (the thread list's call button) the group calls; isExternalConversation drops the calls an
 * external conversation does not allow.
 */
fun getListCallOptions(
    context: Context,
    contacts: List<STWContact>?,
    isExternalConversation: Boolean = false
): Pair<String, List<ContextAction>> {
    val options = ArrayList<ContextAction>()
    val contact = contacts?.singleOrNull()
    if (contact != null && contact !is STWGroup) {
        addContactCallActions(context, contact, isExternalConversation, options, false)
    } else if (!isExternalConversation) {
        addGroupCallActions(context, options)
    }
    // The thread list's call button (no contacts) also opens the dialer when calls out are allowed.
    if (contacts == null && STWCallApi.isCallOutAllowed(context)) options.add(ContextAction.OPEN_DIALER)
    // ... and the meeting rooms (CreateMeetingRoomActivity) when the organization allows them.
    if (contacts == null && STWCallApi.isMeetingRoomAllowed(context)) options.add(ContextAction.MEETING_ROOM)
    return Pair.create(contacts?.joinToString(", ") { it.displayName ?: "" } ?: "", options)
}

/** The calls toward one contact's first phone; withProcessList adds its process list. */
private fun addContactCallActions(
    context: Context,
    contact: STWContact,
    isExternalConversation: Boolean,
    options: MutableList<ContextAction>,
    withProcessList: Boolean
) {
    val phone = getPhones2(contact as? STWSingleContact)?.firstOrNull()
    val ownNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context)
    if (phone == null || phone.internationalNumber == ownNumber ||
        "anonymous".equals(phone.internationalNumber, ignoreCase = true)
    ) return
    val usePhoneNumbers = STWAccountManager.getInstance().usePhoneNumbers(context)
    if (!isExternalConversation) {
        if (STWCallApi.isWalkieTalkieAllowed(context)) options.add(ContextAction.WALKIE_TALKIE)
        if (STWCallApi.isConferenceCallAllowed(context)) options.add(ContextAction.CONFERENCE_CALL)
    }
    if (STWCallApi.isVoipCallAllowed(context) && !(usePhoneNumbers && isExternalConversation)) {
        options.add(ContextAction.FREE_CALL)
    }
    if (STWCallApi.isCellularCallAllowed(context)) options.add(ContextAction.CELLULAR_CALL)
    if (usePhoneNumbers && STWCallApi.isCallOutAllowed(context)) options.add(ContextAction.EXTERNAL_CALL)
    if (!isExternalConversation) {
        if (STWCallApi.isVideoConferencingAllowed(context)) options.add(ContextAction.RESTRICTED_ROOM)
        if (STWCallApi.isVoipVideoAllowed(context)) options.add(ContextAction.VIDEO_CALL)
        // Video streaming and the process list are only for phone types 1 and 2.
        val streamablePhone = phone.phoneType == 1 || phone.phoneType == 2
        if (STWCallApi.isShareVideoStreamingAllowed(context) && streamablePhone) {
            options.add(ContextAction.VIDEO_STREAMING)
        }
        if (withProcessList && STWMyBusinessSettingsApi.isMyBusinessAllowed(context) && streamablePhone) {
            options.add(ContextAction.PROCESS_LIST)
        }
    }
}

private fun addGroupCallActions(context: Context, options: MutableList<ContextAction>) {
    if (STWCallApi.isWalkieTalkieAllowed(context)) options.add(ContextAction.WALKIE_TALKIE)
    if (STWCallApi.isConferenceCallAllowed(context)) options.add(ContextAction.CONFERENCE_CALL)
    if (STWCallApi.isVideoConferencingAllowed(context)) options.add(ContextAction.RESTRICTED_ROOM)
    if (STWCallApi.isShareVideoStreamingAllowed(context)) options.add(ContextAction.VIDEO_STREAMING)
}
