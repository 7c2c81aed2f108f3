/*
 * Announces a group rename as a hidden display message. The header lists the thread's group ids
 * and the other members' numbers in SWTo, and the body carries the new and previous names, a users
 * list from buildGroupUsersList and a group names map from buildGroupNamesJson. Header and body
 * each read groups and phones from ConversationDataProvider separately, keyed by the
 * conversation's thread id.
 */
package app.sip.request2

import app.data.entity.PhonesEntity
import app.conversation.ConversationDataProvider
import app.media.StringUtil
import app.sip.FallbackServerManager
import app.sip.request.BaseRequest
import app.di.PreferenceStore
import account.AccountManager
import database.DatabaseProvider
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class GroupNameUpdateSipRequest(context: Context, private val conversation: STWConversation, private val groupName: String?, private val clientMessageId: String) :
    BaseRequest(context) {

    override fun getRequestCode(): Int {
        return 14
    }

    override fun getProtocolVersion(): Int {
        return 2
    }

    override fun getChannel(): String {
        return "MESSAGE"
    }

    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {

        val threadId = conversation.threadId
        // A null thread id leaves groups and contactsAndGroups null, so no SWTo header is written.
        val groups = threadId?.let { ConversationDataProvider.getGroups(it, context) }

        val groupIDs = groups?.let {
            it.joinToString(",") { group ->

                group.groupId.toString()
            }
        }

        val contactsAndGroups = threadId?.let {
            val phoneNumbers = ConversationDataProvider.getThreadPhones(it, context)

            val currentUserPhoneNumber = AccountManager.getUserName(context)
            val contactPhoneNumbers = phoneNumbers?.filter { contact -> contact.internationalNumber != currentUserPhoneNumber }?.joinToString(",", transform = { contact -> contact.internationalNumber })

            // With no other members the group ids alone are used, which may be null or empty;
            // otherwise ids come first, so groups "7" and numbers "+2" give "7,+2".
            if (contactPhoneNumbers.isNullOrEmpty()) {
                groupIDs
            } else if (!groups.isNullOrEmpty() && !groupIDs.isNullOrEmpty()) {
                "$groupIDs,$contactPhoneNumbers"
            } else {
                contactPhoneNumbers
            }
        }

        headerMap["MessageType"] = "DISPLAY"

        if (contactsAndGroups != null) {
            headerMap["SWTo"] = contactsAndGroups
        }
        headerMap["MessageClientId"] = clientMessageId
        headerMap["MediaType"] = "text"
        headerMap["GroupMessage"] = "true"
    }

    override fun fillBodyParam(jsonBody: JSONObject) {
        try {
            // IsHidden is put first, so the early return for a blank group id still leaves it in
            // the body.
            jsonBody.put("IsHidden", true)
            val groupId = "${conversation.conversationId}"
            val defaultName = conversation.conversationName
            if (StringUtil.isBlank(groupId)) {
                return
            }

            // The thread id is a Number here and is narrowed with toInt for the provider calls.
            val mergedThreadId: Number? = conversation.threadId
            // The thread's groups, member or not (PreferenceStore.getGroupsQuery gives the same rows).
            val group = mergedThreadId?.let { ConversationDataProvider.getGroups(it.toInt(), context) }

            val phoneNumbers = mergedThreadId?.let {
                ConversationDataProvider.getThreadPhones(it.toInt(), context)

            }

            val recipients = buildGroupUsersList(phoneNumbers, group)


            // JSONObject.put with a null value removes the key, so a null groupName or users list
            // leaves that key out of the body.
            jsonBody.put("GroupId", groupId)
            jsonBody.put("GroupName", groupName)
            jsonBody.put("PreviousGroupName", defaultName)
            jsonBody.put("GroupUsersList", recipients)
            val adminInitNumberString = conversation.adminInitiatorNumber
            adminInitNumberString?.let {
                if (it.isNotEmpty())
                    jsonBody.put("AdminInitiator", adminInitNumberString)
            }
            val groupNames = buildGroupNamesJson(group)
            // GroupNames is sent only when at least one group was found.
            if (groupNames.length() != 0) {
                jsonBody.put("GroupNames", groupNames)
            }
        } catch (e: JSONException) {
            Logger.e(Pair.create("GroupNameUpdateRequestKt", "fillBodyParam"), e, "SIP|SIP_REQUEST", "error when trying to fill json bodyMap")
        }
    }

    /**
     * The result is the group ids followed by the other members' numbers, plus the user's own
     * address when the rules below call for it. For example, user +1 with phones [+2] and group 7
     * of which the user is not a member gives "+2", then "+2,+1@<fqdn>", and finally
     * "7,+2,+1@<fqdn>".
     */
    private fun buildGroupUsersList(phoneNumbers: List<PhonesEntity>?, groups: List<STWGroup>?): String? {
        val userName = AccountManager.getUserName(context)
        var groupUsersList = phoneNumbers?.filter { it.internationalNumber != userName }?.joinToString(",", transform = { it.internationalNumber })
        var addAdminFqdn = false
        val adminName: String?
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            // addAdminFqdn is set when the user's number is absent from a non-empty phone list or
            // when there are no phones at all.
            if (phoneNumbers.none { it.internationalNumber == userName }) {
                addAdminFqdn = true
            }
        } else addAdminFqdn = true

        // The own address is added when the user is missing from the contacts: with groups only if
        // the user is a member of none of them, without groups only if there are contacts
        if (addAdminFqdn
                && (if (groups != null && !groups.isEmpty()) groups.none { it.isMember }
                    else phoneNumbers != null && !phoneNumbers.isEmpty())) {

            adminName = "$userName@${FallbackServerManager.getCurrentFQDN()}"

            groupUsersList = if (groupUsersList.isNullOrEmpty()) {
                adminName
            } else {
                "$groupUsersList,$adminName"
            }
        }

        val globalMergedGroupsList = groups?.joinToString(",", transform = { it.groupId.toString() })
        // When the users list is blank it falls back to the joined group ids, or to null when
        // there are no groups.
        if (!StringUtil.isBlank(groupUsersList)) {
            if (groups != null && !groups.isEmpty() && !StringUtil.isBlank(globalMergedGroupsList)) {
                groupUsersList = "$globalMergedGroupsList,$groupUsersList"
            }
        } else {
            groupUsersList = globalMergedGroupsList
        }
        return groupUsersList
    }

    companion object {
        /**
         * @param groups groups whose names are collected
         * @return JSON object mapping each group id to its display name
         */
        fun buildGroupNamesJson(groups: List<STWGroup>?): JSONObject {
            val jsonBody = JSONObject()
            if (groups != null) {
                try {
                    // A later group with the same id overwrites the earlier name, and a
                    // JSONException stops the loop but keeps the names already put.
                    for (group in groups) {
                        jsonBody.put("${group.groupId}", group.displayName)
                    }
                } catch (e: JSONException) {
                    STWLoggerHelper.LOGGER.e(Pair.create("GroupNameUpdateRequestKt", "getGroupNames"), e, "MESSAGING", "an error occurred ")
                }
            }
            return jsonBody
        }
    }

}
