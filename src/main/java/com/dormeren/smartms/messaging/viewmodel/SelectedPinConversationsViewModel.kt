/*
 * Backs a screen for choosing which conversations to pin as favorites, up to a limit from
 * getLimitOfFavoritesConversations. prepareSelector builds an AdapterSelector whose callbacks send
 * checks and unchecks to handleConversations. That method keeps conversationsSelected and records
 * each toggled conversation once in conversationsCheckedAndUnchecked, which
 * addOrRemoveFavoritesConversation later passes on. Conversation lists are exposed as StateFlows
 * that hold Flows converted from LiveData: loadConversations fills conversations, and handleSearch
 * and cancelSearch fill searchedConversations from the stored search text.
 * refreshConversationSelectionWithFavorites resets all selection state to a given favorites list.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import app.contact.ui2.AdapterSelector

class SelectedPinConversationsViewModel : ThreadViewModel() {
    private var mJobTypingText: Job? = null
    var mSelector: AdapterSelector? = null
    /**
     * Holds each toggled conversation at most once, in order of its last toggle; matching relies
     * on STWConversation equality.
     */
    private val conversationsCheckedAndUnchecked: MutableList<STWConversation> = ArrayList()
    var allFavoritesConversationsIds: MutableSet<Int> = HashSet()
    var conversationsSelected: MutableSet<STWConversation> = HashSet()

    /**
     * Holds a Flow rather than a list, and stays null until the coroutine in loadConversations
     * assigns it, so collectors must switch to each inner flow as it arrives.
     */
    private val _conversations= MutableStateFlow<Flow<List<STWConversation>>?>(null)
    val conversations: StateFlow<Flow<List<STWConversation>>?> = _conversations

    private val _searchedConversations= MutableStateFlow<Flow<List<STWConversation>>?>(null)
    val searchedConversations: StateFlow<Flow<List<STWConversation>>?> = _searchedConversations

    fun prepareSelector(context: Context, refreshCount: (Int) -> Unit, checkLimit: (Boolean) -> Unit) {
        // The limit is read once here, while handleConversations reads it again on every
        // selection.
        val limitItems = getLimitOfFavoritesConversations(context)
        mSelector =
             AdapterSelector(
                false,
                null,
                null,
                true,
                false,
                { count -> handleSelectionCountChanged(checkLimit, this, context, refreshCount, count) },
                { conversation -> onConversationSelected(this, refreshCount, conversation) },
                { unCheckedConversation ->
                    onConversationUnchecked(
                        this, refreshCount, unCheckedConversation
                    )
                },
                limitItems, null
            )

    }

    private fun onConversationSelected(
        model: SelectedPinConversationsViewModel, refreshCount: (Int) -> Unit, selectedConversation: Any?
    ) {
        // Items that are not conversations are ignored and the count is not refreshed.
        if (selectedConversation !is STWConversation) return
        // A refusal from the limit check also removes the item from the selector's items, so the
        // selector does not keep a conversation that conversationsSelected rejected.
        if (!model.handleConversations(
                selectedConversation, true
            )
        ) {
            model.mSelector?.items?.remove(selectedConversation)
        }
        // The reported count comes from the selector's items, or 0 when there is no selector.
        val count = model.mSelector?.items?.size ?: 0
        refreshCount(count)
    }

    private fun onConversationUnchecked(
        model: SelectedPinConversationsViewModel, refreshCount: (Int) -> Unit, unCheckedConversation: Any?
    ) {
        if (unCheckedConversation !is STWConversation) return
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "prepareSelector"), TAG, "uncheckedItemCallback =  $unCheckedConversation"
        )
        // The result is ignored because unchecking always returns true.
        model.handleConversations(
            unCheckedConversation, false
        )
        val count = model.mSelector?.items?.size ?: 0
        refreshCount(count)

    }

    // Returns false when the favorites limit prevents selecting the conversation.
    private fun handleConversations(stwConversation: STWConversation, isSelected: Boolean): Boolean {
        var result = false
        if (isSelected) {
            val conversationsSize: Int = conversationsSelected.size
            // The check comes before the add. With a limit of 3 and 3 already selected, a fourth
            // returns false and nothing else changes: isFavorite is not touched and the
            // conversation is not recorded.
            if (conversationsSize >= getLimitOfFavoritesConversations(
                    MainApplication.context
                )
            ) return result
            conversationsSelected.add(stwConversation)
            result = true
        } else {
            conversationsSelected.remove(stwConversation)
            result = true
        }

        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleConversations"), TAG, "conversationsSelected count =  ${conversationsSelected.size}  ")

        // This changes the shared conversation object itself, so any list holding the same
        // instance sees the new flag.
        stwConversation.isFavorite = isSelected

        // Removing before adding moves the entry to the end. Checking and then unchecking one
        // conversation leaves one entry with isFavorite false.
        if (conversationsCheckedAndUnchecked.contains(stwConversation)) {
            conversationsCheckedAndUnchecked.remove(stwConversation)
        }
        conversationsCheckedAndUnchecked.add(stwConversation)

        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "handleConversations"), TAG, "conversationsCheckedAndUnchecked count =  ${conversationsCheckedAndUnchecked.size}  "
        )
        return result
    }

    fun addOrRemoveFavoritesConversation(context: Context) {
        // Passes the live list, so later toggles still change what the callee received.
        addOrRemoveFavoritesConversation(context, conversationsCheckedAndUnchecked)
    }

    fun setTypingJob(typingFlow: Flow<String>, action: (query: String) -> Unit) {
        mJobTypingText = viewModelScope.launch {
            // Debounce waits one second after the last text: typing "a", "ab" and "abc" within a
            // second gives one call, action("abc").
            typingFlow.debounce(1000).collect {
                action(it)
            }
        }
    }

    private fun resetTypingJob() {
        // Cancels only a job that is still running, but clears the reference in every case.
        mJobTypingText?.apply {
            if (isActive) {
                cancel(null)
            }
            mJobTypingText = null
        }
    }

    fun handleSearch(context: Context, content: String) {
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "handleSearch"), TAG, "content = $content")
        // The text must be stored first, because the search coroutine reads searchContent.
        setContentSearch(content)
        searchConversations(context)
    }
    private fun searchConversations(context: Context,) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "loadConversations"), TAG, "fetch Conversations "
        )
        viewModelScope.launch(Dispatchers.IO) {
            // A null searchContent becomes an empty query. Each call assigns a new Flow, so
            // collectors get a new value even when the query is unchanged.
            _searchedConversations.value = STWMessagesApi.searchCompanyConversationsAsLiveData(context, searchContent.orEmpty()).asFlow()
        }
    }

    fun loadConversations(context: Context,) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "loadConversations"), TAG, "fetch Conversations "
        )
        viewModelScope.launch(Dispatchers.IO) {
            // Uses the same API as the search, with an empty query.
            _conversations.value = STWMessagesApi.searchCompanyConversationsAsLiveData(context, "").asFlow()
        }
    }



    private fun setContentSearch(content: String) {
        searchContent = content
    }

    fun checkAnyChangesFavoriteStatus(
        oldFavoriteConversations: MutableSet<Int>, newFavoriteConversations: MutableSet<Int>
    ): Boolean {
        // An empty old set always counts as modified, even when the new set is also empty.
        // Otherwise old {1,2} and new {2,1} give false, while old {1,2} and new {1,3} give true.
        var isModified = true
        if (oldFavoriteConversations.isEmpty()) {
            return isModified
        }
        isModified =
            oldFavoriteConversations.size != newFavoriteConversations.size || !oldFavoriteConversations.containsAll(
                newFavoriteConversations
            )
        return isModified
    }

    private fun limitIsReachedOfPinConversations(context: Context, count: Int): Boolean {
        val limitItems = getLimitOfFavoritesConversations(context)
        // This is the same as count >= limit: with a limit of 5, a count of 5 already counts as
        // reached.
        return count > limitItems || count == limitItems
    }

    fun isNotEmptyConversationsCheckedAndUnchecked(): Boolean {
        return conversationsCheckedAndUnchecked.isNotEmpty()
    }

    fun cancelSearch(context: Context) {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "cancelSearch"), TAG, "cancel Search ")
        // Clears the text and search mode and stops the typing job, then runs the search again
        // with an empty query.
        resetSearchMode()
        resetTypingJob()
        searchConversations(context,)
    }

    fun enableSearchMode(isEnabled: Boolean){
        isSearchMode = isEnabled
    }

    fun refreshConversationSelectionWithFavorites(favConv: List<STWConversation>) {
        allFavoritesConversationsIds.clear()
        // This assigns a new set, so a caller still holding the old set sees it empty.
        // Conversations with a null threadId are left out.
        allFavoritesConversationsIds =
            favConv.mapNotNull { conv -> conv.threadId }.toMutableSet()
        // Clearing the toggle record means that no changes are pending right after a refresh.
        conversationsCheckedAndUnchecked.clear()
        conversationsSelected.clear()
        conversationsSelected.addAll(favConv)
        mSelector?.items?.clear()
        mSelector?.items?.addAll(favConv)
    }

    private fun resetSearchMode(){
        setContentSearch("")
        enableSearchMode(false)
    }

    companion object {
        const val TAG = "SelectedPinConversations"
        const val CLASS_NAME = "SelectedPinConversationsViewModel"
    }

    private fun handleSelectionCountChanged(
        checkLimit: (Boolean) -> Unit,
        model: SelectedPinConversationsViewModel,
        context: Context,
        refreshCount: (Int) -> Unit,
        count: Int
    ) {
        // The limit flag is reported before the count, for the same count value.
        checkLimit(model.limitIsReachedOfPinConversations(context, count))
        refreshCount(count)
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "prepareSelector"), TAG, "count =  $count  ")
    }
}
