/*
 * Lets the user search message conversations. Text typed into a search view in the action bar
 * becomes a flow, is debounced by one second, and each keyword reruns a paged query from
 * ThreadViewModel whose pages go to ThreadSearchAdapterKt. During construction a map is built from
 * string-array resources that pairs each document or media keyword with an extension and, for
 * media, a MIME type; this map goes with every query. onCreate must inflate the binding before
 * initView, because initView creates the adapter that handleSearch and the load-state listener
 * use. Each new search cancels the previous collecting job, so only one query feeds the adapter at
 * a time.
 */
package com.dormeren.smartms.messaging.activity

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.adapter.ThreadSearchAdapterKt
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.messaging.view.ThreadItemViewKt
import com.dormeren.smartms.messaging.viewmodel.ThreadEvent
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.BaseSearchView
import app.util.CommonUtil
import com.teamontherun.R
import databinding.ActivityThreadSearchKtBinding
import events.MainEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

class ThreadSearchActivityKt() : BaseActivity() {
    private val mViewModel: ThreadViewModel by lazy {
        ViewModelProvider(this).get(ThreadViewModel::class.java)
    }
    /**
     * Read from the intent extra "call_out_thread" in initResolver, false by default, and passed
     * unchanged to every search query.
     */
    private var mIsCallOut: Boolean = false
    private lateinit var mBinding: ActivityThreadSearchKtBinding
    private var mBaseSearchView: BaseSearchView? = null
    private lateinit var mConversationAdapter: ThreadSearchAdapterKt
    /**
     * Collects the paging flow of the current query; each handleSearch call replaces it, and
     * cancelSearch cancels it.
     */
    private var jobSearchContacts: Job? = null
    var mAlertDialog: AlertDialog? = null
    /**
     * Maps a keyword to a Pair of extension and MIME type; document keywords carry null as the
     * second value.
     */
    private val keywordsMap = HashMap<String, Pair<String, String>>()
    /**
     * Collects the debounced search text; cancelled only in cancelSearch.
     */
    private var jobTypingText: Job? = null


    /**
     * Runs at construction, before onCreate, so resources are read through
     * MainApplication.instance; the arrays are matched by index, so the keyword at index i takes
     * the extension (and MIME type) at index i.
     */
    init {
        val documentKeywords =
            MainApplication.instance.resources.getStringArray(R.array.thread_search_document)
        val documentExtensions =
            MainApplication.instance.resources.getStringArray(R.array.thread_search_document_extension)
        val mediaKeywords =
            MainApplication.instance.resources.getStringArray(R.array.thread_search_media)
        val mediaExtensions =
            MainApplication.instance.resources.getStringArray(R.array.thread_search_media_extension)
        val mediaMimeTypes =
            MainApplication.instance.resources.getStringArray(R.array.thread_search_media_mime_type)
        documentKeywords.forEachIndexed { idx, keyword ->
            keywordsMap[keyword] = Pair(
                documentExtensions[idx],
                null
            )
        }
        // Media entries are written after document entries, so a keyword present in both arrays
        // ends up with the media pair.
        mediaKeywords.forEachIndexed { idx, keyword ->
            keywordsMap[keyword] = Pair.create(
                mediaExtensions[idx],
                mediaMimeTypes[idx]
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityThreadSearchKtBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "onCreate"),
            THREAD,
            "Thread Search Activity Created"
        )
        // initResolver must run first: initView starts the first search, which reads mIsCallOut.
        initResolver()
        initView()
    }

