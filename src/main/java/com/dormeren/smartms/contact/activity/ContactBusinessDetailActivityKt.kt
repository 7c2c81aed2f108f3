/*
 * Shows one business contact from the intent extras and offers call, walkie-talkie, add-contact
 * and conversation actions for it. onCreate reads the extras into subscriberDetails and binds them
 * through initContact. It then wires view model flows and LiveData that show or hide parts of the
 * layout as permissions change. For subscribers without a mobile phone, it also starts a remote
 * lookup and an availability subscription, and each new result runs initContact again. The call
 * row leads to openCallOptionDialog and then handleSelectedCallOptions, which passes the chosen
 * option code to the view model or IntentUtil. onDestroy drops the technical disconnect
 * subscription that onCreate starts.
 */
package com.dormeren.smartms.contact.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.config5.ContextAction
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.voip.util.IntentUtil
import app.contact2.ContactUseCase
import app.contact.ui.ContactBusinessCallbacks
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import contactutils.getListCallOptions
import contact.getPhones2
import app.config3.displayContact
import app.config3.hasMobilePhone
import app.databinding.ContactDetailsBaseBinding
import dialogs.DialogHelper
import events.MainEvent
import app.category.RoomCoroutineHelper
import app.util3.AppHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.contacts5.ContactActionsViewModel

/**
 * All screen state lives in the fields below. They are filled from intent extras in onCreate and
 * replaced by initContact whenever the view model delivers new contact details.
 */
class ContactBusinessDetailActivityKt : BaseActivity() {

    companion object {
        const val DEFAULT_STATE: Int = 0
    }

    /**
     * Assigned first thing in onCreate and read by every other method, so none of them may run
     * before onCreate has inflated it.
     */
    lateinit var mBinding: ContactDetailsBaseBinding
    internal val viewModel: ContactActionsViewModel by viewModels()
    /**
     * Controls the add-contact menu item in onCreateOptionsMenu. It stays false unless the
     * extra_add_contact extra is present and the contact's first phone is not the account's own
     * number.
     */
    private var addContact: Boolean = false
    /**
     * Taken from extra_search_content_detail_contact and bound as the email variable in
     * initContact; it stays null when the extra is absent.
     */
    private var searchContent: String? = null
    /**
     * First phone of the current subscriber, written only by initContact; a null or empty phone
     * list there leaves the previous value in place.
     */
    @JvmField var phone: STWPhone? = null
    /**
     * Replaced as a whole by initContact. Click listeners and flow collectors read it when they
     * fire, not when they are set up, so they always see the latest details.
     */
    @JvmField var subscriberDetails: STWSubscriberDetails? = null

    /**
     * Shows the walkie-talkie icon only when walkie-talkie calls are allowed and the first phone's
     * subtype is not 1L. With no subscriber or no phone list, the comparison is false and only the
     * permission decides. It is called from onResume so the icon follows the permission each time
     * the screen returns.
     */
    private fun updateCallButtonVisibility() {

        val isWalkieTalkieAllowed = STWCallApi.isWalkieTalkieAllowed(this)
        val isRobot = getPhones2(subscriberDetails?.subscriber)?.get(0)?.phoneSubType == 1L
        mBinding.favoriteIcon.visibility = if (isWalkieTalkieAllowed && !isRobot) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ContactDetailsBaseBinding.inflate(layoutInflater, null, false)
        setContentView(mBinding.root)

        val logger = STWLoggerHelper.LOGGER
        logger.i(
            Pair.create("ContactBusinessDetailActivityKt", "onCreate"),
            "CONTACT",
            "Contact business detail activity is created"
        )

        val toolbar = findViewById<Toolbar>(R.id.toolbar_contact)
        setSupportActionBar(toolbar)

        val d = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_24dp)
        supportActionBar?.apply {
            setHomeAsUpIndicator(d)
            setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            finish()
        }

        mBinding.name = STWAccountSettings.getInstance().getOrganizationLabel(this)// set org name
        mVideoStreamingHeaderBar = mBinding.sendStateBinding.headerBar

