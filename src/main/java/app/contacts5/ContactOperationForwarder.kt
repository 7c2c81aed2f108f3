/*
 * Adapts ContactListViewModel's optional resultCallback to the ContactOperationCallback interface,
 * so callback-based contact operations such as a group-details fetch report to whoever set it.
 */
package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.contact.callback.ContactOperationCallback
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

internal class ContactOperationForwarder(
    private val viewModel: ContactListViewModel,
) : ContactOperationCallback<List<STWContact>> {

    override fun result(result: OperationResult<List<STWContact>>) {
        // A result is dropped while resultCallback is null, and no thread switch happens here.
        viewModel.resultCallback?.invoke(result)
    }
}
