/*
 * Runs a screen for picking several contacts and handing them back to the caller as a parcelable
 * list under "selected_contacts". onCreate reads the launch extras and resolves the custom,
 * previous and selected identifier arrays through the view model. It then either finishes at once
 * for auto routing, or wires an adapter fed by the view model's contact list or by the local
 * custom list. Row taps, the previous-recipients checkbox and the result of a sub-screen all edit
 * selectedContacts, and each such edit is followed by updateSelectedCount and updateFloatingMenu.
 * The search view and the type spinner in the options menu refilter the list, and the floating
 * menu actions or Save set the result and finish.
 */
package com.dormeren.smartms.contact.activity

import com.dormeren.smartms.R

import adapters.ContactsAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.l4digital.fastscroll.FastScrollRecyclerView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessEvent
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.BaseSearchViewDark
import com.dormeren.smartms.ui.view.FloatingMenuActionCallback
import com.dormeren.smartms.ui.view.MBFloatingMenu
import com.dormeren.smartms.ui.view.SearchViewListener
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import app.res.DrawableLoader
import lifecycle.collectLifecycleFlow
import app.databinding.VideoStreamingBaseBinding
import events.MainEvent
import app.util.CommonUtil
import app.contacts5.ContactListViewModel
import app.contacts5.setup

