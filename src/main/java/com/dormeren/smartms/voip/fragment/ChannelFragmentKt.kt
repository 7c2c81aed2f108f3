/*
 * Shows the VoIP channel list with favourites split from the other channels, plus a debounced text
 * search, and drives the bottom-bar icons from the view model's state flows. A full load goes
 * getAllVoipChannels → view-model callback → handleVoipChannelsLoaded → updateChannelLists →
 * adapter.submitList. A search goes through displaySearchView's callback flow, a one-second
 * debounce and handleSearch into the same updateChannelLists. mSearchContent and mIsInSearchMode
 * are the shared state that decides whether a refresh reruns the search and which empty-list
 * message appears. The view model must be set in onCreateView before onViewCreated uses it, and
 * the binding and adapter are dropped in onDestroyView.
 */
package com.dormeren.smartms.voip.fragment

import app.util.CommonUtil
import app.util.UiHelpers
import app.util.LanguageUtil
import app.util.Side
import app.util.SidePaddingListener
import androidx.lifecycle.ViewModelProvider
import lifecycle.collectLifecycleFlow as collectWithLifecycle
import app.settings.BaseFragment2
import dialogs.DialogHelper
import app.dialog.ProgressDialogs
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.ui.view.BaseSearchView
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.ui.view.SearchViewListener
import com.dormeren.smartms.voip.adapter.VoipChannelAdapter
import com.dormeren.smartms.voip.util.sortedByChannelName
import com.dormeren.smartms.voip.view.VoipChannelItemUIFlow
import com.dormeren.smartms.voip.viewmodel.VoipChannelListViewModel
import app.contact.ui2.AdapterSelector
import app.util3.AppHelper
import app.databinding.VoipBottomBarBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose

