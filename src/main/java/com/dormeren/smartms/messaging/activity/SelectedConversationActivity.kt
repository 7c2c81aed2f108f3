/*
 * Shows a paged list of conversations in which the user picks several as share targets, then hands
 * the chosen ids to ThreadUtil.shareAttachmentOrMessageToConversations. The ThreadViewModel holds
 * the search state (isSearchMode, searchContent), and the SelectedConversationAdapter receives
 * that view model and the AdapterSelector. The adapter must exist before loading starts, and the
 * selector must exist before the adapter. In search, text typed in the search view passes through
 * a callbackFlow, is debounced, and ends in handleSearch, which stores it and reloads the list. A
 * back callback is enabled only while searching, so back closes the search first and only then the
 * screen.
 */
package com.dormeren.smartms.messaging.activity

import androidx.appcompat.content.res.AppCompatResources
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.adapter.SelectedConversationAdapter
import com.dormeren.smartms.messaging.util.ThreadUtil
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.SearchViewListener
import app.databinding.SearchToolbarBinding2
import events.MainEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import app.contact.ui2.AdapterSelector

class SelectedConversationActivity : BaseActivity() {
    /**
     * Kept in the view model so the search text and search mode survive a configuration change;
     * initView reopens the search from isSearchMode.
     */
    internal val mSelectedConversationViewModel: ThreadViewModel by viewModels { ThreadViewModel.factory }

