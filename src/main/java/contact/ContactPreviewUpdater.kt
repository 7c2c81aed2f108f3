/*
 * Fills the dialer's contact preview from the search results. Only the first result is shown: its
 * icon, name and number, plus a count label. An empty list clears the icon request and hides the
 * preview. Every view is reached through the owning DialerFragment's binding.
 */
package contact

import com.dormeren.smartms.R

import android.view.View
import android.widget.TextView
import coil.dispose
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import app.config3.displayContact
import app.util.ViewHelper

class ContactPreviewUpdater(private val owner: DialerFragment)  {

    suspend fun update(contactList: List<STWSingleContact>) {

        if (contactList.isNotEmpty()) {
            // consume the first contact only
            val contact = contactList[0]
            // When the first contact has no phone, its icon, name and number are not written, and
            // the preview is made invisible further down.
            val phone = owner.viewModel.getFirstPhone(contact)
            phone?.also {
                owner.binding.dialerLayout.activityDialerContactIcon.also { displayContact(it, contact) }
                owner.binding.dialerLayout.contactName.text =
                    contact.displayName
                owner.binding.dialerLayout.contactNumber.text =
                    it.internationalNumber
            }
            var str: String
            // Worked example: one result shows "1" with the singular label, and four results show
            // "3+" with the plural label, counting the results beyond the first.
            if (contactList.size == 1) {
                str = contactList.size.toString()
                owner.binding.dialerLayout.contactCountLabel
                    .text = owner.getString(R.string.dialer_contact_count_single)

            } else {
                str = (contactList.size - 1).toString() + "+"
                owner.binding.dialerLayout.contactCountLabel
                    .text = owner.getString(R.string.dialer_contact_count)
            }
            owner.binding.dialerLayout.contactCountText.text =
                str
            owner.binding.dialerLayout.contactLayout
                .visibility = if (phone != null) View.VISIBLE else View.INVISIBLE
            val textView: TextView =
                owner.binding.dialerLayout.contactNumber
            val lastNumber = owner.viewModel.lastNumber
            // This runs even when phone was null, so the number view may still hold a previous
            // contact's text.
            ViewHelper.underlineText(
                textView,
                lastNumber
            )
        } else {
            // Coil's dispose cancels any image request still pending on the icon, so a late load
            // cannot repaint a hidden preview.
            owner.binding.dialerLayout.activityDialerContactIcon.dispose()
            owner.binding.dialerLayout.contactLayout
                .visibility = View.INVISIBLE
        }
    }



}
