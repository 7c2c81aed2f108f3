/*
 * Routes the option picked in an Android list dialog to the action that option stands for. One
 * listener class serves several different dialogs. The constructors store four untyped slots plus
 * an integer kind. onClick reads the kind, casts the slots back to the types that kind expects,
 * and uses the clicked index to pick a row from a list held in one of the slots. The casts are
 * unchecked, so the caller must put values of the matching types, in the matching slots, for the
 * kind it sets; otherwise onClick fails with a ClassCastException.
 */
package app.galnelia

import logging.LogHelper
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Pair
import androidx.fragment.app.FragmentActivity
import com.dormeren.smartms.mybusiness.viewmodel.ProcessForwardByTotrCallback
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.lib.alfresco.util.AlfrescoIntentUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper
import com.dormeren.smartms.lib.core.api_ktx.STWPreferences
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.messaging.usecase.MessageUseCase
import com.dormeren.smartms.mybusiness.activity.ProcessHistoryActivity
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.ui.activity.ProcessContactSelectedPictureActivity
import com.dormeren.smartms.voip.util.IntentUtil
import app.config5.ContextAction
import contact.ContactActionResultHandler
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import contact.ContactGroupDetailsFragment
import app.contact2.ContactUseCase
import data.AlfrescoPreferenceHolder
import app.common.AuthData
import dialogs.DialogHelper
import app.dialog.ProgressDialogs
import app.dispatch3.DialogClickListener
import androidx.activity.result.ActivityResultLauncher
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import app.messages.MyBusinessNavigationManager
import app.mybusiness2.ProcessDeleteCancelListener
import app.mybusiness2.ProcessDeleteConfirmListener
import app.mybusiness2.ProcessListFragment
import app.mybusiness2.ProcessTabListFragment
import app.settings.DialogButtonClickListener
import app.util.StringUtils
import app.util.FileUtil
import app.util.IntentUtil as IntentUtil3
import app.util.IntentUtil2
import app.util.PermissionChecker
import app.util.PermissionUtil2
import app.util.ActionRunner
import form.widget.AttachmentResultHandler
import form.widget.ContactPickerCallback
import form.widget.ContactWidget
import form.widget.PictureWidget
import form.widget.ProfilePictureHandler
import text.StringFormatter

// Handles the option picked in a selection dialog; typeParameters tells which dialog it belongs to.
class DialogOptionClickListener : DialogInterface.OnClickListener {

    /**
     * The four slots have no fixed meaning; each branch of onClick decides which slot holds the
     * activity, the list, the target object and the callback, and casts them accordingly.
     */
    val firstParam: Any?
    val secondParam: Any?
    val thirdParam: Any?
    val fourthParam: Any?
    val typeParameters: Int

    /**
     * The Activity is stored in secondParam and the other arguments shift. For example, a call
     * (items, key, activity, callback, 0) leaves items, activity, key and callback in slots one to
     * four, which is exactly how kind 0 reads them.
     */
    constructor(firstParam: Any?, secondParam: Any?, fourthParam: Activity, thirdParam: Any?, typeParameters: Int) {
        this.typeParameters = typeParameters
        this.firstParam = firstParam
        this.secondParam = fourthParam
        this.thirdParam = secondParam
        this.fourthParam = thirdParam
    }

    /**
     * Swaps the first two arguments: the first is stored in secondParam and the second in
     * firstParam, while the third and fourth keep their slots.
     */
    constructor(firstParam: Any?, secondParam: Any?, thirdParam: Any?, fourthParam: Any?, typeParameters: Int) {
        this.typeParameters = typeParameters
        this.firstParam = secondParam
        this.secondParam = firstParam
        this.thirdParam = thirdParam
        this.fourthParam = fourthParam
    }

    /**
     * Fixes the kind to 3, the branch for the process tab list. The slots hold, in order, the
     * action list, a context, the process and the fragment.
     */
    constructor(processList: ArrayList<*>, adapter: Context, process: STWProcess, processListFragment: ProcessTabListFragment) {
        this.typeParameters = 3
        this.firstParam = processList
        this.secondParam = adapter
        this.thirdParam = process
        this.fourthParam = processListFragment
    }