        // The two contact extras are read first because the add-contact check below inspects the
        // contact they set.
        intent?.extras?.let {
            if (it.containsKey("extra_stw_single_contact")) {

                // finish() only schedules the close, so onCreate keeps running after this branch;
                // if no contact ends up set, the null check further down also reaches finish.
                it.getParcelable<STWSingleContact>("extra_stw_single_contact")?.let { contact ->

                    subscriberDetails = STWSubscriberDetails(
                        subscriber = contact,
                        groups = null
                    )

                } ?: run {
                    logger.d(Pair.create("ContactBusinessDetailActivityKt", "initResolver"), "CONTACT", " contact is null")
                    finish()
                }
            }

            // Read after extra_stw_single_contact, so when both extras carry a contact this one
            // replaces the first.
            if (it.containsKey("extra_contact_item")) {
            it.getParcelable<STWSingleContact>("extra_contact_item")?.let { contact ->

                subscriberDetails = STWSubscriberDetails(
                    subscriber = contact,
                    groups = null
                )

            } ?: run {
                logger.d(Pair.create("ContactBusinessDetailActivityKt", "initResolver"), "CONTACT", " contact is null")
                finish()
            }
        }

            if (it.containsKey("extra_add_contact")) {
                // A subscriber carries at most one phone, while external and directory contacts
                // carry a list; any other type yields null, so no self-match is found.
                val phones = when (val contact = subscriberDetails?.subscriber) {
                    is STWSubscriber -> contact.phone?.let { contactPhone -> listOf(contactPhone) }
                    is STWExternalContact -> contact.phones
                    is STWContactDirectory -> contact.phones
                    else -> null
                }
                // This local shadows the phone field, which only initContact sets.
                val phone = phones?.firstOrNull()
                val foundContact = phone != null &&
                        phone.internationalNumber == STWAccountManager.getInstance().getAccountPhoneNumber(this)

                // Example: if the first phone's international number equals the account's own
                // number, addContact becomes false even when the extra says true. If they differ,
                // the extra's boolean is used, defaulting to false.
                addContact = if (foundContact) false else it.getBoolean("extra_add_contact", false)
            }
            if (it.containsKey("extra_search_content_detail_contact")) {
                searchContent = it.getString("extra_search_content_detail_contact")
            }
        }

        logger.i(
            Pair.create("ContactBusinessDetailActivityKt", "initResolver"),
            "CONTACT",
            " mAddContact = $addContact - mSearchContent = $searchContent "
        )

        mBinding.loadingBar.visibility = View.VISIBLE
        val details = subscriberDetails
        // Everything in this block needs a contact; the return at its end keeps the fallback log
        // and finish below from running.
        if (details != null) {
            // Binding the local details first gives the screen content at once; the remote lookup
            // and availability updates below call initContact again later.
            initContact(details)

            val subScriber = details.subscriber
            // Remote details are requested only for a subscriber for which hasMobilePhone returns
            // false.
            if (subScriber != null && !hasMobilePhone(subScriber)) {
                logger.i(
                    Pair.create("ContactBusinessDetailActivityKt", "onCreate"),
                    "CONTACT",
                    "subscriber is not a robot => perform getting remote contact details"
                )
                val phones = when (val contact = details.subscriber) {
                    is STWSubscriber -> contact.phone?.let { contactPhone -> listOf(contactPhone) }
                    is STWExternalContact -> contact.phones
                    is STWContactDirectory -> contact.phones
                    else -> null
                }
                val phone: STWPhone? = phones?.firstOrNull()
                phone?.internationalNumber?.let { savedContactInternationalNumber ->
                    lifecycleScope.launch(Dispatchers.IO) {
                        viewModel.loadUserSubscriberDetails(savedContactInternationalNumber,
                            onFailed = {},
                            onUserFound = {
                                lifecycleScope.launch {
                                    viewModel.contact.postValue(it)
                                }
                            })
                    }

                    // Each availability result rebinds the whole screen through initContact, which
                    // also replaces subscriberDetails for the collectors and listeners below.
                    viewModel.subscribeForDisconnectedUserAvailabilityChanges(
                        this,
                        savedContactInternationalNumber
                    ) { result ->
                        initContact(result)
                    }
                }
            }

            // Here phone is the field set by the initContact call above, not the local from the
            // lookup block. Without a phone no subscription is made, and onDestroy undoes this
            // one.
            phone?.internationalNumber?.let { contactPhoneNumber ->
                viewModel.subscribeForTechnicalDisconnectChanges(
                    this, lifecycle,
                    contactPhoneNumber,
                    120000L
                )
            }

            // The back, block and edit controls all just close the screen.
            mBinding.backButton.setOnClickListener {
                finish()
            }

            mBinding.blockIcon.setOnClickListener {
                finish()
            }

            mBinding.editButton.setOnClickListener {
                finish()
            }

            // This collector and the availability collector below both repaint the status badge
            // from whatever subscriber is current when they emit.
            RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.isDisconnectedUserVisibilityAllowed) {
                onDisconnectedUsersFeatureChanged(subscriberDetails?.subscriber)
            }

