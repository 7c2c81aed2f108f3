/*
 * Keeps the state of the main feature screen. On creation it launches one coroutine per repository
 * flow, and most of them fold a single permission or status into uiState through update. Five of
 * them (block access, availability, positive security, the DradaVo detection flag and geolocation
 * status modification) also rebuild the favourites list through reloadFavorites. Subscriptions to
 * the account, tool-package and geolocation APIs re-read a value when their event fires. An
 * app-wide broadcast flow delivers auto-response statuses, which are saved in the repository and
 * mirrored into uiState. The fragment observes uiState as featureState. The battery listener
 * registered in init is unregistered in onCleared, and every coroutine ends with viewModelScope.
 */
package app.ixnotro

import android.content.Context
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.client.ClientBuilder
import app.channel.ValviRoSettings2
import app.ixnotro.IxnoTroRepository.Companion.getInstance
import app.voip4.CloudStorageHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ui.myrules.FavoriteSetting
import voip.viewmodel.DisposableViewModel

class IxnoTroViewModel : DisposableViewModel() {

    private val clientBuilder = ClientBuilder(7)

    private val myToolsApi = STWMyToolsApi

    private val myRulesPackagesFlow = MutableStateFlow(CloudStorageHelper.isQuotaExceeded())
    val myRulesPackagesReadOnly = myRulesPackagesFlow.asStateFlow()

    private val availabilityState = MutableStateFlow(false)
    val availabilityFlow = availabilityState.asStateFlow()

    /**
     * Set from the repository's device-enabled flow and read again on each geolocation status
     * event.
     */
    private val geolocationState = MutableStateFlow(false)
    val geolocationFlow = geolocationState.asStateFlow()
    /**
     * Starts with every boolean argument false and the string empty. Each collector changes only
     * its own field through update, which is an atomic read-modify-write, so concurrent collectors
     * never overwrite one another's fields.
     */
    val uiState =
        MutableStateFlow(IxnoTroUIState(false, false, false, false, false, "", false, false, false, false))
    val permissionsState = MutableStateFlow<List<PermissionUiState>>(emptyList())

    /**
     * Same object as permissionsState, not a copy, so emitting here as the grant collector does
     * changes permissionsState too.
     */
    val permissionsFlow: MutableStateFlow<List<PermissionUiState>> = permissionsState

    /**
     * The screen state as the fragment observes it (badge, account name, item visibility).
     */
    val featureState: LiveData<IxnoTroUIState> = uiState.asLiveData()

    /**
     * Whether notifications (and their full-screen policy) are allowed, as the fragment last read
     * them from the system on initView / onResume.
     */
    val notificationAllowed = MutableStateFlow(false)

    /**
     * The favourite feature entries the fragment lists (FavoriteListContinuation).
     */
    val favoriteFeatures = MutableStateFlow<MutableList<FavoriteSetting>>(ArrayList())

    /**
     * Bound to this view model; its registration in init and its removal in onCleared must stay
     * paired.
     */
    private val batteryLevelListener=BatteryLevelListener(this)

