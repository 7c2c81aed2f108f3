/*
 * Builds one of two SIP service requests on the MESSAGE channel with protocol version 2, chosen by
 * the constructor used and recorded in kind. The String constructor (kind 0) makes an
 * EmergencyAlertAcknowledged message with request code 11, whose body carries the string as
 * MessageClientId. The STWConversation constructor (kind 1) makes a CloseConversation message with
 * code 39. Its body holds the conversation id and the current phone's number, and its SwTo header
 * lists group members and the other thread participants, or a shared channel id instead. Each fill
 * method casts payload back according to kind.
 */
package app.sip.request

import account.AccountManager
import android.content.Context
import android.util.Pair
import app.conversation.ConversationDataProvider
import app.dispatch3.SwitchMapFunction
import app.media.StringUtil
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import org.json.JSONException
import org.json.JSONObject

class ConversationRequest3 : BaseRequest {

    /**
     * Holds either the SIP string or the STWConversation, and kind tells the fill methods which
     * cast to apply.
     */
    private val payload: Any?

    private val kind: Int

    constructor(context: Context?, sipRequest: String?) : super(context) {
        kind = 0
        this.payload = sipRequest
    }

    constructor(context: Context, request: STWConversation?) : super(context) {
        kind = 1
        this.payload = request
    }

    public override fun getProtocolVersion(): Int {
        return when(kind){
            0 -> 2
            else -> 2
        }
    }

    public override fun getRequestCode(): Int {
        return when(kind){
            0 -> 11
            else -> 39
        }
    }

    override fun getChannel(): String {
        return when(kind){
            0 -> "MESSAGE"
            else -> "MESSAGE"
        }
    }

    override fun fillBodyParam(json: JSONObject) {

        val method = "fillBodyParam"

        when(kind){
            0 -> {
                val sipRequest = payload as String?

                if (StringUtil.isBlank(sipRequest)) return

                // A null or blank string returns before this point, so the body then carries no
                // MessageClientId.
                try {
                    json.put("MessageClientId", sipRequest)
                } catch (e: JSONException) {
                    Logger.e(Pair("EmergencyAlertAcknowledgedRequest", method), "SIP", e.message)
                }

            }
            else -> {
                val conversationRequest = payload as STWConversation
                try {
                    json.put(
                        "ThreadId",
                        conversationRequest.conversationId
                    )

                    // AdminMsisdn is the current device's international number and is added only
                    // when it is not blank; a failure there does not remove the ThreadId already
                    // put.
                    val me = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(SdkEnvironment.sdkState.context)

                    val myPhone = me?.internationalNumber

                    if (!StringUtil.isBlank(myPhone)) {
                        try {
                            json.put("AdminMsisdn", myPhone)
                        } catch (e: JSONException) {
                            Logger.e(Pair("CloseConversationRequestKt", method), e, "SIP|SIP_REQUEST", "Error")
                        }
                    }

                } catch (e: JSONException) {
                    Logger.e(Pair("CloseConversationRequestKt", method), e, "SIP|SIP_REQUEST", "Error")
                }

            }
        }
    }

    override fun fillHeaderParam(headerMap: MutableMap<String?, String?>) {


        when(kind) {
            0 -> {
                headerMap["messagetype"] = "SERVICE"
                headerMap["servicemessagetype"] = "EmergencyAlertAcknowledged"
            }
            else -> {
                headerMap["messagetype"] = "SERVICE"
                headerMap["servicemessagetype"] = "CloseConversation"
                val conversationRequest = payload as STWConversation
                var groupsMemberMsisdns: String? = null

                val threadId = conversationRequest.threadId

                // threadId is parsed with toInt(). A null threadId skips both lookups, which
                // leaves both the participants and the groups null.
                val phonesEntities = threadId?.toInt()?.let {
                    ConversationDataProvider.getThreadPhones(it, context)
                }

                val groups = conversationRequest.threadId?.toInt()?.let {
                    ConversationDataProvider.getGroups(
                        it,
                        context
                    )
                }

                groups?.let {
                    // Each group is rendered by SwitchMapFunction(23) and joined with commas. An
                    // empty but non-null group list yields an empty string here rather than null.
                    groupsMemberMsisdns = it.joinToString(",", transform = SwitchMapFunction(23) as (Any?) -> CharSequence)
                }

                val userName = AccountManager.getUserName(context)

                // participants of the thread other than the current user
                val joinUsers = phonesEntities?.let {
                    // Entries whose international number equals the account user name are dropped,
                    // so the user is not addressed.
                    it.filter { phoneItem -> phoneItem.internationalNumber != userName }
                        .joinToString(",", transform = SwitchMapFunction(24) as (Any?) -> CharSequence)
                }

                if (!joinUsers.isNullOrEmpty())
                    // Groups and participants are joined when both are present, so a group part G
                    // and participants A,B give "G,A,B". With no participants the group string
                    // stands alone. With an empty group list and no participants the empty string
                    // is kept, so SwTo is then written as empty.
                    groupsMemberMsisdns = if (!groups.isNullOrEmpty() && !groupsMemberMsisdns.isNullOrEmpty())
                        "$groupsMemberMsisdns,$joinUsers"
                    else
                        joinUsers
                // SwTo is left unset when there are no groups and no other participants, since
                // groupsMemberMsisdns is still null then.
                groupsMemberMsisdns?.let { headerMap["SwTo"] = it }

                // a shared channel is addressed by its own id

                val singleRecipients = conversationRequest.sharedChannelID

                if (singleRecipients != null) {
                    headerMap["ConversationSubtype"] = "channel-invitation"
                    // This is written after the participant list, so a shared channel id replaces
                    // any SwTo built above.
                    headerMap["SwTo"] = singleRecipients
                }

            }
        }




    }

}
