/*
 * Turns a stream of query updates into one search state holding conversation results, message
 * results and the chip cards shown above them. updateQuery applies an update to the last accepted
 * query and sends it into a channel. performSearch, started from init, drops repeats, debounces
 * for 600 ms, records the query in currentObservableQuery, publishes a searching state and builds
 * one Result of two search flows per query. For each Result, fresh conversation and message
 * collectors replace the old ones and write through publishResults. publishResults holds stateLock
 * and calls generateFilters, which clears chips at once or launches filtersJob to rebuild
 * suggestions and media filters from the message results.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.ConversationSearchResult
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MediaFilter
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MessageSearchResult
import com.dormeren.smartms.messaging.model.ChipCardModel
import com.dormeren.smartms.messaging.model.Filter
import com.dormeren.smartms.messaging.model.SearchContract
import com.dormeren.smartms.messaging.model.isUnread
import com.dormeren.smartms.messaging.model.text
import com.dormeren.smartms.messaging.model.toChipCardModel
import com.dormeren.smartms.messaging.model.toMediaFilter
import com.dormeren.smartms.messaging.usecase.MessagingUseCases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model used to search conversations and messages.
 */
class SearchConversationViewModel(
    private val messagingUseCases: MessagingUseCases,
    private val lifecycleOwner: LifecycleOwner
) : ViewModel() {

    /**
     * The two result flows built for one query; either one is emptyFlow when that kind of search
     * does not apply to the query.
     */
    data class Result(
        val conversations: Flow<List<ConversationSearchResult>>,
        val messages: Flow<List<MessageSearchResult>>
    )

    /**
     * The running collector and filter jobs are kept so that a newer query, or onCleared, can
     * cancel them before they publish stale results.
     */
    private var conversationsJob: Job? = null
    private var filtersJob: Job? = null
    private var messagesJob: Job? = null
    /**
     * A channel created with no capacity argument is a rendezvous channel, so each send suspends
     * until the performSearch collector receives the value.
     */
    private val _observableQueryChannel = Channel<SearchContract.ObservableQuery>()
    private val observableQueryFlow = _observableQueryChannel.receiveAsFlow()
    /**
     * The last query that got past the debounce. updateQuery builds on it, and generateFilters,
     * generateMediaFilters, generateSuggestions and openConversation read it, so an update still
     * waiting in the debounce is not yet visible here.
     */
    private var currentObservableQuery: SearchContract.ObservableQuery =
        SearchContract.ObservableQuery()
    /**
     * Guards every read-modify-write of _searchStateFlow made by the collectors and by filtersJob.
     */
    private val stateLock = Any()

    /**
     * The first state, before any query, shows the predefined filter chips.
     */
    private val _searchStateFlow = MutableStateFlow(
        SearchContract.SearchState(filters = ChipCardModel.predefinedFilters)
    )
    val searchStateFlow: StateFlow<SearchContract.SearchState> = _searchStateFlow

    init {
        // Starts collecting the query channel once, for the life of the view model; nothing is
        // searched until updateQuery sends a value.
        performSearch()
    }

    /**
     * Publishes the state [change] makes of the current one, with the filters and suggestions
     * generateFilters gives it, under stateLock so that the conversation and message collectors
     * do not overwrite each other's results.
     */
    private fun publishResults(change: (SearchContract.SearchState) -> SearchContract.SearchState) {
        synchronized(stateLock) {
            val stateList = change(_searchStateFlow.value)
            // The callback copies only suggestions and filters into stateList; the fields that
            // change set are kept.
            generateFilters(stateList) {
                if (it != null) {
                    stateList.suggestionResults = it.suggestionResults
                    stateList.filters = it.filters
                }
            }
            // When generateFilters launches filtersJob instead of calling back, this write happens
            // first; that job later replaces only the suggestions and filters of the latest state.
            _searchStateFlow.value = stateList
        }
    }

    /**
     * Chooses the chip update from the accepted query and the state being published. It calls
     * handleNewState synchronously only when chips must be cleared, and it launches filtersJob to
     * rebuild them when there are message results. In every other case it returns and leaves the
     * chips as they are.
     */
    private fun generateFilters(currentState: SearchContract.SearchState, handleNewState: (SearchContract.SearchState?) -> Unit) {
        // With both a suggestion and a filter chosen, the chips keep what performSearch set for
        // this query.
        if (currentObservableQuery.suggestion != null && currentObservableQuery.filter != null) {
            return
        } else if (currentObservableQuery.query.isNullOrEmpty() && currentObservableQuery.suggestion == null && currentObservableQuery.filter == null) {
            currentState.suggestionResults?.let {
                if (it.isNotEmpty()) {
                    handleNewState(_searchStateFlow.value.copy(
                        suggestionResults = emptyList()
                    ))
                }
            }
            return
        } else if (currentState.messageResults.isNullOrEmpty() && currentState.conversationResults.isNullOrEmpty()) {
            if (!currentObservableQuery.query.isNullOrEmpty()) {
                handleNewState(_searchStateFlow.value.copy(
                    suggestionResults = emptyList(),
                    filters = emptyList()
                ))
            }
            return
        } else if (currentState.messageResults?.isNotEmpty() == true) {
            // Cancelling the older computation keeps it from writing chips built from an earlier
            // set of message results over newer ones.
            filtersJob?.let {
                if (it.isActive) {
                    it.cancel()
                }
            }
            filtersJob = viewModelScope.launch(Dispatchers.Default) {
                // awaitAll returns the results in the order of its arguments, so index 0 holds the
                // suggestions and index 1 holds the media filters, which is why the casts below
                // are made.
                val results = awaitAll(
                    async {
                        generateSuggestions(currentState)
                    },
                    async {
                        generateMediaFilters(currentState)
                    }
                )
                @Suppress("UNCHECKED_CAST")
                val contextSuggestions = results[0] as List<ChipCardModel.ChipCardSuggestion>?
                @Suppress("UNCHECKED_CAST")
                val mediaFilters = results[1] as List<ChipCardModel.ChipCardFilter>?
                var newState: SearchContract.SearchState? = null
                // A null list means "keep the current chips". Because newState starts as a copy of
                // the current state, the untouched field keeps its value; for example, with a
                // suggestion chosen, only the filters are replaced.
                contextSuggestions?.let {
                    newState = _searchStateFlow.value.copy()
                    newState?.suggestionResults = it
                }
                mediaFilters?.let {
                    if (newState == null) {
                        newState = _searchStateFlow.value.copy()
                    }
                    newState?.filters = it
                }
                newState?.let {
                    synchronized(stateLock) {
                        // Only the chip fields are copied onto the latest value, so results
                        // published while the job ran are kept.
                        _searchStateFlow.value = _searchStateFlow.value.copy(
                            filters = it.filters,
                            suggestionResults = it.suggestionResults,
                        )
                    }
                }
            }
            return
        } else if (!currentState.suggestionResults.isNullOrEmpty()) {
            handleNewState(
                _searchStateFlow.value.copy(
                    suggestionResults = emptyList()
                )
            )
        } else {
            return
        }
    }

    /**
     * Returns null when a filter is already applied or there are no results. Otherwise it returns
     * one chip for each distinct attachment type found among the STWMGMMessage results, followed
     * by an Unread chip when any conversation has unread messages.
     */
    private fun generateMediaFilters(
        currentState: SearchContract.SearchState,
    ): List<ChipCardModel.ChipCardFilter>? {
        if (currentObservableQuery.filter != null) {
            return null
        } else if (currentState.messageResults.isNullOrEmpty() && currentState.conversationResults.isNullOrEmpty()) {
            return null
        }

        var mediaFilters =
            currentState.messageResults?.mapNotNull { messageSearchResult ->
                (messageSearchResult.message as? STWMGMMessage)?.attachment?.type?.toInt()
                    ?.toMediaFilter()
            }?.distinct()?.mapNotNull {
                // distinct runs before this mapping, so each media type yields at most one chip;
                // types with no media filter or chip are dropped.
                it.toChipCardModel()
            }?.toMutableList() ?: mutableListOf()
        currentState.conversationResults?.let { conversations ->
            if (conversations.isNotEmpty()) {
                conversations.firstOrNull {
                    // firstOrNull stops at the first unread conversation, so at most one Unread
                    // chip is added.
                    it.unreadCount > 0
                }?.let {
                    mediaFilters.add(
                        ChipCardModel.ChipCardFilter(
                            Filter.Unread,
                            R.string.Unread,
                            R.drawable.ic_unread
                        )
                    )
                }
            }
        }
        return mediaFilters
    }

    /**
     * Returns null when a suggestion is already chosen or there are no message results. Otherwise
     * it names the contact of each message and returns the most frequent names, at most
     * SUGGESTION_SIZE.
     */
    private fun generateSuggestions(
        currentState: SearchContract.SearchState,
    ): List<ChipCardModel.ChipCardSuggestion>? {
        if (currentObservableQuery.suggestion != null) {
            return null
        } else if (currentState.messageResults?.isNotEmpty() == true) {
            return currentState.messageResults?.mapNotNull {
                when (it.conversationType) {
                    // One-to-one conversation
                    0 -> {
                        arrayOf(
                            it.recipientOneToOne?.firstName?.trim(),
                            it.recipientOneToOne?.lastName?.trim()
                        ).filterNotNull().joinToString(separator = " ")
                    }
                    else -> {
                        (it.message as? STWMGMMessage)?.let { message ->
                            if (message.sender?.displayName.isNullOrEmpty()) {
                                // With no display name, the sender's phone number is used. With a
                                // display name but null first and last names, the joined text is
                                // empty and is filtered out below.
                                message.senderPhoneNumber
                            } else {
                                arrayOf(
                                    message.sender?.firstName?.trim(),
                                    message.sender?.lastName?.trim()
                                ).filterNotNull().joinToString(separator = " ")
                            }
                        }
                    }
                }?.trim()
            }?.filter {
                it.isNotEmpty()
            }?.map {
                ChipCardModel.ChipCardSuggestion(it)
            }?.groupBy {
                // groupBy and mapValues keep first-appearance order and the sort is stable, so
                // ties stay in that order; for example, the names A, B, A, C, B, A give the counts
                // A=3, B=2, C=1 and the result [A, B, C].
                it
            }?.mapValues {
                it.value.size
            }?.toList()?.sortedByDescending {
                it.second
            }?.take(SUGGESTION_SIZE)?.map {
                it.first
            }
        } else {
            return null
        }

    }

    /**
     * Runs on viewModelScope's main dispatcher. With all four arguments, it opens the given
     * message with its position and the current query text; otherwise it opens only the
     * conversation, and it does nothing without a conversation id.
     */
    fun openConversation(
        context: Context? = null,
        conversationId: Int? = null,
        messageId: Int? = null,
        serverDate: String? = null
    ): Job = viewModelScope.launch {
        when {
            context != null && messageId != null && conversationId != null && serverDate != null -> {
                // The message position is looked up on IO; the open call is then switched back to
                // Main.
                withContext(Dispatchers.IO) {
                    val messagePositionInConversation =
                        STWMessagesApi.getMessagePositionInConversation(
                            context,
                            conversationId,
                            serverDate
                        )
                    withContext(Dispatchers.Main) {
                        messagingUseCases.openMessageUseCase(
                            conversationId,
                            messageId,
                            messagePositionInConversation,
                            currentObservableQuery.query
                        )
                    }
                }
            }
            else -> {
                conversationId?.let {
                    messagingUseCases.openMessageUseCase(it)
                }
            }

        }
    }

    fun updateQuery(
        update: (SearchContract.ObservableQuery) -> SearchContract.ObservableQuery
    ) {
        // Launched so that the caller is not suspended on the rendezvous send.
        viewModelScope.launch(Dispatchers.IO) {
            _observableQueryChannel.send(update(currentObservableQuery))
        }
    }

    public override fun onCleared() {
        super.onCleared()
        // Stops any pending chip computation and both result collectors.
        filtersJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        conversationsJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        messagesJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
    }

    private fun performSearch() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "performSearch"),
            "MESSAGE",
            "Initializing search flows"
        )

        viewModelScope.launch(Dispatchers.IO) {
            // distinctUntilChanged drops back-to-back equal queries; the filter then drops a query
            // equal to the last accepted one.
            observableQueryFlow.distinctUntilChanged().filter {
                // Skip a query identical to the current one, unless it is the empty search (all + predefined filters)
                val isSameQuery = it.query == currentObservableQuery.query &&
                    it.filter == currentObservableQuery.filter &&
                    it.suggestion == currentObservableQuery.suggestion
                !isSameQuery || (it.query.isNullOrEmpty() && it.filter == null && it.suggestion == null)
            }
                // Wait for a small amount of time to avoid spamming search results while the user is typing
                .debounce(TIMEOUT_MILLIS)
                .mapLatest { observableQuery ->
                    currentObservableQuery = observableQuery

                    // The copy is marked as searching, and it records the query, filter and
                    // suggestion it was built for.
                    val state = _searchStateFlow.value.copy(searching = true)
                    if (state.previousQueryText != observableQuery.query) {
                        state.previousQueryText = observableQuery.query
                    }
                    if (state.previousFilter != observableQuery.filter) {
                        state.previousFilter = observableQuery.filter
                    }
                    if (state.previousSuggestion != observableQuery.suggestion) {
                        state.previousSuggestion = observableQuery.suggestion
                    }
                    if ((!observableQuery.query.isNullOrEmpty() || observableQuery.filter != null || observableQuery.suggestion != null)) {
                        // Reset ChipCard on each new observableQuery
                        // if a different filter OR suggestion is applied
                        if (observableQuery.filter != null) {
                            // Chips of the row being applied are emptied here; generateFilters may
                            // fill them again once results arrive.
                            state.filters = emptyList()
                        }

                        if (observableQuery.suggestion != null) {
                            state.suggestionResults = emptyList()
                        }
                    } else {
                        // If search is cleared => reset its predefinedFilters
                        state.filters = ChipCardModel.predefinedFilters
                        state.suggestionResults = emptyList()
                    }

                    _searchStateFlow.value = state

                    var conversationsResult: Flow<List<ConversationSearchResult>> = emptyFlow()
                    // Conversations are searched only with no filter or the Unread filter and no
                    // suggestion; a null query becomes "", so the empty search still lists up to
                    // 150 conversations.
                    if ((observableQuery.filter == null || observableQuery.filter.isUnread()) && observableQuery.suggestion == null) {
                        conversationsResult = messagingUseCases.searchConversationsUseCase(
                            context = MainApplication.context,
                            query = observableQuery.query ?: "",
                            onlyUnread = observableQuery.filter.isUnread(),
                            size = CONVERSATIONS_MAX_RESULT_SIZE
                        )
                    }

                    var messagesResult: Flow<List<MessageSearchResult>> = emptyFlow()
                    // Messages are searched unless the Unread filter is applied or the search is
                    // fully empty; for example, query "bo" with the Unread filter searches
                    // conversations only.
                    if (!observableQuery.filter.isUnread() &&
                        !(observableQuery.filter == null && observableQuery.suggestion == null && observableQuery.query.isNullOrEmpty())
                    ) {
                        messagesResult = messagingUseCases.searchMessagesUseCase(
                            context = MainApplication.context,
                            query = observableQuery.query,
                            contactQuery = observableQuery.suggestion?.text(),
                            mediaFilter = observableQuery.filter.toMediaFilter() ?: MediaFilter.None,
                            pageSize = MESSAGES_MAX_RESULT_SIZE
                        )
                    }
                    Result(
                        conversations = conversationsResult,
                        messages = messagesResult
                    )
                }.collectLatest { result ->
                    conversationsJob?.let {
                        // A collector from the previous query is cancelled so that its results
                        // cannot overwrite the new ones.
                        if (it.isActive) {
                            it.cancel()
                        }
                    }
                    conversationsJob = viewModelScope.launch(Dispatchers.IO) {
                        // onStart sits upstream of flowWithLifecycle, so each return to RESUMED
                        // collects the search again and first publishes an empty list.
                        result.conversations.onStart {
                            publishResults { it.copy(conversationResults = emptyList(), searching = false) }
                        }.flowWithLifecycle(
                            lifecycleOwner.lifecycle,
                            Lifecycle.State.RESUMED
                        ).collectLatest { results ->
                            publishResults { it.copy(conversationResults = results, searching = false) }
                        }
                    }

                    // The message collector is replaced in the same way as the conversation
                    // collector.
                    messagesJob?.let {
                        if (it.isActive) {
                            it.cancel()
                        }
                    }
                    messagesJob = viewModelScope.launch(Dispatchers.IO) {
                        result.messages.onStart {
                            publishResults { it.copy(messageResults = emptyList(), searching = false) }
                        }.flowWithLifecycle(
                            lifecycleOwner.lifecycle,
                            Lifecycle.State.RESUMED
                        ).collectLatest { results ->
                            publishResults { it.copy(messageResults = results, searching = false) }
                        }
                    }
                }
        }
    }

    companion object {
        private const val CLASS_NAME = "SearchConversationViewModel"
        /**
         * Debounce window in milliseconds for typed queries.
         */
        private const val TIMEOUT_MILLIS = 600L
        /**
         * Page size passed to the message search.
         */
        private const val MESSAGES_MAX_RESULT_SIZE = 500
        /**
         * Result limit passed to the conversation search.
         */
        private const val CONVERSATIONS_MAX_RESULT_SIZE = 150
        /**
         * Maximum number of contact suggestion chips.
         */
        private const val SUGGESTION_SIZE = 8
    }
}
