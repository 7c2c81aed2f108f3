package app.voip.click

import android.content.Context
import android.view.View
import app.contact2.ContactUseCase
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A contact row's status icon (DispatchingClickListener's default kind, built with 29; split out): opens the contact's
 * details.
 */
class ContactDetailsClickListener(
    private val contact: STWContact?,
    private val context: Context,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // A null contact makes the click do nothing.
        if (contact != null) {
            CoroutineScope(Dispatchers.Main).launch { ContactUseCase.openContactDetails(context, contact) }
        }
    }
}
