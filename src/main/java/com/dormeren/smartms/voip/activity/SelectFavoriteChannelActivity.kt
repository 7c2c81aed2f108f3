/*
 * Lets the user choose favorite VoIP channels from a list and saves the choice through
 * SelectedFavoriteChannelViewModel, closing the screen once the save succeeds. onCreate builds the
 * views, creates the AdapterSelector and adapter, then asks the view model for channels;
 * onVoipChannelsLoaded splits them into favorites and others, seeds the selection once, and pushes
 * both lists to the adapter. The selection holds channel session ids, capped at 20 and closed to
 * visitor channels, and every change updates the toolbar count and enables the save icon only when
 * the selection differs from the saved favorites. Opening search turns search-view typing into a
 * flow that waits for a one-second pause, and mSearchContent decides whether the adapter shows
 * filtered results or the full split. A back callback is enabled only while searching, so back
 * first closes the search and reloads the channels, and otherwise leaves the screen as usual.
 */
package com.dormeren.smartms.voip.activity

import com.dormeren.smartms.R

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.ui.view.SearchViewListener
import com.dormeren.smartms.voip.adapter.VoipChannelAdapter
import com.dormeren.smartms.voip.util.sortedByChannelName
import com.dormeren.smartms.voip.view.VoipChannelItemUIFlow
import com.dormeren.smartms.voip.viewmodel.SelectedFavoriteChannelViewModel
import app.databinding.ContactSelectionBinding
import events.MainEvent
import app.res.DrawableLoader
import lifecycle.collectLifecycleFlow
import app.contact.ui2.AdapterSelector
import app.util.CommonUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Holds the channel list, the selection and the search state shared by the loading, search and
 * save paths.
 */
class SelectFavoriteChannelActivity : BaseActivity() {

    private val viewModel: SelectedFavoriteChannelViewModel by viewModels()
    private lateinit var allChannelAdapter: VoipChannelAdapter
    /**
     * Last non-empty list from the view model, read by search filtering, canEditChannel, the
     * pruning step and the removed-id list built on save.
     */
    private var mVoipChannels: List<STWVoipChannel> = emptyList()
    /**
     * Becomes true the first time a loaded list contains favorites, so later reloads keep the
     * user's unsaved selection instead of resetting it.
     */
    private var initSelectedFavChannel = false
    /**
     * Empty means selector mode; any other value makes handleSubmitData filter by display name.
     */
    private var mSearchContent: String = ""
    /**
     * Job collecting the debounced search text; cancelling it ends the callbackFlow and runs its
     * awaitClose block.
     */
    private var mJobTypingText: Job? = null
    lateinit var binding: ContactSelectionBinding
    /**
     * Stays null until prepareSelector runs; its items are channel session ids.
     */
    private var mSelector: AdapterSelector? = null

    /**
     * Adapter callbacks below forward straight to the view model, passing this activity where the
     * view model needs it.
     */
    private val onChannelClick: (channel: STWVoipChannel) -> Unit = { channel ->
        viewModel.handleChannelClick(this, channel)
    }
    private val onChannelLongClick: (channel: STWVoipChannel) -> Unit = { channel ->
        viewModel.handleChannelLongClick(channel)
    }

    private val onEmergencyButtonClick: (channel: STWVoipChannel) -> Unit = { channel ->
        viewModel.updateCallParameter(channel.channelSessionId.toString())
    }

