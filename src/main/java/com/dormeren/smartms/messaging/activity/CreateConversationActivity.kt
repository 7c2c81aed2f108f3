/*
 * Collects the recipients for a new conversation and starts it. Initial contacts arrive through
 * intent extras, are seeded into CreateConversationViewModel, and come back through its mContact
 * flow. That flow builds the recipient list on the first emission and refreshes it on later ones.
 * Each change, group-name edit or mode switch recomputes mConfirmationEnabled from the group mode,
 * the group name and the recipients. Tapping the FAB hands a title, a type and a reach-only flag
 * to the view model. Long-pressing a recipient shows an option dialog whose choice is run by the
 * companion's handleContactOptionSelected.
 */
package com.dormeren.smartms.messaging.activity

import app.config5.ContextAction
import app.contact.ui2.ContactDetailsState
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.content.DialogInterface
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ObservableBoolean
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.messaging.view.GroupSwitchView
import com.dormeren.smartms.messaging.viewmodel.CreateConversationViewModel
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.voip.util.IntentUtil
import app.category.RoomCoroutineHelper
import app.databinding.GroupSwitchBinding
import dialogs.DialogHelper
import app.dialog.ProgressDialogs
import app.res.DrawableLoader
import events.MainEvent
import app.util3.AppHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import contactutils.getContactOptions
import app.contact2.ContactUseCase
import app.util.CommonUtil
import app.util.IntentUtil2
import app.util.LanguageUtil

/**
 * Implements both GroupSwitchView callbacks, so editing the group name or flipping the mode
 * re-evaluates the confirm state.
 */
class CreateConversationActivity : BaseActivity(), GroupSwitchView.OnSwitchListener, GroupSwitchView.GroupNameListener {

    //region list to hold contact data

    // data binding
    lateinit var mBinding: GroupSwitchBinding
    /**
     * Bound into the layout in onCreate; it starts false and stays false until
     * refreshConfirmConfigurationBtn runs on the first contact emission.
     */
    private val mConfirmationEnabled: ObservableBoolean = ObservableBoolean(false)

    // message view model
    private val mViewModel: CreateConversationViewModel by viewModels()
    /**
     * List copy of the latest mContact emission, read by the title, mode and confirm logic; it is
     * null until the first emission arrives.
     */
    private var mContacts: List<STWContact>? = null
    /**
     * Created in initView on the first emission; the collector's isInitialized check uses it to
     * make sure initView runs only once.
     */
    private lateinit var mRecipientsListAdapter: ContactDetailsState
    //endregion