    init {
        viewModelScope.launch {
            getInstance().userAvailabilityFlow().collect {
                // A null from the repository counts as not available. A StateFlow ignores a value
                // equal to the current one, so the availability collector further down only sees
                // real changes.
                availabilityState.emit(it?: false)
            }
        }

        viewModelScope.launch {
            getInstance().geolocationDeviceEnabledFlow().collect {
                geolocationState.emit(it)
            }
        }
        viewModelScope.launch {
            getInstance().trackingRulesFlow().collect {
            }
        }

        viewModelScope.launch{
            getInstance().myBusinessFeaturesFlow().collect{
                uiState.update {
                        // A null value from the repository means the business features are not
                        // allowed.
                        currentState -> currentState.copy(isMyBusinessAllowed = (it?: false))
                }
            }
        }

        viewModelScope.launch {
            // The settings entry is shown only while the account's settings may be modified.
            getInstance().settingsModificationAllowedFlow().collect {
                STWLoggerHelper.LOGGER.d(Pair.create("IxnoTroViewModel", "getRemoteSettingsChanges"), "SETTINGS",
                    "IsSettingsModificationAllowed = $it")
                uiState.update { currentState -> currentState.copy(isSettingsModificationAllowed = it) }
            }
        }

        viewModelScope.launch {
            // The favourites list keeps the lone worker entry's choice only while access is not blocked.
            getInstance().valviRoBlockAccessFlow().collect {
                STWLoggerHelper.LOGGER.d(Pair.create("IxnoTroViewModel", "getValviRoFeatures"), "SETTINGS",
                    "isAccessToValviRoBlocked = $it")
                uiState.update { currentState -> currentState.copy(isAccessToValviRoBlocked = it) }
                // Launched after the state update, so the rebuild starts once the new flag is
                // already in uiState.
                reloadFavorites(MainApplication.context)
            }
        }

        // The flags the favourites list is built from (FavoriteFeaturesLoader); each change
        // rebuilds the list.
        viewModelScope.launch {
            // Fed both by the repository flow and by the account event subscription below, so
            // either source ends up here. Screen state and favourites follow only when the value
            // actually changes.
            availabilityFlow.collect {
                uiState.update { currentState -> currentState.copy(isUserAvailabilityAllowed = it) }
                reloadFavorites(MainApplication.context)
            }
        }
        viewModelScope.launch {
            getInstance().positiveSecurityAllowedFlow().collect {
                uiState.update { currentState -> currentState.copy(isPositiveSecurityAllowed = it) }
                reloadFavorites(MainApplication.context)
            }
        }
        viewModelScope.launch {
            getInstance().dradaVoDetectionAllowedFlow().collect {
                STWLoggerHelper.LOGGER.i(Pair.create("IxnoTroViewModel", "getValviRoFeatures"), "SETTINGS",
                    "MAN_DOWN_DETECTION_FEATURE_ALLOWED = $it")
                // Without man down detection the lone worker setting is switched off
                // (DradaVoFeatureCollector2's step).
                if (!it) {
                    // This runs before the state update and the favourites rebuild, so both happen
                    // after the switch-off. An allowed value leaves the setting as it was.
                    ValviRoSettings2.setEnabled(false)
                }
                uiState.update { currentState -> currentState.copy(isDradaVoDetectionAllowed = it) }
                reloadFavorites(MainApplication.context)
            }
        }
        viewModelScope.launch {
            getInstance().geolocationStatusModificationAllowedFlow().collect {
                uiState.update { currentState -> currentState.copy(isGeolocationStatusModificationAllowed = it) }
                reloadFavorites(MainApplication.context)
            }
        }

        viewModelScope.launch {
            getInstance().statusCallOutAllowed().collect {
                uiState.update {
                        // The same null-means-not-allowed rule holds for call-out, free call,
                        // video, walkie-talkie, broadcast video and protection below.
                        currentState -> currentState.copy(callOutAllowed = it?:false)
                }
            }
        }
        viewModelScope.launch {
            getInstance().showCloudStorageFull().collect {
                uiState.update {
                        // canShowBadger has a second writer in refreshWithContext; whichever
                        // update runs last decides the badge.
                        currentState ->currentState.copy(canShowBadger = it.fillQuotaStorageShown)
                }
            }
        }

        viewModelScope.launch {
            getInstance().freeCallAllowedFlow().collect {
                uiState.update {
                        currentState -> currentState.copy(freeCallAllowed = it?:false)
                }
            }
        }

        viewModelScope.launch {
            getInstance().videoCallAllowedFlow().collect {
                uiState.update {
                        currentState -> currentState.copy(videoCallAllowed = it?:false)
                }
            }
        }

        viewModelScope.launch {
            getInstance().walkieTalkieCallAllowedFlow().collect {
                uiState.update {
                        currentState -> currentState.copy(walkieTalkieCallAllowed = it?:false)
                }
            }
        }

        viewModelScope.launch {
            getInstance().broadcastVideoAllowedFlow().collect {
                uiState.update {
                        currentState -> currentState.copy(broadcastVideoAllowed = it?:false)
                }
            }
        }

        viewModelScope.launch {
            getInstance().valviRoProtectionAllowedFlow().collect {
                uiState.update {
                        currentState -> currentState.copy(valviRoProtectionAllowed = it?:false)
                }
            }
        }

        addDisposable(STWAccountManagerKt.subscribeFor(arrayOf("account.feature.user.availability.changed")) {
            viewModelScope.launch {
                // The handler reads the allowed flag again from the repository and pushes it into
                // availabilityState, which drives the availability collector above.
                availabilityState.emit(getInstance().getAllowedFeature("account.feature.user.availability.allowed"))
            }
        })

        addDisposable(myToolsApi.subscribeFor(arrayOf("myrules.list.package.changed")) {
            // Called straight from the callback rather than in a coroutine; update keeps uiState
            // consistent whichever thread delivers the event.
            updateMyRulesPackages()
        })

        addDisposable(STWGeolocationApi.subscribeFor(arrayOf("geolocation.status.changed")) {
            viewModelScope.launch {
                // first() takes only the current value of the device flow, so each event costs one
                // short read instead of another long-lived collector.
                geolocationState.emit(getInstance().geolocationDeviceEnabledFlow().first())
            }
        })

        // Initial read of the package list; after it, only the subscription above refreshes
        // showMyRules.
        updateMyRulesPackages()
        loadSettingsInBackground()

        viewModelScope.launch {
            ForUserGrantFlow.eventFlow.collect{
                // Forwards every permission list from the shared grant event flow into
                // permissionsState.
                permissionsFlow.emit(it)
            }
        }

        // Must stay paired with the unregister in onCleared.
        STWBLEManager.getInstance().registerBatteryLevel(batteryLevelListener)

        viewModelScope.launch {
            // The app-wide flow supports compareAndSet, so it is a MutableStateFlow. The
            // compareAndSet at the end of each pass empties it only while it still holds the
            // handled list, so a value set in between is kept and collected next.
            BroadcastReceiverValueFlow.eventRemoteFlow.collect{
                // Null or empty lists change nothing, and that includes the empty list this
                // collector writes back itself.
                if(it.isNullOrEmpty()){
                    // do nothing
                }else{
                    // Only the first element is read. Each of the three known statuses is saved in
                    // the repository and copied into uiState; any other value is ignored but still
                    // cleared below.
                    if(it[0] == "AntiStealth"){
                        getInstance().setAutoResponseStatus("AntiStealth")
                        uiState.update { currentState ->
                            currentState.copy(autoResponseStatus = "AntiStealth")
                        }
                    }
                    else if(it[0] == "No AntiStealth"){
                        getInstance().setAutoResponseStatus("No AntiStealth")
                        uiState.update { currentState ->
                            currentState.copy(autoResponseStatus = "No AntiStealth")
                        }
                    }
                    else if(it[0] == "Uninstalled"){
                        getInstance().setAutoResponseStatus("Uninstalled")
                        uiState.update { currentState ->
                            currentState.copy(autoResponseStatus = "Uninstalled")
                        }
                    }
                }

                // The handled value is cleared in the same flow, so later readers start from an empty list.
                BroadcastReceiverValueFlow.eventRemoteFlow.compareAndSet(it, emptyList<String>());
            }
        }
    }

