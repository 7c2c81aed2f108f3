package app.ixnotro

import android.content.Context
import badge.SettingsBadgeHelper
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import core.SdkEnvironment
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import java.util.concurrent.ConcurrentHashMap

/**
 * The more-features screen's source of feature flags and account values (IxnoTroViewModel).
 *
 * Each allowed-feature flow is the SDK API's own getAllowedFeaturesAsFlow for the feature key the
 * sibling settings view models collect (current value first, then every feature event). The
 * repository is one per process, so each flow is built once, shared in the application scope, and
 * its event subscription is kept for the life of the process.
 */
class IxnoTroRepository private constructor() {

    private val flows = ConcurrentHashMap<String, StateFlow<Boolean>>()

    /** The feature subscriptions; kept, never disposed, as the flows live as long as the process. */
    private val subscriptions = ArrayList<Disposable>()

    private val keepSubscription: (Disposable) -> Unit = { synchronized(subscriptions) { subscriptions.add(it) } }

    /** The last auto-response status the screen stored through setAutoResponseStatus ("" until then). */
    private val autoResponseStatus = MutableStateFlow("")

    private fun accountFeature(featureName: String): StateFlow<Boolean> = flows.getOrPut(featureName) {
        STWAccountManagerKt.getAllowedFeaturesAsFlow(featureName, SdkEnvironment.mApplicationCoroutineScope, keepSubscription)
    }

    private fun callFeature(featureName: String): StateFlow<Boolean> = flows.getOrPut(featureName) {
        STWCallApi.getAllowedFeaturesAsFlow(featureName, SdkEnvironment.mApplicationCoroutineScope, keepSubscription)
    }

    private fun geolocationFeature(featureName: String): StateFlow<Boolean> = flows.getOrPut(featureName) {
        STWGeolocationApi.getAllowedFeaturesAsFlow(featureName, SdkEnvironment.mApplicationCoroutineScope, keepSubscription)
    }

    private fun valviRoFeature(featureName: String): StateFlow<Boolean> = flows.getOrPut(featureName) {
        STWValviRoApi.getAllowedFeaturesAsFlow(featureName, SdkEnvironment.mApplicationCoroutineScope, keepSubscription)
    }

    /** Whether the user may change his availability ("account.feature.user.availability.allowed"). */
    fun userAvailabilityFlow(): Flow<Boolean?> = accountFeature(USER_AVAILABILITY_ALLOWED)

    /**
     * Whether geolocation is switched on for this device, read once per collection; the view model
     * reads it again on every "geolocation.status.changed" event.
     */
    fun geolocationDeviceEnabledFlow(): Flow<Boolean> = flow { emit(STWGeolocationApi.isGeolocationEnabled()) }

    /** Whether tracking rules are allowed ("geolocation.feature.tracking.rules.allowed"). */
    fun trackingRulesFlow(): Flow<Boolean> = geolocationFeature("geolocation.feature.tracking.rules.allowed")

    /** Whether My Business is allowed ("mybusiness.feature.changed"). */
    fun myBusinessFeaturesFlow(): Flow<Boolean?> = flows.getOrPut(MY_BUSINESS_CHANGED) {
        STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(MY_BUSINESS_CHANGED, SdkEnvironment.mApplicationCoroutineScope, keepSubscription)
    }

    /** Whether VoIP call out is allowed. */
    fun statusCallOutAllowed(): Flow<Boolean?> = callFeature("call.out.voip.feature.allowed")

    fun freeCallAllowedFlow(): Flow<Boolean?> = callFeature("free.call.voip.feature.allowed")

    fun videoCallAllowedFlow(): Flow<Boolean?> = callFeature("video.voip.feature.allowed")

    fun walkieTalkieCallAllowedFlow(): Flow<Boolean?> = callFeature("walkies.talkies.voip.feature.allowed")

    fun broadcastVideoAllowedFlow(): Flow<Boolean?> = callFeature("broadcast.video.voip.feature.allowed")

    /** Whether lone worker protection is allowed ("lone.worker.protection.feature.allowed"). */
    fun valviRoProtectionAllowedFlow(): Flow<Boolean?> = valviRoFeature("lone.worker.protection.feature.allowed")