    //region override function

    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Only the FAB's trailing margin follows the inset: the left inset in a right-to-left
        // locale, otherwise the right one. Top and bottom insets are ignored, and reassigning
        // layoutParams makes the view apply the changed margin.
        mBinding.fab.apply {
            val params: ConstraintLayout.LayoutParams = layoutParams as ConstraintLayout.LayoutParams
            if (LanguageUtil.isRightToLeftLocale()) params.leftMargin = left
            else params.rightMargin = right
            layoutParams = params
        }
    }

    override fun sidePaddingViews(): List<View> {
        return listOf(mBinding.toolbar, mBinding.containerLayout)
    }

    override fun getActivityType(): Int {
        return 0
    }

    /**
     * The group name is part of the group-mode enable rule, so every edit rechecks the button.
     */
    override fun onGroupNameChanged(groupName: CharSequence) {
        refreshConfirmConfigurationBtn()
    }

    override fun onLeftEditGroupName() {
    }

    /**
     * Switching between single and group mode changes which enable rule applies.
     */
    override fun onSwitch(isGroupSelected: Boolean) {
        refreshConfirmConfigurationBtn()
    }

    override fun onMainEventReceived(event: MainEvent) {}

    /**
     * Only request code 11 is handled, the code selectContacts is launched with from the menu.
     * Cancelled results, results without extras and a missing "selected_contacts" list are all
     * ignored. Nothing on screen changes here; any new list shows up only through the mContact
     * collector.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // contact selection request
            11 -> {
                STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "onActivityResult"), TAG, "Request code: SELECT_CONTACT")
                if (data?.extras == null || resultCode != Activity.RESULT_OK) return
                val bundle = data.extras
                val contacts: ArrayList<STWContact>? = bundle?.getParcelableArrayList("selected_contacts")
                if (contacts != null) {
                    STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onActivityResult"), TAG, "new contacts selected -  contacts is $contacts")
                    mViewModel.retrieveSelectedContacts(contacts)
                }
            }
        }
    }

    /**
     * The binding and the ObservableBoolean are wired before anything can refresh the button. The
     * mContact collector is registered before getData seeds the view model, so the list built from
     * the intent is handled by the same path as later changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = GroupSwitchBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // Executing pending bindings at once applies the bound confirm state before the first
        // frame.
        mBinding.setSwitchChecked(mConfirmationEnabled)
        mBinding.executePendingBindings()
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "onCreate"), TAG, "create conversation activity created")
        setSupportActionBar(mBinding.toolbar)
        val backButton = DrawableLoader.getDrawable(this, R.drawable.ic_back)
        supportActionBar?.run {
            setHomeAsUpIndicator(backButton)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // The keyboard is hidden before the back dispatch so it does not stay open after leaving.
        mBinding.toolbar.setNavigationOnClickListener {
            CommonUtil.hideKeyboard(this)
            onBackPressedDispatcher.onBackPressed()
        }

        // On the first emission, initView chooses the mode and creates the adapter. Later
        // emissions only recompute the reach-only option from the groups present. Either way the
        // list and the button are then refreshed. toMutableList turns the emitted collection into
        // the ordered list the adapter takes.
        RoomCoroutineHelper.collectFlowOnLifecycle(this, mViewModel.mContact) { contacts ->
            val contactsCount = contacts?.size
            STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initEvent"), TAG, "contact list has been changed with size = $contactsCount")
            mContacts = contacts?.toMutableList()
            if (!::mRecipientsListAdapter.isInitialized) initView()
            else {
                updateReachOnlyOnDutyOption(mContacts?.filterIsInstance<STWGroup>())
            }

            mRecipientsListAdapter.submitList(mContacts)
            refreshConfirmConfigurationBtn()
        }

        getData()
        initEvent()
        AppHelper(mViewModel, this)
    }

    /**
     * Every item returns true; only addContact launches contact selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == R.id.addContact) selectContacts(this, 11)
        return true
    }

    /**
     * Clearing first keeps repeated preparation from adding duplicate items.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onPrepareOptionsMenu"), TAG, "Preparing action Menu in tool bar")
        // The menu is cleared and inflated each time the menu is prepared.
        menu.clear()
        menuInflater.inflate(R.menu.menu_compose_message, menu)
        return true
    }
    //endregion

    //region private function

    /**
     * @return conversation title
     */
    private fun getConversationTitle(): String? {
        // In group mode the typed name is returned as is; the enable rule already blocks a blank
        // one. Otherwise recipient names are joined with ", ": the display name if it is
        // non-empty, else a subscriber's international number. For example Ann and Bob give "Ann,
        // Bob". A null or empty list logs a warning and returns null.
        return if (mBinding.groupSwitchView.isGroupMode)
            mBinding.groupSwitchView.groupName
        else {
            val contacts = mContacts
            if (!contacts.isNullOrEmpty()) {
                val recipientsNames = StringBuilder()
                if (contacts.isNotEmpty()) {
                    contacts.forEachIndexed { index: Int, contact: STWContact ->
                        if (contact.displayName.isNullOrEmpty().not()) recipientsNames.append(contact.displayName)
                        else if (contact is STWSubscriber) recipientsNames.append(contact.phone?.internationalNumber)
                        if (index != contacts.size - 1) recipientsNames.append(", ")
                    }
                }
                recipientsNames.toString()
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getRecipientNamesSeparatedByComma"), "CUSTOM_VIEW", "Phone list and contact list are empty")
                null
            }
        }
    }

    /**
     * @return conversation type
     */
    private fun getConversationType(): Int {
        // Depends only on the switch mode, not on the number of recipients.
        return if (mBinding.groupSwitchView.isGroupMode) 2 else 1
    }

    private fun getData() {
        // A present but empty "contacts" list finishes the activity. A missing extra is not
        // treated as empty and passes null to initContactList. The forwarded fields are set only
        // when their keys exist, so the view model keeps its own values otherwise. The attachment
        // id is read untyped and cast to Int?.
        val extras = intent.extras
        val contacts = extras?.getParcelableArrayList<STWContact>("contacts")

        val contactsList = contacts?.let { it.toMutableList() }
        if (contactsList?.isEmpty() == true) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "getData"), TAG, "intent is null")
            finish()
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "getData"), TAG, "retrieve needed data")
            mViewModel.initContactList(contactsList)
            if (extras != null && extras.containsKey("forwarded_message")) mViewModel.mMessageForwarded = extras.getString("forwarded_message")

            if (extras != null && extras.containsKey("forwarded_attachment_id")) mViewModel.mAttachmentForwardedId = extras["forwarded_attachment_id"] as Int?
            if (extras != null && extras.containsKey("forwarded_attachment_uri")) mViewModel.mAttachmentForwardedUri = (extras["forwarded_attachment_uri"] as Uri?)

            mViewModel.mMimeType = intent.type
        }
    }

    /**
     * Handed to the adapter as its delete callback. The removal goes through the view model, and
     * the collector refreshes the button again on its next emission.
     */
    private val deleteRecipient = fun(contact: STWContact?) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "deleteRecipient"), TAG, "a recipient has been removed from list id = ${contact?.displayName}")
        mViewModel.removeContact(contact)
        refreshConfirmConfigurationBtn()
    }

    /**
     * Click callback for the adapter; the clicked View is unused.
     */
    private val onContactClick = { stwContact: STWContact, _: View ->
        mViewModel.openContactDetails(this, stwContact)
    }

    /**
     * The dialog lists the action labels in their original order, so the picked index which points
     * back into the same action list. No dialog is shown when there are no actions.
     */
    private val onContactLongClick = { stwContact: STWContact, _: View ->
        val contactOptionsPair: Pair<String, List<ContextAction>> = getContactOptions(this, stwContact)
        if (contactOptionsPair.second?.isNotEmpty() == true) {
            val dialogTitle: String = contactOptionsPair.first
            DialogHelper.showListDialog(this, dialogTitle, contactOptionsPair.second.map { action -> action.label }, { dialog, which ->
                handleContactOptionSelected(contactOptionsPair, this, stwContact, dialog, which)
            }, null)
        }
    }

    private fun initEvent() {
        // The FAB always calls starConversation. The switch listener only swaps the caption, while
        // isOnlyAvailableUser reads the checked state later.
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initEvent"), TAG, "init create conversation events")
        mBinding.run {
            groupSwitchView.setGroupNameListener(this@CreateConversationActivity)
            groupSwitchView.setOnSwitchListener(this@CreateConversationActivity)
            fab.setOnClickListener {
                starConversation()
            }

            switchView.setOnCheckedChangeListener { _, isChecked ->
                titleText.setText(if (isChecked) R.string.ms_do_not_reach_unavailable_users else R.string.ms_reach_all_recipients)
            }
        }
    }

    private fun initView() {
        // Three cases. With only single contacts and no groups, an STWExternalContact of type 3
        // hides the switcher and passes false to switchToGroupConversation; without one, group
        // mode is switched on. With any group, the switcher shows, group mode is forced and the
        // reach option follows the groups. Any other list, such as an empty one, leaves the mode
        // untouched.
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initView"), TAG, "init create conversation view")
        mBinding.groupSwitchView.showConversationInput(true)
        val singleContacts = mContacts?.filterIsInstance<STWSingleContact>()
        val groups = mContacts?.filterIsInstance<STWGroup>()
        if (!singleContacts.isNullOrEmpty() && groups.isNullOrEmpty()) {
            val haveNormalPhone: Boolean = singleContacts.any { contact -> contact is STWExternalContact && contact.type == 3 }
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initView"), TAG, "Recipients has a normal phone $haveNormalPhone")
            mBinding.groupSwitchView.run {
                showSwitcherButton(!haveNormalPhone)
                switchToGroupConversation(!haveNormalPhone)
                setConversationTitle(if (haveNormalPhone) getString(R.string.msConversationWithPhone) else context.getString(R.string.msGroup))
            }
            mBinding.emptyContainer.visibility = View.GONE
        } else if (!groups.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initView"), TAG, "New conversation contains group contact")
            mBinding.groupSwitchView.run {
                showSwitcherButton(true)
                switchToGroupConversation(true)
                setConversationTitle(context.getString(R.string.msGroup))
            }
            updateReachOnlyOnDutyOption(groups)
        }

        // Click, long-click and delete callbacks are attached right after the adapter is created,
        // before the collector submits the first list.
        mRecipientsListAdapter = ContactDetailsState(5, false, false)
        mBinding.recyclerView.adapter = mRecipientsListAdapter

        mRecipientsListAdapter.onItemClick = onContactClick
        mRecipientsListAdapter.onItemLongClick = onContactLongClick
        mRecipientsListAdapter.onItemDelete = deleteRecipient
    }

    private fun isOnlyAvailableUser(): Boolean {
        // False whenever the reach-only container is hidden, whatever the switch state;
        // updateReachOnlyOnDutyOption controls that visibility.
        return mBinding.emptyContainer.visibility == View.VISIBLE && mBinding.switchView.isChecked
    }

    private fun refreshConfirmConfigurationBtn() {
        // Group mode needs a non-blank group name and at least one recipient. Otherwise
        // canStartSingleConversation decides. Any contact whose type is 4 enables it outright,
        // even if the current user is the only other entry.
        val isGroupSelected = mBinding.groupSwitchView.isGroupMode
        val haveRecipient = !mContacts.isNullOrEmpty()
        // a single conversation needs a group-type contact or at least one recipient other than the current user
        val canStartSingleConversation =
            mContacts.run {
                val contacts = this
                when {
                    contacts == null -> false
                    contacts.any { it.type == 4 } -> true
                    else -> {
                        val containMe: Boolean = contacts.any { it is STWSubscriber && it.isMe(this@CreateConversationActivity) }
                        // Excluding the current user, at least one other recipient is needed:
                        // with the user in a two-entry list, one other remains and the button
                        // enables; a list holding only the user keeps it disabled.
                        if (containMe) contacts.size > 1 else contacts.size > 0
                    }
                }
            }

        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "refreshConfirmConfigurationBtn"), TAG, "starConversation - isGroupSelected = $isGroupSelected - haveRecipient = $haveRecipient")
        mConfirmationEnabled.set(if (isGroupSelected) mBinding.groupSwitchView.groupName.isNullOrBlank().not() && haveRecipient
        else canStartSingleConversation)
        // ObservableBoolean.set notifies only when the value changes; notifyChange forces the
        // binding to update even if it stayed the same.
        mConfirmationEnabled.notifyChange()
    }

    /**
     * this function is used to select contacts for any corresponding action
     */
    private fun selectContacts(activity: Activity, requestCode: Int) {
        // The view model's current set is copied into an ArrayList and passed as the preselection,
        // with the request code passed as callingActivity. Nothing opens while the value is null.
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "selectContacts"), TAG, "select new contacts")
        val contactsList: Set<STWContact>? = mViewModel.mContact.value

        if (contactsList != null) {
            val contacts = ArrayList<STWContact?>().apply { addAll(contactsList) }
            ContactUseCase.openSelectContactWithDefaults(activity, contacts, callingActivity = requestCode)
        }
    }

    /**
     * this function is responsible for starting new conversation
     */
    private fun starConversation() {
        // Title, type and reach-only flag are read from the UI at the moment of the tap.
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "starConversation"), TAG, "starConversation")
        mViewModel.startConversation(
            this, conversationTitle = getConversationTitle(),
            conversationType = getConversationType(), isOnlyAvailableRecipient = isOnlyAvailableUser()
        )
    }

    private fun updateReachOnlyOnDutyOption(groups: List<STWGroup>?) {
        // Visible only when at least one group has availableOnlyRecipient set; a null or empty
        // list hides it.
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "updateReachOnlyOnDutyOption"), TAG, "Reach only on duty option should be updated if groups exist in the list")
        val effectiveVisible = !groups.isNullOrEmpty() && groups.any { it.availableOnlyRecipient }
        mBinding.emptyContainer.visibility = if (effectiveVisible)  View.VISIBLE else View.GONE
    }
    //endregion

    fun openProcessList(context: Context, stwContact: STWContact) {
        // Opens ExtraMainActivity on the "my_business" fragment, searching for the display name
        // when there is one; action 58 calls it.
        val intent = Intent(context, ExtraMainActivity::class.java)
        intent.putExtra("fragment_type", "my_business")
        val displayName = stwContact.displayName
        if (displayName != null) intent.putExtra("search_keyword", displayName)
        context.startActivity(intent)
    }

    fun startCellularCall(context: Context, phoneNumber: String) {
        // Thin logged wrapper used by action 6.
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "startCellularCall"), TAG, "try to start a cellular call")
        IntentUtil.startCellularCall(context, phoneNumber)
    }

    companion object {
        const val CLASS_NAME = "CreateConversationActivity"
        const val TAG = "MESSAGE"

        /** Runs the contact option picked in the long-click list dialog of a recipient, on the activity. */
        @JvmStatic
        fun handleContactOptionSelected(contactOptionsPair: Pair<String, List<ContextAction>>, activity: CreateConversationActivity, stwContact: STWContact, dialog: DialogInterface?, which: Int) { activity.apply {
            // dispatch on the selected action code
            when (contactOptionsPair.second[which].code) {
                // Each branch reads the action code at index which, matching the label order built
                // in onContactLongClick.
                1 -> {
                    mViewModel.startFreeCall(this, stwContact)
                }
                3 -> {
                    mViewModel.startPTTCall(this, ContactMapper.toContactList(stwContact))
                }
                6 -> {
                    STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onContactLongClick"), TAG, "Start cellular call")
                    // The contact is cast to STWSingleContact and its first number is used; no
                    // call is made when that number is null.
                    val phoneNumber = mViewModel.getPhonesNumbers(stwContact as STWSingleContact)?.get(0)
                    if (phoneNumber != null) startCellularCall(this, phoneNumber)
                }
                48 -> {
                    // Groups go to a conference call with their contact list. Other contacts pass
                    // their first number in a one-element list, or null when there are no numbers.
                    if (stwContact is STWGroup) mViewModel.startConferenceCall(this, ContactMapper.toContactList(stwContact))
                    else {
                        val phoneNumbers = mViewModel.getPhonesNumbers(stwContact as STWSingleContact)
                        IntentUtil.pickContactAndStartCall(this, 3, phoneNumbers?.let { arrayListOf(phoneNumbers[0]) })
                    }
                }
                9 -> {
                    mViewModel.openContactDetails(this, stwContact)
                }
                7, 43 -> {
                    mViewModel.openContactDetails(this, stwContact)
                }
                37 -> {
                    mViewModel.startVideoCall(this, stwContact)
                }
                57, 56 -> {
                    // The progress dialog opens before the request and is dismissed first in the
                    // callback, whatever the result.
                    ProgressDialogs.show(this, "", resources.getString(R.string.msProgressSaveData), false)
                    mViewModel.addOrRemoveContact(this, stwContact) { apiResult ->
                        ProgressDialogs.dismiss(this)
                        when (apiResult) {
                            is ApiResult.Success -> {
                                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "addOrRemoveContact"), "CONTACT", "addOrRemove contact: SUCCESS")
                            }
                            else -> {
                                // Any result other than Success is treated as an error.
                                // MAX_LIMIT_REACHED gets its own message, and every other error
                                // shows the generic one.
                                val errorResult = apiResult as ApiResult.Error<Boolean>
                                val errorMsg = getString(R.string.msError)
                                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "onAddOrRemoveContactClick"), "CONTACT", "addOrRemoveContact request: Error = ${errorResult.error?.message}")
                                Toast.makeText(this, if (errorResult.error?.code == ContactErrorKt.ErrorCode.MAX_LIMIT_REACHED) getString(R.string.msRequestMaxLimitReached) else errorMsg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                14 -> {
                    mViewModel.createNewConversation(this, ContactMapper.toContactList(stwContact))
                }
                8 -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Contact mail item is pressed")
                    val singleContact = stwContact as? STWSingleContact
                    val mailAddress = singleContact?.email

                    // Mail is sent only for a single contact with a non-blank address; otherwise
                    // the missing address is just logged.
                    if (singleContact != null && mailAddress != null && !mailAddress.isBlank()) {
                        singleContact.email?.let {
                            IntentUtil2.sendEmail(this, it)
                            STWLoggerHelper.LOGGER.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Start sending mail")
                        }
                    } else {
                        STWLoggerHelper.LOGGER.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "contact email not found")
                    }
                }
                10 -> {
                    ContactUseCase.editContact(this, stwContact)
                }
                15, 35 -> {
                    // Codes 15 and 35 share one branch, which creates or opens a conversation with
                    // the mapped contact list.
                    mViewModel.createOrOpenConversation(this, ContactMapper.toContactList(stwContact))
                }
                5 -> mViewModel.startCallout(this, stwContact)
                40 -> mViewModel.openGeolocation(this, stwContact)
                41 -> mViewModel.startVideoStreaming(this, ContactMapper.toContactList(stwContact))
                59 -> mViewModel.startVideoConference(this, ContactMapper.toContactList(stwContact))
                // Codes not listed in this when do nothing, and the dialog is not dismissed here.
                58 -> this.openProcessList(this, stwContact)
            }
        } }
    }
}