    lateinit var binding: SearchToolbarBinding2
    /**
     * Holds the latest raw page data collected in loadConversations, before the favorites handling
     * is applied.
     */
    internal var conversations: PagingData<*>? = null
    internal lateinit var mSelectedConversationAdapter: SelectedConversationAdapter
    private var conversationsId: List<Int>? = null
    /**
     * Read from the "need_back_to_main_activity" extra; defaults to false when the extra or the
     * whole bundle is absent.
     */
    private var needBackToMainActivity: Boolean = false
    var mSelector: AdapterSelector? = null
    /**
     * The job collecting typed text; cancelling it ends the callbackFlow and runs its awaitClose
     * cleanup.
     */
    private var mJobTypingText: Job? = null
    private var mJobLoadConversations: Job? = null
    /**
     * Created disabled, so back uses the default handling until a search is opened.
     */
    private val onBackInvokedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                backPressed()
            }
        }

    private fun displaySearchView() {
        // Returns early if the search is already open, so a second flow and listener are never
        // installed.
        if (binding.searchView.visibility == View.VISIBLE) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "displaySearchView"), "MESSAGE", "searchView is visible")
            return
        }
        // The builder body runs only when the flow is collected, so the view changes below happen
        // once the job launches.
        val typingFlow = callbackFlow {
            val searchListener = object : SearchViewListener {
                override fun onTextSearchChanged(content: String) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(CLASS_NAME, "displaySearchView"), "VOIP|VOIP_Channel",
                        "onTextSearchChanged : content = $content"
                    )
                    // trySend does not suspend, so it can be called from the view callback.
                    trySend(content)
                }

                override fun onSearchBackPressed() {
                    // cancelSearch cancels the collecting job, which closes this flow and detaches
                    // the listener.
                    cancelSearch()
                }

                override fun onViewHidden() {
                }
            }

            binding.selectedContacts.hidden()
            binding.searchView.openSearch()
            // Enables the back callback so system back calls backPressed instead of closing the
            // screen.
            updateOnBackPressedEnable(true)

            val searchHint = getString(R.string.search_threads_hint)
            binding.searchView.setHintLabel(searchHint)
            binding.searchView.setSearchListener(searchListener)

            // Runs on cancellation so the search view no longer calls into a closed channel.
            awaitClose {
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "displaySearchView"), "VOIP|VOIP_Channel", "awaitClose")
                binding.searchView.setSearchListener(null)
            }
        }

        mJobTypingText = lifecycleScope.launch {
            // Only text left unchanged for 1000 ms is searched; typing "a", "ab", "abc" within a
            // second runs one search for "abc".
            typingFlow.debounce(1000).collect {
                handleSearch(it)
            }
        }
    }

    internal fun handleSearch(content: String) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleSearch"), "VOIP|VOIP_Channel", "content = $content")
        // loadConversations reads searchContent from the view model, so it must be set before the
        // reload.
        mSelectedConversationViewModel.searchContent = content
        loadConversations()
    }

    private fun initEvents() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "initEvents"), "VOIP|VOIP_Channel", "init all events ")
        // Bound to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackInvokedCallback)
        // Sends the toolbar close button through the dispatcher, so while searching it closes the
        // search rather than the screen.
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Shares to the selector's items, keeping only Int values, copied into an ArrayList; if
        // there is no selector, null is passed.
        binding.bottomBar.favoriteButtonClicked = {
            val conversationsId = this@SelectedConversationActivity.conversationsId

            val selector = mSelector
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "initEvents"), "VOIP|VOIP_Channel",
                "onClickDone of action button,  conversationsId = $conversationsId , selector = ${selector?.items}"
            )

            ThreadUtil.shareAttachmentOrMessageToConversations(
                this,
                selector?.items?.let { ArrayList<Int>().apply { addAll(it.filterIsInstance<Int>()) } },
                needBackToMainActivity
            )
        }
        // The flag is set first, so a recreated activity reopens the search in initView.
        binding.bottomBar.searchButtonClicked = {
            mSelectedConversationViewModel.isSearchMode = true
            displaySearchView()
        }
    }

    private fun initScrollListener() {
        // Casts the layout manager that setUpAdapter installs, which is why onCreate calls this
        // after setUpAdapter.
        val manager = binding.listView.layoutManager as LinearLayoutManager

        // keep the list at its top while the first rows are shown
        binding.listView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // If the list is at or near the top (first visible row 0 or 1), it jumps to row 0
                // so new rows added above stay in view.
                if (manager.findFirstVisibleItemPosition() < 2) binding.listView.scrollToPosition(0)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                // Keeps the list pinned at the top when rows change while row 0 is the first one
                // visible.
                if (manager.findFirstVisibleItemPosition() == 0) {
                    binding.listView.layoutManager?.scrollToPosition(0)
                }
            }


        })
    }

    private fun initView() {
        binding.bottomBar.handelDirectModeIconVisibility(visible = false, isDirectModeActive = false)
        binding.bottomBar.changeFavoriteChannelIcon()
        // The share button stays disabled until refreshSelectedConversationView sees a count above
        // zero.
        binding.bottomBar.enableFavoriteIcon(false)

        // Get Extras from intent
        val extras = intent.extras
        if (extras != null) {
            needBackToMainActivity = extras.getBoolean("need_back_to_main_activity", false)
        }
        // Restores an open search after recreation; the binding and the view model are both ready
        // here.
        if (mSelectedConversationViewModel.isSearchMode) {
            displaySearchView()
        }

    }

    private fun loadConversations() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "loadConversations"), "THREAD", "load  Conversations ")
        // Cancels the previous load so only one collection submits data to the adapter at a time.
        mJobLoadConversations?.cancel()
        mJobLoadConversations = lifecycleScope.launch(Dispatchers.IO) {
            mSelectedConversationViewModel.fetchLiteConversations(
                this@SelectedConversationActivity,
                mSelectedConversationViewModel.searchContent.orEmpty(),
                true
            ).flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collectLatest {
                conversations = it
                // The adapter gets the result of manageFavoritesAndNormalConversations, not the
                // raw page stored in conversations.
                mSelectedConversationAdapter.submitData(
                    mSelectedConversationViewModel.manageFavoritesAndNormalConversations(
                        it
                    )
                )
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "loadConversations"), "THREAD",
                    "thread list count = ${mSelectedConversationAdapter.itemCount}"
                )
            }
        }
    }

    private fun prepareSelector() {
        // Passes a copy so the selector never shares the list held in conversationsId.
        val conversationsIdCopy = conversationsId?.let { ArrayList(it) }
        // The limit is read once for maxSelection; the count callback reads it again on each
        // change.
        val limit = mSelectedConversationViewModel.getLimitForwardConversations()
        mSelector = AdapterSelector(
            singleSelection = false,
            selectedItems = conversationsIdCopy,
            preselected = null,
            isSelection = true,
            canDeselect = false,
            onCountChanged = { count ->
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "prepareSelector"), "THREAD", "count =  $count  ")
                if (count == mSelectedConversationViewModel.getLimitForwardConversations()) {

                    Toast.makeText(this, R.string.max_count_60, Toast.LENGTH_SHORT).show()
                }
                refreshSelectedConversationView(count)
            },
            maxSelection = limit,
            selectionFilter = null
        )
    }

    private fun refreshSelectedConversationView(count: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "refreshSelectedConversationView"), "VOIP|VOIP_Channel",
            "count = $count , mSelector size ${mSelector?.items?.size}"
        )
        // With nothing selected, it restores the default title, hides the selection strip and
        // disables the share button.
        if (count == 0) {
            binding.selectedContacts.visibility = View.GONE
            supportActionBar?.setTitle(R.string.select_conversations)
            setHomeAsUpIndicator(R.drawable.ic_close_blue)
            binding.bottomBar.enableFavoriteIcon(false)
            return
        }
        // The count is both the quantity and the format argument, so 3 selected gives the plural
        // form filled with 3.
        supportActionBar?.setTitle(
            resources.getQuantityString(
                R.plurals.conversations_count,
                count,
                count
            )
        )

        // The selection strip is shown only while the search view is gone, so it never appears
        // over an open search.
        if (binding.searchView.visibility == View.GONE) {
            binding.selectedContacts.visibility = View.VISIBLE
            setHomeAsUpIndicator(R.drawable.ic_close_blue)
        }
        // Passes the strip's current visibility, which stays unchanged while searching.
        binding.selectedContacts.setSelectedConversationCount(
            count,
            binding.selectedContacts.visibility
        )
        binding.bottomBar.enableFavoriteIcon(true)
    }

    private fun setHomeAsUpIndicator(@DrawableRes drawableId: Int) {
        val upArrow = AppCompatResources.getDrawable(this, drawableId)

        supportActionBar?.setHomeAsUpIndicator(upArrow)
    }

    private fun setUpAdapter() {
        mSelectedConversationAdapter =
            SelectedConversationAdapter(
                this,
                mSelectedConversationViewModel,
                mSelector
            )
        binding.listView.adapter = mSelectedConversationAdapter
        binding.listView.run {
            adapter = mSelectedConversationAdapter
            // Lets the RecyclerView skip re-measuring itself when the adapter contents change.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SelectedConversationActivity)
            addItemDecoration(DividerItemDecoration(this@SelectedConversationActivity, DividerItemDecoration.VERTICAL))
        }
    }

    private fun setupToolBar() {
        setSupportActionBar(binding.toolbar)
        val upArrow = AppCompatResources.getDrawable(this, R.drawable.ic_close_blue)

        supportActionBar?.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.select_conversations)

        // The search view starts hidden, which the visibility check in displaySearchView relies
        // on.
        binding.searchView.hideSearch()
    }

    internal fun updateOnBackPressedEnable(isEnable: Boolean) {
        onBackInvokedCallback.isEnabled = isEnable
    }

    internal fun backPressed() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "backPressed"), "VOIP|VOIP_Channel", "cancel Search ..  ")

        cancelSearch()
    }

    internal fun cancelSearch() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "cancelSearch"), "VOIP|VOIP_Channel", "cancel Search ")
        mSelectedConversationViewModel.searchContent = ""
        mSelectedConversationViewModel.isSearchMode = false
        // Clearing the job lets the next displaySearchView start a fresh flow; cancelling it runs
        // awaitClose, which removes the listener.
        mJobTypingText?.run {
            if (isActive) cancel()
            mJobTypingText = null
        }
        binding.searchView.hideSearch()
        // Disabled again so the next back press finishes the activity.
        updateOnBackPressedEnable(false)

        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "cancelSearch"), "VOIP|VOIP_Channel",
            "mSelector size ${mSelector?.items}"
        )

        // Reloads with the now empty search text, then rebuilds the title from the selector's real
        // count, or 0 when there is no selector.
        loadConversations()
        val mSelectorSize = mSelector?.items?.size ?: 0
        refreshSelectedConversationView(mSelectorSize)
    }

    /**
     * The order matters: the binding must exist first, the selector before the adapter, and the
     * adapter before loadConversations and initScrollListener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchToolbarBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolBar()
        initView()
        prepareSelector()
        setUpAdapter()
        initEvents()
        loadConversations()
        initScrollListener()
    }

    override fun sidePaddingViews(): List<View> {
        return listOf(binding.toolbar, binding.listView, binding.bottomBar)
    }

    override fun getActivityType(): Int {
        return 0
    }

    /**
     * This screen ignores main events.
     */
    override fun onMainEventReceived(event: MainEvent) {}

    companion object {
        const val TAG = "CONVERSATION"
        const val CLASS_NAME = "ConversationSelectedActivity"
    }
}
