/*
 * Models the item clicks of a conversation options dialog as events, with one type per option.
 * Each nested type extends ThreadEvent rather than the enclosing sealed class, so they are handled
 * as ThreadEvent values, and this class only groups them by name.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context

sealed class ConversationOptionDialogEvent {

    /**
     * Objects carry no payload, so every click of this item yields the same singleton instance.
     */
    object OnOpenConversationDialogItemClicked : ThreadEvent()

    object OnMarkAsReadDialogItemClicked : ThreadEvent()

    /**
     * Data class equality includes the Context, so two such events are equal only when their
     * Contexts are equal.
     */
    data class OnMuteConversationDialogItemClicked(val context: Context) : ThreadEvent()

    data class OnUnMuteConversationDialogItemClicked(val context: Context) : ThreadEvent()

    object OnProcessListDialogItemClicked : ThreadEvent()

    object OnGeolocationDialogItemClicked : ThreadEvent()

    object OnVideoStreamingDialogItemClicked : ThreadEvent()

    object OnDeleteConversationDialogItemClicked : ThreadEvent()

    /**
     * This is a separate event from OnDeleteConversationDialogItemClicked, so choosing delete and
     * pressing the confirm button arrive as two distinct events.
     */
    object OnConfirmDeleteConversationDialogButtonClicked : ThreadEvent()

    object OnFreeCallDialogItemClicked : ThreadEvent()

    data class OnRemoveFavoriteConversationDialogItemClicked(val context: Context) :
        ThreadEvent()

    data class OnAddFavoriteConversationDialogItemClicked(val context: Context) :
        ThreadEvent()

    data class OnVideoConferenceCallDialogItemClicked(val context: Context) : ThreadEvent()

    object OnVideoCallDialogItemClicked : ThreadEvent()

    object OnConferenceCallDialogItemClicked : ThreadEvent()

    object OnPttCallDialogItemClicked : ThreadEvent()

    object OnCellularCallDialogItemClicked : ThreadEvent()

    object OnPttJoinCallDialogItemClicked : ThreadEvent()

    object OnConferenceJoinCallDialogItemClicked : ThreadEvent()

    object OnCallOutDialogItemClicked : ThreadEvent()

    data class OnCallbackInitiatorDialogItemClicked(val context: Context) : ThreadEvent()

    data class OnCloseGroupDialogItemClicked(val context: Context) : ThreadEvent()

    data class OnMeetingRoomDialogItemClicked(val context: Context) : ThreadEvent()
}