    private fun initResolver() {
        // With a null intent mIsCallOut stays false and only a log line is written.
        intent?.run {
            mIsCallOut = getBooleanExtra("call_out_thread", false)
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "initResolver"),
                THREAD,
                "mIsCallOut value : $mIsCallOut"
            )
        } ?: STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "initResolver"),
            THREAD,
            "intent : null"
        )
    }

    private fun initView() {
        setSupportActionBar(mBinding.tbSearch)
        // Zero insets let the custom search view span the full toolbar width.
        mBinding.tbSearch.setContentInsetsAbsolute(0, 0)
        supportActionBar?.let {
            mBaseSearchView = BaseSearchView(this)
            it.setCustomView(
                mBaseSearchView, ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT
                )
            )
            it.setDisplayShowCustomEnabled(true)
            it.show()
        }
        // callbackFlow turns the listener into a flow; the listener is registered only when the
        // flow is collected, which happens in jobTypingText.
        val searchCallbackFlow: (Flow<String>) = callbackFlow {
            val searchListener =
                object : com.dormeren.smartms.ui.view.SearchViewListener {
                    override fun onTextSearchChanged(newtext: String) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(CLASS_NAME, "onTextSearchChanged"),
                            THREAD,
                            "start search with new keyword"
                        )
                        // trySend hands the text over without suspending the view's callback.
                        trySend(newtext)
                    }

                    override fun onSearchBackPressed() {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "onSearchBackPressed"),
                            THREAD,
                            "Search Thread : Search back button is pressed"
                        )
                        // Leaving the search cancels both jobs and closes the activity.
                        cancelSearch()
                    }

                    override fun onViewHidden() {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "onViewHidden"),
                            THREAD,
                            "Search Thread : Search back button is pressed"
                        )
                        CommonUtil.hideKeyboard(this@ThreadSearchActivityKt)
                    }
                }
            mBaseSearchView?.setHintLabel(getString(R.string.thread_search_hint))
            mBaseSearchView?.openSearch()
            mBaseSearchView?.setSearchListener(searchListener)


            // Keeps the flow open until its collector is cancelled, then clears the listener so
            // the view stops sending text to a closed channel.
            awaitClose {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "initView"),
                    THREAD,
                    "awaitClose"
                )
                mBaseSearchView?.setSearchListener(null)
            }
        }
        jobTypingText = lifecycleScope.launch {
            // debounce(1000) waits for a one-second pause: typing "inv" and then "invoice" within
            // a second runs a single search, for "invoice", one second after the last change.
            searchCallbackFlow.debounce(1000).collect { keyword ->
                handleSearch(keyword)
            }

        }

        mConversationAdapter = ThreadSearchAdapterKt(mViewModel)
        mBinding.rvConversations.adapter = mConversationAdapter
        mBinding.rvConversations.layoutManager = LinearLayoutManager(this)
        mBinding.rvConversations.setHasFixedSize(true)
        // Click listeners for an item
        mConversationAdapter.threadItemClick = onThreadItemClick
        mConversationAdapter.threadItemLongClick = onThreadItemLongClick
        initConversation()
    }

    private fun initConversation() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "initThreadConversation"),
            THREAD,
            "init Thread Conversation"
        )
        // Runs the query once with an empty keyword, before any text is typed.
        handleSearch()
        mConversationAdapter.addLoadStateListener {
            // show empty list
            if (it.refresh is LoadState.NotLoading || it.refresh is LoadState.Error) {
                mBinding.pbLoadingContent.visibility = View.GONE
                // An itemCount of zero swaps the list for the no-result view.
                if (mConversationAdapter.itemCount <= 0) {
                    mBinding.rvConversations.visibility = View.GONE
                    mBinding.vNoResultFound.visibility = View.VISIBLE
                } else {
                    mBinding.rvConversations.visibility = View.VISIBLE
                    mBinding.vNoResultFound.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Restarts the query for a keyword; the empty default is used for the first load.
     */
    fun handleSearch(content: String = "") {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "handleSearch"),
            THREAD,
            "content = $content"
        )
        // Cancelling the earlier collection stops pages from an older keyword from being submitted
        // after those of a newer one.
        jobSearchContacts?.let {
            if (it.isActive) {
                it.cancel()
            }
            jobSearchContacts = null
        }
        // The adapter gets the keyword before any data for it arrives.
        mConversationAdapter.setSearchContent(content)
        // The query is built on the main thread (it sets the view model's LiveData); paging loads its pages itself.
        jobSearchContacts = lifecycleScope.launch {
            val getDataSearchContact = mViewModel.searchDataConversation(
                this@ThreadSearchActivityKt,
                mIsCallOut,
                content,
                keywordsMap
            )
            // collectLatest lets each new PagingData from the query replace the previous
            // submitData call; if the view model returns null, nothing is submitted and the
            // adapter keeps its current data.
            getDataSearchContact?.collectLatest {
                mConversationAdapter.submitData(it)
            }
        }
    }


    /**
     * Cancels both jobs before onBackPressed, so no further text or pages are handled while the
     * activity finishes.
     */
    internal fun cancelSearch() {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "cancelSearch"), THREAD, "cancel Search ")
        jobTypingText?.let {
            if (it.isActive) {
                it.cancel()
            }
            jobTypingText = null
        }
        jobSearchContacts?.let {
            if (it.isActive) {
                it.cancel()
            }
            jobSearchContacts = null
        }
        CommonUtil.hideKeyboard(this)
        onBackPressed()
    }

    /**
     * Ignores the view and position arguments; the message position from the view model is paired
     * with the current search text, or an empty string when the LiveData has no value, and both
     * are passed to the opened conversation.
     */
    private val onThreadItemClick: (STWConversation, Boolean, ThreadItemViewKt, Int) -> Unit =
        { conversation: STWConversation, isSelectionActive: Boolean, _: ThreadItemViewKt, _: Int ->
            mViewModel.getMessagePosition(this, conversation).let {
                val messageData = Pair.create(it, mViewModel._searchContentLiveData.value.orEmpty())
                ConversationUseCase.openConversation(
                    this,
                    conversation.threadId,
                    messageData,
                    null,
                    null,
                    null,
                    null,
                )
            }
        }


    /**
     * The long press only reports to the view model, as in ListConversationByGroupActivityKt; the
     * view model keeps the conversation as the target of the option handlers.
     */
    private val onThreadItemLongClick: (STWConversation, Boolean, ThreadItemViewKt, Int) -> Unit =
        { conversation: STWConversation, _: Boolean, _: ThreadItemViewKt, _: Int ->
            mViewModel.onEvent(ThreadEvent.OnThreadItemLongPress(this, conversation))
        }


    /**
     * Main events are not handled on this screen.
     */
    override fun onMainEventReceived(mainEvent: MainEvent) {

    }

    override fun getActivityType(): Int {
        return 24
    }

    companion object {
        /**
         * Tag passed with every log call in this class, next to the class name and method name.
         */
        const val THREAD = "THREAD"
        const val CLASS_NAME = "ThreadSearchActivityKt"
    }
}
