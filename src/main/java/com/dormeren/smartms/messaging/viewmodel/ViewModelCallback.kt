package com.dormeren.smartms.messaging.viewmodel

import kotlin.jvm.internal.s_2

// Runs one of three captured actions, chosen by selector
class ViewModelCallback( val ref: s_2, val selector: Int): () -> Any? {
    /**
     * Any selector other than 0 or 1 falls through to prepareRemoveAdminOptions.
     */
    override fun invoke(): Any? {
        return when(selector){
            0 -> BaseMessagingViewModel.addOrRemoveContactError(ref)
            1 -> ThreadViewModel.openSelectedContacts(ref)
            else -> ThreadViewModel.prepareRemoveAdminOptions(ref)
        }
    }
}
