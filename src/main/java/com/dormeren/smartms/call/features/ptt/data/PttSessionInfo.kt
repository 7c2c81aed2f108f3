package com.dormeren.smartms.call.features.ptt.data

import android.text.TextUtils
import app.callstate.RecipientIdentity
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import java.util.TreeSet

/**
 * A PTT call request: the arguments STWCallApi.startPTTCall / joinPTTCall / joinBroadcastCall and
 * STWEmergencyApi.startEmergencyCall take (built by CallViewModelProvider from the start intent); the group
 * call repository reads it as the called thread (key) and recipients.
 */
data class PttSessionInfo(
    val threadId: Int? = null,
    val participants: List<STWRecipient>? = null,
    val priority: Int = 2,
    val channelName: String? = null,
    val isEmergencyChannel: Boolean = false,
    val isBroadcastChannel: Boolean = false,
    val forJoin: Boolean = false,
    val onlyAvailableRecipient: Boolean = false,
    val floorRequestOnInvite: Boolean = false,
    val emergencyRecipientType: Int? = null
) : RecipientIdentity(threadId, participants, priority) {

    /** The thread id, else the distinct sorted participants ("group:<id>" for groups), comma separated. */
    override fun displayName(): String = threadId?.toString()
        ?: participants?.let { list ->
            TextUtils.join(",", TreeSet(list.map {
                if (it is STWRecipientSingle) it.internationalNumber else "group:" + (it as STWRecipientGroup).groupId
            }))
        }
        ?: ""
}