    /**
     * A checked switch connects to the channel and an unchecked one disconnects; the
     * ConfirmationCallback is handed to the view model unchanged.
     */
    private val toggleChannelButtonClick: (channel: STWVoipChannel, isChecked: Boolean, toggleCallBack: ConfirmationCallback) -> Unit =
        { channel, isChecked, toggleCallBack ->
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "toggleChannelButtonClick"), "VOIP|VOIP_Channel", "click on switch channel button =  $isChecked"
            )
            if (isChecked) {
                viewModel.connectToChannel(this, channel.channelSessionId.toString(), channel.isVisitorChannel, toggleCallBack)
            } else {
                viewModel.disconnectFromChannel(
                    this,
                    channel.channelSessionId.toString(),
                    channel.isVisitorChannel,
                    channel.channelDisplayName,
                    toggleCallBack
                )
            }
        }


    /**
     * Created disabled, so back presses get the default handling until displaySearchView enables
     * it and cancelSearch disables it again.
     */
    private val onBackInvokedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleOnBackPressed"), "VOIP|VOIP_Channel", "handle back pressed")
            backPressed()
        }
    }


    /**
     * Gives the adapter a way to fetch the UI flow of a connected channel item through the view
     * model.
     */
    private fun getChannelConnectedUIFlow(stwVoipChannel: STWVoipChannel): VoipChannelItemUIFlow? =
        viewModel.getChannelUIFlow(this, stwVoipChannel, this.supportFragmentManager)


    private fun getAllVoipChannels() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "getAllVoipChannels"), "VOIP|VOIP_Channel", "get all voip channel ")
        // Results arrive in onVoipChannelsLoaded; the activity's lifecycle is passed along with
        // the callback.
        viewModel.getAllVoipChannelsAsFlow(this, "", lifecycle, ::onVoipChannelsLoaded)
    }

    /**
     * A null or empty list closes the screen. Otherwise, for channels 1 (favorite), 2 and 3
     * (favorite), favorites is [1, 3], others is [2], and on the first load that finds favorites
     * the selection becomes [1, 3].
     */
    private fun onVoipChannelsLoaded(channelList: List<STWVoipChannel>?) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "getAllVoipChannels"), "VOIP|VOIP_Channel", "before filter channel list size = ${channelList?.size} ")
        if (!channelList.isNullOrEmpty()) {
            mVoipChannels = channelList
            val others = mutableListOf<STWVoipChannel>()
            val favorites = mutableListOf<STWVoipChannel>()
            channelList.forEach {
                if (it.isFavoriteChannel) {
                    favorites.add(it)
                } else {
                    others.add(it)
                }
            }
            if (favorites.isNotEmpty()) {
                STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "getAllVoipChannels"), "VOIP|VOIP_Channel", "favorites is not empty")

                // if this is the first time we display the  list of the channel
                if (!initSelectedFavChannel) {
                    initSelectedFavChannel = true

                    // init selector with current favorites
                    mSelector?.items = favorites.mapNotNull { it.channelSessionId }.toMutableList()
                }
            }

            // Only when a selection exists: drop ids that vanished from the new list, then refresh
            // the count, title and save icon.
            mSelector?.items?.let {
                deleteSelectedChannelsRemovedFromCug()
                refreshSelectedChannelView(it.size)
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "getAllVoipChannels"),
                "VOIP|VOIP_Channel",
                "mSelector = ${mSelector?.items?.size} & initSelectedFavChannel = $initSelectedFavChannel" +
                        " channelList = ${channelList.size}other = ${others.size}favorites = ${favorites.size} "
            )

            // Favorites go through sortedFavoriteList while others keep the order they came in.
            handleSubmitData(others, sortedFavoriteList(favorites))
        } else {
            this.finish()
        }
    }

    override fun onMainEventReceived(event: MainEvent) {}

    /**
     * Only success closes the screen; after an error the activity stays open with the selection as
     * it was.
     */
    private fun onSaveFavoriteResult(result: ApiResult<*>) {
        when (result) {
            is ApiResult.Success -> {
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "saveFavorite"), "VOIP|VOIP_Channel", "Save favorite contacts success")
                finish()
            }

            is ApiResult.Error -> {
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "saveFavorite"), "VOIP|VOIP_Channel", "Save favorite contacts failed")
            }
        }
    }

    /**
     * Selected ids are the Long items of the selector; every known channel id not selected goes in
     * the removed list. With channels 1, 2, 3 and selection [1, 3], removed is [2]; with no
     * selection, all three are removed.
     */
    private fun handleActionDone() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "handleActionDone"), "VOIP|VOIP_Channel", "Confirm selected / unselected favorite channels")
        val selectedChannelsId = if (mSelector?.items.isNullOrEmpty()) emptyList() else mSelector?.items!!.filterIsInstance<Long>()
        val removedChannelsId = mutableListOf<Long>()
        if (selectedChannelsId.isNotEmpty()) {
            mVoipChannels.filter { !selectedChannelsId.contains(it.channelSessionId) && it.channelSessionId != null }
                .forEach { removedChannelsId.add(it.channelSessionId!!) }
        } else {
            mVoipChannels.filter { it.channelSessionId != null }.forEach { removedChannelsId.add(it.channelSessionId!!) }
        }
        viewModel.updateFavoriteChannel(this, selectedChannelsId, removedChannelsId, ::onSaveFavoriteResult)
    }


    /**
     * In search mode both arguments are ignored and the lists are rebuilt from mVoipChannels by
     * case-insensitive match on display name, so "ops" matches "Ops Team" and "devops" while
     * channels without a name never match.
     */
    private fun handleSubmitData(others: List<STWVoipChannel>?, favorites: List<STWVoipChannel>?) {
        if (mSearchContent.isNotEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleSubmitData"), "VOIP|VOIP_Channel", "SEARCH MODE , search content  = $mSearchContent")
            val searchedList = mVoipChannels.filter { channel -> channel.channelDisplayName?.contains(mSearchContent, true) ?: false }
            val favoriteList: List<STWVoipChannel> = searchedList.filter { it.isFavoriteChannel }
            val otherList: List<STWVoipChannel> = searchedList.filter { it.isFavoriteChannel.not() }
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "handleSubmitData"),
                "VOIP|VOIP_Channel",
                "favorite list size  = ${favoriteList.size} , others size ${otherList.size}"
            )
            allChannelAdapter.submitList(otherList, sortedFavoriteList(favoriteList))
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleSubmitData"), "VOIP|VOIP_Channel", "MODE SELECTOR")

            allChannelAdapter.submitList(others, favorites)
        }
    }

    /**
     * prepareSelector must run first because the adapter receives mSelector when it is built.
     */
    private fun initAdapter() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initAdapter"), "VOIP|VOIP_Channel", "init adapter of select favorite channels  ")
        prepareSelector()
        allChannelAdapter = VoipChannelAdapter(this, mSelector)
        allChannelAdapter.voipChannelClick = onChannelClick
        allChannelAdapter.voipChannelLongClick = onChannelLongClick
        allChannelAdapter.emergencyButtonClick = onEmergencyButtonClick
        allChannelAdapter.toggleChannelButtonClick = toggleChannelButtonClick
        allChannelAdapter.getChannelConnectedUIFlow = ::getChannelConnectedUIFlow
        binding.contactList.adapter = allChannelAdapter
        binding.contactList.setHasFixedSize(true)
        binding.contactList.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        binding.contactList.addItemDecoration(dividerItemDecoration)
    }

    /**
     * The toolbar navigation button goes through the dispatcher, so during search it reaches
     * onBackInvokedCallback like the system back.
     */
    private fun initEvents() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initEvents"), "VOIP|VOIP_Channel", "init all events ")
        onBackPressedDispatcher.addCallback(this, onBackInvokedCallback)
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.bottomBar.favoriteButtonClicked = {
            onDoneFavoriteClicked()
        }
        binding.bottomBar.renvaVelRequestButtonClicked = {
            onRenvaVelRequestClicked()
        }
        binding.bottomBar.searchButtonClicked = {
            onSearchButtonClicked()
        }
    }

    private fun onDoneFavoriteClicked() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), "VOIP|VOIP_Channel", "onClickDone of favorite button ")
        // The keyboard is hidden before the save request starts.
        CommonUtil.hideKeyboard(this)
        handleActionDone()
    }

    private fun onRenvaVelRequestClicked() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initEvents"), "VOIP|VOIP_Channel", "onClickDone of renvaVelRequestButton ")
        viewModel.displayRenvaVelRequestReceived(this)
    }


    private fun onSearchButtonClicked() {
        displaySearchView()
    }


    /**
     * The request icon is visible only when both allow flags are true, and shows the size of the
     * received list. Each collector reads the other two values' current state, so a change to any
     * of them gives the same result.
     */
    private fun initObservers() {
        collectLifecycleFlow(viewModel.renvaVelRequestReceivedList) { list ->
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "initObservers"), "VOIP|VOIP_Channel", "size of  list renvaVelRequest =  ${list.size}"
            )
            val isVisible = viewModel.isChannelRenvaVelAllowed.value && viewModel.isRenvaVelAllowed.value
            binding.bottomBar.handelRenvaVelRequestIconVisibility(isVisible, list.size)
        }

        collectLifecycleFlow(viewModel.isChannelRenvaVelAllowed) { isAllowed ->
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initObservers"), "VOIP|VOIP_Channel", "isChannelRenvaVelAllowed =  $isAllowed")
            val isVisible = isAllowed && viewModel.isRenvaVelAllowed.value
            val size = viewModel.renvaVelRequestReceivedList.value.size
            binding.bottomBar.handelRenvaVelRequestIconVisibility(isVisible, size)
        }

        collectLifecycleFlow(viewModel.isRenvaVelAllowed) { isAllowed ->
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initObservers"), "VOIP|VOIP_Channel", "isRenvaVelAllowed =  $isAllowed")
            val isVisible = viewModel.isChannelRenvaVelAllowed.value && isAllowed
            val size = viewModel.renvaVelRequestReceivedList.value.size
            binding.bottomBar.handelRenvaVelRequestIconVisibility(isVisible, size)
        }
    }

    /**
     * Reuses the items of any earlier selector. selectionFilter assumes each item is a Long
     * session id and delegates to canEditChannel.
     */
    private fun prepareSelector() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "prepareSelector"), "VOIP|VOIP_Channel", "prepareSelector  ")
        mSelector = AdapterSelector(
            selectedItems = mSelector?.items,
            autoSwitch = true,
            onCountChanged = {
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "prepareSelector"), "VOIP|VOIP_Channel", "count =  $it  ")
                refreshSelectedChannelView(it)
            },
            selectionFilter = { canEditChannel(it as Long) }
        )
    }


    /**
     * A count of 0 hides the selected panel and restores the default title; any other count shows
     * a plural title and shows the panel only while search is hidden. mSelector must exist, as it
     * is dereferenced with !!.
     */
    private fun refreshSelectedChannelView(count: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "refreshSelectedChannelView"), "VOIP|VOIP_Channel", "count = $count , mSelector size ${mSelector?.items?.size}")
        if (count == 0) {
            binding.selectedContacts.visibility = View.GONE
            supportActionBar?.setTitle(R.string.menu_select_favorite_channel_title)
            setHomeAsUpIndicator()
        } else {
            val string = resources.getQuantityString(R.plurals.contact_list_title, count, count)
            supportActionBar?.title = string

            if (binding.searchView.visibility == View.GONE) {
                binding.selectedContacts.visibility = View.VISIBLE
                setHomeAsUpIndicator()
            }
            binding.selectedContacts.setSelectedCount(count, binding.selectedContacts.visibility)
        }
        // true when the selection differs from the saved favorites
        val selectedListAreFavorite: Boolean = mSelector?.items!!.filterIsInstance<Long>().sorted() !=
                mVoipChannels.filter { item -> item.isFavoriteChannel }.map { favorite -> favorite.channelSessionId }.sortedBy { it }
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "refreshSelectedChannelView"),
            "VOIP|VOIP_Channel",
            "FavoriteChannel ${mVoipChannels.filter { item -> item.isFavoriteChannel }.map { favorite -> favorite.channelSessionId }}" +
                    "mSelectedItems = ${mSelector?.items} // selectedListAreFavorite  =  $selectedListAreFavorite"
        )

        if (selectedListAreFavorite) {
            binding.bottomBar.enableFavoriteIcon(true)
        } else {
            binding.bottomBar.enableFavoriteIcon(false)
        }
    }


    /**
     * Puts the close drawable back as the up indicator after the title changes.
     */
    private fun setHomeAsUpIndicator() {
        val drawable = DrawableLoader.loadDrawable(this, R.drawable.ic_navigation_close_dark)
        supportActionBar?.setHomeAsUpIndicator(drawable)
    }


    /**
     * Search starts hidden, which refreshSelectedChannelView reads as not searching.
     */
    private fun setupToolBar() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "setupToolBar"), "VOIP|VOIP_Channel", "init tool bar data")
        setSupportActionBar(binding.toolbar)
        val drawable = DrawableLoader.loadDrawable(this, R.drawable.ic_navigation_close_dark)
        supportActionBar?.setHomeAsUpIndicator(drawable)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Set toolbar title
        supportActionBar?.setTitle(R.string.menu_select_favorite_channel_title)

        //  toolbar search view set up
        binding.searchView.hideSearch()
    }

    /**
     * Unnamed favorites are dropped, then names are sorted and a stable sort puts auto-connection
     * channels first, keeping name order inside each group. [B auto, A, C auto] becomes A, B, C
     * and then B, C, A.
     */
    private fun sortedFavoriteList(favoriteChannelList: List<STWVoipChannel>): List<STWVoipChannel> {
        return favoriteChannelList
            .filter { it.channelDisplayName != null }
            .sortedByChannelName()
            .sortedByDescending { it.isChannelAutoConnection ?: false }
    }

    // region search
    private fun displaySearchView() {
        // Returning while the search view is visible keeps a second typing flow from starting.
        if (binding.searchView.visibility == View.VISIBLE) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "displaySearchView"), "VOIP|VOIP_Channel", "searchView is visible")
            return
        }
        // The setup below runs when the flow is collected; until then no listener is attached.
        val typingFlow = callbackFlow {
            val listener = object : SearchViewListener {
                // Back inside the search view ends the search the same way a back press does.
                override fun onSearchBackPressed() {
                    cancelSearch()
                }

                override fun onTextSearchChanged(content: String) {
                    STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "displaySearchView"), "VOIP|VOIP_Channel", "onTextSearchChanged : content = $content")
                    // trySend does not suspend, so this listener callback never blocks.
                    trySend(content)
                }

                override fun onViewHidden() {}
            }
            // The selected-count panel is hidden for the whole search; cancelSearch brings it back
            // through refreshSelectedChannelView.
            binding.selectedContacts.visibility = View.GONE

            binding.searchView.openSearch()
            // From here on, back presses run backPressed instead of leaving the activity.
            updateOnBackPressedCallbackEnable(isEnabled = true)
            binding.searchView.setHintLabel(getString(R.string.menu_item_find_favorite))
            binding.searchView.setSearchListener(listener)

            // Runs when mJobTypingText is cancelled, detaching the listener so typing no longer
            // feeds a dead flow.
            awaitClose {
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "displaySearchView"), "VOIP|VOIP_Channel", "awaitClose")
                binding.searchView.setSearchListener(null)
            }
        }
        // Only text left unchanged for 1000 ms reaches handleSearch: typing "o", "op", "ops" in
        // quick succession gives a single search for "ops".
        mJobTypingText = lifecycleScope.launch { typingFlow.debounce(1000L).collect { handleSearch(it) } }
    }

    /**
     * Empty text rebuilds the selector-mode lists from the saved favorite flags, not from the
     * current selection; other text passes nulls because the search branch ignores them.
     */
    private fun handleSearch(content: String) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleSearch"), "VOIP|VOIP_Channel", "content = $content")
        mSearchContent = content
        if (content.isEmpty()) {
            handleSubmitData(mVoipChannels.filter { !it.isFavoriteChannel }, sortedFavoriteList(mVoipChannels.filter { it.isFavoriteChannel }))
        } else {
            handleSubmitData(null, null)
        }
    }

    private fun updateOnBackPressedCallbackEnable(isEnabled: Boolean) {
        onBackInvokedCallback.isEnabled = isEnabled
    }

    /**
     * Reached only while onBackInvokedCallback is enabled, meaning a search is open.
     */
    internal fun backPressed() {
        cancelSearch()
    }


    /*****
     *
     * Cancel search if it was running, restore the default list of contact
     *
     */
    internal fun cancelSearch() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "cancelSearch"), "VOIP|VOIP_Channel", "cancel Search ")
        // Cleared first so the reload below is handled in selector mode.
        mSearchContent = ""

        // cancel typing job
        mJobTypingText?.also { item ->
            if (item.isActive) item.cancel()
            // Cancelling the job triggers awaitClose, which removes the search listener.
            mJobTypingText = null
        }

        // reset search view UI
        binding.searchView.hideSearch()

        // Back presses now get the default handling again.
        updateOnBackPressedCallbackEnable(isEnabled = false)
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "cancelSearch"), "VOIP|VOIP_Channel", "mSelector size ${mSelector?.items}")

        // The reload goes through onVoipChannelsLoaded, which keeps the selection once
        // initSelectedFavChannel is true.
        getAllVoipChannels()

        // Refreshes at once with the current count, since the panel was hidden during the search.
        refreshSelectedChannelView(mSelector?.items?.size ?: 0)
    }
