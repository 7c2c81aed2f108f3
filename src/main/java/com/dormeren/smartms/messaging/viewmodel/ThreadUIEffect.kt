/*
 * Defines the fixed set of one-off effects that a view model in this package emits for its view to
 * act on; because the class is sealed, a `when` over ThreadUIEffect can cover every case without
 * an else branch. Each case carries only the data the view needs, such as a count, an option list,
 * a contact or a phone number.
 */
package com.dormeren.smartms.messaging.viewmodel

import app.config5.ContextAction
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

sealed class ThreadUIEffect {
    data class NetworkConnectivityError(val message: Pair<Int, Int>) : ThreadUIEffect()
    data class OnSelectedConversationsSizeChanged(val selectedListCount: Int) : ThreadUIEffect()
    /**
     * An object rather than a data class because this effect carries no data, so one shared
     * instance serves every emission.
     */
    object ConversationDeletionSuccess : ThreadUIEffect()
    data class ConfirmDeletion(val message: Int) : ThreadUIEffect()
    data class PrepareConversationOptions(val conversationOptionList: List<ContextAction>) :
        ThreadUIEffect()

    data class OpenProcessList(val contact: STWContact) : ThreadUIEffect()
    /**
     * conversationId is nullable, so a handler must cope with an absent id.
     */
    data class OpenExistingProcess(val conversationId: String?) : ThreadUIEffect()
    data class StartCellularCall(val phoneNumber: String) : ThreadUIEffect()
    data class SelectContactToInitiateTheCallWith(
        val isExternalContact: Boolean, val phonesNumber: String
    ) : ThreadUIEffect()

    /**
     * Holds two separate lists: ContextAction entries for calls and plain strings for messages.
     */
    data class PrepareCallOptions(
        val callOptionsList: List<ContextAction>, val messageOptionsList: List<String>
    ) : ThreadUIEffect()

    data class PrepareJoinCallOptions(
        val joinCallOptionsList: List<ContextAction>, val messageOptionsList: List<String>
    ) : ThreadUIEffect()
}
