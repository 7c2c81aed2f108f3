/*
 * Shows a conversation's recipients as two lists, members and groups, and admins, and runs the
 * actions a user can take on them. The host activity's MessageActivityViewModel supplies the lists
 * and the conversation, and receives the user's choices as MessagingEvent values or direct calls.
 * A subclass must create the two adapters in initAdapter. onViewCreated then wires the click
 * handlers and starts collecting the view model's flows. The view model's answers come back as
 * ConversationRecipientListUIEffect values: confirmations become dialogs whose callbacks go back
 * into the view model, and errors become toasts. Binding and adapters exist only between
 * onViewCreated and onDestroyView, so every use is null-safe.
 */
package com.dormeren.smartms.messaging.fragment

import app.contact.ui2.ContactDetailsState
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.messaging.util.MessageUtil
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import com.dormeren.smartms.messaging.viewmodel.MessagingEvent
import com.dormeren.smartms.messaging.viewmodel.MessagingUIEffect
import com.dormeren.smartms.ui.activity.ConversationMediaActivity
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.voip.util.IntentUtil
import app.contact2.ContactUseCase
import app.util.IntentUtil2
import app.databinding.MessageActivityBinding2
import dialogs.DialogHelper
import lifecycle.collectLifecycleFlow
import app.util3.AppHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import app.util.UiHelpers

/**
 * Abstract base class: subclasses only supply initAdapter and may extend initEvents or
 * initBindings; everything else is shared.
 */
