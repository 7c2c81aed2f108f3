/*
 * Shows the user's conversations as two paged lists: participantList is fed by fetchConversations
 * and messageList by fetchExternalConversations, and switchView picks which one is visible.
 * onViewCreated builds the view model first, then the adapters, then the views, and last the flow
 * observers; that order matters because the later steps read the adapters and the lists' layout
 * managers. Taps on rows, bottom bar buttons, popup items and dialog choices go to ThreadViewModel
 * as events or direct calls. The view model answers through uiEffect, which becomes dialogs, new
 * screens or delete-mode changes. Delete mode, shown by ThreadDeleteViewKt, shares state with the
 * back-press callback and with the select-all logic that runs each time a tab's paged data
 * finishes refreshing.
 */
package com.dormeren.smartms.messaging.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.databinding.Observable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pagetab.BadgeManager
import app.pagetab.ActiveCallInfo
import app.settings.BaseFragment2
import app.channel.ValviRoTimerState
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.meetingRoom.activities.CreateMeetingRoomActivity
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.activity.SearchConversationActivity
import com.dormeren.smartms.messaging.activity.ThreadSearchActivityKt
import com.dormeren.smartms.messaging.activity.SelectedPinConversationsActivity
import com.dormeren.smartms.messaging.adapter.ThreadAdapter
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt
import com.dormeren.smartms.messaging.view.ThreadDeleteViewKt
import com.dormeren.smartms.messaging.view.ThreadItemViewKt
import com.dormeren.smartms.messaging.viewmodel.ConversationOptionDialogEvent
import com.dormeren.smartms.messaging.viewmodel.ThreadEvent
import com.dormeren.smartms.messaging.viewmodel.ThreadUIEffect
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.ui.activity.MainActivity
import com.dormeren.smartms.ui.view.ListPopupMenu
import com.dormeren.smartms.ui.view.PopupItemClickCallback
import com.dormeren.smartms.voip.util.IntentUtil
import app.config5.ContextAction
import app.contact2.ContactUseCase
import app.databinding.ThreadListBinding
import dialogs.DialogHelper
import app.util.Side as ButtonSide
import app.util.LanguageUtil
import app.util.SidePaddingListener as SystemBarPadding
import app.util.UiHelpers
import app.util3.AppHelper
import app.messages.MyBusinessNavigationManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import lifecycle.collectLifecycleFlow
import lifecycle.collectLifecycleFlow as collectSharedFlow
import app.callstate.Stopped as LiveStreamSessionEnded
import app.callstate.CallState

/**
 * canRegisterBackPressCallBackLocally decides whether the fragment attaches and detaches its
 * back-press handling itself. When it is true, onResume calls registerToBacKPressedCallback and
 * onPause calls unregisterToBackPressedCallback. When it is false, the callback is attached only
 * through requestBackPressCallBack and detached only through unregisterToBackPressedCallback, both
 * of which the host calls.
 */
