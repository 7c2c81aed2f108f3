/*
 * Backs the conversation list screen: it exposes paged conversation flows, turns each
 * conversation's last message into preview text, and reacts to taps, long presses and
 * option-dialog choices. UI input arrives through onEvent, which sends each event to one handler.
 * Most dialog handlers act on the conversation stored in _conversation by a long press or a
 * join-call tap, and on _contacts, so that step must come before the dialog choice. Results go
 * back to the screen as StateFlows (favorites, loader, company label, session stop, feature flags)
 * or as one-shot effects posted with setEffect. Deletion works through selectedList: a selection
 * or a dialog fills it, a confirmation effect is posted, and the confirm handler deletes its
 * contents and then clears it.
 */
package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.lib.core.network.voip.STWVCall

import app.config5.ContextAction
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.util.Pair
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import androidx.paging.map
import app.callstate.CallState
import app.callstate.Stopped
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.call.features.meetingRoom.activities.CreateMeetingRoomActivity
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioClipAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVoiceMailAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWServiceMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import com.dormeren.smartms.messaging.util.MessageUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.messages.MyBusinessNavigationManager
import app.util.DateUtils2
import app.util.RecipientUtil
import contactutils.getListCallOptions

/**
 * ThreadViewModel is responsible for providing list of threads data to be visualized
 */
open class ThreadViewModel : BaseThreadViewModel() {

    /**
     * Observable data used for Companies/Contacts in the view.
     */
    val companyLabel: StateFlow<String>
        get() = _companyLabel.asStateFlow()

    /**
     * A plain flag kept for the screen; nothing in this class reads or writes it.
     */
    var isSearchMode = false

    /**
     * List of favorite conversations
     */
    val favoriteConversations: StateFlow<List<STWConversation>>
        get() = _favoriteConversations.asStateFlow()

    /**
     * Whether the limit of favorite conversations is reached
     */
    val favoriteConversationsIsReached: StateFlow<Boolean?>
        get() = _favoriteConversationsIsReached.asStateFlow()

    /**
     * used to show/hide loader
     */
    val showLoader: StateFlow<Boolean?>
        get() = _showLoader.asStateFlow()

    /**
     * The conversation the option-dialog handlers act on. It is set by onThreadItemLongClicked,
     * and by onJoinCallButtonClicked when both join choices are offered, and it stays until the
     * next such call.
     */
    var _conversation: STWConversation? = null
    /**
     * Contacts used by the call, geolocation and process-list handlers. No method here assigns it;
     * while it is null those handlers either do nothing or pass null on.
     */
    var _contacts: List<STWContact>? = null

    /**
     * Observable data used for Companies/Contacts in the view.
     */
    private val _companyLabel = MutableStateFlow("")
    /**
     * Holds the favorites found in the last list given to either
     * manageFavoritesAndNormalConversations overload; each call empties it first, so it reflects
     * only the most recent list.
     */
    private val _favoriteConversations: MutableStateFlow<List<STWConversation>> = MutableStateFlow(emptyList())
    /**
     * Stays null until an add-favorite event compares the favorite count with the limit, then
     * holds true when the limit blocked the add and false otherwise.
     */
    private val _favoriteConversationsIsReached: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    /**
     * Null means never set; the mute and unmute events set it to true, and
     * invokeMuteUnMuteConversation sets it back to false once the request has returned.
     */
    private val _showLoader: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    /**
     * Starts at false and is filled once by getBroadcastVideoAvailability; isBroadcastVideoAllowed
     * returns this same flow.
     */
    val _isBroadcastVideoAllowed: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Stays null until a session-stopped event arrives, then holds a Stopped built from that
     * event's reason; every later event replaces it.
     */
    private var _sessionUiEvent = MutableStateFlow<CallState?>(null)
    val sessionUiEvent: StateFlow<CallState?> = _sessionUiEvent

    /**
     * Runs at construction. The label is read synchronously, the session subscription is
     * registered through addDisposable, and the broadcast-video check finishes later on the IO
     * dispatcher.
     */
    init {
        loadCompanyLabel()
        getSessionState()
        getBroadcastVideoAvailability()
    }

    private fun getBroadcastVideoAvailability() {
        // The check runs off the main thread, so observers see the initial false until it
        // completes.
        viewModelScope.launch(Dispatchers.IO) {
            _isBroadcastVideoAllowed.value = STWCallApi.isShareVideoStreamingAllowed(MainApplication.context)
        }
    }

