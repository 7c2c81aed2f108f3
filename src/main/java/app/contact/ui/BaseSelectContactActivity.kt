/*
 * Provides the shared skeleton of a contact-picking screen: onCreate inflates the search-toolbar
 * layout, wires two ContactsAdapter lists, then calls the abstract hooks that subclasses fill in
 * for resolver, selector, views, observers, loading and events. Searching toggles between two
 * states: displaySearchView enables the back callback and opens the search bar, and cancelSearch
 * reverses both and tells the view model. Typed text is filtered locally when useSectionedList is
 * set and otherwise passed to searchContacts. READ_CONTACTS access is checked or requested through
 * permissionLauncher, and view-model effects arrive through observeUIEffect, which dispatches to
 * overridable hooks such as navigateUp and hideScreenIfNeeded.
 */
package app.contact.ui

import androidx.core.content.ContextCompat
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.lifecycle.lifecycleScope
import app.category.RoomCoroutineHelper
import app.contact2.ContactUseCase
import app.contact.ui2.AdapterSelector
import app.contact.ui2.ContactsAdapter
import app.contacts5.ContactSelectViewModel
import app.contacts5.bindActivity
import app.databinding.SearchToolbarBaseBinding
import app.teldania.TeldaNiaUIBuilder
import app.util.CommonUtil
import app.util.PermissionUtil
import app.util3.AppHelper
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem
import com.dormeren.smartms.messaging.fragment.ActionInvoker
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.SearchViewListener
import com.dormeren.smartms.voip.viewmodel.DispatchLambda
import events.MainEvent
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.receiveAsFlow
import app.contacts5.CanHideView
import app.contacts5.ContactFilter
import app.contacts5.NavigateUp
import app.contacts5.ShowObjectListDialog
import app.contacts5.StartCellularCall
import app.dispatch3.DialogClickListener
import com.dormeren.smartms.voip.util.IntentUtil
import dialogs.DialogHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

