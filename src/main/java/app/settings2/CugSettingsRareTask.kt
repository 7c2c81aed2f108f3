/*
 * Forwards settings changes to the rest of the SDK. The entry points log the change, then do one
 * or more of the following: post a numbered BusEvent on the message event bus, dispatch a typed
 * event to a feature manager, call registered listeners directly, or hand a task to TaskExecutor.
 * The three instance methods reach a context through the owning CugSettingsRareTask2, while the
 * static companion methods take it from SdkEnvironment.sdkState. Many values are read back from
 * PreferenceStore instead of arriving as arguments, so the new setting has to be stored before the
 * matching method is called for subscribers to see it. handleGeolocationTrackingRulesChanged also
 * rewrites the tracking_rules table and the provider caches before publishing the stored list. Two
 * different call classes are used: CallManager from app.voip2 receives typed feature events, and
 * CcManager, the app.call5 CallManager, holds several listener sets.
 */
package app.settings2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.messaging2.MessagingManager

import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager

import app.process.ProcessListenerRegistry

import app.util.CommonUtil
import app.media.StringUtil

import app.voip2.CallManager
import app.voip2.LiveReplayFeatureLoader

import tf.AccountSettingsNotifier
import tf.SettingsNotifyTask


import app.account.events.SettingsNotifyTask as AccountNotifyTask

import events.BusEvent
import app.eventbus.MessageEventBusService as EventBus

import app.call5.CallManager as CcManager


import app.db2.DatabaseManager


import app.task.AppTaskDispatcher

import app.di.PreferenceStore

import app.geolocation3.GeolocationManager

import app.beacon.SwBeaconManager

import pellanor.CallTransferFeatureNotifier
import pellanor.ExternalUserInviteNotifier

import app.notify.OperationalStatusNotifier


import app.player2.TargetedRunnable

import app.timer.TaskExecutor

import app.util.BackgroundTask

import core.SdkEnvironment

import geolocation2.GeolocManager

import account.AccountManager

import app.contact.InternalContactApi

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import android.util.Pair

import com.dormeren.smartms.lib.core.api.account.STWAppVersionListener
import com.dormeren.smartms.lib.core.api.account.settings.STWDisconnectedUserFeatureChangedListener
import com.dormeren.smartms.lib.core.api.account.settings.STWIncorporateGuestListener
import com.dormeren.smartms.lib.core.api.account.settings.STWRenvaVelRequestFeatureChangedListener
import com.dormeren.smartms.lib.core.api.call.VoipFeaturesChangedListener
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessAutoCompleteListener
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoIPFeatureChanges
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import com.dormeren.smartms.lib.core.api_ktx.geolocation.events.GeolocationEvents
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsChanged
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessAutoComplete
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem
import com.dormeren.smartms.lib.core.data.provider.GeolocTrackingRulesDataProvider
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.core.data.sync.item.CloudStorageSettings
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings
import com.dormeren.smartms.lib.core.service.receiver.AutomaticDisconnectReceiver
import com.dormeren.smartms.lib.logger.Logger

import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the owner only to reach its context for preference reads in the instance methods;
 * everything else this class touches is a singleton or a static entry point.
 */
class CugSettingsRareTask(@JvmField val owner: CugSettingsRareTask2) {

