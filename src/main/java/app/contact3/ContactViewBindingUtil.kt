/*
 * Binds contact models to list-row views: the row's dimming alpha, an availability badge, the
 * avatar and its border, and the display name with guest marking and search highlighting. Each
 * method branches on the runtime type of the contact (group, subscriber or other single contact)
 * and writes straight into the view it is given. The methods share no state. bindContactName
 * relies on appendColoredText so that the guest label gets its own color after the name has been
 * styled.
 */
package app.contact3

import com.dormeren.smartms.R

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.config3.displayContact
import coil.load
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import app.util.ContactUtil
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import app.util.ViewHelper

object ContactViewBindingUtil {

    /**
     * Append the given text, separated by a space and drawn in the given color,
     * to the text of a TextView (used to mark guest contacts)
     */
    fun appendColoredText(view: TextView, text: String, @ColorInt color: Int) {
        // The span starts at the old end of the text, so it covers the added space as well as the
        // label. For example, "Ann" (length 3) plus " guest" colors indices 3 to 9. The cast
        // requires the view's text to be Spannable once the append is done.
        val start: Int = view.text.length
        view.append(" $text")
        (view.text as Spannable).setSpan(ForegroundColorSpan(color), start, view.text.length, 0)
    }

    // Disconnected subscribers and the group with id -1 are shown dimmed
    @JvmStatic
    fun getContactAlpha(contact: STWContact?): Float =
        if (contact is STWSubscriber) {
            // A subscriber is fully opaque only while connected.
            if (contact.userConnectedStatus) 1f else 0.5f
        } else if (contact is STWGroup) {
            // The group id is compared as an Int, and only -1 is dimmed.
            if (contact.groupId?.toInt() == -1) 0.5f else 1f
        } else 1f

    /**
     * Checks run in priority order. For a subscriber, reachability 0 shows the info icon before
     * connection is checked. A disconnected subscriber then shows the denied icon. Availability
     * values 0 and 1 show a check or an unavailable icon, but only when the caller owns the
     * meeting or on/off duty availability is enabled; any other value hides the icon. A group
     * shows a check only when availableOnlyRecipient is set. Null or other contact types hide it.
     */
    @JvmStatic
    fun setAvailabilityIcon(
        view: AppCompatImageView, contact: STWContact?,
        isOwnerRoleMeeting: Boolean, isAvailability: Boolean
    ) {
        if (contact is STWGroup) {
            if (isAvailability && contact.availableOnlyRecipient) {
                view.visibility = VISIBLE
                view.setImageResource(R.drawable.ic_utils_check)
            } else {
                view.visibility = GONE
            }
        } else if (contact is STWSubscriber) {
            if (!isAvailability) {
                view.visibility = GONE
            } else {
                // Reachability 0 wins over connection state, so an unreachable, disconnected
                // subscriber gets the info icon rather than the denied one.
                if (0L == contact.userReachability) {
                    view.visibility = VISIBLE
                    view.setImageResource(R.drawable.ic_info)
                } else if (!contact.userConnectedStatus) {
                    view.visibility = VISIBLE
                    view.setImageResource(R.drawable.ic_utils_denied)
                } else if (isOwnerRoleMeeting || STWContactApi.isOnOffDutyAvailable(view.context)) {
                    when (contact.userAvailability) {
                        0L -> {
                            view.visibility = VISIBLE
                            view.setImageResource(R.drawable.ic_utils_check)
                        }

                        1L -> {
                            view.visibility = VISIBLE
                            view.setImageResource(R.drawable.ic_utils_unavailable)
                        }

                        else -> view.visibility = GONE
                    }
                } else view.visibility = GONE
            }
        } else {
            view.visibility = GONE
        }
    }

    /**
     * Null contacts leave the view untouched, and so do contacts that are neither groups nor
     * single contacts. A group gets a fixed drawable chosen by membership. A single contact is
     * drawn by displayContact.
     */
    @JvmStatic
    fun setRecipientIcon(view: BezelImageView, contact: STWContact?) {
        contact ?: return

        if (contact is STWGroup) {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactViewBindingUtil", "setRecipientIcon"), "MESSAGE", "is Group ")
            val resources: DefaultContactIconResources = ContactUtil.getDefaultIconResources(view.context)
            // The border is reset on every non-guest path, so a view earlier bound to a guest
            // loses its colored border.
            view.setBorder(0)
            if (contact.isMember) {
                view.load(R.drawable.swd_group_member)
            } else {
                view.load(R.drawable.swd_group_not_business)
            }
        } else if (contact is STWSingleContact) {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactViewBindingUtil", "setRecipientIcon"), "MESSAGE", "is STWSingleContact ")

            view.displayContact(contact)
            if (contact is STWSubscriber && contact.isGuest) {
                view.setBorder(ContextCompat.getColor(view.context, R.color.colorPrimary))
            } else {
                view.setBorder(0)
            }
        }
    }

    /**
     * Spaces become non-breaking spaces, so the name is not broken between words when it wraps.
     * Guests get their name rebuilt by ViewHelper.makeBold, the primary color and a gray guest
     * label; all other contacts get black text. With a null contact the text is left as is, yet
     * highlighting may still run on it.
     */
    @JvmStatic
    fun bindContactName(view: CustomFontTextView, contact: STWContact?, query: String?) {
        //set text for contact
        contact?.let {
            // A null displayName sets the text to null, which the TextView shows as empty.
            view.text = contact.displayName?.replace(" ", "\u00A0")

            if (contact is STWSubscriber && contact.isGuest) {

                view.text = ViewHelper.makeBold(view.text.toString())
                view.setTextColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
                appendColoredText(
                    view,
                    view.resources.getString(R.string.txt_guest_contact),
                    view.resources.getColor(R.color.grey_dark)
                )
            } else
                view.setTextColor(ContextCompat.getColor(view.context, R.color.black))

        }

        //set text highlighted for query
        if (query != null && !query.isBlank() && !view.text.toString().isBlank()) {
            // This runs after the guest label is appended, so the label text is part of what gets
            // searched for the query.
            ViewHelper.highlightAllOccurrences(view, query, view.context)
        }
    }

}