class MBContactSelectionActivity : BaseActivity(),
    FloatingMenuActionCallback, SearchViewListener {

    /**
     * Current search text, set by onTextSearchChanged and reset to null by cancelSearch.
     */
    internal var searchQuery: String? = null
    /**
     * Created late in onCreate, after the auto-routing early return, so on that path it stays
     * uninitialized.
     */
    private lateinit var contactsAdapter: ContactsAdapter
    /**
     * Last spinner position chosen, kept so onPrepareOptionsMenu can put the spinner back on it
     * after the menu is rebuilt.
     */
    internal var selectedSpinnerPosition = 0
    private lateinit var binding: VideoStreamingBaseBinding
    private lateinit var toolBar: Toolbar
    /**
     * Set only outside filter mode; when present, onCreate subscribes to process events for this
     * id.
     */
    private var processUuid: String? = null
    private lateinit var floatingMenu: MBFloatingMenu
    private lateinit var selectPreviousRecipient: ConstraintLayout
    private lateinit var contactRecyclerView: FastScrollRecyclerView
    private lateinit var searchContactView: BaseSearchViewDark
    private lateinit var checkRecipientsButton: AppCompatCheckBox
    private lateinit var previousRecipientsTextView: CustomFontTextView
    private lateinit var displayPreviousRecipientsImageView: AppCompatImageView

    /**
     * Type filter fixed for the screen. It is 0 (DEFAULT_MODE) unless degraded mode sets 2 or a
     * filter-mode launch passes "contact_filter_mode", which is read after degraded mode and so
     * wins.
     */
    private var contactFilterMode = 0
    private var isSelectionForFilter = false
    /**
     * When true, the floating menu stays disabled while nothing is selected.
     */
    private var selectionRequired = true
    private var isAutoRoutingEnabled = false
    private var selectRecipientsFromGroup = false
    /**
     * Compared exactly against "custom"; any other value, or null, sends list loading through the
     * view model.
     */
    internal var manualRoutingListType: String? = null
    /**
     * Mirrors the previous-recipients checkbox: true only when every previous contact is in
     * selectedContacts.
     */
    internal var allContactsSelected = false

    internal val viewModel: ContactListViewModel by viewModels { ContactListViewModel.contactSerializer }

    /**
     * Working selection that every finishing action copies into the result intent.
     */
    internal var selectedContacts: ArrayList<STWContact> = arrayListOf()
    /**
     * Contacts listed for custom manual routing, filtered locally instead of through the view
     * model.
     */
    internal var customContacts: List<STWContact> = arrayListOf()
    /**
     * Contacts the select-all checkbox adds or removes as a block.
     */
    internal var previousContacts: List<STWContact> = arrayListOf()
    private var isPreselectionEnabled: Boolean = true
    @JvmField
    internal var emptyList: List<STWContact> = listOf()

    /**
     * Starts disabled and is enabled only while the search view is open, so Back closes the search
     * first and leaves the screen only when no search is showing.
     */
    private val backPressedCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                cancelSearch()
            }
        }

    /**
     * Applies the horizontal insets as margins: the list gets them unchanged, and the floating
     * menu also gets 15dp converted to pixels. For example, at density 2.0 with a left inset of 0,
     * the menu's left margin is 30 px. Reassigning layoutParams makes the view lay itself out
     * again with the new margins.
     */
    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.recyclerContacts.apply {
            (layoutParams as RelativeLayout.LayoutParams).apply {
                leftMargin = left
                rightMargin = right
                layoutParams = this
            }
        }
        binding.floatingMenu.apply {
            (layoutParams as RelativeLayout.LayoutParams).apply {
                leftMargin = left + (15 * resources.displayMetrics.density).toInt()
                rightMargin = right + (15 * resources.displayMetrics.density).toInt()
                layoutParams = this
            }
        }
    }

    /**
     * Views the base activity pads at the sides, unlike the list and floating menu, which get
     * margins above.
     */
    override fun sidePaddingViews(): List<View> = listOf(binding.toolbar, binding.layoutSelectPreviousRecipients)

    override fun getActivityType(): Int = 2

    fun onSearchViewShown() {
    }

    override fun onViewHidden() {
    }

    override fun onMainEventReceived(event: MainEvent) {
    }

    /**
     * Handles taps on both the label and the checkbox. It sets allContactsSelected from the box,
     * pushes the previous contacts to the view model, selects or deselects them all in the
     * adapter, and then makes selectedContacts match.
     */
    private val recipientsClickListener =
        View.OnClickListener {
            if (it.id == R.id.txt_select_previous_recipients ||
                it.id == R.id.check_recipients
            ) {
                // The checkbox toggles itself on click, so only a tap on the label toggles it here.
                if (it.id == R.id.txt_select_previous_recipients)
                    checkRecipientsButton.isChecked = !checkRecipientsButton.isChecked
                allContactsSelected = checkRecipientsButton.isChecked
                // A fresh copy is passed, so later edits to previousContacts do not reach the view
                // model's list.
                viewModel.setSelectedContacts(ArrayList(previousContacts))
                if (allContactsSelected) contactsAdapter.selectAllContacts()
                else contactsAdapter.deselectAllContacts()
                // The screen's own selection, which the count and the result use, follows the box.
                if (allContactsSelected) previousContacts.forEach { if (!selectedContacts.contains(it)) selectedContacts.add(it) }
                else selectedContacts.removeAll(previousContacts)
                updateSelectedCount()
                updateFloatingMenu()
            }
        }

    /**
     * Opens a sub-screen with copies of the current and previous selections under request code
     * 1801; onActivityResult accepts only that code.
     */
    private val displayPreviousClickListener =
        View.OnClickListener {
            if (it.id == R.id.btn_display_previous_recipients) {
                val intent = Intent()
                intent.putParcelableArrayListExtra("selected_contacts", selectedContacts)
                intent.putParcelableArrayListExtra("previous_contacts", ArrayList(previousContacts))
                startActivityForResult(intent, 1801)
            }
        }

    /**
     * Toggles one row. Removing any contact unchecks the select-all box; adding one checks it once
     * every previous contact is selected. Example: with previous [A, B] and selected [A], tapping
     * B gives [A, B], which contains all previous, so the box is checked; tapping A then removes
     * it and clears the box. The isNotEmpty check keeps the box unchecked when there are no
     * previous contacts, since containsAll on an empty list is always true.
     */
    private val contactItemClickListener: (Any) -> Unit = {
        val contact = it as STWContact
        if (selectedContacts.contains(contact)) {
            if (allContactsSelected) {
                checkRecipientsButton.isChecked = false
                // The box is unchecked, so the flag follows it.
                allContactsSelected = false
            }
            selectedContacts.remove(contact)
            contactsAdapter.deselectContact(contact)
        } else {
            selectedContacts.add(contact)
            if (previousContacts.isNotEmpty() && selectedContacts.containsAll(previousContacts)) {
                checkRecipientsButton.isChecked = true
                allContactsSelected = true
            }
            contactsAdapter.selectContact(contact)
        }
        updateSelectedCount()
        updateFloatingMenu()
    }

    /**
     * Floating menu action that finishes with the current selection by way of
     * returnSelectedContacts.
     */
    override fun onTertiaryAction() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MBContactSelectionActivity", "onClickSubmit"),
            "CONTACT", "Submit button clicked"
        )
        CommonUtil.hideKeyboard(this@MBContactSelectionActivity)
        returnSelectedContacts()
    }

    /**
     * Reverses what the search menu item set up: it hides the search view, disables the back
     * callback, restores the up arrow, clears the adapter's highlight query and rebuilds the menu.
     * It then reloads the unfiltered list, through the view model or from the custom list with a
     * null query.
     */
    internal fun cancelSearch() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MBContactSelectionActivity", "cancelSearch"),
            "CONTACT", "cancel Search ")
        searchQuery = null
        searchContactView.hideSearch()
        backPressedCallback.isEnabled = false
        invalidateOptionsMenu()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        contactsAdapter.searchQuery = null
        contactsAdapter.notifyDataSetChanged()
        if (!manualRoutingListType.equals("custom", ignoreCase = false))
            viewModel.filterContacts()
        else
            filterManualRoutingContacts(null)
    }

    /**
     * Builds the custom manual-routing list from customContacts matched against searchQuery (null
     * on first load and after cancelling search). Filter value 1 keeps type 4, value 2 keeps type
     * 1, and any other value, null included, keeps every match. The result goes straight to the
     * adapter without passing through filterContactsByType.
     */
    internal fun filterManualRoutingContacts(searchQuery: String?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBContactSelectionActivity", "getManualRoutingList"),
            "CONTACT", "display manual routing list received regarding to filter/search config")
        val list : ArrayList<STWContact> = when (viewModel.contactsFilter.value) {
            1 -> {
                arrayListOf<STWContact>().apply {
                    ContactListViewModel.filterContacts(searchQuery, customContacts)
                            .filter { it.type == 4 }
                            .forEach { add(it) }
                }
            }
            2 -> {
                arrayListOf<STWContact>().apply {
                    ContactListViewModel.filterContacts(searchQuery, customContacts)
                            .filter { it.type == 1 }
                            .forEach { add(it) }
                }
            }
            else -> {
                arrayListOf<STWContact>().apply {
                    ContactListViewModel.filterContacts(searchQuery, customContacts)
                            .forEach { add(it) }
                }
            }
        }
        contactsAdapter.submitList(list)
    }

    /**
     * Reuses the launching intent when there is one, so the result carries the launch extras
     * together with a copy of selectedContacts. It is also reached from onCreate on the
     * auto-routing path, which finishes the screen before any list is shown.
     */
    private fun returnSelectedContacts() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBContactSelectionActivity", "handleSubmitProcess"),
            "CONTACT", "Version != 0:  new version for existing process, then submit new version without choosing options")
        val intent = intent ?: Intent()
        intent.putParcelableArrayListExtra("selected_contacts", ArrayList(selectedContacts))
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Preselect contacts if it was mentioned as previous contacts
     * Check if all contacts were selected
     * Check recipientsButton
     */
    private fun applyPreselectedContacts() {
        // Merges previous contacts into the selection without duplicates. Example: selected [C]
        // and previous [A, B] give [C, A, B], so allContactsSelected becomes true.
        if (previousContacts.isNotEmpty()) {
            // Select all previous contacts
            for (contact in previousContacts) {
                if (!selectedContacts.contains(contact)) selectedContacts.add(contact)
            }
            allContactsSelected = selectedContacts.containsAll(previousContacts)
        } else {
            allContactsSelected = false
        }
        // The view model gets the live selectedContacts list itself, not a copy.
        viewModel.setSelectedContacts(selectedContacts)
        // The adapter is not created yet when auto routing returns from onCreate early
        if (::contactsAdapter.isInitialized) {
            contactsAdapter.updateSelectionList(previousContacts)
        }
        // Runs on the auto-routing path too, which is safe because the checkbox and floating menu
        // are bound before the extras are read.
        checkRecipientsButton.isChecked = allContactsSelected
        updateSelectedCount()
        updateFloatingMenu()
    }

    /**
     * Finishes with RESULT_OK and a copy of the selection, the same result as onPrimaryAction.
     */
    override fun onQuaternaryAction() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MBContactSelectionActivity", "onClickComplete"),
            "CONTACT", "Complete button clicked"
        )
        CommonUtil.hideKeyboard(this@MBContactSelectionActivity)
        val intent = intent ?: Intent()
        intent.putParcelableArrayListExtra("selected_contacts", ArrayList(selectedContacts))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Example: with selectionRequired true and nothing selected the menu is disabled; with
     * selectionRequired false it is always enabled.
     */
    internal fun updateFloatingMenu() {
        if (selectionRequired) {
            floatingMenu.setMenuEnabled(!selectedContacts.isNullOrEmpty())
        } else {
            floatingMenu.setMenuEnabled(true)
        }
    }

    override fun onSecondaryAction() {
    }

    override fun onPrimaryAction() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MBContactSelectionActivity", "onClickDone"),
            "CONTACT", "Done button clicked"
        )
        CommonUtil.hideKeyboard(this@MBContactSelectionActivity)
        val intent = intent ?: Intent()
        intent.putParcelableArrayListExtra("selected_contacts", ArrayList(selectedContacts))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Clears the toolbar subtitle at zero; otherwise it shows the plural string for the count. For
     * example, 3 selected passes 3 as both the quantity and the format argument.
     */
    internal fun updateSelectedCount() {
        val titleBarCount = if (!selectedContacts.isNullOrEmpty()) selectedContacts.size else  0
        STWLoggerHelper.LOGGER.i(
            Pair.create("MBContactSelectionActivity", "setSelectedCount"),
            "CONTACT", "Count of contact item selected : $titleBarCount")
        if (titleBarCount == 0) {
            toolBar.subtitle = null
        } else {
            val displaySelectedText = resources.getQuantityString(R.plurals.x_of_x, titleBarCount, titleBarCount)
            toolBar.subtitle = displaySelectedText
        }
    }

    companion object {
        /**
         * Filter value under which filterContactsByType and the options menu apply no type
         * restriction.
         */
        const val DEFAULT_MODE = 0
    }

    /**
     * Sends the view model's contact list to the adapter, narrowed by the current filter value: 0
     * passes everything, 1 keeps STWGroup items, and any other value keeps STWSingleContact items.
     * A null filter value is not equal to DEFAULT_MODE and falls to the else branch, so only
     * single contacts are shown.
     */
    @JvmName("filterContactsByType")
    internal fun filterContactsByType(list: List<STWContact>) {
        val filtered = if (viewModel.contactsFilter.value == DEFAULT_MODE) {
            list
        } else {
            arrayListOf<STWContact>().apply {
                for (contact in list) {
                    val condition = when (viewModel.contactsFilter.value) {
                        1 -> contact is STWGroup
                        else -> contact is STWSingleContact
                    }
                    if (condition) {
                        this.add(contact)
                    }
                }
            }
        }
        contactsAdapter.submitList(filtered)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBContactSelectionActivity", "onActivityResult"),
            "CONTACT", "requestCode = $requestCode resultCode $resultCode data = $data")
        // Only the result from the previous-recipients sub-screen with data is handled; anything
        // else leaves the selection untouched.
        if ((data != null) && requestCode == 1801
            && resultCode == Activity.RESULT_OK) {
            // Both lists are cleared first, so an extra missing from the returned data leaves that
            // list empty instead of keeping the old contents.
            selectedContacts = arrayListOf()
            previousContacts = arrayListOf()
            val incomingSelectedContacts = data.extras?.getParcelableArrayList<STWContact>("selected_contacts")
            if (incomingSelectedContacts != null) {
                selectedContacts = incomingSelectedContacts
                viewModel.setSelectedContacts(incomingSelectedContacts)
            }
            val incomingPreviousContacts = data.extras?.getParcelableArrayList<STWContact>("previous_contacts")
            if (incomingPreviousContacts != null) {
                previousContacts = incomingPreviousContacts
            }
            // Requires a non-empty previous list, since containsAll on an empty list would
            // otherwise check the box.
            allContactsSelected = previousContacts.isNotEmpty()
                    && selectedContacts.containsAll(previousContacts)
            viewModel.setSelectedContacts(selectedContacts)
            contactsAdapter.updateSelectionList(previousContacts)
            checkRecipientsButton.isChecked = allContactsSelected
            updateSelectedCount()
            updateFloatingMenu()
        }
    }

    /**
     * Sets up the screen in a set order. Views are bound before the extras are read, because the
     * extras branch already calls floatingMenu. Identifier lookups fill the contact lists next,
     * then the adapter and observers are wired, and applyPreselectedContacts runs last so it sees
     * whatever previousContacts and selectedContacts hold at that point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoStreamingBaseBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        viewModel.setup(this)
        // Degraded mode fixes the type filter to 2 and, in onCreateOptionsMenu, disables and hides
        // the type spinner.
        if (resources.getBoolean(R.bool.is_multi_contact_degraded_mode)) {
            contactFilterMode = 2
        }
        toolBar = binding.toolbar
        setSupportActionBar(toolBar)
        val upArrow = DrawableLoader.getDrawable(this, R.drawable.exc)
        supportActionBar?.setTitle(R.string.select_contacts)
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        mVideoStreamingHeaderBar = binding.headerBinding.headerBar
        selectPreviousRecipient = binding.layoutSelectPreviousRecipients
        checkRecipientsButton = binding.checkRecipients
        previousRecipientsTextView = binding.txtSelectPreviousRecipients
        displayPreviousRecipientsImageView = binding.btnDisplayPreviousRecipients
        searchContactView = binding.searchView
        contactRecyclerView = binding.recyclerContacts
        floatingMenu = binding.floatingMenu
        floatingMenu.setMenuEnabled(false)

        // Filter-mode launches take only the filter settings; other launches carry the process,
        // routing and grouping options.
        intent?.apply {
            isSelectionForFilter = getBooleanExtra("is_selection_for_filter", false)
            if (isSelectionForFilter) {
                selectionRequired = getBooleanExtra("selection_required", true)
                contactFilterMode = getIntExtra("contact_filter_mode", 0)
                invalidateOptionsMenu() // To refresh menu items
                floatingMenu.invalidateMenu(
                    false,
                    false,
                    true
                )
            } else {
                processUuid = getStringExtra("process_uuid")
                isAutoRoutingEnabled = getBooleanExtra("is_auto_routing_enabled", false)
                manualRoutingListType = getStringExtra("manual_routing_list_type")
                selectRecipientsFromGroup = getBooleanExtra("manual_routing_select_recipients_from_group", false)

                // Auto routing resolves the previous contacts, merges them into the selection and
                // finishes at once. If the lookup callback has not run by the call to
                // applyPreselectedContacts, previousContacts is still empty and nothing is merged.
                if (isAutoRoutingEnabled) {
                    val previousContactsIdentifiers = extras?.getStringArray("previous_contacts_identifiers")
                    viewModel.getContactsByIdentifiers(this@MBContactSelectionActivity, previousContactsIdentifiers,
                            { (_, list): kotlin.Pair<Boolean, List<STWContact>?> ->
                                // onPreviousContactsUpdated
                                STWLoggerHelper.LOGGER.d(
                                    Pair.create("MBContactSelectionActivity", "getContactItemList"),
                                    "CONTACT", "contacts = ${list?.let { list.size } ?: -1}")
                                previousContacts = list ?: emptyList
                            })

                    applyPreselectedContacts()
                    returnSelectedContacts()
                    // Leaves only the apply block; the isAutoRoutingEnabled check after it then
                    // stops onCreate before the adapter is created.
                    return@apply
                }

                val isCompleteAction = getBooleanExtra("is_complete_action", true)
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MBContactSelectionActivity", "initResolver"),
                    "CONTACT", "isCompleteAction $isCompleteAction")
                floatingMenu.invalidateMenu(
                    !isCompleteAction,
                    isCompleteAction,
                    false
                )
            }

            val customContactsIdentifiers = extras?.getStringArray("custom_contacts_identifiers")
            viewModel.getContactsByIdentifiers(this@MBContactSelectionActivity, customContactsIdentifiers,
                    { (_, list): kotlin.Pair<Boolean, List<STWContact>?> ->
                        // onCustomContactsUpdated
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MBContactSelectionActivity", "getContactItemList"),
                            "CONTACT", "contacts = ${list?.let { list.size } ?: -1}")
                        customContacts = list ?: emptyList
                    })

            // With preselection off, previousContacts stays empty, so the select-all row is hidden
            // and nothing is preselected.
            isPreselectionEnabled = getBooleanExtra("is_preselection_enabled", true)
            if (isPreselectionEnabled) {
                val previousContactsIdentifiers = extras?.getStringArray("previous_contacts_identifiers")
                viewModel.getContactsByIdentifiers(this@MBContactSelectionActivity, previousContactsIdentifiers,
                        { (_, list): kotlin.Pair<Boolean, List<STWContact>?> ->
                            // onPreviousContactsUpdated
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("MBContactSelectionActivity", "getContactItemList"),
                                "CONTACT", "contacts = ${list?.let { list.size } ?: -1}")
                            previousContacts = list ?: emptyList
                        })
            }

            val selectedContactsIdentifiers = extras?.getStringArray("selected_contacts_identifiers")
            viewModel.getContactsByIdentifiers(this@MBContactSelectionActivity, selectedContactsIdentifiers,
                    { (_, list): kotlin.Pair<Boolean, List<STWContact>?> ->
                        // onSelectedContactsUpdated
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MBContactSelectionActivity", "getContactItemList"),
                            "CONTACT", "contacts = ${list?.let { list.size } ?: -1}")
                        // Copied into a new ArrayList, so later adds and removes on
                        // selectedContacts do not touch the list that came from the lookup.
                        selectedContacts = if (list == null) arrayListOf() else ArrayList(list)
                    })

            // Read on every non-auto-routing path, so for filter-mode launches it replaces the
            // value read above with the same key and default.
            selectionRequired = getBooleanExtra("selection_required", true)
        }

        if (isAutoRoutingEnabled) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("MBContactSelectionActivity", "onCreate"),
                "CONTACT", "AutoRouting option is enabled, user will be redirected to Process Options Activity")
            return
        }
        contactsAdapter = ContactsAdapter()
        contactsAdapter.setDisplayMode(1)
        contactsAdapter.contactItemCallback = contactItemClickListener
        contactsAdapter.isMultiSelectionEnabled= true
        contactsAdapter.setExpandedGroup(selectRecipientsFromGroup)
        contactRecyclerView.adapter = contactsAdapter
        contactRecyclerView.setHasFixedSize(true)
        contactRecyclerView.layoutManager = LinearLayoutManager(this)
        // Custom manual routing is filled locally from customContacts; every other case asks the
        // view model to load all contacts with an empty query.
        if (manualRoutingListType.equals("custom", ignoreCase = false)) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("MBContactSelectionActivity", "initAdapter"),
                "CONTACT", "Manual Routing with custom contacts")
            filterManualRoutingContacts(null)
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create("MBContactSelectionActivity", "initAdapter"),
                "CONTACT", "set all company contacts observer")
            viewModel.setSearchStarted(true)
            viewModel.setSearchQuery("")
            viewModel.loadContacts()
        }
        // Changes to the filter value, from the spinner or from setContactsFilter below, refilter
        // the current view-model list.
        viewModel.contactsFilter.observe(this) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MBContactSelectionActivity", "getContactsFilter"),
                "CONTACT", "from observer contacts listType = $it")
            filterContactsByType(viewModel.contacts.value ?: emptyList)
        }

        // Each new list is refiltered, then every contact in selectedContacts is marked selected
        // again in the adapter.
        viewModel.contacts.observe(this) {
            filterContactsByType(viewModel.contacts.value ?: emptyList)
            selectedContacts.forEach { contactsAdapter.selectContact(it) }
        }

        collectLifecycleFlow(viewModel.isMyBusinessAllowed) {
        }
        // A cleared selection empties the adapter's marks and disables the floating menu.
        // selectedContacts itself is not cleared here.
        collectLifecycleFlow(viewModel.selectionCleared) {
            if (it) {
                contactsAdapter.unSelectAllContacts()
                floatingMenu.setMenuEnabled(false)
            }
        }
        viewModel.enabled.observe(this) {
            if (it) {
                contactsAdapter.enableAll()
            } else {
                contactsAdapter.disableAll()
            }
        }
        updateFloatingMenu()

        // The select-all row appears only when previous contacts are already known at this point
        // and preselection is on.
        if (previousContacts.isNotEmpty() && isPreselectionEnabled) {
            selectPreviousRecipient.visibility = View.VISIBLE
        } else {
            selectPreviousRecipient.visibility = View.GONE
        }
        // Filter-mode launches push their fixed mode to the view model, which triggers the
        // contactsFilter observer above.
        if (isSelectionForFilter) {
            viewModel.setContactsFilter(contactFilterMode)
        }

        // Routes toolbar navigation through the back dispatcher, so it also closes an open search
        // before leaving the screen.
        toolBar.setNavigationOnClickListener {
            onBackPressed()
        }

        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        previousRecipientsTextView.setOnClickListener(recipientsClickListener)
        checkRecipientsButton.setOnClickListener(recipientsClickListener)
        displayPreviousRecipientsImageView.setOnClickListener(displayPreviousClickListener)
        floatingMenu.setOptionOnClickListener(this@MBContactSelectionActivity)
        applyPreselectedContacts()

        // Only processes with a uuid subscribe, and only events whose processUUID equals this one
        // get past the filter.
        processUuid?.let { uuid ->
            STWProcessApi.subscribeFor(this@MBContactSelectionActivity, "mybusiness.process_OWN.changed",
                filter = { event -> (event as? MyBusinessProcessEvent)?.processUUID == uuid },
                // Only the owner-changed event is subscribed: the process is taken over, not finished.
                listener = STWEventListener {
                    viewModel.cancel(processUuid = uuid, isCte = false, isFinished = false)
                })
        }
    }

    /**
     * Builds the menu. The type spinner is hidden in degraded mode or when a filter-mode launch
     * fixes a non-default mode; otherwise it is filled with three options whose position is passed
     * to the view model as the filter value. Save is hidden for filter-mode launches.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBContactSelectionActivity", "onCreateOptionsMenu"),
            "CONTACT", "onCreateOptionsMenu")
        menuInflater.inflate(R.menu.menu_contacts, menu)
        val searchMenuItem = menu.findItem(R.id.menu_action_filter)

        val shouldDisableSearch = resources.getBoolean(R.bool.is_multi_contact_degraded_mode)
        if (shouldDisableSearch) searchMenuItem.isEnabled = false

        if ((isSelectionForFilter && contactFilterMode != DEFAULT_MODE) || shouldDisableSearch) {
            searchMenuItem.isVisible = false
        } else {
            searchMenuItem.isVisible = true
            (searchMenuItem.actionView as Spinner).apply {
                data class FilterOption(
                    val title: String,
                    @DrawableRes val iconResId: Int,
                    @DrawableRes val smallIconResId: Int)

                val options = mutableListOf<FilterOption>().apply {
                    add(FilterOption(resources.getString(R.string.software_contact_type), R.drawable.ic_mb_softw_18dp, R.drawable.ic_mb_softw_14dp))
                    add(FilterOption(resources.getString(R.string.contact_place_holder), R.drawable.ic_mb_softw_18dp, R.drawable.ic_mb_softw_14dp))
                }
                options.add(FilterOption(resources.getString(R.string.group_place_holder), R.drawable.ic_contact_group_green, R.drawable.ic_contact_group))
                // Resource id 0 is passed because both view methods inflate their own layouts
                // instead of using the adapter's default row.
                val adapter = object : ArrayAdapter<FilterOption>(this@MBContactSelectionActivity, 0,
                    options
                ) {

                    // Inflates a new view on every call instead of reusing the one passed in. The
                    // open list uses the full layout with the large icon, and the closed spinner
                    // uses the data-only layout with the small icon.
                    private fun getDropDownView(position: Int, view: View?, parent: ViewGroup, isDropDown: Boolean): View {
                        val thisView = View.inflate(
                            this@MBContactSelectionActivity,
                            if (isDropDown) R.layout.item_filter_selection_full else R.layout.item_filter_selection_data_only, null
                        )

                        val options = getItem(position)
                        thisView.findViewById<CustomFontTextView>(R.id.txt_option_name)!!.text = options?.title
                        val iconView: AppCompatImageView = thisView.findViewById(R.id.filter_type_icon)

                        options?.let { option ->
                            iconView.setImageResource(if (isDropDown) option.iconResId else option.smallIconResId)
                        }

                        return thisView
                    }

                    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
                        return getDropDownView(position, view, parent, true)
                    }

                    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
                        return getDropDownView(position, view, parent, false)
                    }
                }.also {
                    adapter = it
                }
                // Clears the spinner's default background and, below, its padding.
                background = null
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    // Position 0 equals DEFAULT_MODE, so choosing the first option shows every
                    // contact.
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        selectedSpinnerPosition = position
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MBContactSelectionActivity", "getContactsFilter"),
                            "CONTACT", "selected contacts listType = $position")
                        viewModel.setContactsFilter(position)
                    }
                }
                setPadding(0, 0, 0, 0)
            }
        }

        if (isSelectionForFilter) {
            menu.findItem(R.id.menu_action_save).isVisible = false
        }

        return true
    }

    /**
     * Handles Save and search and returns true for every item, whichever branch runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        when {
            item.itemId == R.id.menu_action_save -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MBContactSelectionActivity", "onClickSave"),
                    "CONTACT", "Save button clicked"
                )
                CommonUtil.hideKeyboard(this@MBContactSelectionActivity)
                val intent = intent ?: Intent()
                // Marks the result as a save so the caller can tell it apart from the floating
                // menu actions, which do not set this extra.
                intent.putExtra("is_save_action", true)
                intent.putParcelableArrayListExtra("selected_contacts", ArrayList(selectedContacts))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            item.itemId == R.id.menu_action_search -> {
                // A second tap while the search view is already open only logs.
                if (searchContactView.visibility == View.VISIBLE) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("MBContactSelectionActivity", "displaySearchView"),
                        "CONTACT", "searchView is visible")
                } else {
                    // Opens the search, arms the back callback and hides the up arrow. It then
                    // rebuilds the menu, which hides the search and save items, and registers this
                    // activity for search text changes.
                    searchContactView.openSearch()
                    backPressedCallback.isEnabled = true
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    invalidateOptionsMenu()
                    searchContactView.setSearchListener(this)
                }
            }
        }
        return true
    }

    /**
     * Runs on each menu rebuild. The spinner position is restored only in DEFAULT_MODE, since that
     * is the only mode in which it has one to restore. Item visibility then follows the search
     * view: both items are hidden while it is open, and once it closes Search comes back and Save
     * returns only outside filter mode.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (contactFilterMode == DEFAULT_MODE) {
            val spinner = menu.findItem(R.id.menu_action_filter)?.actionView as Spinner
            spinner.setSelection(selectedSpinnerPosition)
            spinner.setPadding(0, 0, 0, 0)
        }

        val searchMenuItem = menu.findItem(R.id.menu_action_search)
        val saveMenuItem = menu.findItem(R.id.menu_action_save)
        STWLoggerHelper.LOGGER.i(
            Pair.create("MBContactSelectionActivity", "onCreateOptionsMenu"),
            "CONTACT", "isSearchStarted ${viewModel.isSearchStarted.value == true}")
        when {
            searchContactView.visibility == View.VISIBLE -> {
                searchMenuItem.isVisible = false
                saveMenuItem.isVisible = false
            }

            else -> {
                searchMenuItem.isVisible = true
                if (!isSelectionForFilter) {
                    saveMenuItem.isVisible = true
                }
            }
        }
        return true
    }

    override fun onSearchBackPressed() {
        cancelSearch()
    }

    /**
     * Passes the text to the adapter for display, then filters the custom list locally or has the
     * view model reload with the new query.
     */
    override fun onTextSearchChanged(content: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBContactSelectionActivity", "displaySearchView"),
            "CONTACT", "onTextSearchChanged : content = $content")
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBContactSelectionActivity", "handleSearch"),
            "CONTACT", "content = $content")
        searchQuery = content
        contactsAdapter.searchQuery = searchQuery
        contactsAdapter.notifyDataSetChanged()
        if (manualRoutingListType.equals("custom", ignoreCase = false)) {
            filterManualRoutingContacts(content)
        } else {
            viewModel.setSearchStarted(true)
            viewModel.setSearchQuery(content)
            viewModel.loadContacts()
        }
    }
}
