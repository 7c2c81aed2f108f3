/*
 * Builds the participant list shown for one VoIP call: it resolves the call session, records each
 * participant's international number with a state code, and exposes contacts as paged UI data.
 * getUserList (from the live session) or getUserListFromExistingParticipants (from caller-supplied
 * sparse arrays) fill two shared concurrent maps, one of participant numbers and one of linked
 * channel ids, and push the linked channels straight to the UI. getPagingSourceContacts then reads
 * the participant map to page contacts, grouped by state when there are few. getSessionHolder must
 * run before getUserList, which returns without work when no session is held. A separate selection
 * list drives a flow telling whether any contact is selected.
 */
package com.dormeren.smartms.voip.viewmodel

import android.content.Context
import android.util.Pair
import android.util.SparseArray
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.flow.map
import voip.viewmodel.DisposableViewModel
import app.config3.PageFetcherSource
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRadioChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.voip.util.VoipContactItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * State is held in public mutable fields so the list builders and the pager share it; both list
 * builders clear and refill the same two maps, so the latest call's data replaces the previous
 * one.
 */
open class VoipSessionContactDetailViewModel : DisposableViewModel() {

    companion object {
        private const val CLASS_NAME = "VoipSessionContactDetailViewModel"

        private const val TAG = "CALL"

        /**
         * State codes stored as values in both maps; sortByStateAndName emits its blocks in the
         * order attending, on hold, reconnecting, invited, set by its code rather than by these
         * numeric values.
         */
        const val ATTENDING = 1
        const val ON_HOLD = 2
        const val RECONNECTING = 3
        const val INVITED = 4
    }

    /**
     * Call resolved by id; null until getSessionHolder or getUserListFromExistingParticipants
     * runs, and null again when either gets a null id.
     */
    var mSession: STWVCall? = null

    /**
     * Maps international number to state code; it is filled on Dispatchers.Default while other
     * methods read it, and a later write for the same number replaces the earlier state.
     */
    var mapOfParticipantNumbers : ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    /**
     * Maps linked channel id to state code; ids that are already keys of mapOfParticipantNumbers
     * are never added, so an entry appears in at most one of the two maps.
     */
    var mapOfLinkedChannels : ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    /**
     * Contacts picked by the user, kept free of duplicates by onContactSelected.
     */
    var selectedContacts: MutableList<STWContact> = mutableListOf()

    /**
     * True while selectedContacts is non-empty; only onContactSelected updates it, and observers
     * see the read-only StateFlow below.
     */
    private val _canSendRenvaVelRequestToContact = MutableStateFlow(false)
    val canSendRenvaVelRequestToContact =
        _canSendRenvaVelRequestToContact.asStateFlow()

