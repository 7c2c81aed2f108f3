/*
 * Renders one contact as a row whose look depends on whether it is a subscriber and on its type.
 * bindContact sets the name colour and guest badge, then the availability icon, dimming and italic
 * text. It also fills the status and operational-status lines and the avatar, and last reapplies
 * the checked flag. For type 1, reachability and connection are checked first; only a connected
 * contact consults the on/off-duty and user-availability settings. setSelectableContact and
 * setChecked share the mSelectable flag, which decides whether the checked state is drawn as a
 * checkbox or as a background colour.
 */
package com.dormeren.smartms.contact.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.resources.ColorResolver
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import app.databinding.SingleContactItemViewBinding
import app.config3.displayContact
import app.process.util.ProcessQueryHelper
import app.util.StringUtils
import app.util.ViewHelper

class SingleContactItemViewKt @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val binding: SingleContactItemViewBinding

    var mChecked = false
    var mSelectable = false


    init {
        binding = SingleContactItemViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private fun setUserType(type: Int?) {
        // Type 3 hides the type icon and type 2 shows the icon with a transparent background;
        // other types only log and leave the icon as it was.
        when (type) {
            3 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("SingleContactItemViewKt","setUserType"),"CONTACT","Contact Type is LOCAL")
                binding.typeIcon.visibility = View.GONE
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("SingleContactItemViewKt","setUserType"),"CONTACT","Contact Type is SMARTMS")
                binding.typeIcon.visibility = View.VISIBLE
                binding.typeIcon.setImageResource(R.drawable.ic_contact_detail_smartms_linphone_24dp)
                binding.typeIcon.setBackgroundColor(0)
            }
            else -> STWLoggerHelper.LOGGER.i(Pair.create("SingleContactItemViewKt","setUserType"),"CONTACT","default action")
        }
    }

    fun bindContact(contact: STWSingleContact) {
        binding.nameText.text = contact.displayName
        val isSubscriber = contact is STWSubscriber

        val guestBadge = binding.guestBadge
        val avatar = binding.contactItemIcon
        val textColor: Int
        // Only subscribers can be guests: they get the guest colour for text and avatar border
        // plus the badge, everyone else the theme text colour and no border.
        if (isSubscriber && contact.isGuest) {
            textColor = ColorResolver.getColor(context,R.color.guest_color)
            avatar.setBorder(textColor)
            guestBadge.visibility = View.VISIBLE
        } else {
            textColor = ProcessQueryHelper.resolveThemeColor(context, R.attr.contactTextColor,R.color.contact_text_color)
            avatar.setBorder(0)
            guestBadge.visibility = View.GONE
        }
        binding.nameText.setTextColor(textColor)

        val contactType = contact.type
        var avatarIcon = 0
        var typeface = 0
        val dimmedView = binding.dimmedView
        val availabilityIcon = binding.availabilityIcon
        // For type 1, reachability 0 shows the away icon undimmed. Otherwise a contact that is not
        // connected, which includes every non-subscriber, gets the deregistered icon, alpha 0.5
        // and italics. A connected contact shows its availability only when both settings allow
        // it.
        if (contactType == 1) {
            binding.typeIcon.visibility = View.GONE
            val connected = isSubscriber && (contact as STWSubscriber).userConnectedStatus
            if (isSubscriber && (contact as STWSubscriber).userReachability.toInt() == 0) {
                availabilityIcon.visibility = View.VISIBLE
                avatarIcon = R.drawable.ic_available_away_20dp
                dimmedView.alpha = 1.0f
            } else if (!connected) {
                availabilityIcon.visibility = View.VISIBLE
                avatarIcon = R.drawable.ic_deregister_20dp_new
                dimmedView.alpha = 0.5f
                typeface = Typeface.ITALIC
            } else {
                val onOffDutyAvailable = STWContactApi.isOnOffDutyAvailable(context)
                val userAvailabilityAllowed = STWAccountSettings.getInstance().isUserAvailabilityAllowed(context)
                if (onOffDutyAvailable && userAvailabilityAllowed) {
                    if (isSubscriber) {
                        // Availability 0 maps to the away icon and 1 to the available icon; any
                        // other value hides the icon.
                        if ((contact as STWSubscriber).userAvailability.toInt() == 0) {
                            avatarIcon = R.drawable.ic_away_20dp
                            availabilityIcon.visibility = View.VISIBLE
                        } else if (1 == (contact as STWSubscriber).userAvailability.toInt()) {
                            avatarIcon = R.drawable.ic_available_20dp
                            availabilityIcon.visibility = View.VISIBLE
                        } else {
                            availabilityIcon.visibility = View.GONE
                        }
                    } else {
                        availabilityIcon.visibility = View.GONE
                    }
                } else {
                    availabilityIcon.visibility = View.GONE
                }
                dimmedView.alpha = 1.0f
            }
        } else {
            availabilityIcon.visibility = View.GONE
            dimmedView.alpha = 1.0f
            setUserType(contact.type)
        }
        // avatarIcon stays 0 when no branch picked an icon, and resource 0 leaves the image empty.
        availabilityIcon.setImageResource(avatarIcon)
        // typeface 0 is Typeface.NORMAL, so only the disconnected case is italic.
        binding.nameText.setTypeface(null, typeface)
        val statusText = binding.statusText
        // Both status lines are hidden first and shown only when there is content, so a reused row
        // does not keep the last contact's text.
        statusText.visibility = View.GONE
        if (isSubscriber) {
            if (!StringUtils.isEmpty((contact as STWSubscriber).status)) {
                statusText.visibility = View.VISIBLE
                val status = contact.status
                statusText.text = status?.let { ViewHelper.makeBold(it) }
            }
        }
        val opStatusText = binding.operationalStatusText
        opStatusText.visibility = View.GONE
        if (isSubscriber) {
            if ((contact as STWSubscriber).operationalStatus != null) {
                val os = contact.operationalStatus
                if (os != null) {
                    // Joined as code, dash, label, so code "A1" with label "On site" shows "A1 -
                    // On site".
                    val completText = os.code + " - " + os.label
                    opStatusText.visibility = View.VISIBLE
                    opStatusText.text = completText
                }
            }
        }
        STWLoggerHelper.LOGGER.i(Pair.create("SingleContactItemViewKt","handleImageContact"),"CONTACT","photoUri " + contact.photoUri)
        avatar.displayContact(contact)
        // Reapplies the stored checked flag after the row has been rebound.
        setChecked(mChecked)
    }


    fun setSearchContent(searchContent: String) {
        ViewHelper.highlightMatch(
            binding.nameText,
            searchContent,
            context,
            Typeface.BOLD,
            -1
        )
    }

    /**
     * When turning selection off, setChecked(false) runs before mSelectable changes, so a row that
     * was selectable gets its checkbox image reset rather than its background.
     */
    fun setSelectableContact(selected: Boolean) {
        if (selected) {
            binding.selectionIcon.visibility = View.VISIBLE
        } else {
            binding.selectionIcon.visibility = View.GONE
            setChecked(false)
        }
        this.mSelectable = selected
    }

    fun setChecked(checked: Boolean) {
        // Selectable rows draw the check as a checkbox image; other rows show it as the selected
        // background colour.
        if (mSelectable) {
            if (checked) {
                binding.selectionIcon.setImageResource(R.drawable.ic_checkbox_on)
            } else {
                binding.selectionIcon.setImageResource(R.drawable.ic_checkbox_off)
            }
        } else {
            if (checked) {
                binding.backgroundView.setBackgroundColor(
                    ColorResolver.getColor(
                        context,
                        R.color.selected_contact_row_background_color
                    )
                )
            } else {
                binding.backgroundView.setBackgroundColor(
                    ProcessQueryHelper.resolveThemeColor(
                        context,
                        R.attr.contactRowBackgroundColor,
                        R.color.contact_row_background_color
                    )
                )
            }
        }
        this.mChecked = checked
    }

    /**
     * Clears selection and the check, and hides the checkbox; setSelectableContact(true) makes the
     * row selectable again.
     */
    fun setExposureMode() {
        mSelectable = false
        binding.selectionIcon.visibility = View.GONE
        setChecked(false)
    }

}
