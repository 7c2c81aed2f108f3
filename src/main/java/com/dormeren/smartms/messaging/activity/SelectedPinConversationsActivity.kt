/*
 * Lets the user pick which conversations are pinned as favorites, then applies the choice from the
 * bottom bar's favorite button and closes. onCreate wires the pieces in a fixed order: view model,
 * binding, toolbar and events, then the selector callbacks, observers, adapter and scroll
 * listener, and finally the conversation load. Two flow-of-flow streams from the view model feed
 * the adapter. Each selection change ends in refreshSelectedConversationView, which updates the
 * title, the selected-count view and the submit button. Search text reaches the view model through
 * a callbackFlow built over the search view's listener, and the back callback is enabled only
 * while search is open.
 */
package com.dormeren.smartms.messaging.activity

import androidx.appcompat.content.res.AppCompatResources
import com.dormeren.smartms.R

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.adapter.SelectedPinConversationAdapter
import com.dormeren.smartms.messaging.viewmodel.SelectedPinConversationsViewModel
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.SearchViewListener
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import app.databinding.ContactListBinding2
import app.emergency.EmergencyBuilderImpl
import events.MainEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectedPinConversationsActivity : BaseActivity() {

    companion object {
        const val CLASS_NAME = "SelectedPinConversationsActivity"
        const val TAG = "CONVERSATION"
    }

    private lateinit var mViewModel: SelectedPinConversationsViewModel
    private lateinit var mSelectedPinConversationAdapter: SelectedPinConversationAdapter
    lateinit var mBinding: ContactListBinding2

    /**
     * Starts disabled, so system back finishes the activity as usual. updateOnBackPressedEnable
     * turns it on only while the search view is open, so back then closes the search instead of
     * leaving.
     */
    private val onBackInvokedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            backPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "onCreate"), TAG,
            "Selected Favorite conversations activity is started",
        )

        // The view model is scoped to this activity, so its state, including isSearchMode,
        // survives recreation while the views do not.
        mViewModel = ViewModelProvider(this)[SelectedPinConversationsViewModel::class.java]
        mBinding = ContactListBinding2.inflate(layoutInflater, null, false)
        setContentView(mBinding.root)

        initView()
        setupToolBar()
        initEvents()

        // This must run before setUpAdapter, which reads mViewModel.mSelector to build the
        // adapter. The count passed to refreshCount is not used, because the refresh recomputes
        // the count from the adapter's selector.
        mViewModel.prepareSelector(
            context = this,
            refreshCount = { count -> onSelectionCountChanged(count) },
            checkLimit = { displayToast -> onFavoriteLimitReached(displayToast) },
        )
        // The observers are launched before the lateinit adapter is assigned. This works only
        // because repeatOnLifecycle(STARTED) runs its blocks after onStart, and by then
        // setUpAdapter has completed.
        initObservers()
        setUpAdapter()
        // This must follow setUpAdapter, because it casts the recycler's layoutManager and
        // registers on its adapter, both of which setUpAdapter sets.
        initScrollListener()

        mViewModel.loadConversations(
            this
        )
    }

    private fun initView() {
        with(mBinding) {
            bottomBar.handelDirectModeIconVisibility(false, false)
            bottomBar.changeFavoriteChannelIcon()
            // The submit button starts disabled and is re-enabled only by enableSubmitBtn once the
            // view model reports pending changes.
            bottomBar.enableFavoriteIcon(false)
            // Reopens the search view when the surviving view model was already in search mode,
            // for example after a configuration change.
            if (mViewModel.isSearchMode) {
                displaySearchView(
                    cancel = { onSearchCancelled() },
                    action = { handleSearchText(it) }
                )
            }
        }

        initHeader()
    }

    /**
     * Performs the same steps as backPressed: hide the view, disable the back interception, then
     * let the view model restore the unfiltered list.
     */
    private fun onSearchCancelled() {
        mBinding.searchView.hideSearch()
        updateOnBackPressedEnable(false)
        mViewModel.cancelSearch(this)
    }

    private fun handleSearchText(it: String) {
        mViewModel.handleSearch(
            context = this,
            content = it
        )
    }

    private fun onFavoriteLimitReached(displayToast: Boolean) {
        showToastLimitFavoriteIsReached(displayToast)
    }

    private fun onSelectionCountChanged(count: Int) {
        refreshSelectedConversationView()
    }

    private fun initObservers() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest on the outer flow cancels the inner collection whenever the view
                // model publishes a new search flow. A null emission leaves nothing collected
                // until the next flow arrives.
                mViewModel.searchedConversations.collectLatest { searchedFlow ->
                    searchedFlow?.collectLatest {
                        mSelectedPinConversationAdapter.submitList(
                            mViewModel.manageFavoritesAndNormalConversations(it)
                        )
                        refreshSelectedConversationView()
                    }
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                mViewModel.conversations.collectLatest { conversationsFlow ->
                    conversationsFlow?.collectLatest {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(CLASS_NAME, "initObservers"), TAG,
                            "fetch conversations",
                        )

                        // Builds the set of thread ids currently marked favorite, dropping
                        // conversations with a null threadId, and compares it with the ids the
                        // view model holds.
                        val favoriteConversations = it.filter { it.isFavorite }

                        val checkAnyChangesFavoriteStatus = mViewModel.checkAnyChangesFavoriteStatus(
                            mViewModel.allFavoritesConversationsIds,
                            favoriteConversations.mapNotNull { conversation -> conversation.threadId }.toMutableSet()
                        )

                        // The selection is rebuilt and the list resubmitted only when the favorite
                        // set differs. In the else branch, any other changes in the emitted list
                        // are not submitted to the adapter.
                        when {
                            checkAnyChangesFavoriteStatus -> {
                                mViewModel.refreshConversationSelectionWithFavorites(
                                    favoriteConversations
                                )
                                // The adapter's selection is replaced before submitList, so rows
                                // bound from the new list already see the refreshed selection.
                                mSelectedPinConversationAdapter.selectedConversations =
                                    mViewModel.conversationsSelected

                                mSelectedPinConversationAdapter.submitList(
                                    mViewModel.manageFavoritesAndNormalConversations(it)
                                )
                                refreshSelectedConversationView()
                            }
                            else -> {
                                STWLoggerHelper.LOGGER.d(
                                    Pair.create(CLASS_NAME, "initObservers"), TAG,
                                    "no favorite conversation changed no need to refresh",
                                )
                            }

                        }
                    }
                }
            }
        }
    }

    private fun initHeader() {
        with(mBinding) {
            // The header is prepared off the main thread, but any view attachment to the layout
            // is switched back to Main below.
            lifecycleScope.launch(Dispatchers.IO) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("EmergencyBuilderImpl", "buildEmergencyCallButton"), "EMERGENCY",
                    "init build emergency for the stwUI header bar",
                )
                val emergencyBuilderImpl = EmergencyBuilderImpl()
                withContext(Dispatchers.Main) {
                    emergencyBuilderImpl.build(
                        this@SelectedPinConversationsActivity,
                        EmergencyHeaderBar(this@SelectedPinConversationsActivity).apply {
                            // The container is cleared first, so repeated calls leave a single
                            // emergency header.
                            container.removeAllViews()
                            container.addView(this)
                        }
                    )
                }
                this@SelectedPinConversationsActivity.emergencyBuilder = emergencyBuilderImpl
                this@SelectedPinConversationsActivity.mVideoStreamingHeaderBar =
                    VideoStreamingHeaderBar(this@SelectedPinConversationsActivity)

                // The streaming header bar is attached on the main thread
                withContext(Dispatchers.Main) {
                    rootLayout.addView(this@SelectedPinConversationsActivity.mVideoStreamingHeaderBar)
                }
            }
        }
    }

    private fun initEvents() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "initEvents"), TAG, "init all events ")
        // The callback is registered with this activity as lifecycle owner, so the dispatcher
        // removes it when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackInvokedCallback)
        // Toolbar navigation goes through the dispatcher, so it behaves like system back: it
        // closes the search when the callback is enabled, and otherwise finishes.
        mBinding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Applies the favorite additions and removals, then closes the screen right away.
        mBinding.bottomBar.favoriteButtonClicked = {
            mViewModel.addOrRemoveFavoritesConversation(  this)
            finish()
        }

        // Search mode is flagged in the view model before the view opens, so a recreated activity
        // reopens it in initView.
        mBinding.bottomBar.searchButtonClicked = {
            mViewModel.enableSearchMode(true)
            displaySearchView(
                cancel = { onSearchCancelled() },
                action = {
                    handleSearchText(it)
                }
            )
        }
    }

    private fun initScrollListener() {
        val linearLayoutManager = mBinding.recyclerView.layoutManager as LinearLayoutManager
        mBinding.recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Keeps the list anchored at the top when rows are inserted near it. If the first
                // visible position is 1, the list jumps to 0. If it is 5, the user's scroll
                // position is left alone.
                if (linearLayoutManager.findFirstVisibleItemPosition() < 2) {
                    mBinding.recyclerView.scrollToPosition(0)
                }
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                val firstPosition = linearLayoutManager.findFirstVisibleItemPosition()
                // Changed ranges re-anchor the list only when it is already exactly at the top.
                if (firstPosition == 0) {
                    mBinding.recyclerView.layoutManager?.scrollToPosition(0)
                }

            }
        })
    }

    private fun setUpAdapter() {
        val selector = mViewModel.mSelector
        mSelectedPinConversationAdapter = SelectedPinConversationAdapter(
            context = this,
            mSelector = selector,
            viewModel = mViewModel
        )
        with(mBinding.recyclerView) {
            adapter = mSelectedPinConversationAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SelectedPinConversationsActivity)
            addItemDecoration(
                DividerItemDecoration(
                    this@SelectedPinConversationsActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
        }
    }

    private fun enableSubmitBtn() {
        // The favorite button is enabled only when the view model reports at least one
        // conversation checked or unchecked relative to the current favorites.
        if (mViewModel.isNotEmptyConversationsCheckedAndUnchecked()) {
            mBinding.bottomBar.enableFavoriteIcon(true)
        }else {
            mBinding.bottomBar.enableFavoriteIcon(false)
        }
    }

    private fun refreshSelectedConversationView() {
        val mSelector = mSelectedPinConversationAdapter.mSelector
        // A null selector or a null item list both count as zero selected.
        val itemCount = mSelector?.let { it.items?.size ?: 0 } ?: 0
        // With nothing selected, the selected-count view is hidden and the title uses the zero
        // quantity form. Otherwise the title is always updated, but the count view is shown only
        // while the search view is gone, so the two do not overlap.
        if (itemCount == 0) {
            mBinding.selectedView.visibility = View.GONE
            supportActionBar?.setTitle(
                resources.getQuantityString(R.plurals.selected_conversations, itemCount, itemCount)
            )
            setHomeAsUpIndicator(R.drawable.ic_chevron_left_white_24dp)
            mBinding.selectedView.setSelectedCount(itemCount)

        } else {
            supportActionBar?.setTitle(
                resources.getQuantityString(R.plurals.selected_conversations, itemCount, itemCount)
            )
            if (mBinding.searchView.visibility == View.GONE) {
                mBinding.selectedView.visibility = View.VISIBLE
                setHomeAsUpIndicator(R.drawable.ic_chevron_left_white_24dp)
                mBinding.selectedView.setSelectedCount(itemCount)
            }
        }
        // The submit button state is refreshed on both branches.
        enableSubmitBtn()
    }
    private fun setHomeAsUpIndicator(resId: Int) {
        val upArrow = AppCompatResources.getDrawable(this, resId)
        supportActionBar?.setHomeAsUpIndicator(upArrow)
    }

    private fun setupToolBar() {
        setSupportActionBar(mBinding.toolbar)
        val upArrow = AppCompatResources.getDrawable(this, R.drawable.ic_chevron_left_white_24dp)
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Search starts closed, matching the disabled back callback.
        mBinding.searchView.hideSearch()
    }

    private fun showToastLimitFavoriteIsReached(display: Boolean) {
        // When display is false, nothing is shown.
        if (display)
            Toast.makeText(this@SelectedPinConversationsActivity, R.string.limit_favorite_reached, Toast.LENGTH_SHORT).show()
    }

    private fun updateOnBackPressedEnable(enable: Boolean) {
        onBackInvokedCallback.isEnabled = enable
    }

    internal fun backPressed() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ConversationSelectedActivity", "backPressed"), TAG,
            "cancel Search ..  ",
        )
        mBinding.searchView.hideSearch()
        updateOnBackPressedEnable(false)
        mViewModel.cancelSearch(this)
    }

    fun displaySearchView(
        cancel: () -> Unit,
        action: (String) -> Unit
    ) {
        // If the search view is already visible, no second flow or listener is created.
        if (mBinding.searchView.visibility == View.VISIBLE) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "displaySearchView"), TAG,
                "searchView is visible",
            )
            return
        }
        // A callbackFlow body runs only when the flow is collected. Opening the search, hiding the
        // selected view and registering the listener all wait for the collector that setTypingJob
        // receives with action.
        val typingFlow = callbackFlow<String> {
            val searchListener = object : SearchViewListener {
                override fun onSearchBackPressed() {
                    cancel()
                }

                override fun onTextSearchChanged(content: String) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(CLASS_NAME, "displaySearchView"), "SelectedPinConversations",
                        "onTextSearchChanged : content = $content",
                    )
                    // trySend does not suspend. If the buffer is full or the channel is closed,
                    // the text is dropped and the result is ignored.
                    trySend(content)
                }

                override fun onViewHidden() {
                }
            }
            with(mBinding.selectedView) {
                // The selected-count view is hidden while searching.
                // refreshSelectedConversationView shows it again only once the search view is
                // gone.
                hidden()
            }
            with(mBinding.searchView) {
                openSearch()
                updateOnBackPressedEnable(true)
                setHintLabel(getString(R.string.search_conversation))
                setSearchListener(searchListener)
            }
            // Keeps the flow open until the collector is cancelled, then unregisters the listener
            // so no text is sent into the closed channel.
            awaitClose {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "displaySearchView"), TAG, "awaitClose",
                )
                mBinding.searchView.setSearchListener(null)
            }
        }
        mViewModel.setTypingJob(typingFlow, action)
    }

    override fun onMainEventReceived(mainEvent: MainEvent) {

    }

    override fun sidePaddingViews(): MutableList<View> {
        return mutableListOf(
            mBinding.toolbar,
            mBinding.recyclerView,
            mBinding.bottomBar
        )
    }

    override fun getActivityType(): Int {
        return 80
    }
}
