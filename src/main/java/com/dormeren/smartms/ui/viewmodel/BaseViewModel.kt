package com.dormeren.smartms.ui.viewmodel

import android.app.Activity
import app.dispatch3.OpenIdViewModel
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.map
import app.client.core.util.CallLauncher
import app.dispatch3.ExternalUserCoroutine
import app.dispatch3.SubscriptionListener
import app.dispatch3.TeldaNiaForContacts
import app.dispatch3.TeldaNiaLauncher
import app.dispatch3.startupCoroutine
import app.dispatch3.teldaNiaContactBuilder
import app.dispatch3.teldaNiaContactLauncher
import app.dispatch3.teldaNiaConversationLauncher
import app.dispatch3.teldaNiaIdLauncher
import app.dispatch3.teldaNiaListLauncher
import app.util.CallStateMarker
import app.util.debug.ValueMappers
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoipFeatureChanged
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.geolocation.events.GeolocationEvents
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessFeatureChanged
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.messaging.usecase.MessageUseCase
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import geolocation.util.GeolocationIntentUtil
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import preferences.PreferenceHelper
import com.dormeren.smartms.ui.viewmodel.openContactDetails as openContactDetailsOfViewModel
import com.dormeren.smartms.ui.viewmodel.createNewConversation as createNewConversationOfViewModel
import com.dormeren.smartms.ui.viewmodel.createOrOpenConversation as createOrOpenConversationOfViewModel

open class BaseViewModel : OpenIdViewModel() {

    private var disposableStateUserAvailability: Disposable? = null

    /** The current search content. */
    var searchContent: String? = null

    /** State to save the user availability state. **/
    private val _mutableStateUserAvailability = MutableStateFlow(false)
    val stateUserAvailability: StateFlow<Boolean> = _mutableStateUserAvailability.asStateFlow()

    private var _isWalkieTalkieAllowedAsLiveData = MutableLiveData(false)
    var isWalkieTalkieAllowedAsLiveData: LiveData<Boolean> = _isWalkieTalkieAllowedAsLiveData

    private var _isChannelAllowedAsLiveData = MutableLiveData(false)
    var isChannelAllowedAsLiveData: LiveData<Boolean> = _isChannelAllowedAsLiveData

    private var _isVoipCallAllowedAsLiveData = MutableLiveData(false)
    var isVoipCallAllowedAsLiveData: LiveData<Boolean> = _isVoipCallAllowedAsLiveData

    private var _isVoipVideoAllowedAsLiveData = MutableLiveData(false)
    var isVoipVideoAllowedAsLiveData: LiveData<Boolean> = _isVoipVideoAllowedAsLiveData

    private var _isConferenceCallAllowedAsLiveData = MutableLiveData(false)
    var isConferenceCallAllowedAsLiveData: LiveData<Boolean> = _isConferenceCallAllowedAsLiveData

    private val _isMyBusinessAllowedLiveData = MutableLiveData(false)
    var isMyBusinessAllowedLiveData: LiveData<Boolean> = _isMyBusinessAllowedLiveData

    var connectionState: String = STWAccountManagerKt.getAccountConnectionState()

    private val _isDispatcherAllowedLiveData = MutableLiveData(false)
    var isDispatcherAllowedLiveData: LiveData<Boolean> =
        _isDispatcherAllowedLiveData

    private var _isPublicVisibilityChangedLiveData = MutableLiveData(false)
    var isPublicVisibilityChangedLiveData: LiveData<Boolean> =
        _isPublicVisibilityChangedLiveData

    private var _isCellularCallAllowedAsLiveData =
        MutableLiveData(false)
    var isCellularCallAllowedAsLiveData: LiveData<Boolean> = _isCellularCallAllowedAsLiveData

    private var _isCallOutAllowedAsLiveData = MutableLiveData(false)
    var isCallOutAllowedAsLiveData: LiveData<Boolean> = _isCallOutAllowedAsLiveData

    private var _isShareVideoStreamingAllowedAsLiveData =
        MutableLiveData(false)
    var isShareVideoStreamingAllowedAsLiveData: LiveData<Boolean> =
        _isShareVideoStreamingAllowedAsLiveData

    private var _voipFeatureLiveData = MutableLiveData<STWEvent>()
    var voipFeatureLiveData: LiveData<STWEvent> = _voipFeatureLiveData

