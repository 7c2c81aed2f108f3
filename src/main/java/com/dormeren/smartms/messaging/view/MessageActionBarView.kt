/*
 * Turns a choice from a bottom sheet of ContextAction items into the matching call or action,
 * branching on the code of the item at the chosen index. Each branch logs which item was pressed
 * and then passes the work to the view model held by the base class as mMessageActivityViewModel,
 * to IntentUtil, or to startCellularCall. When that view model is null, the calls on it are
 * skipped without error, and a code with no branch does nothing.
 */
package com.dormeren.smartms.messaging.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import app.config5.ContextAction
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import com.dormeren.smartms.voip.util.IntentUtil

/**
 * All arguments go unchanged to BaseMessageActionBarView; the view model and activity are nullable
 * so the view can also be built without them.
 */
class MessageActionBarView(
    context: Context,
    attrs: AttributeSet? = null,
    val messageActivityViewModel: MessageActivityViewModel?,
    val activity: Activity?,
    val showParticipantList: () -> Unit,
    hideParticipantList: () -> Unit)
    : BaseMessageActionBarView(context, attrs, messageActivityViewModel, activity, showParticipantList, hideParticipantList) {

    /**
     * Builds a view with no attributes, view model or activity and with empty participant-list
     * callbacks, so every view-model call and the activity-based branch in handleSelectedOptions
     * are skipped for such an instance.
     */
    private constructor(context: Context) : this(context, null, null, null, { }, { })

    /**
     * handle the item selected from the bottom sheet of selected call option
     */
    override fun handleSelectedOptions(
        dialogOptionsList: List<ContextAction>,
        stwSingleContact: STWSingleContact,
        which: Int
    ) {
        // which indexes dialogOptionsList directly, so it must lie within the list's bounds; it is
        // the selected item's code, not its position, that picks the branch.
        when (dialogOptionsList[which].code) {
            3 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActionBarView", "handleSelectedCallOptions"),
                    "CONTACT",
                    "Walkie-Talkie item is pressed"
                )
                // The call type and the false flag are passed as given; with a null view model
                // nothing starts.
                mMessageActivityViewModel?.startOutgoingCall(context, 4, false)
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActionBarView", "handleSelectedCallOptions"),
                    "CONTACT",
                    "Free call item is pressed"
                )
                mMessageActivityViewModel?.startOutgoingCall(context, 1, false)
            }
            37 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActionBarView", "handleSelectedCallOptions"),
                    "CONTACT",
                    "Video call item is pressed"
                )
                mMessageActivityViewModel?.startOutgoingCall(context, 2, false)
            }
            5 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActionBarView", "handleSelectedCallOptions"),
                    "CONTACT",
                    "External call item is pressed"
                )
                // This branch works on the selected contact itself rather than only on the view
                // model's state.
                stwSingleContact?.let {
                    mMessageActivityViewModel?.startCallout(context, stwSingleContact)
                }
            }

            6 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActionBarView", "handleSelectedCallOptions"),
                    "CONTACT",
                    "Cellular call item is pressed"
                )
                stwSingleContact?.let {
                    // Only the first returned number is dialled, so the list must hold at least
                    // one non-null entry; a null view model or null list skips the call.
                    val phoneNumberList = mMessageActivityViewModel?.getPhonesNumbers(stwSingleContact)
                    phoneNumberList?.let { startCellularCall(context, it[0]!!) }
                }
            }

            41 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActionBarView", "handleSelectedCallOptions"),
                    "CONTACT",
                    "Video streaming item is pressed"
                )
                stwSingleContact?.let {
                    // The single contact is wrapped in a one-element list for startVideoStreaming.
                    mMessageActivityViewModel?.startVideoStreaming(context, listOf(stwSingleContact))
                }
            }

            40 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActionBarView", "handleSelectedCallOptions"),
                    "CONTACT",
                    "geolocation item item is pressed"
                )
                mMessageActivityViewModel?.startGeolocationActivity(context);
            }
            48 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActionBarView", "handleSelectedCallOptions"),
                    "CONTACT",
                    "Conference Call item is pressed"
                )
                // With a contact, the picker is opened through IntentUtil with type 3; otherwise
                // an outgoing call of type 6 starts through the view model without any picker.
                if (stwSingleContact != null) {
                    // only the contact's first phone number is preselected
                    val phonesNumbers = mMessageActivityViewModel?.getPhonesNumbers(stwSingleContact)
                        ?.let { arrayListOf(it[0]!!) }
                    IntentUtil.pickContactAndStartCall(context, 3,
                        phonesNumbers)
                } else
                    mMessageActivityViewModel?.startOutgoingCall(context, 6, false)

            }
            59 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseMessageActionBarView", "handleSelectedCallOptions"),
                    "CONTACT",
                    "Video Conferencing item is pressed"
                )
                // Needs the host activity: if activity is null, no conference link is created or
                // sent.
                activity?.let {mMessageActivityViewModel?.createAndSendVideoConferenceLink(it)}
            }
        }
    }



    /**
     * start cellular call using an intent
     * *
     * @param context:
     * *         Context to start the call
     * *
     * @param phoneNumber:
     * *         contact phone number
     */
    fun startCellularCall(context: Context, phoneNumber: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseMessageActionBarView", "startCellularCall"), "CONTACT", "try to start a cellular call")
        // phoneNumber is passed on with no check; handleSelectedOptions supplies the contact's
        // first number here.
        IntentUtil.startCellularCall(context, phoneNumber)
    }

}
