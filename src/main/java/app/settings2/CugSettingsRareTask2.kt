/*
 * Applies the rarely changing CUG settings payload to local state as one sync task.
 * parseAndSaveData turns the JSON text into a map and passes it to parseCugSettingsRare. That
 * method snapshots stored values, walks every payload key to write preferences and raise change
 * flags, sends the flagged notifications through the CugSettingsRareTask companion and feature
 * event dispatchers, rebuilds the local user's subscriber record, and stores the payload timestamp
 * last. The stored CugSettingsRareTimestamp is the shared state: a non-zero value equal to the
 * payload's stops most of the run, and handleFailure resets it to "0".
 */
package app.settings2

import account.AccountManager
import tf.AccountSettingsNotifier
import tf.SettingsNotifyTask
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoIPFeatureChanges
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import com.dormeren.smartms.lib.core.api_ktx.geolocation.events.GeolocationEvents
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEvent
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsChanged
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.sync.item.CloudStorageSettings
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings
import com.dormeren.smartms.lib.core.data.sync.item.SubscriberItem
import com.dormeren.smartms.lib.logger.Logger
import prefs.PreferenceProvider
import config.AppResources
import app.contact.InternalContactApi
import core.SdkEnvironment
import kotlinx.coroutines.launch
import app.contacts.LocalDao
import app.template.download.TaskExecutor
import app.emergency7.EmergencyAlertSync
import app.emergency7.EmergencyAmbientListeningHelper
import app.emergency7.EmergencyCallPrefHelper
import app.geolocation3.GeolocationManager
import app.json.GsonBuilderHelper
import app.json.JsonSerializer
import app.kms.KmsManager
import kms.events.FeatureEnableChangedEvent as KmsFeatureEvent
import app.braderel.InternalValviRoManager
import valviro.ValviRoAccessController
import app.util.debug.ValueMappers
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.messaging2.MessagingManager
import app.operationalstatus.OperationalStatusDbSync
import app.operationalstatus.OperationalStatusSync
import app.di.PreferenceStore
import app.contact.tasks.SyncTask
import settings.CugSettingsManager
import scheduler.TaskScheduler
import scheduler.TaskSchedulerHolder
import app.media.StringUtil
import app.timer.TaskExecutor as TimerUtil
import app.voip2.CallManager

/**
 * Plugs into SyncTask through its overrides. SyncTask supplies context, and this class supplies
 * the task identity, the items to sync, the scheduler, failure handling and the parse step.
 * parseCugSettingsRare and getUserAvailability use that inherited context alongside the ctx
 * argument passed in. firstSync is the only instance state, and every parse overwrites it.
 */
class CugSettingsRareTask2(context: Context) : SyncTask(context) {
    /**
     * Set by each parseCugSettingsRare run to true when the stored CugSettingsRareTimestamp was
     * still "0" when the run started, and read back by fetchData. It is false until the first
     * parse that gets past the null-map check has run. A run that returns early on a matching
     * timestamp has already set it by then.
     */
    var firstSync = false
    /**
     * Every dispatch call in parseCugSettingsRare goes through this object under the local name
     * listener. It is the companion object of CugSettingsRareTask, so it refers to one shared
     * instance rather than to anything owned by this task.
     */
    val settingsListener = CugSettingsRareTask.Companion

    /**
     * Blank data skips parsing, logging and finishSyncItem entirely, so the sync item is not
     * marked finished. Non-blank data is parsed into a map, applied, and the item is marked
     * finished. The method returns null in both cases. If parsing or applying throws,
     * finishSyncItem and the listener post are never reached.
     */
    override fun parseAndSaveData(time: Long, data: String?, taskExecutor: TaskExecutor): Any? {
        if (!StringUtil.isBlank(data)) {
            Logger.json(Pair.create("CugSettingsRareTask", "parseAndSaveData"), "SETTINGS|SETTINGS_USER", data)
            @Suppress("UNCHECKED_CAST")
            val bodyMap = JsonSerializer().fromJson(Map::class.java, data) as Map<String, Any?>?
            parseCugSettingsRare(context, bodyMap)
            // Runs after parseCugSettingsRare returns, including when it returned early because
            // the map was null or the timestamp matched. In those cases the item is still reported
            // finished with true even though little or nothing was applied.
            taskExecutor.finishSyncItem(time, true)
            val activity = CugSettingsManager.getInstance()
            // The CUG settings listeners hear that the rare settings are applied (runCallback,
            // ListenerDispatcher kind 0), as CugSettingsFrequentTask does for the frequent ones.
            if (!activity.listeners.isEmpty()) {
                // The isEmpty check avoids posting a dispatcher task when no listener is
                // registered. Because it is posted through TimerUtil, listeners run later rather
                // than inside this call.
                TimerUtil.post(ListenerDispatcher(activity, 0))
            }
        }
        return null
    }

    /**
     * Always false whatever result is passed, so no result is ever matched to this task's items.
     */
    override fun matchesItem(result: Any?): Boolean {
        return false
    }

    override val taskType: Int
        get() = 258

    /**
     * Returns the firstSync value left by the most recent parse, boxed as Any. Before any parse
     * has run, it is false.
     */
    override fun fetchData(): Any {
        return firstSync
    }

    /**
     * Queries the local DAO on every access, with nothing cached, so each read reflects the
     * current sync list for type 7.
     */
    override val items: ArrayList<*>?
        get() = DataProvider.getInstance().localDao.querySyncListByType(7)

    override val taskName: String
        get() = "CugSettingsRareTask"

    override val priority: Int
        get() = 10

    // The one shared named-task scheduler of the sync tasks, created on first use.
    override val taskRunner: TaskScheduler
        get() = synchronized(TaskSchedulerHolder::class.java) {
            // The null check and the assignment run under one lock on the holder's class. Two
            // tasks that reach this at once therefore get the same scheduler, provided every other
            // writer of TaskSchedulerHolder.instance takes the same lock.
            TaskSchedulerHolder.instance ?: TaskScheduler().also { TaskSchedulerHolder.instance = it }
        }

    /**
     * Besides logging, this resets the stored timestamp to "0". On the next parse, firstSync
     * becomes true, and the same-timestamp skip cannot fire, because it requires a non-zero stored
     * value. For example, stored "1234" becomes "0", and a later payload carrying 1234 is applied
     * in full instead of being ignored.
     */
    override fun handleFailure() {
        Logger.e(
            Pair.create("CugSettingsRareTask", "onDefense"),
            "SIP|CUG_SETTINGS_RARE",
            "Defense mechanism launched, may an error occurred in the download " +
                    "of the attachment file related to the CUG Rare (404 or 403 error)!"
        )
        PreferenceStore.getPreferences(context).putString("CugSettingsRareTimestamp", "0")
    }

