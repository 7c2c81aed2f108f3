/*
 * Adapts a contact-operation callback so that the result for a group's contact list is forwarded
 * to the holder's onResult function.
 */
package com.dormeren.smartms.contact.viewModel

import com.dormeren.smartms.lib.core.api_ktx.contact.callback.ContactOperationCallback
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import mbcontact.GroupDetailsHolder

class GroupDetailsCallback(
    private val holder: GroupDetailsHolder
) : ContactOperationCallback<List<STWContact>> {
    override fun result(result: OperationResult<List<STWContact>>) {
        // If the holder has no onResult set, the result is dropped.
        holder.onResult?.invoke(result)
    }
}