  /**
   * Checks the packages synchronously on the calling thread and sets showMyRules.
   */
  private fun updateMyRulesPackages() {
        val hasMyRulesPackages =
            myToolsApi.hasMyRulesPackages(MainApplication.context)
        uiState.update { currentState ->
            currentState.copy(showMyRules = hasMyRulesPackages)
        }
    }

   private fun loadSettingsInBackground() {
        // Runs on the IO dispatcher for the life of the view model; a null user or a null display
        // name shows as an empty name.
        viewModelScope.launch(Dispatchers.IO) {
            getInstance().getCurrentlyLoggedInUserAsFlow().collect {
                uiState.update { currentState ->
                    currentState.copy(userDisplayName = it?.displayName ?: "")
                }
            }
        }
    }

    /**
     * Rebuilds the favourites at once, then starts a collector of the user settings flow. The
     * emitted settings are not used: each emission only re-reads the storage badge flag. Each call
     * starts another collector that lasts until the view model is cleared.
     */
    fun refreshWithContext(context: Context) {
        reloadFavorites(context)
        viewModelScope.launch{
            getInstance().getUserSettingsFlowAsFlow(context).collect{
                uiState.update{ currentState ->
                    val favouriteFeaturesQuickWatch = FavouriteFeaturesQuickWatch()
                    // The holder only carries the repository's badge flag into the copy. update
                    // may rerun this lambda on contention, so the flag can be read more than once
                    // per emission.
                    favouriteFeaturesQuickWatch.fillQuotaStorageShown = getInstance().isStorageBadgeShown()
                    currentState.copy(canShowBadger = favouriteFeaturesQuickWatch.fillQuotaStorageShown)
                }
            }
        }
    }

    /**
     * Rebuilds the favourite entries (favoriteFeatures) from the current flags, the stored
     * favourite keys, the battery level and the favourite tool packages.
     */
    private fun reloadFavorites(context: Context) {
        // Each call launches an independent load and cancels none, so several flag changes in a
        // row start several loads running side by side.
        viewModelScope.launch { FavoriteFeaturesLoader(this@IxnoTroViewModel, context).loadFavorites() }
    }

    override fun onCleared() {
        // Removes the listener before the base cleanup; the lifecycle library cancels
        // viewModelScope, and with it every collector above, when the view model is cleared.
        STWBLEManager.getInstance().unRegisterBatteryLevel(batteryLevelListener)
        super.onCleared()
    }
}
