package app.contacts5

import android.content.Context
import app.util.ClipboardHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlinx.coroutines.CoroutineScope

/**
 * The contact option "copy" (ContactUiStateSet.COPY_CONTACT): the contact's display name goes to
 * the clipboard. A contact with no display name copies nothing. Runs in the view model's scope on
 * the main thread, as the clipboard is a UI service.
 */
class ContactCopyLambda(
    private val context: Context,
    private val contact: STWContact,
    private val viewModel: ContactListViewModel3,
) : suspend (CoroutineScope) -> Unit {

    /** The view model passes a (completion) argument second, which a launched block does not take. */
    constructor(context: Context, completion: Any?, contact: STWContact, viewModel: ContactListViewModel3) :
        this(context, contact, viewModel)

    override suspend fun invoke(scope: CoroutineScope) {
        val name = contact.displayName
        if (!name.isNullOrBlank()) {
            ClipboardHelper.copyToClipboard(context, name)
        }
    }
}
