package app.dispatch3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Pair
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.map
import app.util.CallStateMarker
import app.util.debug.ValueMappers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.messaging.usecase.MessageUseCase
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.voip.util.IntentUtil
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import geolocation.util.GeolocationIntentUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import preferences.PreferenceHelper

open class BaseViewModel : OpenIdViewModel() {

    companion object {
        private const val TAG_VOIP = "VOIP"
        private const val CLASS_NAME = "BaseViewModel"
    }

    var permissionsRequestDelegate: CallStateMarker? = null

    private var availableOnlyDialog: AlertDialog? = null
    var connectionState: String = STWAccountManagerKt.getAccountConnectionState()

    private var connectionStateHandler: Handler? = null

    private var technicalDisconnectUpdateJob: Job? = null
    internal val _technicalDisconnectChangeLiveData = MutableLiveData<Boolean>()
    var technicalDisconnectChangeLiveData: LiveData<Boolean> = _technicalDisconnectChangeLiveData

    /**
     * Each read of this getter calls getAllowedFeaturesAsFlow again with a new
     * SubscriptionListener; collectors should read it once and keep the returned flow rather than
     * reading it repeatedly.
     */
    val isRenvaVelAllowed: StateFlow<Boolean>
        get() {
            return STWCallApi.getAllowedFeaturesAsFlow(
                "reach.back.request.voip.feature.allowed", viewModelScope,
                SubscriptionListener(this, 0)
            )
        }

    /**
     * Like isRenvaVelAllowed, each access builds a new flow and listener in viewModelScope.
     */
    val isMyBusinessAllowed: StateFlow<Boolean>
        get() {
            return STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow("mybusiness.feature.changed",
                    viewModelScope, SubscriptionListener(this, 1))
        }

    /**
     * Like isRenvaVelAllowed, each access builds a new flow and listener in viewModelScope.
     */
    val isChannelRenvaVelAllowed: StateFlow<Boolean>
        get() {
            return STWCallApi.getAllowedFeaturesAsFlow("channel.reach.back.request.allowed", viewModelScope, SubscriptionListener(this, 2))
        }

    /**
     * Starts false, so anything reading the value before the IO coroutine from init has run sees
     * invitations as not allowed.
     */
    internal val _isExternalUserInvitationAllowed = MutableStateFlow(false)
    val isExternalUserInvitationAllowed: StateFlow<Boolean>
        get() = _isExternalUserInvitationAllowed

    init {
        // Runs on Dispatchers.IO once per instance, so the feature check stays off the main
        // thread.
        viewModelScope.launch(Dispatchers.IO, block = ExternalUserCoroutine(this))
    }

    fun existOngoingChannels(): Boolean {
        return STWCallApi.getAllCalls().isNotEmpty()
    }

    /**
     * Returns null for a null contact, for a subscriber without a phone, and for any other contact
     * type. A subscriber's single phone is wrapped in a one-element list.
     */
    fun getPhones(contact: STWSingleContact?): List<STWPhone>? {
        return if (contact == null) {
            null
        } else if (contact is STWSubscriber) {
            val stwPhone: STWPhone? = contact.phone
            if (stwPhone != null) {
                ValueMappers.singletonPhoneList(stwPhone)
            } else null
        } else if (contact is STWExternalContact) {
            contact.phones
        } else if (contact is STWContactDirectory) {
            contact.phones
        } else null
    }

    /**
     * Null and empty phone lists both give null, never an empty list. Entries can still be null
     * where internationalNumber is null; for example, two phones give a two-element list.
     */
    fun getPhonesNumbers(contact: STWSingleContact?): List<String?>? {
        val phones: List<STWPhone>? = getPhones(contact)
        var phonesNumbers: MutableList<String?>?
        if (phones != null && !phones.isEmpty()) {
            phonesNumbers = ArrayList(phones.size)
            for (phoneToConvert in phones) {
                phonesNumbers.add(phoneToConvert.internationalNumber)
            }
        } else {
            phonesNumbers = null
        }
        return phonesNumbers
    }

    fun getSubscriberConnectionStatus(lifecycle: LifecycleOwner, phoneNumber: String, onSuccess: (String) -> Unit, onFail: () -> Unit) {
        STWContactApi.getSubscriberConnectionStatus(lifecycle.lifecycle, phoneNumber) { DispatchLambda(0, onSuccess, onFail).invoke(it) }
    }

    fun getUnreadProcessesCount(context: Context): LiveData<Int> {
        return STWProcessApi.getUnreadProcessCount(context).map { it?.toIntOrNull() ?: 0 }
    }

    fun getUnreadThreadCount(context: Context): LiveData<Int> {
        return STWMessagesApi.getUnreadThreadCount(context)
    }

