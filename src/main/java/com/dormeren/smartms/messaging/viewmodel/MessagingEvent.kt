/*
 * Declares a closed set of messaging screen events. Some are payload-free singletons and others
 * are data classes carrying contacts, phone lists or a list position, so a `when` over
 * MessagingEvent can cover every case exhaustively.
 */
package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone

sealed class MessagingEvent {
    object OnCloseConversationButtonClicked : MessagingEvent()
    object OnRecipientItemClicked : MessagingEvent()
    /**
     * Both fields default to null, so this event can be raised before any contact or phone
     * selection exists.
     */
    data class OnAddAdminToConversation(
        val contact : STWContact? = null,
        val selectedPhones :List<STWPhone>? = null
    ) : MessagingEvent()
    data class OnAddAdminToConversationConfirmed(
        val phones : List<STWPhone>?,
        val exitFromConversation: Boolean = false
    ) : MessagingEvent()
    data class OnAddOrRemoveContact(
        val contact : STWContact
    ) : MessagingEvent()
    data class OnReloadMessageList(val messagePosition: Int? = null) : MessagingEvent()
    data class OnRemoveAdminFromConversation(val contact: STWContact) : MessagingEvent()
    data class OnRemoveMemberOrGroupFromConversation(val contact: STWContact) : MessagingEvent()
    object OnExitConversationConfirmed : MessagingEvent()
    object OnCloseGroupConversationConfirmed : MessagingEvent()

}