    /**
     * Resolves the session from the call id and stores it in mSession; a null id leaves mSession
     * null, which makes getUserList return early.
     */
    fun getSessionHolder(mCallID: String?) {
        mSession = mCallID?.let { STWCallManager.getInstance().getCallWithID(it) }

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                CLASS_NAME,
                "getSessionHolder"
            ), "VOIP",  "mCallID = $mCallID -- mSession = $mSession")
    }

    /**
     * Strips the "group:" prefix and parses the rest as a group id, so "group:42" becomes 42L for
     * getContactByGroupId; a null id gives null, while a remainder that is not a valid Long makes
     * toLong throw NumberFormatException.
     */
    fun getChannelItem(context: Context, callID: String?): STWGroup? {
        return callID?.replace("group:", "")?.toLong()?.let { STWContactApi.getContactByGroupId(context, it) }
    }

    /**
     * Builds a pager of participant contacts and hands its flow to updateUi; it must run after one
     * of the list builders has filled mapOfParticipantNumbers.
     */
    suspend fun getPagingSourceContacts(
        context: Context,
        updateUi: suspend (Flow<PagingData<VoipContactItem>>) -> Unit,
    ) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    CLASS_NAME,
                    "getPagingSourceContacts"
                ), "VOIP", "mapOfParticipantNumbers.keys.toList() = ${mapOfParticipantNumbers.keys.toList()}")
            // These state sets are copies taken once when the method runs, while the page fetch
            // below reads the live map for its keys and size, so a later refill changes which
            // numbers are fetched but not how they are grouped.
            val attendingList = mapOfParticipantNumbers.filter { it.value == ATTENDING }.keys
            val onHoldList = mapOfParticipantNumbers.filter { it.value == ON_HOLD }.keys
            val reconnectingList = mapOfParticipantNumbers.filter { it.value == RECONNECTING }.keys
            val invitedList = mapOfParticipantNumbers.filter { it.value == INVITED }.keys
            val pager = Pager(
                config = PagingConfig(pageSize = 50)
            ) {
                // Called for each page load with Paging's offset and limit; all current
                // participant numbers are passed to getContacts along with them, and each result
                // becomes a VoipContactItem with no group id.
                PageFetcherSource({ offset, limit ->

                    val contacts: List<STWSingleContact>? =
                        STWContactApi.getContacts(context, mapOfParticipantNumbers.keys.toList(), offset, limit)

                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            CLASS_NAME,
                            "getPagingSourceContacts"
                        ), "VOIP",  "contacts.size = ${contacts?.size}")

                    // Small participant lists are grouped by state, larger ones are only sorted by name
                    if (mapOfParticipantNumbers.size < 50) {
                        // With fewer than 50 numbers, e.g. 12, each loaded page is reordered into
                        // attending, on-hold, reconnecting and invited blocks; contacts whose
                        // number is in none of the sets are dropped by sortByStateAndName.
                        sortByStateAndName(contacts, attendingList, onHoldList, reconnectingList, invitedList)
                            .map {
                                VoipContactItem(
                                    null,
                                    it
                                )
                            }
                    } else {
                        // At 50 numbers or more, contacts are only ordered by displayName,
                        // case-sensitively since nothing is uppercased here; a null result from
                        // getContacts gives an empty page.
                        contacts?.sortedBy { contact ->
                            contact.displayName
                        }?.map {
                            VoipContactItem(
                                null,
                                it
                            )
                        } ?: emptyList()
                    }
                })
            }
            // The cast narrows each paged item to VoipContactItem, and cachedIn(viewModelScope)
            // shares the loaded pages among collectors until the view model is cleared.
            updateUi(pager.flow.map { page -> page.map { it as VoipContactItem } }.cachedIn(viewModelScope))

    }

    /**
     * Fills both maps from the live session and sends only the linked channels to updateUi on the
     * main thread; participant contacts are paged separately by getPagingSourceContacts.
     */
    fun getUserList(
        context: Context,
        callID: String?,
        updateUi: suspend (PagingData<VoipContactItem>) -> Unit
    ) {
        if (mSession == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    CLASS_NAME,
                    "getUserList"
                ), "VOIP", "sessionHolder is null"
            )
            return
        }
        // Clearing happens on the calling thread before the background fill starts, so a reader in
        // between sees empty maps.
        mapOfParticipantNumbers.clear()
        mapOfLinkedChannels.clear()

        viewModelScope.launch(Dispatchers.Default) {

            // Each state's loop writes into the same map, so a number listed under several states
            // keeps the last one written; a number both attending and invited ends as INVITED.
            // Phone items without an international number are skipped.
            mSession?.let { safeSession ->
                safeSession.attendingParticipantPhoneItems.forEach { phoneItem ->
                    phoneItem.internationalNumber?.let { internationalNumber ->
                        mapOfParticipantNumbers[internationalNumber] = ATTENDING
                    }
                }
                safeSession.onHoldParticipantPhoneItems.forEach { phoneItem ->
                    phoneItem.internationalNumber?.let { internationalNumber ->
                        mapOfParticipantNumbers[internationalNumber] = ON_HOLD
                    }
                }
                safeSession.reconnectingParticipantPhoneItems.forEach { phoneItem ->
                    phoneItem.internationalNumber?.let { internationalNumber ->
                        mapOfParticipantNumbers[internationalNumber] = RECONNECTING
                    }
                }
                safeSession.invitedParticipantPhoneItems.forEach { phoneItem ->
                    phoneItem.internationalNumber?.let { internationalNumber ->
                        mapOfParticipantNumbers[internationalNumber] = INVITED
                    }
                }

                // PTT call
                if (safeSession.currentCallType == 4) {
                    // Call type 4 is cast to STWPTTCall here; for channels, hung-up participants
                    // are written as INVITED after the four state lists.
                    val session: STWPTTCall = safeSession as STWPTTCall
                    if (session.isChannel) {
                        session.hangUpParticipantPhoneItems.forEach { phoneItem ->
                            phoneItem.internationalNumber?.let { internationalNumber ->
                                mapOfParticipantNumbers[internationalNumber] = INVITED
                            }
                        }
                        // Linked channels are only collected when the channel is linked to an
                        // external channel; hung-up channels are written last as INVITED,
                        // overwriting any earlier state for the same id.
                        if (STWCallManager.getInstance().isChannelLinkedToExternalChannel(
                                context,
                                callID
                            )
                        ) {
                            safeSession.attendingLinkedChannel.sortedBy { it }.forEach {
                                if (!mapOfParticipantNumbers.containsKey(it)) {
                                    mapOfLinkedChannels[it] = ATTENDING
                                }
                            }
                            session.onHoldLinkedChannel.sortedBy { it }.forEach {
                                if (!mapOfParticipantNumbers.containsKey(it)) {
                                    mapOfLinkedChannels[it] = ON_HOLD
                                }
                            }
                            session.reconnectingLinkedChannel.sortedBy { it }.forEach {
                                if (!mapOfParticipantNumbers.containsKey(it)) {
                                    mapOfLinkedChannels[it] = RECONNECTING
                                }
                            }
                            session.invitedLinkedChannel.sortedBy { it }.forEach {
                                if (!mapOfParticipantNumbers.containsKey(it)) {
                                    mapOfLinkedChannels[it] = INVITED
                                }
                            }
                            session.hangUpLinkedChannel.sortedBy { it }.forEach {
                                if (!mapOfParticipantNumbers.containsKey(it)) {
                                    mapOfLinkedChannels[it] = INVITED
                                }
                            }
                        }
                    }
                }

                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        CLASS_NAME,
                        "getUserList"
                    ), "VOIP", "mapOfParticipantNumbers = $mapOfParticipantNumbers -- mapOfLinkedChannels = $mapOfLinkedChannels"
                )

                // updateUi runs on Dispatchers.Main; PagingData.from wraps the linked channel ids
                // as a static list, each item holding the id and no contact.
                withContext(Dispatchers.Main) {
                    updateUi(
                        PagingData.from(
                            mapOfLinkedChannels.keys.map { groupId ->
                                VoipContactItem(
                                   groupId,
                                   null
                                )
                            }
                        )
                    )
                }
            }
        }
    }

    /**
     * Splits contacts into four lists by the state set holding their international number, sorts
     * each by uppercased displayName so case does not affect order (null names sort first), and
     * concatenates them. Example: Bea attending, adam on hold, Carl attending gives Bea, Carl,
     * adam. A contact in none of the sets is left out, and null contacts give an empty list.
     */
    fun sortByStateAndName(
        contacts: List<STWSingleContact>?,
        attendingList: Set<String>,
        onHoldList: Set<String>,
        reconnectingList: Set<String>,
        invitedList: Set<String>
    ): List<STWSingleContact> {
        val sortedAttendingList = contacts?.filter { singleContact -> singleContact.internationalNumberOf().let { attendingList.contains(it) } }?.sortedBy { contact -> contact.displayName?.uppercase() }
        val sortedOnHoldList = contacts?.filter { singleContact -> singleContact.internationalNumberOf().let { onHoldList.contains(it) } }?.sortedBy { contact -> contact.displayName?.uppercase() }
        val sortedReconnectingList = contacts?.filter { singleContact -> singleContact.internationalNumberOf().let { reconnectingList.contains(it) } }?.sortedBy { contact -> contact.displayName?.uppercase() }
        val sortedInvitedList = contacts?.filter { singleContact -> singleContact.internationalNumberOf().let { invitedList.contains(it) } }?.sortedBy { contact -> contact.displayName?.uppercase() }

        val sortedContacts = ArrayList<STWSingleContact>()

        sortedAttendingList?.let {
            sortedContacts.addAll(it)
        }
        sortedOnHoldList?.let {
            sortedContacts.addAll(it)
        }
        sortedReconnectingList?.let {
            sortedContacts.addAll(it)
        }
        sortedInvitedList?.let {
            sortedContacts.addAll(it)
        }

        return sortedContacts.toList()
    }

    /**
     * Picks the number matched against the state sets: the single phone of a subscriber or radio
     * channel, or the first phone of an external contact; a missing phone gives null, which no set
     * contains.
     */
    private fun STWSingleContact.internationalNumberOf() : String? {
        return when (this) {
            is STWSubscriber -> {
                this.phone?.internationalNumber
            }
            is STWExternalContact -> {
                this.phones?.firstOrNull()?.internationalNumber
            }
            is STWRadioChannel -> {
                this.phone?.internationalNumber
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Rebuilds both maps from caller-supplied sparse arrays instead of the live session and
     * refreshes mSession from callID. Keys map to states as 5 to ATTENDING, 3 to INVITED, 6 to
     * ON_HOLD, 7 to RECONNECTING, and 8 to INVITED only for a PTT channel; a missing key is
     * skipped.
     */
    fun getUserListFromExistingParticipants(
        callID: String?,
        participantListMap: SparseArray<List<PhoneItem?>>?,
        linkedChannelListMap: SparseArray<List<String?>>?,
        updateUi: suspend (PagingData<VoipContactItem>) -> Unit) {
        viewModelScope.launch(Dispatchers.Default) {

            mSession = callID?.let { STWCallManager.getInstance().getCallWithID(it) }

            // Unlike getUserList, clearing happens inside the coroutine, after mSession is
            // refreshed.
            mapOfParticipantNumbers.clear()
            mapOfLinkedChannels.clear()

            // Both sparse arrays are keyed by the participant state of their lists
            participantListMap?.let {
                // Keys are read in the order 5, 3, 6, 7, so a number listed under both 3 and 6
                // ends as ON_HOLD because the later write wins.
                it.get(5)?.forEach { phoneItem ->
                    phoneItem?.internationalNumber?.let { internationalNumber ->
                        mapOfParticipantNumbers[internationalNumber] = ATTENDING
                    }
                }
                it.get(3)?.forEach { phoneItem ->
                    phoneItem?.internationalNumber?.let { internationalNumber ->
                        mapOfParticipantNumbers[internationalNumber] = INVITED
                    }
                }
                it.get(6)?.forEach { phoneItem ->
                    phoneItem?.internationalNumber?.let { internationalNumber ->
                        mapOfParticipantNumbers[internationalNumber] = ON_HOLD
                    }
                }
                it.get(7)?.forEach { phoneItem ->
                    phoneItem?.internationalNumber?.let { internationalNumber ->
                        mapOfParticipantNumbers[internationalNumber] = RECONNECTING
                    }
                }

                // PTT call
                if (mSession?.currentCallType == 4) {
                    val session: STWPTTCall = mSession as STWPTTCall
                    if (session.isChannel) {
                        // Key 8 is only read for a channel PTT session; its numbers are stored as
                        // INVITED, overwriting earlier states.
                        it.get(8)?.forEach { phoneItem ->
                            phoneItem?.internationalNumber?.let { internationalNumber ->
                                mapOfParticipantNumbers[internationalNumber] = INVITED
                            }
                        }
                    }
                }
            }

            linkedChannelListMap?.let {
                // An empty array is skipped; otherwise each non-null id that is not already a
                // participant number is stored with its key's state, in the same key order as
                // above.
                if (it.size() > 0) {
                    it.get(5)?.forEach { linkedChannelId ->
                        linkedChannelId?.let {
                            if (!mapOfParticipantNumbers.containsKey(linkedChannelId)) {
                                mapOfLinkedChannels[it] = ATTENDING
                            }
                        }
                    }
                    it.get(3)?.forEach { linkedChannelId ->
                        linkedChannelId?.let {
                            if (!mapOfParticipantNumbers.containsKey(linkedChannelId)) {
                                mapOfLinkedChannels[it] = INVITED
                            }
                        }
                    }
                    it.get(6)?.forEach { linkedChannelId ->
                        linkedChannelId?.let {
                            if (!mapOfParticipantNumbers.containsKey(linkedChannelId)) {
                                mapOfLinkedChannels[it] = ON_HOLD
                            }
                        }
                    }

                    it.get(7)?.forEach { linkedChannelId ->
                        linkedChannelId?.let {
                            if (!mapOfParticipantNumbers.containsKey(linkedChannelId)) {
                                mapOfLinkedChannels[it] = RECONNECTING
                            }
                        }
                    }

                    // Key 8 linked channels count only for a PTT channel session and are written
                    // last as INVITED.
                    if (mSession?.currentCallType == 4) {
                        val session: STWPTTCall = mSession as STWPTTCall
                        if (session.isChannel) {
                            it.get(8)?.forEach { linkedChannelId ->
                                linkedChannelId?.let {
                                    if (!mapOfParticipantNumbers.containsKey(linkedChannelId)) {
                                        mapOfLinkedChannels[it] = INVITED
                                    }
                                }
                            }
                        }
                    }

                }
            }

            // As in getUserList, only linked channels are pushed here, on the main thread.
            withContext(Dispatchers.Main) {
                updateUi(
                    PagingData.from(
                        mapOfLinkedChannels.keys.map { groupId ->
                            VoipContactItem(
                                groupId,
                                null
                            )
                        }
                    )
                )
            }
        }

    }

    /**
     * Adds the contact when checked unless an equal one is already present, removes it when
     * unchecked, then recomputes the flag; unchecking a contact that was never added only
     * recomputes it.
     */
    fun onContactSelected(contact: STWContact, isChecked: Boolean) {
        if (isChecked) {
            if (!selectedContacts.contains(contact)) selectedContacts.add(contact)
        } else {
            selectedContacts.remove(contact)
        }

        _canSendRenvaVelRequestToContact.value = selectedContacts.isNotEmpty()
    }

    /**
     * Each read calls getAllowedFeaturesAsFlow again with the feature key, giving a new flow;
     * every disposable it produces is passed to addDisposable.
     */
    val isMultiChannelAllowed
        get() = STWCallApi.getAllowedFeaturesAsFlow(
            "multiple.channels.voip.feature.allowed",
            viewModelScope,
            { disposable -> addDisposable(disposable) }
        )

}