class ThreadFragmentKt(private val canRegisterBackPressCallBackLocally: Boolean = false) :
    BaseFragment2() {

    companion object {
        /**
         * Used as the source name in every log pair written by this class, next to TAG or another
         * category string.
         */
        const val CLASS_NAME = "ThreadFragmentKt"
        const val TAG = "THREAD"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. binding exposes it as nullable, so each
     * view access through a safe call does nothing once the view is gone instead of throwing.
     */
    private var _binding: ThreadListBinding? = null
    val binding: ThreadListBinding? get() = _binding

    /**
     * Created in onViewCreated with ThreadViewModel.factory and scoped to this fragment. Before
     * that point every viewModel?. call in the callbacks below is skipped.
     */
    private var viewModel: ThreadViewModel? = null

    /**
     * Both adapters are lateinit and assigned only in initAdapter. Any method that reads them,
     * such as refreshSwitchVisibility reached from onResume, or the popup and delete-mode code,
     * depends on onViewCreated having run first. The external adapter backs messageList and the
     * internal one below backs participantList.
     */
    private lateinit var mExternalConversationAdapter: ThreadAdapter
    private lateinit var mInternalConversationAdapter: ThreadAdapter

    /**
     * Item counts last handled by the select-all logic. They are raised only when an adapter's
     * count has grown past them, and each such growth while select-all is checked triggers a new
     * selection of every loaded conversation.
     */
    private var currentExternalConversationsSize: Int = 0
    private var currentInternalConversationsSize: Int = 0

    /**
     * One collector job shared by both tabs. Each checkXxxLoadState method cancels it before
     * launching its own collector, so only the tab chosen last drives the shared empty-state and
     * list views.
     */
    private var loadStateJob: Job? = null
    /**
     * The data observer that keeps the visible list pinned to its top, together with the adapter
     * it is registered on. Keeping both lets initScrollListener unregister it from the right
     * adapter before attaching a new one.
     */
    private var scrollObserver: RecyclerView.AdapterDataObserver? = null
    private var scrollObservedAdapter: RecyclerView.Adapter<*>? = null

    /**
     * Holds only the call options dialog from handleSelectedCallOptions. That method checks this
     * field so a second copy does not open while one is showing, and onPause dismisses it.
     */
    private var mAlertDialog: AlertDialog? = null

    /**
     * Delete-mode bar built from the popup menu. It stays null until delete mode is first entered
     * and is set back to null in onDestroy, so every use goes through a safe call.
     */
    private var mThreadDeleteViewKt: ThreadDeleteViewKt? = null
    /**
     * Popup built by openPopUpMenu. onPrepareOptionsMenu and onDestroy clear it, so the next open
     * builds items that match the tab and permissions at that moment.
     */
    private var mPopupMenu: ListPopupMenu? = null
    /**
     * Selected sub-tab as written by refreshSwitchVisibility: 0 for the internal list and 1 for
     * the external list. The search button, the popup menu builder and onResume read it, and it
     * keeps its value when the switch is hidden.
     */
    internal var mSwitchType = 0

    /**
     * Starts disabled, so back presses pass through to the host. onPropertyChangedCallback enables
     * it while selection mode is on, so a back press then leaves delete mode instead of leaving
     * the screen.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "handleOnBackPressed"),
                    TAG,
                    "BackPressed button is pressed the selectionMode is : ${viewModel?.isSelectionModeEnabled?.get()}"
                )
                // Both steps are needed: cancelDeleteMode updates the view model, while the delete
                // bar is a view held by this fragment and has to be hidden here.
                if (viewModel != null) {
                    viewModel?.cancelDeleteMode()
                    mThreadDeleteViewKt?.let { hideDeleteActionBarView(it) }
                }
            }
        }

    /**
     * Row taps from both adapters come here. Only the conversation is used; it may be null and is
     * passed on as it is, with the context, in OnThreadItemClicked.
     */
    private val onThreadItemClick: (STWConversation?, Boolean, ThreadItemViewKt, Int) -> Unit =
        { item, _, _, _ ->
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "onThreadItemClick"),
                "APPLICATION",
                "Thread item is pressed")
            viewModel?.onEvent(
                ThreadEvent.OnThreadItemClicked(
                    requireContext(),
                    item
                )
            )
        }

    /**
     * Long presses are ignored while selection mode is on, so a long press on a row during delete
     * mode sends no OnThreadItemLongPress event. A missing view model also drops the press.
     */
    private val onThreadItemLongClick: (STWConversation?, Boolean, ThreadItemViewKt, Int) -> Unit =
        { item, _, _, _ ->
            if (viewModel != null && !viewModel!!.isSelectionModeEnabled.get()) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "onThreadItemLongClick"),
                    "APPLICATION",
                    "Thread item is long-pressed"
                )
                viewModel?.onEvent(
                    ThreadEvent.OnThreadItemLongPress(
                        requireContext(),
                        item
                    )
                )
            }
        }

    /**
     * Runs each time isSelectionModeEnabled changes and copies its current value into the
     * back-press callback. A missing view model reads as false, which disables the callback.
     */
    private val onPropertyChangedCallback: Observable.OnPropertyChangedCallback =
        object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                updateBackPressedCallBackEnabled(viewModel?.isSelectionModeEnabled?.get() ?: false)
            }
        }

    /**
     * Attaches the back-press callback to the activity's dispatcher and starts copying selection
     * mode into it. The callback's enabled state is not read from the view model here; it only
     * follows later changes of isSelectionModeEnabled.
     */
    override fun requestBackPressCallBack() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "requestBackPressCallBack"),
            TAG,
            "start handle callback "
        )
        requireActivity().onBackPressedDispatcher.addCallback(
            onBackPressedCallback
        )
        viewModel?.isSelectionModeEnabled?.addOnPropertyChangedCallback(
            onPropertyChangedCallback
        )
    }

    /**
     * Also reachable from outside the class because it is internal. Setting the flag does not
     * attach or detach the callback; it only decides whether an attached callback takes the press.
     */
    internal fun updateBackPressedCallBackEnabled(isEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "updateBackPressedCallBackEnabled"), TAG,
            "isEnabled: $isEnabled"
        )

        onBackPressedCallback.isEnabled = isEnabled
    }

    /**
     * Reverses requestBackPressCallBack: the callback leaves the dispatcher and stops following
     * selection mode. A later requestBackPressCallBack can add it again, since removing it does
     * not dispose of it.
     */
    override fun unregisterToBackPressedCallback() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "unregisterToBackPressedCallback"),
            TAG,
            "stop handle callback "
        )
        onBackPressedCallback.remove()
        viewModel?.isSelectionModeEnabled?.removeOnPropertyChangedCallback(
            onPropertyChangedCallback
        )
    }


    /**
     * onResume compares the ViewPager's current page fragmentType with this same value, 5, to tell
     * whether this fragment is the visible page.
     */
    override fun getFragmentType(): Int {
        return 5
    }

    /**
     * Hands the floating action button to the base class through mOperationStatusButton. binding
     * must already exist, otherwise null is stored.
     */
    override fun initView() {
        mOperationStatusButton = binding?.actionButton
    }

    override fun initEvent() {}

    /**
     * Reports which list is on screen. It returns external_threads only when the switch is visible
     * and tab 1 is selected; otherwise it returns internal_threads, so a hidden switch always
     * counts as internal whatever tab was last picked.
     */
    fun getSubTabInfo(): String {
        var subTabInfo = "internal_threads"
        if (binding != null) {
            if (binding?.switchView?.visibility == View.VISIBLE &&
                binding?.switchView?.selected == 1
            ) {
                subTabInfo = "external_threads"
            }
        }
        return subTabInfo
    }

    /**
     * The badge page info is updated only when this fragment is the ViewPager's current page, so
     * resuming while another page is visible does not overwrite that page's info. The method then
     * calls refreshSwitchVisibility with the last tab to restart that tab's load-state collector
     * and scroll observer.
     */
    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "onResume"),
            TAG,
            "Thread Fragment resumed canRegisterBackPressCallBackLocally: $canRegisterBackPressCallBackLocally"
        )

        val mainActivity = activity as MainActivity?
        if (mainActivity != null) {
            // getItem may return any fragment. Anything that is not a BaseFragment2, including
            // null, yields null, which never equals 5 and so skips the badge update.
            val currentPage: Int? =
                mainActivity.fragmentAdapter?.getItem(mainActivity.binding.viewPager.currentItem)
                    .let {
                        if (it is BaseFragment2) it.fragmentType else null
                    }

            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "onResume"),
                TAG,
                "currentPage = $currentPage"
            )
            if (currentPage == 5) {
                configPageSubTabInfo()
            }
        }
        refreshSwitchVisibility(mSwitchType)
        if (canRegisterBackPressCallBackLocally) registerToBacKPressedCallback()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Configuration changes such as rotation can move the system bars, so the padding and the
     * button's insets listener are applied again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyEdgePadding()
    }

    /**
     * Leaving the screen always ends delete mode, hides its bar and closes the call options
     * dialog, so the list returns to its plain state on resume.
     */
    override fun onPause() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "onPause"),
            TAG,
            "Thread Fragment onPause canRegisterBackPressCallBackLocally: $canRegisterBackPressCallBackLocally"
        )
        super.onPause()
        viewModel?.cancelDeleteMode()
        mThreadDeleteViewKt?.let {
            hideDeleteActionBarView(
                it
            )
        }
        DialogHelper.dismissDialog(requireActivity(), mAlertDialog)
        if (canRegisterBackPressCallBackLocally) unregisterToBackPressedCallback()
    }

    /**
     * Dropping the popup here means openPopUpMenu builds a new one next time, with items that
     * match the current tab and permissions.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        mPopupMenu = null
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * binding is cleared once super has torn the view down. loadStateJob runs in
     * viewLifecycleOwner's lifecycleScope, so it also ends when the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The popup window is hidden only if it is still showing, then released together with the
     * delete bar.
     */
    override fun onDestroy() {
        super.onDestroy()
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "onDestroy"),
            TAG,
            "Thread Fragment destroyed"
        )
        mThreadDeleteViewKt = null
        if (mPopupMenu != null && mPopupMenu!!.popupWindow.isShowing) mPopupMenu?.hide()
        mPopupMenu = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "onViewCreated"),
            TAG,
            "View Created"
        )
        // The view model is scoped to this fragment through ThreadViewModel.factory, so a
        // recreated view of the same fragment instance gets the same view model back.
        viewModel = ViewModelProvider(this, ThreadViewModel.factory).get(
            ThreadViewModel::class.java
        )
        // initAdapter must run before initViews, because initScrollListener casts the list's
        // layoutManager to LinearLayoutManager and only initAdapter sets it. initObservers comes
        // last because its collectors submit paged data to those adapters.
        initAdapter()
        initViews()
        initObservers()

        // AppHelper is built with the view model and the activity. This fragment does not keep the
        // instance.
        viewModel?.let { AppHelper(it, requireActivity()) }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // itself.
        _binding = ThreadListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Also turns on the options menu so onPrepareOptionsMenu runs and resets the popup, and
     * publishes the badge page info for the initial tab. The scroll observer starts on the
     * internal list because that is tab 0.
     */
    private fun initViews() {
        intSwitchView()
        initScrollListener(0)
        initBottomBar()
        setHasOptionsMenu(true)
        configPageSubTabInfo()

        applyEdgePadding()
    }

    /**
     * Applies system bar padding to both lists, the bottom bar, the two texts and the switch.
     * Then, only on VANILLA_ICE_CREAM or later, it installs an insets listener on the floating
     * action button that keeps it clear of the bars.
     */
    private fun applyEdgePadding() {
        val internalParticipantList = binding?.participantList
        val externalParticipantList = binding?.messageList

        val bottomBar: ThreadBottomBarKt? = binding?.bottomBar

        val emptyText = binding?.emptyText

        val headerText = binding?.headerText

        val switchView = binding?.switchView

        UiHelpers.applySystemBarPaddingToAll(
            internalParticipantList,
            externalParticipantList,
            bottomBar,
            emptyText,
            headerText, switchView
        )

        val fab = binding?.actionButton
        fab?.let {
            // The button keeps its gap on the left edge in right-to-left locales and on the right
            // edge otherwise.
            val edgeSpace = if (LanguageUtil.isRightToLeftLocale())
                ButtonSide.LEFT else ButtonSide.RIGHT
            // 18 dp converted to pixels and truncated: at density 2.0 this is 36 px, and at 2.75
            // it is 49.5, stored as 49.
            val topSpace = (18 * requireContext().resources.displayMetrics.density).toInt()
            if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.VANILLA_ICE_CREAM
            ) ViewCompat.setOnApplyWindowInsetsListener(it, SystemBarPadding(edgeSpace, topSpace))
        }
    }

    /**
     * Sets the switch up as two tabs: the center tab is hidden, and the right tab gets the
     * external tab name with no counter. Choosing a tab refreshes the visible list, then updates
     * the badge page info. The public visibility and call-out observers run this again, which
     * repeats the same calls and replaces the listener.
     */
    private fun intSwitchView() {
        binding?.switchView?.let {
            it.hideCenterTab()
            it.setRightText(R.string.externalTabName)
            it.setRightTabNum(null)
            it.onSwitchViewSelected = { selectedTab ->
                refreshSwitchVisibility(selectedTab)
                configPageSubTabInfo()
            }
        }
    }

    /**
     * A null label becomes an empty left tab text. The label arrives from the companyLabel flow.
     */
    private fun setCompanyLabel(companyLabel: String?) {
        binding?.switchView?.setLeftText(companyLabel.orEmpty())
    }


    /**
     * Builds the popup's click callback. The clicked item is read from the popup adapter at the
     * tapped position and dispatched on its rangeEnd value. One value opens
     * SelectedPinConversationsActivity, but only when the item is active; another enters delete
     * mode across both lists. Any other value, a missing popup or a missing item does nothing.
     */
    private fun menuItemClickOption(): PopupItemClickCallback {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "menuItemClickOption"),
            TAG,
            "Menu item is pressed"
        )
        return PopupItemClickCallback { _, _, position, _ ->
            val popupMenu = mPopupMenu
            if (popupMenu != null) {
                val item = popupMenu.adapter?.getItem(position) as ValviRoTimerState?
                if (item != null) {
                    if (item.rangeEnd == 2132018165) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(CLASS_NAME, "menuItemClickOption"),
                            TAG,
                            "Menu item is pressed ==> Favorite conversation"
                        )
                        if (item.active) {
                            val intent = Intent(
                                activity,
                                SelectedPinConversationsActivity::class.java
                            )
                            // With CLEAR_TOP, an instance of that activity already in the task is
                            // brought forward and the activities above it are closed, instead of
                            // stacking a new one. NEW_TASK is set along with it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)

                            // The popup closes only when the screen was actually opened; an
                            // inactive item leaves it open.
                            mPopupMenu?.hide()
                        }
                    } else if (item.rangeEnd == 2132018163) {

                        // Every row loaded so far in both lists, internal first, becomes the
                        // starting set for enableDeleteMode. Rows paged in later are added by the
                        // selectTheLoaded methods, but only while select-all is checked.
                        val selectedConversationsList: ArrayList<STWConversation> = arrayListOf()
                        // notifyDataSetChanged only schedules the rebind for the next layout pass.
                        // That pass runs after enableDeleteMode below has changed the view model,
                        // so the rows bind against the new state.
                        mInternalConversationAdapter.notifyDataSetChanged()
                        mExternalConversationAdapter.notifyDataSetChanged()
                        selectedConversationsList.addAll(mInternalConversationAdapter.snapshot().items)
                        selectedConversationsList.addAll(mExternalConversationAdapter.snapshot().items)
                        // A new delete bar is built each time delete mode starts. Its cancel
                        // action unchecks select-all before hiding the bar, so later page loads do
                        // not select rows again. Its delete action passes the full loaded
                        // snapshots of both lists to selectConversationsToBeDeleted.
                        mThreadDeleteViewKt = viewModel?.let { viewModel ->
                            ThreadDeleteViewKt(
                                requireContext(),
                                viewModel,
                                onCancelDeleteMode = {
                                    STWLoggerHelper.LOGGER.i(
                                        Pair.create(CLASS_NAME, "menuItemClickOption"),
                                        TAG,
                                        "onCancelDeleteMode"
                                    )
                                    mThreadDeleteViewKt?.mBinding?.mcbSelectAll?.isChecked = false
                                    mThreadDeleteViewKt?.let { hideDeleteActionBarView(it) }
                                },
                                onDeleteSelectedConversations = {
                                    STWLoggerHelper.LOGGER.i(
                                        Pair.create(CLASS_NAME, "menuItemClickOption"),
                                        TAG,
                                        "onDeleteSelectedConversations"
                                    )
                                    this.viewModel?.selectConversationsToBeDeleted(
                                        mInternalConversationAdapter.snapshot().items,
                                        mExternalConversationAdapter.snapshot().items
                                    )
                                }
                            )
                        }
                        viewModel?.enableDeleteMode(selectedConversationsList)

                        // The bar is shown after enableDeleteMode has run, and the popup is closed
                        // last.
                        mThreadDeleteViewKt?.show()
                        mPopupMenu?.hide()
                    }
                }
            }
        }
    }


    /**
     * Registered in a field initializer, which runs while the fragment is constructed; the
     * Activity Result API requires registration before the fragment is created. Results are passed
     * to onContactsSelected.
     */
    private val onActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this::onContactsSelected
        )

    /**
     * Acts only on RESULT_OK with a non-empty selected_contacts list; cancelled pickers, a missing
     * extra or an empty list do nothing. The contacts are then sent to either one-to-one or group
     * creation.
     */
    private fun onContactsSelected(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "onActivityResultLauncher"),
                TAG,
                "User selects one or more contacts ")

            var indexToRemove: Int? = null
            val contactsList =
                result.data?.extras?.getParcelableArrayList<STWContact>("selected_contacts")

            if (!contactsList.isNullOrEmpty()) {
                // Only when several contacts were picked, the first contact that is an
                // STWSubscriber for the current user is removed, so the user is not passed on as a
                // participant of their own conversation. Example: [me, A, B] becomes [A, B]. A
                // list holding only [me] keeps its entry because its size is 1.
                if (contactsList.size > 1) {
                    indexToRemove = contactsList.indexOfFirst { contact ->
                        contact is STWSubscriber && contact.isMe(requireContext())
                    }.takeIf { it != -1 }

                    indexToRemove?.let {
                        contactsList.removeAt(it)
                    }
                }

                // Exactly one remaining STWSingleContact goes to createOrOpenConversation.
                // Everything else goes to createNewGroupConversation, including one contact of
                // another type and any list of two or more. Example: [me, A] with A an
                // STWSingleContact becomes [A] and takes the first path.
                if (contactsList.size == 1 && contactsList[0] is STWSingleContact) {
                    viewModel?.createOrOpenConversation(requireContext(), contactsList)
                } else {
                    viewModel?.createNewGroupConversation(requireContext(), contactsList)
                }
            }
        }
    }


    private fun initAdapter() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "initAdapter"),
            TAG,
            "init Adapter"
        )
        // Only the internal adapter gets the join-call handler, which forwards the tapped
        // conversation as OnThreadItemJoinCallButtonClicked. The external adapter is built without
        // one.
        viewModel?.let { viewModel ->
            mInternalConversationAdapter = ThreadAdapter(viewModel) { conversation ->
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "initAdapter"),
                    TAG,
                    "Join call button is clicked"
                )
                // this@ThreadFragmentKt reaches the property because the let parameter with the
                // same name viewModel hides it.
                this@ThreadFragmentKt.viewModel?.onEvent(
                    ThreadEvent.OnThreadItemJoinCallButtonClicked(conversation)
                )
            }
            mExternalConversationAdapter = ThreadAdapter(viewModel)
        }

        binding?.let { binding ->
            // adapter to show internal conversations
            binding.participantList.apply {
                adapter = mInternalConversationAdapter
                // Fixed size tells RecyclerView that changes to the adapter's content do not
                // resize the list view itself, which saves a layout pass on each update.
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(activity)

            }

            // adapter to show calls out conversations
            binding.messageList.apply {
                adapter = mExternalConversationAdapter
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(activity)
            }

            // Both adapters share the same click and long-click handlers, so rows behave the same
            // on either tab.
            mInternalConversationAdapter.threadItemClick = onThreadItemClick
            mInternalConversationAdapter.threadItemLongClick = onThreadItemLongClick

            mExternalConversationAdapter.threadItemClick = onThreadItemClick
            mExternalConversationAdapter.threadItemLongClick = onThreadItemLongClick
        }
    }

    /**
     * Connects each bottom bar button to its action. The menu button opens the popup. Video
     * streaming starts a stream with no preselected participants. New message opens the contact
     * picker, whose result reaches onContactsSelected. Search opens a search screen chosen by the
     * tab. VoIP call is sent to the view model as an event.
     */
    private fun initBottomBar() {
        viewModel?.let { viewModel ->
            binding?.bottomBar?.initView(requireContext(), viewModel)
        }

        binding?.bottomBar?.menuButtonClicked = { openPopUpMenu() }

        binding?.bottomBar?.videoStreamingButtonClicked = {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "initBottomBar"),
                TAG,
                "Video streaming bottom bar button is pressed"
            )
            // Video streaming with no preselected participants.
            activity?.let { viewModel?.startVideoStreaming(it) }
        }

        binding?.bottomBar?.newMessageButtonClicked = {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "initBottomBar"),
                TAG,
                "New message bottom bar button is pressed"
            )
            requireActivity().let {
                // Uses the launcher registered at construction, so the picked contacts come back
                // through onContactsSelected.
                ContactUseCase.openSelectContactWithDefaults(
                    it,
                    resultLauncher = onActivityResultLauncher
                )
            }
        }

        // Both the target screen and the call_out_thread extra follow mSwitchType, so
        // SearchConversationActivity always receives false and ThreadSearchActivityKt always
        // receives true.
        binding?.bottomBar?.searchButtonClicked = {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "initBottomBar"),
                TAG,
                "Search bottom bar button is pressed"
            )
            val intent = Intent(
                context,
                if (mSwitchType == 1) ThreadSearchActivityKt::class.java else SearchConversationActivity::class.java
            )
            // The external tab's search (call-out mode) is ThreadSearchActivityKt, the one that reads call_out_thread.
            intent.putExtra(
                "call_out_thread",
                mSwitchType == 1
            )
            context?.startActivity(intent)
        }

        binding?.bottomBar?.voipCallButtonButtonClicked = {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "initBottomBar"),
                TAG,
                "Voip call bottom bar button is pressed"
            )
            viewModel?.onEvent(ThreadEvent.OnVoIPCallBottomBarButtonClicked)
        }
    }

    /**
     * A new popup is built only when none exists or the current one is not showing, so tapping
     * again while it is open does nothing. The items depend on the tab, on whether pinning is
     * allowed and on whether the internal list has any rows. If createMenuInfos returns null, the
     * previous popup stays in mPopupMenu, and handleMenuDeleteButtonSelected receives whatever
     * that field holds, possibly null.
     */
    private fun openPopUpMenu() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "initBottomBar"),
            "APPLICATION",
            "Menu button is pressed"
        )
        // && binds tighter than ||, so this reads as: (a popup exists and is hidden) or no popup
        // exists.
        if (mPopupMenu != null && !mPopupMenu!!.popupWindow.isShowing || mPopupMenu == null) {
            viewModel?.let { viewModel ->
                binding?.bottomBar?.let { bottomBar ->
                    val switchType = mSwitchType
                    val hasInternalConversations = mInternalConversationAdapter.itemCount > 0
                    val items = bottomBar.createMenuInfos(
                        switchType,
                        viewModel.isPinConversationsAllowed(requireContext()),
                        hasInternalConversations
                    )
                    if (items != null) {
                        mPopupMenu = ListPopupMenu(requireContext(), items, menuItemClickOption())
                    }
                }
                binding?.bottomBar?.handleMenuDeleteButtonSelected(context, mPopupMenu)
            }
        }
    }

    /**
     * Each time the internal list finishes a refresh, its views are shown or the empty prompt
     * appears, and select-all is extended to the newly loaded rows. Loading and error states are
     * ignored until the next NotLoading.
     */
    private fun checkInternalConversationsLoadState() {
        loadStateJob?.cancel()
        loadStateJob = viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops the work for an older load state when a newer one arrives. Each
            // call to this method replaces the previous collector, so only the selected tab is
            // tracked.
            mInternalConversationAdapter.loadStateFlow.collectLatest { loadStates ->
                if (loadStates.refresh is LoadState.NotLoading) {
                    updateViewsWhenInternalConversationsAreLoaded()
                    selectTheLoadedInternalConversations()
                }
            }
        }
    }

    /**
     * Same as the internal check, for the external list. Cancelling loadStateJob first stops the
     * internal collector, so the two never write the shared views at the same time.
     */
    private fun checkExternalConversationsLoadState() {
        loadStateJob?.cancel()
        loadStateJob = viewLifecycleOwner.lifecycleScope.launch {
            mExternalConversationAdapter.loadStateFlow.collectLatest { loadStates ->
                if (loadStates.refresh is LoadState.NotLoading) {
                    updateViewsWhenExternalConversationsAreLoaded()
                    selectTheLoadedExternalConversations()
                }
            }
        }
    }

    /**
     * When the session state is LiveStreamSessionEnded, the streaming button is refreshed with the
     * live-stream flag set to false and the current broadcast permission. Any other state, and
     * null, is ignored.
     */
    private fun handleSessionUiEvent(sessionUiEvent: CallState?) {
        if (sessionUiEvent is LiveStreamSessionEnded) {
            viewModel?.isBroadcastVideoAllowed()?.let { broadcastVideoAllowed ->
                val isBroadcastVideoAllowed = broadcastVideoAllowed.value
                binding?.bottomBar?.refreshShareVideoStreamingButtonVisibility(
                    false,
                    isBroadcastVideoAllowed
                )
            }
        }
    }

    /**
     * Starts every collector. collectSharedFlow is collectLifecycleFlow imported under a second
     * name. Paged data goes to the two adapters, permission flows toggle the tab and button
     * visibility, and uiEffect turns single results from the view model into dialogs, screens and
     * delete-mode changes.
     */
    private fun initObservers() {
        viewModel?.let { viewModel ->
            // observing different streams from view Model
            requireContext().let { context ->
                collectLifecycleFlow(
                    viewModel.fetchConversations(context)
                ) { conversations ->
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(CLASS_NAME, "initObservers"),
                        TAG,
                        "thread list count = " + mInternalConversationAdapter.itemCount
                    )
                    // Internal pages pass through manageFavoritesAndNormalConversations before
                    // reaching the adapter, while external pages below are submitted as they
                    // arrive. A missing view model drops the page.
                    val model = this@ThreadFragmentKt.viewModel
                    if (model != null) {
                        mInternalConversationAdapter.submitData(
                            model.manageFavoritesAndNormalConversations(
                                conversations
                            )
                        )
                    }
                }
            }

            collectLifecycleFlow(requireContext().let { viewModel.fetchExternalConversations(it) }) { conversations ->
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    "thread CallOut list count = " + mExternalConversationAdapter.itemCount
                )
                mExternalConversationAdapter.submitData(conversations)
            }

            collectLifecycleFlow(viewModel.companyLabel) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    " companyLabel: $it "
                )
                setCompanyLabel(it)
            }

            // Only the internal adapter is told whether user availability may be shown.
            collectLifecycleFlow(viewModel.isUserAvailabilityAllowed()) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    "CONTACT",
                    "isUserAvailabilityAllowed: $it"
                )
                mInternalConversationAdapter.setAllowUserAvailability(it)
            }

            // The value is only logged. Any emission re-runs intSwitchView.
            collectLifecycleFlow(viewModel.isPublicVisibilityAllowed()) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    "isPublicVisibilityAllowed: $it"
                )
                intSwitchView()
            }

            // The live-stream flag is read from STWCallManager at each emission, while the
            // permission comes from the emitted value.
            collectLifecycleFlow(viewModel.isBroadcastVideoAllowed()) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    "isBroadcastVideoAllowed: $it"
                )
                binding?.bottomBar?.refreshShareVideoStreamingButtonVisibility(
                    STWCallManager.getInstance().containsLiveStreamCall(),
                    it
                )
            }

            collectSharedFlow(viewModel.sessionUiEvent) { event ->
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    "sessionUiEvents = $event"
                )
                handleSessionUiEvent(event)
            }

            // Hiding the switch makes getSubTabInfo and configPageSubTabInfo report
            // internal_threads whatever tab is selected, and it leaves mSwitchType unchanged.
            collectLifecycleFlow(viewModel.isCallOutAllowed()) { isCallOutAllowed ->
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    "isCallOutAllowed: $isCallOutAllowed ${mSwitchType}"
                )
                if (isCallOutAllowed) {
                    binding?.switchView?.visibility = View.VISIBLE
                } else {
                    binding?.switchView?.visibility = View.GONE
                }
                intSwitchView()
            }

            // Any VoIP feature change rebuilds the call button from the current values of six
            // permission flows; the emitted value is only logged.
            collectLifecycleFlow(viewModel.getVoIPFeatures()) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    "isVoIPFeaturesChanged: $it"
                )
                binding?.bottomBar?.refreshVoipCallButtonVisibility(
                    viewModel.isFreeCallAllowed().value,
                    viewModel.isWalkieTalkieAllowed.value,
                    viewModel.isVoipVideoAllowed().value,
                    viewModel.isCallOutAllowed().value,
                    viewModel.isCellularCallAllowed().value,
                    viewModel.isConferenceCallAllowed.value
                )
            }

            // Only true shows the progress bar; false and null hide it.
            // updateViewsWhenInternalConversationsAreLoaded reads this bar before it shows the
            // empty prompt.
            collectLifecycleFlow(viewModel.showLoader) { showLoader ->
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    "showLoader: $showLoader "
                )
                if (showLoader == true) {
                    binding?.progressBar?.visibility = View.VISIBLE

                } else {
                    binding?.progressBar?.visibility = View.GONE

                }

            }

            collectLifecycleFlow(viewModel.favoriteConversationsIsReached) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    "favoriteConversationsIsReached: $it"
                )
                // The toast appears only for true. After it, the view model is called with null;
                // false and null emissions show nothing.
                if (it == true) {
                    Toast.makeText(
                        requireContext(),
                        R.string.limitFavoriteConversationReachedDial,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    viewModel.isFavoriteLimitReached(null)
                }
            }
            // The emitted value is only logged. Every internal row is rebound, so rows bind again
            // after the mute permission changes.
            collectLifecycleFlow(viewModel.isMuteConversationAllowed()) { isMuteConversationAllowed ->
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "initObservers"),
                    TAG,
                    "isMuteConversationAllowed: $isMuteConversationAllowed"
                )
                mInternalConversationAdapter.notifyDataSetChanged()
            }
            collectLifecycleFlow(viewModel.uiEffect) { uiEffect ->
                when (uiEffect) {
                    is ThreadUIEffect.OnSelectedConversationsSizeChanged -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "ThreadUIEffect: OnSelectedSizeChanged"
                        )
                        // The new selected count from the view model goes to the delete bar.
                        mThreadDeleteViewKt?.onDeleteAction(
                            2,
                            uiEffect.selectedListCount
                        )
                    }

                    // Select-all is unchecked before the bar hides, so later page loads do not
                    // select rows again after a successful delete.
                    ThreadUIEffect.ConversationDeletionSuccess -> {
                        mThreadDeleteViewKt?.mBinding?.mcbSelectAll?.isChecked = false
                        mThreadDeleteViewKt?.let {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(CLASS_NAME, "initObservers"),
                                "APPLICATION",
                                "uiEffect: ConversationDeletionSuccess"
                            )
                            hideDeleteActionBarView(it)
                        }

                    }

                    is ThreadUIEffect.NetworkConnectivityError -> {
                        // A connectivity failure also hides the delete bar before the dialog. The
                        // dialog's title and content resource ids come from the first and second
                        // parts of the effect's pair.
                        STWLoggerHelper.LOGGER.e(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "uiEffect: showNetworkConnectivityDialog"
                        )
                        mThreadDeleteViewKt?.let {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(CLASS_NAME, "initObservers"),
                                "APPLICATION",
                                "uiEffect: ConversationDeletionSuccess"
                            )
                            hideDeleteActionBarView(it)
                        }
                        showNetworkConnectivityDialog(
                            uiEffect.message.first,
                            uiEffect.message.second
                        )
                    }

                    is ThreadUIEffect.ConfirmDeletion -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "uiEffect: ShowDeleteConfirmationDialog"
                        )
                        // The message resource id comes from the effect. Ok and cancel are handled
                        // by onDeleteConversationConfirmed and onDeleteConversationCancelled.
                        showDeleteConversationConfirmationDialog(uiEffect.message)
                    }

                    is ThreadUIEffect.PrepareConversationOptions -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "uiEffect: ShowConversationOptionsDialog"
                        )
                        showConversationOptionsDialog(uiEffect.conversationOptionList)
                    }

                    is ThreadUIEffect.SelectContactToInitiateTheCallWith -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "uiEffect: SelectContactToInitiateTheCallWith"
                        )
                        // The phone number from the effect is wrapped in a one-element list for
                        // the picker.
                        IntentUtil.pickContactAndStartCall(
                            requireContext(),
                            3,
                            arrayListOf(uiEffect.phonesNumber)
                        )
                    }

                    is ThreadUIEffect.OpenProcessList -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "uiEffect: OpenProcessList"
                        )
                        // The contact from the effect supplies the search keyword for the business
                        // list.
                        openProcessList(requireContext(), uiEffect.contact)
                    }

                    is ThreadUIEffect.OpenExistingProcess -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "uiEffect: OpenExistingProcess"
                        )
                        MyBusinessNavigationManager.openExistingProcess(
                            requireContext(),
                            uiEffect.conversationId
                        )
                    }

                    is ThreadUIEffect.PrepareCallOptions -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "uiEffect: ShowCallOptionsDialog"
                        )
                        // The effect carries two lists: the actions and the labels shown for them.
                        // Their order must match.
                        handleSelectedCallOptions(
                            uiEffect.callOptionsList,
                            uiEffect.messageOptionsList
                        )
                    }

                    is ThreadUIEffect.PrepareJoinCallOptions -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "uiEffect: ShowJoinCallOptionsDialog"
                        )
                        // Join options use the same pairing of actions and labels as the call
                        // options.
                        showJoinCallOptionsDialog(
                            uiEffect.joinCallOptionsList,
                            uiEffect.messageOptionsList
                        )
                    }

                    is ThreadUIEffect.StartCellularCall -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "initObservers"),
                            TAG,
                            "uiEffect: StartCellularCall"
                        )
                        IntentUtil.startCellularCall(
                            requireContext(),
                            uiEffect.phoneNumber
                        )
                    }
                }
            }
        }
    }


    /**
     * Publishes the visible sub-tab to BadgeManager as its current page info, using the same
     * visibility and selection rule as getSubTabInfo. Called at view setup, on each tab selection
     * and from onResume when this page is current.
     */
    private fun configPageSubTabInfo() {
        val currentSelectedSubTabName =
            if (binding?.switchView?.visibility == View.VISIBLE &&
                binding?.switchView?.selected == 1
            ) {
                "external_threads"
            } else "internal_threads"
        val pageInfo = ActiveCallInfo(3)
        pageInfo.key = currentSelectedSubTabName
        BadgeManager.getInstance().current = pageInfo
    }

    /**
     * Shows the option labels in list order and maps the chosen index back into the same list, so
     * each label stays tied to its action. Each code with a branch becomes one
     * ConversationOptionDialogEvent, some of them carrying a context. The trailing null is passed
     * for the dialog's remaining listener.
     */
    private fun showConversationOptionsDialog(dialogOptionList: List<ContextAction>) {

        DialogHelper.showListDialog(requireContext(),
            requireContext().getString(R.string.selectAnActionDialog),
            dialogOptionList.map { it.label },
            { dialog, which ->
                when (dialogOptionList[which].code) {
                    1 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On free call dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnFreeCallDialogItemClicked)
                    }

                    5 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On call out dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnCallOutDialogItemClicked)
                    }

                    3 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On ptt call dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnPttCallDialogItemClicked)
                    }

                    37 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On video call dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnVideoCallDialogItemClicked)
                    }

                    6 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On cellular call dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnCellularCallDialogItemClicked)
                    }

                    41 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On video streaming call dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnVideoStreamingDialogItemClicked)
                    }

                    40 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On geolocation dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnGeolocationDialogItemClicked)
                    }

                    15 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On open conversation dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnOpenConversationDialogItemClicked)
                    }

                    16 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On delete conversation dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnDeleteConversationDialogItemClicked)
                    }

                    17 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On mark as read dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnMarkAsReadDialogItemClicked)

                    }

                    58 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On process list dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnProcessListDialogItemClicked)

                    }

                    54 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On add favorite dialog item is pressed"
                        )
                        viewModel?.onEvent(
                            ConversationOptionDialogEvent.OnAddFavoriteConversationDialogItemClicked(
                                requireContext()
                            )
                        )
                    }

                    55 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On remove favorite dialog item is pressed"
                        )
                        viewModel?.onEvent(
                            ConversationOptionDialogEvent.OnRemoveFavoriteConversationDialogItemClicked(
                                requireContext()
                            )
                        )
                    }

                    48 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On conference call dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnConferenceCallDialogItemClicked)
                    }

                    59 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On video conference call dialog item is pressed"
                        )
                        viewModel?.onEvent(
                            ConversationOptionDialogEvent.OnVideoConferenceCallDialogItemClicked(
                                requireContext()
                            )
                        )
                    }

                    52 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On close group dialog item is pressed"
                        )
                        viewModel?.onEvent(
                            ConversationOptionDialogEvent.OnCloseGroupDialogItemClicked(
                                requireContext()
                            )
                        )
                    }

                    69 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On mute conversation dialog item is pressed"
                        )
                        viewModel?.onEvent(
                            ConversationOptionDialogEvent.OnMuteConversationDialogItemClicked(
                                requireContext()
                            )
                        )
                    }

                    70 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On unMute conversation dialog item is pressed"
                        )
                        viewModel?.onEvent(
                            ConversationOptionDialogEvent.OnUnMuteConversationDialogItemClicked(
                                requireContext()
                            )
                        )
                    }

                    71 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On call back initiator conversation dialog item is pressed"
                        )
                        viewModel?.onEvent(
                            ConversationOptionDialogEvent.OnCallbackInitiatorDialogItemClicked(
                                requireContext()
                            )
                        )
                    }

                    else -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showConversationOptionsDialog"),
                            TAG,
                            "On open exist process dialog item is pressed"
                        )
                        // Every code without its own branch ends here. A new ContextAction code
                        // added to the list therefore opens the existing process until a branch is
                        // written for it.
                        viewModel?.openExistingProcess()
                    }
                }


            }, null
        )


    }

    /**
     * Shows messageOptionsList as labels but looks up the tapped position in dialogOptionsList, so
     * the two lists must have the same length and order. Nothing opens while the previous dialog
     * is still showing, or when the fragment is not attached. A code without a branch does
     * nothing. The dialog is kept in mAlertDialog for the check above and for onPause.
     */
    private fun handleSelectedCallOptions(
        dialogOptionsList: List<ContextAction>,
        messageOptionsList: List<String>
    ) {
        // Same grouping as in openPopUpMenu: (a dialog exists and is not showing) or no dialog
        // exists.
        if (mAlertDialog != null && !mAlertDialog!!.isShowing || mAlertDialog == null) {
            if (isAdded && context != null) {
                mAlertDialog = DialogHelper.showListDialog(
                    requireContext(),
                    requireContext().getString(R.string.selectOption),
                    messageOptionsList,
                    { _: DialogInterface?, position: Int ->
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(CLASS_NAME, "handleVoipButtonSelected"),
                            "CONTACT",
                            "Selected call option = $position"
                        )
                        when (dialogOptionsList[position].code) {
                            3 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "Walkie-Talkie item is pressed"
                                )
                                // Each picker branch passes its own mode value to
                                // pickContactAndStartCall. Some also pass two nulls and false,
                                // while others use the remaining defaults.
                                IntentUtil.pickContactAndStartCall(
                                    requireActivity(),
                                    2,
                                    null,
                                    null,
                                    false
                                )
                            }

                            1 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "Free call item is pressed"
                                )
                                IntentUtil.pickContactAndStartCall(
                                    requireActivity(),
                                    1
                                )
                            }

                            48 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "Conference Call item is pressed"
                                )
                                IntentUtil.pickContactAndStartCall(
                                    requireActivity(),
                                    3
                                )
                            }

                            59 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "Video conference call item is pressed"
                                )
                                // The video conference is started through the view model with no
                                // preset recipients, instead of through the contact picker used by
                                // most other branches.
                                viewModel?.startVideoConferenceWithRecipients(
                                    requireContext(),
                                    null,
                                    null
                                )
                            }

                            37 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "Video call item is pressed"
                                )
                                IntentUtil.pickContactAndStartCall(
                                    requireActivity(),
                                    7,
                                    null,
                                    null,
                                    false
                                )
                            }

                            6 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "Cellular call item is pressed"
                                )
                                IntentUtil.pickContactAndStartCall(
                                    requireActivity(),
                                    16
                                )
                            }

                            5 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "External call item is pressed"
                                )
                                // The external call branch uses the context rather than the
                                // activity and passes an empty list as the third argument.
                                IntentUtil.pickContactAndStartCall(
                                    requireContext(),
                                    15,
                                    java.util.ArrayList()
                                )
                            }

                            39 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "Open dialer item is pressed"
                                )
                                IntentUtil.openDialerActivity(requireContext(), 0, null)
                            }

                            41 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "Video streaming call item is pressed"
                                )
                                // activity is null once the fragment is detached, so the stream
                                // starts only while it is attached.
                                activity?.let { viewModel?.startVideoStreaming(it) }
                            }

                            60 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(
                                        CLASS_NAME,
                                        "handleSelectedCallOptions"
                                    ), TAG,
                                    "Meeting room item is pressed"
                                )
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        CreateMeetingRoomActivity::class.java
                                    )
                                )
                            }
                        }
                    },
                    null
                )
            }
        }
    }

    /**
     * Uses the same label and action pairing as handleSelectedCallOptions, but only two codes act:
     * one sends OnPttJoinCallDialogItemClicked and the other
     * OnConferenceJoinCallDialogItemClicked. The dialog is not kept in mAlertDialog, so the
     * onPause dismissal does not cover it.
     */
    private fun showJoinCallOptionsDialog(
        dialogOptionsList: List<ContextAction>,
        messageOptionsList: List<String>
    ) {
        DialogHelper.showListDialog(
            requireContext(),
            requireContext().getString(R.string.selectOption),
            messageOptionsList,
            { _: DialogInterface?, position: Int ->
                when (dialogOptionsList[position].code) {
                    3 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showJoinCallOptionsDialog"),
                            TAG,
                            "On join call dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnPttJoinCallDialogItemClicked)
                    }

                    48 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "showJoinCallOptionsDialog"),
                            TAG,
                            "On conference call dialog item is pressed"
                        )
                        viewModel?.onEvent(ConversationOptionDialogEvent.OnConferenceJoinCallDialogItemClicked)
                    }
                }
            },
            null
        )
    }

    /**
     * Ok sends the confirm event to the view model, and cancel leaves delete mode through
     * onDeleteConversationCancelled.
     */
    private fun showDeleteConversationConfirmationDialog(dialogMessageId: Int) {
        DialogHelper.showConfirmationDialog(
            requireContext(),
            R.string.deleteThreadTitle,
            dialogMessageId,
            R.string.ok,
            R.string.cancel,
            false,
            onDeleteConversationConfirmed(), // On click ok
            onDeleteConversationCancelled() // On click cancel
        )
    }

    /**
     * Opens ExtraMainActivity with fragment_type set to my_business, using the given context
     * rather than this fragment.
     */
    private fun openProcessList(context: Context, stwContact: STWContact) {
        val intent = Intent(
            context,
            ExtraMainActivity::class.java
        )
        intent.putExtra("fragment_type", "my_business")
        // The search_keyword extra is added only when the contact has a display name; otherwise
        // the intent carries just the fragment type.
        stwContact.displayName?.let { intent.putExtra("search_keyword", it) }
        context.startActivity(intent)
    }


    /**
     * Both listeners are null, so closing the dialog runs no code here. The title and content are
     * resource ids from the connectivity error effect.
     */
    private fun showNetworkConnectivityDialog(title: Int, content: Int) {
        DialogHelper.showConfirmationDialog(
            requireContext(),
            title,
            content,
            R.string.ok,
            0,
            true,
            null, null
        )
    }


    /**
     * Hides the external list's views first, so only internal views remain. With no rows, the list
     * is hidden and a tappable prompt is built in headerText; otherwise the list is shown and the
     * prompt hidden.
     */
    internal fun updateViewsWhenInternalConversationsAreLoaded() {
        binding?.messageList?.visibility = View.GONE
        binding?.emptyText?.visibility = View.GONE
        if (mInternalConversationAdapter.itemCount <= 0) {
            binding?.participantList?.visibility = View.GONE
            // The prompt becomes visible only when the progress bar is gone, so it does not appear
            // next to the loader.
            if (binding?.progressBar?.visibility == View.GONE) binding?.headerText?.visibility =
                View.VISIBLE
            // Tapping the prompt opens the same contact picker as the new message button, and its
            // result is handled by onContactsSelected.
            binding?.headerText?.setOnClickListener {
                activity?.let {
                    ContactUseCase.openSelectContactWithDefaults(
                        it,
                        resultLauncher = onActivityResultLauncher
                    )
                }
            }
            // create content to be shown in the thread view when the thread list is empty
            val text: Spannable =
                SpannableString(getString(R.string.emptyThreadList))
            // The image span replaces the #iconButton placeholder, which is 11 characters long.
            // Example: with the placeholder at index 10, the arrow covers characters 10 up to 21.
            // The string resource must contain the placeholder for this range to be valid.
            val iconPos = text.toString().indexOf("#iconButton")
            text.setSpan(
                context?.let {
                    ImageSpan(
                        it,
                        R.drawable.arrow_up
                    )
                },
                iconPos,
                iconPos + "#iconButton".length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            binding?.headerText?.text = text
        } else {
            binding?.participantList?.visibility = View.VISIBLE
            binding?.headerText?.visibility = View.GONE
        }
    }

    /**
     * Hides the internal list and its prompt first, so only external views remain. With no
     * external rows it shows callOutEmptyText in emptyText; otherwise it shows the list.
     */
    internal fun updateViewsWhenExternalConversationsAreLoaded() {
        binding?.participantList?.visibility = View.GONE
        binding?.headerText?.visibility = View.GONE
        if (mExternalConversationAdapter.itemCount <= 0) {
            binding?.messageList?.visibility = View.GONE
            binding?.emptyText?.visibility = View.VISIBLE
            binding?.emptyText?.text =
                getString(R.string.callOutEmptyText)
        } else {
            binding?.messageList?.visibility = View.VISIBLE
            binding?.emptyText?.visibility = View.GONE
        }
    }

    /**
     * Runs after each internal refresh. Only when select-all is checked and the adapter has grown
     * past the recorded size, it records the new size and selects every loaded row of both lists
     * again. Example: recorded 0, a first page of 20 arrives, so 20 is stored and all 20 are
     * selected; a second page bringing the list to 40 repeats this.
     */
    internal fun selectTheLoadedInternalConversations() {
        val isSelectAllChecked = mThreadDeleteViewKt?.mBinding?.mcbSelectAll?.isChecked
        if (mInternalConversationAdapter.itemCount > currentInternalConversationsSize &&
            isSelectAllChecked == true
        ) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    CLASS_NAME,
                    "selectTheLoadedInternalConversations"
                ), TAG,
                "select the loaded internal conversations..."
            )

            currentInternalConversationsSize = mInternalConversationAdapter.itemCount
            viewModel?.selectConversationsToBeDeleted(
                mInternalConversationAdapter.snapshot().items,
                mExternalConversationAdapter.snapshot().items
            )
        }
    }

    /**
     * Same rule for the external list, using its own recorded size. Both lists are still sent, so
     * the selection covers the internal rows too.
     */
    internal fun selectTheLoadedExternalConversations() {
        val isSelectAllChecked = mThreadDeleteViewKt?.mBinding?.mcbSelectAll?.isChecked
        if (mExternalConversationAdapter.itemCount > currentExternalConversationsSize &&
            isSelectAllChecked == true
        ) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    CLASS_NAME,
                    "selectTheLoadedExternalConversations"
                ), TAG,
                "select the loaded external conversations..."
            )

            currentExternalConversationsSize = mExternalConversationAdapter.itemCount
            viewModel?.selectConversationsToBeDeleted(
                mInternalConversationAdapter.snapshot().items,
                mExternalConversationAdapter.snapshot().items
            )
        }
    }

    /**
     * Attaches the top-pinning observer to the internal list for 0 or the external list for 1. The
     * layoutManager is captured once, so initAdapter must already have set it.
     */
    private fun initScrollListener(externalOrInternal: Int) {
        var threads: RecyclerView? = null
        when (externalOrInternal) {
            0 -> {
                threads = binding?.participantList
            }
            1 -> {
                threads = binding?.messageList
            }
            else -> {}
        }
        val layoutManager = threads?.layoutManager as LinearLayoutManager
        // The previously registered observer is removed first, so only one stays attached.
        scrollObserver?.let { scrollObservedAdapter?.unregisterAdapterDataObserver(it) }
        val observer =
            object : RecyclerView.AdapterDataObserver() {
                // Example: row 0 is fully visible and a new conversation is inserted at position
                // 0. Without the scroll, the layout manager keeps the old first row in place and
                // the new row sits just above the visible area.
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    // keep the list pinned to the top when items arrive while it shows the first item
                    if (positionStart == 0 && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        threads?.scrollToPosition(0)
                    }
                }
            }
        threads.adapter?.registerAdapterDataObserver(observer)
        // Keeping the adapter lets the next call unregister from that same adapter, even after the
        // observer moves to the other list.
        scrollObservedAdapter = threads.adapter
        scrollObserver = observer
    }

    /**
     * Returns a new listener on each call. Ok sends OnConfirmDeleteConversationDialogButtonClicked
     * to the view model.
     */
    private fun onDeleteConversationConfirmed() =
        DialogInterface.OnClickListener { _, _ ->
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    CLASS_NAME,
                    "showDeleteConversationConfirmation"
                ), "MESSAGE",
                "Ok dialog button pressed"
            )
            viewModel?.onEvent(
                ConversationOptionDialogEvent.OnConfirmDeleteConversationDialogButtonClicked
            )
        }

    /**
     * The bar is hidden only while selection mode is on, but cancelDeleteMode runs in every case,
     * so any selection state in the view model is cleared either way.
     */
    private fun onDeleteConversationCancelled() =
        DialogInterface.OnClickListener { _, _ ->
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    CLASS_NAME,
                    "showDeleteConversationConfirmation"
                ), "MESSAGE",
                "Cancel button pressed"
            )
            if (viewModel?.isSelectionModeEnabled?.get() == true) {
                mThreadDeleteViewKt?.let { hideDeleteActionBarView(it) }
            }
            viewModel?.cancelDeleteMode()
        }

    /**
     * Records the tab, then for 0 or 1 updates the switch background, restarts the load-state
     * collector for that list and moves the scroll observer to it. Other values are only stored.
     * Runs on each tab selection and on each onResume.
     */
    private fun refreshSwitchVisibility(i: Int) {
        mSwitchType = i
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "refreshSwitchVisibility"),
            TAG,
            "Switch: $mSwitchType"
        )
        if (i == 0) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    CLASS_NAME,
                    "refreshSwitchVisibility"
                ), TAG,
                "Internal conversation list count = ${mInternalConversationAdapter.itemCount}"
            )
            // Both tabs pass the same two drawables; only the last flag differs, false for
            // internal and true for external.
            binding?.switchView?.setCenterBackground(2131232036, 2131232037, false)
            checkInternalConversationsLoadState()
            initScrollListener(0)
        } else if (i == 1) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    CLASS_NAME,
                    "refreshSwitchVisibility"
                ), TAG,
                "External conversations list count = ${mExternalConversationAdapter.itemCount}"
            )
            binding?.switchView?.setCenterBackground(2131232036, 2131232037, true)
            checkExternalConversationsLoadState()
            initScrollListener(1)

        }
    }

    /**
     * If actionBar is null, nothing is hidden. The view model's delete-mode state is not changed
     * here, so callers that leave delete mode also call cancelDeleteMode themselves.
     */
    internal fun hideDeleteActionBarView(view: ThreadDeleteViewKt) {
        view.actionBar?.hide()
    }


}
