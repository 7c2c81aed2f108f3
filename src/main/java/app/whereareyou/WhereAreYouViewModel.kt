package app.whereareyou

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWGeolocation
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import app.map2.ContactMapLocation
import app.map2.MapLocation
import android.content.SharedPreferences
import android.location.Location
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import preferences.PreferenceHelper
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import contact.list.FilterStateHelper
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationUpdated
import kotlinx.coroutines.launch
import app.coroutine.ops.EmergencyRepositoryContract
import contact2.ContactRepositoryImpl
import geolocation3.GeolocationContextHolder

class WhereAreYouViewModel(
    emergencyRepository: EmergencyRepositoryContract,
    geolocationRepository: GeolocationContextHolder,
    contactRepository: ContactRepositoryImpl
) : BaseMapViewModel(emergencyRepository, geolocationRepository, contactRepository) {
    internal val recipients: ArrayList<STWRecipient> = arrayListOf()
    private var roleIconState: RoleIconState = RoleIconState.None
    /**
     * Seeded from roleIconState, which is None at this point, so collectors see None until a new
     * value is set.
     */
    internal val locationStatus = MutableStateFlow(roleIconState)
    internal val paramsFlow: MutableStateFlow<List<GeolocationFeatureChange>?> = MutableStateFlow(null)
    private val connectionStateFlow: MutableStateFlow<Any?> = MutableStateFlow(null)
    internal val conversationFlow: MutableStateFlow<List<ContactMapLocation>?> = MutableStateFlow(null)
    /**
     * Tracking state starts as "IDLE"; nothing in this class writes another value.
     */
    internal val stateFlow: MutableStateFlow<String> = MutableStateFlow("IDLE")
    val trackingState: StateFlow<String> = stateFlow.asStateFlow()
    private val geolocationNotificationStateFlow: MutableStateFlow<Any?> = MutableStateFlow(null)
    private val otherContactsGeolocationFlow: MutableStateFlow<Any?> = MutableStateFlow(null)
    internal var geolocationResult: GeolocationResult.Success<*>? = null
    private var asyncTrackParticipantGeolocationJob: Job? = null
    private var subscribedContactsJob: Job? = null
    internal var emergencyLevelJob: Job? = null
    private var trackingActive = false

    init {
        val logger = STWLoggerHelper.LOGGER
        logger.d(
            Pair.create("WhereAreYouViewModel", "init"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init WhereAreYouViewModel"
        )
        logger.d(
            Pair.create(
                "WhereAreYouViewModel",
                "subscribeOnRoleIconFeatureChanges"
            ),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init subscribe on role icon feature changes"
        )
        // Each subscription runs in its own coroutine so one suspending update cannot delay the
        // others, and all are cancelled with viewModelScope.
        viewModelScope.launch {
            updateRoleIconState()
        }
        logger.d(
            Pair.create(
                "WhereAreYouViewModel",
                "subscribeOnConnectionStateChanges"
            ),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init subscribe on connection state changes"
        )
        viewModelScope.launch {
            updateConnectionState()
        }
        logger.d(
            Pair.create(
                "WhereAreYouViewModel",
                "subscribeOnConnectionStateChanges"
            ),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init subscribe on geolocation feature changes"
        )
        val canLocateRecipients = STWGeolocationApi.isDispatcher()
        logger.d(
            Pair.create("WhereAreYouViewModel", "canLocateRecipients"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "canLocateRecipients $canLocateRecipients"
        )
        val trackingInterval = getTrackingInterval2()
        val status = STWGeolocationApi.getGeolocationStatus()
        logger.d(
            Pair.create(
                "WhereAreYouViewModel",
                "subscribeOnConnectionStateChanges"
            ),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init geolocation feature params isDispatcher :$canLocateRecipients trackingInterval : $trackingInterval geolocationStatus : $status"
        )
        // Initial feature params are published in one list before updateGeolocationFeature starts,
        // so observers get dispatcher flag, interval and status together.
        paramsFlow.value = listOf(
            GeolocationFeatureIsDispatcherChanged(canLocateRecipients),
            GeolocationFeatureParamChanged(trackingInterval),
            GeolocationFeatureStatusChanged(status)
        )
        viewModelScope.launch {
            updateGeolocationFeature()
        }
    }

    private suspend fun updateRoleIconState() {
    }

    private suspend fun updateConnectionState() {
        addDisposable(STWAccountManagerKt.subscribeFor(arrayOf("account.connection.state.changed"), ConnectionEventListener(this, 0)))
    }

    private suspend fun updateGeolocationFeature() {
        addDisposable(STWGeolocationApi.subscribeFor(arrayOf("geolocation.status.changed", "geolocation.feature.param.changed", "geolocation.feature.is.dispatcher.allowed"), ConnectionEventListener(this, 1)))
    }

    /**
     * Role icons of the tracked numbers, keyed by international number: RoleIconsCollector stores
     * each collected map, and getInternationalNumberRoleIconsAsFlow sends it again as long as it
     * covers exactly the numbers asked for.
     */
    internal val roleIcons: MutableStateFlow<Map<String, *>?> = MutableStateFlow(null)

    /** The running role icon fetch; a new request cancels it before starting its own. */
    internal var roleIconsDeferred: Job? = null

    /**
     * Emergency levels of the tracked numbers, keyed by international number: the fetch stores
     * every map it receives (null included), and WhereAreYouEmergencyCollector reuses it when it
     * covers exactly the numbers asked for.
     */
    internal val emergencyLevelFlow: MutableStateFlow<Map<*, *>?> = MutableStateFlow(null)

    /** The map locations of the last tracking update, as LocationCollector replaces them. */
    internal val locationsFlow: MutableStateFlow<ArrayList<MapLocation>> = MutableStateFlow(arrayListOf())

    /**
     * Emits each time one of the contact filter preferences changes (the contact_filter_* keys that
     * FilterStateHelper reads, which ContactFilterActivity writes), so the where-are-you screen can
     * redraw its filter button; the preference listener is registered only while collected.
     */
    val filterChangedFlow: Flow<Unit> = callbackFlow {
        val preferences = PreferenceHelper.getPreferences(geolocationRepository.context).sharedPreferences
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key != null && key.startsWith("contact_filter_")) {
                trySend(Unit)
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    /**
     * What re-runs the marker build of the tracking (LocationPinLoader combines it with the
     * locations): the contact filters WhereAreYouContactsTracker applies to the contact markers
     * (FilterStateHelper.getContactFilters), the current ones first and again on every filter change.
     */
    internal val refreshTrigger: Flow<STWContactFilterOption> = filterChangedFlow
        .map { FilterStateHelper.getContactFilters(geolocationRepository.context) }
        .onStart { emit(FilterStateHelper.getContactFilters(geolocationRepository.context)) }

    /**
     * The map locations of a location pin shared in a message (the latest pin,
     * STWMessagesApi.getLatestLocationPinMessage): each entry of the pin's locations list, else
     * the pin's own point, as LocationAttachmentPositionsCoroutine reads a location attachment;
     * entries whose coordinates do not parse are skipped, and a message without a location
     * attachment gives none. The message id is the locations' map id.
     */
    internal fun toMapLocations(message: STWBaseMessage, context: Context): List<MapLocation> {
        val attachment = (message as? STWMGMMessage)?.attachment as? STWLocationAttachment ?: return emptyList()
        val mapLocationId = message.messageId?.toString()
        val accuracy = attachment.accuracy.toDoubleOrNull() ?: 0.0
        val locationsList = attachment.locationsList
        if (!locationsList.isNullOrEmpty()) {
            return locationsList.mapNotNull { item ->
                val latitude = item.latitude?.toDoubleOrNull()
                val longitude = item.longitude?.toDoubleOrNull()
                if (latitude == null || longitude == null) null
                else MapLocation(latitude, longitude, mapLocationId, accuracy, item.address, item.info ?: "", item.color)
            }
        }
        val latitude = attachment.latitude.toDoubleOrNull()
        val longitude = attachment.longitude.toDoubleOrNull()
        if (latitude == null || longitude == null) return emptyList()
        return listOf(MapLocation(latitude, longitude, mapLocationId, accuracy, attachment.address, attachment.title ?: ""))
    }

    /** Whether the where-are-you screen's contact list panel is shown; kept here so it survives rotation. */
    var isContactListVisible = false

    /** Share is possible once the user's own location is known. */
    val shareEnabledFlow: Flow<Boolean> = lastValue.map { it != null }

    /** Loading while no tracking result is in: startTracking clears conversationFlow, the first located participants set it. */
    val loadingFlow: Flow<Boolean> = conversationFlow.map { it == null }

    /** The screen's conversation (thread id), kept by subscribeOnConversationEvents for shareLocation. */
    internal var conversationId: Int? = null

    /**
     * Shares the user's position in the screen's conversation as a location message (the address
     * resolved for it when the geocoder finds one). Without a conversation nothing is sent.
     */
    suspend fun shareLocation(context: Context, location: Location) {
        val threadId = conversationId
        if (threadId == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("WhereAreYouViewModel", "shareLocation"),
                "GEOLOCATION_WHERE_ARE_YOU",
                "no conversation to share the location in"
            )
            return
        }
        val address = resolveAddress(location.latitude, location.longitude)
        STWMessagesApi.sendMessage(
            context, null,
            Attachment.Location(null, location.latitude, location.longitude, location.accuracy, address),
            threadId.toString()
        )
    }

    /** Runs onDeleted (on the event thread) when the conversation is deleted; the subscription ends with the view model. */
    fun subscribeOnConversationEvents(context: Context, conversationId: Int, onDeleted: () -> Any?) {
        this.conversationId = conversationId
        addDisposable(STWMessagesApi.subscribeFor(arrayOf("conversation.deleted"), { event -> (event as ConversationUpdated).conversationId == conversationId }, EventCallbackListener(0, onDeleted)))
    }

    /**
     * Attaches operational status objects to subscriber contacts in place; contacts that are not
     * STWSubscriber are left untouched.
     */
    internal suspend fun updateContactsOperationalStatus(list: List<STWGeolocation>) {
        val subscribers = list.map { it.contact }
            .filterIsInstance<STWSubscriber>()
            .groupBy { it.operationalStatusId }
        // An empty list or one without subscribers skips the contact API call entirely.
        if (subscribers.isNotEmpty()) {
            val operationalStatusIdList = subscribers.keys.toList()
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "WhereAreYouViewModel",
                    "updateContactWithOperationalStatus"
                ),
                "GEOLOCATION_WHERE_ARE_YOU",
                "retrieve operational status ids: $operationalStatusIdList"
            )
            val operationalStatusList = STWContactApi.getOperationalStatusListByIds(operationalStatusIdList)
            operationalStatusList.forEach { operationalStatus ->
                subscribers[operationalStatus.serverId]?.forEach { it.operationalStatus = operationalStatus }
            }
        }
    }

    /**
     * Tracks the recipients' locations with the location pins shared in the conversation, until
     * the tracking job is cancelled (LocationPinLoader); a manual start reports its first locations.
     */
    private suspend fun startGeolocationTracking(
        context: Context,
        isManual: Boolean
    ) {
        val firstEmission = kotlin.jvm.internal.Ref.BooleanRef()
        firstEmission.element = isManual
        LocationPinLoader(this, context, firstEmission).load()
    }
    internal fun getTrackingInterval2(): Long =
        STWGeolocationManager.getInstance().getTrackingInterval(geolocationRepository.context)
            .also { trackingInterval ->
                STWLoggerHelper.LOGGER.d(
                    Pair.create("WhereAreYouViewModel", "getTrackingInterval"),
                    "GEOLOCATION_WHERE_ARE_YOU",
                    "trackingInterval $trackingInterval"
                )
            }
    /**
     * True only when there is no group recipient and exactly one single recipient other than the
     * user's own phoneNumber, e.g. [self, A] is one to one but [A, B] is not.
     */
    internal fun isOneToOneConversation(): Boolean =
        (!recipients.any { recipient ->
            recipient is STWRecipientGroup
        } && recipients.filterIsInstance<STWRecipientSingle>()
            .filterNot {
                it.internationalNumber == phoneNumber.value
            }.count() == 1)
            .also { isOneToOneConversation ->
                STWLoggerHelper.LOGGER.d(
                    Pair.create("WhereAreYouViewModel", "isOneToOneConversation"),
                    "GEOLOCATION_WHERE_ARE_YOU",
                    "is the conversation is one to one :$recipients $isOneToOneConversation"
                )
            }
    /**
     * Any previous tracking is stopped first, so at most one tracking job and one geolocation
     * result exist at a time.
     */
    fun startTracking(context: Context, participants: List<STWRecipient>) {
        stopTracking()
        // An empty list only logs a warning; tracking stays stopped and recipients keep their
        // previous contents.
        if (participants.isEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("WhereAreYouViewModel", "startTracking"),
                "GEOLOCATION_WHERE_ARE_YOU",
                "the list of participants is empty"
            )
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "WhereAreYouViewModel",
                    "startTracking"
                ), "GEOLOCATION_WHERE_ARE_YOU", "init start tracking geolocation"
            )
            // Recipients are replaced, not merged, and the user's own number is dropped so it is
            // never tracked as a participant.
            recipients.clear()
            recipients.addAll(participants.filterNot {
                it is STWRecipientSingle && it.internationalNumber == phoneNumber.value
            })
            var isManual = true
            // Clears any participant found by a previous tracking run before the new job starts.
            conversationFlow.value = null
            asyncTrackParticipantGeolocationJob = viewModelScope.launch {
                startGeolocationTracking(context, isManual)
            }
        }
    }


    fun stopTracking() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouViewModel", "stopTracking"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "stop tracking participant"
        )
        // Cancelling the job before disposing the result keeps the job from using a disposed
        // result; both are nulled so a repeated call does nothing.
        asyncTrackParticipantGeolocationJob?.cancel()
        asyncTrackParticipantGeolocationJob = null
        geolocationResult?.dispose()
        geolocationResult = null
    }


}
