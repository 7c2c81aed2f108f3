/*
 * Builds the SIP service message that closes a conversation. The body carries the conversation id
 * and, when known, the admin's international number. The headers name the close action and a SwTo
 * recipient list taken from the thread's groups and participants in the local database, with the
 * current user left out.
 */
package com.dormeren.smartms.lib.core.network.sip.request_ktx.out

import android.content.Context
import android.util.Pair
import connectivity.ConnectivityChecker
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.logger.Logger
import domainconfig.DomainConfig
import core.SdkEnvironment
import app.util.StringUtils
import database.DatabaseProvider
import org.json.JSONException
import org.json.JSONObject
import repository.PhoneItemRepository
import sip.SipMessage
import dao.GroupQueries

class CloseConversationRequestKt(context: Context, private val conversation: STWConversation) :
    SipMessage(context) {

    /**
     * Each JSON put has its own catch, so a failure adding AdminMsisdn is logged without losing
     * ThreadId; the outer catch covers ThreadId itself.
     */
    override fun fillBodyParam(bodyMap: JSONObject) {
        try {
            bodyMap.put("ThreadId", conversation.conversationId)
            val fromPhoneNumber = PhoneItemRepository.getInstance().getPhoneItem(SdkEnvironment.sdkState.context)?.internationalNumber
            if (!StringUtils.isEmpty(fromPhoneNumber)) {
                try {
                    bodyMap.put("AdminMsisdn", fromPhoneNumber)
                } catch (e: JSONException) {
                    Logger.e(Pair.create("CloseConversationRequestKt", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error")
                }

            }
        } catch (e: JSONException) {
            Logger.e(Pair.create("CloseConversationRequestKt", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error")
        }

    }

    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {
        headerMap["messagetype"] = "SERVICE"
        headerMap["servicemessagetype"] = "CloseConversation"
        val threadId = conversation.threadId

        // Both lookups run only when threadId is non-null; otherwise both lists stay null.
        val recipientParticipants = threadId?.let {
            DatabaseProvider.getInstance(mContext).participantDao().getParticipants(
                mContext,
                it.toInt()
            )
        }
        val recipientGroups : List<STWGroup>? = threadId?.let {
            DatabaseProvider.getInstance(mContext).groupDao().getGroups(
                GroupQueries.getGroupsQuery(it.toInt())
            )?.map { STWGroup(it) }
        }

        // Each group becomes "group:<id>"; an empty group list yields an empty string, not null.
        var businessGroupTo = recipientGroups?.joinToString(",") { "group:${it.groupId}" }
        val userId = ConnectivityChecker.SessionHolder.getUserId(mContext)
        // Other participants of the thread, addressed on the current domain
        val swTo = recipientParticipants?.filter { it.userId != userId }?.joinToString(",") {
            "${it.userId}@${DomainConfig.getInstance().currentFQDN}"
        }

        // Example: groups 7 and 9 plus participant bob give "group:7,group:9,bob@<fqdn>"; with no
        // groups the value is just the participant list.
        if (!swTo.isNullOrEmpty()) {
            businessGroupTo = if (recipientGroups.isNullOrEmpty() || businessGroupTo.isNullOrEmpty()) {
                swTo
            } else {
                "$businessGroupTo,$swTo"
            }
        }

        // SwTo is left out when no groups list and no other participants were found (e.g. no thread id)
        businessGroupTo?.let { headerMap["SwTo"] = it }
    }

    /**
     * The service code, message type and priority are the same for every close request, whatever
     * the conversation.
     */
    override fun getServiceCode(): Int {
        return 39
    }

    override fun getMessageType(): String {
        return "MESSAGE"
    }

    override fun getPriority(): Int {
        return 2
    }
}
