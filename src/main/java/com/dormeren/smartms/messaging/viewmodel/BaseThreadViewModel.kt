/*
 * Base ViewModel for conversation-thread screens: it pages conversations from STWMessagesApi,
 * sends search text to one of several paged search queries, runs a multi-select delete mode,
 * starts calls by type, closes group conversations after a confirmation dialog, and formats thread
 * names and dates. Delete mode keeps its state in three fields, isSelectionModeEnabled,
 * selectedList and snapShotConversationList: enableDeleteMode fills them and cancelDeleteMode
 * resets all three. One-shot UI events go into a buffered channel through setEffect and come out
 * of uiEffect. Search results are cached in viewModelScope, and work that touches the API or the
 * database is moved off the main thread with Dispatchers.IO.
 */
package com.dormeren.smartms.messaging.viewmodel

import kotlinx.coroutines.CompletableDeferred
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.contact2.ContactUseCase
import app.network.NetworkSettingsHelper
import app.util.DateUtils2
import app.util.PhoneNumberHelper
import app.util.StringUtils
import android.app.Activity
import android.content.Context
import android.util.Pair
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.messaging.util.MessageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

open class BaseThreadViewModel : BaseViewModel() {
    /**
     * searchDataConversation declares a local searchType that shadows this property, so that
     * method neither reads nor writes it.
     */
    var searchType = SEARCH_TYPE_ALL
    /**
     * A CompletableDeferred can be completed only once; any later complete call returns false and
     * leaves the first value in place.
     */
    val chooseOnlyAvailableRecipientResult: CompletableDeferred<Unit> = CompletableDeferred()
    val holdOrStopActionsResult: CompletableDeferred<Int> = CompletableDeferred()
    /**
     * With a BUFFERED channel, send suspends only when the buffer is full, so effects sent while
     * nothing collects wait in the buffer. receiveAsFlow hands each effect to a single collector,
     * not to every collector.
     */
    private val _uiEffect = Channel<ThreadUIEffect>(Channel.BUFFERED)
    var _searchContentLiveData = MutableLiveData("")
    /**
     * Selection state for delete mode. selectedList holds thread ids, and snapShotConversationList
     * holds the conversations that were on screen when the mode began.
     */
    var isSelectionModeEnabled = ObservableBoolean(false)
    val selectedList = ObservableArrayList<Int>()
    val snapShotConversationList = ArrayList<STWConversation>()

    val uiEffect: Flow<ThreadUIEffect>
        get() = _uiEffect.receiveAsFlow()

    private val _contactList = MutableStateFlow<List<STWContact>>(emptyList())
    val contactList: StateFlow<List<STWContact>>
        get() = _contactList.asStateFlow()

    /**
     * flowOn(Dispatchers.IO) moves the upstream paging work onto IO. Unlike the search flows
     * below, this flow is not passed through cachedIn.
     */
    fun getConversationByGroupContactId(context : Context, groupContactId : String, isSortedByFavorite : Boolean = false) : Flow<PagingData<STWConversation>> {
        return STWMessagesApi.getPagingConversationByGroupContactId(
            context,
            groupContactId,
            isSortedByFavorite = isSortedByFavorite
        )
            .flowOn(Dispatchers.IO)
    }