    /**
     * Works in four phases. First, it snapshots the local contact and stored flags. Second, it
     * applies keys that bypass the timestamp check and then the check itself. Third, one pass over
     * every entry stores values and raises change flags, followed by the ambient listening,
     * emergency alert and emergency call helpers. Fourth, it sends listener notifications,
     * rebuilds the subscriber record, applies the geolocation wake-up and KMS keys, and finally
     * saves the timestamp. Casts such as "as Boolean" throw on a null or wrongly typed value,
     * which ends the run with no timestamp saved.
     */
    fun parseCugSettingsRare(ctx: Context, bodyMap: Map<String, Any?>?) {
        // A null map stores nothing and leaves the timestamp as it was. An empty but non-null map
        // gets past this check and still runs every unconditional step: the emergency helpers
        // receive false and null, the subscriber record is rewritten from old values, and the
        // completion flags are set.
        if (bodyMap == null) {
            Logger.w(
                Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                "SIP|CUG_SETTINGS_RARE",
                "bodyMap is empty"
            )
            return
        }
        Logger.d(
            Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
            "SIP|CUG_SETTINGS_RARE",
            "start Update Organisation Settings"
        )
        // The contact may be null, for example before the local user has been stored. The
        // companion getters then fall back to null, "" or 0. These old values are taken before
        // anything is written. They serve both as the baseline for change detection and as the
        // values kept when a key is absent.
        val contactItem = ContactDataProvider.getLocalUserContact(context)
        val oldFirstName = getFirstName(contactItem)
        val oldLastName = getLastName(contactItem)
        val oldEmail = getEmail(contactItem)
        val oldPosition = getPosition(contactItem)
        val oldIsGuest = isGuest(contactItem)
        val oldAlias = getAlias(contactItem)
        val oldPriority = getPriority(contactItem)
        // Defaults to "0" when no timestamp has ever been stored, so a first run counts as a first
        // sync.
        val oldCugRareTimeStamp =
            PreferenceStore.getPreferences(ctx).getString("CugSettingsRareTimestamp", "0")
        firstSync = (oldCugRareTimeStamp == "0")
        // Applied before the timestamp check, so this key, and the MapServer key below, take
        // effect even when the rest of the payload is ignored as already seen.
        if (bodyMap.containsKey("AllowPinConversation")) {
            val allowPinConversation = bodyMap["AllowPinConversation"] as Boolean
            PreferenceStore.getPreferences(context).putBoolean(
                "AllowPinConversation",
                allowPinConversation
            )
        }
        if (bodyMap.containsKey("MapServer")) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                "SIP|CUG_SETTINGS_RARE",
                "MAP_SERVER"
            )
            // Stays "" when the value is null or the cast fails. In both cases "" is stored as
            // map_server and updateMapServerConfiguration is still called, so a bad or null
            // configuration replaces the stored one.
            var mapServerContent: String? = ""
            if (bodyMap["MapServer"] != null) {
                try {
                    val mapServerConfiguration = bodyMap["MapServer"] as Map<*, *>?
                    val gsonBuilderHelper = GsonBuilderHelper()
                    gsonBuilderHelper.serializeNulls = true
                    mapServerContent = gsonBuilderHelper.create().toJson(mapServerConfiguration)
                    Logger.d(
                        Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                        "CONFIGURATION",
                        "MAP_SERVER ***, mapServerConfigurationContent = $mapServerContent"
                    )
                } catch (e: ClassCastException) {
                    Logger.e(
                        Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                        "CONFIGURATION", e,
                        "Cannot cast MAP_SERVER to Map"
                    )
                }
            }
            PreferenceStore.getPreferences(context).putString("map_server", mapServerContent)
            GeolocationManager.updateMapServerConfiguration(context)
        }
        // Stays "" when the payload has no CugTimestamp. Later, both setCugTimestamp and the final
        // timestamp save are skipped for a blank value, so the stored timestamp is left unchanged.
        var newCugRareTimeStamp: String? = ""
        if (bodyMap.containsKey("CugTimestamp")) {
            newCugRareTimeStamp = bodyMap["CugTimestamp"] as String?
            if (!StringUtil.isBlank(oldCugRareTimeStamp) && !StringUtil.isBlank(newCugRareTimeStamp)) {
                // parseLong throws NumberFormatException on text that is not a plain integer. That
                // exception leaves this method before any later step, including the timestamp
                // save.
                val oldCugRareTimeStampValue = java.lang.Long.parseLong(oldCugRareTimeStamp)
                val newCugRareTimeStampValue = java.lang.Long.parseLong(newCugRareTimeStamp)
                // A stored value of 0 never causes a skip, which lets a first sync or a run after
                // handleFailure go through. For example, stored 1234 with payload 1234 returns
                // here, after only AllowPinConversation and MapServer have been applied. Payload
                // 1235 carries on. The early return also skips is_cug_rare_completed, first_cug
                // and the timestamp save.
                if (oldCugRareTimeStampValue != 0L && oldCugRareTimeStampValue == newCugRareTimeStampValue) {
                    Logger.d(
                        Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                        "SIP|CUG_SETTINGS_RARE",
                        "ignore settings rare task : [newCugRareTimeStamp : "
                                + newCugRareTimeStamp
                                + ", oldCugRareTimeStampValue : "
                                + oldCugRareTimeStampValue +
                                "]"
                    )
                    Logger.i(
                        Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                        "SIP|CUG_SETTINGS_RARE",
                        "ignore settings rare task since it is the same timestamp"
                    )
                    return
                }
            }
        }
        // Kept under the lower-case key allowMuteConversation, so the comparison reads that key
        // and not the payload's spelling. The messaging dispatch fires only when the value differs
        // from the stored one, while the log line is written either way.
        if (bodyMap.containsKey("AllowMuteConversation")) {
            val newAllowMuteConversationSettings = bodyMap["AllowMuteConversation"] as Boolean
            val oldAllowMuteConversationSettings =
                PreferenceStore.getPreferences(ctx).getBoolean("allowMuteConversation", false)
            if (newAllowMuteConversationSettings != oldAllowMuteConversationSettings) {
                PreferenceStore.getPreferences(context).putBoolean(
                    "allowMuteConversation", newAllowMuteConversationSettings
                )
                MessagingManager.dispatch(
                    MessagingSettingsChanged(
                        newAllowMuteConversationSettings, "conversation.mute.feature.changed"
                    )
                )
            }
            Logger.d(
                Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                "SIP|CUG_SETTINGS_RARE",
                "oldAllowMuteUnMuteConversation = "
                        + oldAllowMuteConversationSettings
                        + ", newAllowMuteUnMuteConversation = "
                        + newAllowMuteConversationSettings
            )
        }
        // Reads a two-level structure, ApiKeys, then Android, then two string entries. A missing
        // inner entry is stored as null under its preference key rather than being skipped. An
        // absent ApiKeys or Android level leaves both stored keys untouched.
        if (bodyMap.containsKey("ApiKeys")) {
            @Suppress("UNCHECKED_CAST")
            val apiKeysMap = bodyMap["ApiKeys"] as Map<String, Any?>?
            if (apiKeysMap != null && apiKeysMap.containsKey("Android")) {
                @Suppress("UNCHECKED_CAST")
                val androidApiKeysMap = apiKeysMap["Android"] as Map<String, Any?>?
                if (androidApiKeysMap != null) {
                    val googleStaticMapsApiKey = androidApiKeysMap["GoogleStaticMaps"] as String?
                    val embedlyApiKey = androidApiKeysMap["Embedly"] as String?
                    PreferenceStore.getPreferences(ctx)
                        .putString("google_static_map_api_key", googleStaticMapsApiKey)
                    PreferenceStore.getPreferences(ctx)
                        .putString("embedly_api_key", embedlyApiKey)
                }
            }
        }
        // Numbers arrive as Double and are truncated to Int, so 2.0 becomes 2. When the key is
        // absent, the contact's availability is used, or a preference value if there is no
        // contact.
        val newUserAvailability = if (bodyMap.containsKey("GeolocationUserAvailability")) {
            (bodyMap["GeolocationUserAvailability"] as Double).toInt()
        } else getUserAvailability(contactItem)
        // Null when absent. Further down, a blank msisdn makes the subscriber's msisdn fall back
        // to the account user name.
        val msisdn = if (bodyMap.containsKey("Msisdn")) {
            bodyMap["Msisdn"] as String?
        } else null
        // For these profile fields, a present key holding null yields null, while an absent key
        // keeps the old contact value. So a payload can clear a field only by sending the key with
        // an empty value.
        val newFirstName = if (bodyMap.containsKey("FirstName")) {
            bodyMap["FirstName"] as String?
        } else oldFirstName
        val newLastName = if (bodyMap.containsKey("LastName")) {
            bodyMap["LastName"] as String?
        } else oldLastName
        val newEmail = if (bodyMap.containsKey("Email")) {
            bodyMap["Email"] as String?
        } else oldEmail
        val newPosition = if (bodyMap.containsKey("Position")) {
            bodyMap["Position"] as String?
        } else oldPosition
        val newIsGuest: Boolean = if (bodyMap.containsKey("IsGuest")) {
            bodyMap["IsGuest"] as Boolean
        } else oldIsGuest
        // Written unconditionally and before the comparison below. oldIsGuest was read earlier,
        // and the companion isGuest prefers this same preference, so from the second run on, the
        // old value comes from here and not from the contact.
        PreferenceStore.getPreferences(ctx).putBoolean("is_guest", newIsGuest)
        if (oldIsGuest != newIsGuest) {
            // The cached guest state is dropped only when the flag actually changed, leaving it in
            // place when a run repeats the same value.
            AccountManager.isGuestCache = null
        }
        // Null when absent, and passed to setType as it is. Unlike the name fields, an absent Type
        // does not keep any earlier value.
        val newType = if (bodyMap.containsKey("Type")) {
            bodyMap["Type"] as String?
        } else {
            null
        }
        val isOrganizationLogoNeedToUpdate =
            PreferenceStore.getPreferences(ctx).getBoolean("OrganizationLogoNeedToUpdate", false)
        // Read once, before the loop. The AllowOrganizationLockChange branch may set first_login
        // to false in preferences, but this local value stays true for the rest of the run. Every
        // first-login gate below therefore still suppresses its notification in that run.
        val isFirstLogin = PreferenceStore.getPreferences(ctx).getBoolean("first_login", true)

        // If organization logo updated flag is true, then don't check again the time stamp
        if (!isOrganizationLogoNeedToUpdate) {
            // If key exists in the parameters and its value is newer than the last logo timestamp, then update organization logo
            if (bodyMap.containsKey("OrganizationLogoTimestamp")) {
                // The payload timestamp arrives as Double and is truncated. For example, stored
                // 100 with payload 150.0 gives 150, which is greater than 100, so the update flag
                // is set. The stored logo timestamp is not advanced here.
                if (PreferenceStore.getPreferences(ctx).getLong("OrganizationLogoTimestamp", 0L) <
                    (bodyMap["OrganizationLogoTimestamp"] as Double).toLong()
                ) {
                    PreferenceStore.getPreferences(ctx).putBoolean("OrganizationLogoNeedToUpdate", true)
                }
            }
        }

        // These snapshots are taken before the loop because the generic put further down
        // overwrites many of the same keys while the loop runs. Branches that run after that put
        // compare against these values instead of re-reading preferences. Most default to false,
        // but AllowDirectMode and AllowCellularCall default to true.
        val oldAllowVoIP =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowVoip", false)
        val oldAllowAudioConference =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowAudioConference", false)
        val oldAllowWalkieTalkie =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowWalkieTalkie", false)
        val oldAllowDirectMode =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowDirectMode", true)
        val oldAllowVideoCallVoip =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowVoipVideo", false)
        val oldAllowCallToOutCallee =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowCallOut", false)
        val oldIsVideoStreamingAllowed =
            PreferenceStore.getPreferences(ctx).getBoolean("ShareVideoStreaming", false)
        val oldIsVideoStreamingToDispatchersAllowed =
            PreferenceStore.getPreferences(ctx).getBoolean("VideoStreamingToDispatchers", false)
        val oldMyBusines =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowMyBusiness", false)
        val multiChannels =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowMultiChannels", false)
        val oldIsDispatcher =
            PreferenceStore.getPreferences(ctx).getBoolean("IsDispatcher", false)
        // When nothing is stored yet, the defaults are 2 and 0. A first payload carrying 2.0 and
        // 0.0 therefore raises no change flag for these two settings.
        val oldProcAutoSaveInterval =
            PreferenceStore.getPreferences(ctx).getLong("ProcAutoSaveInterval", 2L)
        val oldAndroidMapProvider =
            PreferenceStore.getPreferences(ctx).getLong("AndroidMapProvider", 0L)
        val oldgeolocationGpsOnly =
            PreferenceStore.getPreferences(ctx).getBoolean("GeolocationGpsOnly", false)
        val messageRequiresAck =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowMessageRequiresAck", false)
        val alwaysConnected =
            PreferenceStore.getPreferences(ctx).getBoolean("VoipAlwaysConnected", false)
        val oldCloudStorageRetention =
            PreferenceStore.getPreferences(ctx).getLong("CloudStorageProcessRetentionInterval", 0L)
        val oldCloudStorageGracePeriod =
            PreferenceStore.getPreferences(ctx).getLong("CloudStorageProcessGracePeriod", 0L)
        // The default comes from AppResources, so with nothing stored, a payload equal to that
        // default is not treated as a change.
        val oldReadReceiptStatus =
            PreferenceStore.getPreferences(ctx).getBoolean(
                "ReadReceiptStatus",
                AppResources.DEFAULT_READ_RECEIPT_STATUS
            )
        Logger.d(
            Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
            "SIP|CUG_SETTINGS_RARE",
            "oldReadReceiptStatus = $oldReadReceiptStatus"
        )
        val oldBeaconService =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowBeaconService", false)
        Logger.d(
            Pair("OperationalStatusProvider", "isOperationalStatusAllowed"),
            "OPERATIONAL_STATUS",
            "is operational status allowed or not from prefs"
        )
        Logger.d(
            Pair.create("OperationalStatusPrefHelper", "isOperationalStatusAllowed"),
            "OPERATIONAL_STATUS",
            "is operational status allowed or not from prefs"
        )
        // This flag is read through PreferenceProvider without a context, unlike the neighbouring
        // reads through PreferenceStore.getPreferences(ctx).
        val oldIsOperationalStatusAllowed =
            PreferenceProvider.getPreferences().getBoolean("AllowOperationalStatus", false)
        val oldIsRoleIconsAllowed =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowRoleIcon", false)
        val oldIsCellularCallAllowed =
            PreferenceStore.getPreferences(ctx).getBoolean("AllowCellularCall", true)
        val oldDefaultFilterForAllUsers =
            PreferenceStore.getPreferences(ctx).getBoolean("DefaultFilterForAllUsers", false)
        // Built from the payload before the loop writes anything, and handed to
        // handleGeolocationStatusChange after the listener checks near the end.
        val voipFeatureSettings = GeolocationStatus(ctx, bodyMap)
        // Collects one integer code for each changed feature, added in the order the map yields
        // its keys. The audio conference code can also be added after the loop. The list is sent
        // only when the run is not a first login.
        val newVoipFeatureActivation = ArrayList<Int>()
        // When the payload omits AllowVideoConference, video conferencing follows AllowVoipVideo.
        // For example, stored conferencing false with AllowVoipVideo true dispatches
        // VideoConferencingAllowedChanges(true) and stores true. When AllowVideoConference is
        // present, its own branch in the loop handles it instead.
        if (!bodyMap.containsKey("AllowVideoConference")) {
            Logger.d(
                Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                "SIP|CUG_SETTINGS_RARE",
                "ALLOW_VIDEO_CONFERENCING not found"
            )
            if (bodyMap.containsKey("AllowVoipVideo")) {
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "ALLOW_VOIP_VIDEO exist"
                )
                val oldAllowVideoConferencing =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowVideoConference", false)
                val allowVideoCallVoip = bodyMap["AllowVoipVideo"] as Boolean
                if (oldAllowVideoConferencing != allowVideoCallVoip) {
                    CallManager.dispatch(VoIPFeatureChanges.VideoConferencingAllowedChanges(allowVideoCallVoip))
                }
                PreferenceStore.getPreferences(ctx).putBoolean("AllowVideoConference", allowVideoCallVoip)
            }
        }
        // Every flag and collected value starts cleared. The loop only raises flags and fills
        // values, and the listener block after the loop reads them. A key absent from the payload
        // therefore never triggers its notification.
        var cloudStorageSettings: Map<*, *>? = null
        var isAudioConferenceInBodyMapped = false
        var isVoipFeatureChanged = false
        var isAudioConferenceProcChanged = false
        var shouldGeolocationTrackingRulesChanged = false
        var shouldActiveGeolocationTrackingRuleChanged = false
        var shouldAllowGeolocationTrackingRulesChanged = false
        var shouldCanChangeGeolocationTrackingRuleChanged = false
        var shouldAndroidMapProviderChanged = false
        var shouldProcessAutoCompletionChanged = false
        var shouldMyBusinessChanged = false
        var shouldIsDispatcherChanged = false
        var shouldMultiChannelsAllowedChanged = false
        var shouldProcAutoSaveChanged = false
        var shouldAllowMessageReqursAck = false
        var valviRoParamsChanged = false
        var valviRoStatusChanged = false
        var isAlwaysConnectedChanged = false
        var shouldCloudStorageRetentionChanged = false
        var shouldReadReceiptStatusChanged = false
        var shouldBeaconServiceChanged = false
        var isOperationalStatusChanged = false
        var isOperationalStatusModeAllowed = false
        var isOperationalStatusListChanged = false
        var shouldRoleIconChanged = false
        var isRoleIconsAllowed = false
        var callTransferSettingsChanged = false
        var newAllowCallTransfer = false
        var shouldAppVersionNotificationChanged = false
        var shouldDisplayDisconnectedUsers = false
        var newAllowDisplayDisconnectedUsersFromCug = false
        var shouldCallForwardingChanged = false
        var shouldVirailityChanged = false
        var shouldAllowChannelRenvaVelChanged = false
        var shouldAllowRenvaVelChanged = false
        var shouldAllowLiveReplayChanged = false
        var shouldSendBySmsEnabledChanged = false
        var shouldSendByEmailEnabledChanged = false
        var shouldAutomaticDisconnectIntervalChanged = false
        var isAllowAliasChanged = false
        var isAllowAliasModificationChanged = false
        var shouldVoiceMailStatusChanged = false
        var shouldUserAvailabilityChanged = false
        // Starts as the contact's priority, or 0 without a contact. It changes only if Priority or
        // WTSupervisoryLevel is present, and it ends in setWTSupervisoryLevel and in the change
        // test for the subscriber notification.
        var priorityMember = oldPriority
        var isValviroFeatureChanged = false
        var alertSubscriberNames: Map<*, *>? = null
        var alertGroupNames: Map<*, *>? = null
        var valviRoJson: String? = null
        val listener = settingsListener
        // Each entry is tested against every branch in turn, so one key can be handled by its own
        // branch and by the generic put. Branches placed before the generic put still see the
        // stored value from before this entry. Branches placed after it must rely on the pre-loop
        // snapshots.
        for (entry in bodyMap.entries) {
            val key = entry.key
            Logger.d(
                Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                "SIP|CUG_SETTINGS_RARE",
                "BodyMap key = $key"
            )
            // This key is not excluded from the generic put below, so the same value is written a
            // second time there.
            if (key == "EveryoneMessageDeletionScope") {
                val everyMessageDeletionScope = bodyMap[key] as String?
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "everyMessageDeletionScope = $everyMessageDeletionScope"
                )
                PreferenceStore.getPreferences(ctx).putString(
                    "EveryoneMessageDeletionScope", everyMessageDeletionScope
                )
            }
            // On a first login, this only clears first_login. The generic put below still stores
            // the new value, and no feature-flag dispatch is sent. On later runs, a changed value
            // is stored and dispatched. For example, stored false with payload true on a later run
            // calls dispatchFeatureFlagChanged(true).
            if (key == "AllowOrganizationLockChange") {
                val oldflag = PreferenceStore.getPreferences(ctx).getBoolean(key, false)
                val newflag = bodyMap[key] as Boolean
                if (isFirstLogin) {
                    PreferenceStore.getPreferences(ctx).putBoolean("first_login", false)
                } else if (newflag != oldflag) {
                    PreferenceStore.getPreferences(ctx).put(key, bodyMap[key])
                    if (listener != null) {
                        listener.dispatchFeatureFlagChanged(newflag)
                    }
                }
            }
            // Only raises the flag. The value itself is written by the generic put further down,
            // after this comparison has read the old one. The CanChangeGeolocationTrackingRule
            // branch that follows works the same way.
            if (key == "AllowGeolocationTrackingRules") {
                val oldShouldGeolocationTrackingRulesChanged =
                    PreferenceStore.getPreferences(ctx).getBoolean(key, false)
                val newShouldGeolocationTrackingRulesChanged = bodyMap[key] as Boolean
                if (newShouldGeolocationTrackingRulesChanged != oldShouldGeolocationTrackingRulesChanged) {
                    shouldAllowGeolocationTrackingRulesChanged = true
                }
            }
            if (key == "CanChangeGeolocationTrackingRule") {
                val oldCanChangeGeolocationTrackingRuleChanged =
                    PreferenceStore.getPreferences(ctx).getBoolean(key, false)
                val newCanChangeGeolocationTrackingRuleChanged = bodyMap[key] as Boolean
                if (newCanChangeGeolocationTrackingRuleChanged != oldCanChangeGeolocationTrackingRuleChanged) {
                    shouldCanChangeGeolocationTrackingRuleChanged = true
                }
            }
            // The stored default is true here, so with nothing stored, only a payload of false
            // counts as a change. The cast runs before the preference read and throws on a
            // non-Boolean value.
            if (key == "ProcessAutocompletion" && bodyMap[key] as Boolean != PreferenceStore.getPreferences(ctx)
                    .getBoolean("ProcessAutocompletion", true)
            ) {
                shouldProcessAutoCompletionChanged = true
            }
            // The allowed event is dispatched every time the key is present, whether or not the
            // value changed. Only a real change sets isValviroFeatureChanged, and only a change to
            // false resets the angle references.
            if (key == "AllowValviRo") {
                val oldIsValviRoAllowed = ValviRoSettings.isValviRoAllowed()
                val isValviRoAllowed = bodyMap[key] as Boolean
                ValviRoAccessController.dispatch(
                    ValviRoProtectionEvent.ValviRoProtectionFeaturesAllowed(
                        isValviRoAllowed,
                        "lone.worker.protection.feature.allowed"
                    )
                )
                if (oldIsValviRoAllowed != isValviRoAllowed) {
                    if (!isValviRoAllowed) {
                        InternalValviRoManager.resetAngleReferences()
                    }
                    isValviroFeatureChanged = true
                }
            }
            // The value arrives as a string and is parsed to a Long. A blank or null value stores
            // nothing here, and non-numeric text throws NumberFormatException.
            if (key == "ContactDetailsCacheLifetime") {
                val contactDetailsCacheLifetime = bodyMap[key] as String?
                if (!StringUtil.isBlank(contactDetailsCacheLifetime)) {
                    PreferenceStore.getPreferences(context).putLong(
                        "ContactDetailsCacheLifetime",
                        java.lang.Long.parseLong(contactDetailsCacheLifetime)
                    )
                }
            }
            // The value arrives as a Double and is truncated before being compared with the stored
            // status. Only the flag is set here, and the value is stored by the generic put.
            if (key == "ValviRoStatus") {
                if (ValviRoSettings.getValviRoStatus() != (bodyMap[key] as Double).toLong()) {
                    valviRoStatusChanged = true
                }
            }
            // The old value comes from AccountSettingsNotifier rather than a direct preference
            // read. It is stored, and the flag raised, only on a change, and the resulting
            // dispatch is withheld on a first login.
            if (key == "AllowAlias") {
                val oldAllowAlias = AccountSettingsNotifier.isAliasAllowed(ctx)
                val newAllowAlias = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "newAllowAlias = $newAllowAlias , oldAllowAlias = $oldAllowAlias"
                )
                if (oldAllowAlias != newAllowAlias) {
                    PreferenceStore.getPreferences(ctx).put(key, newAllowAlias)
                    isAllowAliasChanged = true
                }
            }
            if (key == "AllowAliasModificationsFromClient") {
                val oldAllowAliasModification =
                    AccountSettingsNotifier.isAliasModificationAllowedFromClient(ctx)
                val newAllowAliasModification = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "newAllowAliasModification = $newAllowAliasModification"
                )
                if (oldAllowAliasModification != newAllowAliasModification) {
                    PreferenceStore.getPreferences(ctx).put(key, newAllowAliasModification)
                    isAllowAliasModificationChanged = true
                }
            }
            // Compares the stored enum's ordinal with the payload number. For example, ordinal 1
            // against 2.0, which becomes 2, is a change, so 2 is stored. It raises the same flag
            // as AllowAliasModificationsFromClient, so either key leads to one
            // dispatchUserCustomAliasSettingsFeatureChanged call.
            if (key == "AliasStatus") {
                val oldAliasStatusSetting = app.account.AccountManager.getAliasStatus()
                val newAliasStatus = (bodyMap[key] as Double).toLong()
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "newAliasStatus = $newAliasStatus"
                )
                if (oldAliasStatusSetting.ordinal.toLong() != newAliasStatus) {
                    PreferenceStore.getPreferences(ctx).putLong(key, newAliasStatus)
                    isAllowAliasModificationChanged = true
                }
            }
            // The forwarding event is dispatched whenever the key is present, even with an
            // unchanged value. The stored value and the shared call-forwarding flag change only
            // when the value differs.
            if (key == "AllowCallForwarding") {
                val oldAllowCallForwardingSettings =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowCallForwarding", false)
                val newAllowCallForwardingSettings = bodyMap[key] as Boolean
                CallManager.dispatch(
                    VoIPFeatureChanges.CallForwardingFeatureChanges(newAllowCallForwardingSettings)
                )
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "newAllowCallForward = $newAllowCallForwardingSettings"
                )
                if (oldAllowCallForwardingSettings != newAllowCallForwardingSettings) {
                    PreferenceStore.getPreferences(ctx).put(key, newAllowCallForwardingSettings)
                    shouldCallForwardingChanged = true
                }
            }
            // Unlike AllowCallForwarding, this event is dispatched only when the value differs
            // from the stored one, and it does not raise the shared call-forwarding flag.
            if (key == "CanChangeCallForwardingSettings") {
                val oldAllowCallForwardingSettings =
                    PreferenceStore.getPreferences(ctx).getBoolean("CanChangeCallForwardingSettings", false)
                val newAllowCallForwardingSettings = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "ALLOW_CHANGE_CALL_FORWARDING_SETTINGS = $newAllowCallForwardingSettings"
                )
                if (oldAllowCallForwardingSettings != newAllowCallForwardingSettings) {
                    PreferenceStore.getPreferences(ctx).put(key, newAllowCallForwardingSettings)
                    CallManager.dispatch(
                        VoIPFeatureChanges.CallForwardingSettingsModificationFeatureChanges(
                            newAllowCallForwardingSettings
                        )
                    )
                }
            }
            // The list is serialized to JSON text and compared with the stored text, ignoring
            // surrounding whitespace. This key is excluded from the generic put, so it is stored
            // only here and only on a change. A null list is serialized and compared like any
            // other value.
            if (key == "CallForwardingSettings") {
                val currentCallForwardJsonContent =
                    PreferenceStore.getPreferences(ctx).getString("CallForwardingSettings", "")
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldCallForwardJsonContent = $currentCallForwardJsonContent"
                )
                val callForwardJson = bodyMap[key] as ArrayList<*>?
                val newCallForwardJsonContent = JsonSerializer().toJson(callForwardJson)
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "newCallForwardJsonContent = $newCallForwardJsonContent"
                )
                if (!StringUtil.equalsTrimmed(currentCallForwardJsonContent, newCallForwardJsonContent)) {
                    PreferenceStore.getPreferences(ctx).put(key, newCallForwardJsonContent)
                    shouldCallForwardingChanged = true
                }
            }
            // Same serialize-and-compare rule as CallForwardingSettings. A change raises the same
            // flag, so all forwarding keys together produce at most one
            // dispatchCallForwardingSettingsChanged call.
            if (key == "CallForwardingDefaultProfileSettings") {
                val defaultCallForwardProfileJson = bodyMap[key] as List<*>?
                val currentDefaultProfileJsonContent =
                    PreferenceStore.getPreferences(ctx).getString("CallForwardingDefaultProfileSettings", "")
                val newCallForwardJsonContent = JsonSerializer().toJson(defaultCallForwardProfileJson)
                if (!StringUtil.equalsTrimmed(currentDefaultProfileJsonContent, newCallForwardJsonContent)) {
                    PreferenceStore.getPreferences(ctx).put(key, newCallForwardJsonContent)
                    shouldCallForwardingChanged = true
                }
            }
            // The payload number is truncated to Long. For example, stored 0 with 1.0 gives 1, a
            // change that is stored and flagged.
            if (key == "CallForwardingType") {
                val currentForwardType =
                    PreferenceStore.getPreferences(ctx).getLong("CallForwardingType", 0L)
                val newForwardType = (bodyMap[key] as Double).toLong()
                if (currentForwardType != newForwardType) {
                    PreferenceStore.getPreferences(ctx).put(key, newForwardType)
                    shouldCallForwardingChanged = true
                }
            }
            // On a status change, the listener gets the new status with the current tail time
            // value, converted to Double, and CallManager gets a TailTimeChanges event. Without a
            // change, only the log line is written.
            if (key == "AllowChannelsTailTime") {
                val oldChannelTailTimeStatus =
                    ValueMappers.getBooleanSetting(ctx, "AllowChannelsTailTime", false)
                val newChannelTailTimeStatus = bodyMap["AllowChannelsTailTime"] as Boolean
                val oldTailTimeValue =
                    STWCallManager.getInstance().getChannelTailTimeValue(ctx)
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldChannelTailTimeStatus = " + oldChannelTailTimeStatus +
                            " - newChannelTailTimeStatus = " + newChannelTailTimeStatus +
                            " - channelTailTimeValue = " + oldTailTimeValue
                )
                if (listener != null && oldChannelTailTimeStatus != newChannelTailTimeStatus) {
                    listener.dispatchChannelTailTimeChanged(newChannelTailTimeStatus, oldTailTimeValue.toDouble())
                    CallManager.dispatch(VoIPFeatureChanges.TailTimeChanges(newChannelTailTimeStatus))
                }
            }
            // On a value change, the listener gets the stored status, not any new status from this
            // payload, together with the new value. For example, 3.0 becomes 3 and is sent as 3.0.
            // The value itself is stored by the generic put.
            if (key == "ChannelsTailTime") {
                val oldChannelTailTimeStatus =
                    ValueMappers.getBooleanSetting(ctx, "AllowChannelsTailTime", false)
                val oldChannelTailTimeValue =
                    STWCallManager.getInstance().getChannelTailTimeValue(ctx)
                val newChannelTailTimeValue = (bodyMap["ChannelsTailTime"] as Double).toLong()
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "isChannelTailTimeAllowed = " + oldChannelTailTimeStatus +
                            " - newChannelTailTimeValue = " + newChannelTailTimeValue +
                            " - oldChannelTailTimeValue = " + oldChannelTailTimeValue
                )
                if (listener != null && oldChannelTailTimeValue != newChannelTailTimeValue) {
                    listener.dispatchChannelTailTimeChanged(oldChannelTailTimeStatus, newChannelTailTimeValue.toDouble())
                }
            }
            // The stored default is true. The new value is kept outside the loop because
            // dispatchCallTransferChanged needs it after the loop.
            if (key == "AllowCallTransfer") {
                val oldCallTransfer = ValueMappers.getBooleanSetting(ctx, "AllowCallTransfer", true)
                newAllowCallTransfer = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldAllowCallTransfer = $oldCallTransfer - newAllowCallTransfer = $newAllowCallTransfer"
                )
                if (oldCallTransfer != newAllowCallTransfer) {
                    callTransferSettingsChanged = true
                }
            }
            // Compared against the value from AccountSettingsNotifier. Both the new value and the
            // flag are kept for the two dispatches after the loop.
            if (key == "DisplaySubscriberAsDisconnectedWhenNotReachable") {
                val oldDefaultDisplayDisconnectedUsers =
                    AccountSettingsNotifier.getInstance().getDisplayDisconnectedUsers(ctx)
                newAllowDisplayDisconnectedUsersFromCug = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldDisplayDisonnectedUsers = $oldDefaultDisplayDisconnectedUsers" +
                            ", newAllowDisplayDisconnectedUsers = $newAllowDisplayDisconnectedUsersFromCug"
                )
                shouldDisplayDisconnectedUsers =
                    if (oldDefaultDisplayDisconnectedUsers != newAllowDisplayDisconnectedUsersFromCug) true else false
            }
            // Only records whether the value changed. The dispatch after the loop reads the value
            // from the map again.
            if (key == "AllowVoicemail") {
                val oldAllowVoiceMail = STWCallManager.getInstance().isVoiceMailAllowed(ctx)
                val newAllowVoiceMail = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "newAllowVoiceMail = $newAllowVoiceMail"
                )
                shouldVoiceMailStatusChanged = oldAllowVoiceMail != newAllowVoiceMail
            }
            // Keys in this list are written by their own branches, used after the loop, handed to
            // the emergency and ambient helpers, or read elsewhere. Every other key, including
            // ones this code does not recognise, is stored under its own name with its raw value.
            // Branches above that compare against preferences depend on running before this write.
            if (key != "GeolocationActivated" && key != "GeolocationDeviceStatus"
                && key != "AllowVoip" && key != "AllowWalkieTalkie" && key != "AllowVoipVideo"
                && key != "AllowCallOut" && key != "ShareVideoStreaming"
                && key != "VideoStreamingToDispatchers" && key != "GeolocationTrackingRules"
                && key != "ActiveGeolocationTrackingRule" && key != "ValviRoProfile"
                && key != "CloudStorageSettings" && key != "AllowEmergencyMessage"
                && key != "EmergencyMessageStatus" && key != "EmergencyMessageProfile"
                && key != "AllowEmergencyCall" && key != "EmergencyCallStatus"
                && key != "EmergencyCallProfile" && key != "Type" && key != "CloudStorageEnabled"
                && key != "CloudStorageProcessGracePeriod"
                && key != "CloudStorageProcessRetentionInterval" && key != "ReadReceiptStatus"
                && key != "NewAppVersionNotification" && key != "LatestApplication"
                && key != "AllowVirality" && key != "SmsEnabled" && key != "EmailEnabled"
                && key != "IsGuest" && key != "AutomaticDisconnectInterval"
                && key != "AllowAmbientListening" && key != "AmbientListeningStatus"
                && key != "AmbientListeningProfile" && key != "AllowRenvaVelRequest"
                && key != "AllowChannelRenvaVelRequest" && key != "KmsEnabled"
                && key != "OrganizationKmsSettings" && key != "AllowUserAvailability"
                && key != "AllowLiveReplay" && key != "AllowShareChannelLink"
                && key != "AllowMeetingRoom" && key != "AllowVideoConference"
                && key != "AllowEveryoneMessageDeletion"
                && key != "CallForwardingSettings"
            ) {
                PreferenceStore.getPreferences(ctx).put(key, bodyMap[key])
            }
            // A resync is requested only when cloud storage is on and was either off before or
            // this is a first sync. For example, old false and new true gives true. Old true and
            // new true gives true only when the stored timestamp was "0". New false always gives
            // false.
            if (key == "CloudStorageEnabled") {
                val oldCloudStorageEnabled = CloudStorageSettings.isCloudStorageEnabled()
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldCloudStorageEnabled = $oldCloudStorageEnabled"
                )
                val newCloudStorageEnabled = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "newCloudStorageEnabled = $newCloudStorageEnabled"
                )
                val needSynProcessAndOrConversationList: Boolean =
                    if (newCloudStorageEnabled) {
                        !oldCloudStorageEnabled || oldCugRareTimeStamp == "0"
                    } else {
                        false
                    }
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "needSynProcessAndOrConversationList = $needSynProcessAndOrConversationList"
                )
                PreferenceStore.getPreferences(ctx).put(key, newCloudStorageEnabled)
                PreferenceStore.getPreferences(ctx).put(
                    "needSyncProcessAndOrConversationLists",
                    needSynProcessAndOrConversationList
                )
            }
            // A blank or null value becomes "". A change needs one side non-blank and the two to
            // differ. For example, stored "" with null gives no change, and stored "A" with ""
            // gives a change. The normalised value is stored either way.
            if (key == "ActiveGeolocationTrackingRule") {
                val oldActiveGeolocationTrackingRule =
                    PreferenceStore.getPreferences(ctx).getString(key, "")
                var newActiveGeolocationTrackingRule = bodyMap[key] as String?
                if (StringUtil.isBlank(newActiveGeolocationTrackingRule)) {
                    newActiveGeolocationTrackingRule = ""
                }
                if (!StringUtil.isBlank(oldActiveGeolocationTrackingRule) && oldActiveGeolocationTrackingRule != newActiveGeolocationTrackingRule ||
                    !StringUtil.isBlank(newActiveGeolocationTrackingRule)
                    && newActiveGeolocationTrackingRule != oldActiveGeolocationTrackingRule
                ) {
                    shouldActiveGeolocationTrackingRuleChanged = true
                }
                PreferenceStore.getPreferences(ctx).put(key, newActiveGeolocationTrackingRule)
            }
            // The new rules are serialized to JSON and always stored. The exact text is compared,
            // with no trimming, so any difference in serialization counts as a change.
            if (key == "GeolocationTrackingRules") {
                val jsonSerializer = JsonSerializer()
                val oldGeolocationTrackingRules = PreferenceStore.getPreferences(ctx).getString(key, "")
                val newGeolocationTrackingRules = jsonSerializer.toJson(bodyMap[key])
                PreferenceStore.getPreferences(ctx).put(key, newGeolocationTrackingRules)
                if (newGeolocationTrackingRules != oldGeolocationTrackingRules) {
                    shouldGeolocationTrackingRulesChanged = true
                }
            }
            if (key == "ValviRoProfile") {
                val jsonSerializer = JsonSerializer()
                if (bodyMap[key] != null) {
                    valviRoJson = jsonSerializer.toJson(bodyMap[key])
                }
                // ValviRoProfile with a null value leaves valviRoJson null, which is treated
                // as a change.
                valviRoParamsChanged =
                    if (valviRoJson != null) ValviRoSettings.haveLWParamsChanged(
                        valviRoJson,
                        ctx
                    ) else true
            }
            // Kept only when non-null, and passed unchanged to dispatchValviRoChanged. That call
            // happens only if some lone worker flag was raised. AlertGroupNames below follows the
            // same rule.
            if (key == "AlertSubscriberNames" && bodyMap[key] != null) {
                alertSubscriberNames = bodyMap[key] as Map<*, *>?
            }
            if (key == "AlertGroupNames" && bodyMap[key] != null) {
                alertGroupNames = bodyMap[key] as Map<*, *>?
            }
            // Stored by this branch alone, as the key is excluded from the generic put. The
            // AllowAudioConference branch reads this preference, so it sees the payload value only
            // if AllowVoip was reached earlier in the iteration.
            if (key == "AllowVoip") {
                val newAllowVoIP = bodyMap[key] as Boolean
                PreferenceStore.getPreferences(ctx).put(key, newAllowVoIP)
                if (oldAllowVoIP != newAllowVoIP) {
                    // Notified with the rest of the settings
                    newVoipFeatureActivation.add(4)
                    isVoipFeatureChanged = true
                }
            }
            if (key == "AllowAudioConference") {
                var newAllowAudioConference = bodyMap[key] as Boolean
                // AllowVoip is read as stored at the moment this key is reached. If that is false,
                // audio conference is stored as false whatever the payload says.
                if (!PreferenceStore.getPreferences(ctx).getBoolean("AllowVoip", false)) {
                    newAllowAudioConference = false
                }
                PreferenceStore.getPreferences(ctx).put(key, newAllowAudioConference)
                if (oldAllowAudioConference != newAllowAudioConference) {
                    // Notified with the rest of the settings
                    newVoipFeatureActivation.add(128)
                    isAudioConferenceProcChanged = true
                }
                // Records that the key was seen, so the fallback after the loop does not overwrite
                // the value stored here.
                isAudioConferenceInBodyMapped = true
            }
            // This branch and the next four follow one pattern. Each stores the payload value and,
            // when it differs from the pre-loop snapshot, adds its own code to the list and raises
            // isVoipFeatureChanged.
            if (key == "ShareVideoStreaming") {
                val newIsVideoStreamingAllowed = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "ALLOW_SHARE_VIDEO_STREAMING"),
                    "SIP|CUG_SETTINGS_RARE",
                    "ALLOW_SHARE_VIDEO_STREAMING = $newIsVideoStreamingAllowed"
                )
                PreferenceStore.getPreferences(ctx).put(key, newIsVideoStreamingAllowed)
                if (oldIsVideoStreamingAllowed != newIsVideoStreamingAllowed) {
                    // Notified with the rest of the settings
                    newVoipFeatureActivation.add(8)
                    isVoipFeatureChanged = true
                }
            }
            if (key == "VideoStreamingToDispatchers") {
                val newIsVideoStreamingToDispatchersAllowed = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "ALLOW_VIDEO_STREAMING_TO_DISPATCHERS"),
                    "SIP|CUG_SETTINGS_RARE",
                    "ALLOW_VIDEO_STREAMING_TO_DISPATCHERS = $newIsVideoStreamingToDispatchersAllowed"
                )
                PreferenceStore.getPreferences(ctx).put(key, newIsVideoStreamingToDispatchersAllowed)
                if (oldIsVideoStreamingToDispatchersAllowed != newIsVideoStreamingToDispatchersAllowed) {
                    // Notified with the rest of the settings
                    newVoipFeatureActivation.add(256)
                    isVoipFeatureChanged = true
                }
            }
            if (key == "AllowWalkieTalkie") {
                val newAllowWalkieTalkie = bodyMap[key] as Boolean
                PreferenceStore.getPreferences(ctx).put(key, newAllowWalkieTalkie)
                if (oldAllowWalkieTalkie != newAllowWalkieTalkie) {
                    // Notified with the rest of the settings
                    newVoipFeatureActivation.add(2)
                    isVoipFeatureChanged = true
                }
            }

            if (key == "AllowDirectMode") {
                val newAllowDirectMode = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "ALLOW_DIRECT_MODE"),
                    "SIP|CUG_SETTINGS_RARE",
                    "newAllowDirectModeChange = $newAllowDirectMode"
                )
                PreferenceStore.getPreferences(ctx).put(key, newAllowDirectMode)

                if (oldAllowDirectMode != newAllowDirectMode) {
                    // Notified with the rest of the settings
                    newVoipFeatureActivation.add(512)
                    isVoipFeatureChanged = true
                }
            }

            // Excluded from the generic put, so this branch is its only writer. A change adds its
            // own code to the VoIP list.
            if (key == "AllowVoipVideo") {
                val allowVideo = bodyMap[key] as Boolean
                PreferenceStore.getPreferences(ctx).put(key, allowVideo)
                if (oldAllowVideoCallVoip != allowVideo) {
                    newVoipFeatureActivation.add(16)
                    isVoipFeatureChanged = true
                }
            }
            if (key == "AllowCallOut") {
                val allowCallOut = bodyMap[key] as Boolean
                PreferenceStore.getPreferences(ctx).put(key, allowCallOut)
                if (oldAllowCallToOutCallee != allowCallOut) {
                    // Notified with the rest of the settings
                    newVoipFeatureActivation.add(32)
                    isVoipFeatureChanged = true
                }
            }
            // Truncated from Double and compared with the pre-loop snapshot, because the generic
            // put has already overwritten the stored value in this same iteration.
            if (key == "AndroidMapProvider") {
                val newAndroidMapProvider = (bodyMap[key] as Double).toLong()
                Logger.i(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "newMapProviderChange$newAndroidMapProvider"
                )
                if (newAndroidMapProvider != oldAndroidMapProvider) {
                    shouldAndroidMapProviderChanged = true
                }
            }
            if (key == "AllowMyBusiness") {
                val newMyBusiness = bodyMap[key] as Boolean
                if (newMyBusiness != oldMyBusines) {
                    shouldMyBusinessChanged = true
                }
            }
            if (key == "AllowMultiChannels") {
                val newMuliChannels = bodyMap[key] as Boolean
                if (newMuliChannels != multiChannels) {
                    shouldMultiChannelsAllowedChanged = true
                }
            }
            // On a change, stores the flag and resets two availability caches straight away. The
            // listener dispatch after the loop reads the value from the map again.
            if (key == "IsDispatcher") {
                val newIsDispatcher = bodyMap[key] as Boolean
                Logger.i(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "User is dispatcher manager :$newIsDispatcher"
                )
                if (newIsDispatcher != oldIsDispatcher) {
                    PreferenceStore.getPreferences(ctx).putBoolean(key, newIsDispatcher)
                    InternalContactApi.resetLargeOrgNotificationFeaturesCache(ctx)
                    OperationalStatusSync.resetOperationalStatusAvailability()
                    shouldIsDispatcherChanged = true
                }
            }
            // Truncated and compared with the pre-loop snapshot. Only the flag is raised here, and
            // the value is stored by the generic put.
            if (key == "ProcAutoSaveInterval") {
                val newProcAutoSaveInterval = (bodyMap[key] as Double).toLong()
                if (newProcAutoSaveInterval != oldProcAutoSaveInterval) {
                    shouldProcAutoSaveChanged = true
                }
            }
            // The change is dispatched straight away, not after the loop, and is withheld on a
            // first login. With no change, only the log lines are written.
            if (key == "GeolocationGpsOnly") {
                val newgeolocationGpsOnly = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "new geolocation gps only value :$newgeolocationGpsOnly"
                )
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "old geolocation gps only value :$oldgeolocationGpsOnly"
                )
                if (newgeolocationGpsOnly != oldgeolocationGpsOnly) {
                    Logger.i(
                        Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                        "SIP|CUG_SETTINGS_RARE",
                        "ALLOW_GEOLOCATION_GPS_ONLY Changed to :$newgeolocationGpsOnly"
                    )
                    if (!isFirstLogin && listener != null) {
                        listener.dispatchGeolocationGpsOnlyChanged(newgeolocationGpsOnly)
                    }
                }
            }
            if (key == "AllowMessageRequiresAck") {
                val newRequiresAck = bodyMap[key] as Boolean
                if (newRequiresAck != messageRequiresAck) {
                    shouldAllowMessageReqursAck = true
                }
            }
            // Kept as it is. dispatchCloudStorageChanged is called after the loop whenever this is
            // non-null, with no comparison against stored settings.
            if (key == "CloudStorageSettings") {
                cloudStorageSettings = bodyMap["CloudStorageSettings"] as Map<*, *>?
            }
            // The always-connected event goes to CallManager every time the key is present. Only a
            // change against the snapshot raises the listener flag.
            if (key == "VoipAlwaysConnected") {
                val newAlwaysConnected = bodyMap[key] as Boolean
                CallManager.dispatch(VoIPFeatureChanges.AlwaysConnectedModeAllowedChanges(newAlwaysConnected))
                if (alwaysConnected != newAlwaysConnected) {
                    isAlwaysConnectedChanged = true
                }
            }
            // Retention and grace period are stored only on a change. Either change raises the
            // same flag, which leads to one dispatchFeatureFlagReset call.
            if (key == "CloudStorageProcessRetentionInterval") {
                val newCloudStorageRetention = (bodyMap[key] as Double).toLong()
                if (oldCloudStorageRetention != newCloudStorageRetention) {
                    Logger.d(
                        Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                        "SIP|CUG_SETTINGS_RARE",
                        "Retention changed OLD = $oldCloudStorageRetention, NEW = $newCloudStorageRetention"
                    )
                    PreferenceStore.getPreferences(ctx).putLong(key, newCloudStorageRetention)
                    shouldCloudStorageRetentionChanged = true
                } else {
                    Logger.d(
                        Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                        "SIP|CUG_SETTINGS_RARE",
                        "Retention NOT changed"
                    )
                }
            }
            if (key == "CloudStorageProcessGracePeriod") {
                val newGracePeriod = (bodyMap[key] as Double).toLong()
                if (oldCloudStorageGracePeriod != newGracePeriod) {
                    Logger.d(
                        Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                        "SIP|CUG_SETTINGS_RARE",
                        "Grace period changed OLD = $oldCloudStorageGracePeriod, NEW = $newGracePeriod"
                    )
                    PreferenceStore.getPreferences(ctx).putLong(key, newGracePeriod)
                    shouldCloudStorageRetentionChanged = true
                }
            }
            // Stored only on a change, compared with the snapshot whose default comes from
            // AppResources.
            if (key == "ReadReceiptStatus") {
                val newReadReceiptStatus = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "ReadReceiptStatus changed OLD = $oldReadReceiptStatus, NEW = $newReadReceiptStatus"
                )
                if (oldReadReceiptStatus != newReadReceiptStatus) {
                    PreferenceStore.getPreferences(ctx).putBoolean(key, newReadReceiptStatus)
                    shouldReadReceiptStatusChanged = true
                }
            }
            // The beacon event is dispatched each time the key is present. Only a change against
            // the snapshot triggers the listener call after the loop.
            if (key == "AllowBeaconService") {
                val beaconService = bodyMap[key] as Boolean
                GeolocationManager.dispatch(GeolocationEvents.BeaconFeatureChanged(beaconService))
                if (oldBeaconService != beaconService) {
                    shouldBeaconServiceChanged = true
                }
            }
            // The value is converted through its text, so 3.0 and the string "3" both give 3. When
            // both keys are present, the one iterated last decides the value. A null value throws
            // NumberFormatException.
            if (key == "Priority") {
                priorityMember = bodyMap["Priority"].toString().toDouble().toInt()
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "Priority Level = $priorityMember"
                )
            } else if (key == "WTSupervisoryLevel") {
                priorityMember = bodyMap["WTSupervisoryLevel"].toString().toDouble().toInt()
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "Supervisor Level = $priorityMember"
                )
            }
            // The new value is kept outside the loop so it can be passed to
            // dispatchOperationalStatusChanged when it differs from the stored value.
            if (key == "AllowOperationalStatus") {
                isOperationalStatusModeAllowed = bodyMap[key] as Boolean
                if (oldIsOperationalStatusAllowed != isOperationalStatusModeAllowed) {
                    isOperationalStatusChanged = true
                }
            }
            if (key == "DefaultFilterForAllUsers") {
                val newDefaultFilterForAllUsers = bodyMap[key] as Boolean
                if (oldDefaultFilterForAllUsers != newDefaultFilterForAllUsers) {
                    PreferenceStore.getPreferences(ctx).putBoolean(key, newDefaultFilterForAllUsers)
                }
            }
            // The database sync runs on a new IO coroutine, and this loop does not wait for it.
            // The list-changed flag is raised whenever the key is present, so the listener is
            // notified possibly before the sync has finished.
            if (key == "OperationalStatusList") {
                val operationalStatusList =
                    if (bodyMap[key] != null) bodyMap[key] as List<*>? else null
                kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch { OperationalStatusDbSync.synchronizeOperationalStatuses(operationalStatusList as List<Map<String, Any>>?) }
                isOperationalStatusListChanged = true
            }
            // The new value is kept for dispatchRoleIconChanged. The flag is raised only when it
            // differs from the snapshot.
            if (key == "AllowRoleIcon") {
                isRoleIconsAllowed = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "Allow role icon = $isRoleIconsAllowed"
                )
                if (oldIsRoleIconsAllowed != isRoleIconsAllowed) {
                    shouldRoleIconChanged = true
                }
            }
            // Compared with a snapshot that defaults to true. A change adds its own code to the
            // VoIP list.
            if (key == "AllowCellularCall") {
                val newIsCellularCallAllowed = bodyMap[key] as Boolean
                PreferenceStore.getPreferences(ctx).put(key, newIsCellularCallAllowed)
                if (oldIsCellularCallAllowed != newIsCellularCallAllowed) {
                    newVoipFeatureActivation.add(64)
                    isVoipFeatureChanged = true
                }
            }

            // With nothing stored, the build's NEW_APP_VERSION_NOTIFICATION value is the baseline
            // for the comparison.
            if (key == "NewAppVersionNotification") {
                val oldNewAppVersionNotification = PreferenceStore.getPreferences(ctx).getBoolean(
                    "NewAppVersionNotification", prefs.BuildConfig.NEW_APP_VERSION_NOTIFICATION
                )
                val newNewAppVersionNotificationValue = bodyMap[key] as Boolean
                if (oldNewAppVersionNotification != newNewAppVersionNotificationValue) {
                    shouldAppVersionNotificationChanged = true
                }
                PreferenceStore.getPreferences(ctx).put(key, newNewAppVersionNotificationValue)
            }

            // Any LatestApplication entry refreshes the application info and raises the
            // app-version flag, whether or not anything changed.
            if (key == "LatestApplication") {
                SdkEnvironment.refreshApplicationInfo(bodyMap[key] as Map<*, *>?)
                shouldAppVersionNotificationChanged = true
            }

            // This branch and the similar ones below read the old value, raise their flag on a
            // difference, and store the new value. These keys are excluded from the generic put,
            // so each branch is their only writer.
            if (key == "AllowVirality") {
                val oldInviteByApplication =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowVirality", false)
                val newInviteByApplication = bodyMap[key] as Boolean
                if (oldInviteByApplication != newInviteByApplication) {
                    shouldVirailityChanged = true
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, newInviteByApplication)
            }

            // The default when nothing is stored comes from a boolean app resource, so a first
            // payload equal to it raises no flag.
            if (key == "AllowUserAvailability") {
                val oldAllowUserAvailabilitySetting = PreferenceStore.getPreferences(ctx).getBoolean(
                    "AllowUserAvailability", ctx.resources.getBoolean(2131034131)
                )
                val newAllowUserAvailabilitySetting = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldAllowUserAvailability = $oldAllowUserAvailabilitySetting, newAllowUserAvailability = $newAllowUserAvailabilitySetting"
                )
                if (oldAllowUserAvailabilitySetting != newAllowUserAvailabilitySetting) {
                    shouldUserAvailabilityChanged = true
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, newAllowUserAvailabilitySetting)
            }
            // The shared channel link event goes to CallManager right away, and only on a change.
            if (key == "AllowShareChannelLink") {
                val oldIsSharedChannelLinkAllowed =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowShareChannelLink", false)
                val newIsSharedChannelLinkAllowed = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldIsSharedChannelLinkAllowed = $oldIsSharedChannelLinkAllowed, newIsSharedChannelLinkAllowed = $newIsSharedChannelLinkAllowed"
                )
                PreferenceStore.getPreferences(ctx).putBoolean(key, newIsSharedChannelLinkAllowed)
                if (oldIsSharedChannelLinkAllowed != newIsSharedChannelLinkAllowed) {
                    CallManager.dispatch(
                        VoIPFeatureChanges.SharedChannelViaLinkAllowedChanges(newIsSharedChannelLinkAllowed)
                    )
                }
            }
            // Sms and Email raise separate flags but share one dispatch after the loop, which
            // sends both stored values.
            if (key == "SmsEnabled") {
                val oldSendBySmsEnabled =
                    PreferenceStore.getPreferences(ctx).getBoolean("SmsEnabled", false)
                val newSendBySmsEnabled = bodyMap[key] as Boolean
                if (oldSendBySmsEnabled != newSendBySmsEnabled) {
                    shouldSendBySmsEnabledChanged = true
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, newSendBySmsEnabled)
            }
            if (key == "EmailEnabled") {
                val oldSendByEmailEnabled =
                    PreferenceStore.getPreferences(ctx).getBoolean("EmailEnabled", false)
                val newSendByEmailEnabled = bodyMap[key] as Boolean
                if (oldSendByEmailEnabled != newSendByEmailEnabled) {
                    shouldSendByEmailEnabledChanged = true
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, newSendByEmailEnabled)
            }
            // A null value counts as 0. For example, stored 30 with null stores 0 and flags a
            // change. Other values are truncated from Double.
            if (key == "AutomaticDisconnectInterval") {
                val oldAutomaticDisconnectInterval =
                    AccountManager.getAutomaticDisconnectInterval(ctx)
                val newAutomaticDisconnectIntervalFromCug =
                    if (bodyMap[key] == null) 0 else (bodyMap[key] as Double).toInt()
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldAutomaticDisconnectInterval = $oldAutomaticDisconnectInterval" +
                            ", newAutomaticDisconnectInterval = $newAutomaticDisconnectIntervalFromCug"
                )
                shouldAutomaticDisconnectIntervalChanged =
                    oldAutomaticDisconnectInterval != newAutomaticDisconnectIntervalFromCug
                PreferenceStore.getPreferences(ctx).putInt(key, newAutomaticDisconnectIntervalFromCug)
            }
            // Stored every time, with the flag raised only on a change. The dispatch after the
            // loop reads the value from the map again.
            if (key == "AllowChannelRenvaVelRequest") {
                val oldIsChannelRenvaVelRequestAllowed =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowChannelRenvaVelRequest", false)
                val isChannelRenvaVelRequestAllowed = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldIsChannelRenvaVelRequestAllowed = $oldIsChannelRenvaVelRequestAllowed, isChannelRenvaVelRequestAllowed = $isChannelRenvaVelRequestAllowed"
                )
                if (oldIsChannelRenvaVelRequestAllowed != isChannelRenvaVelRequestAllowed) {
                    shouldAllowChannelRenvaVelChanged = true
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, isChannelRenvaVelRequestAllowed)
            }
            if (key == "AllowRenvaVelRequest") {
                val oldIsRenvaVelRequestAllowed =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowRenvaVelRequest", false)
                val isRenvaVelRequestAllowed = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldIsRenvaVelRequestAllowed = $oldIsRenvaVelRequestAllowed, isRenvaVelRequestAllowed = $isRenvaVelRequestAllowed"
                )
                if (oldIsRenvaVelRequestAllowed != isRenvaVelRequestAllowed) {
                    shouldAllowRenvaVelChanged = true
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, isRenvaVelRequestAllowed)
            }
            // Stored every time. A change raises the flag, and dispatchLiveReplayAllowedChanged
            // later sends the payload value.
            if (key == "AllowLiveReplay") {
                val oldAllowLiveReplay =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowLiveReplay", false)
                val newAllowLiveReplay = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldAllowLiveReplay = $oldAllowLiveReplay, newAllowLiveReplay = $newAllowLiveReplay"
                )
                if (oldAllowLiveReplay != newAllowLiveReplay) {
                    shouldAllowLiveReplayChanged = true
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, newAllowLiveReplay)
            }
            // Stored every time. A change dispatches MeetingRoomFeatureAllowedChanges right away,
            // with no listener call after the loop.
            if (key == "AllowMeetingRoom") {
                val oldAllowMeetingRoom =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowMeetingRoom", false)
                val newAllowMeetingRoom = bodyMap[key] as Boolean
                if (oldAllowMeetingRoom != newAllowMeetingRoom) {
                    CallManager.dispatch(VoIPFeatureChanges.MeetingRoomFeatureAllowedChanges(newAllowMeetingRoom))
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, newAllowMeetingRoom)
            }
            // Reached only when the payload carries this key. Otherwise the fallback before the
            // loop derives the value from AllowVoipVideo.
            if (key == "AllowVideoConference") {
                val oldAllowVideoConferencing =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowVideoConference", false)
                val newAllowVideoConferencing = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldAllowVideoConferencing = $oldAllowVideoConferencing, newAllowVideoConferencing = $newAllowVideoConferencing"
                )
                if (oldAllowVideoConferencing != newAllowVideoConferencing) {
                    CallManager.dispatch(VoIPFeatureChanges.VideoConferencingAllowedChanges(newAllowVideoConferencing))
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, newAllowVideoConferencing)
            }
            // A change is dispatched to messaging right away. The value is stored either way.
            if (key == "AllowEveryoneMessageDeletion") {
                val oldAllowEveryoneMessageDeletion =
                    PreferenceStore.getPreferences(ctx).getBoolean("AllowEveryoneMessageDeletion", false)
                val newAllowEveryoneMessageDeletion = bodyMap[key] as Boolean
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "oldAllowEveryoneMessageDeletion = $oldAllowEveryoneMessageDeletion, newAllowEveryoneMessageDeletion = $newAllowEveryoneMessageDeletion"
                )
                if (oldAllowEveryoneMessageDeletion != newAllowEveryoneMessageDeletion) {
                    MessagingManager.dispatch(
                        MessagingSettingsChanged(
                            newAllowEveryoneMessageDeletion,
                            "everyone.message.deletion.feature.changed"
                        )
                    )
                }
                PreferenceStore.getPreferences(ctx).putBoolean(key, newAllowEveryoneMessageDeletion)
            }
        }
        // Without an AllowAudioConference key, the stored value follows the stored AllowVoip. For
        // example, old conference false with AllowVoip true stores true, adds the conference code
        // and raises the flag.
        if (!isAudioConferenceInBodyMapped) {
            val isVoipFeatureAllowed = PreferenceStore.getPreferences(ctx).getBoolean("AllowVoip", false)
            PreferenceStore.getPreferences(ctx).put("AllowAudioConference", isVoipFeatureAllowed)
            if (oldAllowAudioConference != isVoipFeatureAllowed) {
                // Notified with the rest of the settings
                newVoipFeatureActivation.add(128)
                isAudioConferenceProcChanged = true
            }
        }
        // Handle Ambient Listening configuration
        val newAllowAmbientListening: Boolean =
            if (bodyMap.containsKey("AllowAmbientListening")) {
                bodyMap["AllowAmbientListening"] as Boolean
            } else {
                false
            }
        val newAmbientListeningStatus: Boolean =
            if (bodyMap.containsKey("AmbientListeningStatus")) {
                bodyMap["AmbientListeningStatus"] as Boolean
            } else {
                false
            }
        val newAmbientListeningProfile: Map<*, *>? =
            if (bodyMap.containsKey("AmbientListeningProfile")) {
                bodyMap["AmbientListeningProfile"] as Map<*, *>?
            } else {
                null
            }
        // Called on every run that gets past the timestamp check. A missing key is passed as
        // false, or as null for the profile, so a payload without these keys reports the feature
        // as not allowed.
        EmergencyAmbientListeningHelper.syncAmbientListeningSettings(
            newAllowAmbientListening,
            newAmbientListeningStatus,
            newAmbientListeningProfile as Map<String, Any>?
        )

        // Handle Emergency Alert configuration
        val newAllowEmergencyAlert: Boolean =
            if (bodyMap.containsKey("AllowEmergencyMessage")) {
                bodyMap["AllowEmergencyMessage"] as Boolean
            } else {
                false
            }
        val newEmergencyAlertStatus: Boolean =
            if (bodyMap.containsKey("EmergencyMessageStatus")) {
                bodyMap["EmergencyMessageStatus"] as Boolean
            } else {
                false
            }
        val newEmergencyAlertProfile: Map<*, *>? =
            if (bodyMap.containsKey("EmergencyMessageProfile")) {
                bodyMap["EmergencyMessageProfile"] as Map<*, *>?
            } else {
                null
            }
        // Same rule as ambient listening: absent keys arrive as false and null. The profile is
        // cast to a mutable map type for this helper.
        EmergencyAlertSync.handleNewEmergencyAlert(
            newAllowEmergencyAlert,
            newEmergencyAlertStatus,
            newEmergencyAlertProfile as MutableMap<String?, Any?>?
        )

        val newAllowEmergencyCall: Boolean =
            if (bodyMap.containsKey("AllowEmergencyCall")) {
                bodyMap["AllowEmergencyCall"] as Boolean
            } else {
                false
            }
        val newEmergencyCallStatus: Boolean =
            if (bodyMap.containsKey("EmergencyCallStatus")) {
                bodyMap["EmergencyCallStatus"] as Boolean
            } else {
                false
            }
        val newEmergencyCallProfile: Map<*, *>? =
            if (bodyMap.containsKey("EmergencyCallProfile")) {
                bodyMap["EmergencyCallProfile"] as Map<*, *>?
            } else {
                null
            }
        // Same absent-key rule again. These three helpers are the only writers for their keys,
        // because all of them are excluded from the generic put.
        EmergencyCallPrefHelper.applyEmergencyCallSettings(
            newAllowEmergencyCall,
            newEmergencyCallStatus,
            newEmergencyCallProfile as Map<String, Any?>?
        )
        if (listener != null) {
            // The list of changed feature codes is sent only outside a first login, and only when
            // some VoIP flag or the audio conference flag was raised.
            if (!isFirstLogin && (isVoipFeatureChanged || isAudioConferenceProcChanged)) {
                Logger.i(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "voipFeatureActivation  :$newVoipFeatureActivation"
                )
                listener.dispatchListChanged(newVoipFeatureActivation)
            }
            // Only the most specific case is reported. Changed rule text passes the stored rules
            // with true. A changed active rule or allow flag passes null with true. A changed
            // can-change flag alone passes null with false.
            if (shouldGeolocationTrackingRulesChanged) {
                val newGeolocationTrackingRules =
                    PreferenceStore.getPreferences(ctx).getString("GeolocationTrackingRules", "")
                CugSettingsRareTask(this).handleGeolocationTrackingRulesChanged(
                    newGeolocationTrackingRules,
                    true,
                    isFirstLogin
                )
            } else if (shouldActiveGeolocationTrackingRuleChanged ||
                shouldAllowGeolocationTrackingRulesChanged
            ) {
                CugSettingsRareTask(this).handleGeolocationTrackingRulesChanged(null, true, isFirstLogin)
            } else if (shouldCanChangeGeolocationTrackingRuleChanged) {
                CugSettingsRareTask(this).handleGeolocationTrackingRulesChanged(null, false, isFirstLogin)
            }
            if (shouldAndroidMapProviderChanged) {
                listener.dispatchMapProviderChanged()
            }
            if (shouldProcessAutoCompletionChanged) {
                listener.dispatchProcessAutoCompletionChanged()
            }
            if (shouldMyBusinessChanged) {
                listener.dispatchCallSettingsChanged()
            }
            if (shouldIsDispatcherChanged) {
                // This flag is raised only when the key was present and compared, so the cast
                // reads the value that was just stored.
                listener.dispatchManagerStatusChanged(bodyMap["IsDispatcher"] as Boolean)
            }
            if (shouldMultiChannelsAllowedChanged) {
                CugSettingsRareTask(this).dispatchMultiChannelsChanged()
            }
            if (shouldProcAutoSaveChanged) {
                listener.dispatchProcAutoSaveFeatureChanged()
            }

            // No lone worker profile received while a lone worker label is still stored
            if (!bodyMap.containsKey("ValviRoProfile")
                && !StringUtil.isBlank(ValviRoSettings.getLabel())
            ) {
                Logger.d(
                    Pair.create("CugSettingsRareTask", "OnSettingsRareListener"),
                    "SIP|CUG_SETTINGS_RARE",
                    "i'm being changed here"
                )
                // The lone worker label is read through ValviRoSettings. Any non-blank label with
                // no profile in the payload marks the parameters as changed.
                valviRoParamsChanged = true
            }
            if (shouldAllowMessageReqursAck && !isFirstLogin) {
                listener.dispatchAllowMessageRequiresAckChanged()
            }
            // One call covers the feature toggle, the alert names, the parameter change and the
            // profile JSON. The JSON is null when no non-null profile was received.
            if (valviRoParamsChanged ||
                isValviroFeatureChanged ||
                valviRoStatusChanged
            ) {
                listener.dispatchValviRoChanged(
                    isValviroFeatureChanged,
                    alertSubscriberNames,
                    alertGroupNames,
                    valviRoParamsChanged,
                    valviRoJson, isFirstLogin
                )
            }
            if (cloudStorageSettings != null) {
                listener.dispatchCloudStorageChanged(cloudStorageSettings as Map<String, Any?>?)
            }

            // EVENT TRACE GEOLOCATION STATUS CHANGE
            CugSettingsRareTask(this).handleGeolocationStatusChange(voipFeatureSettings, isFirstLogin)
            if (isAlwaysConnectedChanged) {
                listener.dispatchVoipAlwaysConnectedChanged()
            }
            // Raised by a change to either retention or grace period.
            if (shouldCloudStorageRetentionChanged) {
                listener.dispatchFeatureFlagReset()
            }
            if (shouldReadReceiptStatusChanged) {
                listener.dispatchMiscChanged()
            }
            if (shouldBeaconServiceChanged) {
                listener.onAllowBeaconServiceChanged()
            }
            if (isOperationalStatusChanged) {
                listener.dispatchOperationalStatusChanged(isOperationalStatusModeAllowed)
            }
            if (isOperationalStatusListChanged) {
                listener.dispatchOperationalStatusListChanged()
            }
            if (shouldRoleIconChanged) {
                listener.dispatchRoleIconChanged(isRoleIconsAllowed)
            }
            if (callTransferSettingsChanged) {
                listener.dispatchCallTransferChanged(newAllowCallTransfer)
            }
            if (shouldAppVersionNotificationChanged) {
                listener.dispatchAppVersionChanged()
            }

            // A change is reported both to the settings listener and as a contact event, with the
            // same payload value.
            if (shouldDisplayDisconnectedUsers) {
                listener.dispatchDisplayDisconnectedUsersChanged(newAllowDisplayDisconnectedUsersFromCug)
                InternalContactApi.dispatch(
                    ContactEvents.AllowDisplayDisconnectedUserEvent(newAllowDisplayDisconnectedUsersFromCug)
                )
            }

            if (shouldCallForwardingChanged) {
                listener.dispatchCallForwardingSettingsChanged()
            }
            // These dispatches read their values from the map again. Each flag is raised only
            // inside the branch for that key, so the key is present whenever its dispatch runs.
            if (shouldVirailityChanged) {
                listener.dispatchInviteExternalUserChanged(bodyMap["AllowVirality"] as Boolean)
            }
            if (shouldAllowChannelRenvaVelChanged) {
                listener.dispatchChannelRenvaVelRequestChanged(bodyMap["AllowChannelRenvaVelRequest"] as Boolean)
            }
            if (shouldAllowRenvaVelChanged) {
                listener.dispatchRenvaVelRequestChanged(bodyMap["AllowRenvaVelRequest"] as Boolean)
            }

            if (shouldAllowLiveReplayChanged) {
                listener.dispatchLiveReplayAllowedChanged(bodyMap["AllowLiveReplay"] as Boolean)
            }

            // Both values are read from the stored preferences, which already hold any payload
            // values, so a key absent this time is passed with its stored value.
            if (shouldSendBySmsEnabledChanged || shouldSendByEmailEnabledChanged) {
                listener.dispatchExternalUserSendMethodChanged(
                    PreferenceStore.getPreferences(ctx).getBoolean("SmsEnabled", false),
                    PreferenceStore.getPreferences(ctx).getBoolean("EmailEnabled", false)
                )
            }

            if (shouldAutomaticDisconnectIntervalChanged) {
                listener.dispatchAutomaticDisconnectIntervalChanged()
            }
            // Both alias dispatches are withheld on a first login, even though the new values were
            // already stored.
            if (isAllowAliasChanged && !isFirstLogin) {
                listener.dispatchUserCustomAliasFeatureChanged()
            }
            if (isAllowAliasModificationChanged && !isFirstLogin) {
                listener.dispatchUserCustomAliasSettingsFeatureChanged()
            }
            if (shouldVoiceMailStatusChanged) {
                listener.dispatchVoiceMailChanged(bodyMap["AllowVoicemail"] as Boolean)
            }
            if (shouldUserAvailabilityChanged) {
                listener.dispatchUserAvailabilityChanged(bodyMap["AllowUserAvailability"] as Boolean)
            }
        }
        // Uses the payload msisdn when it is non-blank, and otherwise the account user name. An
        // absent Msisdn key therefore keeps the record keyed by that name.
        var alias = msisdn
        if (StringUtil.isBlank(alias)) {
            alias = AccountManager.getUserName(ctx)
        }
        // A new record is built on each run instead of editing the contact. The name, email,
        // position and guest fields take payload values where present. Status and operational
        // status come from the old contact, and reachability is always set to true.
        val subscriberItem = SubscriberItem()
        subscriberItem.setMsisdn(alias)
        subscriberItem.setType(newType)
        subscriberItem.firstName = newFirstName
        subscriberItem.lastName = newLastName
        subscriberItem.setUserAvailability(newUserAvailability)
        subscriberItem.setUserCustomStatus(getStatus(contactItem))
        subscriberItem.setOperationalStatus(getOperationalStatus(contactItem))
        subscriberItem.setPosition(newPosition)
        subscriberItem.setEmail(newEmail)
        subscriberItem.setUserReachability(true)
        // The alias always comes from the old contact, or "" without one. Nothing in this payload
        // sets it.
        subscriberItem.alias = oldAlias
        subscriberItem.setAsGuest(newIsGuest)
        subscriberItem.setWTSupervisoryLevel(priorityMember)
        // Set only when the payload carried a non-blank timestamp, parsed as a Long.
        if (!StringUtil.isBlank(newCugRareTimeStamp)) {
            subscriberItem.setCugTimestamp(java.lang.Long.parseLong(newCugRareTimeStamp))
        }
        // Replaces or adds the local user's contact with the record built above before any
        // listeners are told about profile changes.
        ContactDataProviderKt.addOrUpdateMyContact(ctx, subscriberItem)
        // A null old name never counts as a change, but an empty one does. For example, old first
        // name "" with new "A" calls updateUserDetails here, yet the notification check below
        // ignores it, because that check skips blank old values.
        if (!(oldFirstName == null || oldFirstName == newFirstName)
            || !(oldLastName == null || oldLastName == newLastName)
        ) {
            CallManager.updateUserDetails(
                subscriberItem.alias,
                subscriberItem.firstName,
                subscriberItem.lastName
            )
        }

        // Notify the registered listeners about the subscriber info change
        if (!StringUtil.isBlank(oldFirstName) && oldFirstName != newFirstName ||
            !StringUtil.isBlank(oldLastName) && oldLastName != newLastName ||
            !StringUtil.isBlank(oldEmail) && oldEmail != newEmail ||
            !StringUtil.isBlank(oldPosition) && oldPosition != newPosition ||
            oldPriority != priorityMember
        ) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                "SIP|CUG_SETTINGS_RARE",
                "SUBSCRIBER_INFO_CHANGED: send Event "
            )
            // A priority change alone is enough to notify, even when no name or contact field
            // changed. The task is posted only if account listeners are registered.
            val settingInterface = AccountSettingsNotifier.getInstance()
            if (!settingInterface.accountListeners.isEmpty()) {
                TimerUtil.post(SettingsNotifyTask(settingInterface, 4))
            }
        }

        // Dispatch the is guest settings notifier
        if (oldIsGuest && !newIsGuest) {
            // Runs only when the guest flag moves from true to false. Both the contact event and
            // the listener call are sent.
            InternalContactApi.dispatch(ContactEvents.ExternalUserIncorporatedEvent())
            listener.dispatchGuestIncorporated()
        }
        // Called on every run with the stored companyId, or "" when none is stored, whether or not
        // the logo flag was set above.
        CompanyLogoDownloadManager
            .loadCompanyLogo(
                ctx,
                PreferenceStore.getPreferences(ctx).getString("companyId", "")
            )
        // Compared with the geolocation manager's current value, and stored under
        // GeolocationWakeUpDevice, which is not the payload's name. The payload key is not
        // excluded from the generic put, so it is also stored raw under its own name.
        if (bodyMap.containsKey("AllowedGeolocationWakeUpDevice")) {
            val oldGeolocWakeUpDevice =
                STWGeolocationManager.getInstance().isGeolocationWakeUpAllowed(ctx)
            val newGeolocWakeUpDevice = bodyMap["AllowedGeolocationWakeUpDevice"] as Boolean
            Logger.d(
                Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                "SIP|CUG_SETTINGS_FREQUENT",
                "oldGeolocWakeUpDevice = " + oldGeolocWakeUpDevice +
                        " - newGeolocWakeUpDevice = " + newGeolocWakeUpDevice
            )
            if (newGeolocWakeUpDevice != oldGeolocWakeUpDevice) {
                PreferenceStore.getPreferences(ctx).put("GeolocationWakeUpDevice", newGeolocWakeUpDevice)
                if (listener != null) {
                    listener.dispatchGeolocationWakeUpDeviceChanged(newGeolocWakeUpDevice)
                }
            }
        }
        // Each inner key is stored at the top level of preferences under its own name. A later key
        // with the same name as an existing setting would overwrite it. The cast assumes a
        // non-null map.
        if (bodyMap.containsKey("OrganizationKmsSettings")) {
            Logger.i(
                Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                "SIP|CUG_SETTINGS_RARE",
                "KMS_ORGANIZATION_SETTINGS content = " + bodyMap["OrganizationKmsSettings"]
            )
            // update kms settings and put it into shared pref
            @Suppress("UNCHECKED_CAST")
            val kmsOrganizationSettingsContent = bodyMap["OrganizationKmsSettings"] as Map<String, Any?>
            for (settingKey in kmsOrganizationSettingsContent.keys) {
                PreferenceStore.getPreferences(ctx).put(settingKey, kmsOrganizationSettingsContent[settingKey])
            }
        }

        // Excluded from the generic put, so it is stored only here, on a change, together with the
        // KMS feature event.
        if (bodyMap.containsKey("KmsEnabled")) {
            val oldKmsEnabled = PreferenceStore.getPreferences(ctx).getBoolean("KmsEnabled", false)
            val newKmsEnabled = bodyMap["KmsEnabled"] as Boolean
            Logger.i(
                Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                "SIP|CUG_SETTINGS_RARE",
                "oldKmsEnabled $oldKmsEnabled , | newKmsEnabled = $newKmsEnabled"
            )
            if (oldKmsEnabled != newKmsEnabled) {
                PreferenceStore.getPreferences(ctx).putBoolean("KmsEnabled", newKmsEnabled)
                Logger.d(
                    Pair.create("CugSettingsRareTask", "parseCugSettingsRare"),
                    "SIP|CUG_SETTINGS_RARE",
                    "dispatchEvent : KmsEvents.KmsFeatureChanged "
                )
                KmsManager.dispatch(KmsFeatureEvent(newKmsEnabled))
            }
        }

        // Set on every run that gets past the null map and timestamp checks.
        PreferenceStore.getPreferences(context).put("is_cug_rare_completed", true)

        //Sync completed when first CUG rare received
        if (!PreferenceStore.getPreferences(context).contains("first_cug")) {
            // The contains check makes this fire only on the first run that reaches here. After
            // that, the key stays present and the finished event is never sent again.
            PreferenceStore.getPreferences(context).put("first_cug", true)
            app.account.AccountManager.dispatch(
                AccountEvents.SynchronisationStateChanged("synchronization.finished")
            )
        }

        // Saved last, so a run that throws earlier leaves the old timestamp in place, and the same
        // payload is not skipped on the next attempt.
        if (!StringUtil.isBlank(newCugRareTimeStamp)) {
            PreferenceStore.getPreferences(ctx).put("CugSettingsRareTimestamp", newCugRareTimeStamp)
        }
    }

    /**
     * With a contact, returns its availability. Otherwise, reads a value from the preference store
     * and narrows it from Long to Int.
     */
    fun getUserAvailability(contactItem: ContactItem?): Int {
        return if (contactItem != null) {
            contactItem.userAvailability
        } else PreferenceStore.getPreferences(context).getLong(
            AppResources.DEFAULT_USER_AVAILABILITY, "UserAvailability"
        ).toInt()
    }

    /**
     * Null-tolerant readers for the local contact. Without a contact, the text getters return
     * null, except getAlias, which returns "". The numeric ones return 0.
     */
    companion object {
        fun getEmail(contactItem: ContactItem?): String? {
            return if (contactItem != null) {
                contactItem.email
            } else null
        }

        fun getLastName(contactItem: ContactItem?): String? {
            return if (contactItem != null) {
                contactItem.lastName
            } else null
        }

        fun getPosition(contactItem: ContactItem?): String? {
            return if (contactItem != null) {
                contactItem.position
            } else null
        }

        fun getPriority(contactItem: ContactItem?): Int {
            return if (contactItem != null) {
                contactItem.priority.toInt()
            } else 0
        }

        /**
         * A stored is_guest preference takes precedence over the contact, and the contact over
         * false. parseCugSettingsRare writes that preference on every run, so after the first run
         * the contact is no longer consulted.
         */
        fun isGuest(contactItem: ContactItem?): Boolean {
            val sdkState = SdkEnvironment.sdkState
            return if (PreferenceStore.getPreferences(sdkState.context).contains("is_guest")) {
                PreferenceStore.getPreferences(sdkState.context).getBoolean("is_guest", false)
            } else if (contactItem != null) {
                contactItem.isGuest
            } else {
                false
            }
        }

        /**
         * Returns "" rather than null without a contact. The subscriber record therefore receives
         * an empty alias in that case.
         */
        fun getAlias(contactItem: ContactItem?): String? {
            return if (contactItem != null) {
                contactItem.alias
            } else ""
        }

        fun getFirstName(contactItem: ContactItem?): String? {
            return if (contactItem != null) {
                contactItem.firstName
            } else null
        }

        fun getStatus(contactItem: ContactItem?): String? {
            return if (contactItem != null) {
                contactItem.status
            } else null
        }

        /**
         * Returns 0 without a contact, and that value is copied into the rebuilt subscriber
         * record.
         */
        fun getOperationalStatus(contactItem: ContactItem?): Int {
            return if (contactItem != null) {
                contactItem.operationalStatus
            } else 0
        }
    }
}