            // Each true emission installs both click listeners again, replacing the earlier ones;
            // a false emission hides the row but leaves its listeners in place.
            RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.isCallOptionAllowed) { isCallOptionAllowed ->
                if (isCallOptionAllowed) {
                    mBinding.mainInfoLin.visibility = View.VISIBLE

                    mBinding.callButtonLin.setOnClickListener {
                        subscriberDetails?.subscriber?.let { contact ->
                            openCallOptionDialog(this, contact)
                        }
                    }

                    mBinding.favoriteIcon.setOnClickListener {
                        subscriberDetails?.subscriber?.let { contact ->
                            viewModel.startPTTCall(this, contact)
                        }
                    }
                } else {
                    mBinding.mainInfoLin.visibility = View.GONE
                }
            }

            RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.isDispatcherAllowed) {
                mBinding.layoutResetOngoingCall.visibility = if (it) View.VISIBLE else View.GONE
            }

            // A new ContactBusinessCallbacks instance is built for each emitted value and invoked
            // with it.
            viewModel.technicalDisconnectChangeLiveData.observe(this) {
                ContactBusinessCallbacks(this, 1).invoke(it)
            }

            RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.isMyBusinessAllowed) {
                mBinding.optionsIcon.visibility = if (it) View.VISIBLE else View.GONE
            }

            RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.isUserAvailabilityAllowed) {
                onDisconnectedUsersFeatureChanged(subscriberDetails?.subscriber)
            }

            AppHelper(viewModel, this)
            return
        }

        // Reached only when neither contact extra produced details.
        logger.w(Pair.create("ContactBusinessDetailActivityKt", "onCreate"), "CONTACT", "ContactContact is null")
        finish()
    }

    /**
     * Binds the given details to the layout and stores them, together with their first phone, in
     * the fields. It also sets the toolbar title. onCreate calls it first, and the availability
     * subscription calls it again with fresh details. A null argument clears subscriberDetails,
     * binds null and leaves the title unchanged.
     */
    internal fun initContact(stwSubscriberDetails: STWSubscriberDetails?) {

        val logger = STWLoggerHelper.LOGGER
        logger.d(
            Pair.create("ContactBusinessDetailActivityKt", "initContact"),
            "CONTACT",
            "stwContact = $stwSubscriberDetails"
        )

        subscriberDetails = stwSubscriberDetails
        stwSubscriberDetails?.groups = stwSubscriberDetails?.groups

        // Blocked means the details carry at least one group; a null or empty group list counts as
        // not blocked.
        mBinding.setBlocked(!subscriberDetails?.groups.isNullOrEmpty())

        mBinding.subscriberDetails = subscriberDetails
        // The view model itself is bound as the layout's contact variable.
        mBinding.contact = viewModel

        // Same lookup as the contact utilities: subscribers expose a single phone, external contacts a list
        val subscriber = subscriberDetails?.subscriber
        // A STWContactDirectory subscriber is not matched by any branch here, so it falls to the
        // else branch and yields null.
        val phones: List<STWPhone>? = when (subscriber) {
            null -> {
                logger.w(Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is null")
                null
            }
            is STWSubscriber -> {
                val subscriberPhones = ArrayList<STWPhone>()
                subscriber.phone?.let { subscriberPhones.add(it) }
                subscriberPhones
            }
            is STWExternalContact -> subscriber.phones
            else -> {
                logger.w(Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is not valid")
                null
            }
        }
        // Example: a subscriber without a phone gives an empty list, so the phone field keeps the
        // value from an earlier call.
        if (!phones.isNullOrEmpty()) {
            phone = phones[0]
        }

        mBinding.phone = this@ContactBusinessDetailActivityKt.phone
        // The email slot shows the search text from the extras, not data from the contact.
        mBinding.email = searchContent
        // The label calls the number either a phone number or a logical number, following the
        // account's usePhoneNumbers setting.
        val isShowPhoneNumber: Boolean =
            STWAccountManager.getInstance().usePhoneNumbers(this@ContactBusinessDetailActivityKt)
        val phoneLabel =
            if (isShowPhoneNumber) getString(R.string.title_details_use_phone_number) else getString(
                R.string.title_details_use_logical_number
            )
        mBinding.labelFour.text = phoneLabel

        subscriberDetails?.subscriber.also {
            // The photo is redrawn even for a null subscriber, but the title changes only when
            // there is a display name.
            mBinding.photoView.displayContact(subscriberDetails?.subscriber)

            if (it != null) {
                val name = it.displayName
                if (name != null) {
                    if (it is STWSubscriber) {

                        // Example: a guest subscriber with display name Desk gets the title "Desk
                        // " followed by the guest label; other contact types always get the bare
                        // name.
                        if (it.isGuest) {
                            supportActionBar?.title = "$name " + getString(R.string.label_guest)
                        } else {
                            supportActionBar?.title = name
                        }
                    } else {
                        supportActionBar?.title = name
                    }
                }
            }
        }
    }

    /**
     * Sets the status badge and photo opacity from the contact's reachability, connection state
     * and availability, checked in that order. Both permission collectors in onCreate call it.
     */
    fun onDisconnectedUsersFeatureChanged(currentContact: STWSingleContact?) {
        if (currentContact is STWSubscriber) {
            val isUserAvailabilityAllowed = viewModel.isUserAvailabilityAllowed.value
            val isConnected =
                currentContact.userConnectedStatus
            STWLoggerHelper.LOGGER.d(
                Pair.create("ContactBusinessDetailActivityKt", "onDisconnectedUsersFeatureChanged"),
                "SETTINGS|SETTINGS_USER",
                "isUserAvailabilityAllowed  = $isUserAvailabilityAllowed"
            )
            // Reachability 0 takes priority: the gray badge is shown and both alpha values are
            // left as they were.
            if (currentContact.userReachability == 0L
            ) {
                mBinding.apply {
                    overflowIcon.visibility = View.VISIBLE
                    overflowIcon.setImageResource(R.drawable.ic_availability_gray)
                }
            } else if (!isConnected) {
                // A disconnected user gets the off badge and a photo at 0.80 alpha.
                mBinding.apply {
                    overflowIcon.visibility = View.VISIBLE
                    overflowIcon.setImageResource(R.drawable.off_circle)
                    overflowIcon.alpha = 1f
                    photoView.alpha = 0.80f
                }
            } else {
                // For a connected user, the availability badge also needs the availability
                // permission; availability 0 selects the green icon and 1 the red one.
                if (isUserAvailabilityAllowed) {
                    mBinding.apply {
                        when (currentContact.userAvailability) {
                            0L -> {
                                overflowIcon.setImageResource(R.drawable.ic_availability_green)
                            }

                            1L -> {
                                overflowIcon.setImageResource(R.drawable.ic_availability_red)
                            }

                            else -> overflowIcon.visibility = View.GONE
                        }
                        overflowIcon.visibility = View.VISIBLE
                    }
                } else {
                    mBinding.overflowIcon.visibility = View.GONE
                }
                // Both alphas go back to 1, so a photo dimmed while the user was disconnected
                // returns to full opacity once connected.
                mBinding.apply {
                    overflowIcon.alpha = 1f
                    photoView.alpha = 1f
                }
            }
        } else {
            // Only STWSubscriber carries connection data, so any other contact type, or null,
            // hides the badge.
            mBinding.overflowIcon.visibility = View.GONE
        }
    }

    /**
     * The menu is built after onCreate has decided addContact, so the item's visibility uses the
     * value from the extras.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_contact, menu)

        val addContactView = menu.findItem(R.id.menu_add_contact)
        addContactView.isVisible = addContact

        return true
    }

        /**
         * Builds the call options for the single contact and either runs the only option directly
         * or lets the user pick one from a dialog. The chosen option goes to
         * handleSelectedCallOptions.
         */
        internal fun openCallOptionDialog(
            context: Context,
            contact: STWSingleContact
        ) {
            val dialogOptionsList = getListCallOptions(
                context,
                listOf(contact)
            )
            // An empty option list means there is no way to call this contact, so only a warning
            // is logged and no dialog appears.
            if (dialogOptionsList.second.isEmpty()) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ContactBusinessDetailActivityKt", "openCallOptionDialog"),
                    "CONTACT",
                    "dialogOptionsList is null or empty for the given phoneItem"
                )
                return
            }

            val listOptions = ContextAction.toLabels(dialogOptionsList.second)

            // With exactly one label, option 0 runs at once and no dialog is shown.
            if (listOptions != null && listOptions.size == 1) {
                handleSelectedCallOptions(
                    context,
                    contact,
                    dialogOptionsList.second as List<ContextAction>,
                    0
                )
                return
            }

            // A null label list does nothing. Otherwise the dialog passes the tapped position,
            // which indexes the same option list the labels were built from.
            listOptions?.let {
                val dialog = if (it.size == 1) {
                    handleSelectedCallOptions(
                        context,
                        contact,
                        dialogOptionsList.second as List<ContextAction>,
                        0
                    )
                    return
                } else {
                    DialogHelper.showOptionsDialog(
                        context,
                        context.getString(R.string.contact_actions_call_title),
                        it,
                        { _, position ->
                            handleSelectedCallOptions(
                                context,
                                contact,
                                dialogOptionsList.second as List<ContextAction>,
                                position
                            )
                        },
                        null
                    )
                }
                dialog
            }
        }

    /**
     * Passes the code of the option at position to the matching view model or IntentUtil call, so
     * position must be a valid index into dialogOptionsList. Any code not listed only logs.
     */
    internal fun handleSelectedCallOptions(
        context: Context,
        contact: STWSingleContact,
        dialogOptionsList: List<ContextAction>,
        position: Int
    ) {
        val logger = STWLoggerHelper.LOGGER
        val logTag = Pair.create("ContactBusinessDetailActivityKt", "handleSelectedCallOptions")
        when (dialogOptionsList[position].code) {
            1 -> {
                logger.i(logTag, "CONTACT", "Free call item is pressed")
                viewModel.startFreeCall(context, contact)
            }

            3 -> {
                logger.i(logTag, "CONTACT", "Walkie-Talkie item is pressed")
                viewModel.startPTTCall(context, contact)
            }

            37 -> {
                logger.i(logTag, "CONTACT", "Video call item is pressed")
                viewModel.startVideoCall(context, contact)
            }

            6 -> {
                logger.i(logTag, "CONTACT", "Cellular call item is pressed")
                // Uses the first phone number from the view model; a null result skips the
                // cellular call.
                viewModel.getPhonesNumbers(contact)?.get(0)?.let { phone ->
                    IntentUtil.startCellularCall(context, phone)
                }
            }

            41 -> {
                logger.i(logTag, "CONTACT", "Video streaming item is pressed")
                viewModel.startVideoStreaming(context, contact)
            }

            5 -> {
                logger.i(logTag, "CONTACT", "External call item is pressed")
                viewModel.startCallout(context, contact)
            }
            48 -> {
                logger.i(logTag, "CONTACT", "Conference call item is pressed")
                // The first phone is passed in a one-element list, or null when there are no phone
                // numbers.
                IntentUtil.pickContactAndStartCall(
                    context,
                    3,
                    viewModel.getPhonesNumbers(contact)?.let { arrayListOf(it[0]) }
                )
            }

            59 -> {
                logger.i(logTag, "CONTACT", "Restricted room item is pressed")
                // Passes the activity rather than the context argument; both are this activity
                // when called from the click listeners in onCreate.
                viewModel.startVideoConferenceWithRecipients(this, listOf(contact), null)
            }

            else -> {
                logger.i(logTag, "CONTACT", "can't start call ")
            }
        }
    }


    override fun onMainEventReceived(event: MainEvent) {
        // nothing to do here for this activity
    }

    /**
     * Only the add-contact item gets extra handling here: the current subscriber is sent to
     * contact selection. The base class result is then returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val logger = STWLoggerHelper.LOGGER
        logger.d(
            Pair.create("ContactBusinessDetailActivityKt", "onOptionsItemSelected"),
            "CONTACT",
            "Menu item clicked on tool bar"
        )

        if (item.itemId == R.id.menu_add_contact) {
            logger.i(
                Pair.create("ContactBusinessDetailActivityKt", "onOptionsItemSelected"),
                "CONTACT",
                "Add contact button is pressed"
            )
            val contacts = ArrayList<STWContact?>()
            // The subscriber is cast to STWContact and becomes the only entry of the selection
            // list.
            contacts.add(subscriberDetails?.subscriber as STWContact)
            ContactUseCase.openSelectContactWithDefaults(
                this,
                contacts
            )

        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Got contact from new selected contact activity and ask for creating new conversation
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Create a new conversation
        if (requestCode == 1822 && resultCode == Activity.RESULT_OK) {

            val logger = STWLoggerHelper.LOGGER
            logger.d(
                Pair.create("ContactBusinessDetailActivityKt", "onActivityResult"),
                "CONTACT",
                "request code is : SELECT_CONTACT"
            )

            var contacts: ArrayList<STWContact>? = null
            if (data?.extras != null) {
                // Only a non-empty list under selected_contacts starts createOrOpenConversation;
                // missing extras, a null list or an empty list are ignored.
                contacts = data.extras?.getParcelableArrayList("selected_contacts")
                if (contacts != null) {
                    logger.d(
                        Pair.create("ContactBusinessDetailActivityKt", "onActivityResult"),
                        "CONTACT",
                        "new contacts selected -  contacts is $contacts"
                    )
                    if (contacts.isNotEmpty()) {
                        viewModel.createOrOpenConversation(this, contacts)
                    }
                }
            }
        }
    }

    /**
     * Drops the technical disconnect subscription made in onCreate before the base class is torn
     * down.
     */
    override fun onDestroy() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBusinessDetailActivityKt", "onDestroy"),
            "CONTACT",
            "Activity destroyed"
        )
        viewModel.unsubscribeForTechnicalDisconnectChanges()
        super.onDestroy()
    }

    /**
     * The toolbar and the scroll view receive the base class side padding.
     */
    override fun sidePaddingViews(): List<ViewGroup> = listOf(mBinding.toolbar, mBinding.scrollView)

    /**
     * Fixed type value reported to BaseActivity for this screen.
     */
    override fun getActivityType(): Int = 35

    /**
     * Runs on every return to the screen, so the layout is marked visible again and the
     * walkie-talkie icon reflects the current permission.
     */
    override fun onResume() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBusinessDetailActivityKt", "onResume"),
            "CONTACT",
            "Activity Resumed"
        )
        super.onResume()
        mBinding.setVisible(true)
        updateCallButtonVisibility()

    }
}
