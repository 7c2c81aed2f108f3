package app.search.viewmodel

import android.util.Pair
import android.util.SparseArray
import androidx.paging.PagingData
import androidx.paging.filter
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.messaging.util.MessageUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWRequestParticipantListListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.voip.ui.adapter.VoipContactItemAdapter
import com.dormeren.smartms.voip.viewmodel.VoipSessionContactDetailViewModel
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.SelectForRenvaVelRequestActivity
import com.dormeren.smartms.voip.util.VoipContactItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.asStateFlow

/**
 * View model for selecting participants for sending a reach back request.
 */
class RenvaVelContactsViewModel : VoipSessionContactDetailViewModel(), STWRequestParticipantListListener {

    /**
     * Holds the search query for participants.
     */
    var searchQuery: String? = null
        get() = field
        set(value) {
            field = value
        }

    /**
     * Indicates if this reach back request is for emergency or no.
     */
    var isEmergency = false
        get() = field
        set(value) {
            field = value
        }

    /**
     * Indicates which call, this reach back request relates to.
     */
    lateinit var channelId: String

    /**
     * Holds the unfiltered paging data that handleSearch filters from; stays null until an
     * external channel loads it.
     */
    val searchState = MutableStateFlow<PagingData<Any>?>(null)
    val searchStateFlow = searchState.asStateFlow()
    /**
     * Receives either the full collected paging data or the filtered result of handleSearch,
     * whichever was written last.
     */
    val resultsState = MutableStateFlow<PagingData<Any>?>(null)
    val resultsStateFlow = resultsState.asStateFlow()

    /**
     * Filters the loaded contacts with the given content.
     * @param content the content to search for.
     */
    fun handleSearch(content: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("SelectForRenvaVelRequestViewModel", "handleSearch"), "CALL", "content = $content")
        this.searchQuery = content
        val value = searchStateFlow.value
        // Before any data has loaded the query is only stored and the results are left untouched.
        if (value != null) {
            // Matching is case-insensitive on each item's string form, so "ann" matches "Anna"; an
            // empty query keeps every item.
            resultsState.value = value.filter { contact -> contact.toString().contains(content, ignoreCase = true) }
        }
    }

    /**
     * Sends a reach back request, either to everybody or to the selected contacts.
     */
    fun sendRenvaVelRequest2(isEveryBody : Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("SelectForRenvaVelRequestViewModel", "sendRenvaVelRequest"),
                "CALL", "isEmergency = $isEmergency, for dispatcher = ${selectedContacts.isEmpty()}")
        // Only a push-to-talk session can carry the request; with any other session nothing is
        // sent.
        if (mSession is STWPTTCall) {
            if (isEveryBody)
                (mSession as STWPTTCall).sendRenvaVelRequest(isEmergency, null )
            else {
                // Builds recipients from the current selection, so an empty selection yields an
                // empty recipient list rather than null.
                val peArrayList = MessageUtil.prepareParticipantArrayString(selectedContacts)
                (mSession as STWPTTCall).sendRenvaVelRequest(isEmergency, peArrayList)
            }
        }
    }

    /**
     * Loads the participants of the channel call the request is for (the screen's start): the
     * session comes from getSessionHolder; a large-group session asks the call for its participant
     * list, which comes back through onParticipantListReceived, any other session is read locally
     * (getUserList, then GroupContactsLoaderAlt as for the received list), as the call's participant
     * dialog does. Without a session there is nobody to ask, so the screen closes.
     */
    fun refreshParticipantList(activity: SelectForRenvaVelRequestActivity, channelId: String, isUrgent: Boolean) {
        this.channelId = channelId
        this.isEmergency = isUrgent
        getSessionHolder(channelId)
        val session = mSession
        if (session == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("SelectForRenvaVelRequestViewModel", "refreshParticipantList"), "CALL", "sessionHolder is null")
            activity.finish()
            return
        }
        if (session.isInLargeGroup) {
            if (session is STWPTTCall) {
                session.requestParticipantList(this)
            }
        } else {
            val app = MainApplication.context
            val channelItem = getChannelItem(app, channelId)
            getUserList(app, channelId, GroupContactsLoaderAlt(channelItem, this, app)::load)
        }
    }

    /**
     * Shows an external channel's member list as soon as it is loaded (searchState, set by the
     * loaders only for external channels), before the paged participants arrive through
     * observeDisplayData — the participant dialog submits that list to its adapter the same way.
     */
    suspend fun observeUiState(activity: SelectForRenvaVelRequestActivity) = submitToContactList(searchStateFlow, activity)

    /**
     * Shows the contacts to choose from: every result page set (the loaded participants, or their
     * search-filtered form) goes to the screen's contact list adapter; a null result shows nothing new.
     */
    suspend fun observeDisplayData(activity: SelectForRenvaVelRequestActivity) = submitToContactList(resultsStateFlow, activity)

    /** Submits every non-null paging data of [flow] to the screen's contact list adapter, when it has one. */
    private suspend fun submitToContactList(flow: StateFlow<PagingData<Any>?>, activity: SelectForRenvaVelRequestActivity) {
        flow.collectLatest { pagingData ->
            val adapter = activity.binding.contactList.adapter as? VoipContactItemAdapter
            if (pagingData != null && adapter != null) {
                @Suppress("UNCHECKED_CAST")
                adapter.submitData(pagingData as PagingData<VoipContactItem>)
            }
        }
    }

    override fun onParticipantListReceived(participantList: SparseArray<List<PhoneItem?>>) {}
    
    override fun onParticipantListReceived(participantList: SparseArray<List<PhoneItem?>>, canadianPhoneNumbers: SparseArray<List<String>>?) {
        val app = MainApplication.context
        // Reading channelId here throws if it was never assigned before participants arrive.
        val channelItem = getChannelItem(app, channelId)
        // Loading runs through GroupContactsLoaderAlt, which sets the search source and then
        // starts collecting results.
        getUserListFromExistingParticipants(channelId, participantList, null, GroupContactsLoaderAlt(channelItem, this, app)::load)
    }

    companion object {
        const val NO_STATE = 0
    }
}
