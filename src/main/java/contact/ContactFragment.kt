package contact

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.config7.AppConfig
import app.contact.ui.SwitchViewVisibilityCoroutine
import app.contact.ui2.AdapterSelector
import app.contact.ui2.ContactPagingAdapter
import app.contact.ui2.ContactsAdapter
import app.contacts5.ContactListViewModel3
import app.contacts5.ShowObjectListDialog2
import app.databinding.ContentHeaderBinding
import app.dispatch3.DialogClickListener
import app.dispatch3.OperationalStatusViewModel
import app.main.MainManager
import app.util.DialogClickListener3
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.fragment.AvailabilityCollector
import com.dormeren.smartms.contact.fragment.ClickableContactPredicate
import com.dormeren.smartms.contact.fragment.ContactSelectionCallback
import com.dormeren.smartms.contact.fragment.DismissContactProgressDialog
import com.dormeren.smartms.contact.fragment.ExitSelectionMode
import com.dormeren.smartms.contact.fragment.FragmentOwnerProducer
import com.dormeren.smartms.contact.fragment.InviteExternalUserAction
import com.dormeren.smartms.contact.fragment.OpenContactFilterAction
import com.dormeren.smartms.contact.fragment.OpenConversationAction
import com.dormeren.smartms.contact.fragment.OpenSearchAction
import com.dormeren.smartms.contact.fragment.RefreshSwitchViewAction
import com.dormeren.smartms.contact.fragment.SearchTypingCollector
import com.dormeren.smartms.contact.fragment.SearchViewCloseAction
import com.dormeren.smartms.contact.fragment.SearchViewListener
import com.dormeren.smartms.contact.fragment.SelectionModeAction
import com.dormeren.smartms.contact.fragment.ShowCallOptionsAction
import com.dormeren.smartms.contact.fragment.SubscribeSearchAction
import com.dormeren.smartms.contact.fragment.VideoStreamingAction
import com.dormeren.smartms.contact.fragment.ViewModelStoreProducer
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.messaging.model.FloatingButtonModel
import com.dormeren.smartms.ui.view.BaseSearchView
import com.dormeren.smartms.voip.util.IntentUtil
import app.contacts5.ContactUiModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import preferences.PreferenceHelper

/**
 * The contacts tab of the main screen (and of ExtraMainActivity when [fromExtraScreen]): company
 * contacts, directory contacts and phone contacts behind the header switch, with the contact bottom
 * bar, multiple selection and search. The R8 pieces in this package and in
 * com.dormeren.smartms.contact.fragment hold its callbacks; they log under "ContactFragmentKt".
 */
