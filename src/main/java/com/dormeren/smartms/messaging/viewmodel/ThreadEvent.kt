/*
 * Defines a closed set of events that a receiver can match exhaustively with a when expression;
 * three of them carry a conversation that may be null.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

// User interactions on thread items and the VoIP call bottom bar
sealed class ThreadEvent {
    data class OnThreadItemClicked(val context: Context, val conversation: STWConversation?) :
        ThreadEvent()

    data class OnThreadItemLongPress(val context: Context, val conversation: STWConversation?) :
        ThreadEvent()

    /**
     * Unlike the click and long-press events, this one carries no Context.
     */
    data class OnThreadItemJoinCallButtonClicked(val conversation: STWConversation?) :
        ThreadEvent()

    /**
     * One shared instance, since this event carries no data.
     */
    object OnVoIPCallBottomBarButtonClicked : ThreadEvent()
}
