/*
 * Binding adapters for the conversation header: the thread avatar, the conversation name, phone
 * numbers shown for a contact, an availability badge and a process button. Each adapter reads only
 * its bound arguments, plus account settings and contact API checks for availability, and sets the
 * view's visibility and content in one pass. actionBarAvailabilityIcon starts hidden and turns the
 * badge on only in the branches that pick an icon. isMyBusinessConversation hands applyIconState
 * to the view model as a callback, so the model supplies the drawable and enabled state.
 */
package com.dormeren.smartms.messaging.util

import app.util.PhoneNumberHelper
import app.config3.displayContact

import android.graphics.drawable.Drawable
import android.util.Pair
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.R
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

private const val CLASS_NAME = "ConversationViewBindingUtil"

@BindingAdapter("app:setThreadIcon", "app:oneToOneRecipient")
fun BezelImageView.setThreadIcon(conversationType: Int?, oneToOneRecipient: STWSingleContact?) {
    // A null type hides the avatar; types 1 and 2 get the group placeholder, and any other type
    // loads the single recipient's picture through displayContact or falls back to the contact
    // placeholder when no recipient is bound.
    if (conversationType == null) {
        visibility = View.GONE
        return
    }
    visibility = View.VISIBLE
    LOGGER.d(Pair.create(CLASS_NAME, "setThreadIcon"), "MESSAGE", "conversation Type  = $conversationType")
    when (conversationType) {
        2, 1 -> {
            setImageResource(R.drawable.ic_group_avatar_default)
        }
        else -> {
            oneToOneRecipient?.let {
                LOGGER.d(Pair.create(CLASS_NAME, "setThreadIcon"), "MESSAGE", "start loading image")
                this.displayContact(it)
            } ?: run {
                setImageResource(R.drawable.ic_contact_avatar_default)
            }
        }
    }
}

@BindingAdapter("app:conversationName")
fun CustomFontTextView.setConversationName(conversationName: String?) {
    // A null name keeps the previous text but makes the view INVISIBLE, so it still holds its
    // space in the layout.
    visibility = if(conversationName == null) View.INVISIBLE else View.VISIBLE
    conversationName?.let {
        this.text = it
    }
}

@BindingAdapter("app:setContactDisplayNumber")
fun CustomFontTextView.setContactDisplayNumber(stwSingleContact: STWSingleContact?) {
    // The type field selects an unchecked cast: type 1 is read as an STWSubscriber and types 2 and
    // 3 as an STWExternalContact, so the type must match the runtime class; any other or null type
    // leaves the text unchanged.
    if (stwSingleContact?.type != null && stwSingleContact.type == 1) {
        this.text = (stwSingleContact as STWSubscriber).phone?.getDisplayNumber(context)
    } else if (stwSingleContact?.type != null && stwSingleContact.type == 2
            || stwSingleContact?.type != null && stwSingleContact.type == 3) {
        // Only the first phone is shown, and an empty or null list yields null through the safe
        // calls, which clears the text.
        this.text = (stwSingleContact as STWExternalContact).phones?.let { it.firstOrNull() }?.getDisplayNumber(context)
    }
}

@BindingAdapter("app:setDisplayNumber")
fun CustomFontTextView.setDisplayNumber(stwPhoneNumber: String?) {
    // A null number leaves the text unchanged; otherwise the raw string is reformatted to national
    // format.
    stwPhoneNumber?.let {
        text = PhoneNumberHelper.toNationalFormat(context, it)
    }
}

private fun applyIconState(image: ImageView, imageNormal: Drawable?, state: Boolean) {
    image.setImageDrawable(imageNormal)
    // A disabled state keeps the same drawable but draws it at alpha 0.5 and turns off isEnabled,
    // so the icon looks dimmed and takes no clicks.
    image.alpha = if (state) {
        1f
    }
    else {
        0.5f
    }
    image.isEnabled = state
}

@BindingAdapter(
    "app:conversationRecipientAvailability", "app:oneToOneRecipient",
    "app:availableOnlyRecipientActive", "app:isTechnicalDisconnected"
)
fun AppCompatImageView.actionBarAvailabilityIcon(
    conversationType: Int?, oneToOneRecipient: STWSingleContact?,
    availableOnlyRecipientActive: Boolean, isTechnicalDisconnected: Boolean
) {
    // Starts GONE so that any path that picks no icon ends hidden, including types 1 and 2 when
    // the availability condition fails.
    visibility = View.GONE
    if (conversationType == null) {
        visibility = View.GONE
        return
    }
    //Broadcast and Group conversation
    //Display Availability icon
    if (conversationType == 1
        || conversationType == 2
    ) {
        // The account setting is read on each bind; it and availableOnlyRecipientActive must both
        // be true for types 1 and 2 to show the available icon.
        val isUserAvailabilityActivationAllowed =
            STWAccountSettings.getInstance().isUserAvailabilityAllowed(context)

        //Available
        if (availableOnlyRecipientActive && isUserAvailabilityActivationAllowed) {
            setImageResource(R.drawable.ic_available_section_24)
            visibility = View.VISIBLE
        }
    } else {
        //Display Availability icon
        if (isTechnicalDisconnected) {
            // Technical disconnection is checked first and overrides anything in the recipient's
            // own status.
            visibility = View.VISIBLE
            //IM down
            setImageResource(R.drawable.ic_unavailable_section_24)
        } else if (oneToOneRecipient is STWSubscriber) {
            // Reachability 0 is tested before the connected status, so such a subscriber shows the
            // grey face icon even when it is not connected.
            if (oneToOneRecipient.userReachability == 0L) {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_round_face_gray)
            } else if (!oneToOneRecipient.userConnectedStatus) {
                visibility = View.VISIBLE
                //IM down
                setImageResource(R.drawable.ic_unavailable_section_24)
            } else {
                // Both the contact API and the account setting must allow availability; then
                // availability 0 gives the available icon, 1 gives the unavailable-status icon,
                // and any other value hides the badge.
                val isOnOffDutyAvailable =
                    STWContactApi.isOnOffDutyAvailable(context)
                val isUserAvailabilityActivationAllowed =
                    STWAccountSettings.getInstance().isUserAvailabilityAllowed(context)
                if (isOnOffDutyAvailable && isUserAvailabilityActivationAllowed) {
                    //activated
                    if (oneToOneRecipient.userAvailability == 0L) {
                        visibility = View.VISIBLE
                        //Available
                        setImageResource(R.drawable.ic_available_section_24)
                    }
                    //deactivated
                    else if (oneToOneRecipient.userAvailability == 1L
                    ) {
                        visibility = View.VISIBLE
                        //UnAvailable
                        setImageResource(R.drawable.ic_unavailable_status_24)
                    } else {
                        //no availability
                        visibility = View.GONE
                    }
                } else {
                    //no availability
                    visibility = View.GONE
                }
            }


        } else {
            //no availability
            visibility = View.GONE
        }
    }
}

@BindingAdapter("app:isMyBusinessConversation", "app:viewModel")
fun ImageView.isMyBusinessConversation(conversationSubType: Int, viewModel: MessageActivityViewModel) {
    // Shown only for sub-type 2 while isMyBusinessAllowed holds true, and a null value counts as
    // not allowed. The lambda forwards whatever drawable and enabled flag the model passes to
    // applyIconState on this view.
    if (conversationSubType == 2 && viewModel.isMyBusinessAllowed.value == true) {
        //Set button icon process
        viewModel.updateProcessIcon(context) { drawable, enabled -> applyIconState(this, drawable, enabled) }
        visibility = View.VISIBLE
    } else {
       visibility = View.GONE
    }
}
