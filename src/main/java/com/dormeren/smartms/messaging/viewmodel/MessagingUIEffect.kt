/*
 * One-shot UI effects for the messaging screens, as a sealed hierarchy split into two branches:
 * effects for the messaging activity and effects for the conversation recipient list. Data classes
 * carry the payload a handler needs, and objects stand for payload-free signals. Because each
 * level is sealed, a `when` over either branch can be exhaustive without an else branch.
 */
package com.dormeren.smartms.messaging.viewmodel

import app.config5.ContextAction
import android.util.Pair
import androidx.annotation.StringRes
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone

sealed class MessagingUIEffect {
    sealed class MessagingActivityUIEffect : MessagingUIEffect() {
        /**
         * The android.util.Pair exposes its parts as `first` (the list of actions) and `second`
         * (an Int).
         */
        data class PrepareCallOptions(val messageOptionsList: Pair<List<ContextAction>, Int>) :
            MessagingActivityUIEffect()

        data class AttachmentError(@StringRes val message: Int) : MessagingActivityUIEffect()

        /**
         * The display name defaults to null, so callers can raise the error without naming a
         * contact.
         */
        data class CallError(@StringRes val message: Int, val displayName: String? = null) :
            MessagingActivityUIEffect()

        data class NetworkConnectivityError(val message: Pair<Int, Int>) : MessagingActivityUIEffect()

        data class RequestPermissions(val permissions: List<String>) :
            MessagingActivityUIEffect()

        /**
         * Declared as an object because it has no payload, so every emission is the same instance.
         */
        object ExitConversationSuccess : MessagingActivityUIEffect()
    }

    sealed class ConversationRecipientListUIEffect : MessagingUIEffect() {
        data class PrepareRemoveAdminFromConversationOptions(
            val contact: STWContact,
        ) : ConversationRecipientListUIEffect()

        data class PrepareRemoveGroupFromConversationOptions(
            val contact: STWContact,
        ) : ConversationRecipientListUIEffect()

        /**
         * The Pair order here is String first, then the actions, which is the reverse of
         * PrepareCallOptions.
         */
        data class PrepareContactOptions(
            val contactOptionsList: Pair<String, List<ContextAction>>,
            val contact: STWContact,
        ) : ConversationRecipientListUIEffect()

        data class PrepareRemoveMemberFromConversationOptions(
            val contact: STWContact,
            val contacts: List<STWContact>,
        ) : ConversationRecipientListUIEffect()

        data class AdminAssignmentToConversationConfirmation(
            val contact: STWContact,
            val phones: List<STWPhone>?,
        ) : ConversationRecipientListUIEffect()

        object CloseGroupConversationConfirmation : ConversationRecipientListUIEffect()

        data class OpenSelectedContact(val contacts: List<STWContact>) : ConversationRecipientListUIEffect()

        /**
         * Each error below carries one string resource id, and the separate types let a handler
         * tell the failed operations apart.
         */
        data class AddAdminToConversationError(@StringRes val message: Int) :
            ConversationRecipientListUIEffect()

        data class AddOrRemoveContactError(@StringRes val message: Int) :
            ConversationRecipientListUIEffect()

        data class CloseGroupConversationError(@StringRes val message: Int) :
            ConversationRecipientListUIEffect()

        data class ConversationExitError(@StringRes val message: Int) :
            ConversationRecipientListUIEffect()

        data class RemoveAdminFromConversationError(@StringRes val message: Int) :
            ConversationRecipientListUIEffect()

        data class RemoveGroupFromConversationError(@StringRes val message: Int) :
            ConversationRecipientListUIEffect()

        data class RemoveMemberFromConversationError(@StringRes val message: Int) :
            ConversationRecipientListUIEffect()
    }
}