    fun handleConnectionStateChanged(state: String, onConnectionStateChanged: ((String) -> Unit)?) {
        STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "handleConnectionStateChanged"), "APPLICATION",
                "state =${state}connectionState = $connectionState")
        // A repeated state is dropped before the callback runs, so listeners see each distinct
        // state once. connectionState starts from the account's current state, so a first call
        // carrying that same state does nothing.
        if (connectionState == state) {
            STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "handleConnectionStateChanged"), "APPLICATION", "Same connectionState")
            return
        }
        connectionState = state
        connectionStateHandler?.removeCallbacksAndMessages(null)
        onConnectionStateChanged?.invoke(state)
        // Only a transition into "CONNECTED" schedules the delayed runnable; every other new state
        // is reported just once, through the immediate invoke above.
        if ("CONNECTED" == state) {
            // Every "CONNECTED" transition posts on the same handler, so onCleared removes all
            // pending posts.
            connectionStateHandler = (connectionStateHandler ?: Handler(Looper.getMainLooper())).apply {
                postDelayed(SwitchRunnable(onConnectionStateChanged, 0), 3000L)
            }
        }
    }

    fun invokeFreeCallOrCallOut(context: Context, number: String) {
        // With smart routing on, the number goes to startFreeCall as an external number; otherwise
        // it goes to startCallout as a plain number, with no contact or conversation.
        if (STWCallApi.isSmartRoutingEnabled(context)) {
            STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "onProcessCall"), TAG_VOIP, "invokeFreeCallOrCallOut with SmartRooting: $number")
            startFreeCall(context, null, number, null)
        } else {
            STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "onProcessCall"), TAG_VOIP, "invokeFreeCallOrCallOut Cellular call: $number")
            startCallout(context, null, null, number)
        }
    }

    fun isAnonymousCall(context: Context): Boolean {
        // Reads false when the preference has never been set.
        val isAnonymous = PreferenceHelper.getPreferences(context).getBoolean("setting_anonymous_call_out", false)
        STWLoggerHelper.LOGGER.i(Pair(CLASS_NAME, "isAnonymousCall"), TAG_VOIP, "isAnonymous  = $isAnonymous")
        return isAnonymous
    }

    override fun onCleared() {
        // Passing null removes every pending callback and message on this handler, so the 3000 ms
        // runnable cannot fire after the ViewModel is gone.
        connectionStateHandler?.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    fun openContactDetails(context: Context, stwContact: STWContact) {
        viewModelScope.launch { contactSyncCoroutine(context, stwContact) }
    }

    fun openGeolocation(context: Context, stwContact: STWContact) {
        GeolocationIntentUtil.showWhereAreYouMap(context, ContactMapper.toContactList(stwContact), null)
    }

    fun openProcessList(context: Context, stwContact: STWContact) {
        val fragmentIntent = Intent(context, ExtraMainActivity::class.java)
        fragmentIntent.putExtra("fragment_type", "my_business")
        // The search keyword extra is added only when the contact has a display name.
        stwContact.displayName?.let { fragmentIntent.putExtra("search_keyword", it) }
        context.startActivity(fragmentIntent)
    }

    fun starAmbientListening(context: Context) {
        STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "startEmergency"), TAG_VOIP, "init start emergency")
        // The context argument is not passed to the launched coroutine.
        viewModelScope.launch { startupCoroutine() }
    }

    /**
     * All call launches run in viewModelScope, so a call that has not finished setting up is
     * cancelled when the ViewModel is cleared.
     */
    fun startCallout(context: Context, contact: STWContact? = null, conversation: STWConversation? = null, simpleNumber: String? = null) {
        viewModelScope.launch { teldaNiaContactBuilder(contact, simpleNumber, conversation, context) }
    }

    fun startCellularCall(context: Context, phoneNumber: String) {
        STWLoggerHelper.LOGGER.i(Pair(CLASS_NAME, "startCellularCall"), TAG_VOIP, "try to start a cellular call")
        IntentUtil.startCellularCall(context, phoneNumber)
    }

    fun startConferenceCall(context: Context, contacts: List<STWContact>? = null, conversation: STWConversation? = null, isVideoCall: Boolean = false) {
        val participants: MutableList<STWContact>?
        STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "startConferenceCall"), TAG_VOIP, " participants =   $contacts ")
        // Makes a new list from contacts so later changes to the caller's list do not reach the
        // launched coroutine. A null contacts value stays null.
        if (contacts != null) {
            participants = ArrayList()
            participants.addAll(contacts)
        } else {
            participants = null
        }
        viewModelScope.launch { teldaNiaConversationLauncher(participants, conversation, isVideoCall, context) }
    }

    fun startEmergency(context: Context, flag1: Int, flag2: Int) {
        STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "startEmergency"), TAG_VOIP, "init start emergency")
        viewModelScope.launch { teldaNiaIdLauncher(flag1, flag2, context) }
    }

    fun startFreeCall(context: Context, contact: STWContact? = null, externalNumber: String? = null, conversation: STWConversation? = null) {
        viewModelScope.launch { teldaNiaContactLauncher(contact, externalNumber, conversation, this@BaseViewModel, context) }
    }

    fun startPTTCall(context: Context, contacts: List<STWContact>? = null, conversation: STWConversation? = null, isAudioOnly: Boolean = false, isExclusiveWithPRT: Boolean = false, isRobustStream: Boolean = false) {
        val participants: MutableList<STWContact>?
        STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "startPTTCall"), TAG_VOIP, " participants =   $contacts ")
        // Makes a new list for the same reason as in startConferenceCall; a null contacts value
        // stays null.
        if (contacts != null) {
            participants = ArrayList()
            participants.addAll(contacts)
        } else {
            participants = null
        }
        viewModelScope.launch { teldaNiaListLauncher(participants, conversation, isAudioOnly, isExclusiveWithPRT, isRobustStream, context) }
    }

    fun startVideoCall(context: Context, contacts: STWContact? = null, conversation: STWConversation? = null) {
        viewModelScope.launch { TeldaNiaLauncher(contacts, conversation, context).start() }
    }

    fun startVideoConference(context: Context, contacts: List<STWContact>) {
        MessageUseCase.createAndSendVideoConferenceLink(context, contacts, null)
    }

    fun startVideoConferenceWithRecipients(context: Context, contacts: List<STWContact>?, conversation: STWConversation?) {
        MessageUseCase.createAndSendVideoConferenceLink(context, contacts, conversation)
    }

    fun startVideoStreaming(context: Context, contacts: List<STWContact>? = null) {
        STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "startVideoStreaming"), TAG_VOIP, " participants =   $contacts ")
        var participants: MutableList<STWContact>? = null
        // Makes a new list, as in startPTTCall; the participants value stays null when contacts is
        // null.
        if (contacts != null) {
            participants = ArrayList<STWContact>()
            participants.addAll(contacts)
        }
        viewModelScope.launch { TeldaNiaForContacts(participants, context).start() }
    }

    fun createOrOpenConversation(context: Context, contactList: List<STWContact>, linkId: String? = null, conversationId: Int? = null, linkThumbnail: Uri? = null,
                                 linkThumbnailId: String? = null, linkHash: List<Int>? = null, callback: (() -> Unit)? = null) {
        // The conversation work runs on Dispatchers.IO; the callback is passed into that coroutine
        // rather than invoked here.
        viewModelScope.launch(Dispatchers.IO, block = CreateOrOpenConversationCoroutine(context, contactList, linkId, conversationId, linkThumbnail, linkThumbnailId, linkHash, callback))
    }

    fun createNewConversation(context: Context, stwContactList: List<STWContact>) {
        viewModelScope.launch(Dispatchers.IO, block = CreateGroupCoroutine(context, stwContactList))
    }

    fun subscribeForTechnicalDisconnectChanges(lifecycle: LifecycleOwner, internationalPhoneNumber: String, stwSubscriberIdToCheck: Long) {
        // A non-null job means a subscription is already running; later calls are ignored, even
        // with a different phone number or subscriber id, until
        // unsubscribeForTechnicalDisconnectChanges clears it.
        if (technicalDisconnectUpdateJob != null) {
            STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "subscribeForTechnicalDisconnectChanges"), "CONTACT", " already subscribed for technical disconnect changes ! ")
            return
        }
        // Checks the current value only; if the flag turns true later, this method must be called
        // again to subscribe.
        if (!isExternalUserInvitationAllowed.value) {
            return
        }
        // The job is tied to viewModelScope, so it is cancelled with the ViewModel even without an
        // explicit unsubscribe.
        technicalDisconnectUpdateJob = flow<Unit> { PollingCollector(stwSubscriberIdToCheck).collect(this) }
                .onEach { getSubscriberConnectionStatus(lifecycle, internationalPhoneNumber, SubscriptionListener(this@BaseViewModel, 4)) { } }
                .launchIn(viewModelScope)
    }

    fun unsubscribeForTechnicalDisconnectChanges() {
        STWLoggerHelper.LOGGER.d(Pair(CLASS_NAME, "unsubscribeForTechnicalDisconnectChanges"), "CONTACT", " cancel technicalDisconnectUpdateJob ")
        technicalDisconnectUpdateJob?.cancel(null)
        // Resetting to null is what allows the next subscribe call to pass the already-subscribed
        // guard.
        technicalDisconnectUpdateJob = null
    }

}