    /**
     * The mode flag, the selections and the snapshot are all reset together. notifyChange is
     * called because set only notifies observers when the value actually changes, and here the
     * observers must re-read the flag even if it was already false.
     */
    fun cancelDeleteMode() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "BaseThreadViewModel",
                "cancelDeleteMode"
            ), "THREAD", "Cancel DeleteMode "
        )
        isSelectionModeEnabled.set(false)
        isSelectionModeEnabled.notifyChange()
        removeAllSelectedItem()
        snapShotConversationList.clear()
    }

    /**
     * Selections are cleared first, but the snapshot is appended to rather than replaced, so
     * cancelDeleteMode must run between two enable calls to keep it to a single list.
     */
    fun enableDeleteMode(conversationSnapshot: java.util.ArrayList<STWConversation>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "BaseThreadViewModel",
                "enableDeleteMode"
            ), "THREAD", "Delete Mode is enabled with snapshot conv size :  " + conversationSnapshot.size
        )
        removeAllSelectedItem()
        isSelectionModeEnabled.set(true)
        isSelectionModeEnabled.notifyChange()
        snapShotConversationList.addAll(conversationSnapshot)
    }

    /**
     * A conversation whose emergencyAlertState is 1 or 3 is refused and only logged, and a null
     * conversation does nothing. The list does not reject duplicates, so adding the same thread
     * twice stores its id twice.
     */
    fun addSelectedItem(conversation: STWConversation?) {
        if (conversation?.emergencyAlertState == 1 ||
            conversation?.emergencyAlertState == 3 ) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseThreadViewModel", "addAllSelected"), "THREAD",
                "can not delete thread, thread has status alert pending or alert on"
            )
        } else {
            conversation?.let {
                selectedList.add(it.threadId)
            }
        }

    }

    /**
     * Removes by value, taking out only the first matching thread id. A null conversation matches
     * nothing and leaves the list unchanged.
     */
    fun removeSelectedItem(conversation: STWConversation?) {
        selectedList.remove(conversation?.threadId)
    }

    fun removeAllSelectedItem() {
        selectedList.clear()
    }


    /**
     * A null conversation only logs a warning. Otherwise the contact lookup runs inside
     * viewModelScope, and callType picks the call: 1 and 2 pass the first contact, which is null
     * if the list is empty, while 4 and 6 pass no contact but do pass the conversation. Any other
     * callType still does the lookup but starts nothing. isBroadcastCall only affects the type-4
     * branch, where it is passed as isRobustStream.
     */
    fun startOutgoingCall(
        context: Context,
        conversation: STWConversation?,
        callType: Int,
        isToJoinCall: Boolean,
        isBroadcastCall: Boolean = false
    ) {
        if (conversation == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "BaseThreadViewModel",
                    "startOutgoingCall"
                ), "VOIP",
                "can not startOutgoingCall conversion is null "
            )
            return
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "BaseThreadViewModel",
                "startOutgoingCall"
            ), "VOIP",
            "startOutgoingCall , callType = $callType , isToJoinCall = $isToJoinCall"
        )
        viewModelScope.launch {
            // A null threadId ends the coroutine silently, with no log entry.
            val threadId = conversation.threadId ?: return@launch
            val contactList = getContactsOfConversation(context, threadId.toInt())

            when (callType) {
                1 -> startFreeCall(
                    context,
                    contactList?.getOrNull(0)
                )

                2 -> startVideoCall(
                    context,
                    contactList?.getOrNull(0),
                    conversation
                )

                4 -> startPTTCall(
                    context,
                    null,
                    conversation,
                    isToJoinCall,
                    isRobustStream = isBroadcastCall
                )

                6 -> startConferenceCall(
                    context,
                    null,
                    conversation,
                    isToJoinCall
                )

            }
        }

    }

    fun isNetworkAvailable(context: Context): Boolean {
        return NetworkSettingsHelper.isConnected(context)
    }

    /**
     * Nothing is sent until the user confirms. After a confirmation, the API call runs in
     * viewModelScope and the callback is posted to Dispatchers.Main. After a refusal, the callback
     * is invoked directly with false on the thread that ran the dialog's lambda.
     */
    fun closeGroupConversation(context: Context, conversation: STWConversation?,
        callback: ((Boolean) ->Unit)?) {
        MessageUtil.showCloseGroupConversationConfirmation(context) { isConfirmed ->
            if (isConfirmed) {
                viewModelScope.launch {
                    val result: ApiResult<Boolean>? =
                        conversation?.threadId?.let {
                            STWMessagesApi.closeGroupConversation(
                                context,
                                conversationId = it.toInt()
                            ) as ApiResult<Boolean>
                        }
                    // A null result (no threadId) falls into the else branch, which logs no error
                    // message and reports false.
                    when (result) {
                        is ApiResult.Success -> {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                    "BaseThreadViewModel",
                                    "closeGroupConversation"
                                ), "MESSAGE",
                                "result.data = ${result.data}"
                            )
                            // A Success whose data is null invokes no callback at all.
                            result.data?.let { withContext(Dispatchers.Main) { callback?.invoke(it) } }
                        }

                        else -> {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                    "BaseThreadViewModel",
                                    "closeGroupConversation"
                                ), "MESSAGE",
                                "result = ${(result as? ApiResult.Error<Boolean>)?.error?.message}"
                            )
                            withContext(Dispatchers.Main) { callback?.invoke(false) }
                        }
                    }
                }
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "BaseThreadViewModel",
                        "closeGroupConversation"
                    ), "MESSAGE", "close conversation canceled"
                )
                callback?.let { it(false) }
            }
        }
    }

    /**
     * filterIsInstance keeps only the elements that are STWContact instances and drops everything
     * else, including nulls.
     */
    suspend fun getContactsOfConversation(context: Context, conversationId: Int): List<STWContact>? {
        return withContext(Dispatchers.IO) {
            STWMessagesApi.getContactsForConversation(context, conversationId).filterIsInstance<STWContact>()
        }
    }

    /**
     * When recipientOneToOne is present it always wins, even if its displayName is null, in which
     * case the result is null rather than the phone number. Only when there is no recipient object
     * is the number shown, converted to national format, with conversationName as the last
     * fallback.
     */
    fun getThreadItemName(context: Context, conversation: STWConversation): String? {
        // type 0 is a one-to-one conversation: show the recipient's name or number
        val threadName: String? =
            if (conversation.conversationType != 0) {
                conversation.conversationName
            } else if ( conversation.recipientOneToOne != null) {
                conversation.recipientOneToOne?.displayName
            } else {
                val phoneNumber = conversation.recipientOneToOnePhoneNumber
                if (phoneNumber != null) {
                    PhoneNumberHelper.toNationalFormat(context, phoneNumber)
                } else {
                    conversation.conversationName
                }
            }

        return threadName
    }

    /**
     * conversation.date is used only if it is a non-empty numeric string, read as milliseconds
     * since the epoch: "1234" becomes Date(1234L). Otherwise the last message's serverdate is
     * used, and an empty string is returned when neither is available.
     */
    fun getThreadDate(context: Context, conversation: STWConversation?): String {
        val lastMessageDate = conversation?.date
        val conversationModel = conversation?.lastMessage
        return if (!lastMessageDate.isNullOrEmpty() && StringUtils.isNumeric(lastMessageDate)) {
            DateUtils2.formatRelativeDayLabel(context,Date(lastMessageDate.toLong()))
        } else {
            if (conversationModel != null && !conversationModel.serverdate.isNullOrEmpty()) {
                conversationModel.serverdate?.let {
                    // serverdate goes to toLong without the isNumeric check used above, so it must
                    // contain digits only.
                    DateUtils2.formatRelativeDayLabel(context, Date(it.toLong()))
                } ?: ""
            } else {
                ""
            }
        }

    }

    /**
     * The builder runs right away on the calling thread; only the send is launched in
     * viewModelScope.
     */
    fun setEffect(builder: () -> ThreadUIEffect) {
        val effectValue = builder()
        viewModelScope.launch {
            _uiEffect.send(effectValue)
        }
    }

    /**
     * Returns -2 when there is no last message or its serverdate is null. Otherwise the position
     * is looked up from that serverdate within this thread.
     */
    fun getMessagePosition(context: Context, stwConversation: STWConversation): Int {
        val messagePosition: Int

        messagePosition = if (stwConversation.lastMessage?.serverdate != null) {
            STWMessagesApi.getMessagePosition(
                context,
                stwConversation.lastMessage?.serverdate!!,
                stwConversation.threadId.toString()
            )
        } else {
            -2
        }
        return messagePosition
    }

    /**
     * Both checks ask the STWCallManager singleton whether a call of that kind is active for the
     * given group id.
     */
    fun existActiveAudioConferenceByThreadGroupId(conversationId: String?): Boolean {
        return STWCallManager.getInstance()
            .existActiveAudioConferenceByThreadGroupId(conversationId)
    }

    fun existActivePTTGroupCallByThreadGroupId(conversationId: String?): Boolean {
        return STWCallManager.getInstance().existActivePTTGroupCallByThreadGroupId(conversationId)
    }

    /**
     * Launched without waiting, so the caller gets no result or error back from the use case.
     */
    fun createNewGroupConversation(context: Context, stwContactList: List<STWContact>) {
        viewModelScope.launch {
            ConversationUseCase.createNewGroupConversation(context, stwContactList)
        }

    }

    /**
     * keywordsMap maps search text to a Pair of a comma-separated tag list and an optional
     * replacement keyword. For example, with {"Photos" -> (".jpg,.png", "")}, the text "Photos" is
     * an exact key whose second part is empty, so the keyword becomes ".jpg,.png" and a file
     * search runs. The text ".PNG" is not a key, but it starts with a dot and matches ".png"
     * ignoring case, so it also runs a file search, keeping ".PNG" as typed.
     */
    fun searchDataConversation(
        context: Context,
        isCallOut: Boolean,
        searchContent: String,
        keywordsMap: HashMap<String, Pair<String, String>>
    ) : Flow<PagingData<STWConversation>>? {
        var searchKeyword = searchContent
        var searchType = if (isCallOut) {
            SEARCH_TYPE_CALL_OUT
        } else {
            SEARCH_TYPE_ALL
        }

        // check in the list of keywordsMap
        if (keywordsMap.containsKey(searchKeyword)) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseThreadViewModel", "searchDataConversation"), "THREAD",
                "keywordsMap contains data"
            )
            val searchContentPair: Pair<String, String> = keywordsMap[searchKeyword]!!
            val searchTag = searchContentPair.first
            searchKeyword =
                if (StringUtils.isEmpty( searchContentPair.second ) ) searchTag else searchContentPair.second
            searchType = SEARCH_TYPE_FILE
        }
        if (searchType != SEARCH_TYPE_FILE) {
            // the search word begins with a dot
            val regex = "(?s)\\..*"
            if (searchKeyword.matches(regex.toRegex())) {
                STWLoggerHelper.LOGGER.i(Pair.create("BaseThreadViewModel", "searchDataConversation"), "THREAD",
                    "Search Thread : word begins with dot"
                )
                for ((_, value) in keywordsMap) {
                    val searchTag: String = value.first
                    val keywordListFile =
                        searchTag.split(",".toRegex()).toTypedArray()
                    for (tag in keywordListFile) {
                        if (searchKeyword.equals(tag, ignoreCase = true)) {
                            searchType = SEARCH_TYPE_FILE
                            // This break leaves only the inner tag loop. The outer loop keeps
                            // checking the remaining entries, but searchType stays FILE.
                            break
                        }
                    }
                }
            }
        }

        // Every branch returns a new flow cached in viewModelScope, so its pages are shared until
        // the ViewModel is cleared. The file branch is the only one that does not update
        // _searchContentLiveData.
        return when (searchType) {
            SEARCH_TYPE_ALL -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("BaseThreadViewModel", "searchDataConversation"), "MESSAGE",
                    "searchType : SEARCH_TYPE_ALL"
                )
                // Setting LiveData.value must happen on the main thread, so non-file searches have
                // to be started from there.
                _searchContentLiveData.value = searchKeyword
                STWMessagesApi.searchCompanyConversationsAsPagingData(
                    context,
                    searchKeyword!!
                ).cachedIn(viewModelScope)
            }

            SEARCH_TYPE_TEXT -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("BaseThreadViewModel", "searchDataConversation"), "MESSAGE",
                    "searchType : SEARCH_TYPE_TEXT"
                )
                _searchContentLiveData.value = searchKeyword
                STWMessagesApi.searchConversationsByTypeAsPagingData(context,
                    searchKeyword!!, false).cachedIn(viewModelScope)
            }

            SEARCH_TYPE_FILE -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("BaseThreadViewModel", "searchDataConversation"), "MESSAGE",
                    "searchType : SEARCH_TYPE_FILE"
                )
                STWMessagesApi.searchConversationsByTypeAsPagingData(context, searchKeyword!!, true).cachedIn(viewModelScope)
            }

            SEARCH_TYPE_CALL_OUT -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("BaseThreadViewModel", "searchDataConversation"), "MESSAGE",
                    "searchType : SEARCH_TYPE_CALL_OUT"
                )
                _searchContentLiveData.value = searchKeyword
                STWMessagesApi.searchExternalConversationsAsPagingData(context, searchKeyword!!).cachedIn(viewModelScope)
            }
            else -> {
                null
            }
        }
    }

    fun inviteExternalUser(activity: Activity, mSelectedContactList: List<STWContact>) {
        // toMutableList creates a new list, so the use case gets its own mutable copy and the
        // caller's list is not changed.
        ContactUseCase.inviteExternalUser(activity, mSelectedContactList.toMutableList())
    }

    /**
     * Because this is a custom getter, every read calls getAllowedFeaturesAsFlow again instead of
     * reusing one StateFlow. The string key selects which feature is checked, and addDisposable is
     * passed along as a function reference.
     */
    val isConferenceCallAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow(
            "conference.call.voip.feature.allowed",
            viewModelScope, ::addDisposable
        )

    val isWalkieTalkieAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow(
            "walkies.talkies.voip.feature.allowed",
            viewModelScope, ::addDisposable
        )

    /**
     * These are private, so outside code can only see the default value they give to the public
     * searchType property.
     */
    companion object {
        private const val SEARCH_TYPE_ALL = 0
        private const val SEARCH_TYPE_TEXT = 1
        private const val SEARCH_TYPE_FILE = 2
        private const val SEARCH_TYPE_CALL_OUT = 3
    }
}
