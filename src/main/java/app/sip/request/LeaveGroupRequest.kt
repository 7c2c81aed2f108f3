/*
 * Builds one of two SIP service requests on the MESSAGE channel with protocol version 2, selected
 * by the constructor and kept in kind. Kind 0 (request code 15) is a GroupQuit. It looks up the
 * thread by conversationId, puts its group id, the removed number and the admin initiator in the
 * body, and addresses SWTo to the thread's groups and remaining phone participants. Kind 1 (code
 * 26) is a SubscriberDataUpdateRequest with an empty body, whose header carries the request id and
 * an SWTo list built from STWRecipient objects. target holds a String or a List depending on kind.
 */
package app.sip.request

import android.content.Context
import android.util.Pair
import app.media.CommonUtil
import app.media.RecipientUtil
import app.media.StringUtil
import app.sip.FallbackServerManager
import app.sorting.SwitchComparator
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class LeaveGroupRequest : BaseRequest {

    private val kind: Int

    /**
     * For kind 1 this holds the request id, which is sent as the RequestId header.
     */
    private var conversationId: String? = null

    private var target: Any? = null

    constructor(
        context: Context?,
        conversationId: String?,
        target: String?
    ) : super(context) {
        val method = "LeaveGroupRequest"
        kind = 0
        // A null conversationId is logged and the constructor stops, leaving conversationId and
        // target null while kind is already 0.
        if (conversationId == null) {
            Logger.e(
                Pair(method, method),
                "SIP|SIP_REQUEST",
                "conversationId is null"
            )
            return
        }
        this.conversationId = conversationId
        this.target = target
    }

    constructor(context: Context, requestId: String, target: List<STWRecipient>?) : super(context) {
        kind = 1
        this.conversationId = requestId
        this.target = target
    }

    public override fun getProtocolVersion(): Int {
        return when(this.kind){
            0 -> 2
            else -> 2
        }
    }

    public override fun getRequestCode(): Int {
        return when(kind){
            0 -> 15
            else -> 26
        }
    }

    override fun getChannel(): String {
        return when(kind){
            0 -> "MESSAGE"
            else -> "MESSAGE"
        }
    }

    override fun fillBodyParam(jsonBodyObj: JSONObject) {
        val method = "fillBodyParam"

        when(kind) {
            0 -> {
                val thread: ThreadItem
                try {
                    // A missing thread returns with an empty body. A JSONException on GroupId also
                    // stops here, so RemovedMsisdn and AdminInitiator are then not added.
                    thread = ThreadDataProvider.getInstance().getThreadById(conversationId) ?: return
                    jsonBodyObj.put("GroupId", thread.groupId)
                } catch (e: JSONException) {
                    Logger.e(Pair("LeaveGroupRequest", method), e, "SIP|SIP_REQUEST", "Error!")
                    return
                }
                val userName = target as String?
                try {
                    // RemovedMsisdn is added only for a non-null, non-empty target, and
                    // AdminInitiator only when the thread's value is not blank.
                    if (userName != null && !userName.isEmpty()) {
                        jsonBodyObj.put("RemovedMsisdn", userName)
                    }

                    val leaderName = thread.adminInitiator
                    if (!StringUtil.isBlank(leaderName)) {
                        jsonBodyObj.put("AdminInitiator", leaderName)
                    }
                } catch (e: JSONException) {
                    Logger.e(Pair("LeaveGroupRequest", method), e, "SIP|SIP_REQUEST", "Error!")
                }
            }
            else -> fillUnusedParam(jsonBodyObj)
        }
    }

    override fun fillHeaderParam(headerMap: MutableMap<String?, String?>) {

        when(kind){
            0 -> {
                headerMap["messagetype"] = "SERVICE"
                // When the thread is missing, the header is left without recipients and returns
                // early, as fillBodyParam does in the same case.
                val thread = ThreadDataProvider.getInstance().getThreadById(conversationId) ?: return
                val groupId = thread.groupContactIds
                var groupIdentifier: String? = null
                // The thread's group contact ids are resolved to contact items and joined into
                // groupIdentifier, which stays null when the lookup returns null.
                val contactItems = CommonUtil.getContactItems(context, groupId)
                if (contactItems != null) {
                    groupIdentifier = RecipientUtil.joinGroupIds(contactItems)
                }
                // complete for the single chats contacts / msisdns
                val listMsisdn = StringUtil.splitToList(thread.recipientIds, " ")
                // recipientIds is a space-separated list of numbers, resolved to phone items
                // before the current phone's number is taken out.
                var col: List<PhoneItem>? = PhoneDataProvider.getInstance().getOrCreatePhonesByNumbers(
                    context,
                    listMsisdn
                )
                val me = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
                val myPhone = me?.internationalNumber
                if (me != null) {
                    col = RecipientUtil.removePhoneItemsByNumber(myPhone, col)
                }
                val col2 = if (me != null && thread.threadType != 0 && col != null) {
                    RecipientUtil.removePhoneItemsByNumber(myPhone, col)
                } else {
                    col
                }
                val singleChatParticipants = RecipientUtil.getPhoneNumbersWithFqdnSeparated(col2)
                var conversationParticipants = groupIdentifier
                // Group ids come first when both parts exist, so groups G and singles S give
                // "G,S". Blank singles leave groupIdentifier as it is, which may be null. Without
                // contact items or with a blank groupIdentifier, the singles stand alone.
                if (!StringUtil.isBlank(singleChatParticipants)) {
                    if (!contactItems.isNullOrEmpty()
                        && !StringUtil.isBlank(groupIdentifier)
                    ) {
                        conversationParticipants = groupIdentifier + "," + singleChatParticipants
                    } else {
                        conversationParticipants = singleChatParticipants
                    }
                }
                headerMap["SWTo"] = conversationParticipants
                headerMap["servicemessagetype"] = "GroupQuit"
            }
            else -> {

                headerMap["messagetype"] = "SERVICE"
                headerMap["servicemessagetype"] =
                    "SubscriberDataUpdateRequest"
                headerMap["RequestId"] = conversationId

                val identifierList = target as List<STWRecipient>?

                val identifiers: String =
                    if (identifierList?.isNotEmpty() == true) {
                        // The current FQDN is read once and used for single recipients that have
                        // no fqdn of their own.
                        val defaultFQDN = FallbackServerManager.getCurrentFQDN()
                        // Recipients are ordered by SwitchComparator(4) before formatting, so the
                        // SWTo order follows that comparator rather than the input list.
                        identifierList.sortedWith(
                            SwitchComparator(
                                4
                            )
                        ).mapNotNull {
                            var id: String? = null
                            // A single recipient becomes number@fqdn and a group becomes
                            // group:<id>. Any other recipient type leaves id null and is dropped
                            // by mapNotNull. For example, a single +100 without fqdn and group 7
                            // give "+100@<current FQDN>,group:7", in comparator order.
                            if (it is STWRecipientSingle) {
                                id = if (it.fqdn == null) {
                                    "${it.internationalNumber}@$defaultFQDN"
                                } else
                                    "${it.internationalNumber}@${it.fqdn}"
                            } else if (it is STWRecipientGroup) {
                                id = ("group:" + it.groupId)
                            }
                            id
                        }.joinToString(",")
                    } else ""


                if (identifiers.isNotEmpty()) {
                    headerMap["SWTo"] = identifiers
                }

                Logger.d(
                    Pair("SubscriberDataUpdateRequestKt", "fillHeaderParam"),
                    "GEOLOCATION_WHERE_ARE_YOU",
                    "header map $headerMap"
                )
            }
        }

    }

    private fun fillUnusedParam(jsonBodyObject: JSONObject) {}
}