    /**
     * Builds the preview for a message its sender deleted: a leading space, an optional "name : "
     * prefix, an icon drawn over the last character appended so far, then the localized deleted
     * text in italics. With lastSenderName "abc" the builder holds " abc : " (7 characters) and
     * the icon covers index 6. With a null name it holds " " and the icon covers index 0. The
     * image therefore replaces a space instead of being inserted.
     */
    fun getMessageDeletedContent(context: Context, lastSenderName: String?): SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        sb.append(" ")
        if (lastSenderName != null) {
            sb.append("$lastSenderName : ")
        }
        val leftImage = ContextCompat.getDrawable(context, 2131231529)
        // The icon is drawn at 90 percent of its intrinsic size; a 40 by 40 drawable gets bounds
        // of 36 by 36, with the products truncated to Int.
        val ratio = .9
        leftImage?.let { it.setBounds(0, 0, (it.intrinsicWidth * ratio).toInt(), (it.intrinsicHeight * ratio).toInt()) }
        val mediaImageSpan = leftImage?.let { ImageSpan(it, ImageSpan.ALIGN_BOTTOM) }
        // The span covers exactly the last character, which is always a space at this point, so
        // the image takes that space's place.
        sb.setSpan(mediaImageSpan, sb.length - 1, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val messageDeleted = context.resources.getString(2132017526)
        sb.append(" $messageDeleted")
        // The range starts after the separating space appended together with the text. For a
        // 7-character text appended to " ", the length becomes 9 and italics cover indices 2 to 9,
        // so the space at index 1 stays upright.
        sb.setSpan(StyleSpan(Typeface.ITALIC), sb.length - messageDeleted.length, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }

    /**
     * Computes preview text for a conversation's last message on the Default dispatcher and hands
     * it to callback on the Main dispatcher, together with whether it was a deleted MGM message.
     * The six string resource ids pass straight through to contentForVoIPMessage, so the caller
     * picks the Ptt wording. The conversation parameter is not read. Any message type other than
     * the four handled here yields null content.
     */
    fun getMessageContent(
        context: Context,
        lastMessage: STWBaseMessage?,
        conversation: STWConversation?,
        @StringRes incomingPttStringRes: Int,
        @StringRes multipleIncomingPttStringRes: Int,
        @StringRes outgoingPttStringRes: Int,
        @StringRes multipleOutgoingPttStringRes: Int,
        @StringRes missedPttStringRes: Int,
        @StringRes multipleMissedPttStringRes: Int,
        callback: ((content: CharSequence?, isDeletedMessage: Boolean) -> Unit)?,
    ) {
        viewModelScope.launch(Dispatchers.Default) {
            // Only MGM messages carry a sender name and a deleted flag; for every other type these
            // stay null and false, and the when below picks the formatter.
            val lastSenderName = (lastMessage as? STWMGMMessage)?.sender?.displayName
            val isDeletedMessage = (lastMessage as? STWMGMMessage)?.isDeletedBySender == true
            // The deleted check comes first, so a deleted message never shows its original body or
            // attachment.
            val content: CharSequence? = if (isDeletedMessage) {
                getMessageDeletedContent(context, lastSenderName)
            } else {
                when (lastMessage) {
                    is STWMGMMessage -> contentForMgmMessage(context, lastMessage)
                    is STWEmergencyOnOffMessage -> contentForEmergencyMessage(context, lastMessage)
                    is STWServiceMessage -> contentForServiceMessage(context, lastMessage)
                    is STWVoIPMessage -> contentForVoIPMessage(
                        context,
                        lastMessage,
                        incomingPttStringRes,
                        multipleIncomingPttStringRes,
                        outgoingPttStringRes,
                        multipleOutgoingPttStringRes,
                        missedPttStringRes,
                        multipleMissedPttStringRes
                    )

                    else -> null
                }
            }
            // Switches to Main before invoking the callback, so the callback can update views;
            // with a null callback the computed text is dropped.
            withContext(Dispatchers.Main) { callback?.invoke(content, isDeletedMessage) }
        }
    }

    /**
     * Fetch the conversations of this user matching the search key
     * @param context to fetch data from DB.
     */
    fun fetchLiteConversations(
        context: Context,
        searchKey: String = "",
        isSortedByFavorite: Boolean = false,
    ): Flow<PagingData<STWConversation>> {
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "fetchLiteConversations"), TAG, "start fetch liteCompanyConversations  ")
        // cachedIn keeps the loaded pages in viewModelScope, so a collector that subscribes again,
        // for example after a configuration change, gets the same pages. Each call to this method
        // still builds a new paging flow.
        return STWMessagesApi.liteSearchConversationAsPagingData(context, searchKey, isSortedByFavorite = isSortedByFavorite)
            .cachedIn(viewModelScope)
    }

    /**
     * Fetch all conversations by this user
     * @param context to fetch data from DB.
     */
    fun fetchAllConversations(context: Context): Flow<PagingData<STWConversation>> =
        STWMessagesApi.getConversations(context).flowOn(
            Dispatchers.IO
        ).cachedIn(viewModelScope)

    fun fetchConversations(
        context: Context,
        sortedByFavorite: Boolean = false,
    ): Flow<PagingData<STWConversation>> {
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "fetchConversations"), TAG, "start fetchCompanyConversations ")
        // The queries run on the IO dispatcher through flowOn. cachedIn comes after flowOn, so the
        // pages already loaded off the main thread are the ones shared in viewModelScope.
        return STWMessagesApi.getCompanyConversations(
            context,
            isSortedByFavorite = sortedByFavorite
        ).flowOn(
            Dispatchers.IO
        ).cachedIn(viewModelScope)
    }

    /**
     * Fetch the external conversations of this user
     * @param context to fetch data from DB.
     */
    fun fetchExternalConversations(context: Context): Flow<PagingData<STWConversation>> {
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "fetchExternalConversations"), TAG, "start fetchExternalConversations ")
        return STWMessagesApi.getExternalConversations(context).flowOn(
            Dispatchers.IO
        ).cachedIn(viewModelScope)
    }

    /**
     * Fetch all company conversations matching the search key
     * @param context to fetch data from DB.
     */
    fun fetchLiteAllCompanyConversations(
        context: Context,
        searchKey: String = "",
    ): Flow<PagingData<STWConversation>> {
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "fetchLiteAllCompanyConversations"), TAG, "start fetch liteCompanyAllConversations  ")
        // Unlike the other fetchers, it returns the flow without flowOn or cachedIn. The caller's
        // collection context applies, and each collection pages on its own.
        return STWMessagesApi.liteSearchAllCompanyConversationAsPagingData(context, searchKey)
    }

    /**
     * Check if 'mute conversation' feature is allowed or not.
     *
     * @return [StateFlow] reflecting 'mute conversation' feature state.
     */
    fun isMuteConversationAllowed(): StateFlow<Boolean> {
        // Each call asks STWCallApi for a new flow keyed by the feature event name. Every
        // disposable that call reports is passed to addDisposable.
        return STWCallApi.getAllowedFeaturesAsFlow(
            "conversation.mute.feature.changed",
            viewModelScope
        ) { disposable -> addDisposable(disposable) }
    }

    fun isPinConversationsAllowed(context: Context): Boolean {
        // A synchronous read on the caller's thread; the value is logged and returned unchanged.
        val result = STWMessagesApi.isPinConversationEnabled(context)
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "isPinConversationsAllowed"), TAG, result.toString())
        return result
    }

    fun isMuteUnMuteConversationsAllowed(context: Context): Boolean {
        val result = STWMessagesApi.isMuteUnMuteConversationEnabled(context)
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "isMuteUnMuteConversationsAllowed"), TAG, "allowMuteConversation = $result")
        return result
    }

    fun getLimitOfFavoritesConversations(context: Context): Int {
        val maxNumber = STWMessagesApi.getLimitOfFavoritesConversations(context)
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "getLimitOfFavoritesConversations"), TAG, "maxNumber $maxNumber")
        return maxNumber
    }

    /**
     * The add-favorite branch of onEvent compares this count with getLimitOfFavoritesConversations
     * before adding anything.
     */
    fun countFavoriteConversations(context: Context): Int {
        val favoritesSize = STWMessagesApi.countFavoriteConversations(context)
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "countFavoriteConversations"), TAG, favoritesSize.toString())
        return favoritesSize
    }

    private fun loadCompanyLabel() {
        // When the organization label is null, the flow keeps its initial empty string.
        STWAccountSettings.getInstance().getOrganizationLabel(MainApplication.context)?.let {
            _companyLabel.update { _ -> it }
        }
    }

    private fun getSessionState() {
        // Subscribes to the session-stopped event. The first lambda accepts only
        // SessionStoppedEvent instances, the second turns each one into a Stopped state, and the
        // returned disposable is kept through addDisposable.
        addDisposable(
            STWCallApi.subscribeFor(
                arrayOf("voip.session.state_stopped"),
                { stwEvent: STWEvent -> stwEvent is SessionStoppedEvent },
                { stwEvent: STWEvent ->
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactListViewModel", "subscribeForSessionStopped"), TAG, "SessionStoppedEvent")
                    // The cast relies on the filter lambda above passing only SessionStoppedEvent
                    // instances.
                    _sessionUiEvent.update { Stopped((stwEvent as SessionStoppedEvent).reason) }
                }
            )
        )
    }

    fun getLimitForwardConversations(): Int {
        return STWMessagesApi.limitOfForwardConversations
    }

    /**
     * Sends the whole list in one request on the IO dispatcher. Callers set each conversation's
     * isFavorite to the wanted state beforehand, as invokeAddOrRemoveFavorite does. The outcome is
     * only logged, so the UI learns nothing about success or failure here.
     */
    fun addOrRemoveFavoritesConversation(context: Context, conversations: List<STWConversation>) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = STWMessagesApi.addOrRemoveFavoritesConversations(context, conversations)
            when (result) {
                is ApiResult.Success<*> -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("ThreadViewModel", "success"), TAG, "Success add/remove favorite conversation: ${result.data}")
                }

                is ApiResult.Error<*> -> {
                    STWLoggerHelper.LOGGER.e(Pair.create("ThreadViewModel", "error"), TAG, "Error add/remove favorite conversation = ${result.error}")
                }
            }
        }
    }

    /**
     * Turns the callback-based delete into a suspending call: the coroutine suspends until
     * STWMessagesApi calls back, then resumes with the deleted flag. The API call is started on
     * the IO dispatcher inside viewModelScope, so it is tied to the view model's lifetime, not to
     * the caller's scope.
     */
    suspend fun deleteConversations(context: Context, conversationIds: List<Int>): Boolean =
        suspendCoroutine { continuation ->
            viewModelScope.launch(Dispatchers.IO) {
                STWMessagesApi.deleteConversations(context, conversationIds) { deleted ->
                    continuation.resume(deleted)
                }
            }
        }

    fun onDeleteConversation(threadId: Int) {
        viewModelScope.launch {
            // The returned flag is ignored here.
            deleteConversations(MainApplication.context, listOf(threadId))
        }
    }

    fun onLeaveConversation(threadId: Int, callback: () -> Unit) {
        viewModelScope.launch {
            // The callback runs after leaveGroupConversation returns, on viewModelScope's default
            // dispatcher. It runs whatever that call did, because no result is checked.
            STWMessagesApi.leaveGroupConversation(MainApplication.context, threadId)
            callback()
        }
    }

    /**
     * Collects the favorite conversations while mapping the paging data and inserts an empty
     * [STWConversation] as separator before the first normal conversation.
     * @param pagingData the [PagingData] object.
     * @return the new [PagingData] object.
     */
    fun manageFavoritesAndNormalConversations(pagingData: PagingData<STWConversation>): PagingData<STWConversation> {
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadViewModel", "manageFavoritesAndNormalConversations"), TAG, "invoked")
        // This flag is captured by the separator lambda and lives as long as the returned
        // PagingData, so each call inserts at most one separator, even across several pages.
        var firstNormal = true
        // Favorites are collected again while pages are mapped, so the list is emptied first;
        // conversations are then appended in the order pages are mapped.
        _favoriteConversations.value = emptyList()
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadViewModel", "manageFavoritesAndNormalConversations"), TAG, "_favoriteConversations ${_favoriteConversations.value.size}")

        /**
         * Adds the conversation to the favorite list when it is a favorite one.
         */
        fun getFavoriteConversation(conversation: STWConversation): STWConversation {
            if (conversation.isFavorite) {
                // Builds a new list each time; it differs from the old one by equality, so the
                // StateFlow emits it.
                _favoriteConversations.value = _favoriteConversations.value + conversation
            }
            return conversation
        }

        // On each page, map runs before insertSeparators, so favorites from that page and earlier
        // pages are already collected when the separator check runs. For a page [F1, N1, N2], F1
        // is recorded and the page becomes [F1, empty, N1, N2]. A page with no favorites so far
        // gets no separator.
        return pagingData.map { conversation ->
            getFavoriteConversation(conversation)
        }.insertSeparators { _: STWConversation?, after: STWConversation? ->
            if (firstNormal && after != null && !after.isFavorite && _favoriteConversations.value.isNotEmpty()) {
                firstNormal = false
                STWConversation()
            } else {
                null
            }
        }
    }

    /**
     * Splits the given conversations into favorites and normal ones, separated by an empty [STWConversation].
     * @param data the conversations list.
     * @return the new conversations list.
     */
    fun manageFavoritesAndNormalConversations(data: List<STWConversation>): List<STWConversation> {
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadViewModel", "manageFavoritesAndNormalConversations"), TAG, "invoked")
        _favoriteConversations.value = emptyList()
        val list: MutableList<STWConversation> = ArrayList()
        // Favorites are taken from the whole list before the loop, so the separator goes before
        // the first non-favorite even when favorites come later. [F1, F2, N1] becomes [F1, F2,
        // empty, N1], [N1, F1] becomes [empty, N1, F1], and a list without favorites comes back
        // unchanged.
        _favoriteConversations.value = data.filter { it.isFavorite }
        var firstNormal = true
        for (conversation in data) {
            if (firstNormal && !conversation.isFavorite && _favoriteConversations.value.isNotEmpty()) {
                list.add(STWConversation())
                firstNormal = false
            }
            list.add(conversation)
        }
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadViewModel", "manageFavoritesAndNormalConversations"), TAG, "_favoriteConversations ${_favoriteConversations.value}")
        return list
    }

    /**
     * Adds the current conversation to the favorites or removes it from them.
     */
    fun invokeAddOrRemoveFavorite(context: Context, isFavorite: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactListViewModel", "invokeAddOrRemoveFavorite"), TAG, "invoked")
        // Does nothing without a current conversation. isFavorite is changed in place on the
        // stored object before the request, so the local object holds the new state even if the
        // request fails; failure is only logged.
        _conversation?.let { conversation ->
            conversation.isFavorite = isFavorite
            addOrRemoveFavoritesConversation(context, listOf(conversation))
        }
    }

    /**
     * Mutes or unmutes the current conversation, then hides the loader.
     */
    fun invokeMuteUnMuteConversation(context: Context, isMute: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "invokeMuteUnMuteConversation"), TAG, "invoked")
        // Nothing is sent when there is no current conversation or it has no threadId. Otherwise
        // the loader is set to false after the request returns, whether it succeeded or failed.
        viewModelScope.launch {
            _conversation?.threadId?.let { threadId ->
                when (val result = STWMessagesApi.muteUnMuteConversation(context, threadId, isMute)) {
                    is ApiResult.Success<*> -> {
                        STWLoggerHelper.LOGGER.d(Pair.create("ThreadViewModel", "success"), TAG, "Success mute/unmute conversation")
                    }

                    is ApiResult.Error<*> -> {
                        STWLoggerHelper.LOGGER.e(Pair.create("ThreadViewModel", "error"), TAG, "Error mute/unmute conversation = ${result.error}")
                    }
                }
                showLoader(false)
            }
        }
    }

    /**
     * In selection mode, a tap toggles the conversation's threadId in selectedList and reports the
     * new selection size; outside it, the tap opens the conversation. A conversation with
     * emergencyAlertState 1 or 3 cannot be selected, which the log line describes as alert pending
     * or alert on.
     */
    private fun onThreadItemClicked(context: Context, conversation: STWConversation?) {
        if (isSelectionModeEnabled.get()) {
            STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "openConversation"), TAG, "Delete Mode is enabled")
            if (conversation?.emergencyAlertState == 1 || conversation?.emergencyAlertState == 3) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ThreadViewModel", "openConversation"), TAG,
                    "can not delete thread, thread has status alert pending or alert on"
                )
                return
            }
            if (!selectedList.contains(conversation?.threadId)) {
                addSelectedItem(conversation)
            } else {
                removeSelectedItem(conversation)
            }
            // Posted after every toggle, so the screen always sees the current count; it is not
            // posted when the tap is refused above.
            setEffect { ThreadUIEffect.OnSelectedConversationsSizeChanged(selectedList.size) }
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "openConversation"), TAG, "Delete Mode is disabled Start Conversation")
            ConversationUseCase.openConversation(context, conversation?.threadId)
        }
    }

    /**
     * _conversation is stored before loadThreadOptions runs, so every later dialog handler acts on
     * this conversation.
     */
    fun onThreadItemLongClicked(context: Context, conversation: STWConversation?) {
        viewModelScope.launch {
            _conversation = conversation
            loadThreadOptions(conversation, context)
        }
    }

    /**
     * Decides how a row's join-call tap is handled. A Ptt call can be joined when one is in
     * progress on the conversation, STWCallManager has no active one for its conversationId, and
     * isWalkieTalkieAllowed is true. Conference calls follow the same rule with the
     * audio-conference checks and isConferenceCallAllowed. If both can be joined, the user gets a
     * choice; if one can, it starts directly; if neither can, nothing happens.
     */
    fun onJoinCallButtonClicked(conversation: STWConversation?) {
        if (conversation == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "ThreadViewModel", "onJoinCallButtonClicked"
                ), "VOIP",
                "can not joinCall conversion is null "
            )
            return
        }

        val existActivePTTGroupCallByThreadGroupId =
            STWCallManager.getInstance().existActivePTTGroupCallByThreadGroupId(conversation.conversationId)
        val existActiveAudioConferenceByThreadGroupId =
            STWCallManager.getInstance().existActiveAudioConferenceByThreadGroupId(conversation.conversationId)

        // A null isCallInProgress, isAudioConferenceInProgress or allowed flag counts as false
        // because of the == true comparisons.
        val canJoinPTTCall = conversation.isCallInProgress == true && !existActivePTTGroupCallByThreadGroupId && isWalkieTalkieAllowed.value == true
        val canJoinConferenceCall = conversation.isAudioConferenceInProgress == true && !existActiveAudioConferenceByThreadGroupId && isConferenceCallAllowed.value == true

        STWLoggerHelper.LOGGER.i(
            Pair.create("ThreadViewModel", "joinCall"), "CUSTOM_VIEW",
            "Join call button is pressed when canJoinPTTCall = $canJoinPTTCall and canJoinConferenceCall = $canJoinConferenceCall"
        )

        when {
            canJoinPTTCall && canJoinConferenceCall -> {
                val listOptions = arrayListOf(ContextAction.WALKIE_TALKIE, ContextAction.CONFERENCE_CALL)
                val listOptionsLabel = ContextAction.toLabels(listOptions)
                // Stored so that onWalkieTalkieJoinCallDialogItemClicked and
                // onConferenceJoinCallDialogItemClicked, the handlers for the two offered choices,
                // know which conversation to join.
                _conversation = conversation
                // When toLabels returns null, no choice is offered and nothing else happens.
                listOptionsLabel?.let { labelsInfos ->
                    val listLabels = labelsInfos.toList()
                    setEffect { ThreadUIEffect.PrepareJoinCallOptions(listOptions, listLabels) }
                }
            }

            canJoinPTTCall -> {
                val context = MainApplication.context
                // Passes 4 and true, as onWalkieTalkieJoinCallDialogItemClicked does; the last
                // argument is true only when conversationSubType is 7.
                startOutgoingCall(context, conversation, 4, true, conversation.conversationSubType == 7)
            }

            canJoinConferenceCall -> {
                val context = MainApplication.context
                // Passes 6 and true, the same values as onConferenceJoinCallDialogItemClicked.
                startOutgoingCall(context, conversation, 6, true)
            }
        }
    }

    /**
     * Closing a group needs the network; without it, a connectivity error effect is posted with
     * two string resource ids. After a successful close, any VoIP session still active for the
     * stored conversation's threadId is looked up by the string form of that id, and its call is
     * stopped.
     */
    fun onCloseGroupDialogItemClicked(context: Context) {
        if (isNetworkAvailable(MainApplication.context)) {
            _conversation?.let {
                closeGroupConversation(context, it) { isClosed: Boolean ->
                    if (isClosed) {
                        // Stops the call still running in the closed group
                        val activeVoipSession = STWCallManager.getInstance().getActiveVoipSessionByThreadId(
                            MainApplication.context,
                            _conversation?.threadId.toString()
                        )
                        // A session without an id has no call to look up, so it is left running.
                        if (activeVoipSession != null && activeVoipSession.sessionId != null) {
                            val call = STWCallManager.getInstance().getCallWithID(activeVoipSession.sessionId!!)
                            STWCallManager.getInstance().stopCall(MainApplication.context, call)
                        }
                    }
                }
            }
        } else {
            setEffect { ThreadUIEffect.NetworkConnectivityError(Pair.create(2132017897, 2132018542)) }
        }
    }

    /**
     * Picks the conference target by conversation type. Type 0 with contacts asks the screen how
     * to call the first contact's first phone number, and the effect also says whether that
     * contact is an STWExternalContact. Type 1 starts a conference with all contacts. Any other
     * type starts it from the stored conversation. Nothing happens while _contacts is null. For
     * type 0, the first contact must be an STWSingleContact, or the cast throws.
     */
    fun onConferenceCallDialogItemClicked() {
        _contacts?.let { contacts ->
            if (_conversation?.conversationType == 0 && contacts.isNotEmpty()) {
                val phoneNumber = getPhonesNumbers(contacts[0] as STWSingleContact)?.get(0)
                phoneNumber?.let { number ->
                    setEffect { ThreadUIEffect.SelectContactToInitiateTheCallWith(contacts[0] is STWExternalContact, number) }
                }
            } else if (_conversation?.conversationType == 1) {
                val context = MainApplication.context
                startConferenceCall(context, _contacts)
            } else {
                val context = MainApplication.context
                startConferenceCall(context, conversation = _conversation)
            }
        }
    }

    /**
     * The conference choice after onJoinCallButtonClicked offered both options; it joins the
     * stored _conversation with 6 and true.
     */
    fun onConferenceJoinCallDialogItemClicked() {
        val context = MainApplication.context
        startOutgoingCall(context, _conversation, 6, true)
    }

    fun onVideoConferenceDialogItemClicked(context: Context) {
        startVideoConferenceWithRecipients(context, _contacts, _conversation)
    }

    /**
     * Handle click on Open Conversation item and execute open conversation use case.
     */
    fun onOpenConversationDialogItemClicked() {
        val context = MainApplication.context
        ConversationUseCase.openConversation(context, _conversation?.threadId)
    }

    /**
     * Replaces the existing selection with just the current conversation's threadId, then asks for
     * confirmation; the delete itself happens in onConfirmDeleteConversationDialogButtonClicked.
     */
    fun onDeleteConversationDialogItemClicked() {
        val conversationsList = mutableListOf<Int>()
        _conversation?.let { conversation: STWConversation ->
            conversation.threadId?.let {
                removeAllSelectedItem()
                selectedList.add(it)
            }
        }
        var message = 2132019246
        if (conversationsList.size > 1) {
            message = 2132019245
        }
        setEffect { ThreadUIEffect.ConfirmDeletion(message) }
    }

    /**
     * The received ids are only logged; deletion later uses selectedList. The confirmation uses
     * the second resource when more than one conversation is selected, and the first otherwise.
     */
    fun onDeleteTrashButtonClicked(conversationIds: List<Int>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "ThreadViewModel", "onDeleteTrashButtonClicked"
            ), "MESSAGE", "conversationIds = ${conversationIds.size}"
        )
        var message = 2132019246
        if (selectedList.size > 1) {
            message = 2132019245
        }
        setEffect { ThreadUIEffect.ConfirmDeletion(message) }
    }

    /**
     * Handle of conversation shared between local and external.
     */
    fun selectConversationsToBeDeleted(internalConversationsSnapShot: List<STWConversation>, externalConversationsSnapShot: List<STWConversation>) {
        val list = mutableListOf<STWConversation>()
        list.addAll(internalConversationsSnapShot)
        // External conversations are included only when the call-out feature flow's value is true
        // at the moment of this call.
        if (isCallOutAllowed().value) {
            list.addAll(externalConversationsSnapShot)
        }
        snapShotConversationList.apply {
            clear()
            addAll(list)
        }
        // The selection is rebuilt from scratch. It holds every snapshot conversation that has a
        // threadId and an emergencyAlertState other than 1 or 3; for example, three conversations
        // with states 0, 1 and 0 select two threadIds.
        removeAllSelectedItem()
        selectedList.addAll(
            snapShotConversationList
                .filter {
                    it.emergencyAlertState != 1 && it.emergencyAlertState != 3
                }.mapNotNull {
                    it.threadId
                }
        )
    }

    fun onConfirmDeleteConversationDialogButtonClicked() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "ThreadViewModel", "onConfirmDeleteConversationDialogButtonClicked"
            ), "MESSAGE", "Conversations size to be deleted: ${selectedList.size}"
        )
        // selectedList is copied with toList before the suspending delete, so the list given to
        // the API is unaffected when removeAllSelectedItem clears the selection after the deletion
        // finishes.
        viewModelScope.launch {
            deleteConversations(MainApplication.context, selectedList.toList())
            removeAllSelectedItem()
        }
    }

    /**
     * Set by the add-favorite event before any favorite change: true means the add was blocked,
     * false means it went ahead.
     */
    fun isFavoriteLimitReached(isReached: Boolean?) {
        _favoriteConversationsIsReached.value = isReached
    }

    /**
     * Returns the same mutable flow, typed as a read-only StateFlow.
     */
    fun isBroadcastVideoAllowed(): StateFlow<Boolean> = _isBroadcastVideoAllowed

    /**
     * Check if VoIP 'Call Out' feature is allowed or not.
     *
     * @return [StateFlow] reflecting 'Call Out' feature state.
     */
    fun isCallOutAllowed(): StateFlow<Boolean> {
        // Same pattern as isMuteConversationAllowed: each call builds a new flow from this feature
        // key.
        return STWCallApi.getAllowedFeaturesAsFlow(
            "call.out.voip.feature.allowed",
            viewModelScope
        ) { disposable -> addDisposable(disposable) }
    }

    /**
     * Check if VoIP 'Free Call' feature is allowed or not.
     *
     * @return [StateFlow] reflecting 'Free Call' feature state.
     */
    fun isFreeCallAllowed(): StateFlow<Boolean> {
        return STWCallApi.getAllowedFeaturesAsFlow(
            "free.call.voip.feature.allowed",
            viewModelScope
        ) { disposable -> addDisposable(disposable) }
    }

    /**
     * Check if 'public visibility' feature is allowed or not.
     *
     * @return [StateFlow] reflecting public visibility feature state.
     */
    fun isPublicVisibilityAllowed(): StateFlow<Boolean> {
        return STWContactApi.getAllowedFeaturesAsFlow(
            "contact.feature.public.visibility.changed",
            viewModelScope
        ) { disposable -> addDisposable(disposable) }
    }

    /**
     * Check if VoIP 'cellular call' feature is allowed or not.
     *
     * @return [StateFlow] reflecting 'cellular call' feature state.
     */
    fun isCellularCallAllowed(): StateFlow<Boolean> {
        return STWCallApi.getAllowedFeaturesAsFlow(
            "cellular.call.voip.feature.allowed",
            viewModelScope
        ) { disposable -> addDisposable(disposable) }
    }

    /**
     * Check if 'user availability' feature is allowed or not.
     *
     * @return [StateFlow] reflecting 'user availability' feature state.
     */
    fun isUserAvailabilityAllowed(): StateFlow<Boolean> {
        return STWAccountManagerKt.getAllowedFeaturesAsFlow(
            "account.feature.user.availability.allowed",
            viewModelScope
        ) { disposable -> addDisposable(disposable) }
    }

    /**
     * Check if VoIP 'voip video' feature is allowed or not.
     *
     * @return [StateFlow] reflecting 'voip video' feature state.
     */
    fun isVoipVideoAllowed(): StateFlow<Boolean> {
        return STWCallApi.getAllowedFeaturesAsFlow(
            "video.voip.feature.allowed",
            viewModelScope
        ) { disposable -> addDisposable(disposable) }
    }

    /**
     * Merges the states of the VoIP features used by this view model.
     *
     * @return [StateFlow] reflecting the latest emitted feature state.
     */
    fun getVoIPFeatures(): StateFlow<Boolean> {
        // merge passes on values from all six flows as they arrive, so the state is whichever flag
        // emitted last, not a combination of them. If free call emits true and then video emits
        // false, the result is false. stateIn starts at false and collects only while there are
        // subscribers.
        return merge(
            isFreeCallAllowed(),
            isWalkieTalkieAllowed,
            isVoipVideoAllowed(),
            isCellularCallAllowed(),
            isCallOutAllowed(),
            isConferenceCallAllowed
        ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)
    }

    /**
     * Marks the current conversation as read when it has unread messages.
     */
    fun onMarkAsReadDialogItemClicked() {
        // A request is sent only for a conversation with unread messages and a threadId. Its
        // success and error callbacks are empty, so the outcome is not reported.
        _conversation?.let {
            if (it.unreadCount > 0L) {
                it.threadId?.let { threadId ->
                    val context = MainApplication.context
                    STWMessagesApi.markConversationAsRead(context, threadId, object : OperationListener<MessagingError> {
                        override fun success() {
                        }

                        override fun error(error: Error) {
                        }
                    })
                }
            }
        }
    }

    /**
     * This method handles event that comes from conversations options dialogs.
     */
    fun onEvent(event: ThreadEvent) {
        // Routes each UI event to its handler. Dialog events rely on the _conversation and
        // _contacts set earlier, while row events bring their own conversation and context.
        when (event) {
            ConversationOptionDialogEvent.OnCallOutDialogItemClicked -> onCallOutDialogItemClicked()
            ConversationOptionDialogEvent.OnCellularCallDialogItemClicked -> onCellularCallDialogItemClicked()
            is ConversationOptionDialogEvent.OnCloseGroupDialogItemClicked -> onCloseGroupDialogItemClicked(event.context)
            ConversationOptionDialogEvent.OnConferenceCallDialogItemClicked -> onConferenceCallDialogItemClicked()
            ConversationOptionDialogEvent.OnConfirmDeleteConversationDialogButtonClicked -> onConfirmDeleteConversationDialogButtonClicked()
            ConversationOptionDialogEvent.OnDeleteConversationDialogItemClicked -> onDeleteConversationDialogItemClicked()
            ConversationOptionDialogEvent.OnFreeCallDialogItemClicked -> onFreeCallDialogItemClicked()
            ConversationOptionDialogEvent.OnGeolocationDialogItemClicked -> onGeolocationDialogItemClicked()
            ConversationOptionDialogEvent.OnMarkAsReadDialogItemClicked -> onMarkAsReadDialogItemClicked()
            ConversationOptionDialogEvent.OnOpenConversationDialogItemClicked -> onOpenConversationDialogItemClicked()
            ConversationOptionDialogEvent.OnProcessListDialogItemClicked -> onProcessListDialogItemClicked()
            ConversationOptionDialogEvent.OnPttCallDialogItemClicked -> onPttCallDialogItemClicked()
            is ThreadEvent.OnThreadItemClicked -> onThreadItemClicked(event.context, event.conversation)
            is ThreadEvent.OnThreadItemJoinCallButtonClicked -> onJoinCallButtonClicked(event.conversation)
            is ThreadEvent.OnThreadItemLongPress -> onThreadItemLongClicked(event.context, event.conversation)
            ConversationOptionDialogEvent.OnVideoCallDialogItemClicked -> onVideoCallDialogItemClicked()
            is ConversationOptionDialogEvent.OnVideoConferenceCallDialogItemClicked -> onVideoConferenceDialogItemClicked(event.context)
            ConversationOptionDialogEvent.OnVideoStreamingDialogItemClicked -> onVideoStreamingDialogItemClicked()
            ThreadEvent.OnVoIPCallBottomBarButtonClicked -> onVoIPCallButtonClicked()
            ConversationOptionDialogEvent.OnConferenceJoinCallDialogItemClicked -> onConferenceJoinCallDialogItemClicked()
            ConversationOptionDialogEvent.OnPttJoinCallDialogItemClicked -> onWalkieTalkieJoinCallDialogItemClicked()
            is ConversationOptionDialogEvent.OnMeetingRoomDialogItemClicked ->
                event.context.startActivity(Intent(event.context, CreateMeetingRoomActivity::class.java))

            is ConversationOptionDialogEvent.OnAddFavoriteConversationDialogItemClicked -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ThreadViewModel", "OnAddFavoriteConversationDialogItemClicked"
                    ), TAG,
                    "favoriteConversations ${favoriteConversations.value.size}"
                )
                // Checks before adding. With a limit of 5 and 5 favorites, the flag becomes true
                // and nothing is added; with 4, the flag becomes false and the current
                // conversation is added.
                if (countFavoriteConversations(event.context) >= getLimitOfFavoritesConversations(event.context)) {
                    isFavoriteLimitReached(true)
                } else {
                    isFavoriteLimitReached(false)
                    invokeAddOrRemoveFavorite(event.context, true)
                }
            }

            is ConversationOptionDialogEvent.OnRemoveFavoriteConversationDialogItemClicked -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ThreadViewModel",
                        "OnRemoveFavoriteConversationDialogItemClicked"
                    ),
                    TAG,
                    ""
                )
                invokeAddOrRemoveFavorite(event.context, false)
            }

            is ConversationOptionDialogEvent.OnMuteConversationDialogItemClicked -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ThreadViewModel",
                        "OnMuteConversationDialogItemClicked"
                    ),
                    TAG,
                    ""
                )
                // The loader is shown before the request starts, and invokeMuteUnMuteConversation
                // hides it once a result comes back.
                showLoader(true)
                invokeMuteUnMuteConversation(event.context, true)
            }

            is ConversationOptionDialogEvent.OnUnMuteConversationDialogItemClicked -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ThreadViewModel",
                        "OnUnMuteConversationDialogItemClicked"
                    ),
                    TAG,
                    ""
                )
                showLoader(true)
                invokeMuteUnMuteConversation(event.context, false)
            }

            is ConversationOptionDialogEvent.OnCallbackInitiatorDialogItemClicked -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ThreadViewModel", "onCallbackInitiatorDialogItemClicked"
                    ), TAG, ""
                )
                // Calls back the number stored as the conversation's admin initiator; nothing
                // happens when there is no conversation or no number.
                _conversation?.adminInitiatorNumber?.let { phoneNumber ->
                    invokeFreeCallOrCallOut(event.context, phoneNumber)
                }
            }
        }
    }

    fun onCallOutDialogItemClicked() {
        val context = MainApplication.context
        // Starts the call-out from the stored conversation, which may be null.
        startCallout(context, conversation = _conversation)
    }

    fun onCellularCallDialogItemClicked() {
        _contacts?.let { contacts ->
            if (_conversation?.conversationType == 0 && contacts.isNotEmpty()) {
                // Applies only to type 0 conversations with at least one contact. The first
                // contact must be an STWSingleContact, and its first phone number goes to the
                // screen in the effect.
                val phoneNumber = getPhonesNumbers(contacts[0] as STWSingleContact)?.get(0)
                phoneNumber?.let { number ->
                    setEffect { ThreadUIEffect.StartCellularCall(number) }
                }
            }
        }
    }

    fun onFreeCallDialogItemClicked() {
        val context = MainApplication.context
        // Passes the first contact when there is one, plus the stored conversation.
        startFreeCall(context, _contacts?.firstOrNull(), conversation = _conversation)
    }

    fun onProcessListDialogItemClicked() {
        _contacts?.let { contacts ->
            if (_conversation?.conversationType == 0 && contacts.isNotEmpty()) {
                // Applies only to type 0 conversations with contacts, and opens the process list
                // for the first contact.
                setEffect { ThreadUIEffect.OpenProcessList(contacts[0]) }
            }
        }
    }

    fun onGeolocationDialogItemClicked() {
        _contacts?.let { contacts ->
            if (_conversation?.conversationType == 0 && contacts.isNotEmpty()) {
                val context = MainApplication.context
                // Same condition as the process list: a type 0 conversation with at least one
                // contact; only the first contact is used.
                openGeolocation(context, contacts[0])
            }
        }
    }

    fun onPttCallDialogItemClicked() {
        // Type 1 starts from the contact list; every other type starts from the stored
        // conversation.
        if (_conversation?.conversationType == 1) {
            val context = MainApplication.context
            startPTTCall(context, _contacts)
        } else {
            val context = MainApplication.context
            startPTTCall(context, conversation = _conversation)
        }
    }

    fun onWalkieTalkieJoinCallDialogItemClicked() {
        val context = MainApplication.context
        // The Ptt choice after onJoinCallButtonClicked offered both options; it passes 4 and true
        // for the stored conversation.
        startOutgoingCall(context, _conversation, 4, true)
    }

    fun onVideoCallDialogItemClicked() {
        val context = MainApplication.context
        startVideoCall(context, conversation = _conversation)
    }

    fun onVideoStreamingDialogItemClicked() {
        val context = MainApplication.context
        // Passes the whole contact list, which may be null.
        startVideoStreaming(context, _contacts)
    }

    /**
     * Update show loader value
     * @param isVisible new loader value.
     */
    private fun showLoader(isVisible: Boolean?) {
        _showLoader.value = isVisible
        // The log reads the value back through showLoader, so it records what observers will see.
        STWLoggerHelper.LOGGER.i(Pair.create("ThreadViewModel", "showLoader"), TAG, "isVisible = ${showLoader.value}")
    }

    fun onVoIPCallButtonClicked() {
        val context = MainApplication.context
        // Asks getListCallOptions for call options with no contact. The screen is told only when
        // the option list is non-empty and toLabels returns labels.
        val listOptionData = getListCallOptions(context, null)
        if (listOptionData.second.isEmpty()) {
            return
        }
        val listOptionsLabel = ContextAction.toLabels(listOptionData.second)
        listOptionsLabel?.let { labels ->
            setEffect { ThreadUIEffect.PrepareCallOptions(listOptionData.second, labels) }
        }
    }

    /**
     * Handle click on open existing process button and execute openExistingProcess use case.
     */
    fun openExistingProcess() {
        val context = MainApplication.context
        // Passes the current conversation's conversationId, or null when there is no current
        // conversation.
        MyBusinessNavigationManager.openExistingProcess(
            context, _conversation?.conversationId
        )
    }

    companion object {
        private const val CLASS_NAME = "ThreadViewModel"
        private const val TAG = "THREAD"

        /**
         * Lets ViewModelProvider build ThreadViewModel with no arguments; init then starts the
         * label, session and broadcast-video work.
         */
        val factory: ViewModelProvider.Factory =
            viewModelFactory { initializer { ThreadViewModel() } }
    }

    /**
     * Picks one of four strings from alertType (2 or 1) and whether emergencyType is 4; any other
     * alertType gives an empty string.
     */
    fun contentForEmergencyMessage(
        context: Context,
        message: STWEmergencyOnOffMessage,
    ): String {
        return when (message.alertType) {
            2 -> {
                if (message.emergencyType == 4) {
                    context.resources.getString(2132018813)
                } else {
                    context.resources.getString(2132018815)
                }
            }

            1 -> {
                if (message.emergencyType == 4) {
                    context.resources.getString(2132018814)
                } else {
                    context.resources.getString(2132018816)
                }
            }

            else -> ""
        }
    }

    /**
     * The order of checks matters. A link attachment whose linkStatus is not 1 shows the localized
     * body. Audio clips and voicemails show their duration. A link with status 1 reaches the later
     * link branch and shows the link itself. Any other attachment shows its file name, and a
     * message without an attachment shows the localized body.
     */
    fun contentForMgmMessage(
        context: Context,
        stwMgmMessage: STWMGMMessage,
    ): String? {
        var content: String? = if (stwMgmMessage.attachment != null) {
            if (stwMgmMessage.attachment is STWLinkAttachment && (stwMgmMessage.attachment as STWLinkAttachment).linkStatus != 1) {
                MessageUtil.getLocalizedBody(context, stwMgmMessage)
            } else if (stwMgmMessage.attachment is STWAudioClipAttachment) {
                (stwMgmMessage.attachment as STWAudioClipAttachment).run {
                    // duration is in seconds and is converted to milliseconds, so 75 becomes 75000
                    // before formatting; any negative value shows the fallback string.
                    if (duration > -1) {
                        DateUtils2.formatElapsedTime(duration.toLong() * 1000)
                    } else {
                        context.resources.getString(2132017271)
                    }
                }
            } else if (stwMgmMessage.attachment is STWVoiceMailAttachment) {
                (stwMgmMessage.attachment as STWVoiceMailAttachment).run {
                    // Same rule as for audio clips, with a voicemail fallback string.
                    if (duration > -1) {
                        DateUtils2.formatElapsedTime(duration.toLong() * 1000)
                    } else {
                        context.resources.getString(2132019371)
                    }
                }
            } else if (stwMgmMessage.attachment is STWLinkAttachment) {
                (stwMgmMessage.attachment as STWLinkAttachment).link
            } else {
                AttachmentUtilKt.getFileNameOfAttachment(context, stwMgmMessage.attachment)
            }
        } else {
            MessageUtil.getLocalizedBody(context, stwMgmMessage)
        }

        // A draft gets the draft label in parentheses before the content, giving "(label)
        // content"; other messages keep the content as it is.
        content = if (stwMgmMessage.isDraft) {
            "(${context.resources.getString(2132019248)}) $content"
        } else {
            content
        }
        return content
    }

    /**
     * Builds text for group service events by action. Actions 22 and 23 have separate strings for
     * the user's own action and someone else's, 30 has a single string, and any other action gives
     * an empty string.
     */
    fun contentForServiceMessage(
        context: Context,
        lastMessage: STWServiceMessage,
    ): String {
        // Chooses between the wording without a name and the wording that includes the owner's
        // name.
        val myMessage: Boolean = RecipientUtil.isMe(context, lastMessage.ownerPhoneNumber)
        // displayName stays null when there is no owner and is passed to the format strings as it
        // is.
        val displayName: String? = if (lastMessage.owner != null) {
            lastMessage.owner?.displayName
        } else {
            null
        }
        return when (lastMessage.action) {
            22L -> {
                if (myMessage) {
                    context.resources.getString(2132018411)
                } else {
                    context.resources
                        .getString(2132018412, displayName)
                }
            }

            // The rename strings receive the old and new names, and the other-user variant also
            // receives displayName as its first argument.
            23L -> {
                val oldConversationName = lastMessage.oldConversationName
                val newConversationName = lastMessage.newConversationName
                if (myMessage) {
                    context.resources.getString(
                        2132019523,
                        oldConversationName, newConversationName
                    )
                } else {
                    context.resources.getString(
                        2132017394,
                        displayName, oldConversationName, newConversationName
                    )
                }
            }

            30L -> context.resources
                .getString(2132017408)

            else -> ""
        }
    }

    /**
     * Maps voipType and call count to a text. Only the last VoIP session is read. A message counts
     * as single only when callCount is exactly 1, so a null count gets the plural text. Single
     * calls of some types get a suffix from the last session's endCallStatus; plural texts never
     * do. Unknown types give an empty string.
     */
    fun contentForVoIPMessage(
        context: Context,
        message: STWVoIPMessage,
        @StringRes incomingPttStringRes: Int,
        @StringRes multipleIncomingPttStringRes: Int,
        @StringRes outgoingPttStringRes: Int,
        @StringRes multipleOutgoingPttStringRes: Int,
        @StringRes missedPttStringRes: Int,
        @StringRes multipleMissedPttStringRes: Int,
    ): String {
        val voIPSessions = message.voIPSessions
        // The last session of the message carries the end call status and the broadcast flag
        val session = if (!voIPSessions.isNullOrEmpty()) voIPSessions[voIPSessions.size - 1] else null
        val isBroadcastVoIPSession = session?.broadcast_call == true
        // A null callCount makes this false.
        val isSingleCall = message.callCount?.toInt() == 1
        // Null when there is no session or it has no status, which adds no suffix.
        val endCallStatus = session?.endCallStatus?.toInt()

        // Adds a suffix only for endCallStatus 3; used for single calls of types 1, 2, 3 and 13.
        fun withNotConnected(text: String): String =
            if (endCallStatus == 3) "$text : ${context.resources.getString(2132019458)}" else text

        // Adds a suffix for endCallStatus 2, 3 or 4, where 3 gives the same suffix as
        // withNotConnected; used for types 5, 6, 7 and 15. Type 6 with callCount 1 and a
        // last-session status of 4 gives "text : suffix"; with callCount 2 it gives the plain
        // plural string.
        fun withEndCallStatus(text: String): String = when (endCallStatus) {
            2 -> "$text : ${context.resources.getString(2132019459)}"
            4 -> "$text : ${context.resources.getString(2132019457)}"
            3 -> "$text : ${context.resources.getString(2132019458)}"
            else -> text
        }

        return when (message.voipType) {
            2L -> {
                if (isSingleCall) {
                    withNotConnected(context.resources.getString(2132019310))
                } else {
                    context.resources.getString(2132019311)
                }
            }

            1L -> {
                if (isSingleCall) {
                    withNotConnected(context.resources.getString(2132019443))
                } else {
                    context.resources.getString(2132019434)
                }
            }

            // For a single call, the emergency text wins over the broadcast text, which wins over
            // the caller's incoming resource. For several calls, only the broadcast check applies,
            // and the caller's plural resource is used otherwise.
            3L -> {
                if (isSingleCall) {
                    val text = if (message.isEmergency) {
                        context.resources.getString(2132017606)
                    } else if (isBroadcastVoIPSession) {
                        context.resources.getString(2132017311)
                    } else {
                        context.resources.getString(incomingPttStringRes)
                    }
                    withNotConnected(text)
                } else {
                    if (isBroadcastVoIPSession) {
                        context.resources.getString(2132017311)
                    } else {
                        context.resources.getString(multipleIncomingPttStringRes)
                    }
                }
            }

            6L -> {
                if (isSingleCall) {
                    withEndCallStatus(context.resources.getString(2132019314))
                } else {
                    context.resources.getString(2132019315)
                }
            }

            5L -> {
                if (isSingleCall) {
                    withEndCallStatus(context.resources.getString(2132019449))
                } else {
                    context.resources.getString(2132019440)
                }
            }

            // Same priority as type 3, using the outgoing strings and withEndCallStatus instead of
            // withNotConnected.
            7L -> {
                if (isSingleCall) {
                    val text = if (message.isEmergency) {
                        context.resources.getString(2132017609)
                    } else if (isBroadcastVoIPSession) {
                        context.resources.getString(2132017313)
                    } else {
                        context.resources.getString(outgoingPttStringRes)
                    }
                    withEndCallStatus(text)
                } else {
                    if (isBroadcastVoIPSession) {
                        context.resources.getString(2132017313)
                    } else {
                        context.resources.getString(multipleOutgoingPttStringRes)
                    }
                }
            }

            10L -> {
                if (isSingleCall) {
                    context.resources.getString(2132019312)
                } else {
                    context.resources.getString(2132019313)
                }
            }

            9L -> {
                if (isSingleCall) {
                    context.resources.getString(2132019446)
                } else {
                    context.resources.getString(2132019437)
                }
            }

            // Same priority as type 3 with the missed strings, but with no status suffix at all.
            11L -> {
                if (isSingleCall) {
                    if (message.isEmergency) {
                        context.resources.getString(2132017607)
                    } else if (isBroadcastVoIPSession) {
                        context.resources.getString(2132017312)
                    } else {
                        context.resources.getString(missedPttStringRes)
                    }
                } else {
                    if (isBroadcastVoIPSession) {
                        context.resources.getString(2132017312)
                    } else {
                        context.resources.getString(multipleMissedPttStringRes)
                    }
                }
            }

            17L -> {
                if (isSingleCall) {
                    context.resources.getString(2132019447)
                } else {
                    context.resources.getString(2132019438)
                }
            }

            15L -> {
                if (isSingleCall) {
                    withEndCallStatus(context.resources.getString(2132019450))
                } else {
                    context.resources.getString(2132019441)
                }
            }

            13L -> {
                if (isSingleCall) {
                    withNotConnected(context.resources.getString(2132019444))
                } else {
                    context.resources.getString(2132019435)
                }
            }

            // Types 19, 20 and 21 have fixed single and plural strings and never add a status
            // suffix.
            19L -> {
                if (isSingleCall) {
                    context.resources.getString(2132017598)
                } else {
                    context.resources.getString(2132017599)
                }
            }

            20L -> {
                if (isSingleCall) {
                    context.resources.getString(2132017602)
                } else {
                    context.resources.getString(2132017603)
                }
            }

            21L -> {
                if (isSingleCall) {
                    context.resources.getString(2132017600)
                } else {
                    context.resources.getString(2132017601)
                }
            }

            else -> ""
        }
    }
}
