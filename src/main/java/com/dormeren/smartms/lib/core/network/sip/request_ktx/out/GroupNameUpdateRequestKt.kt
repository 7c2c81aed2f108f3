/*
 * Builds a SIP MESSAGE announcing that a group conversation was renamed: the headers carry the
 * recipients and the JSON body carries the group id, new and previous names, member list, admin
 * and group display names. Header and body are filled by separate SipMessage overrides, and each
 * one reads the conversation's contact groups and participants from the database by thread id on
 * its own. Recipient strings put group entries ("group:<id>") before participant addresses
 * ("<number>@<current FQDN>"), leaving out the signed-in user. getGroupUserList and getGroupNames
 * turn those lookups into the body's member list and its group-name map.
 */
package com.dormeren.smartms.lib.core.network.sip.request_ktx.out

import ac.ConversationParticipant
import android.content.Context
import android.util.Pair
import cd.SessionHolder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.logger.Logger
import ef.CustomHandle
import app.util.StringUtils
import database.DatabaseProvider
import org.json.JSONException
import org.json.JSONObject
import qf.SipMessage
import ub.GroupQueries

/**
 * Holds the conversation being renamed, the new name, and the client id that is echoed in the
 * MessageClientId header.
 */
class GroupNameUpdateRequestKt(context: Context,
                               val conversation: STWConversation,
                               val groupName: String,
                               val messageClientId: String
) : SipMessage(context) {


    /**
     * Fixed request code, category and SIP method returned for this message type.
     */
    override fun getRequestCode(): Int {
        return 14
    }

    override fun getCategory(): Int {
        return 2
    }

    override fun getMethod(): String {
        return "MESSAGE"
    }

    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {
        // A null threadId skips the lookup and leaves groups null, while an empty group list gives
        // an empty string rather than null.
        val groupList = conversation.threadId?.let {
            DatabaseProvider.getDatabase(mContext).groupDao().getGroupEntities(
                GroupQueries.getGroupsQuery(it))
                ?.map { groupEntity -> STWGroup(groupEntity) }
        }
        val groups = groupList?.joinToString(",") { "group:${it.groupId}" }

        val participants = conversation.threadId?.let {
            DatabaseProvider.getDatabase(mContext).participantDao().getParticipants(mContext, it)
        }
        val userNumber = SessionHolder.getUserNumber(mContext)
        // Drops the signed-in user so the sender is not addressed. For example, participants 100
        // and the user's own 200 give "100@<fqdn>".
        val to = participants?.filter { it.number != userNumber }
                ?.joinToString(",") { "${it.number}@${CustomHandle.getInstance().currentFQDN}" }
        // Turns an empty participant string into null so the next step treats "no other
        // participants" as one case.
        val matchingGroups = if (to.isNullOrEmpty()) {
            null
        } else {
            to
        }

        // Groups come first: "group:7" and "100@x" give "group:7,100@x". With no groups, only the
        // participants are used. With no participants, the group string is used, even if it is
        // empty.
        val swTo = if (matchingGroups.isNullOrEmpty()) {
            groups
        } else {
            groups.takeUnless { it.isNullOrEmpty() }?.let { "$it,$matchingGroups" } ?: matchingGroups
        }

        headerMap["MessageType"] = "DISPLAY"
        // SWTo is left out only when there are no other participants and the group lookup gave
        // null. An empty group string is still written.
        if (swTo != null) {
            headerMap["SWTo"] = swTo
        }
        headerMap["MessageClientId"] = messageClientId
        headerMap["MediaType"] = "text"
        headerMap["GroupMessage"] = "true"
    }

    override fun fillBodyParam(bodyMap: JSONObject) {
        try {
            // IsHidden is written before the group check, so it is present even when the group
            // fields are skipped.
            bodyMap.put("IsHidden", true)
            val conversationGId = conversation.conversationId.toString()
            val conversationName = conversation.conversationName
            if (!StringUtils.isEmpty(conversationGId)) { // if it is a group
                val threadId = conversation.threadId

                val contactGroups = threadId?.let {
                    DatabaseProvider.getDatabase(mContext).groupDao().getGroupEntities(
                        GroupQueries.getGroupsQuery(it))
                        ?.map { groupEntity -> STWGroup(groupEntity) }
                }

                val participants: List<ConversationParticipant>? = conversation.threadId?.
                let { DatabaseProvider.getDatabase(mContext).participantDao().getParticipants(mContext, it) }
                bodyMap.put("GroupId", conversationGId)
                bodyMap.put("GroupName", groupName)
                // GroupName is the new name passed in. PreviousGroupName is the name the
                // conversation holds when the body is filled.
                bodyMap.put("PreviousGroupName", conversationName)
                bodyMap.put("GroupUsersList", getGroupUserList(participants, contactGroups))
                val conversationAdmin = conversation.adminInitiatorNumber
                if (!conversationAdmin.isNullOrEmpty()) {
                    bodyMap.put("AdminInitiator", conversationAdmin)
                }
                val groupNames = getGroupNames(contactGroups)
                // An empty group-name map is left out instead of being sent as an empty object.
                if (groupNames.length() != 0) {
                    bodyMap.put("GroupNames", groupNames)
                }
            }
        } catch (e: JSONException) {
            // A JSON error stops the filling. Fields already put stay in the body, and the error
            // is only logged.
            Logger.e(Pair.create("GroupNameUpdateRequestKt", "fillBodyParam"), e, "SIP|SIP_REQUEST",
                "error when trying to fill json bodyMap")
        }

    }

    /**
     * Convert collection of contact groups to a json object mapping group id to display name
     *
     * @param contactGroups
     * @return json object of groups
     */
    fun getGroupNames(contactGroups: List<STWGroup>?): JSONObject {
        val `object` = JSONObject()
        if (contactGroups != null) {
            try {
                for (contactGroup in contactGroups) {
                    // Keys are group ids as strings. A repeated id overwrites the earlier display
                    // name, and an exception ends the loop, returning the entries added so far.
                    `object`.put(contactGroup.groupId.toString(), contactGroup.displayName)
                }
            } catch (e: JSONException) {
                STWLoggerHelper.LOGGER.e(Pair.create("GroupNameUpdateRequestKt", "getGroupNames"), e,
                    TAG_MESSAGING, "an error occurred ")
            }
        }
        return `object`
    }

    /**
     * Compute member list for group
     *
     * @param conversationParticipants
     * @param contactGroups
     * @return list of members
     */
    fun getGroupUserList(conversationParticipants: List<ConversationParticipant>?, contactGroups: List<STWGroup>?): String? {
        // Starts from the other participants' addresses, as in the SWTo header, then may append
        // the user's own address and put group entries in front.
        val userNumber = SessionHolder.getUserNumber(mContext)
        // list of numbers
        var jsonArray: String? =
            conversationParticipants?.filter { it.number != userNumber }
                ?.joinToString(",") { "${it.number}@${CustomHandle.getInstance().currentFQDN}" }

        // initialize a boolean variable to check if current group contains user
        var contains = false
        // If the signed-in user is found among the participants, their address is never appended.
        if (conversationParticipants != null) {
            for (string in conversationParticipants) {
                if (string.number == userNumber) {
                    contains = true
                    break
                }
            }
        }
        // if current group does not contain the current user, we insert him in the list of participants
        if (!contains) {
            val domainName = CustomHandle.getInstance().currentFQDN
            var containsSwGroup = false
            // When groups exist, the user is appended only if isMember is false for every group.
            if (!contactGroups.isNullOrEmpty()) {
                for (contactGroup in contactGroups) {
                    if (contactGroup.isMember) {
                        containsSwGroup = true
                        break
                    }
                }

                // if current user is not a member of any group
                if (!containsSwGroup) {
                    // insert current number to user list
                    if (!jsonArray.isNullOrEmpty()) {
                        jsonArray += ","
                    }
                    jsonArray += userNumber + "@" + domainName
                }
            } else if (!conversationParticipants.isNullOrEmpty()) {
                // no contact groups, append the current number to the participants list
                if (!jsonArray.isNullOrEmpty()) {
                    jsonArray += ","
                }
                jsonArray += userNumber + "@" + domainName
            }
        }
        // add contactGroups
        val groups = contactGroups?.joinToString(",") { "group:${it.groupId}" }
        // Example: participants 100 and 300, user 200 not among them and no groups, gives
        // "100@x,300@x,200@x". With group 7 and the user a member, it gives "group:7,100@x,300@x".
        // An empty participant part returns only the group string, which is null when
        // contactGroups is null.
        jsonArray = if (StringUtils.isEmpty(jsonArray)) {
            //keep only the groups
            groups
        } else {
            if (!contactGroups.isNullOrEmpty() && !StringUtils.isEmpty(groups)) {
                groups + "," + jsonArray
            } else {
                //keep only the participants without groups
                jsonArray
            }

        }
        return jsonArray
    }

    companion object {
        /**
         * Log tag used by getGroupNames.
         */
        private const val TAG_MESSAGING = "MESSAGING"
    }

}
