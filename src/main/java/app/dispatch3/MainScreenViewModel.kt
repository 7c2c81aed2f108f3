package app.dispatch3

import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import android.content.Context
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.emit.CallSettings
import logging.LogHelper
import app.voip4.CloudStorageHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import android.os.Bundle
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.callbacks.ConnectionStatusCollector
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.ui.activity.MainActivity
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import database.DatabaseProvider
import app.messaging2.LocalQueries

class MainScreenViewModel(
    val repository: CallSettings,
) : BaseViewModel() {
    companion object {
        @JvmField
        val SERIALIZER = InitializerViewModelFactoryBuilder().apply {
            addInitializer(MainScreenViewModel::class, SwitchMapFunction(0) as (CreationExtras) -> MainScreenViewModel)
        }.build()
    }
    var settings: List<Any> = emptyList()
    private var pendingIndex = 0
    val isLoading = MutableStateFlow(false)
    private val callState = MutableStateFlow("IDLE")
    val callStateFlow = callState.asStateFlow()
    private val stateHandle = MutableLiveData("FN")
    val stateHandleAlias = stateHandle
    /**
     * Read once at construction; later quota changes only appear if something updates this flow.
     */
    internal val userFlow = MutableStateFlow(CloudStorageHelper.isQuotaExceeded())
    val userFlowReadOnly= userFlow.asStateFlow()
    private val isRefreshing = MutableStateFlow(false)
    /**
     * Eager sharing starts collecting at construction and keeps running for the life of the view
     * model scope, with false until the first combined value.
     */
    private val refreshingFlow = combine(
        userFlowReadOnly,
        isRefreshing,
        BooleanCombinerCoroutine(3, 0, null) as suspend (Boolean, Boolean) -> Boolean
    ).stateIn(
        viewModelScope, SharingStarted.Eagerly, false
    )
    /**
     * Built from the settings list as it stands at construction, which is empty here.
     */
    private val uiState = MutableStateFlow(settings)
    val uiStateAlias = uiState

    internal val selectedItem = MutableStateFlow<Any?>(null)

    /** Unread thread / process counts MainActivity last showed on its tab badges (MainUiUpdater kinds 0/1), kept so a rebuilt tab bar can reapply them. */
    var unreadThreads: Int = 0
    var unreadProcesses: Int = 0
    /** The missed-call count last shown on the dialer tab (type 24), reapplied like the two above. */
    var missedCalls: Int = 0

    // Set once an emergency call exists on a Crosscall device
    val isEmergency = MutableStateFlow(false)
    val emergencyFlow = isEmergency.asStateFlow()

    init {
        viewModelScope.launch {
            // The cloud storage quota events update userFlow (AccountEventListener kind 2).
            addDisposable(STWAccountManagerKt.subscribeFor(arrayOf("quota.status.cloud.storage.received"), AccountEventListener(this@MainScreenViewModel, 2)))
        }
    }
    // Returns the number of loaded settings
    val settingIndex: Int get() {
        // This is the count of loaded settings, not a position; zero before any load.
        val indexSettings =  settings.size
        LogHelper.logValue("indexSettings = ", indexSettings, STWLoggerHelper.LOGGER,
            Pair.create("MainScreenViewModel", "getSettingIndex") ,
            "APPLICATION")
        return indexSettings
    }

    /** The account connection state, kept current by AccountEventListener (kind 0). */
    val connectionStatus = MutableStateFlow(STWAccountManagerKt.getAccountConnectionState())

    /**
     * Passes the account connection state to the main screen (ConnectionStatusCollector): the
     * connection events update connectionStatus until the view model is cleared.
     */
    suspend fun observeConnectionState(activity: MainActivity) {
        addDisposable(STWAccountManagerKt.subscribeFor(arrayOf("account.connection.state.changed"), AccountEventListener(this, 0)))
        connectionStatus.collect(ConnectionStatusCollector(activity))
    }

    /**
     * Keeps callState on the call events: RINGING on an incoming call, CALLING while a session
     * runs, IDLE once it stops (until the view model is cleared).
     */
    suspend fun observeCallState(activity: MainActivity) {
        addDisposable(STWCallApi.subscribeFor(arrayOf("incoming.call.received", "voip.session.state_calling", "voip.session.state_stopped")) { event ->
            callState.value = when (event.type) {
                "incoming.call.received" -> "RINGING"
                "voip.session.state_calling" -> "CALLING"
                else -> "IDLE"
            }
        })
        callStateFlow.collect { state ->
            STWLoggerHelper.LOGGER.i(Pair.create("MainActivity", "observeCallState"), "APPLICATION", "callState = $state")
        }
    }

    /**
     * Shows the number of missed calls not seen yet on the dialer tab (type 24): the unread call
     * messages (type 15) of the box types VoipHelperTask keeps unread, again on each change.
     */
    suspend fun observeMissedCalls(activity: MainActivity) {
        val db = DatabaseProvider.getInstance(activity)
        LocalQueries.observe(db, arrayOf("messages")) {
            LocalQueries.count(db, "SELECT count(*) FROM messages WHERE message_type = ? AND read = ? AND hidden = ? AND voip_box_type IN (9, 10, 11, 12, 17, 18, 21)", listOf(15, 0, 0))
        }.collect { count ->
            missedCalls = count
            activity.setTabBadgeCounter(24, count)
        }
    }

    fun refreshSettings(context: Context) {
        // Loading runs on the Default dispatcher, off the main thread, and is cancelled with the
        // view model scope.
        viewModelScope.launch(Dispatchers.Default, block = LoadAttachmentsCoroutine(
            this@MainScreenViewModel, context))
    }

    /** Whether notifications are enabled and allowed on their channel, as MainActivity.checkNotificationPermission last found. */
    val notificationsEnabled = MutableStateFlow(false)

    /** Page the main pager is asked to show; the screen applies the latest one while started. */
    val currentPage = MutableSharedFlow<Int>(replay = 1)

    /** Paging on/off requests for the main pager. */
    val pagingEnabled = MutableSharedFlow<Boolean>()

    /** Requests to check the notification permission again; the screen runs them while resumed. */
    val notificationPermissionCheck = MutableSharedFlow<Unit>()

    /** Notification extras for the screen, handled like the extras of a new intent while started. */
    val pendingExtras = MutableSharedFlow<Bundle?>()

    /** Requests to rebuild the options menu of the screen. */
    val optionsMenuInvalidation = MutableSharedFlow<Unit>()

    private var featuresCollected = false
    private var pagesLoading = false

    /**
     * Subscribes to the features that change the page set (outgoing VoIP calls, multiple
     * channels); every change refreshes the pages. The collectors live in the view model scope.
     */
    fun initialize(context: Context) {
        // Once per view model: a recreated screen finds the collectors already running.
        if (featuresCollected) return
        featuresCollected = true
        viewModelScope.launch { allowedFeaturesCollector(this@MainScreenViewModel, context) }
        viewModelScope.launch { conversationStateCollector(this@MainScreenViewModel, context) }
    }

    /** Loads the configured tab list (NavBarRepository) into settings; each new list refreshes the pages. */
    fun loadPages(context: Context) {
        // Once per view model, like initialize; the page list itself is kept in uiState.
        if (pagesLoading) return
        pagesLoading = true
        viewModelScope.launch { contactsFlowLoader(this@MainScreenViewModel, context) }
    }

    /** Hands every new page list to the main screen, which rebuilds its pager and tabs. */
    suspend fun observePages(activity: MainActivity) {
        uiStateAlias.collect { pages -> activity.showPages(pages.filterIsInstance<PagerUiItem>()) }
    }

    /**
     * Shows the undefined badge (-1111) on tab 21 while the emergency/hardware button flag is
     * raised and clears it otherwise (the canShowBadger step of the main screen).
     */
    suspend fun refreshBadges(activity: MainActivity) {
        emergencyFlow.collect { canShowBadger -> activity.setTabBadgeCounter(21, if (canShowBadger) -1111 else 0) }
    }
}
