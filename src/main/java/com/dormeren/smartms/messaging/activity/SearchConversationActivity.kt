/*
 * Runs a search screen over conversations and messages, with text typed into a search view feeding
 * a view model and the view model's state shown in a list and a row of filter chips. onCreate
 * inflates the binding and then wires things in a set order: the chips, then the results adapter,
 * then the state collectors and input listeners. Each change in the search view goes through the
 * debounced listener into updateQuery. Four collectors then each take one part of searchStateFlow
 * and push it into the adapter, the suggestion list or the chip visibility. Chip clicks hand a
 * ChipCardFilter back to the search view, and the adapter's suggest callback sends suggestions
 * back to it as well.
 */
package com.dormeren.smartms.messaging.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.ConversationSearchResult
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MessageSearchResult
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.SearchResult
import com.dormeren.smartms.messaging.adapter.SearchMessageAdapter
import com.dormeren.smartms.messaging.interaction.Interaction
import com.dormeren.smartms.messaging.model.ChipCardModel
import com.dormeren.smartms.messaging.model.ChipCardModel.ChipCardFilter
import com.dormeren.smartms.messaging.model.Filter
import com.dormeren.smartms.messaging.model.toChipCardFilter
import com.dormeren.smartms.messaging.model.toStringList
import com.dormeren.smartms.messaging.usecase.MessagingUseCases
import com.dormeren.smartms.messaging.usecase.OpenMessageUseCase
import com.dormeren.smartms.messaging.usecase.SearchConversationsUseCase
import com.dormeren.smartms.messaging.usecase.SearchMessagesUseCase
import com.dormeren.smartms.messaging.view.MessageSearchView
import com.dormeren.smartms.messaging.viewmodel.SearchConversationViewModel
import com.dormeren.smartms.ui.activity.BaseActivity
import databinding.ActivitySearchConversationBinding
import events.MainEvent
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class SearchConversationActivity : BaseActivity() {

    companion object {
        const val CLASS_NAME = "SearchConversationActivity"
        const val TAG = "CONVERSATION"
    }

    override fun getActivityType(): Int = 79
    override fun shouldApplyBottomPadding(): Boolean = false
    override fun onMainEventReceived(e: MainEvent) {
    }

    /**
     * One listener is shared by all six chips, and onFilterClicked tells them apart by view id.
     */
    private val filtersClickListener = View.OnClickListener {
        onFilterClicked(it)
    }
    /**
     * Assigned in onCreate right after inflation; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: ActivitySearchConversationBinding
    /**
     * Stays null until setupAdapter runs, and the collectors call it with ?., so any state they
     * receive before then is dropped.
     */
    private var searchMessageAdapter: SearchMessageAdapter? = null

    /**
     * Built lazily on first access, which happens when setupSearchInput subscribes to
     * searchStateFlow; the activity passes itself both to OpenMessageUseCase and to the view
     * model.
     */
    internal val mSearchConversationViewModel by lazy {
        SearchConversationViewModel(
            MessagingUseCases(
                searchConversationsUseCase = SearchConversationsUseCase(STWMessagesApi),
                searchMessagesUseCase = SearchMessagesUseCase(STWMessagesApi),
                openMessageUseCase = OpenMessageUseCase(this),
            ),
            this,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and stored before the setup calls below, because each of
        // them reads mBinding.
        ActivitySearchConversationBinding.inflate(layoutInflater).apply {
            setContentView(root)
            mBinding = this
        }
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "onCreate"), TAG, "$TAG Search Activity Created")

        initSuggestions()
        // setupAdapter must come before setupSearchInput so the collectors already have an adapter
        // when the first state arrives.
        setupAdapter()
        setupSearchInput()

        // Re-emits the current query unchanged to trigger the initial search
        mSearchConversationViewModel.updateQuery { it.copy() }
    }

    override fun onStop() {
        super.onStop()
        // Hides the soft keyboard whenever the screen is no longer visible.
        hideKeyboard()
    }

    private fun onFilterClicked(view: View) {
        // Maps the clicked chip to its filter, label and icon; an id not listed here gives null,
        // and that null is passed on to the search view.
        val filter = when (view.id) {
            R.id.unreadChip -> ChipCardFilter(Filter.Unread, R.string.messaging_filter_option_unread, R.drawable.ic_unread)
            R.id.photosChip -> ChipCardFilter(Filter.Photos, R.string.messaging_filter_option_photos, R.drawable.ic_photos)
            R.id.videosChip -> ChipCardFilter(Filter.Videos, R.string.messaging_filter_option_videos, R.drawable.ic_videos)
            R.id.audiosChip -> ChipCardFilter(Filter.Audios, R.string.messaging_filter_option_audios, R.drawable.ic_audios)
            R.id.linksChip -> ChipCardFilter(Filter.Links, R.string.messaging_filter_option_links, R.drawable.ic_links)
            R.id.documentsChip -> ChipCardFilter(Filter.Documents, R.string.messaging_filter_option_documents, R.drawable.ic_documents)
            else -> null
        }
        mBinding.messageSearchView.updateFilter(filter)
    }

    private fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    internal fun Activity.hideKeyboard() =
        hideKeyboard(this, currentFocus ?: View(this))

    private fun initSuggestions() {
        // The predefined filter chips are shown before any search state arrives.
        updateFilters(ChipCardModel.predefinedFilters)

        with(mBinding) {
            unreadChip.setOnClickListener(filtersClickListener)
            photosChip.setOnClickListener(filtersClickListener)
            videosChip.setOnClickListener(filtersClickListener)
            audiosChip.setOnClickListener(filtersClickListener)
            linksChip.setOnClickListener(filtersClickListener)
            documentsChip.setOnClickListener(filtersClickListener)
        }
    }

    private fun setupAdapter() {
        val adapter = SearchMessageAdapter(
            interaction = object : Interaction<SearchResult> {

                // Clicks on an item's content area do nothing; only clicks on the whole item open
                // a conversation.
                override fun onAreaContentClicked(item: SearchResult) {}

                override fun onItemClicked(item: SearchResult) {
                    when (item) {
                        is ConversationSearchResult -> {
                            mSearchConversationViewModel.openConversation(conversationId = item.id)
                        }

                        is MessageSearchResult -> {
                            // A message hit opens its thread at that message; each argument is
                            // null when the result carries no message.
                            mSearchConversationViewModel.openConversation(
                                context = this@SearchConversationActivity,
                                conversationId = item.message?.threadId,
                                messageId = item.message?.messageId,
                                serverDate = item.message?.serverdate,
                            )
                        }
                    }
                }
            },
            suggest = { updateSuggestion(it) },
        )

        this.searchMessageAdapter = adapter
        mBinding.recyclerView.apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
        }
    }

    private fun updateSuggestion(suggestion: String?) {
        // Null or empty text clears the suggestion, so "" becomes null, while "photos" becomes a
        // ChipCardSuggestion.
        val sugg = if (suggestion.isNullOrEmpty()) {
            null
        } else {
            ChipCardModel.ChipCardSuggestion(suggestion)
        }
        mBinding.messageSearchView.updateSuggestion(sugg)
    }

    private fun setupSearchInput() {
        // Only emits when the pair of conversation and message results changes by equals, so
        // unrelated state changes do not reset the list; queryText is read at the moment each
        // emission arrives.
        mSearchConversationViewModel.searchStateFlow
            .map { Pair(it.conversationResults, it.messageResults) }
            .distinctUntilChanged()
            .onEach {
                searchMessageAdapter?.setData(
                    conversationList = it.first,
                    messageList = it.second,
                    queryText = mBinding.messageSearchView.queryText,
                )
            }
            .launchIn(lifecycleScope)

        // Shows the initial results as conversations only; this collector writes to the same
        // adapter as the one above, so whichever emits last decides what the list shows.
        mSearchConversationViewModel.searchStateFlow
            .map { it.initialResults }
            .distinctUntilChanged()
            .onEach {
                searchMessageAdapter?.setData(
                    conversationList = it,
                    messageList = null,
                    queryText = mBinding.messageSearchView.queryText,
                )
            }
            .launchIn(lifecycleScope)

        // Turns the suggestion results into plain strings for the adapter.
        mSearchConversationViewModel.searchStateFlow
            .map { it.suggestionResults }
            .distinctUntilChanged()
            .onEach {
                searchMessageAdapter?.updateSuggestions(it.toStringList())
            }.launchIn(lifecycleScope)

        // Chip visibility follows the filters in the state, shown through updateFilters.
        mSearchConversationViewModel.searchStateFlow
            .map { it.filters.toChipCardFilter() }
            .distinctUntilChanged()
            .onEach {
                updateFilters(it)
            }.launchIn(lifecycleScope)


        // Receives input after the search view's debounce, and carries the current query, filter
        // chip and suggestion chip together.
        mBinding.messageSearchView.debouncedInputChangedListener =
            object : MessageSearchView.InputChangedListener {
                override fun onInputChanged(query: String, filter: ChipCardModel?, suggestion: ChipCardModel?) {
                    // A fully cleared input brings back the predefined chips right away, before
                    // the view model answers.
                    if (query.isEmpty() && filter == null && suggestion == null) {
                        updateFilters(ChipCardModel.predefinedFilters)
                    }
                    // updateQuery receives a function that rewrites the current query state, so
                    // fields that are not set here keep their values.
                    mSearchConversationViewModel.updateQuery {
                        it.copy(
                            query = query,
                            filter = filter,
                            suggestion = suggestion,
                        )
                    }
                }

            }

        mBinding.messageSearchView.searchBackClicked = MessageSearchView.SearchBackClicked {
            // The back arrow in the search view acts the same as the system back action.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Hides all six chips first, then shows only the ones whose tag is in the list. For example,
     * [Photos, Links] shows the group with just those two chips, while null or an empty list hides
     * the whole group. Tags outside the six are skipped, and duplicate entries only set the same
     * chip visible again.
     */
    internal fun updateFilters(filters: List<ChipCardFilter>?) {
        with(mBinding) {
            unreadChip.visibility = GONE
            photosChip.visibility = GONE
            videosChip.visibility = GONE
            audiosChip.visibility = GONE
            linksChip.visibility = GONE
            documentsChip.visibility = GONE

            if (filters.isNullOrEmpty()) {
                filtersChipGroup.visibility = GONE
            } else {

                filtersChipGroup.visibility = VISIBLE
                filters.forEach {
                    when (it.tag) {
                        Filter.Unread -> unreadChip.visibility = VISIBLE
                        Filter.Photos -> photosChip.visibility = VISIBLE
                        Filter.Videos -> videosChip.visibility = VISIBLE
                        Filter.Audios -> audiosChip.visibility = VISIBLE
                        Filter.Links -> linksChip.visibility = VISIBLE
                        Filter.Documents -> documentsChip.visibility = VISIBLE
                        else -> {}
                    }
                }
            }
        }
    }

}
