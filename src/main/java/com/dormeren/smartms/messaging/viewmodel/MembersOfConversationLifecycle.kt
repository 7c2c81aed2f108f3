/*
 * Each time the lifecycle reaches STARTED, this starts collectMembersOfConversation with the given
 * arguments, and stops it when the lifecycle drops below STARTED. Every member list, which may be
 * null, goes to the callback.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

suspend fun CoroutineScope.observeMembersOfConversation(
    lifeCycle: Lifecycle,
    context: Context,
    id: Int,
    model: BaseMessagingViewModel,
    onMembersOfConversationChangedCallback: (List<STWContact>?) -> Unit

) {
    lifeCycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectMembersOfConversation(context, id, model, onMembersOfConversationChangedCallback)

    }
}
