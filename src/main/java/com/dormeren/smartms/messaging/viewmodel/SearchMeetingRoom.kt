/*
 * Posts a link to the chosen meeting room into the current conversation.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

suspend fun MessageActivityViewModel.sendMeetingRoomLinkToConversation(context: Context, selectedRoom: STWMeetingRoom) {
    // Without a conversation nothing is sent, and the API result is ignored.
    conversation?.let { currentConversation ->
        STWMessagesApi.sendMeetingRoomLink(context, currentConversation.threadId, selectedRoom,
                null, null)
    }
}