    /**
     * which is the index of the clicked row, so any list a branch indexes must be the same list,
     * in the same order, that the dialog was built from.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any kind other than 0 to 6, negative values included, falls into the final contact group
        // branch.
        when (typeParameters) {
            0 -> {
                val activity = this.secondParam as Activity
                val items = this.firstParam as List<*>
                val requestKey = this.thirdParam as String
                val callback = this.fourthParam as AttachmentResultHandler

                // Rows are matched by comparing their text with these localized strings, so the
                // items list must hold exactly these resource texts; a row that equals neither
                // does nothing.
                val openFileBrowserItem = activity.getString(R.string.attachment_open_file_browser)
                val openAlfrescoFileBrowserItem = activity.getString(R.string.attachment_alfresco_file_browser)
                when (items[which]) {
                    openFileBrowserItem -> {
                        STWLoggerHelper.LOGGER.i(Pair.create("MyGalneLiaUtil", "selectFile"), "MY_BUSINESS", "Start open system file browser")
                        FilePickerUtil.openFileWithPermission(activity, requestKey, callback)
                    }
                    openAlfrescoFileBrowserItem -> {
                        STWLoggerHelper.LOGGER.i(Pair.create("MyGalneLiaUtil", "selectFile"), "MY_BUSINESS", "Start Alfresco Screen")
                        // The Alfresco preference holder singleton gets its IO file strategy and
                        // the alfresco_preferences shared preferences before the Alfresco intent
                        // is built and launched.
                        AlfrescoPreferenceHolder.getInstance().ioFileStrategy = STWIOFileHelper.getIOFileStrategy()
                        AlfrescoPreferenceHolder.getInstance().sharedPreferences = STWPreferences.getSharedPreferences(activity, "alfresco_preferences")
                        val alfrescoFilesIntent: Intent = AlfrescoIntentUtil.setupIntent(
                            activity,
                            FileUtil.getAppDataDirectoryPath())
                        // The result launcher is registered under requestKey with callback as the
                        // result handler; if registration returns null, the Alfresco intent is not
                        // launched at all.
                        IntentUtil3.registerActivityResultLauncher(activity, requestKey, callback)?.launch(alfrescoFilesIntent)
                    }
                }
            }
            1 -> {
                val view = this.firstParam as ContactWidget
                val options = this.thirdParam as ArrayList<*>
                val activity = this.secondParam as Activity
                val pictureWidget = this.fourthParam as PictureWidget

                // Options are matched by display text from the widget's context. Any row matching
                // none of the four prompts, the delete entry included, reaches the final else
                // branch.
                val context: Context = view.context
                if (context.getString(R.string.contact_picture_show) == options[which]) {
                    // The gallery and the camera are both opened through MyGalneLiaUtil with a
                    // ProfilePictureHandler, built with 2 here and with 3 for the camera branch.
                    MyGalneLiaUtil.openGallery(activity, view.item.uuid, ProfilePictureHandler(view, 2))
                } else if (context.getString(R.string.contact_picture_select_prompt) == options[which]) {
                    // Picking a device contact's picture needs READ_CONTACTS. When it is missing,
                    // the permission launcher runs pickContactPicture from its grant callback
                    // instead of calling it directly here.
                    val isReadContactPermissionGranted = PermissionChecker.checkPermission(context, Manifest.permission.READ_CONTACTS)
                    if (!isReadContactPermissionGranted) {
                        LogHelper.logValue("Request contact permission for marshmallow device => ", isReadContactPermissionGranted, STWLoggerHelper.LOGGER, Pair.create("ContactWidget", "showContactPictureOptions"), "MY_BUSINESSWIDGET")
                        PermissionUtil2.requestPermission(view.activity, view.item.uuid, { view.pickContactPicture() }, PermissionDeniedHandler(activity, 10), ActionRunner(22))?.launch(arrayOf(Manifest.permission.READ_CONTACTS))
                    } else {
                        view.pickContactPicture()
                    }
                } else if (context.getString(R.string.contact_picture_select_from_form) == options[which]) {
                    val selectedPictureIntent = Intent(context, ProcessContactSelectedPictureActivity::class.java)
                    // The picture chosen in ProcessContactSelectedPictureActivity returns through
                    // ContactPickerCallback, which gets both the contact widget and the picture
                    // widget.
                    IntentUtil3.registerActivityResultLauncher(activity, view.item.uuid, ContactPickerCallback(view, pictureWidget, 0))?.launch(selectedPictureIntent)
                } else if (context.getString(R.string.contact_picture_select_take_picture) == options[which]) {
                    MyGalneLiaUtil.openPictureCamera(activity, view.item.uuid, ProfilePictureHandler(view, 3))
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "showContactPictureOptions"), "MY_BUSINESSWIDGET", "Delete contact picture")
                    // Clearing the picture also unchecks the widget's checkbox, when the widget
                    // has one.
                    pictureWidget.resetPicture()
                    view.checkBox?.isChecked = false
                }
            }
            2 -> {
                // Whichever constructor built this listener, the fragment must end up in
                // thirdParam, the activity in secondParam and the process in fourthParam.
                val viewModel = this.thirdParam as ProcessListFragment
                val activity = this.secondParam as Activity
                val process = this.fourthParam as STWProcess
                // The clicked index picks the ContextAction straight from the action list, which
                // must be the list shown in the dialog.
                val processAction: ContextAction = (this.firstParam as List<ContextAction>)[which]

                // 29: edit, 30: history, 31: delete, 32: forward on team, 33: forward by email
                when (processAction.ordinal) {
                    // ordinal is the constant's position in the ContextAction declaration, so
                    // adding or reordering constants ahead of these changes the numbers this when
                    // must match.
                    29 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessListFragmentKt", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            " Edit process item is pressed"
                        )
                        // Only the process UUID is passed on; the navigation manager opens the
                        // existing process from it.
                        MyBusinessNavigationManager.openExistingProcess(activity, process.processUUID)
                    }
                    30 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessListFragmentKt", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            "History item is pressed"
                        )
                        val historyProcessIntent = Intent(activity, ProcessHistoryActivity::class.java)
                        // ProcessHistoryActivity receives the process only through the
                        // process_uuid extra.
                        historyProcessIntent.putExtra("process_uuid", process.processUUID)
                        activity.startActivity(historyProcessIntent)

                    }
                    31 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessListFragmentKt", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            " Delete process item is pressed"
                        )
                        // Deletion waits for confirmation: the confirm listener gets the fragment
                        // and the process, and the cancel listener gets only the fragment.
                        DialogHelper.showConfirmationDialog(
                            activity,
                            R.string.my_business_process_delete_confirm_title,
                            R.string.my_business_process_delete_confirm_message,
                            R.string.action_key_error_message_confirm,
                            R.string.common_basic_button_cancel, true,
                            ProcessDeleteConfirmListener(viewModel, process),
                            ProcessDeleteCancelListener(viewModel))
                    }

                    32 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessListFragmentKt", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            "Forward On Team On The Run item is pressed"
                        )
                        // The activity in secondParam must be a FragmentActivity; a plain Activity
                        // throws a ClassCastException at this cast.
                        val fragmentActivity = activity as FragmentActivity
                        // Forwarding is delegated to the fragment's process view model, with a
                        // callback built from the fragment activity and the fragment.
                        viewModel.mProcessViewModel.forwardProcess(fragmentActivity, process, ProcessForwardByTotrCallback(fragmentActivity, viewModel))
                    }

                    33 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessListFragmentKt", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            "Forward By Email item is pressed"
                        )
                        val fragmentActivity = activity as FragmentActivity
                        // The email forward calls the same forwardProcess as ordinal 32, but its
                        // callback is an AuthData built with 0 and filled with the activity, the
                        // fragment and the process.
                        val forwardCallback = AuthData(0)
                        forwardCallback.activity = fragmentActivity
                        forwardCallback.fragment = viewModel
                        forwardCallback.process = process
                        viewModel.mProcessViewModel.forwardProcess(fragmentActivity, process, forwardCallback)
                    }
                    else -> {
                        // Any other action is only logged with its label; nothing else happens.
                        LogHelper.logValue("dialogOptionSelected", processAction.label, STWLoggerHelper.LOGGER,
                            Pair.create("ProcessListFragmentKt", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS")
                    }
                }
            }
            3 -> {
                // Here the context slot is cast only to Context, so edit and history work from any
                // Context rather than requiring an Activity.
                val activity = this.secondParam as Context
                val process = this.thirdParam as STWProcess
                val processTabListFragment = this.fourthParam as ProcessTabListFragment
                val processAction: ContextAction = (this.firstParam as List<ContextAction>)[which]

                // 29: edit, 30: history, 31: delete, 32: forward on team, 33: forward by email
                when (processAction.ordinal) {
                    29 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessTabListFragment", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            " Edit process item is pressed"
                        )
                        MyBusinessNavigationManager.openExistingProcess(activity, process.processUUID)
                    }
                    30 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessTabListFragment", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            "History item is pressed"
                        )
                        val historyProcessIntent = Intent(activity, ProcessHistoryActivity::class.java)
                        historyProcessIntent.putExtra("process_uuid", process.processUUID)
                        activity.startActivity(historyProcessIntent)

                    }
                    31 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessTabListFragment", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            " Delete process item is pressed"
                        )
                        // The confirmation uses the fragment's own context rather than the stored
                        // one; requireContext throws if the fragment is no longer attached.
                        DialogHelper.showConfirmationDialog(
                            processTabListFragment.requireContext(),
                            R.string.my_business_process_delete_confirm_title,
                            R.string.my_business_process_delete_confirm_message,
                            R.string.action_key_error_message_confirm,
                            R.string.common_basic_button_cancel, true, DialogClickListener(14, processTabListFragment, process), DialogButtonClickListener(7))
                    }

                    32 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessTabListFragment", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            "Forward On Team On The Run item is pressed"
                        )
                        // In this list, ordinals 32 and 33 both call setProcessFavorite on the
                        // fragment, with false for 32 and true for 33.
                        processTabListFragment.setProcessFavorite(activity, process, false)

                    }

                    33 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ProcessTabListFragment", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS",
                            "Forward By Email item is pressed"
                        )
                        processTabListFragment.setProcessFavorite(activity, process, true)
                    }
                    else -> {
                        LogHelper.logValue("dialogOptionSelected", processAction.label, STWLoggerHelper.LOGGER,
                            Pair.create("ProcessTabListFragment", "handleProcessItemLongClick"),
                            "MY_BUSINESS_PROCESS")
                    }
                }
            }
            4 -> {
                // The options, both launchers, the dialog and the index pass through unchanged;
                // MessageUseCase chooses what to launch for the picked document option.
                val optionsList = this.firstParam as ArrayList<String>
                val launcherDocument = this.thirdParam as ActivityResultLauncher<Intent>
                val launcherCamera = this.fourthParam as ActivityResultLauncher<Array<String>>
                MessageUseCase.onDocumentOptionSelected(
                    activity = this.secondParam as Activity,
                    optionsList,
                    launcherDocument,
                    launcherCamera,
                    dialog,
                    which
                )
            }

            5 -> {
                // Same delegation for image options: a gallery launcher taking a string array, a
                // visual media picker launcher and a camera launcher taking an intent.
                val launcherGallery = this.firstParam as ActivityResultLauncher<Array<String>>
                val launcherDocument = this.thirdParam as ActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest>
                val launcherCamera = this.fourthParam as ActivityResultLauncher<Intent>
                MessageUseCase.onImageOptionSelected(
                    activity = this.secondParam as Activity,
                    launcherGallery,
                    launcherDocument,
                    launcherCamera,
                    dialog,
                    which
                )
            }
            6 -> {
                // The activity that owns the call handling sits in secondParam and a plain context
                // in firstParam.
                val instance = this.secondParam as ContactBusinessDetailActivityKt
                val activity = this.firstParam as Context
                val contact = this.thirdParam as STWContact
                // Only the pair's second element, the action list, is used. The contact must be an
                // STWSingleContact, or the cast in the call below throws.
                val contactActions = this.fourthParam as Pair<*, *>
                instance.handleSelectedCallOptions(
                    activity,
                    contact as STWSingleContact,
                    contactActions.second as List<ContextAction>,
                    which
                )
            }
            else -> {
                // The pair's second element is the action list indexed by which; its first element
                // is not read here.
                val contactActions = this.secondParam as Pair<*, *>
                val view = this.firstParam as ContactGroupDetailsFragment
                val context = this.thirdParam as Context
                val contact = this.fourthParam as STWContact
                val contactActionOption: ContextAction = (contactActions.second as List<ContextAction>)[which]

                // Unlike the process branches, this one switches on the action's code, not its
                // ordinal; a code with no branch here, such as 2, does nothing.
                when (contactActionOption.code) {
                    1 -> {
                        view.viewModel.startFreeCall(context, contact)
                    }
                    3 -> {
                        // The contact is mapped by ContactMapper into a contact list before
                        // startPTTCall receives it.
                        view.viewModel.startPTTCall(
                            context, ContactMapper.toContactList(
                                contact,
                            )
                        )
                    }
                    40 -> {
                        view.viewModel.openGeolocation(context, contact)
                    }
                    6 -> {
                        // Only the first phone number is used. If getPhonesNumbers returns null,
                        // no call starts; the cast also requires a single contact.
                        view.viewModel.getPhonesNumbers(contact as STWSingleContact)?.get(0)?.let {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("ContactGroupDetailsFragmentKt", "startCellularCall"),
                                "CONTACT",
                                "try to start a cellular call")
                            IntentUtil.startCellularCall(context, it)
                        }
                    }
                    48 -> {
                        // A group starts a conference call with the group mapped to a contact
                        // list. A single contact goes to pickContactAndStartCall with a list
                        // holding only its first phone number, or null when getPhonesNumbers
                        // returns null.
                        when (contact) {
                            is STWGroup -> {
                                view.viewModel.startConferenceCall(
                                    context, ContactMapper.toContactList(
                                        contact,
                                    )
                                )
                            } else -> {
                                val contacts = view.viewModel.getPhonesNumbers(contact as STWSingleContact)?.let { phones ->
                                    arrayListOf(phones[0])
                                }
                                IntentUtil.pickContactAndStartCall(context, 3, contacts)
                            }
                        }
                    }
                    14 -> {
                        view.viewModel.createNewConversation(context, ContactMapper.toContactList(contact))
                    }
                    // Codes 15 and 35 both call createOrOpenConversation, while code 14 calls
                    // createNewConversation.
                    15, 35 -> {
                        view.viewModel.createOrOpenConversation(context, ContactMapper.toContactList(contact))
                    }
                    37 -> {
                        view.viewModel.startVideoCall(context, contact)
                    }
                    59 -> {
                        // This call uses the fragment's own context instead of the stored one and
                        // passes null as the third argument.
                        view.viewModel.startVideoConferenceWithRecipients(
                            view.requireContext(),
                            ContactMapper.toContactList(contact),
                            null
                        )
                    }
                    41 -> {
                        view.viewModel.startVideoStreaming(context, ContactMapper.toContactList(contact))
                    }
                    9 -> {
                        view.viewModel.openContactDetails(context, contact)
                    }
                    10 -> {
                        ContactUseCase.editContact(context, contact)
                    }
                    8 -> {
                        // Mail is sent only for a single contact with a non-blank email. The
                        // return then leaves onClick, so the not-found log below is skipped; every
                        // other case reaches that log.
                        val logger = STWLoggerHelper.LOGGER
                        logger.i(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Contact mail item is pressed")
                        if (contact is STWSingleContact) {
                            val email = contact.email
                            if (email != null && !StringUtils.isBlank(email)) {
                                contact.email?.let {
                                    IntentUtil2.sendEmail(context, it)
                                    logger.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Start sending mail")
                                }
                                return
                            }
                        }
                        logger.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "contact email not found")
                    }
                    7, 43 -> {
                        // Codes 7 and 43 open the same details screen as code 9.
                        view.viewModel.openContactDetails(context, contact)
                    }
                    5 -> {
                        view.viewModel.startCallout(context, contact)
                    }
                    56 -> {
                        val message = view.getString(R.string.mybusiness_add_contact_label)
                        // The progress dialog with the add-contact label is shown first. The
                        // coroutine then calls addOrRemoveContact and, if the result is non-null,
                        // hands it to ContactActionResultHandler, built with 0 here and with 1 for
                        // code 57.
                        ProgressDialogs.show(view.activity, "", message, false)
                        // The work runs in viewModelScope, so it is cancelled if the view model is
                        // cleared before addOrRemoveContact returns.
                        view.viewModel.viewModelScope.launch { ContactUseCase.addOrRemoveContact(context, contact)?.let(ContactActionResultHandler(view, context, 0)) }
                    }
                    57 -> {
                        val message = view.getString(R.string.mybusiness_add_contact_label)
                        ProgressDialogs.show(view.activity, "", message, false)
                        // Same steps as code 56; the only difference is that the result handler is
                        // built with 1 instead of 0.
                        view.viewModel.viewModelScope.launch { ContactUseCase.addOrRemoveContact(context, contact)?.let(ContactActionResultHandler(view, context, 1)) }
                    }
                    58 -> {
                        // Opens ExtraMainActivity with fragment_type my_business and, when the
                        // contact has a display name, passes that name as the search_keyword
                        // extra.
                        val intent = Intent(context, ExtraMainActivity::class.java)
                        intent.putExtra("fragment_type", "my_business")
                        contact.displayName?.let { intent.putExtra("search_keyword", it) }
                        context.startActivity(intent)
                    }
                }
            }
        }
    }
}
