package com.dormeren.smartms.call.features.videostream.data

import app.callstate.CallLabel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle

/**
 * A video streaming call request, the call info VideoStreamRepository.requestCallInfo receives:
 * the recipients the stream is sent to (shaped as the PTT request, PttSessionInfo).
 */
data class VideoStreamInfo(
    val participants: List<STWRecipient>? = null
) : CallLabel() {

    /** The distinct sorted recipients ("group:<id>" for groups), comma separated. */
    override fun displayName(): String = participants?.map {
        if (it is STWRecipientSingle) it.internationalNumber else "group:" + (it as STWRecipientGroup).groupId
    }?.toSortedSet()?.joinToString(",") ?: ""
}
