/*
 * Turns one-shot messaging UI effects from the view model into toasts, dialogs, a permission
 * request or an attachment reset on the activity. handleMessagingEffect branches on the effect's
 * type and resolves each carried string resource through the activity's getString. For call
 * options it shows a list dialog. A clicked row goes to onCallOptionClicked, which maps the chosen
 * option's code to an outgoing call.
 */
package com.dormeren.smartms.messaging.activity

import android.content.DialogInterface
import android.util.Pair
import android.widget.Toast

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.viewmodel.MessagingUIEffect

import dialogs.DialogHelper
import app.util.PermissionUtil2

internal fun BaseMessageActivity.handleMessagingEffect(effect: MessagingUIEffect.MessagingActivityUIEffect) {
    when (effect) {
        is MessagingUIEffect.MessagingActivityUIEffect.CallError -> {
            // With a display name, the message resource is formatted with that name as its
            // argument; otherwise it is read without arguments.
            if (effect.displayName != null) {
                Toast.makeText(
                    this,
                    this.getString(effect.message, effect.displayName),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(this, this.getString(effect.message), Toast.LENGTH_LONG).show()
            }
        }
        is MessagingUIEffect.MessagingActivityUIEffect.PrepareCallOptions -> {
            // Labels keep the order of the options list, so the clicked index i selects the
            // matching option in onCallOptionClicked.
            DialogHelper.showListDialog(
                this,
                this.getString(effect.messageOptionsList.second),
                effect.messageOptionsList.first.map { option -> option.label },
                { dialog, i ->
                    onCallOptionClicked(effect, this, dialog, i)
                },
                null
            )
        }
        is MessagingUIEffect.MessagingActivityUIEffect.AttachmentError -> {
            Toast.makeText(this, this.getString(effect.message), Toast.LENGTH_LONG).show()
        }
        is MessagingUIEffect.MessagingActivityUIEffect.RequestPermissions -> {
            // The permission list is converted to an array for the dialog helper.
            PermissionUtil2.showRequestPermissionDialog(this, effect.permissions.toTypedArray(), { it }, { })
        }

        is MessagingUIEffect.MessagingActivityUIEffect.NetworkConnectivityError -> {
            // Both string resources of the message pair are resolved before being handed to the
            // alert dialog helper.
            DialogHelper.showAlertDialog(
                this,
                this.getString(effect.message.first),
                this.getString(effect.message.second),
                // alert dialog theme style resource
                2132017766,
                0,
                0,
                true,
                null,
                null
            )
        }
        // ExitConversationSuccess is an object, so it is matched by equality rather than with is;
        // it clears the attachment held by the message container.
        MessagingUIEffect.MessagingActivityUIEffect.ExitConversationSuccess -> {
            mBinding.messageContainer.deleteAttachment()
        }
    }
}

private fun onCallOptionClicked(
    effect: MessagingUIEffect.MessagingActivityUIEffect,
    activity: BaseMessageActivity,
    dialog: DialogInterface,
    i: Int
) {
    // The type check gives a smart cast that exposes messageOptionsList; the list dialog above
    // only calls this function with PrepareCallOptions.
    if (effect is MessagingUIEffect.MessagingActivityUIEffect.PrepareCallOptions) {
        // option codes: 1 = free call, 48 = conference call
        when (effect.messageOptionsList.first[i].code) {
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActivity", "PrepareCallOptions"),
                    "THREAD",
                    "FREE_CALL item is pressed"
                )
                activity.mViewModel.startOutgoingCall(
                    activity,
                    4,
                    true
                )
            }
            48 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActivity", "PrepareCallOptions"),
                    "THREAD",
                    "CONFERENCE_CALL item is pressed"
                )
                activity.mViewModel.startOutgoingCall(
                    activity,
                    6,
                    true
                )
            }
        }
    }
}