    private var _disconnectedUserFeatureAllowedLiveData = MutableLiveData<Boolean>()
    var disconnectedUserFeatureAllowedLiveData: LiveData<Boolean> =
        _disconnectedUserFeatureAllowedLiveData

    private var technicalDisconnectUpdateJob: Job? = null

    internal var _technicalDisconnectChangeLiveData = MutableLiveData<Boolean>()
    var technicalDisconnectChangeLiveData: LiveData<Boolean> = _technicalDisconnectChangeLiveData

    private var connectionStateHandler: Handler? = null

    private val _needRefreshEmergencyAlertHeaderBar = MutableLiveData(false)
    var needRefreshEmergencyAlertHeaderBar: LiveData<Boolean> =
        _needRefreshEmergencyAlertHeaderBar

    private val _needRefreshEmergencySOSButton = MutableLiveData(false)
    var needRefreshEmergencySOSButton: LiveData<Boolean> =
        _needRefreshEmergencySOSButton

    var permissionsRequestDelegate: CallStateMarker? = null

    /**
     * Each read builds a new flow and SubscriptionListener in viewModelScope (the listener hands the
     * subscription's disposable to the view model); collectors read it once and keep the flow.
     */
    val isRenvaVelAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow("reach.back.request.voip.feature.allowed", viewModelScope, SubscriptionListener(this, 0))

    /** Like isRenvaVelAllowed, each access builds a new flow and listener. */
    val isMyBusinessAllowed: StateFlow<Boolean>
        get() = STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow("mybusiness.feature.changed", viewModelScope, SubscriptionListener(this, 1))

    /** Like isRenvaVelAllowed, each access builds a new flow and listener. */
    val isChannelRenvaVelAllowed: StateFlow<Boolean>
        get() = STWCallApi.getAllowedFeaturesAsFlow("channel.reach.back.request.allowed", viewModelScope, SubscriptionListener(this, 2))

    /** Starts false: invitations read as not allowed until the IO coroutine from init has run. */
    internal val _isExternalUserInvitationAllowed = MutableStateFlow(false)
    val isExternalUserInvitationAllowed: StateFlow<Boolean>
        get() = _isExternalUserInvitationAllowed

    init {
        // Runs once per instance on Dispatchers.IO, keeping the feature check off the main thread.
        viewModelScope.launch(Dispatchers.IO, block = ExternalUserCoroutine(this))
    }

    fun createNewConversation(context: Context, stwContactList: List<STWContact>) {
        viewModelScope.launch(Dispatchers.IO) {
            createNewConversationOfViewModel(context, stwContactList)
        }
    }