//endregion

    // region init view
    fun initView() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initView"), "VOIP|VOIP_Channel", "init view selector size = ${mSelector?.items?.size} ")
        // The save icon starts disabled until the selection differs from the saved favorites.
        binding.bottomBar.changeFavoriteChannelIcon()
        binding.bottomBar.enableFavoriteIcon(false)
        binding.bottomBar.handelDirectModeIconVisibility(visible = false, isDirectModeActive = false)
    }
    // endregion

    // region life Cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "onCreate"), "VOIP|VOIP_Channel", "Selected Favorite Channel activity is started")
        binding = ContactSelectionBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        initView()
        setupToolBar()
        // Must come before getAllVoipChannels, because the load callback uses allChannelAdapter
        // and mSelector.
        initAdapter()
        initEvents()
        getAllVoipChannels()
        initObservers()
    }
    //endregion

    //region update view
    fun setChannelListScrollEnabled(isEnabled: Boolean) {
        // Toggles both the scrollbar and the list's own scrolling flag.
        binding.contactList.isVerticalScrollBarEnabled = isEnabled
        binding.contactList.scrollingEnabled = isEnabled
    }

    /**
     * The toolbar, list and bottom bar are handed to BaseActivity as the views that get side
     * padding.
     */
    override fun sidePaddingViews(): MutableList<View> {
        return mutableListOf(binding.toolbar, binding.contactList, binding.bottomBar)
    }

    override fun getActivityType(): Int = 79


    /**
     * Drops selected ids with no matching channel in mVoipChannels: with selection [1, 5] and
     * channels 1, 2, 3 loaded, id 5 is removed.
     */
    private fun deleteSelectedChannelsRemovedFromCug() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "deleteSelectedChannelsRemovedFromCug"), "VOIP|VOIP_Channel", "delete the selected fav channels removed from the Cug")
        val idNeedToRemoveFromSelector =
            mSelector?.items?.filter { item ->
                mVoipChannels.none { it.channelSessionId == item }
            }?.toMutableList()
        if (!idNeedToRemoveFromSelector.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "getAllVoipChannels"), "VOIP|VOIP_Channel", "idNeedToRemoveFromSelector = $idNeedToRemoveFromSelector")
            mSelector?.items?.removeAll(idNeedToRemoveFromSelector)
        }
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "getAllVoipChannels"), "VOIP|VOIP_Channel", "mSelector = ${mSelector?.items?.size} ")

    }

    /**
     * single throws unless exactly one loaded channel has this id. Visitor channels are refused;
     * with 20 ids selected, tapping a selected id such as 7 is allowed so it can be deselected,
     * while tapping an unselected 8 is refused.
     */
    private fun canEditChannel(sessionId: Long): Boolean {
        val channel = mVoipChannels.single { it.channelSessionId == sessionId }
        val selectedChannel: List<Long>? = mSelector?.items?.filterIsInstance<Long>()
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "canEditChannel"),
            "VOIP|VOIP_Channel",
            "channel = ${channel.channelDisplayName} , selector size = ${mSelector?.items?.size} ," +
                    "visitor channel = ${channel.isVisitorChannel}"
        )
        if (channel.isVisitorChannel) {
            Toast.makeText(this, R.string.error_visitor_channel_favorite_selection, Toast.LENGTH_SHORT).show()
            return false
        } else if (!selectedChannel.isNullOrEmpty() &&
            selectedChannel.size == 20 && !selectedChannel.contains(sessionId)
        ) {
            // a full selection accepts no further channel
            Toast.makeText(this, R.string.error_max_favorite_channel_reached, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }
    // endregion
    companion object {
        /**
         * Tag paired with the method name in every log call of this class.
         */
        private const val CLASS_NAME = "SelectFavoriteChannelActivity"

    }


}
