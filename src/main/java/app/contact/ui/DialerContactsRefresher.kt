/*
 * Updates the dialer's contact summary from a list of matched contacts. For a non-empty list it
 * shows the first contact's icon, name and first phone, fills a count label, and underlines the
 * view model's last number inside the number text. For an empty list it disposes the icon's image
 * request and hides the multi-contact block. All state lives in the activity's baseDialerLayout
 * and view model.
 */
package app.contact.ui

import com.dormeren.smartms.R

import android.view.View
import android.widget.LinearLayout
import app.config3.displayContact
import coil.dispose
import logging.LogHelper
import app.contacts5.DialerViewModel
import app.util.ViewHelper
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

class DialerContactsRefresher(private val dialerActivity: DialerActivityKt) {

    suspend fun refresh(allContacts: List<STWSingleContact>) {
        val contactsSize: Int = allContacts.size
        if (contactsSize > 0) {
            val contact: STWSingleContact = allContacts[0]
            val mFlag: Int = DialerActivityKt.INITIAL_COME_FROM
            dialerActivity.viewModel
            // If the first contact has no phone, the icon, name and number keep whatever they
            // showed before, but the count block below is still updated and shown.
            val neededNumber = DialerViewModel.getFirstPhone(contact)
            if (neededNumber != null) {
                dialerActivity.baseDialerLayout.activityDialerContactIcon.displayContact(
                    contact
                )
                (dialerActivity.baseDialerLayout.contactNameText as CustomFontTextView).setText(
                    contact.displayName
                )
                (dialerActivity.baseDialerLayout.contactNumberText as CustomFontTextView).setText(
                    neededNumber.internationalNumber
                )
            }
            val countTextValue: String
            var labelId: Int
            // One contact shows "1" with the singular label. For three contacts,
            // LogHelper.withPrefix receives 2 and "+" and the plural label is used, counting the
            // others beyond the one displayed.
            if (contactsSize == 1) {
                countTextValue = contactsSize.toString()
                labelId = R.string.contact
            } else {
                countTextValue =
                    LogHelper.withPrefix(contactsSize - 1, "+")
                labelId = R.string.contacts
            }
            (dialerActivity.baseDialerLayout.contactCountLabelText as CustomFontTextView).setText(
                dialerActivity.getString(labelId)
            )
            (dialerActivity.baseDialerLayout.contactCountText as CustomFontTextView).setText(countTextValue)
            (dialerActivity.baseDialerLayout.multiContactLayout as LinearLayout).setVisibility(View.VISIBLE)
            // The view model's lastNumber is underlined within the contact number text, which may
            // still hold an older number when no phone was found above.
            val lastNumber: String = dialerActivity.viewModel.lastNumber
            ViewHelper.underlineText(
                dialerActivity.baseDialerLayout.contactNumberText as CustomFontTextView,
                lastNumber
            )
        } else {
            val bezelImageView: BezelImageView =
                dialerActivity.baseDialerLayout.activityDialerContactIcon as BezelImageView
            // Disposing cancels or clears Coil's image request on the icon, so a late load cannot
            // fill it after the list empties.
            bezelImageView.dispose()
            (dialerActivity.baseDialerLayout.multiContactLayout as LinearLayout).setVisibility(View.INVISIBLE)
        }
    }

}
