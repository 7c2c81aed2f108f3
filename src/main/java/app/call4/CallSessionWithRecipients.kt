package app.call4

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.network.voip.STWVCall

abstract class CallSessionWithRecipients(
    context: Context,
    callInfo: ConversationParams,
    callback: ContactSearchCallback?,
) : BaseCallSession(context, callInfo, callback) {

    fun hasSameRecipient(existingCalls: List<STWVCall>): Boolean {
        return if (hasSingleRecipient()) {
            val call = existingCalls.firstOrNull { it.groupId == null }
            isRecipientInCall(call, getSingleRecipient())
        } else {
            var recipientList: ArrayList<STWRecipient>? = null
            val call = existingCalls.firstOrNull { !it.iAmOnHold() }
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioSessionImp", "checkSameRecipient"),
                "VOIP",
                " existingCall  $call / m'i on hold ? = ${call?.iAmOnHold()}"
            )
            if (call != null) {
                val conversation = callInfo.conversation
                if (conversation != null) {
                    // A thread id match returns true at once. A mismatch falls through to false
                    // without looking at participants.
                    if (conversation.threadId == call.threadId) {
                        return true
                    }
                } else {
                    callInfo.participants?.also {
                        // Groups map by groupId, subscribers by their phone, and external contacts
                        // by their first phone. Entries lacking these are dropped, so three
                        // participants with one missing phone yield two recipients.
                        recipientList = it.mapNotNull { recipient ->
                            when (recipient) {
                                is STWGroup -> recipient.groupId?.let {
                                    STWRecipientGroup(it, recipient.displayName)
                                }

                                is STWSubscriber -> recipient.phone?.let {
                                    STWRecipientSingle(it.internationalNumber, it.fqdn)
                                }

                                is STWExternalContact -> recipient.phones?.firstOrNull()?.let {
                                    STWRecipientSingle(it.internationalNumber, it.fqdn)
                                }

                                else -> null
                            }
                        } as ArrayList<STWRecipient>
                    }
                    // With no participants the list stays null, so the result is false.
                    return recipientList?.let { call.checkSameRecipient(it) } ?: false
                }
            }
            return false
        }
    }

    final override suspend fun checkGroupDenied(): Boolean {
        // Pinned requests are never denied. Otherwise the answer comes from isAnyGroupDenied for
        // this session.
        return if (callInfo.pinned) false else isAnyGroupDenied(this)
    }
}