    /**
     * Whether access to the lone worker setting is blocked ("lone.worker.protection.block.access.allowed":
     * true means blocked).
     */
    fun valviRoBlockAccessFlow(): Flow<Boolean> = valviRoFeature("lone.worker.protection.block.access.allowed")

    /** Whether positive security is allowed ("positive.security.feature.allowed"). */
    fun positiveSecurityAllowedFlow(): Flow<Boolean> = valviRoFeature("positive.security.feature.allowed")

    /** Whether man down detection is allowed ("man.down.detection.feature.allowed"). */
    fun dradaVoDetectionAllowedFlow(): Flow<Boolean> = valviRoFeature("man.down.detection.feature.allowed")

    /** Whether the user may switch geolocation on or off ("geolocation.feature.geolocation.status.modification.allowed"). */
    fun geolocationStatusModificationAllowedFlow(): Flow<Boolean> =
        geolocationFeature("geolocation.feature.geolocation.status.modification.allowed")

    /** Whether the account settings may be modified (the remote settings feature state). */
    fun settingsModificationAllowedFlow(): Flow<Boolean> = accountFeature(REMOTE_SETTINGS_CHANGED)

    /**
     * The current value of an account feature flag, read from the account settings for the two flags
     * the account API keeps there (user availability, settings modification); any other key gives
     * the last value its feature flow received.
     */
    fun getAllowedFeature(featureName: String): Boolean = when (featureName) {
        USER_AVAILABILITY_ALLOWED -> STWAccountManagerKt.isUserAvailabilityAllowed(SdkEnvironment.sdkState.context)
        REMOTE_SETTINGS_CHANGED -> STWAccountManagerKt.isSettingsModificationAllowed(SdkEnvironment.sdkState.context)
        else -> accountFeature(featureName).value
    }

    /**
     * The storage badge state, now and again on every cloud storage quota status the server sends
     * ("quota.status.cloud.storage.received", the event the settings list's quota listener takes).
     */
    fun showCloudStorageFull(): Flow<FavouriteFeaturesQuickWatch> = callbackFlow {
        trySend(storageBadgeState())
        val disposable = STWAccountManagerKt.subscribeFor(arrayOf("quota.status.cloud.storage.received")) {
            trySend(storageBadgeState())
        }
        awaitClose { disposable.dispose() }
    }

    /**
     * The settings entry's storage badge: shown until the storage screen has been seen
     * ("setting_display_storage_badger_setting_fragment", cleared when that screen stops).
     */
    fun isStorageBadgeShown(): Boolean = !SettingsBadgeHelper.isBadgeSeen()

    private fun storageBadgeState() = FavouriteFeaturesQuickWatch().apply {
        fillQuotaStorageShown = isStorageBadgeShown()
    }

    fun setAutoResponseStatus(status: String) {
        autoResponseStatus.value = status
    }

    /** The logged-in user, read once per collection. */
    fun getCurrentlyLoggedInUserAsFlow(): Flow<LoggedInUser?> = flow {
        emit(LoggedInUser(STWAccountSettings.getInstance().getUserDisplayName(SdkEnvironment.sdkState.context)))
    }

    /**
     * The account's settings: one emission now and one on every remote settings change
     * ("account.feature.remote.settings.changed"), each carrying whether modification is allowed.
     */
    fun getUserSettingsFlowAsFlow(context: Context): Flow<Boolean> = callbackFlow {
        trySend(STWAccountManagerKt.isSettingsModificationAllowed(context))
        val disposable = STWAccountManagerKt.subscribeFor(arrayOf(REMOTE_SETTINGS_CHANGED)) {
            trySend(STWAccountManagerKt.isSettingsModificationAllowed(context))
        }
        awaitClose { disposable.dispose() }
    }

    /** The user the account is logged in as, with the display name the account settings give. */
    class LoggedInUser(val displayName: String?)

    companion object {
        private const val USER_AVAILABILITY_ALLOWED = "account.feature.user.availability.allowed"
        private const val REMOTE_SETTINGS_CHANGED = "account.feature.remote.settings.changed"
        private const val MY_BUSINESS_CHANGED = "mybusiness.feature.changed"

        @Volatile
        private var instance: IxnoTroRepository? = null

        @JvmStatic
        fun getInstance(): IxnoTroRepository =
            instance ?: synchronized(this) { instance ?: IxnoTroRepository().also { instance = it } }
    }
}
