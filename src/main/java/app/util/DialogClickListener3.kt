/*
 * Routes a click in one of several option dialogs to a handler chosen by an integer branch that is
 * fixed at construction. Three untyped captured values carry that handler's state. `onClick` casts
 * the captures back to the types its branch expects, then uses the clicked index `which` to select
 * an entry from a captured list, or reads it as a menu position. Each branch hands the work to the
 * owning screen, its view model or a helper, so the listener holds nothing beyond its four fields,
 * which never change after construction.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Pair
import androidx.fragment.app.FragmentActivity
import app.galnelia.MyGalneLiaUtil
import app.calls.ContactCallStarter
import app.category.SettingsImportDialogCallback
import app.config5.ContextAction
import app.contact2.ContactUseCase
import app.contacts5.ContactUiStateEmpty
import app.contacts5.ContactUiStateSet
import app.contacts5.OnContactDetailOrContactGroupDetailDialogItemClicked
import app.contacts5.OnEditContactDialogItemClicked
import app.contacts5.OnEmailDialogItemClicked
import app.contacts5.OnNewConversationDialogItemClicked
import app.contacts5.OnOpenConversationOrSendMessageDialogItemClicked
import app.contacts5.OnPttCallDialogItemClicked
import app.contacts5.OnVideoConferenceDialogItemClicked
import app.dialog2.ProgressDialogHelper
import app.dispatch2.CallbackDispatcher
import app.features.CallFeature
import app.geolocation.map.BaseMapFragment
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.messaging.activity.CreateConversationActivity
import com.dormeren.smartms.messaging.view.BaseMessageActionBarView
import com.dormeren.smartms.mybusiness.activity.ProcessRecipientListActivity
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.voip.util.IntentUtil
import contact.ContactFragment

// Shared dialog click listener; the branch selects which screen's dialog is handled
// and the captures hold that screen's state.
class DialogClickListener3 : DialogInterface.OnClickListener {
    /**
     * What each capture holds depends on `branch`. A capture of the wrong type is not rejected
     * when the listener is built; the cast in `onClick` throws only when an item is clicked.
     */
    @JvmField
    val firstCapture: Any?
    @JvmField
    val secondCapture: Any?
    @JvmField
    val thirdCapture: Any?
    @JvmField
    val branch: Int

    /**
     * Builds branch 7 from typed arguments. A click then opens the activity's call option dialog
     * for the subscriber held in the details.
     */
    constructor(activity: ContactBusinessDetailActivityKt, context: Context, details: STWSubscriberDetails) {
        this.branch = 7
        this.firstCapture = activity
        this.secondCapture = context
        this.thirdCapture = details
    }

    /**
     * The branches that index a captured list with `which` need it to fall inside that list's
     * range, or the lookup throws. Branches 4 and 7 never read `which`.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
      when (branch) {
        // Imports account settings identified by the captured attachment id, passing a callback
        // built from the same context and the file name.
        0 -> {
    val context = secondCapture as Context
    val attachmentId = firstCapture as String
    val fileName = thirdCapture as String
    STWAccountSettings.getInstance().importSettings(context, attachmentId, SettingsImportDialogCallback(context, fileName))
}
1 -> {
    // The pair's second element is the list of actions in the order the dialog shows them, so
    // `which` picks the action and its integer code picks the operation. For example, a click on
    // item 2 whose action has code 37 starts a video call.
    val pair = secondCapture as Pair<*, *>
    val activity = firstCapture as ProcessRecipientListActivity
    val contact = thirdCapture as STWContact
    val action = ((pair.second as List<*>)[which] as ContextAction).code
    if (action == 1) {
        activity.mViewModel.startFreeCall(activity, contact)
    } else if (action == 3) {
        activity.mViewModel.startPTTCall(activity, listOf(contact))
    } else if (action == 48) {
        // Code 48 depends on the contact kind. A group starts a conference call, while a single
        // contact is handed to ContactCallStarter with only its first phone number, wrapped in a
        // one-item list, or a null list when `getPhonesNumbers` returns null.
        if (contact is STWGroup) {
            activity.mViewModel.startConferenceCall(activity, listOf(contact))
        } else {
            val phonesNumbers = activity.mViewModel.getPhonesNumbers(contact as STWSingleContact)
            ContactCallStarter.startCall(activity, null, null, 3, phonesNumbers?.let { arrayListOf(it[0]) })
        }
    } else if (action == 37) {
        activity.mViewModel.startVideoCall(activity, contact)
    } else if (action == 6) {
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessRecipientListActivity", "onContactLongClick"), "PROCESS RECIPIENT", "Start cellular call")
        // Only the first number is dialled. When the number lookup returns null, the call and its
        // second log line are skipped, but the first log line has already been written.
        val phoneNumber = activity.mViewModel.getPhonesNumbers(contact as STWSingleContact)?.get(0)
        phoneNumber?.let {
            STWLoggerHelper.LOGGER.i(Pair.create("ProcessRecipientListActivity", "startCellularCall"), "PROCESS RECIPIENT", "try to start a cellular call")
            IntentUtil.startCellularCall(activity, it)
        }
    } else if (action == 9 || action == 7 || action == 43) {
        activity.mViewModel.openContactDetails(activity, contact)
    } else if (action == 10) {
        ContactUseCase.editContact(activity, contact)
    } else if (action == 8) {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Contact mail item is pressed")
        // Email is sent only for a single contact with a non-blank address. Groups and blank or
        // missing addresses only log.
        if (contact is STWSingleContact && contact.email.let { it != null && !it.isBlank() }) {
            contact.email?.let {
                IntentUtil2.sendEmail(activity, it)
                STWLoggerHelper.LOGGER.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Start sending mail")
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "contact email not found")
        }
    } else if (action == 14) {
        activity.mViewModel.createNewConversation(activity, listOf(contact))
    } else if (action == 59) {
        activity.mViewModel.startVideoConference(activity, listOf(contact))
    } else if (action == 15 || action == 35) {
        activity.mViewModel.createOrOpenConversation(activity, listOf(contact))
    } else if (action == 5) {
        activity.mViewModel.startCallout(activity, contact)
    } else if (action == 40) {
        activity.mViewModel.openGeolocation(activity, contact)
    } else if (action == 41) {
        activity.mViewModel.startVideoStreaming(activity, listOf(contact))
    } else if (action == 57 || action == 56) {
        // Codes 57 and 56 show a progress dialog with an empty title before the add-or-remove
        // request, and pass a CallbackDispatcher built with the activity and 20 as its callback.
        val progressDialogMessage = activity.resources.getString(R.string.dont_close_application)
        ProgressDialogHelper.showProgress(activity, "", progressDialogMessage, false)
        activity.mViewModel.addOrRemoveContact(activity, contact, CallbackDispatcher(activity, 20))
    } else if (action == 58) {
        // Opens the main activity on the business fragment. The contact's display name is added as
        // a search keyword only when it is non-null.
        val intent = Intent(activity, ExtraMainActivity::class.java)
        intent.putExtra("fragment_type", "my_business")
        contact.displayName?.let {
            intent.putExtra("search_keyword", it)
        }
        activity.startActivity(intent)
    }
}
2 -> {
    val activity = secondCapture as Activity
    val fileType = firstCapture as String
    val callback = thirdCapture as (Any?) -> Unit
    // Item 0 opens the gallery and item 1 the camera, both with the captured file type and result
    // callback. Any other index does nothing.
    when (which) {
        0 -> {
            MyGalneLiaUtil.openGallery(activity, fileType, callback)
        }
        1 -> {
            MyGalneLiaUtil.openPictureCamera(activity, fileType, callback)
        }
    }
}
3 -> {
    val menuNames = secondCapture as List<*>
    val braroTec = firstCapture as List<CallFeature>
    val view = thirdCapture as VoIPChannelCallView
    // The label list and the feature list are read with the same `which`, so they must be in the
    // same order and at least as long as the menu.
    STWLoggerHelper.LOGGER.i(Pair.create("VoIPChannelCallView", "handleMoreOptionButton"), "CHANNEL_CALL", "${menuNames[which]} is clicked")
    // The choice is made by enum ordinal: ordinals 1, 7 and 9 run the dispatcher, video and audio
    // output callbacks, and every other feature runs the contact detail callback. Each callback is
    // nullable and is skipped when unset.
    when (braroTec[which].ordinal) {

        1 -> view.dispatcherCallback?.invoke()

        7 -> view.videoCallback?.invoke()

        9 -> view.audioOutputCallback?.invoke()

        else -> view.contactDetailCallback?.invoke()
    }

}
4 -> {
    // Dismisses the map fragment's location dialog, if any, and then hands the current value of
    // the shared boolean holder to the negative-button handler. Because `element` is read at click
    // time, any change made after the listener was built is seen.
    val mapFragment = secondCapture as BaseMapFragment
    val onNegativeButton = firstCapture as (Any?) -> Unit
    val skip = thirdCapture as kotlin.jvm.internal.Ref.BooleanRef
    mapFragment.locationDialog?.dismiss()
    onNegativeButton.invoke(skip.element)
}
5 -> {
    // Delegates to the activity's static handler with the captured pair of a string and action
    // list, the contact, the dialog and the index.
    val activity = firstCapture as CreateConversationActivity
    val contact = thirdCapture as STWContact
    CreateConversationActivity.handleContactOptionSelected(secondCapture as Pair<String, List<ContextAction>>, activity, contact, dialog, which)
}
// Hands the action list, the single contact and the clicked index to the message action bar view.
6 -> {
    (secondCapture as BaseMessageActionBarView).handleSelectedOptions(firstCapture as List<ContextAction>, thirdCapture as STWSingleContact, which)
}
// Requires the details' subscriber to be a single contact. The dialog's index is ignored, so any
// item opens the call option dialog.
7 -> {

    (firstCapture as ContactBusinessDetailActivityKt).openCallOptionDialog(secondCapture as Context, (thirdCapture as STWSubscriberDetails).subscriber as STWSingleContact)

}
// Here the match is on the enum constant itself, so reordering CallFeature does not change which
// callback runs.
8 -> {
    val menuNames = secondCapture as List<*>
    val braroTec = firstCapture as List<CallFeature>
    val view = thirdCapture as VoIPLiveCallView
    STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "handleMoreOptionButton"), "AUDIO_LIVE_CALL", "${menuNames[which]} is clicked")
    // The three options of the live call sheet (GO_TO_CONVERSATION, GEOLOCATION, BROADCAST_VIDEO) run
    // the view's stored callbacks of the same role (decompiled ordinals were switch-map indexes).
    when (braroTec[which]) {

        CallFeature.GO_TO_CONVERSATION -> view.conversationCallback?.invoke()

        CallFeature.GEOLOCATION -> view.locateCallback?.invoke()

        else -> view.videoStreamCallback?.invoke()
    }

}
9 -> {
    val contactFragment = secondCapture as ContactFragment
    val contactContextActions = firstCapture as Pair<*, *>
    // The options dialog is dismissed and the fragment's reference to it cleared before any action
    // is dispatched.
    contactFragment.contactOptionsDialog?.dismiss()
    contactFragment.contactOptionsDialog = null
    // Most codes here become view model events rather than direct calls. The contact is cast only
    // after code 1 is ruled out, so the free call path never reads the third capture.
    val action = ((contactContextActions.second as List<*>)[which] as ContextAction).code
    if (action == 1) {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "showContactOptionsDialog"), "CONTACT", "FREE_CALL item is pressed")
        contactFragment.viewModel.onEvent(ContactUiStateSet.FREE_CALL)
    } else {
        val contact = thirdCapture as STWContact
        if (action == 3) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "showContactOptionsDialog"), "CONTACT", "Walkie-Talkie item is pressed")
            contactFragment.viewModel.onEvent(OnPttCallDialogItemClicked(contact))
        } else if (action == 48) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "showContactOptionsDialog"), "CONTACT", "Conference call item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateSet.CONFERENCE_CALL)
        } else if (action == 37) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "showContactOptionsDialog"), "CONTACT", "Video call item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateSet.VIDEO_CALL)
        } else if (action == 59) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "showContactOptionsDialog"), "CONTACT", "Video conference item is pressed")
            contactFragment.viewModel.onEvent(OnVideoConferenceDialogItemClicked(contactFragment.requireContext()))
        } else if (action == 14) {
            contactFragment.viewModel.onEvent(OnNewConversationDialogItemClicked(contactFragment.requireContext(), null))
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "showContactOptionsDialog"), "CONTACT", "New conversation item is pressed")
            // For code 14, selection mode is left after the new conversation event. For codes 15,
            // 35 and 5 it is left before the event is sent.
            contactFragment.updateSelectionMode(false)
        } else if (action == 6) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "showContactOptionsDialog"), "CONTACT", "Cellular call item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateSet.CELLULAR_CALL)
        } else if (action == 9) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "showContactOptionsDialog"), "CONTACT", "Open contact item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateEmpty.INSTANCE)
        } else if (action == 10) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "showContactOptionsDialog"), "CONTACT", "Edit contact item is pressed")
            contactFragment.viewModel.onEvent(OnEditContactDialogItemClicked(contactFragment.requireContext()))
        } else if (action == 7 || action == 43) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Contact detail or Contact group details item is pressed")
            contactFragment.viewModel.onEvent(OnContactDetailOrContactGroupDetailDialogItemClicked(contactFragment.requireContext()))
        } else if (action == 8) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Email item is pressed")
            contactFragment.viewModel.onEvent(OnEmailDialogItemClicked(contactFragment.requireContext()))
        } else if (action == 15 || action == 35) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Open conversation or send message item is pressed")
            contactFragment.updateSelectionMode(false)
            contactFragment.viewModel.onEvent(OnOpenConversationOrSendMessageDialogItemClicked(null, contactFragment.requireContext()))
        } else if (action == 5) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "External call item is pressed")
            contactFragment.updateSelectionMode(false)
            contactFragment.viewModel.onEvent(ContactUiStateSet.CALL_OUT)
        } else if (action == 40) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Geolocation item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateSet.GEOLOCATION)
        } else if (action == 41) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Video streaming item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateSet.VIDEO_STREAMING)
        } else if (action == 54) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Add favorite item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateSet.ADD_FAVORITE)
        } else if (action == 55) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Remove favorite item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateSet.REMOVE_FAVORITE)
        } else if (action == 56 || action == 57) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Add contact or remove contact item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateSet.ADD_OR_REMOVE_CONTACT)
        } else if (action == 58) {
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Process list item is pressed")
            contactFragment.viewModel.onEvent(ContactUiStateSet.OPEN_PROCESS)
        } else if (action == 65 && contact is STWContactDirectory) {
            val number = contact.phones?.firstOrNull()?.internationalNumber
            STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "onContactLongClick"), "CONTACT", "Edit number before call item is pressed")
            val intent = Intent(contactFragment.requireContext(), DialerActivityKt::class.java)
            intent.putExtra("extra_contact_directory", contact)
            intent.putExtra("extra_dialer_phone_number", number)
            intent.putExtra("extra_need_add_eternal_number_call", 5)
            contactFragment.startActivity(intent)
        }
    }

}
else -> {
    // The clicked label is compared with localized strings rather than checked by position. The
    // menu order therefore does not matter, but the labels must equal these resources exactly; a
    // label that matches neither does nothing.
    val menuNames = secondCapture as List<*>
    STWLoggerHelper.LOGGER.i(Pair.create("ContactUtilKt", "startVideoStreaming"), "VIDEO_STREAMING", "${menuNames[which]} option is clicked")
    val activity = firstCapture as Activity
    if (activity.getString(R.string.add_camera) == menuNames[which]) {
        launchVideoStreaming(activity)
    } else if (activity.getString(R.string.add_camera_from_gallery) == menuNames[which]) {
        // Passes the activity both as context and as a FragmentActivity, along with the third
        // capture as an optional fragment.
        ContactCallStarter.startCall(activity, activity as FragmentActivity, thirdCapture as androidx.fragment.app.Fragment?, 8)
    }
}
}
}
    /**
     * The generic constructor used for any branch. Its parameter order differs from the field
     * order, so callers pass the second capture first and the branch third.
     */
    constructor(secondCapture: Any?, firstCapture: Any?, branch: Int, thirdCapture: Any?) {
         this.secondCapture = secondCapture
         this.firstCapture = firstCapture
         this.thirdCapture = thirdCapture
        this.branch = branch
    }
}