abstract class BaseSelectContactActivity : BaseActivity(), SearchViewListener {
    lateinit var mBinding: SearchToolbarBaseBinding
    /**
     * The view model is created on the first read of viewModel, scoped to this activity's store,
     * with the factory supplier given by ActionInvoker(21) cast to that type.
     */
    private val  viewModelLazy: Lazy<ContactSelectViewModel> = ViewModelLazy(
        ContactSelectViewModel::class,
        { viewModelStore },
        ActionInvoker(21) as () -> ViewModelProvider.Factory,
        { defaultViewModelCreationExtras }
    )
    /**
     * Handed to both adapters in onCreate right after prepareSelector, so a subclass that wants
     * the adapters to share a holder must assign it by then; if it is still null, the adapters get
     * null.
     */
    var contactListHolder: AdapterSelector? = null
    /**
     * Decides what a READ_CONTACTS grant reveals: 1 shows the group header, 2 shows the SmartMS
     * list, and any other value shows nothing.
     */
    var selectionMode: Int = 0
    var selectedContacts: List<STWContact> = emptyList()
    lateinit var mSmartMSContactAdapterKt: ContactsAdapter
    lateinit var mCompanyContactAdapterKt: ContactsAdapter
    /**
     * Both custom lists must be assigned before any text search while useSectionedList is true,
     * because onTextSearchChanged reads them and an unassigned lateinit throws.
     */
    lateinit var mCustomContactList: List<STWContact>
    lateinit var mCustomFavoritesContactList: List<STWContact>
    /**
     * When true, search filters the two custom lists locally; when false, each query goes to
     * searchContacts.
     */
    var useSectionedList: Boolean = false
    /**
     * Whether public contacts may be listed, as the view model last reported it; the tab-switch
     * observers (VoipSwitchVisibilityObserver, SwitchViewVisibilityCoroutine) store it here before
     * they show or hide the tabs.
     */
    var isPublicVisibilityAllowed: Boolean = false
    /**
     * Registered in a field initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires.
     */
    val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                if (selectionMode == 2) {
                    mBinding.contactsInclude.smartMSContactList.visibility = View.VISIBLE
                } else if (selectionMode == 1) {
                    mBinding.contactsInclude.contactGroupHeader.visibility = View.VISIBLE
                }
            } else {
                // Denied, but the system would still show its prompt, so the request is made once
                // more; otherwise the app's own permission dialog is shown with request code 256.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    // Through a function: the launcher cannot name itself inside its own initializer.
                    requestContactsPermissionAgain()
                } else {
                    PermissionUtil.showRequestPermissionDialog(
                        this, arrayOf(getString(R.string.contact_permissions)),
                        256, null
                    )
                }
            }
        }

    private fun requestContactsPermissionAgain() {
        permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
    }

    /**
     * Starts disabled so back behaves normally; displaySearchView enables it and cancelSearch
     * disables it, so back only closes an open search.
     */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            cancelSearch()
        }
    }

    abstract fun initView()

    abstract fun initObservers()

    abstract fun initEvent()

    abstract fun prepareSelector()

    /**
     * Called once per adapter in onCreate, so each of the two adapters gets the function returned
     * by its own call.
     */
    abstract fun getAdapterCallback(): (Any?) -> Unit

    abstract fun initResolver()

    abstract fun searchContacts(query: String)

    abstract fun loadContacts()

    abstract fun isFilterHidden(): Boolean

    companion object {
        const val TAG: String = "BaseSelectContactActivityKt"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before every later step, because the hooks and all view access
        // below go through mBinding.
        mBinding = SearchToolbarBaseBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onCreate"), "CONTACT", "BaseSelectContactActivityKt is created")

        // viewModel is first read here, after super.onCreate, and bound to this activity before
        // any subclass hook runs.
        viewModel.bindActivity(this)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // initResolver and prepareSelector run before the adapters are built, because each adapter
        // captures contactListHolder and the adapter callback when it is constructed.
        initResolver()
        prepareSelector()
        mCompanyContactAdapterKt =
            ContactsAdapter(this, contactListHolder, getAdapterCallback(), null)
        mBinding.contactsInclude.companyContactList.setAdapter(mCompanyContactAdapterKt)
        mBinding.contactsInclude.companyContactList.setHasFixedSize(true)
        mBinding.contactsInclude.companyContactList.setHideScrollbar(true)
        mBinding.contactsInclude.companyContactList.setLayoutManager(LinearLayoutManager(this))
        mSmartMSContactAdapterKt =
            ContactsAdapter(this, contactListHolder, getAdapterCallback(), null)
        mBinding.contactsInclude.smartMSContactList.setAdapter(mSmartMSContactAdapterKt)
        mBinding.contactsInclude.smartMSContactList.setHasFixedSize(true)
        mBinding.contactsInclude.smartMSContactList.setHideScrollbar(true)
        mBinding.contactsInclude.smartMSContactList.setLayoutManager(LinearLayoutManager(this))

        // Runs after both adapters are attached, so subclass view setup can already use
        // mSmartMSContactAdapterKt and mCompanyContactAdapterKt.
        initView()

        mBinding.contactsInclude.contactBottomBar.standardFilterButtonClicked = { DispatchLambda(this, 4)(it) }
        AppHelper(viewModel,this)

        // Observers are registered before loadContacts starts loading, and initEvent comes last.
        initObservers()
        loadContacts()
        initEvent()

        mBinding.contactsInclude.emptyStateView.visibility = View.GONE


        mBinding.contactsInclude.contactBottomBar.inviteExternalUserButtonClicked = { FormItem(this, 6)() }


        // Effects from the view model's channel are collected for as long as this activity's
        // lifecycle allows, and each one is passed to observeUIEffect.
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.effectChannel.receiveAsFlow()) { observeUIEffect(it) }
    }

    override fun onViewHidden() {
        // nothing to do
    }

    override fun onSearchBackPressed() {
        cancelSearch()
    }

    override fun onTextSearchChanged(content: String) {

        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "displaySearchView"), "CONTACT", "onTextSearchChanged : content = $content")
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "handleSearch"), "CONTACT", "content = $content")
        // With a sectioned list, both custom lists are filtered here by a case-insensitive match
        // on displayName. An empty query keeps every contact, and a contact with a null
        // displayName is kept only when the query is empty. For example, "sal" keeps "Sales" but
        // drops "Support". Both results go to the company adapter only.
        if(useSectionedList){
            var copyToFilter = mCompanyContactAdapterKt
            val originalDataList: List<STWContact> = mCustomContactList
            val filteredList =
                originalDataList.filter { content.isEmpty() || it.displayName?.contains((content), ignoreCase = true) ?: false }
            val originalFavoritesDataList: List<STWContact> = mCustomFavoritesContactList
            val filteredFavoritesList =
                originalFavoritesDataList.filter { content.isEmpty() || it.displayName?.contains((content), ignoreCase = true) ?: false }
            copyToFilter.submitList(filteredList, filteredFavoritesList)
        } else {
            searchContacts(content)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The hardware search key opens the search view and consumes the event; every other key
        // gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(TAG, "onKeyDown"),
                "APPLICATION",
                "Keyboard Search button is pressed"
            )
            displaySearchView()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun applyEdgePadding(
        paddingLeft: Int,
        paddingTop: Int,
        paddingRight: Int,
        paddingBottom: Int
    ) {
        // Only the horizontal insets are applied, as side margins of the two contact lists;
        // paddingTop and paddingBottom are ignored here. Reassigning layoutParams makes each list
        // pick up the new margins.
        val layoutParamCompany = mBinding.contactsInclude.companyContactList.layoutParams as RelativeLayout.LayoutParams?
        layoutParamCompany?.let {
            it.rightMargin = paddingRight
            it.leftMargin = paddingLeft
        }
        mBinding.contactsInclude.companyContactList.layoutParams = layoutParamCompany
        val layoutParam = mBinding.contactsInclude.smartMSContactList.layoutParams as RelativeLayout.LayoutParams?
        layoutParam?.let {
            it.rightMargin = paddingRight
            it.leftMargin = paddingLeft
        }
        mBinding.contactsInclude.smartMSContactList.layoutParams = layoutParam
    }

    override fun sidePaddingViews(): List<View> {
        // These views go to the base activity for side padding, while the two lists get margins in
        // applyEdgePadding instead.
        return listOf<View>(mBinding.toolbar,mBinding.contactsInclude.contactBottomBar,mBinding.contactsInclude.switchView)
    }
    /**
     * Hides screen if needed
     */
    open fun hideScreenIfNeeded(sessionId: String) {
        // The default only logs. observeUIEffect reaches this on a CanHideView effect, so a
        // subclass must override it to actually hide anything.
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "hideScreenIfNeeded"),
            "CONTACT",
            "you can hide this screen if you want"
        )
    }

    /**
     * Called when the current session is stopped
     */
    open fun navigateUp(sessionId: String) {
        // The default only logs. observeUIEffect reaches this on a NavigateUp effect, so a
        // subclass must override it to leave the screen.
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "navigateUp"),
            "CONTACT",
            "current session is stopped please return back from where you came"
        )
    }

    fun displaySearchView() {
        // A repeat call while the search view is already visible returns early, so the callback
        // and listener are not set up twice.
        if (mBinding.searchView.visibility == View.VISIBLE) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "displaySearchView"),
                "CONTACT",
                "searchView is visible"
            )
            return
        }
        // The selection bar stays hidden during search, and updateSelectedCount(0) below also
        // resets the home indicator.
        mBinding.selectedView.hidden()
        backPressedCallback.isEnabled = true
        mBinding.searchView.openSearch()
        val hintLabel: String = getString(R.string.search_contacts_hint)
        mBinding.searchView.setHintLabel(hintLabel)
        mBinding.searchView.setSearchListener(this)
        updateSelectedCount(0)
    }

    open fun cancelSearch() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "cancelSearch"),
            "CONTACT",
            "cancel Search "
        )
        // Reverses displaySearchView: it drops the keyboard, disables the back callback so back
        // leaves the screen again, hides the search bar, and clears the search in the view model.
        CommonUtil.hideKeyboard(this)
        backPressedCallback.isEnabled = false
        mBinding.searchView.hideSearch()
        viewModel.cancelSearch()
    }

    public override fun onMainEventReceived(mainEvent: MainEvent) {
        //you will be able to receive system events
    }

    fun checkPermissions(action: () -> Unit) {
        // Runs action only when READ_CONTACTS is already granted. Without the permission nothing
        // happens and no request is made, unlike checkContactPermission.
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(TAG, "checkPermissions"),
                "CONTACT",
                "Read contact permission is granted"
            )
            action()
        }
    }

    open val viewModel: ContactSelectViewModel
        get() = viewModelLazy.value

    fun refreshFilterMode() {
        // Asks the subclass on every call, so the bottom bar follows whatever isFilterHidden
        // reports at that moment.
        val hideFilter = isFilterHidden()
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "refreshFilterMode"),
            "CONTACT",
            "hideFilter = $hideFilter"
        )
        if (hideFilter) {
            mBinding.contactsInclude.contactBottomBar.hideFilter()
        } else {
            mBinding.contactsInclude.contactBottomBar.showFilter()
        }
    }

    fun checkContactPermission() {
        // When granted, this reveals the same view that a grant in permissionLauncher would,
        // picked by selectionMode. When not granted, it starts the request, whose result lands in
        // that launcher's callback.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            when (selectionMode) {
                1 -> {
                    mBinding.contactsInclude.contactGroupHeader.visibility = View.VISIBLE
                }

                2 -> {
                    mBinding.contactsInclude.smartMSContactList.visibility = View.VISIBLE
                }
            }
        } else {
            // The launcher callback shows the settings dialog when the system will not prompt.
            permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    fun updateSelectedCount(selectedCount: Int) {
        // A count of 0 hides the selection bar. A positive count shows the bar only when the
        // search view is GONE, and the bar always receives the count along with its current
        // visibility. For example, 3 with search closed shows the bar with 3, while 3 with search
        // open leaves the bar hidden.
        if (selectedCount == 0) {
            mBinding.selectedView.visibility = View.GONE
            val icon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)
            val actionBar = supportActionBar
            actionBar?.setHomeAsUpIndicator(icon)
        } else {
            if (mBinding.searchView.visibility == View.GONE) {
                mBinding.selectedView.visibility = View.VISIBLE
                val icon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)
                val actionBar = supportActionBar
                actionBar?.setHomeAsUpIndicator(icon)
            }
            mBinding.selectedView.setSelectedCount(
                selectedCount,
                mBinding.selectedView.visibility
            )
        }
    }

    fun filterContactList(showFilter: Boolean) {
        // Acts only when showFilter is false: it removes every item whose type is 2 from the
        // holder's items and reports how many remain. For example, 5 items with 2 of type 2 leave
        // 3, and updateSelectedCount(3) runs. Every item must be an STWContact, because each one
        // is cast before its type is read. With a null holder or null items, nothing changes.
        if (!showFilter) {
            // drop group entries (type 2) from the current list
            if(contactListHolder != null) {
                val items = contactListHolder!!.items
                if(items != null) {
                    val filteredItems = items.filterNot { (it as STWContact).type == 2 }
                    val updatedList = filteredItems.toMutableList()
                    contactListHolder?.items = updatedList
                    updateSelectedCount(filteredItems.size)
                }
            }
        }
    }


    /**
     * Makes the given call checker the open activity's checker (TeldaNiaUIBuilder.instance), which
     * the call launchers hand to the call session, so this screen gets the outcome of a call it
     * starts. The static builder binds the activity but leaves the instance to the caller.
     */
    @JvmName("installUiTeldaNia")
    fun setUiTeldaNia(builder: TeldaNiaUIBuilder) {
        // The instance is held statically, so it stays set after this activity finishes, until
        // another call replaces it.
        TeldaNiaUIBuilder.instance = builder
    }

    /** Opens the detail screen of the given contact, as the contact lists do. */
    fun openProfileDetails(contact: STWSingleContact) {
        // Launched in lifecycleScope, so the work is cancelled if the activity is destroyed before
        // it completes.
        lifecycleScope.launch {
            ContactUseCase.openContactDetails(this@BaseSelectContactActivity, contact)
        }
    }


    /**
     * Reacts to one UI effect of the view model: the session of this screen stopped or held, a
     * phone to pick for a cellular call, or a cellular call to start (the screen then closes).
     */
    fun observeUIEffect(effect: ContactFilter) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "observeUIEffect"), "CONTACT", "uiEffect: $effect")
        // Effect types that are not listed fall through to the empty else branch and are ignored.
        when (effect) {
            is NavigateUp -> navigateUp(effect.sessionId)
            is ShowObjectListDialog -> DialogHelper.showListDialog(
                this, effect.displayName, effect.phones, DialogClickListener(20, this, effect), null
            )
            is StartCellularCall -> {
                // The screen closes right after the number is handed to the cellular call intent.
                IntentUtil.startCellularCall(this, effect.phoneNumber)
                finish()
            }
            is CanHideView -> hideScreenIfNeeded(effect.sessionId)
            else -> {}
        }
    }

}