class ChannelFragmentKt @JvmOverloads constructor(
        private val canRegisterBackPressCallBackLocally: Boolean = false
) : BaseFragment2() {

    /**
     * Created in initView and handed to the adapter in initAdapter, so initView has to run before
     * initAdapter.
     */
    var selector: AdapterSelector? = null

    /**
     * Last search text after the debounce. Empty means no search is active, so refreshChannelList
     * reloads the full list. cancelSearch resets it to empty.
     */
    private var mSearchContent = ""
    /**
     * Job that collects the debounced search flow. Cancelling it ends the callbackFlow and runs
     * its awaitClose block, which detaches the search listener.
     */
    private var mJobTypingText: Job? = null

    private var mBaseSearchView: BaseSearchView? = null
    /**
     * Set only when the search view is really placed in the action bar. It stops displaySearchView
     * from opening a second search and picks the empty-list message in updateChannelLists.
     */
    private var mIsInSearchMode: Boolean = false

    private var allChannelAdapter: VoipChannelAdapter? = null

    /**
     * Nulled in onDestroyView. Every access goes through the nullable binding, so callbacks that
     * arrive after the view is gone do nothing.
     */
    private var _binding: VoipBottomBarBinding? = null
    private val binding: VoipBottomBarBinding?
        get() = _binding
    /**
     * Kept so that a second activation dialog is not stacked on one that is still showing.
     */
    private var directModeDialog: AlertDialog? = null
    /**
     * Set in onCreateView. onDestroy checks isInitialized because the view may never have been
     * created.
     */
    private lateinit var viewModel: VoipChannelListViewModel

    /**
     * Method references stored once as fields and handed to the adapter in initAdapter.
     */
    private val onChannelClick: (STWVoipChannel) -> Unit = ::onChannelClickAction
    private val onChannelLongClick: (STWVoipChannel) -> Unit = ::onChannelLongClickAction
    private val onEmergencyButtonClick: (STWVoipChannel) -> Unit = ::onEmergencyButtonAction
    private val toggleChannelButtonClick: (STWVoipChannel, Boolean, ConfirmationCallback) -> Unit =
        ::onToggleChannelButtonClick

    /**
     * Created disabled and enabled only while the search view is open, so Back closes the search
     * instead of doing the default action. It is added by requestBackPressCallBack and removed by
     * unregisterToBackPressedCallback.
     */
    private val onBackInvokedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            cancelSearch()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = VoipBottomBarBinding.inflate(inflater, container, false)
        // ViewModelProvider(this) scopes the view model to this fragment rather than to the
        // activity.
        viewModel = ViewModelProvider(this).get(VoipChannelListViewModel::class.java)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: initView creates the selector that initAdapter reads, and the adapter
        // exists before initObservers triggers the first load.
        initView()
        initAdapter()

        initObservers()
        // The AppHelper instance is built from the view model and activity and is not stored.
        AppHelper(viewModel, requireActivity())
        applyEdgePadding()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The view model returns whether a change started. Only then is the progress dialog shown, and
     * the view model closes it later by calling onDirectModeDeactivated.
     */
    private fun activateDeactivateDirectMode() {
        viewModel.activateDeactivateDirectMode(::onDirectModeDeactivated).also {
            if (it) {
                ProgressDialogs.show(activity, "", "", false)
            }
        }
    }

    private fun onDirectModeDeactivated() {
        ProgressDialogs.dismiss(activity)
    }

    /**
     * Also called from onConfigurationChanged, because the system-bar insets change with rotation.
     * The status-button side listener is installed only on API 35 and above. The 18 dp margin
     * becomes pixels by multiplying by the density, e.g. 18 × 2.0 = 36 px. Right-to-left locales
     * use the left side.
     */
    private fun applyEdgePadding() {
        val requireContext = requireContext()
        val systemBarsPadding = UiHelpers.getSystemInsets(requireContext)
        UiHelpers.applySystemBarPaddingToAll(binding?.primaryText, binding?.secondaryText, binding?.bottomBar)

        binding?.statusButton?.let { statusButton ->
            val dir = if (LanguageUtil.isRightToLeftLocale()) Side.LEFT else Side.RIGHT
            val margin18dp = (18 * requireContext().resources.displayMetrics.density)
            if (Build.VERSION.SDK_INT >= 35) {
                ViewCompat.setOnApplyWindowInsetsListener(statusButton, SidePaddingListener(dir, margin18dp.toInt()))
            }
        }

        // Copies the left and right system-bar insets into the list's margins, e.g. a navigation
        // bar on the right in landscape. The cast needs the list's parent to use RelativeLayout
        // params. Assigning layoutParams back makes the new margins apply.
        binding?.callList?.let { callList ->
            val layoutParams = binding?.callList?.layoutParams as RelativeLayout.LayoutParams?
            layoutParams?.apply {
                rightMargin = systemBarsPadding.right
                leftMargin = systemBarsPadding.left
            }
            callList.layoutParams = layoutParams
        }
    }

    /**
     * The favourite and search icons show only for a non-empty list, and the favourite icon is
     * greyed out while direct mode is active. Only full loads call this, not search results, so an
     * empty search keeps the search icon.
     */
    private fun bottomBarIconVisibility(channelList: List<STWVoipChannel>?) {
        if(channelList != null && channelList.isNotEmpty()) {
            binding?.bottomBar?.visibilityFavoriteChannelIcon(true)
            binding?.bottomBar?.enableFavoriteIcon(!viewModel.isDirectModeActive.value)
            binding?.bottomBar?.visibilitySearchIcon(true)
        } else {
            binding?.bottomBar?.visibilityFavoriteChannelIcon(false)
            binding?.bottomBar?.visibilitySearchIcon(false)
        }
    }

    private fun displaySearchView() {
        // Guard against building a second search view and a second flow while one is already open.
        if (mBaseSearchView?.visibility == View.VISIBLE || mIsInSearchMode) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "displaySearchView"), LOG_MODULE, "searchView is visible")
            return
        }
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "displaySearchView"), LOG_MODULE, "display searchView")

        // The producer block runs only once the launched job starts collecting. Each text change
        // is pushed with trySend and consumed through the debounce below.
        val events = callbackFlow {
            val searchListener: SearchViewListener = object : SearchViewListener {
                override fun onViewHidden() {
                    // do nothing
                }

                override fun onSearchBackPressed() {
                    cancelSearch()
                }

                override fun onTextSearchChanged(content: String) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "displaySearchView"),
                        LOG_MODULE,
                        "onTextSearchChanged : content = $content"
                    )
                    trySend(content)
                }
            }
            val activityHost = (activity as AppCompatActivity?)
            activityHost?.supportActionBar?.let { ab ->
                if (!resources.getBoolean(R.bool.isTablet)) {
                    mBaseSearchView = activity?.let { activity -> BaseSearchView(activity) }

                    ab.setCustomView(
                        mBaseSearchView, ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT
                        )
                    )
                    ab.show()
                    ab.invalidateOptionsMenu()
                    mBaseSearchView?.openSearch()
                    updateBackPressedCallBackEnabled(true)
                    mBaseSearchView?.setHintLabel(
                        getString(R.string.hint_label_search_in_channel_list)
                    )
                    mIsInSearchMode = true
                }
            }

            mBaseSearchView?.setSearchListener(searchListener)

            // Keeps the producer alive until the collecting job is cancelled, then removes the
            // listener so text changes stop feeding a closed channel.
            awaitClose {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "displaySearchView"), LOG_MODULE, "awaitClose")
                mBaseSearchView?.setSearchListener(null)
            }
        }
        // Cancels any earlier collector before starting a new one, so only one search pipeline
        // runs.
        mJobTypingText?.cancel()
        mJobTypingText = lifecycleScope.launch {
            // debounce(1000) emits only after one second with no new text. Typing "a", "ab", "abc"
            // quickly gives a single search for "abc".
            events.debounce(1000).collect { handleSearch(it) }
        }
    }

    /**
     * Asks for the unfiltered list with an empty query and this lifecycle, with the result going
     * to handleVoipChannelsLoaded. Nothing happens while the fragment has no context.
     */
    private fun getAllVoipChannels() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "getAllVoipChannels"), LOG_MODULE, "request for channels lists ")
        context?.let {
            viewModel.getAllVoipChannelsAsFlow(it, "", lifecycle, ::handleVoipChannelsLoaded)
        }
    }

    private fun handleVoipChannelsLoaded(channelList: List<STWVoipChannel>?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "getAllVoipChannels"),
            LOG_MODULE,
            "channelList = ${channelList?.size} "
        )

        bottomBarIconVisibility(channelList)
        updateChannelLists(channelList)
    }

    /**
     * Supplied to the adapter for each item; gives null while the fragment is detached.
     */
    private fun getChannelConnectedUIFlow(channel: STWVoipChannel): VoipChannelItemUIFlow? =
        context?.let { viewModel.getChannelUIFlow(it, channel, parentFragmentManager) }

    /**
     * Storing the text lets refreshChannelList rerun the same search. requireContext throws if the
     * fragment is detached.
     */
    private fun handleSearch(content: String) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "handleSearch"), LOG_MODULE, "search for : $content ")
        mSearchContent = content
        viewModel.searchChannels(requireContext(), content, lifecycle, ::onSearchResultsReceived)
    }

    /**
     * Hides the empty message first. A null result leaves the list and message as they are. A
     * non-null result, even an empty one, goes to updateChannelLists, which shows the
     * search-specific empty message again.
     */
    private fun onSearchResultsReceived(channelList: List<STWVoipChannel>?) {
        binding?.primaryText?.visibility = View.GONE

        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "handleSearch"),
            LOG_MODULE,
            "search company contact result size = ${channelList?.size} "
        )

        channelList?.let { updateChannelLists(it) }
    }

    /**
     * Wires the stored click callbacks and the per-item UI-flow provider into a new adapter, then
     * attaches it to the list with a vertical layout and dividers.
     */
    private fun initAdapter() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initAdapter"), LOG_MODULE, "initialise the adapter")

        allChannelAdapter = VoipChannelAdapter(requireContext(), selector).apply {
            this.voipChannelClick = onChannelClick
            this.voipChannelLongClick = onChannelLongClick
            this.emergencyButtonClick = onEmergencyButtonClick
            this.toggleChannelButtonClick = this@ChannelFragmentKt.toggleChannelButtonClick
            this.getChannelConnectedUIFlow = this@ChannelFragmentKt::getChannelConnectedUIFlow
        }

        binding?.callList?.adapter = allChannelAdapter
        binding?.callList?.setHasFixedSize(true)
        binding?.callList?.layoutManager = LinearLayoutManager(activity)
        binding?.callList?.addItemDecoration(
            DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL
            )
        )
    }

    /**
     * Starts the first load, then subscribes to the state flows. Each collector combines its new
     * value with the current .value of the related flags, because those flags change on their own.
     * For example, the RenvaVel icon appears only when both allowed flags are true, and its count
     * is the request list size.
     */
    private fun initObservers() {
        getAllVoipChannels()
        viewModel.subscribeForVisitorChannelChanges(viewLifecycleOwner, ::refreshChannelListAction)
        collectWithLifecycle(viewModel.renvaVelRequestReceivedList) { renvaVelRequestList ->
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "initObservers"),
                LOG_MODULE,
                "size of  list renvaVelRequest =  ${renvaVelRequestList.size} "

            )
            binding?.bottomBar?.handelRenvaVelRequestIconVisibility(
                viewModel.isChannelRenvaVelAllowed.value && viewModel.isRenvaVelAllowed.value,
                renvaVelRequestList.size
            )
        }

        // The direct-mode icon depends on both "allowed" and "active", so this collector and the
        // next one each read the other flag's current value.
        collectWithLifecycle(viewModel.isDirectModeAllowed) { directModeAllowed ->
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "initObservers"),
                LOG_MODULE,
                "isDirectModeAllowed =  $directModeAllowed"

            )
            binding?.bottomBar?.handelDirectModeIconVisibility(
                directModeAllowed,
                viewModel.isDirectModeActive.value
            )
        }

        collectWithLifecycle(viewModel.isDirectModeActive) { isActive ->
            binding?.bottomBar?.handelDirectModeIconVisibility(
                viewModel.isDirectModeAllowed.value, isActive
            )
            // While direct mode is active the favourite icon is disabled, the same as in
            // bottomBarIconVisibility.
            binding?.bottomBar?.enableFavoriteIcon(!isActive)
        }

        collectWithLifecycle(viewModel.isChannelRenvaVelAllowed) { visitorRenvaVelAllowed ->
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "initObservers"),
                LOG_MODULE,
                "isChannelRenvaVelAllowed =  $visitorRenvaVelAllowed"
            )

            binding?.bottomBar?.handelRenvaVelRequestIconVisibility(
                visitorRenvaVelAllowed && viewModel.isRenvaVelAllowed.value,
                viewModel.renvaVelRequestReceivedList.value.size
            )
        }

        collectWithLifecycle(viewModel.isRenvaVelAllowed) { renvaVelAllowed ->
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "initObservers"),
                LOG_MODULE,
                "isRenvaVelAllowed =  $renvaVelAllowed"
            )
            binding?.bottomBar?.handelRenvaVelRequestIconVisibility(
                viewModel.isChannelRenvaVelAllowed.value && renvaVelAllowed,
                viewModel.renvaVelRequestReceivedList.value.size
            )
        }

    }

    private fun refreshChannelListAction() {
        refreshChannelList()
    }

    private fun onChannelClickAction(selectedChannel: STWVoipChannel) {
        context?.let {
            viewModel.handleChannelClick(it, selectedChannel)
        }
    }

    private fun onChannelLongClickAction(selectedChannel: STWVoipChannel) {
        viewModel.handleChannelLongClick(selectedChannel)
    }

    private fun onEmergencyButtonAction(selectedChannel: STWVoipChannel) {
        viewModel.updateCallParameter(selectedChannel.channelSessionId.toString())
    }

    /**
     * Runs when a visitor-channel change is reported. With mSearchContent "ops" it reruns the
     * search for "ops" instead of replacing the results with the full list.
     */
    private fun refreshChannelList() {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "refreshChannelList"), LOG_MODULE, "refresh the Channel List , mSearchContent $mSearchContent")
        if (mSearchContent.isEmpty()) {
            getAllVoipChannels()
        } else {
            handleSearch(mSearchContent)
        }
    }

    /**
     * Opens only when no earlier dialog is showing. The positive button calls
     * activateDeactivateDirectMode, and the negative button has no listener.
     */
    private fun showActivateDirectModeDialog() {
        context?.let { c ->
            if (directModeDialog == null || directModeDialog?.isShowing == false) {
                directModeDialog = DialogHelper.showDialog(
                    c,
                    R.string.title_activate_direct_mode,
                    R.string.description_activate_direct_mode,
                    R.string.positive_button_activate_direct_mode,
                    R.string.negative_button_activate_direct_mode,
                    true,
                    { _: DialogInterface?, _: Int -> activateDeactivateDirectMode() }, null
                )
            }
        }
    }

    /**
     * Drops favourites with a null display name, then sorts by name. The stable sortedByDescending
     * then moves auto-connection channels first while keeping name order in each group. Example:
     * B(auto), A, C(auto) → A, B, C → B, C, A.
     */
    private fun sortedFavoriteList(favoriteChannelList: List<STWVoipChannel>): List<STWVoipChannel> =
        buildList<STWVoipChannel> {
            favoriteChannelList.forEach {
                if (it.channelDisplayName != null) {
                    add(it)
                }
            }
        }.sortedByChannelName().sortedByDescending { it.isChannelAutoConnection }

    /**
     * connect=true connects and false disconnects. The session id is passed as a string, and the
     * callback goes on to the view model. Nothing is sent while the fragment has no context.
     */
    private fun onToggleChannelButtonClick(
        selectedChannel: STWVoipChannel,
        connect: Boolean,
        callBack: ConfirmationCallback
    ) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "toggleChannelButtonClick"), LOG_MODULE, "click on switch channel button =  $connect")
        if (connect) {
            context?.let { viewModel.connectToChannel(it, selectedChannel.channelSessionId.toString(), selectedChannel.isVisitorChannel, callBack) }
        } else {
            context?.let {
                viewModel.disconnectFromChannel(
                    context = it,
                    channelSessionId = selectedChannel.channelSessionId.toString(),
                    isVisitorChannel = selectedChannel.isVisitorChannel,
                    channelName = selectedChannel.channelDisplayName,
                    callBack = callBack
                )
            }
        }
    }

    private fun updateBackPressedCallBackEnabled(isEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "updateBackPressedCallBackEnabled"), LOG_MODULE, "isEnabled: $isEnabled")
        onBackInvokedCallback.isEnabled = isEnabled
    }

    /**
     * Splits the channels by isFavoriteChannel. The others keep their incoming order and only the
     * favourites are sorted. Five channels with two favourites become submitList(three others, two
     * sorted favourites). A null or empty list clears the adapter.
     */
    private fun updateChannelLists(channelList: List<STWVoipChannel>?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "updateChannelLists"),
            LOG_MODULE,
            "update channel lists : favorite and others "
        )
        if (channelList.isNullOrEmpty().not()) {
            val otherChannelsList = mutableListOf<STWVoipChannel>()
            val favoriteChannelList = mutableListOf<STWVoipChannel>()

            channelList?.forEach {
                if (it.isFavoriteChannel) {
                    favoriteChannelList.add(it)
                } else {
                    otherChannelsList.add(it)
                }
            }

            val sortedFavoriteList = sortedFavoriteList(favoriteChannelList)

            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "updateChannelLists"),
                LOG_MODULE,
                "other channels size = ${otherChannelsList.size}  / favorite channels size = ${sortedFavoriteList.size}"
            )

            allChannelAdapter?.submitList(otherChannelsList, sortedFavoriteList)
        } else {
            allChannelAdapter?.submitList(null)
        }

        // With no channels, the message reads "no channel for this search" while mIsInSearchMode
        // is true, and the generic empty text otherwise.
        if (channelList != null && channelList.isEmpty().not()) {
            binding?.primaryText?.visibility = View.GONE
        } else {
            binding?.primaryText?.visibility = View.VISIBLE
            val listEmptyStringId =
                if (mIsInSearchMode) R.string.no_channel_for_this_search else R.string.list_channel_empty
            binding?.primaryText?.text = resources.getString(listEmptyStringId)
        }
    }

    /**
     * Clears the search text first so that later refreshes load the full list. Cancelling the job
     * ends the flow and detaches the listener. The method then disables the Back override, hides
     * the action bar and keyboard, leaves search mode before asking for the full list again, and
     * is also used as the Back handler.
     */
    internal fun cancelSearch() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "cancelSearch"), LOG_MODULE, "Cancel search")
        mSearchContent = ""

        mJobTypingText?.let {
            if (it.isActive) {
                it.cancel()
            }
            mJobTypingText = null
        }
        mBaseSearchView?.hideSearch()
        updateBackPressedCallBackEnabled(false)
        (activity as AppCompatActivity?)?.supportActionBar?.hide()

        activity?.apply { CommonUtil.hideKeyboard(this) }
        mIsInSearchMode = false
        getAllVoipChannels()
    }

    override fun getFragmentType(): Int = 1

    /**
     * Routes the four bottom-bar buttons to their handlers; needs the binding to exist.
     */
    override fun initEvent() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initEvent"), LOG_MODULE, "initialise events")

        binding?.bottomBar?.searchButtonClicked = { onSearchButtonClick() }
        binding?.bottomBar?.favoriteButtonClicked = { onFavoriteButtonClick() }
        binding?.bottomBar?.renvaVelRequestButtonClicked = { onRenvaVelRequestButtonClick() }
        binding?.bottomBar?.directModeButtonClicked = { onDirectModeButtonClick() }
    }

    private fun onSearchButtonClick() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "handleClick"), LOG_MODULE, "click on search button")
        displaySearchView()
    }

    private fun onFavoriteButtonClick() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "handleClick"), LOG_MODULE, "click on favorite button")
        // Forwards the click only when the adapter holds at least one item.
        if (allChannelAdapter?.itemCount!! > 0) {
            viewModel.handleFavoriteChannelClick(requireContext())
        }
    }

    private fun onRenvaVelRequestButtonClick() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "handleClick"), LOG_MODULE, "click on renvaVelRequest button")

        context?.let { viewModel.displayRenvaVelRequestReceived(it) }
    }

    /**
     * Turning direct mode on asks for confirmation through the dialog. Turning it off happens
     * straight away without a dialog.
     */
    private fun onDirectModeButtonClick() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "handleClick"), LOG_MODULE, "click on direct button button")

        context?.let {
            if (!viewModel.isDirectModeActive.value) {
                showActivateDirectModeDialog()
            } else {
                activateDeactivateDirectMode()
            }
        }
    }

    /**
     * Gives the base class the status button and creates a new selector each time, before
     * initAdapter uses it.
     */
    override fun initView() {
        mOperationStatusButton = binding?.statusButton
        selector = AdapterSelector()
    }

    /**
     * Closes the search only when the search view is visible; the return value still comes from
     * the base class.
     */
    override fun onCancelSearch(): Boolean {
        if (mBaseSearchView?.visibility == View.VISIBLE) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "cancelSearch"),
                LOG_MODULE,
                "Search view is displayed so =>  cancel search"
            )
            cancelSearch()
        }
        return super.onCancelSearch()
    }

    /**
     * Clears the BLE accessory listener only if onCreateView ever set the view model.
     */
    override fun onDestroy() {
        if (::viewModel.isInitialized) {
            viewModel.clearBLEAccessoryListener()
        }
        super.onDestroy()
    }

    /**
     * Opens the search on the search key. displaySearchView's guard makes repeated presses do
     * nothing.
     */
    override fun onSearchKeyPressed(): Boolean {
        displaySearchView()
        return super.onSearchKeyPressed()
    }

    /**
     * Drops the binding and adapter so the fragment holds no references into the destroyed view
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        allChannelAdapter = null
    }

    override fun onPause() {
        super.onPause()
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "onPause"),
            LOG_MODULE,
            "canRegisterBackPressCallBackLocally: $canRegisterBackPressCallBackLocally"
        )
        // When the flag is false, this fragment neither adds nor removes the callback in onResume
        // and onPause.
        if (canRegisterBackPressCallBackLocally) {
            unregisterToBackPressedCallback()
        }
    }

    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "onResume"),
            LOG_MODULE,
            "canRegisterBackPressCallBackLocally: $canRegisterBackPressCallBackLocally"
        )
        if (canRegisterBackPressCallBackLocally) {
            registerToBacKPressedCallback()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyEdgePadding()
    }

    /**
     * Added without a lifecycle owner, so the callback stays registered until remove() is called
     * in unregisterToBackPressedCallback.
     */
    override fun requestBackPressCallBack() {
        activity?.onBackPressedDispatcher?.addCallback(onBackInvokedCallback)
    }

    override fun unregisterToBackPressedCallback() {
        onBackInvokedCallback.remove()
    }

    companion object {
        private const val TAG = "ChannelFragmentKt"
        private const val LOG_MODULE = "VOIP|VOIP_Channel"
    }

    /**
     * Switches both the scrollbar and the list's scrollingEnabled property; does nothing without a
     * view.
     */
    fun setScrollEnabled(isEnabled: Boolean) {
        binding?.callList?.let {
            it.isVerticalScrollBarEnabled = isEnabled
            it.scrollingEnabled = isEnabled
        }
    }
}
