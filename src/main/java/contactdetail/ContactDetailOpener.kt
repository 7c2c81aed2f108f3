package contactdetail

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

import kotlinx.coroutines.launch

import app.contact2.ContactUseCase

/**
 * Opens the in-app details screen of a contact from a list's info button (the phone-contacts page,
 * app.contacts7.ContactClickHandler), in the activity's scope.
 */
object ContactDetailOpener {

    fun open(activity: FragmentActivity, contact: STWSingleContact) {
        activity.lifecycleScope.launch {
            ContactUseCase.openContactDetails(activity, contact)
        }
    }
}