    fun createOrOpenConversation(
        context: Context,
        contactList: List<STWContact>,
        messageToForward: String? = null,
        threadId: Int? = null,
        imageUri: Uri? = null,
        threadSubject: String? = null,
        attachmentIdList: List<Int>? = null,
        positiveCompletion: (() -> Unit)? = null
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            createOrOpenConversationOfViewModel(
                context,
                contactList,
                messageToForward,
                threadId,
                imageUri,
                threadSubject,
                attachmentIdList,
                positiveCompletion
            )
        }
    }

    fun getConversationBySingleContact(
        context: Context,
        contact: STWContact?,
        completion: (STWConversation) -> Unit
    ) {
        viewModelScope.launch {
            getConversationBySingleContactTask(context, contact, completion)
        }
    }


    /**
     * Get the connection status of a contact given his phone number
     * */
    fun getSubscriberConnectionStatus(
        lifecycle: Lifecycle,
        phoneNumber: String,
        onSuccess: (Boolean) -> Unit,
        onFail: () -> Unit
    ) {
        STWContactApi.getSubscriberConnectionStatus(
            lifecycle,
            phoneNumber,
            BaseViewModelSubscriberConnectionStatusCallback(onSuccess, onFail)
        )
    }

    /**
     * Get the number of unread Business processes at the moment of calling.
     */
    fun getUnreadProcessesCount(context: Context): LiveData<Int> {
        return STWProcessApi.getUnreadProcessCount(context).map { it?.toIntOrNull() ?: 0 }
    }

    /**
     * Get the number of unread thread at the moment of calling.
     */
    fun getUnreadThreadCount(context: Context): LiveData<Int> {
        return STWMessagesApi.getUnreadThreadCount(context)
    }

    fun handleConnectionStateChanged(
        state: String,
        onStateChanged: ((String) -> Unit)?
    ) {
        LOGGER.d(
            Pair.create(CLASS_NAME, "handleConnectionStateChanged"),
            "APPLICATION",
            "state =$state" + "connectionState = $connectionState"
        )

        if (connectionState == state) { // same state we do nothing
            LOGGER.d(
                Pair.create(CLASS_NAME, "handleConnectionStateChanged"),
                "APPLICATION",
                "Same connectionState"
            )
            return
        }
        connectionState = state
        connectionStateHandler?.removeCallbacksAndMessages(null)
        onStateChanged?.invoke(state)


        if (connectionState == "CONNECTED") {
            // Every "CONNECTED" transition posts on the same handler, so onCleared removes all
            // pending posts.
            connectionStateHandler = connectionStateHandler ?: Handler(Looper.getMainLooper())
            connectionStateHandler?.postDelayed({
                onStateChanged?.invoke("IDLE")
                LOGGER.d(
                    Pair.create(CLASS_NAME, "handleConnectionStateChanged"),
                    "APPLICATION",
                    "connectionState = IDLE"
                )
            }, 3000)
        }
    }


    public override fun onCleared() {
        connectionStateHandler?.removeCallbacksAndMessages(null)
        super.onCleared()
    }


    fun openContactDetails(context: Context, stwContact: STWContact) {
        viewModelScope.launch {
            openContactDetailsOfViewModel(context, stwContact)
        }
    }

    fun openGeolocation(context: Context, stwContact: STWContact) {
        GeolocationIntentUtil.showWhereAreYouMap(context, ContactMapper.toContactList(stwContact), null)
    }

    fun openProcessList(context: Context, stwContact: STWContact) {
        val intent = Intent(context, ExtraMainActivity::class.java).apply {
            putExtra("fragment_type", "my_business")
            stwContact.displayName?.let {
                putExtra("search_keyword", it)
            }
        }
        context.startActivity(intent)
    }

    fun startCellularCall(
        context: Context,
        stwContact: STWContact,
        onComplete: (() -> Unit)? = null
    ) {
        CallLauncher.startCellularCall(context, stwContact, onComplete)
    }

    fun startConferenceCall(context: Context, stwContact: STWContact) {
        CallLauncher.startSingleConferenceCall(context, stwContact, null)
    }

    fun startConferenceCall(
        context: Context,
        contactList: List<STWContact>,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        CallLauncher.startConferenceCall(context, contactList, null, false, onResult)
    }

    fun startExternalCall(
        context: Context,
        activity: Activity?,
        contact: STWContact?,
        requestCode: Int,
        message: String?,
        onComplete: (() -> Unit)? = null
    ) {
        CallLauncher.startExternalCall(
            context,
            activity,
            contact,
            requestCode,
            message,
            onComplete
        )
    }

    fun startFreeCall(
        context: Context,
        stwContact: STWContact,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        CallLauncher.startFreeCall(context, stwContact, null, onResult)
    }

    fun startPTTCall(context: Context, stwContact: STWContact) {
        CallLauncher.startSinglePttCall(context, stwContact, null)
    }

    fun startPTTCall(
        context: Context,
        contactList: List<STWContact>,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        CallLauncher.startPttCall(context, contactList, null, false, false, onResult)
    }

    fun startVideoCall(
        context: Context,
        stwContact: STWContact,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        CallLauncher.startVideoCall(context, stwContact, null, onResult)
    }

    fun startVideoStreaming(
        context: Context,
        stwContact: STWContact
    ) {
        CallLauncher.startSingleVideoStreaming(context, stwContact)
    }

    fun startVideoStreaming(
        context: Context,
        stwContactList: List<STWContact>,
        onResult: ((STWVCall) -> Unit)? = null
    ) {
        CallLauncher.startVideoStreaming(context, stwContactList, onResult)
    }

    fun subscribeForAllVoipFeaturesChanged(lifecycleOwner: LifecycleOwner) {
        STWCallApi.subscribeFor(
            lifecycleOwner,
            arrayOf(
                "call.feature.walkietalkie.changed",
                "call.feature.voipcall.changed",
                "call.feature.voipvideo.changed",
                "call.feature.cellularcall.changed",
                "call.feature.callout.changed",
                "call.feature.conferencecall.changed"
            )
        ) {
            _voipFeatureLiveData.postValue(it)
        }


    }


    /**
     * Subscribe to check the CALL_OUT feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isCallOutAllowedAsLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     */
    fun subscribeForCallOutFeature(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        // Get current value
        _isCallOutAllowedAsLiveData.value = STWCallApi.isCallOutAllowed(context)

        // Subscribe
        STWCallApi.subscribeFor(
            lifecycleOwner,
            arrayOf(
                "call.feature.callout.changed",
                "call.feature.sahrevideostreaming.changed"
            )
        ) {
            _isCallOutAllowedAsLiveData.postValue(STWCallApi.isCallOutAllowed(context))
        }
    }

    /**
     * Subscribe to check the CELLULAR_CALL feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isCellularCallAllowedAsLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     */
    fun subscribeForCellularCallFeature(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        // Get the current value
        _isCellularCallAllowedAsLiveData.value = STWCallApi.isCellularCallAllowed(context)

        // Subscribe
        STWCallApi.subscribeFor(
            lifecycleOwner,
            arrayOf("call.feature.cellularcall.changed")
        ) {
            _isCellularCallAllowedAsLiveData.postValue((it as VoipFeatureChanged).enabled)
        }
    }

    /**
     * Subscribe to check the CONFERENCE_CALL feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isConferenceCallAllowedAsLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     */
    fun subscribeForConferenceCallFeature(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        // Get the current value
        _isConferenceCallAllowedAsLiveData.value = STWCallApi.isConferenceCallAllowed(context)

        // Subscribe
        STWCallApi.subscribeFor(
            lifecycleOwner,
            arrayOf("call.feature.conferencecall.changed")
        ) {
            _isConferenceCallAllowedAsLiveData.postValue((it as VoipFeatureChanged).enabled)
        }
    }

    fun subscribeForDisconnectedUserFeatureChanged(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        _disconnectedUserFeatureAllowedLiveData.value =
            STWAccountSettings.getInstance().isDisplayDisconnectedUsersAllowed(context)

        STWContactApi.subscribeFor(
            lifecycleOwner,
            arrayOf("contact.feature.disconnected-user.visibility.allowed")
        ) {
            _disconnectedUserFeatureAllowedLiveData.postValue(
                (it as ContactEvents.AllowDisplayDisconnectedUserEvent).allowed
            )
        }
    }

    /**
     * Subscribe to check the GEOLOC DISPATCHER feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isDispatcherAllowedLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     */
    fun subscribeForIsDispatcherManagerAllowed(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        // Get the current value
        _isDispatcherAllowedLiveData.value = STWGeolocationApi.isDispatcher(context)

        // Subscribe
        STWAccountManagerKt.subscribeFor(
            lifecycleOwner,
            arrayOf("geolocation.feature.isdispatcher.allowed")
        ) {
            _isDispatcherAllowedLiveData.postValue((it as GeolocationEvents.DispatcherManagerChanged).changed)
        }
    }

    /**
     * Subscribe to check the MyBusiness feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isMyBusinessAllowedLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     */
    fun subscribeForMyBusinessFeature(
        context: Context,
        lifecycleOwner: LifecycleOwner? = null,
        onFeatureChanged: ((Boolean) -> Unit)? = null
    ): Disposable {

        // Get the current value
        _isMyBusinessAllowedLiveData.value = STWMyBusinessSettingsApi.isMyBusinessAllowed(context)

        return if (lifecycleOwner != null) {
            STWProcessApi.subscribeFor(
                lifecycleOwner,
                arrayOf("mybusiness.feature.changed")
            ) {
                _isMyBusinessAllowedLiveData.postValue(
                    (it as MyBusinessFeatureChanged).enabled
                )
                onFeatureChanged?.invoke(
                    isMyBusinessAllowedLiveData.value != STWMyBusinessSettingsApi.isMyBusinessAllowed(
                        context
                    )
                )
            }
        } else {
            STWProcessApi.subscribeFor(arrayOf("mybusiness.feature.changed")) {
                _isMyBusinessAllowedLiveData.postValue(
                    (it as MyBusinessFeatureChanged).enabled
                )
                onFeatureChanged?.invoke(
                    isMyBusinessAllowedLiveData.value != STWMyBusinessSettingsApi.isMyBusinessAllowed(
                        context
                    )
                )
            }
        }
    }

    fun subscribeForPublicVisibilityChange(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        _isPublicVisibilityChangedLiveData.value =
            STWContactApi.isPublicVisibilityAllowed(context)

        STWContactApi.subscribeFor(
            lifecycleOwner,
            arrayOf("contact.feature.public.visibility.changed")
        ) {
            _isPublicVisibilityChangedLiveData.postValue(
                (it as ContactEvents.PublicVisibility).changed
            )
        }
    }

    /**
     * Subscribe to check the SHARE VIDEO STREAMING feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isShareVideoStreamingAllowedAsLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     */
    fun subscribeForShareVideoStreamingFeature(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        // Get the current value
        _isShareVideoStreamingAllowedAsLiveData.value =
            STWCallApi.isShareVideoStreamingAllowed(context)

        // Subscribe
        STWCallApi.subscribeFor(
            lifecycleOwner,
            arrayOf("call.feature.sahrevideostreaming.changed")
        ) {
            _isShareVideoStreamingAllowedAsLiveData.postValue((it as VoipFeatureChanged).enabled)
        }
    }

    fun subscribeForTechnicalDisconnectChanges(
        context: Context,
        lifecycle: Lifecycle,
        internationalPhoneNumber: String,
        time: Long
    ) {

        if (technicalDisconnectUpdateJob == null) {

            val isDisplayDisconnectedUsersAllowed =
                STWAccountSettings.getInstance().isDisplayDisconnectedUsersAllowed(context)

            LOGGER.d(
                Pair.create(CLASS_NAME, "subscribeForTechnicalDisconnectChanges"),
                "CONTACT",
                " isDisplayDisconnectedUsersAllowed = $isDisplayDisconnectedUsersAllowed "
            )

            if (isDisplayDisconnectedUsersAllowed) {
                technicalDisconnectUpdateJob = tickerFlow(time)
                    .onEach {
                        LOGGER.d(
                            Pair.create(CLASS_NAME, "subscribeForTechnicalDisconnectChanges"),
                            "CONTACT",
                            " onEach : getSubscriberConnectionStatus ..."

                        )


                        getSubscriberConnectionStatus(
                            lifecycle,
                            internationalPhoneNumber,
                            { _technicalDisconnectChangeLiveData.postValue(it) },
                            { }
                        )
                    }
                    .launchIn(viewModelScope)

            }
        } else
            LOGGER.d(
                Pair.create(CLASS_NAME, "subscribeForTechnicalDisconnectChanges"),
                "CONTACT",
                " already subscribed for technical disconnect changes ! "
            )
    }

    /** Init the subscribeForUserAvailabilityAllowed state  */
    fun subscribeForUserAvailabilityAllowed(context: Context) {
        _mutableStateUserAvailability.value =
            STWAccountSettings.getInstance().isUserAvailabilityAllowed(context)

        disposableStateUserAvailability =
            STWAccountManagerKt.subscribeFor(
                arrayOf(
                    "account.feature.user.availability.allowed"
                )
            ) {
                LOGGER.d(
                    Pair.create(CLASS_NAME, "subscribeForUserAvailabilityAllowed"),
                    "CONTACT",
                    " subscribe From User Availability: isUserAvailabilityAllowed = ${(it as AccountEvents.AllowUserAvailabilityChanged).enabled} "
                )
                _mutableStateUserAvailability.value = it.enabled
            }
    }

    /**
     * Subscribe to check the VOIP_CALL feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isVoipCallAllowedAsLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     */
    fun subscribeForVoipCallFeature(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        // Get the current value
        _isVoipCallAllowedAsLiveData.value = STWCallApi.isVoipCallAllowed(context)

        // Subscribe
        STWCallApi.subscribeFor(
            lifecycleOwner,
            arrayOf("call.feature.voipcall.changed")
        ) {
            _isVoipCallAllowedAsLiveData.postValue((it as VoipFeatureChanged).enabled)
        }
    }

    /**
     * Subscribe to check the VOIP_VIDEO feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isVoipVideoAllowedAsLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     */
    fun subscribeForVoipVideoFeature(
        context: Context,
        lifecycleOwner: LifecycleOwner
    ) {
        // Get the current value
        _isVoipVideoAllowedAsLiveData.value = STWCallApi.isVoipVideoAllowed(context)

        // Subscribe
        STWCallApi.subscribeFor(
            lifecycleOwner,
            arrayOf("call.feature.voipvideo.changed")
        ) {
            _isVoipVideoAllowedAsLiveData.postValue((it as VoipFeatureChanged).enabled)
        }
    }

    /**
     * Subscribe to check the WALKIETALKIE feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isWalkieTalkieAllowedAsLiveData] and [isChannelAllowedAsLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     */
    fun subscribeForWalkieTalkieFeature(
        context: Context,
        lifecycleOwner: LifecycleOwner? = null,
        onChannelsChanged: ((Boolean) -> Unit)? = null
    ): Disposable {
        // Get the current value
        _isWalkieTalkieAllowedAsLiveData.value = STWCallApi.isWalkieTalkieAllowed(context)
        _isChannelAllowedAsLiveData.value = STWCallApi.isChannelsAllowed(context)

        // Subscribe
        return if (lifecycleOwner != null)
            STWCallApi.subscribeFor(
                lifecycleOwner,
                arrayOf("call.feature.walkietalkie.changed")
            ) {
                _isWalkieTalkieAllowedAsLiveData.postValue((it as VoipFeatureChanged).enabled)
                _isChannelAllowedAsLiveData.postValue(STWCallApi.isChannelsAllowed(context))
                onChannelsChanged?.invoke(isChannelAllowedAsLiveData.value != STWCallApi.isChannelsAllowed(context))
            }
        else
            STWCallApi.subscribeFor(arrayOf("call.feature.walkietalkie.changed")) {
                _isWalkieTalkieAllowedAsLiveData.postValue((it as VoipFeatureChanged).enabled)
                _isChannelAllowedAsLiveData.postValue(STWCallApi.isChannelsAllowed(context))
                onChannelsChanged?.invoke(isChannelAllowedAsLiveData.value != STWCallApi.isChannelsAllowed(context))
            }
    }

    fun subscriberForEmergencyAlertON(lifecycleOwner: LifecycleOwner? = null): Disposable {
        return if (lifecycleOwner != null)
            STWEmergencyApi.subscribeFor(
                lifecycleOwner,
                arrayOf("emergency.alert.on.event")
            ) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
            }
        else
            STWEmergencyApi.subscribeFor(arrayOf("emergency.alert.on.event")) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
            }
    }

    fun subscriberForEmergencyAlertOffStatus(lifecycleOwner: LifecycleOwner? = null): Disposable {
        return if (lifecycleOwner != null)
            STWEmergencyApi.subscribeFor(
                lifecycleOwner,
                arrayOf(
                    "emergency.alert.off.status.received",
                    "emergency.alert.off.status.sent"
                )
            ) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
                _needRefreshEmergencySOSButton.postValue(true)
            }
        else
            STWEmergencyApi.subscribeFor(
                arrayOf(
                    "emergency.alert.off.status.received",
                    "emergency.alert.off.status.sent"
                )
            ) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
                _needRefreshEmergencySOSButton.postValue(true)
            }
    }

    fun subscriberForEmergencyFeaturesChanged(lifecycleOwner: LifecycleOwner? = null): Disposable {
        return if (lifecycleOwner != null)
            STWEmergencyApi.subscribeFor(
                lifecycleOwner,
                arrayOf(
                    "emergency.message.features.changed",
                    "emergency.call.features.changed",
                    "emergency.ambient.features.changed",
                    "emergency.channel.session.updated"
                )
            ) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
            }
        else
            STWEmergencyApi.subscribeFor(
                arrayOf(
                    "emergency.message.features.changed",
                    "emergency.call.features.changed",
                    "emergency.ambient.features.changed",
                    "emergency.channel.session.updated"
                )
            ) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
            }
    }

    fun subscriberForEmergencyMessageReceived(lifecycleOwner: LifecycleOwner? = null): Disposable {

        return if (lifecycleOwner != null)
            STWEmergencyApi.subscribeFor(
                lifecycleOwner,
                arrayOf("emergency.message.received")
            ) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
            }
        else
            STWEmergencyApi.subscribeFor(arrayOf("emergency.message.received")) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
            }
    }

    fun subscriberForEmergencyStateChanged(lifecycleOwner: LifecycleOwner? = null): Disposable {
        return if (lifecycleOwner != null)
            STWEmergencyApi.subscribeFor(
                lifecycleOwner,
                arrayOf(
                    "emergency.ambient.state.changed",
                    "emergency.message.state.changed"
                )
            ) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
            }
        else
            STWEmergencyApi.subscribeFor(
                arrayOf(
                    "emergency.ambient.state.changed",
                    "emergency.message.state.changed"
                )
            ) {
                _needRefreshEmergencyAlertHeaderBar.postValue(true)
            }
    }

    /**
     * Subscribe to check the EXTERNAL_USER_INCORPORATED feature status and then
     * get notified about this feature status changes.
     *
     * Exposes the [isChannelAllowedAsLiveData].
     *
     * @param context A context to use to check the feature allowed or not
     * @param lifecycleOwner the Owner who is responsible for the lifecycle of this subscription
     *
     */
    fun subscriberForExternalUserIncorporated(
        context: Context,
        lifecycleOwner: LifecycleOwner? = null,
        onChannelsChanged: ((Boolean) -> Unit)? = null
    ): Disposable {
        // Get the current value
        _isChannelAllowedAsLiveData.value = STWCallApi.isChannelsAllowed(context)

        return if (lifecycleOwner != null)
            STWContactApi.subscribeFor(
                lifecycleOwner,
                arrayOf("contact.feature.external-user.incorporated")
            ) {
                _isChannelAllowedAsLiveData.postValue(STWCallApi.isChannelsAllowed(context))
                onChannelsChanged?.invoke(isChannelAllowedAsLiveData.value != STWCallApi.isChannelsAllowed(context))
            }
        else
            STWContactApi.subscribeFor(arrayOf("contact.feature.external-user.incorporated")) {
                _isChannelAllowedAsLiveData.postValue(STWCallApi.isChannelsAllowed(context))
                onChannelsChanged?.invoke(isChannelAllowedAsLiveData.value != STWCallApi.isChannelsAllowed(context))
            }
    }

    fun unsubscribeForTechnicalDisconnectChanges() {

        LOGGER.d(
            Pair.create(CLASS_NAME, "unsubscribeForTechnicalDisconnectChanges"),
            "CONTACT",
            " cancel technicalDisconnectUpdateJob "
        )

        technicalDisconnectUpdateJob?.cancel()
        technicalDisconnectUpdateJob = null
    }

    /**
     * Unsubscribe from User Availability allowed by the given token
     */
    fun unsubscribeForUserAvailabilityAllowed() {
        LOGGER.d(
            Pair.create(CLASS_NAME, "unsubscribeForUserAvailabilityAllowed"),
            "CONTACT",
            " usubscribe From User Availability: isUserAvailabilityAllowed "
        )
        disposableStateUserAvailability?.dispose()
    }

    /**
     * Null for a null contact, a subscriber without a phone and any other contact type; a
     * subscriber's single phone comes as a one-element list.
     */
    fun getPhones(contact: STWSingleContact?): List<STWPhone>? = when (contact) {
        is STWSubscriber -> contact.phone?.let { ValueMappers.singletonPhoneList(it) }
        is STWExternalContact -> contact.phones
        is STWContactDirectory -> contact.phones
        else -> null
    }

    /** Null and empty phone lists both give null; an entry is null where its phone has no international number. */
    fun getPhonesNumbers(contact: STWSingleContact?): List<String?>? =
        getPhones(contact)?.takeIf { it.isNotEmpty() }?.map { it.internationalNumber }

    fun invokeFreeCallOrCallOut(context: Context, number: String) {
        // With smart routing on, the number goes to startFreeCall as an external number; otherwise
        // to startCallout as a plain number, with no contact or conversation.
        if (STWCallApi.isSmartRoutingEnabled(context)) {
            LOGGER.d(Pair.create(CLASS_NAME, "onProcessCall"), TAG_VOIP, "invokeFreeCallOrCallOut with SmartRooting: $number")
            startFreeCall(context, null, number, null)
        } else {
            LOGGER.d(Pair.create(CLASS_NAME, "onProcessCall"), TAG_VOIP, "invokeFreeCallOrCallOut Cellular call: $number")
            startCallout(context, null, null, number)
        }
    }

    /** Reads false when the preference has never been set. */
    fun isAnonymousCall(context: Context): Boolean {
        val isAnonymous = PreferenceHelper.getPreferences(context).getBoolean("setting_anonymous_call_out", false)
        LOGGER.i(Pair.create(CLASS_NAME, "isAnonymousCall"), TAG_VOIP, "isAnonymous  = $isAnonymous")
        return isAnonymous
    }

    fun starAmbientListening(context: Context) {
        LOGGER.d(Pair.create(CLASS_NAME, "startEmergency"), TAG_VOIP, "init start emergency")
        // The context argument is not passed to the launched coroutine.
        viewModelScope.launch { startupCoroutine() }
    }

    /** A call out (type 5): the plain number travels as the call's display name. */
    fun startCallout(context: Context, contact: STWContact? = null, conversation: STWConversation? = null, simpleNumber: String? = null) {
        viewModelScope.launch { teldaNiaContactBuilder(contact, simpleNumber, conversation, context) }
    }

    /** A conference call (type 6) with the contacts or the conversation; isVideoCall goes in the request's first flag. */
    fun startConferenceCall(context: Context, contacts: List<STWContact>? = null, conversation: STWConversation? = null, isVideoCall: Boolean = false) {
        LOGGER.d(Pair.create(CLASS_NAME, "startConferenceCall"), TAG_VOIP, " participants =   $contacts ")
        // A copy, as in startPTTCall; null stays null.
        val participants = contacts?.let { ArrayList(it) }
        viewModelScope.launch { teldaNiaConversationLauncher(participants, conversation, isVideoCall, context) }
    }

    fun startEmergency(context: Context, flag1: Int, flag2: Int) {
        LOGGER.d(Pair.create(CLASS_NAME, "startEmergency"), TAG_VOIP, "init start emergency")
        viewModelScope.launch { teldaNiaIdLauncher(flag1, flag2, context) }
    }

    /** A free call (type 1) to the contact, the external number or the conversation; anonymity as isAnonymousCall reads it. */
    fun startFreeCall(context: Context, contact: STWContact? = null, externalNumber: String? = null, conversation: STWConversation? = null) {
        viewModelScope.launch { teldaNiaContactLauncher(contact, externalNumber, conversation, this@BaseViewModel, context) }
    }

    /** A push-to-talk call (type 4); the three flags go in the request's first, second and fourth flags. */
    fun startPTTCall(context: Context, contacts: List<STWContact>? = null, conversation: STWConversation? = null, isAudioOnly: Boolean = false, isExclusiveWithPRT: Boolean = false, isRobustStream: Boolean = false) {
        LOGGER.d(Pair.create(CLASS_NAME, "startPTTCall"), TAG_VOIP, " participants =   $contacts ")
        // A copy, so later changes to the caller's list do not reach the launched coroutine; null stays null.
        val participants = contacts?.let { ArrayList(it) }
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
        LOGGER.d(Pair.create(CLASS_NAME, "startVideoStreaming"), TAG_VOIP, " participants =   $contacts ")
        // A copy, as in startPTTCall; null stays null.
        val participants = contacts?.let { ArrayList(it) }
        viewModelScope.launch { TeldaNiaForContacts(participants, context).start() }
    }

    private fun tickerFlow(time: Long): Flow<Unit> {
        // Emits a tick every [time] milliseconds
        return flow {
            while (true) {
                emit(Unit)
                delay(time)
            }
        }
    }

    companion object {
        private const val CLASS_NAME = "BaseViewModel"
        private const val TAG_VOIP = "VOIP"
    }

    private fun createNewConversationTask(
        context: Context,
        stwContactList: List<STWContact>
    ) {
    }

    private fun createOrOpenConversationTask(
        context: Context,
        contactList: List<STWContact>,
        messageToForward: String?,
        threadId: Int?,
        imageUri: Uri?,
        threadSubject: String?,
        attachmentIdList: List<Int>?,
        positiveCompletion: (() -> Unit)?
    ) {
    }

    private fun getConversationBySingleContactTask(
        context: Context,
        contact: STWContact?,
        completion: (STWConversation) -> Unit
    ) {
    }

    private fun openContactDetailsTask(context: Context, stwContact: STWContact) {
    }

}