    /**
     * Handle Geolocation status change
     * @param status
     */
    fun handleGeolocationStatusChange(status: GeolocationStatus, forceSend: Boolean) {
        // Each GeolocationStatus flag selects its own independent notification below, so one call
        // can post several bus events. forceSend has two effects: it suppresses the local status
        // resynchronisation, and it forces event 85 even when no flag changed. Example:
        // subscriberDataStatusChange true, oldSubscriberDataStatusValue 0 and forceSend false
        // resynchronise first, then dispatch the status event, post 84 and post 85.
        Logger.d(
            Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
            "SIP|CUG_SETTINGS_RARE",
            "onGeolocationStatusChange : cugContainCanDesactivateGeolocationKey : " + status.cugContainCanDesactivateGeolocationKey +
                " - canDesactivateGeolocationChange = " + status.canDesactivateGeolocationChange +
                " - cugContainGeolocationActivatedKey : " + status.cugContainGeolocationActivatedKey +
                " - geolocationActivatedChange = " + status.geolocationActivatedChange +
                " - cugContainGeolocationDeviceStatusKey : " + status.cugContainGeolocationDeviceStatusKey +
                " - geolocationDeviceStatusChange = " + status.geolocationDeviceStatusChange +
                " - subscriberDataStatusChange = " + status.subscriberDataStatusChange +
                " - oldSubscriberDataStatusValue = " + status.oldSubscriberDataStatusValue +
                " - subscriberDataUpdateIntervalChange = " + status.subscriberDataUpdateIntervalChange +
                " - geolocationAccuracyChange = " + status.geolocationAccuracyChange +
                " - isAllowEnforceDistanceBasedTrackingChanged = " + status.isAllowEnforceDistanceBasedTrackingChanged
        )
        // The context is used here only to open PreferenceStore; the cast throws if the owner's
        // context is not a Context.
        val context = owner.context as Context

        // A setting request must be sent when the subscriber data status was never set before
        var mustSendSettingRequestSip = false

        // The status sent to subscribers further down is this stored preference value, 0 when the
        // key is absent, and not a field of status. It therefore reflects whatever was written
        // before this call.
        val subscriberDataStatus = PreferenceStore.getPreferences(context).getLong(0L, "SubscriberDataStatus")
        // Both conditions are needed: a zero old value without a reported change, or a change from
        // a non-zero old value, leaves the flag false.
        if (status.subscriberDataStatusChange && (status.oldSubscriberDataStatusValue == 0L)) {
            mustSendSettingRequestSip = true
        }
        Logger.d(
            Pair.create("CugSettingsRareTask", "handleGeolocationStatusChange"),
            "GEOLOC",
            buildString {
                append("handleGeolocationStatusChange : mustSendSettingRequestSip = ")
                append(mustSendSettingRequestSip)
            }
        )

        // A forced send never resynchronises the local geolocation status, even when the status
        // was just set for the first time.
        if (!forceSend && mustSendSettingRequestSip) {
            GeolocManager.getInstance()
            GeolocManager.synchronizeGeolocationLocalStatus(true, true)
        }

        if (status.subscriberDataStatusChange) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "handleGeolocationStatusChange"),
                "GEOLOC",
                "handleGeolocationStatusChange : send Action.GEOLOCATION_STATUS_CHANGED"
            )

            // The same stored status reaches two audiences: GeolocationManager subscribers get a
            // typed GeolocationStatusChanged event, and bus subscribers get event 84 carrying the
            // same Long.
            GeolocationManager.dispatch(GeolocationEvents.GeolocationStatusChanged(subscriberDataStatus))

            EventBus.getInstance().post(
                BusEvent(
                    84,
                    subscriberDataStatus
                )
            )
        }

        if (status.canDesactivateGeolocationChange) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "handleGeolocationStatusChange"),
                "GEOLOC",
                "handleGeolocationStatusChange : send Action.CAN_CHANGE_GEOLOCATION_STATUS"
            )

            // Event 308 carries the change flag itself, which is always true whenever this branch
            // runs.
            EventBus.getInstance().post(
                BusEvent(
                    308,
                    status.canDesactivateGeolocationChange
                )
            )
        }

        if (status.geolocationAccuracyChange || status.subscriberDataUpdateIntervalChange) {

            // Both values are re-read from preferences rather than taken from status, with
            // defaults 500 and 5 when unset. The pair is built as (interval, accuracy), so with
            // both defaults, subscribers of event 307 receive first = 5 and second = 500.
            val geolocationAccuracy = PreferenceStore.getPreferences(context).getLong(500L, "GeolocationAccuracy")
            val trackingInterval = PreferenceStore.getPreferences(context).getLong(5L, "SubscriberDataUpdateInterval")
            Logger.d(
                Pair.create("CugSettingsRareTask", "handleGeolocationStatusChange"),
                "GEOLOC",
                " send Action.GEOLOCATION_PARAMS_CHANGED with geolocationAccuracy = $geolocationAccuracy and  trackingInterval = $trackingInterval"
            )

            EventBus.getInstance().post(
                BusEvent(
                    307,
                    Pair.create(trackingInterval, geolocationAccuracy)
                )
            )
        }

        // Event 85 has no payload and fires on any of three changes or whenever forceSend is true,
        // so a forced call posts it even when every flag in status is false.
        if (status.canDesactivateGeolocationChange || status.subscriberDataStatusChange ||
            status.subscriberDataUpdateIntervalChange || forceSend
        ) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "handleGeolocationStatusChange"),
                "GEOLOC",
                "handleGeolocationStatusChange : send Action.LOCATION_COULD_BE_SENT_CHANGE"
            )
            EventBus.getInstance().post(
                BusEvent(
                    85,
                    null
                )
            )
        }
        // Event 332 has no payload, ignores forceSend, and is posted when either of these two
        // flags is set; it can go out in the same call as event 85.
        if (status.isAllowEnforceDistanceBasedTrackingChanged || status.locationCouldBeSentChange) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "handleGeolocationStatusChange"),
                "GEOLOC",
                "handleGeolocationStatusChange : send Action.LOCATION_COULD_BE_SENT_CHANGE"
            )
            EventBus.getInstance().post(
                BusEvent(
                    332,
                    null
                )
            )
        }
    }

    /** @param trackingRulesJson JSON string containing the list of tracking rules
     * * @param isAllowGeolocationChanged Geolocation allow feature changed
     */
    fun handleGeolocationTrackingRulesChanged(trackingRulesJson: String?, isAllowGeolocationChanged: Boolean, forceSend: Boolean) {
        // Replaces every stored tracking rule with the rules in the JSON, then republishes the
        // full stored list. A blank string leaves the table untouched, and JSON that parses to
        // null only logs a warning. In both cases the current list is still read and, unless
        // forceSend is true, posted as event 79. Here forceSend suppresses the post, the opposite
        // of its role in handleGeolocationStatusChange.
        Logger.d(
            Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
            "SIP|CUG_SETTINGS_RARE",
            "onGeolocationTrackingRulesChanged"
        )
        if (!StringUtil.isBlank(trackingRulesJson)) {
            val context = owner.context
            // The JSON has to be an array of objects: each element is later cast to a String-keyed
            // map and read by key, so any other element type throws a ClassCastException.
            val newGeolocationTrackingRules = JsonHelper.fromJson(trackingRulesJson, MutableList::class.java) as MutableList<*>?
            if (newGeolocationTrackingRules == null) {
                Logger.w(
                    Pair.create("CugSettingsRareTask", "handleGeolocationTrackingRulesChanged"),
                    "GEOLOC",
                    "newGeolocationTrackingRules is null"
                )
            } else {
                Logger.d(
                    Pair.create("CugSettingsRareTask", "handleGeolocationTrackingRulesChanged"),
                    "GEOLOC",
                    "delete all GeolocationTrackingRules from DB"
                )
                val trackingRulesItemDataProvider = GeolocTrackingRulesDataProvider.getInstance()
                DatabaseManager.getInstance()
                // All rows are deleted before any new rule is parsed, so an exception on a later
                // rule leaves only the rules inserted before it. The provider's ItemCache and
                // ConcurrentHashMap are reset only when at least one row was deleted; with an
                // already empty table they are left as they are.
                if (DatabaseManager.getDatabase().delete("tracking_rules", null, null) > 0L) {
                    (trackingRulesItemDataProvider.second as ItemCache<*>).reset()
                    (trackingRulesItemDataProvider.third as ConcurrentHashMap<*, *>).clear()
                }
                Logger.d(
                    Pair.create("CugSettingsRareTask", "handleGeolocationTrackingRulesChanged"),
                    "GEOLOC",
                    "parse geolocation tracking rules received from CUG Settings - size = " + newGeolocationTrackingRules.size
                )
                // Each rule becomes one row. List-valued fields are flattened into comma-joined
                // strings so they fit single columns.
                for (trackingRule in newGeolocationTrackingRules) {
                    val geolocationTrackingRulesJsonObject = trackingRule as Map<String, Any?>
                    val geolocTrackingRulesItem = GeolocTrackingRulesItem()
                    geolocTrackingRulesItem._setTrackingRuleUuid(geolocationTrackingRulesJsonObject["TrackingRuleUuid"] as String?)
                    geolocTrackingRulesItem._setLabel(geolocationTrackingRulesJsonObject["Label"] as String?)
                    // Days may be absent, which stores a null days value; a present list such as
                    // ["a", "b"] is stored as "a,b".
                    val days = geolocationTrackingRulesJsonObject["Days"] as ArrayList<String>?
                    geolocTrackingRulesItem._setDays(days?.let { TextUtils.join(",", it) })
                    val intervals = geolocationTrackingRulesJsonObject["Intervals"] as ArrayList<Map<String, Any?>>?
                    val startTimes = ArrayList<String>()
                    val endTimes = ArrayList<String>()
                    // Intervals is required: the non-null assertion throws when a rule has none.
                    // An empty list yields empty strings for both time columns.
                    for (interval in intervals!!) {
                        // Numbers arrive as Double and are truncated to whole numbers. Position i
                        // of start_times pairs with position i of end_times. For intervals
                        // {StartTime 480.0, EndTime 720.0} and {StartTime 840.5, EndTime 1080.0},
                        // the row gets "480,840" and "720,1080".
                        startTimes.add((interval["StartTime"] as Double).toInt().toString())
                        endTimes.add((interval["EndTime"] as Double).toInt().toString())
                    }
                    geolocTrackingRulesItem._setStartTimes(TextUtils.join(",", startTimes))
                    geolocTrackingRulesItem._setEndTimes(TextUtils.join(",", endTimes))
                    val geolocTrackingRulesDataProvider = GeolocTrackingRulesDataProvider.getInstance()
                    Logger.d(
                        Pair.create("LocalGeolocTrackingRulesDao", "insertTrackingRules"),
                        "GEOLOCDB_OPERATION",
                        "Insert geolocTrackingRulesItem"
                    )
                    val database = DatabaseManager.getDatabase()
                    val values = ContentValues()
                    values.put("tracking_rules_uuid", geolocTrackingRulesItem.getTrackingRuleUuid())
                    values.put("label", geolocTrackingRulesItem.getLabel())
                    values.put("days", geolocTrackingRulesItem.getDays())
                    values.put("start_times", geolocTrackingRulesItem.getStartTimes())
                    values.put("end_times", geolocTrackingRulesItem.getEndTimes())
                    values.put("organization_id", 0)
                    // Only a positive row id counts as a successful insert. That id then becomes
                    // the item's id and the item is cached in the provider, so a failed insert
                    // leaves the rule out of both the table and the cache.
                    val rowId = database.insert("tracking_rules", 0, values)
                    if (rowId > 0L) {
                        geolocTrackingRulesItem._setId(rowId.toString())
                        geolocTrackingRulesDataProvider.cacheItem(geolocTrackingRulesItem)
                    }
                }
            }
        }
        val context1 = owner.context
        val geolocTrackingRulesDataProvider = GeolocTrackingRulesDataProvider.getInstance()
        // Read after the rewrite, so the posted list comes from the provider rather than from the
        // JSON; with blank or unparseable JSON it is the previously stored set.
        val geolocTrackingRulesList = geolocTrackingRulesDataProvider.getAllTrackingRules()
        if (!forceSend) {
            // The payload pairs the caller's isAllowGeolocationChanged flag with the full stored
            // list, not only the rules added in this call.
            EventBus.getInstance().post(
                BusEvent(
                    79,
                    Pair(isAllowGeolocationChanged, geolocTrackingRulesList)
                )
            )
        }
    }

    /**
     * Handle Allow MultiChannels Feature changed
     */
    fun dispatchMultiChannelsChanged() {
        // Posts the payload-less event 303 before reading the preference. It then sends the stored
        // AllowMultiChannels value, false when unset, to CallManager. No argument carries the new
        // value, so the preference has to be updated before this call.
        Logger.d(
            Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
            "SIP|CUG_SETTINGS_RARE",
            "onAllowMultiChannelsFeatureChanged - Observer : ALLOW_MULTI_CHANNELS_FEATURE_CHANGED"
        )
        EventBus.getInstance().post(
            BusEvent(
                303,
                null
            )
        )
        val context = owner.context as Context

        val allowMultiChannels = PreferenceStore.getPreferences(context).getBoolean("AllowMultiChannels", false)
        CallManager.dispatchEvent(VoIPFeatureChanges.MultipleChannelsFeatureChanges(allowMultiChannels))
    }

    companion object {

        /**
         * Dispatch Manager status changed
         */
        @JvmStatic
        fun dispatchManagerStatusChanged(isDispatchManagerStatusChanged: Boolean) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onDispatcherManagerStatusChanged"
            )
            // The flag is forwarded unchanged as the payload of event 76; nothing else is
            // notified.
            EventBus.getInstance().post(
                BusEvent(
                    76,
                    isDispatchManagerStatusChanged
                )
            )
        }

        /**
         * Handle Operational Status List Changed
         */
        @JvmStatic
        fun dispatchOperationalStatusListChanged() {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onOperationalStatusListChanged "
            )
            // No bus event is posted; only OperationalStatusNotifier subscribers learn of the
            // change, through an event with no payload.
            val operationalStatusListChangedEvent = AccountEvents.OperationalStatusListChanged()
            OperationalStatusNotifier.dispatchEvent(operationalStatusListChangedEvent)
        }

        /**
         * Handle Geolocation Gps Only Status changed
         * @param isGeolocationGpsOnly
         */
        @JvmStatic
        fun dispatchGeolocationGpsOnlyChanged(isGeolocationGpsOnly: Boolean) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onGeolocationGpsOnlyChanged"
            )
            // Event 78 carries the GPS-only flag paired with a constant true second component.
            EventBus.getInstance().post(
                BusEvent(
                    78,
                    Pair.create(isGeolocationGpsOnly, true)
                )
            )
        }

        /**
         * Handle Proc Auto Save Feature changed
         */
        @JvmStatic
        fun dispatchProcAutoSaveFeatureChanged() {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onProcAutoSaveFeatureChanged"
            )
            // Event 77's payload is the constant pair (false, true). The method takes no argument,
            // so subscribers get no current value from this call.
            EventBus.getInstance().post(
                BusEvent(
                    77,
                    Pair.create(false, true)
                )
            )
        }

        /**
         * Handle Geolocation Wake Up Device Status changed
         * @param isGeolocationWakeUpDeviceModeActive
         */
        @JvmStatic
        fun dispatchGeolocationWakeUpDeviceChanged(isGeolocationWakeUpDeviceModeActive: Boolean) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onGeolocationWakeUpDeviceChanged"
            )
            // The wake-up flag is forwarded unchanged as the payload of event 289.
            EventBus.getInstance().post(
                BusEvent(
                    289,
                    isGeolocationWakeUpDeviceModeActive
                )
            )
        }

        /**
         * Handle Process auto completion changed
         */
        @JvmStatic
        fun dispatchProcessAutoCompletionChanged() {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onProcessAutoCompletionChanged - Observer : PROCESS_AUTO_COMPLETION"
            )
            // The registry's delegate is cast to a HashSet and iterated as is. Each listener is
            // wrapped in its own AppTaskDispatcher with code 27 and handed to TaskExecutor rather
            // than called here. The ProcessManager event goes out after every listener has been
            // handed over.
            for (listener in ProcessListenerRegistry.getInstance().delegate as HashSet<STWProcessAutoCompleteListener>) {
                val task = AppTaskDispatcher(listener, 27)
                TaskExecutor.execute(task)
            }
            ProcessManager.dispatchEvent(MyBusinessProcessAutoComplete())
        }

        /**
         * Live Replay Feature changed
         */
        @JvmStatic
        fun dispatchLiveReplayAllowedChanged(isLiveReplayAllowed: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "isLiveReplayAllowed = $isLiveReplayAllowed"
            )

            // The feature event goes out first. Only when replay is disallowed is
            // LiveReplayFeatureLoader launched on Dispatchers.IO in the application scope. launch
            // returns at once, so the burst recording configuration below does not wait for the
            // loader, and it is applied for both values of the flag.
            val callManager = CallManager
            val loginChallengeResponse = VoIPFeatureChanges.LiveReplayFeatureAllowedChanges(isLiveReplayAllowed)
            callManager.dispatchEvent(loginChallengeResponse)

            if (!isLiveReplayAllowed) {
                val appContext = SdkEnvironment.sdkState.context
                val coroutineScope = SdkEnvironment.mApplicationCoroutineScope
                coroutineScope.launch(Dispatchers.IO, block = LiveReplayFeatureLoader(appContext, null) as suspend CoroutineScope.() -> Unit)
            }

            CallManager.setBurstRecordingConfig(SdkEnvironment.sdkState.context)
        }

        /**
         * Schedules the background task of type 8.
         */
        @JvmStatic
        fun dispatchMiscChanged() {
            TaskExecutor.execute(BackgroundTask(8))
        }

        /**
         * Handle User Availability Feature changed
         */
        @JvmStatic
        fun dispatchUserAvailabilityChanged(isUserAvailabilityAllowed: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "isUserAvailabilityAllowed = $isUserAvailabilityAllowed"
            )
            // SettingsNotifyTask with code 9 is handed to TaskExecutor only when someone listens
            // for availability changes; the typed AccountEvents event is dispatched regardless.
            val accountSettingsNotifier = AccountSettingsNotifier.getInstance()
            if (!accountSettingsNotifier.userAvailabilityListeners.isEmpty()) {
                TaskExecutor.execute(SettingsNotifyTask(accountSettingsNotifier, 9))
            }
            // This is app.account.AccountManager, not the account.AccountManager imported at the
            // top, whose callback sets other methods here use.
            val accountManager = app.account.AccountManager
            val allowUserAvailabilityChanged = AccountEvents.AllowUserAvailabilityChanged(isUserAvailabilityAllowed)
            accountManager.dispatchEvent(allowUserAvailabilityChanged)
        }

        /**
         * Handle User Custom Alias Feature changed
         */
        @JvmStatic
        fun dispatchUserCustomAliasFeatureChanged() {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onUserCustomAliasFeatureChanged"
            )
            // Shares userCustomAliasListeners with dispatchUserCustomAliasSettingsFeatureChanged.
            // It differs only in task code, 7 here versus 8 there, and in the preference read:
            // AllowAlias here, AllowAliasModificationsFromClient there, both false when unset.
            val accountSettingsNotifier = AccountSettingsNotifier.getInstance()
            if (!accountSettingsNotifier.userCustomAliasListeners.isEmpty()) {
                TaskExecutor.execute(SettingsNotifyTask(accountSettingsNotifier, 7))
            }
            val isAllowed = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("AllowAlias", false)
            val customAliasLabelFeatureChanged = ContactEvents.CustomAliasLabelFeatureChanged(isAllowed)
            InternalContactApi.dispatchEvent(customAliasLabelFeatureChanged)
        }

        /**
         * Handle User Custom Alias Settings changed
         */
        @JvmStatic
        fun dispatchUserCustomAliasSettingsFeatureChanged() {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onUserCustomAliasSettingsFeatureChanged"
            )
            val accountSettingsNotifier = AccountSettingsNotifier.getInstance()
            if (!accountSettingsNotifier.userCustomAliasListeners.isEmpty()) {
                TaskExecutor.execute(SettingsNotifyTask(accountSettingsNotifier, 8))
            }
            // The contact event carries the stored preference, not an argument, so the value must
            // be saved before this method runs.
            val allowAlias = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getBoolean("AllowAliasModificationsFromClient", false)
            val customAliasLabelSettingsFeatureChanged = ContactEvents.CustomAliasLabelSettingsFeatureChanged(allowAlias)
            InternalContactApi.dispatchEvent(customAliasLabelSettingsFeatureChanged)
        }

        @JvmStatic
        fun dispatchVoipAlwaysConnectedChanged() {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onVoipAlwaysConnectedChanged"
            )
            // Event 269 has no payload; subscribers receive no connection setting from this call.
            EventBus.getInstance().post(
                BusEvent(
                    269,
                    null
                )
            )
        }

        @JvmStatic
        fun onAllowBeaconServiceChanged() {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onAllowBeaconServiceChanged"
            )
            SwBeaconManager.getInstance()
            val context = SdkEnvironment.sdkState.context

            // AllowBeaconService, false when unset, decides only whether the current Bluetooth
            // state is pushed to SwBeaconManager. handleBeaconCouldBeSent is called in both cases,
            // after that push, so switching the feature off still reaches the beacon manager.
            val isAllowed = PreferenceStore.getPreferences(context).getBoolean("AllowBeaconService", false)

            Logger.d(
                Pair.create("SwBeaconManager", "handleAllowBeaconFeatureChanged"),
                "SETTINGS|SETTINGS_USER",
                "handle Allow Beacon Feature Changed : $isAllowed"
            )
            if (isAllowed) {
                val bluetoothState = CommonUtil.isBluetoothEnabled()
                SwBeaconManager.getInstance()
                SwBeaconManager.handleBluetoothStateChanged(context, bluetoothState)
            }
            SwBeaconManager.getInstance()
            SwBeaconManager.handleBeaconCouldBeSent(context)
        }

        /**
         * Handle list changed
         */
        @JvmStatic
        fun dispatchListChanged(list: ArrayList<Int>) {
            // Posts the list on event 69 with no logging and no other notification.
            EventBus.getInstance().post(
                BusEvent(
                    69,
                    list
                )
            )
        }

        /**
         * Handle Cloud Storage changed
         * @param map CUG settings map
         */
        @JvmStatic
        fun dispatchCloudStorageChanged(map: Map<String, Any?>?) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onCloudStorageChanged"
            )
            // The map, which may be null, is handed to CloudStorageSettings unchanged; this method
            // neither reads nor checks it.
            CloudStorageSettings.handleCloudStorageChanged(map)
        }

        /**
         * Handle Allow ChannelRenvaVel Request Feature changed
         */
        @JvmStatic
        fun dispatchChannelRenvaVelRequestChanged(isChannelRenvaVelRequestAllowed: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "onAllowChannelRenvaVelRequestChanged"),
                "SETTINGS|SETTINGS_USER",
                "isChannelRenvaVelRequestAllowed = $isChannelRenvaVelRequestAllowed"
            )
            // Listeners are called synchronously on the caller's thread from a copy of the set, so
            // a listener that unregisters itself during its callback does not disturb the loop.
            // CallManager.renvaVelRequests is cleared only when the feature is turned off, after
            // every listener and CallManager subscriber has been told.
            val ccManager = CcManager.getInstance()
            val callRenvavelListeners = HashSet<STWRenvaVelRequestFeatureChangedListener>(ccManager.renvaVelRequestListeners)
            for (callRenvavelListener in callRenvavelListeners) {
                callRenvavelListener.onChannelRenvaVelRequestFeatureChanged(isChannelRenvaVelRequestAllowed)
            }
            CallManager.dispatchEvent(VoIPFeatureChanges.ChannelRenvaVelRequestFeatureChanges(isChannelRenvaVelRequestAllowed))
            if (!isChannelRenvaVelRequestAllowed) {
                CallManager.renvaVelRequests.clear()
            }
        }

        /**
         * Handle Allow ChannelTailTime Feature changed
         * @param isChannelTailTimeAllowed
         */
        @JvmStatic
        fun dispatchChannelTailTimeChanged(isChannelTailTimeAllowed: Boolean, channelTailTime: Double) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onChannelTailTimeChanged, isChannelTailTimeAllowed = $isChannelTailTimeAllowed"
            )
            // Only VoipFeaturesChangedListener instances are told, synchronously and from a copied
            // set; no CallManager event or bus event is posted. The tail time is passed through
            // even when the feature is disallowed.
            val ccManager = CcManager.getInstance()
            val voipFeatureListeners = HashSet<VoipFeaturesChangedListener>(ccManager.voipFeatureListeners)
            for (voipFeatureListener in voipFeatureListeners) {
                voipFeatureListener.onChannelTailTimeFeatureChanged(isChannelTailTimeAllowed, channelTailTime)
            }
        }

        /**
         * Handle Allow Lone Worker Feature changed
         */
        @JvmStatic
        fun dispatchValviRoChanged(isValviRoAllowed: Boolean, valviRoDay: Map<*, *>?, valviRoNight: Map<*, *>?, displayTypeIsNight: Boolean, rangeMaxMode: String?, silent: Boolean) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onValviRoChanged$isValviRoAllowed"
            )
            // The day map is cast to Map<String, Any> and the night map to Map<String, String>
            // without element checks, so mismatched value types surface only where ValviRoSettings
            // reads them. The settings object is built and marked allowed or not even when silent
            // is true; silent only suppresses event 143.
            val settingsValviRo = ValviRoSettings.handleValviRoProfileChanged(valviRoDay as Map<String, Any>?, valviRoNight as Map<String, String>?, displayTypeIsNight, rangeMaxMode)
            settingsValviRo.setValviRoAllowedChanged(isValviRoAllowed)
            if (!silent) {
                EventBus.getInstance().post(
                    BusEvent(
                        143,
                        settingsValviRo
                    )
                )
            }
        }

        @JvmStatic
        fun dispatchExternalUserSendMethodChanged(isSendBySms: Boolean, isSendByEmail: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onExternalUserSendMethodChanged, sendSms = $isSendBySms, sendEmail = $isSendByEmail"
            )
            // Here AccountManager is account.AccountManager. A non-empty logoutCallbacks set gates
            // the AccountNotifyTask with code 1, which carries both flags; the contact event is
            // dispatched every time.
            val accountManager = AccountManager
            if (!accountManager.logoutCallbacks.isEmpty()) {
                TaskExecutor.execute(AccountNotifyTask(accountManager, isSendBySms, isSendByEmail, 1))
            }
            InternalContactApi.dispatchEvent(ContactEvents.ExternalUserSendMethodEvent(isSendBySms, isSendByEmail))
        }

        @JvmStatic
        fun dispatchAllowMessageRequiresAckChanged() {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onAllowMessageRequiresAckFeatureChanged"
            )
            // The flag is the stored AllowMessageRequiresAck preference, false when unset. The
            // update is wrapped in MessagingAckSettingUpdater and handed to TaskExecutor instead
            // of being applied here.
            val isAllowMessageRequiresAckFeatureChanged = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("AllowMessageRequiresAck", false)
            TaskExecutor.execute(MessagingAckSettingUpdater(isAllowMessageRequiresAckFeatureChanged))
        }

        /**
         * Handle user display disconnected users feature changed
         */
        @JvmStatic
        fun dispatchDisplayDisconnectedUsersChanged(isAllowDisplayDisconnectedUsers: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onAllowDisplayDisconnectedUsersChanged, allowDisplayDisconnectedUsers = $isAllowDisplayDisconnectedUsers"
            )
            val accountSettingsNotifier = AccountSettingsNotifier.getInstance()
            val clientListeners = accountSettingsNotifier.clientListeners
            // Copied before the loop so listeners may register or unregister during their
            // synchronous callback without breaking iteration.
            val clientListenerCopy = HashSet<STWDisconnectedUserFeatureChangedListener>(clientListeners)
            for (listener in clientListenerCopy) {
                listener.onDisconnectedUsersFeatureChanged(isAllowDisplayDisconnectedUsers)
            }
        }

        /**
         * Handle Invite External User Feature changed
         * @param isInviteExternalUserAllowed
         */
        @JvmStatic
        fun dispatchInviteExternalUserChanged(isInviteExternalUserAllowed: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onAllowInviteExternalUserChanged, isInviteExternalUserAllowed = $isInviteExternalUserAllowed"
            )

            val accountManager = AccountManager
            // Same gating as dispatchExternalUserSendMethodChanged: the ExternalUserInviteNotifier
            // goes to TaskExecutor only if logoutCallbacks is non-empty, while the contact event
            // is dispatched always.
            if (!accountManager.logoutCallbacks.isEmpty()) {
                TaskExecutor.execute(ExternalUserInviteNotifier(accountManager, isInviteExternalUserAllowed))
            }
            InternalContactApi.dispatchEvent(ContactEvents.ExternalUserFeatureEvent(isInviteExternalUserAllowed))
        }

        /**
         * Dispatch Call Settings changed event
         */
        @JvmStatic
        fun dispatchCallSettingsChanged() {
            // Event 74 has no payload and no log entry; subscribers must look up call settings
            // themselves.
            EventBus.getInstance().post(
                BusEvent(
                    74,
                    null
                )
            )
        }

        /**
         * Handle user operational status feature changed
         * @param isAllowed
         */
        @JvmStatic
        fun dispatchOperationalStatusChanged(isAllowed: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onAllowOperationalStatusChanged, isAllowed = $isAllowed"
            )
            val operationStatusAvailability = AccountEvents.OperationStatusAvailability(isAllowed)
            // Only OperationalStatusNotifier subscribers are told; the flag travels inside
            // OperationStatusAvailability.
            OperationalStatusNotifier.dispatchEvent(operationStatusAvailability)
        }

        /**
         * Handle App version changed
         */
        @JvmStatic
        fun dispatchAppVersionChanged() {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onAppVersionChanged, dispatch event for app version changed "
            )
            // registrationCallbacks is cast to HashSet<STWAppVersionListener> and iterated
            // directly on the calling thread; each callback receives no argument.
            for (registrationCallback in AccountManager.registrationCallbacks as HashSet<STWAppVersionListener>) {
                registrationCallback.onAppVersionChanged()
            }
        }

        /**
         * Dispatch Feature Flag changed event
         * @param isDisconnected
         */
        @JvmStatic
        fun dispatchFeatureFlagChanged(isDisconnected: Boolean) {
            // Event 68 carries isDisconnected; the reset below posts 285 with no payload at all.
            EventBus.getInstance().post(
                BusEvent(
                    68,
                    isDisconnected
                )
            )
        }

        /**
         * Dispatch Feature Flag changed event
         */
        @JvmStatic
        fun dispatchFeatureFlagReset() {
            EventBus.getInstance().post(
                BusEvent(
                    285,
                    null
                )
            )
        }

        /**
         * Handle Channel RenvaVel Request Feature changed
         */
        @JvmStatic
        fun dispatchRenvaVelRequestChanged(isRenvaVelRequestAllowed: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "onAllowRenvaVelRequestChanged"),
                "SETTINGS|SETTINGS_USER",
                "isRenvaVelRequestAllowed = $isRenvaVelRequestAllowed"
            )
            // Calls the same onChannelRenvaVelRequestFeatureChanged callback as
            // dispatchChannelRenvaVelRequestChanged, so these listeners cannot tell the two
            // features apart from the call alone. Only the CallManager event type differs,
            // RenvaVelRequestFeatureChanges here. Turning the feature off clears the same
            // renvaVelRequests collection.
            val ccManager = CcManager.getInstance()
            val callRenvavelListeners = HashSet<STWRenvaVelRequestFeatureChangedListener>(ccManager.renvaVelRequestListeners)
            for (callRenvavelListener in callRenvavelListeners) {
                callRenvavelListener.onChannelRenvaVelRequestFeatureChanged(isRenvaVelRequestAllowed)
            }
            CallManager
                .dispatchEvent(VoIPFeatureChanges.RenvaVelRequestFeatureChanges(isRenvaVelRequestAllowed))

            if (!isRenvaVelRequestAllowed) {
                CallManager.renvaVelRequests.clear()
            }
        }

        /**
         * AutomaticDisconnectIntervalRequest changed
         */
        @JvmStatic
        fun dispatchAutomaticDisconnectIntervalChanged() {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onAutomaticDisconnectIntervalChanged"
            )
            // A new AutomaticDisconnectReceiver is created for each call and used only to start
            // its alarms with the SDK context; no interval value is passed in.
            AutomaticDisconnectReceiver().startAlarms(SdkEnvironment.sdkState.context)
        }

        /**
         * Role Icon Feature changed
         * @param isAllowed
         */
        @JvmStatic
        fun dispatchRoleIconChanged(isAllowed: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onAllowRoleIconChanged, isAllowed = $isAllowed"
            )
            // Sends up to three notifications. RoleIconFeatureTask is handed to TaskExecutor only
            // when profileListeners is non-empty. The app.account.AccountManager event and the
            // contact event are then dispatched unconditionally.
            val accountSettingsNotifier = AccountSettingsNotifier.getInstance()
            if (!accountSettingsNotifier.profileListeners.isEmpty()) {
                TaskExecutor.execute(RoleIconFeatureTask(accountSettingsNotifier, isAllowed))
            }
            val accountManager = app.account.AccountManager
            val roleIconChanged = AccountEvents.RoleIconChanged(isAllowed)
            accountManager.dispatchEvent(roleIconChanged)
            InternalContactApi.dispatchEvent(ContactEvents.RoleIconFeatureChanged(isAllowed))
        }

        /**
         * Handle Call Forwarding Feature changed
         */
        @JvmStatic
        fun dispatchCallForwardingSettingsChanged() {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onCallForwardingSettingsChanged"
            )
            // The CallManager event carries the stored AllowCallForwarding value, false when
            // unset. The TargetedRunnable with code 19 is handed to TaskExecutor only when
            // CcManager has active session listeners.
            val isAllowCallForwarding = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("AllowCallForwarding", false)
            val CallForwardingSettingsModificationFeatureChanges = VoIPFeatureChanges.CallForwardingSettingsModificationFeatureChanges(isAllowCallForwarding)
            CallManager.dispatchEvent(CallForwardingSettingsModificationFeatureChanges)

            val ccManager = CcManager.getInstance()
            val activeSessionListeners = ccManager.activeSessionListeners
            if (!activeSessionListeners.isEmpty()) {
                TaskExecutor.execute(TargetedRunnable(ccManager, 19))
            }
        }

        /**
         * Handle Voice mail Feature changed
         */
        @JvmStatic
        fun dispatchVoiceMailChanged(isVoiceMailAllowed: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "isVoiceMailAllowed = $isVoiceMailAllowed"
            )
            val messagingManager = MessagingManager
            // The only notification is a MessagingSettingsChanged event carrying the flag together
            // with the fixed key "voice.mail.feature.changed".
            messagingManager.dispatch(MessagingSettingsChanged(isVoiceMailAllowed, "voice.mail.feature.changed"))
        }

        /**
         * called when guest has been incorporated in the organization
         */
        @JvmStatic
        fun dispatchGuestIncorporated() {
            Logger.i(
                Pair.create("CugSettingsRareTask", "onGuestChanged"),
                "SETTINGS|SETTINGS_USER",
                "Guest has been Incorporated in the organization"
            )
            val accountManager = AccountManager
            // loginCallbacks is cast to HashSet<STWIncorporateGuestListener> and each listener is
            // called synchronously; the isEmpty check only skips an empty loop.
            if (!accountManager.loginCallbacks.isEmpty()) {
                for (listener in accountManager.loginCallbacks as HashSet<STWIncorporateGuestListener>) {
                    listener.onAccountIncorporated()
                }
            }
        }

        /**
         * Handle Call transfer Feature changed
         */
        @JvmStatic
        fun dispatchCallTransferChanged(isCallTransferAllowed: Boolean) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SETTINGS|SETTINGS_USER",
                "onCallTransferFeatureChanged, isCallTransferAllowed = $isCallTransferAllowed"
            )
            val ccManager = CcManager.getInstance()
            val voIPFeatureListeners = ccManager.voipFeatureListeners
            // The copy is taken here, before the notifier is handed to TaskExecutor, so it holds
            // exactly the listeners registered at call time even if the set changes later. The
            // CallManager event is dispatched right after the hand-over.
            val voIPFeatureListenersCopy = HashSet<VoipFeaturesChangedListener>(voIPFeatureListeners)
            TaskExecutor.execute(CallTransferFeatureNotifier(voIPFeatureListenersCopy, isCallTransferAllowed))
            CallManager
                .dispatchEvent(VoIPFeatureChanges.CallTransferFeatureChanges(isCallTransferAllowed))
        }

        /**
         * Handle Map provider changed
         */
        @JvmStatic
        fun dispatchMapProviderChanged() {
            Logger.d(
                Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                "SIP|CUG_SETTINGS_RARE",
                "onMapProviderChanged - Observer : MAP_PROVIDER_CHANGED"
            )
            // Event 309 carries no payload and no provider value.
            EventBus.getInstance().post(
                BusEvent(
                    309,
                    null
                )
            )
        }
    }
}
