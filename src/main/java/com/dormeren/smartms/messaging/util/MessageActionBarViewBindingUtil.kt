/*
 * Data binding adapters that set the visibility, enabled state, alpha and icon of the message
 * screen's action-bar buttons from layout attributes, the MessageActivityViewModel and the
 * recipient contact. Each function recomputes its button's state on every binding. The call and
 * geolocation adapters also inspect the recipient's phones, where a phone of sub type 1 disables
 * the button and dims it to half alpha rather than hiding it.
 */
package com.dormeren.smartms.messaging.util

import android.util.Pair
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.databinding.BindingAdapter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.R
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

private const val CLASS_NAME = "MessageActionBarViewBindingUtil"

private const val TAG = "MessageViewBinding"


@BindingAdapter("app:callButtonVisibility", "app:viewModel", "app:stwSingleContact")
fun AppCompatImageButton.callButtonVisibility(
    conversationType: Int?,
    viewModel: MessageActivityViewModel?,
    stwSingleContact: STWSingleContact?
) {
    // Null when no view model is bound, which hides the button below.
    val callIsAllowed = viewModel?.isCallAllowedForThisConversation()
    STWLoggerHelper.LOGGER.d(
        Pair.create(CLASS_NAME, "callButtonVisibility"), "MESSAGE", "callIsAllowed : $callIsAllowed"
    )
    // Example: an allowed call with conversationType 2 gives VISIBLE, while a null type or a
    // disallowed call gives GONE.
    visibility = if (callIsAllowed == true && conversationType != null) View.VISIBLE else View.GONE
    // The enabled state starts from the view model's call-button flag (also bound by the layout);
    // the sub type check below may still disable and dim it.
    isEnabled = viewModel?.isCallBtnEnabled()?.get() ?: true
    // Alpha is reset first so that dimming from an earlier binding does not persist.
    alpha = 1f
    // Only conversation type 0 runs the recipient phone checks; other types keep the state set
    // above.
    if (conversationType != null && conversationType == 0) {
        var phone: STWPhone? = null
        if (stwSingleContact?.type == 1) {
            // A contact of type 1 is cast to STWSubscriber, and the cast throws if it is another
            // class.
            phone = (stwSingleContact as STWSubscriber).phone

            // Disables and dims but leaves visibility alone; the own-phone check below still runs.
            if (phone?.phoneSubType == 1L) {
                isEnabled = false
                alpha = 0.5f
            }

        } else if (stwSingleContact is STWExternalContact) {
            // Only the first phone of an external contact is checked; an empty list gives null.
            phone = stwSingleContact.phones?.firstOrNull()
        }
        // The button stays visible only when the recipient's phone is not the current user's own
        if (phone != null && !phone.isMe(context)) return
        // Reached when no phone was found or the phone is the user's own; INVISIBLE keeps the
        // button's space and replaces the visibility chosen above.
        visibility = View.INVISIBLE
    }
}

@BindingAdapter(
    "app:adminInitiator", "app:conversationSubType", "app:isFreeCallAllowed"
)
/**
 * Visible only when the admin initiator is non-empty, the sub type is exactly 1 and free calls are
 * allowed; sub type 1 with free calls disallowed gives GONE.
 */
fun AppCompatImageButton.handleCallBackInitiatorButtonVisibility(
    adminInitiator: String?, conversationSubType: Int?, isFreeCallAllowed: Boolean
) {
    STWLoggerHelper.LOGGER.d(
        Pair.create(CLASS_NAME, "handleCallBackInitiatorButtonVisibility"), TAG,
        "adminInitiator : $adminInitiator , ConversationSubType : $conversationSubType , isFreeCallAllowed = $isFreeCallAllowed"
    )
    visibility = if (adminInitiator.isNullOrEmpty() || conversationSubType == null || conversationSubType != 1
        || isFreeCallAllowed.not()
    ) View.GONE
    else View.VISIBLE
}

@BindingAdapter(
    value = ["app:confCallVisibility", "app:isEditGroupNameMode", "app:conversationSubType"], requireAll = true
)
/**
 * Edit mode or sub type 1 hides the button even when conference calls are enabled; requireAll
 * makes the adapter run only when all three attributes are set.
 */
