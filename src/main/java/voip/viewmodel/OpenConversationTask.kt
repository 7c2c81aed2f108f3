package voip.viewmodel

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import geolocation.util.GeolocationIntentUtil

/**
 * Shows the "where are you" map for the active call's recipients; recipients is filled in place.
 */
internal object OpenConversationTask {
    /**
     * Shows the geolocation map for the recipients of the active call.
     * If [threadId] is null the recipients come from the group of the active group call.
     * If [threadId] is not null the recipients are the contacts of that conversation.
     *
     * @param threadId the thread id of the conversation, if any
     * @param context the context used to look up the recipients
     */
    suspend operator fun invoke(threadId: Int?, viewModel: BaseVoIPViewModel, context: Context, recipients: ArrayList<STWContact?>) {
        if (threadId == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("BaseVoIPViewModel", "startGeolocation"),
                "VOIP",
                " threadId is null"
            )
            // Group call -> the group is taken from the session identifier
            val call = viewModel.getActiveCall()
            val sessionIdentifier: String? = call?.sessionIdentifier
            // A non-group session is not an error here; the map is still opened with whatever
            // recipients were passed in.
            val numberStartWithGroup = sessionIdentifier?.startsWith("group:") == true

            if (numberStartWithGroup) {
                // "group:abc" or a bare "group:" yields null here, because substringAfter returns
                // the text after the prefix and toLongOrNull rejects non-numbers.
                val groupId = sessionIdentifier!!
                    .substringAfter("group:", "")
                    .toLongOrNull()
                if (groupId == null) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("BaseVoIPViewModel", "startGeolocation"),
                        "VOIP",
                        " groupId is null"
                    )
                    return
                }
                val group = STWContactApi.getContactByGroupId(context, groupId)
                if (group == null) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("BaseVoIPViewModel", "startGeolocation"),
                        "VOIP",
                        " group is null"
                    )
                    return
                }
                recipients.add(group)
            }

            // threadId is always null on this branch.
            GeolocationIntentUtil.showWhereAreYouMap(context, recipients, threadId)
        } else {
            // Recipients are the contacts of the conversation
            recipients.addAll(STWMessagesApi.getContactsInConversation(context, threadId))
            // The check covers the list after adding, so entries already present in recipients
            // also count as non-empty.
            if (recipients.isEmpty()){
                STWLoggerHelper.LOGGER.w(
                    Pair.create("BaseVoIPViewModel", "openConversation"),
                    "VOIP",
                    " recipients is empty"
                )
                return
            }
            GeolocationIntentUtil.showWhereAreYouMap(context, recipients, threadId)

        }
    }
}