class ContactFragment @JvmOverloads constructor(
    private val fromExtraScreen: Boolean = false,
) : Fragment() {

    @JvmField
    var binding: ContentHeaderBinding? = null

    val viewModel: ContactListViewModel3 by ViewModelLazy(
        ContactListViewModel3::class,
        ViewModelStoreProducer(FragmentOwnerProducer(this)),
        { ContactListViewModel3.Factory },
    )

    // Selection state shared with the adapters; MainManager.onContactChanged updates it too.
    @JvmField
    var selectionState: AdapterSelector? = null

    // The saved "id_action_on_contact_selection" (3 = walkie-talkie) and the INSTANT_PTT flag.
    @JvmField
    var selectionAction = 0

    @JvmField
    var instantPtt = false

    @JvmField
    var searchView: BaseSearchView? = null

    @JvmField
    var contactsAdapter: ContactsAdapter? = null

    var searchAdapter: ContactPagingAdapter? = null

    // The adapter of the phone (external) contacts list, the header's rightList; null while none is attached.
    val externalContactsAdapter get() = binding?.header?.rightList?.adapter

    // 0 company contacts, 1 directory contacts, 2 phone contacts (the header switch's tabs).
    var selectedTab = 0

    // 1 on the contact search screen of ExtraMainActivity, where the header switch shows only
    // while a search query is typed; 0 on the main screen's tab.
    var viewMode = if (fromExtraScreen) 1 else 0

    var contactOptionsDialog: Dialog? = null
    var callOptionsDialog: Dialog? = null
    var videoStreamingCallOptionsDialog: Dialog? = null
    var progressDialog: Dialog? = null

    private var searchJob: Job? = null
    private var pushButtonJob: Job? = null
    private val fragmentRef = ContactFragmentRef(this)
    private val backPressedCallback = ContactBackPressedCallback(this)

    // Asked from the phone contacts tab; a grant shows that tab's list.
    val contactPickerLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) ContactFragmentAction(this, 1).invoke(selectedTab)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = PreferenceHelper.getPreferences(requireContext())
        instantPtt = prefs.getBoolean("INSTANT_PTT", AppConfig.showContactBadge)
        selectionAction = prefs.getInt("id_action_on_contact_selection", AppConfig.pageSize)
        MainManager.contactFragmentRefs.add(fragmentRef)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_contact_kt, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapters()
        initViews()
        initObservers()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    private fun initAdapters() {
        val context = requireContext()
        val selector = AdapterSelector(
            isSelection = selectionAction == 3 && !instantPtt,
            canDeselect = selectionAction != 3 || instantPtt,
            onCountChanged = { ContactFragmentAction(this, 0).invoke(it) },
            selectionFilter = { it is STWContact && ClickableContactPredicate(this).invoke(it) },
        )
        selectionState = selector
        // The view model's selection mode starts as the selector's, so its collector below keeps it.
        viewModel.isSelectionMode.value = selector.selectionEnabled.get()
        contactsAdapter = ContactsAdapter(
            context,
            selector,
            { ContactFragmentAction(this, 4).invoke(it) },
            { ContactFragmentAction(this, 5).invoke(it) },
        )
        searchAdapter = ContactPagingAdapter(
            context,
            selector,
            true,
            { ContactFragmentAction(this, 2).invoke(it) },
            { ContactFragmentAction(this, 3).invoke(it) },
        )
        binding?.header?.companyContactList?.adapter = contactsAdapter
        binding?.header?.smartMSContactList?.adapter = searchAdapter
        binding?.header?.companyContactList?.layoutManager = LinearLayoutManager(context)
        binding?.header?.smartMSContactList?.layoutManager = LinearLayoutManager(context)
    }

    private fun initViews() {
        val header = binding?.header ?: return
        header.switchView.onSwitchViewSelected = { ContactFragmentAction(this, 1).invoke(it) }
        header.contactBottomBar.apply {
            searchButtonClicked = OpenSearchAction(this@ContactFragment)
            customFilterButtonClicked = OpenContactFilterAction(this@ContactFragment)
            voipButtonClicked = ShowCallOptionsAction(this@ContactFragment)
            videoStreamingButtonClicked = VideoStreamingAction(this@ContactFragment)
            openConversationButtonClicked = OpenConversationAction(this@ContactFragment)
            multipleSelectionButtonClicked = { ContactFragmentAction(this@ContactFragment, 8).invoke(it) }
            completeButtonClicked = ExitSelectionMode(this@ContactFragment)
            inviteExternalUserButtonClicked = InviteExternalUserAction(this@ContactFragment)
            dialerButtonClicked = { IntentUtil.openDialerActivity(requireContext(), 0, null) }
        }
        header.pttButton.visibility = View.GONE
        // A hardware key calls the push button's own contacts.
        viewModel.pushButtonContacts = { binding?.header?.pttButton?.phoneContactSelectedListForPoc }
    }

    private fun initObservers() {
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch { LifecycleCreatedLauncher(this@ContactFragment).launch() }
        owner.lifecycleScope.launch { LifecycleStartLauncher(this@ContactFragment).launch() }
        owner.lifecycleScope.launch { ResumedCollector(this@ContactFragment).invoke() }
        owner.lifecycleScope.launch { LoadStateCollector2(this@ContactFragment).collectLoadState() }
        owner.lifecycleScope.launch {
            viewModel.isLoading.collectLatest(asCollector<Boolean>(ContactLoadingCoroutine(this@ContactFragment, null)))
        }
        owner.lifecycleScope.launch {
            viewModel.organizationLabel.collectLatest(asCollector<String>(ContactCompanyLabelCoroutine(this@ContactFragment, null)))
        }
        owner.lifecycleScope.launch {
            STWCallApi.getAllowedFeaturesAsFlow("broadcast.video.voip.feature.allowed", lifecycleScope, owner)
                .collectLatest(asCollector<Boolean>(ContactBroadcastCoroutine(this@ContactFragment, null)))
        }
        owner.lifecycleScope.launch {
            STWAccountManagerKt.getAllowedFeaturesAsFlow("account.feature.user.availability.allowed", lifecycleScope, owner)
                .collectLatest(asCollector<Boolean>(ContactAvailabilityUpdateCoroutine(this@ContactFragment, null)))
        }
        // The operational status list is shared with the activity's status button.
        ViewModelProvider(requireActivity())[OperationalStatusViewModel::class.java].operationalStatus
            .observe(owner) { ContactFragmentAction(this, 6).invoke(it) }
        owner.lifecycleScope.launch {
            viewModel.isSelectionMode.collect { SelectionModeAction(this@ContactFragment).invoke(it) }
        }
        owner.lifecycleScope.launch {
            viewModel.uiEvents.receiveAsFlow().collect {
                if (it is ContactUiModel || it is app.contacts5.ContactFilter) UiEffectHandler(this@ContactFragment).handle(it)
            }
        }
        // A change of the user availability feature or of the public visibility reloads the lists.
        STWAccountManagerKt.subscribeFor(owner, arrayOf("account.feature.user.availability.changed"), STWEventListener {
            owner.lifecycleScope.launch { SubscribeSearchAction(this@ContactFragment).invoke(viewModel.query.value) }
        })
        STWAccountManagerKt.subscribeFor(owner, arrayOf("contact.feature.public.visibility.changed"), STWEventListener {
            owner.lifecycleScope.launch { RefreshSwitchViewAction(this@ContactFragment).invoke() }
        })
    }

    override fun onResume() {
        super.onResume()
        MainManager.startOutgoingCallListener = HardwareCallListener(this)
    }

    override fun onPause() {
        super.onPause()
        MainManager.startOutgoingCallListener = null
    }

    override fun onDestroyView() {
        DismissContactProgressDialog(this).invoke()
        searchJob?.cancel()
        searchJob = null
        pushButtonJob?.cancel()
        pushButtonJob = null
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        MainManager.contactFragmentRefs.remove(fragmentRef)
        super.onDestroy()
    }

    fun setBackPressedEnabled(enabled: Boolean) {
        backPressedCallback.isEnabled = enabled
    }

    fun handleSelectionCallback(count: Int) = ContactSelectionCallback(this).invoke(count)

    fun isContactClickable(contact: STWContact) = ContactFragmentAction(this, 7).invoke(contact) as Boolean

    suspend fun handleAvailability(available: Boolean) = AvailabilityCollector(this).emit(available)

    fun updateSelectionMode(enabled: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "updateSelectionMode"), "CONTACT", "selectionMode = $enabled")
        selectionState?.setSelectionEnabled(enabled)
        viewModel.isSelectionMode.value = enabled
        contactsAdapter?.notifyDataSetChanged()
        searchAdapter?.notifyDataSetChanged()
        binding?.header?.contactBottomBar?.refreshIcons(enabled)
    }

    fun setPushButtonVisible(visible: Boolean) {
        binding?.header?.pttButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setPushButtonVisibility(visible: Boolean, model: FloatingButtonModel?) {
        setPushButtonVisible(visible)
        if (model != null) {
            pushButtonJob?.cancel()
            pushButtonJob = lifecycleScope.launch {
                model.sessionUiEvents.collect { if (it is app.callstate.CallState) SessionEventObserver(this@ContactFragment).onSessionEvent(it) }
            }
        }
    }

    fun updateSearchView(isLiveStreamCall: Boolean, shouldDisplayQuickDialView: Boolean) {
        // The video streaming button is offered while broadcasting is allowed and no live stream runs.
        binding?.header?.contactBottomBar?.setShareVideoStreamingBtnEnabled(shouldDisplayQuickDialView && !isLiveStreamCall)
    }

    suspend fun showHideCellularCallSwitchButtons(
        cellularCallAllowed: Boolean,
        callOutAllowed: Boolean,
        directoryContactsEnabled: Boolean,
        publicVisibilityEnabled: Boolean,
    ) {
        @Suppress("UNCHECKED_CAST")
        (SwitchViewVisibilityCoroutine(2, null, this) as suspend (Boolean, Boolean, Boolean, Boolean) -> Any?)
            .invoke(cellularCallAllowed, callOutAllowed, directoryContactsEnabled, publicVisibilityEnabled)
    }

    fun updateSwitchViewVisibility() {
        viewLifecycleOwner.lifecycleScope.launch {
            showHideCellularCallSwitchButtons(
                viewModel.isCellularCallAllowed().value,
                viewModel.isCallOutAllowed().value,
                viewModel.isDirectoryContactsActivated.value,
                viewModel.isPublicVisibilityEnabled.value,
            )
        }
    }

    fun loadDirectoryContacts() {
        viewModel.reloadDirectory()
    }

    fun loadSmartMsContactList() {
        viewModel.reloadFavorites()
    }

    fun getCompanyContactLists() {
        viewModel.query.value = ""
        viewModel.reloadFavorites()
    }

    fun onContactsStateChanged(favoriteContacts: List<STWContact>, nonFavoriteContacts: List<STWContact>) {
        contactsAdapter?.submitList(favoriteContacts, nonFavoriteContacts)
    }

    fun handleSearch(content: String) {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactFragmentKt", "handleSearch"), "CONTACT", "search content = $content")
        contactsAdapter?.setSearchContent(content)
        searchAdapter?.setSearchContent(content)
        viewModel.query.value = content
        if (selectedTab == 1) viewModel.searchDirectory(content)
    }

    fun displaySearchView() {
        if (searchView?.visibility == View.VISIBLE) return
        STWLoggerHelper.LOGGER.d(Pair.create("ContactFragmentKt", "displaySearchView"), "CONTACT", "display searchView")
        val typing = callbackFlow {
            val view = BaseSearchView(requireActivity())
            searchView = view
            (activity as AppCompatActivity?)?.supportActionBar?.setCustomView(
                view, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
            )
            view.openSearch()
            view.setHintLabel(getString(R.string.search_contacts_hint))
            view.setSearchListener(SearchViewListener(channel, this@ContactFragment))
            setBackPressedEnabled(true)
            awaitClose(SearchViewCloseAction(view))
        }
        searchJob = viewLifecycleOwner.lifecycleScope.launch { SearchTypingCollector(typing, this@ContactFragment).collectSearch() }
    }

    fun cancelSearch() {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactFragmentKt", "cancelSearch"), "CONTACT", "cancel search")
        searchJob?.cancel()
        searchJob = null
        searchView?.hideSearch()
        searchView = null
        handleSearch("")
        setBackPressedEnabled(selectionState?.selectionEnabled?.get() == true)
    }

    fun onObjectListItemSelected(effect: ShowObjectListDialog2, position: Int) {
        // The adapter dialog is not kept; branch 21 does not touch the dialog it is given.
        DialogClickListener(21, this, effect).onClick(object : DialogInterface {
            override fun cancel() {}
            override fun dismiss() {}
        }, position)
    }

    fun onContactOptionSelected(contactOptions: Any?, contact: STWContact?, position: Int) {
        contactOptionsDialog?.let { DialogClickListener3(this, contactOptions, 9, contact).onClick(it, position) }
    }

    fun onCallOptionSelected(callOptions: Any?, position: Int) {
        callOptionsDialog?.let { DialogClickListener(22, callOptions, this).onClick(it, position) }
    }

    fun onVideoStreamingCallOptionSelected(callOptions: Any?, position: Int) {
        videoStreamingCallOptionsDialog?.let { DialogClickListener(23, callOptions, this).onClick(it, position) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> asCollector(lambda: Any): suspend (T) -> Unit = lambda as suspend (T) -> Unit
}