fun AppCompatImageButton.handleConferenceCallButtonVisibility(
    confCallEnabled: Boolean, isEditGroupNameMode: Boolean, conversationSubType: Int?
) {
    visibility = if (isEditGroupNameMode || conversationSubType == 1) View.GONE
    else if(confCallEnabled) View.VISIBLE else View.GONE
}

@BindingAdapter(
    "app:showGroupNameEditOrWalkieTalkieButton", "app:viewModel", "app:pttEnabledInTheConversation",
    "app:isEditGroupNameMode", "app:canEditConversation", "app:isEnabled", requireAll = true
)
/**
 * The isEnabled parameter shadows the view's own property and only picks the full or empty
 * walkie-talkie icon; the view's enabled state is never changed here.
 */
fun AppCompatImageButton.handleGroupNameEditOrStartWalkieTalkieButton(
    callInProgress: Boolean?, viewModel: MessageActivityViewModel?, pttEnabledInTheConversation: Boolean,
    isEditGroupNameMode: Boolean, canEditConversation: Boolean, isEnabled: Boolean
) {
    STWLoggerHelper.LOGGER.d(
        Pair.create(CLASS_NAME, "handleGroupNameEditOrStartWalkieTalkieButton"), "MESSAGE",
        "isEditGroupNameMode   = $isEditGroupNameMode, pttEnabledInTheConversation   = $pttEnabledInTheConversation"
    )

    if (isEditGroupNameMode) {
        if (canEditConversation) {
            setImageResource(R.drawable.ic_done)
            visibility = View.VISIBLE
        } else visibility = View.GONE
    } else {
        if (pttEnabledInTheConversation) {
            // A missing view model counts as no active group call.
            val existActivePTTGroupCall = viewModel?.existActivePTTGroupCall() ?: false
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "handleGroupNameEditOrStartWalkieTalkieButton"), "MESSAGE",
                "existActivePTTGroupCall   = $existActivePTTGroupCall"
            )
            // Example: a call in progress with no active group call hides the button, while a null
            // callInProgress counts as no call and shows it.
            if (callInProgress == true && existActivePTTGroupCall.not()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                if (isEnabled) setImageResource(R.drawable.ic_walkietalkie_full)
                else setImageResource(R.drawable.ic_walkietalkie_empty)
            }
        } else visibility = View.GONE
    }

}

@BindingAdapter(
    "app:joinButtonVisibility"
)
fun CustomFontTextView.handleJoinCallButtonVisibility(
   joinButtonVisibility :Int
) {
    // Values other than 0 to 3 change nothing and leave the previous visibility and drawables.
    when(joinButtonVisibility){

        0->visibility = View.GONE
        1-> {
            visibility = View.VISIBLE
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        2->{
            visibility = View.VISIBLE
            // Only the right drawable is set, from a literal resource id; the other sides are
            // cleared.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231150, 0)
        }
        3->{
            visibility = View.VISIBLE
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231149, 0)
        }


    }

}

@BindingAdapter(
    "app:geolocationButtonVisibility", "app:isGeolocationEnabled"
)
fun AppCompatImageButton.isGeolocationButtonEnabledInConversation(
    oneToOneRecipient: STWSingleContact?,
    isGeolocationEnabled: Boolean
) {
    // Visibility follows only the flag; the recipient sets the enabled state below, even on a
    // hidden button.
    visibility = if (isGeolocationEnabled) View.VISIBLE else View.GONE
    // A subscriber contributes its single phone, and external and directory contacts contribute
    // their phone lists; any other recipient, or null, yields null and the button stays enabled.
    val phones = when {
        oneToOneRecipient == null -> null
        oneToOneRecipient is STWSubscriber -> oneToOneRecipient.phone?.let { listOf(it) }
        oneToOneRecipient is STWExternalContact -> oneToOneRecipient.phones
        oneToOneRecipient is STWContactDirectory -> oneToOneRecipient.phones
        else -> null
    }?.filter { it.phoneSubType == 1L }

    isEnabled = true
    alpha = 1f
    // One matching phone is enough to disable the button; a null or empty list keeps the reset
    // values.
    if (phones?.isNotEmpty() == true) {
        isEnabled = false
        alpha = 0.5f
    }
}