abstract class BaseConversationRecipientListFragment :
    Fragment() {

    companion object {
        /**
         * Tag used as the first element of every LOGGER source pair in this class, followed by the
         * method name.
         */
        const val CLASS_NAME = "BaseConversationRecipientListFragment"
        const val TAG = "MESSAGE"
    }

    /**
     * Scoped to the host activity through activityViewModels, so the same instance and its
     * conversation state are shared with the activity and its other fragments.
     * MessageActivityViewModel.factory builds it the first time.
     */
    val viewModel: MessageActivityViewModel by activityViewModels { MessageActivityViewModel.factory }

    // Data binding
    var _binding: MessageActivityBinding2? = null
    /**
     * Nullable on purpose: _binding is set in onCreateView and cleared in onDestroyView, so
     * callers must use safe calls, and outside that window they do nothing.
     */
    val binding get() = _binding

    /**
     * Both adapters stay null until a subclass assigns them in initAdapter, and are reset to null
     * in onDestroyView. A subclass may leave either one null, and every use then silently skips
     * it.
     */
    var mMemberAndGroupListAdapter: ContactDetailsState? = null
    var mRegularAdminListAdapter: ContactDetailsState? = null

    /**
     * Must assign mMemberAndGroupListAdapter and/or mRegularAdminListAdapter. onViewCreated calls
     * it before initEvents and initData, so an adapter created later gets no click handlers and no
     * initial list.
     */
    abstract fun initAdapter()
    /**
     * Overriders should call super. This body sets both adapters' item callbacks, hooks four
     * layout clicks to their handlers, and starts collecting the availability flag and the
     * recipient-list UI effects.
     */
    open fun initEvents() {
        // onContactClick and onContactLongClick are property lambdas declared further down. They
        // are built when the fragment is constructed, so they are already set when this runs from
        // onViewCreated.
        mMemberAndGroupListAdapter?.apply {

            onItemClick = onContactClick
            onItemLongClick = onContactLongClick
        }

        mRegularAdminListAdapter?.apply {

            onItemClick = onContactClick
            onItemLongClick = onContactLongClick
        }

        // Each layout in contentBinding is optional, so a layout variant without one of these
        // views just loses that action.
        binding?.contentBinding?.apply {
            actionMenu?.setOnClickListener {
                onAllMediaViewClicked()
            }

            optionsLayout?.setOnClickListener {
                onExitConversationButtonClicked()
            }

            bottomLayout?.setOnClickListener {
                onRecipientItemClicked()
            }

            actionsLayout?.setOnClickListener {
                onCloseConversationButtonClicked()
            }
        }

        // Each time the availability flag is emitted, the flag is logged. The member/group list is
        // reloaded only when the current conversation has isAvailableOnlyRecipientActive set.
        collectLifecycleFlow(viewModel.isUserAvailabilityAllowed()) { isUserAvailabilityAllowed ->

            LOGGER.i(
                Pair.create(CLASS_NAME, "initEvents"),
                TAG,
                "isUserAvailabilityAllowed: $isUserAvailabilityAllowed"
            )
            viewModel.conversation?.let {
                if (it.isAvailableOnlyRecipientActive) {
                    // Clears the member/group list before initData resubmits the view model's
                    // current membersOfConversation and adminsOfConversation.
                    mMemberAndGroupListAdapter?.submitList(null)
                    initData()
                }
            }
        }

        // Handles every ConversationRecipientListUIEffect. Confirmation and option effects open a
        // dialog whose callback reports back to the view model. Error effects show result.message
        // in a long toast.
        collectLifecycleFlow(viewModel.getConversationRecipientListUiEffect()) { result ->
            when (result) {
                is MessagingUIEffect.ConversationRecipientListUIEffect.AdminAssignmentToConversationConfirmation -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "AdminAssignmentToConversationConfirmation")
                    // The dialog shows the contact's display name. Its Boolean result goes to
                    // onAddAdminConfirmed, which needs this same effect to read the phones.
                    MessageUtil.showAssignAdminToConversationConfirmation(
                        requireContext(),
                        result.contact.displayName
                    ) { isOk -> onAddAdminConfirmed(result, isOk) }
                }


                is MessagingUIEffect.ConversationRecipientListUIEffect.RemoveAdminFromConversationError -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "RemoveAdminFromConversationError")
                    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.RemoveGroupFromConversationError -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "RemoveGroupFromConversationError")
                    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.RemoveMemberFromConversationError -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "RemoveMemberFromConversationError")
                    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.ConversationExitError -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "ConversationExitError")
                    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.AddAdminToConversationError -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "AddAdminToConversationError")
                    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.AddOrRemoveContactError -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "AddOrRemoveContactError")
                    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.CloseGroupConversationError -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "CloseGroupConversationError")
                    Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.OpenSelectedContact -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "OpenSelectedContact")
                    // result.contacts is copied into an ArrayList of nullable STWContact to match
                    // the parameter type of openSelectContactWithDefaults.
                    ContactUseCase.openSelectContactWithDefaults(
                        requireActivity(),
                        ArrayList<STWContact?>(result.contacts)
                    )
                }

                // No is check here: this effect is matched by equality, as a single object with no
                // data to carry.
                MessagingUIEffect.ConversationRecipientListUIEffect.CloseGroupConversationConfirmation -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "CloseGroupConversationConfirmation")
                    MessageUtil.showCloseGroupConversationConfirmation(
                        requireContext()
                    ) { isOk -> onCloseGroupConfirmed(isOk) }
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.PrepareContactOptions -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "PrepareContactOptions")
                    // The dialog lists the labels of result.contactOptionsList.second in order.
                    // The index of the chosen row is later used on that same list in
                    // onContactOptionSelected, so the label order and the option order match by
                    // design.
                    DialogHelper.showListDialog(
                        requireContext(),
                        requireContext().getString(R.string.app_select_contact),
                        result.contactOptionsList.second.map { it.label },
                        { dialog, which -> onContactOptionSelected(result, dialog, which) },
                        null
                    )
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.PrepareRemoveGroupFromConversationOptions -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "PrepareRemoveGroupFromConversationOptions")
                    // The chosen effect is captured in the callback so that onRemoveGroupConfirmed
                    // can read its contact after the user confirms.
                    MessageUtil.showRemoveGroupFromConversationConfirmation(
                        requireContext()
                    ) { isOk -> onRemoveGroupConfirmed(result, isOk) }
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.PrepareRemoveMemberFromConversationOptions -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "PrepareRemoveMemberFromConversationOptions")
                    MessageUtil.showRemoveMemberFromConversationConfirmation(
                        requireContext(),
                        result.contacts
                    ) { isOk -> onRemoveMemberConfirmed(result, isOk) }
                }

                is MessagingUIEffect.ConversationRecipientListUIEffect.PrepareRemoveAdminFromConversationOptions -> {

                    LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "PrepareRemoveAdminFromConversationOptions")
                    MessageUtil.showRemoveAdminFromConversationConfirmation(
                        requireContext(),
                        result.contact.displayName
                    ) { isOk -> onRemoveAdminConfirmed(result, isOk) }
                }
            }
        }
    }

    /**
     * Reached only from the dialog opened by onExitConversationButtonClicked. A false result, such
     * as a cancel, sends nothing to the view model.
     */
    private fun onExitConversationConfirmed(isOk: Boolean) {
        if (isOk) {

            LOGGER.i(
                Pair.create(CLASS_NAME, "initEvents"),
                TAG,
                "OnExitConversationConfirmed"
            )

            viewModel.onEvent(MessagingEvent.OnExitConversationConfirmed)
        }
    }

    /**
     * The anchor view is not used. The view model decides which options apply to the contact and
     * answers with a PrepareContactOptions effect, which initEvents turns into the list dialog.
     */
    private fun onContactLongClick1(contact: STWContact, anchor: View) {
        viewModel.showContactOptions(
            requireContext(),
            contact
        )
    }

    /**
     * Sends the close event only after the user accepts the dialog shown for
     * CloseGroupConversationConfirmation.
     */
    private fun onCloseGroupConfirmed(isOk: Boolean) {

        if (isOk) {

            LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "OnCloseGroupConversationConfirmed")
            viewModel.onEvent(MessagingEvent.OnCloseGroupConversationConfirmed)
        }
    }

    /**
     * Unlike the other confirm handlers, this one logs before checking isOk, so a cancelled dialog
     * is still logged. The cast always succeeds because only the
     * AdminAssignmentToConversationConfirmation branch calls it.
     */
    private fun onAddAdminConfirmed(
        result: MessagingUIEffect.ConversationRecipientListUIEffect,
        isOk: Boolean
    ) {

        LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "OnAddAdminToConversationConfirmed")
        if (isOk)
            viewModel.onEvent(
                MessagingEvent.OnAddAdminToConversationConfirmed(
                    (result as MessagingUIEffect.ConversationRecipientListUIEffect.AdminAssignmentToConversationConfirmation).phones
                )
            )
    }

    /**
     * The cast matches the only caller, the PrepareRemoveAdminFromConversationOptions branch. The
     * removal goes through a direct view model call rather than an event.
     */
    private fun onRemoveAdminConfirmed(
        result: MessagingUIEffect.ConversationRecipientListUIEffect,
        isOk: Boolean
    ) {
        if (isOk) {

            LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "removeAdminFromConversation")

            viewModel.removeAdminFromConversation(
                requireContext(),
                (result as MessagingUIEffect.ConversationRecipientListUIEffect.PrepareRemoveAdminFromConversationOptions).contact
            )
        }
    }

    /**
     * Same pattern as onRemoveAdminConfirmed: the cast matches the
     * PrepareRemoveGroupFromConversationOptions branch that created the dialog.
     */
    private fun onRemoveGroupConfirmed(
        result: MessagingUIEffect.ConversationRecipientListUIEffect,
        isOk: Boolean
    ) {
        if (isOk) {

            LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "removeGroupFromConversation")
            viewModel.removeGroupFromConversation(
                requireContext(),
                (result as MessagingUIEffect.ConversationRecipientListUIEffect.PrepareRemoveGroupFromConversationOptions).contact
            )
        }
    }

    /**
     * The dialog was shown with result.contacts, but only result.contact is passed on for removal.
     */
    private fun onRemoveMemberConfirmed(
        result: MessagingUIEffect.ConversationRecipientListUIEffect,
        isOk: Boolean
    ) {
        if (isOk) {

            LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "removeMemberFromConversation")

            viewModel.removeMemberFromConversation(
                requireContext(),
                (result as MessagingUIEffect.ConversationRecipientListUIEffect.PrepareRemoveMemberFromConversationOptions).contact
            )
        }
    }

    /**
     * Turns a dialog row into an option code. For example, if second holds options with codes 1,
     * 37 and 58 and the user taps the third row, which is 2, then code 58 reaches
     * handleContactOptions and opens the process list. The dialog parameter is not used.
     */
    private fun onContactOptionSelected(
        contactOptionsList: MessagingUIEffect.ConversationRecipientListUIEffect,
        dialog: DialogInterface,
        which: Int
    ) {
        val result = contactOptionsList as MessagingUIEffect.ConversationRecipientListUIEffect.PrepareContactOptions

        val selectedOption = result.contactOptionsList.second[which]

        handleContactOptions(
            requireContext(),
            result.contact,
            selectedOption.code
        )
    }

    /**
     * context?.let skips the call when the fragment is no longer attached, so a late click does
     * nothing.
     */
    private fun onContactClick1(contact: STWContact, anchor: View) {
        context?.let {
            viewModel.openContactDetails(
                it,
                contact
            )
        }
    }

    /**
     * Bound to actionsLayout. Any confirmation comes back from the view model as a UI effect, not
     * from this fragment.
     */
    private fun onCloseConversationButtonClicked() {

        LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "OnCloseConversationButtonClicked")
        viewModel.onEvent(MessagingEvent.OnCloseConversationButtonClicked)
    }

    /**
     * These adapt the private handlers to the (STWContact, View) -> Unit type that the adapters'
     * onItemClick and onItemLongClick expect.
     */
    private val onContactClick: (STWContact, View) -> Unit = { stwContact, view -> onContactClick1(stwContact, view) }
    private val onContactLongClick: (STWContact, View) -> Unit = { stwContact, view -> onContactLongClick1(stwContact, view) }

    /**
     * Opens ConversationMediaActivity for the current conversation, started from the fragment's
     * context.
     */
    private fun onAllMediaViewClicked() {

        LOGGER.i(
            Pair.create(CLASS_NAME, "onAllMediaViewClicked"),
            TAG,
            "AllMediaView is Clicked"
        )
        val context = requireContext()
        // threadId is sent as a string, not a number, so the reader has to get it with getString.
        val tId = viewModel.conversation?.threadId.toString()
        val intent = Intent(context, ConversationMediaActivity::class.java)
        val b = Bundle()
        // The thread id is passed under the key "current_thread_id".
        b.putString("current_thread_id", tId)
        intent.putExtras(b)
        context.startActivity(intent)
    }

    /**
     * Bound to optionsLayout. The confirmation dialog receives the conversation and both recipient
     * lists, and the exit event is sent only if the user accepts.
     */
    private fun onExitConversationButtonClicked() {
        LOGGER.i(
            Pair.create(CLASS_NAME, "initEvents"),
            TAG,
            "onExitConversationButtonClicked"
        )
        val activity = requireActivity()
        MessageUtil.showExitConversationConfirmation(
            activity,
            viewModel.conversation,
            viewModel.membersOfConversation,
            viewModel.adminsOfConversation
        ) { isOk -> onExitConversationConfirmed(isOk) }
    }

    /**
     * Bound to bottomLayout. The view model handles the event, so this fragment does nothing more.
     */
    private fun onRecipientItemClicked() {
        LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), TAG, "OnRecipientItemClicked")
        viewModel.onEvent(MessagingEvent.OnRecipientItemClicked)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LOGGER.d(
            Pair.create(CLASS_NAME, "onCreateView"),
            TAG,
            "Create view "
        )
        // attachToParent is false because the fragment manager adds the returned root to the
        // container. Attaching it here as well would add it twice.
        _binding = MessageActivityBinding2.inflate(
            inflater,
            container,
            false
        )
        return binding?.root
    }

    /**
     * Order matters: bindings get their lifecycle owner, then the subclass creates adapters, then
     * initEvents wires them, then initData fills them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        initBindings()
        initAdapter()
        initEvents()
        initData()
        // An AppHelper is built from the view model and the host activity, and the instance is not
        // kept. The call is skipped when the fragment has no activity.
        activity?.let { AppHelper(viewModel, it) }
        applyEdgePadding()
    }

    /**
     * Pads the scroll view for the system bars. onConfigurationChanged calls it again because
     * insets can change, for example when the device rotates.
     */
    private fun applyEdgePadding() {
        UiHelpers.applySystemBarPaddingToAll(binding?.scrollView)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyEdgePadding()
    }

    /**
     * Called from onViewCreated, onResume and the availability collector. Each call resubmits
     * whatever membersOfConversation and adminsOfConversation hold at that moment.
     */
    private fun initData() {
        LOGGER.d(
            Pair.create(CLASS_NAME, "initData"),
            TAG,
            "initialize MembersAndGroups & Admins lists"
        )
        mMemberAndGroupListAdapter?.submitList(viewModel.membersOfConversation)
        mRegularAdminListAdapter?.submitList(viewModel.adminsOfConversation)
    }

    open fun initBindings() {
        // Ties data-binding observation to the view's lifecycle rather than the fragment's. The
        // fragment outlives its view between onDestroyView and the next onCreateView.
        binding?.lifecycleOwner = viewLifecycleOwner
    }

    override fun onResume() {
        super.onResume()
        LOGGER.d(
            Pair.create(CLASS_NAME, "onResume"),
            TAG,
            "fragment is resumed "
        )
        // Reloads on every resume, so changes made while another screen was in front are shown
        // without waiting for a list callback.
        initData()
    }

    /**
     * Observer called when admin list changed
     *
     * @param adminList  Admin list
     */
    fun onAdminListChanged(adminList: List<STWContact>?) {

        LOGGER.d(
            Pair.create(CLASS_NAME, "onAdminListChanged"),
            TAG,
            "refresh Admins list "
        )
        // A null list is passed to the adapter as is, and nothing happens when the admin adapter
        // is absent.
        mRegularAdminListAdapter?.submitList(adminList)
    }

    /**
     * Observer called when Members & Groups list changed
     *
     * @param membersOrGroupList  MembersOrGroup list
     */
    fun onMemberAndGroupListChanged(membersOrGroupList: List<STWContact>?) {

        LOGGER.d(
            Pair.create(CLASS_NAME, "onMemberAndGroupListChanged"),
            TAG,
            "refresh MembersAndGroups list "
        )
        // Same contract as onAdminListChanged, for the member/group adapter.
        mMemberAndGroupListAdapter?.submitList(membersOrGroupList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment instance can outlive its view, so the binding and both adapters are dropped
        // here. initAdapter must create them again on the next onViewCreated.
        _binding = null
        mMemberAndGroupListAdapter = null
        mRegularAdminListAdapter = null
    }

    /**
     * Runs the option selected for the contact (like free call,...)
     */
    protected fun handleContactOptions(
        context: Context,
        contact: STWContact,
        contactOptionCode: Int
    ) {

        // Option codes of the contact options list
        when (contactOptionCode) {

            // Dispatches on the code of the chosen option. Several codes share a branch, and a
            // code with no branch does nothing, because the when has no else. Codes 7, 43 and 9
            // all open contact details.
            7, 43, 9 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "openContactDetails"
                )
                viewModel.openContactDetails(
                    context,
                    contact
                )
            }

            // Only a single contact with a non-blank email starts the email intent. For a group,
            // or a missing or blank address, nothing happens.
            8 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "sendEMail"
                )
                (contact as? STWSingleContact)?.email?.takeIf { it.isNotBlank() }?.let { IntentUtil2.sendEmail(context, it) }
            }

            10 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "editContact"
                )
                // Editing goes straight to ContactUseCase, not through the view model.
                ContactUseCase.editContact(
                    context,
                    contact
                )
            }

            49 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "OnRemoveMemberFromConversation"
                )
                // This event covers both members and groups. The view model's confirmation effect
                // decides which remove dialog is shown.
                viewModel.onEvent(
                    MessagingEvent.OnRemoveMemberOrGroupFromConversation(
                        contact
                    )
                )
            }

            50 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "OnAddAdminToConversation"
                )
                viewModel.onEvent(MessagingEvent.OnAddAdminToConversation(contact))
            }

            51 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "OnRemoveAdminFromConversation"
                )
                viewModel.onEvent(MessagingEvent.OnRemoveAdminFromConversation(contact))
            }

            14 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "createNewConversation"
                )
                // Code 14 always creates a new conversation, while codes 15 and 35 below may reuse
                // an existing one. Both take the contact turned into a list by
                // ContactMapper.toContactList.
                viewModel.createNewConversation(
                    context,
                    ContactMapper.toContactList(contact)
                )
            }

            15, 35 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "createOrOpenConversation"
                )
                viewModel.createOrOpenConversation(
                    context,
                    ContactMapper.toContactList(contact)
                )
            }

            6 -> {

                // Assumes the contact is an STWSingleContact and calls only the first number
                // returned. If getPhonesNumbers returns null, no call is made and nothing is
                // logged.
                viewModel.getPhonesNumbers(contact as STWSingleContact)?.get(0)?.let {
                    LOGGER.d(
                        Pair.create(CLASS_NAME, "handleContactOptions"),
                        TAG,
                        "startCellularCall"
                    )
                    startCellularCall(
                        context,
                        it
                    )
                }
            }

            3 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "startPTTCall"
                )
                // Like most group-capable actions here, the contact is passed as a list built by
                // ContactMapper.toContactList.
                viewModel.startPTTCall(
                    context,
                    ContactMapper.toContactList(contact)
                )
            }

            1 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "startFreeCall"
                )
                // This branch and the callout and video-call branches below pass the contact
                // itself, not a list.
                viewModel.startFreeCall(
                    context,
                    contact
                )
            }

            5 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "startCallout"
                )
                viewModel.startCallout(
                    context,
                    contact
                )
            }

            37 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "startVideoCall"
                )
                viewModel.startVideoCall(
                    context,
                    contact
                )
            }

            48 -> {
                // A group starts a conference directly with all its members. A single contact
                // instead opens a picker seeded with that contact's first phone number.
                if (contact is STWGroup) {

                    LOGGER.d(
                        Pair.create(CLASS_NAME, "handleContactOptions"),
                        TAG,
                        "startConferenceCall"
                    )
                    viewModel.startConferenceCall(
                        context,
                        ContactMapper.toContactList(contact)
                    )
                } else {

                    // Wraps only the first number in a one-element ArrayList. When
                    // getPhonesNumbers returns null, phones is null and the picker starts
                    // unseeded.
                    val phones = viewModel.getPhonesNumbers(contact as STWSingleContact)?.let { arrayListOf(it[0]) }
                    LOGGER.d(
                        Pair.create(CLASS_NAME, "handleContactOptions"),
                        TAG,
                        "pickContactAndStartConferenceCall"
                    )
                    IntentUtil.pickContactAndStartCall(
                        requireContext(),
                        3,
                        phones
                    )
                }
            }

            59 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "start Restricted room"
                )
                // This branch takes the fragment's own context through requireContext instead of
                // the context parameter.
                viewModel.startVideoConferenceWithRecipients(
                    requireContext(),
                    ContactMapper.toContactList(contact)
                )
            }

            40 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "openGeolocation"
                )
                viewModel.openGeolocation(
                    context,
                    contact
                )
            }

            41 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "startVideoStreaming"
                )
                viewModel.startVideoStreaming(
                    context,
                    ContactMapper.toContactList(contact)
                )
            }

            // Codes 57 and 56 send the same add-or-remove event. The view model decides which
            // applies, and a failure comes back as AddOrRemoveContactError.
            57,
            56 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "OnAddOrRemoveContact"
                )

                viewModel.onEvent(MessagingEvent.OnAddOrRemoveContact(contact))
            }

            58 -> {

                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleContactOptions"),
                    TAG,
                    "openProcessList"
                )
                // Handled locally through openProcessList, not through the view model.
                openProcessList(context, contact)
            }
        }
    }

    /**
     * Opens ExtraMainActivity with fragment_type set to "my_business". The contact's display name
     * is added as search_keyword only when it is non-null, so a nameless contact opens the screen
     * with no search.
     */
    fun openProcessList(context: Context, stwContact: STWContact) {
        val intent = Intent(context, ExtraMainActivity::class.java)
        intent.putExtra("fragment_type", "my_business")
        val displayName = stwContact.displayName
        if (displayName != null) {
            intent.putExtra("search_keyword", displayName)
        }
        context.startActivity(intent)
    }

    /**
     * Start an external number call (phone call)
     */
    fun startCellularCall(context: Context, phoneNumber: String) {

        // Logs the attempt, then hands the number to IntentUtil.startCellularCall. Only the code 6
        // branch calls this, after it has found a number.
        LOGGER.i(
            Pair.create(CLASS_NAME, "startCellularCall"),
            TAG,
            "try to start a cellular call"
        )
        IntentUtil.startCellularCall(
            context,
            phoneNumber
        )
    }
}
