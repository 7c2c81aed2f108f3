/*
 * Holds the process-wide SDK state and runs its start-up and teardown. initialize() stores the
 * Application context, runs migration and builds the logger. When the application is marked
 * locally disconnected, it stops there and waits for a lifecycle callback. Otherwise it also
 * applies the config's service listeners, sets up network and upload settings, and calls
 * initServices(). initServices() registers broadcast receivers and event-bus observers once per
 * manager, then queues background work for an authenticated user. logout() closes the database,
 * runs resetCaches() and startBackgroundTasks(), and clears preferences while keeping chosen keys.
 * Most methods read the context from sdkState, so initialize() has to run first.
 */
package core

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.res.Resources
import android.util.Pair
import account.AccountManager
import app.async.tasks.SdkConfigurationManager
import app.battery.BatteryMonitor
import app.beacon.BeaconDataSender
import app.call3.CellularCallStateHandler
import app.call5.CallManager
import app.call5.ServiceStarter
import app.config.Configuration
import app.config.ConfigurationHolder
import app.contact.FavoriteContactDirectory
import app.contact.InternalContactApi
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.contact4.ContactManager
import app.contacts4.OrganizationLockManager
import app.db2.DatabaseManager
import app.di.PreferenceStore
import app.engine.MultiTaskHandler
import app.eventbus.MessageEvent
import app.eventbus.MessageEventBusService
import app.geolocation.GeolocationManager
import app.http.CustomHttpStack
import app.kms.KmsManager
import app.location.LocationProviderChangedReceiver
import app.media.CommonUtil
import app.media.Constants
import app.media.ContactImageLoader
import app.media.FileUtils
import app.media.StringUtil
import app.messaging.MessageAutoDeletionAlarm
import app.migration2.MigrationState
import app.mybusiness.MyBusinessManager
import app.network.DefaultClientBuilder
import app.oidc.AuthStateManager
import app.prefs.PreferenceStoreFactory
import app.process.ProcessManagerHolder
import profile.picture.ProfilePictureLoader
import app.receiver.MultiEventReceiver
import app.receiver2.ApplicationLifecycleTracker
import app.receiver2.StartupTaskThread
import app.receiver2.SystemSettingLocationProviderChangeReceiver
import app.registry.CacheRegistry
import app.resources.ResourceProvider
import app.security.OperationSecurityCheck
import app.sensor.SensorAvailability
import app.sip.SipManager
import app.main.ScreenOnOffManager
import app.state2.SecurityLoggerDelegate
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.timer.TaskExecutor
import app.util.BackgroundTask
import app.util.DeferredActionRunnable
import crash.CrashHandler
import database.DatabaseProvider
import device2.NetworkCapabilityManager
import device2.NetworkManager
import com.dormeren.smartms.lib.core.service.geoloc.GeolocationDataSender
import text.StringFormatter
import com.dormeren.smartms.R
import com.dormeren.smartms.altbeacon.beacon.io.IoFileConfiguration
import org.altbeacon.beacon.startup.StartupBroadcastReceiver
import com.dormeren.smartms.lib.core.api.STWApplicationStateListener
import com.dormeren.smartms.lib.core.api.STWServiceConfig
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.push.PushNotifManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessConfiguration
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider
import com.dormeren.smartms.lib.core.data.provider.CacheHolder
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.GeolocTrackingRulesDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider
import com.dormeren.smartms.lib.core.data.provider.MyRulesPackageDataProvider
import com.dormeren.smartms.lib.core.data.provider.OperationalStatusDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.data.provider.ProcessFilterItemProvider
import com.dormeren.smartms.lib.core.data.provider.TemplateCategoryItemProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.data.provider.cache.SimpleCache
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferences
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.core.service.SmartMsManager
import com.dormeren.smartms.lib.core.service.receiver.BootCompleteReceiver
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.logger.LoggerConfiguration
import com.dormeren.smartms.lib.security.logger.Logger as SecurityLogger
import com.dormeren.smartms.lib.template.security.SecureFile
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import net.gotev.uploadservice.Logger as UploadLogger
import net.gotev.uploadservice.OperationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK environment: shared state, the application-wide coroutine scope, and SDK start-up and
 * teardown.
 */
object SdkEnvironment {

@JvmField
var callbackHolder: CoroutineScope? = null

/** Application-wide scope for work that outlives any screen. */
@JvmField
val mApplicationCoroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/**
 * The shared configuration object that every method here reads. It starts with no service listener
 * and with both flags set to true. initialize() fills in its context only while that context is
 * still null, and initServices() reads the context back from here.
 */
@JvmField
val sdkState: CoreConfig = CoreConfig().apply {
    serviceListener = null
    isEnabled = true
    isActive = true
}

/**
 * The pool size is twice the number of available processors, so a 4-core device gets 8 fixed
 * threads.
 */
private val executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2)

/**
 * When no configuration is stored, each read returns a new default object. That default is not
 * saved into sdkState, so changes made to it are lost on the next read.
 */
@JvmStatic
val myBusinessConfiguration: MyBusinessConfiguration
    get() = sdkState.myBusinessConfig ?: MyBusinessConfiguration()

/**
 * Used by logout(). It stops realtime and beacon geolocation through the GeolocationManager
 * singleton, which must already exist because of the !! calls. It then queues two ServiceStarter
 * tasks on the call manager, with codes 1 and 3, stops MyBusiness geolocation, and queues
 * BackgroundTask(10). All of the work is handed to TaskExecutor, so this method returns before it
 * runs.
 */
@JvmStatic
fun startBackgroundTasks() {
    val geolocManager = GeolocationManager.instance!!
    geolocManager.handleStopGeolocationEvent(sdkState.context)
    GeolocationManager.instance!!.handleStopGeolocationBeaconEvent(sdkState.context)
    val callManager = CallManager.getInstance()
    TaskExecutor.execute(
        ServiceStarter(
            callManager,
            sdkState.context,
            1
        )
    )
    val secondCallManager = CallManager.getInstance()
    TaskExecutor.execute(
        ServiceStarter(
            secondCallManager,
            sdkState.context,
            3
        )
    )
    MyBusinessManager.getInstance().stopGeolocation()
    TaskExecutor.execute(BackgroundTask(10))
}

/**
 * Deletes two trees: the private secure directory, and the application directory under filesDir
 * whose name comes from a string resource. The same exclusion list is passed for both deletes. For
 * example, if the disposable flag is false and removeConfiguration is false, the list holds the
 * configuration directory. If either one is true, the list is null and nothing is spared.
 */
@JvmStatic
fun clearDirectories(removeConfiguration: Boolean) {
    // Context.getDir creates the directory when it is missing, and the exists/mkdirs check repeats
    // that guarantee before the path is read.
    val secureDirectoryFile = sdkState.context.getDir("SecureSmartMS_V2", Context.MODE_PRIVATE)
    if (!secureDirectoryFile.exists()) {
        secureDirectoryFile.mkdirs()
    }
    val secureDirectoryName = secureDirectoryFile.path
    val secureDirectory = File(secureDirectoryName)
    // The configuration directory survives unless the QR configuration is disposable or a full removal is asked
    val configurationDir: ArrayList<File>?
    if (!PreferenceStoreFactory.getPreferences(sdkState.context)
            .getBooleanLocked("is_QR_code_configuration_disposable", false)
        && !removeConfiguration
    ) {
        val configurationPath = AppStorage.getConfigurationDir()
        configurationDir = ArrayList()
        configurationDir.add(File(configurationPath))
    } else {
        configurationDir = null
    }
    // The secure tree is deleted first. The application directory is then deleted with the same
    // exclusion list, so a kept configuration directory survives in whichever tree holds it.
    FileUtils.deleteRecursively(secureDirectory, configurationDir)
    val applicationDirectory = sdkState.context.resources.getString(R.string.application_directory)
    val filesDirectory = sdkState.context.filesDir
    FileUtils.deleteRecursively(File(filesDirectory, applicationDirectory), configurationDir)
}

/**
 * Both preference flags default to true, so a missing key counts as a finished migration. The
 * result is false only when three things hold: process migration is complete, no migration is
 * running right now, and the Room database migration is complete. For example, if both flags are
 * true but migrationRunning is set, the method returns true.
 */
@JvmStatic
fun isMigrationPending(): Boolean {
    val processMigrationCompleted = PreferenceStore.getPreferences(sdkState.context)
        .getBooleanLocked("MIGRATION_PROCESS_COMPLETED", true)
    val roomDbMigrationCompleted = PreferenceStore.getPreferences(sdkState.context)
        .getBooleanLocked("MIGRATION_ROOMDB_COMPLETED", true)
    // The MigrationState singleton is created lazily here, the same way initialize() creates it,
    // so reading its running flag never happens before an instance exists.
    if (MigrationState.instance == null) {
        MigrationState.instance = MigrationState()
    }
    val migrating = MigrationState.migrationRunning.get()
    if (processMigrationCompleted && !migrating) {
        if (roomDbMigrationCompleted) {
            return false
        }
    }
    return true
}

/**
 * Empties every in-memory cache and index that the data providers, image loaders and geolocation
 * senders keep. After logout the next user then starts with no cached contacts, messages,
 * attachments, processes or pictures. The persisted data is not touched. For most providers,
 * getInstance() is called first so the singleton exists before its shared cache is reset.
 */
@JvmStatic
fun resetCaches() {
    // Resetting the last contact sync time to 0 puts the sync marker back at the epoch, so no
    // earlier sync is remembered.
    ContactDataProviderKt.lastSyncTime = 0L
    ContactDataProvider.getInstance()
    ContactDataProvider.contactCache.reset()
    ContactDataProvider.systemContactIdByGroupId.clear()
    ContactDataProvider.systemContactIdById.clear()
    SearchContactManager.getInstance()
    SearchContactManager.resetSearchContactCache()
    InternalContactApi.subscriberCache.clear()
    InternalContactApi.groupCache.clear()
    app.voip2.CallManager.cache.clear()
    val messageDataProvider = MessageDataProvider.getInstance()
    messageDataProvider.clearCaches()
    PhoneDataProvider.getInstance()
    PhoneDataProvider.cache.reset()
    PhoneDataProvider.idByInternationalNumber.clear()
    AttachmentDataProvider.getInstance()
    AttachmentDataProvider.attachmentCache.reset()
    val threadDataProvider = ThreadDataProvider.getInstance()
    threadDataProvider.clearCache()
    MessageDeliveryDataProvider.getInstance()
    MessageDeliveryDataProvider.deliveryById.clear()
    MessageDeliveryDataProvider.deliveriesByMessageId.clear()
    MessageDeliveryDataProvider.deliveryIdByKey.clear()
    // These caches are reached through fields typed loosely. Each one is cast to ItemCache or
    // ConcurrentHashMap before being reset or cleared, and a field holding another type would
    // throw ClassCastException here.
    val cacheHolder = CacheHolder.getInstance()
    (cacheHolder.holder as ItemCache<*>).reset()
    (cacheHolder.state as ItemCache<*>).reset()
    val processDataProvider = NotificationHelper.getInstance()
    (processDataProvider.processCache as ItemCache<*>).reset()
    (processDataProvider.processIdByUuid as ConcurrentHashMap<*, *>).clear()
    // Only the category cache is treated as possibly null, so it is reset and logged only when the
    // provider has one.
    val processCache = processDataProvider.categoryCache as ItemCache<*>?
    if (processCache != null) {
        Logger.d(
            Pair.create("ProcessDataProvider", "resetCache"),
            "MY_BUSINESS_PROCESS",
            " updateCaches,  "
        )
        processCache.reset()
    }
    val audioOutputItemBinding = AudioOutputItemBinding.getInstance()
    (audioOutputItemBinding.itemCache as ItemCache<*>).reset()
    (audioOutputItemBinding.uuidIndex as ConcurrentHashMap<*, *>).clear()
    val templateCategoryDataProvider = TemplateCategoryItemProvider.getInstance()
    (templateCategoryDataProvider.second as ItemCache<*>).reset()
    (templateCategoryDataProvider.third as ConcurrentHashMap<*, *>).clear()
    val processAttachmentDataProvider = ProcessAttachmentDataProvider.getInstance()
    (processAttachmentDataProvider.cache as ItemCache<*>).reset()
    (processAttachmentDataProvider.uploadIdIndex as ConcurrentHashMap<*, *>).clear()
    ProcessFilterItemProvider.getInstance().resetCache()
    val geolocTrackingRulesDataProvider = GeolocTrackingRulesDataProvider.getInstance()
    (geolocTrackingRulesDataProvider.second as ItemCache<*>).reset()
    (geolocTrackingRulesDataProvider.third as ConcurrentHashMap<*, *>).clear()
    val contactImageLoader = ContactImageLoader.getInstance()
    // The contact bitmap cache is cleared while holding its own monitor. Other code that locks the
    // same cache object then never sees a half-cleared map.
    if (contactImageLoader.lruBitmaps != null) {
        Logger.d(Pair.create("STWImageLoader", "resetCache"), "APPLICATION", "clear Contact From Cache")
        val lruBitmaps: SimpleCache<*, *> = contactImageLoader.lruBitmaps
        synchronized(lruBitmaps) { contactImageLoader.lruBitmaps.clear() }
    }
    // Passing -1 as the target size asks the trim to go below any size the cache can have, so no
    // entry is left to keep.
    ProfilePictureLoader.getInstance().bitmapCache.trimToSize(-1)
    // If no handler exists yet, one is created with type 6 and stored as the singleton. A later
    // caller then reuses it rather than creating a second instance.
    var roleIconHandler = MultiTaskHandler.instance
    if (roleIconHandler == null) {
        roleIconHandler = MultiTaskHandler(type = 6)
        MultiTaskHandler.instance = roleIconHandler
    }
    Logger.d(Pair.create("RoleIconManager", "resetCache"), "ROLE_ICON", "clear role icon From Cache")
    // The handler's key field is cast to a nullable SimpleCache, so a missing cache is skipped. An
    // existing one is cleared under its own lock, as with the contact bitmaps.
    val roleIcons = roleIconHandler.key as SimpleCache<*, *>?
    if (roleIcons != null) {
        synchronized(roleIcons) { roleIcons.clear() }
    }
    OperationalStatusDataProvider.getInstance()
    OperationalStatusDataProvider.cache.reset()
    MyRulesPackageDataProvider.getInstance()
    MyRulesPackageDataProvider.cache.reset()
    AttachmentUploadProvider.getInstance()
    AttachmentUploadProvider.attachmentCache.reset()
    CacheRegistry.entries.clear()
    // The favourite list is emptied and then its reference is dropped. Code still holding the old
    // list sees it empty, and the directory itself reports null until it is rebuilt.
    val favoriteContacts = FavoriteContactDirectory.favoriteContacts
    if (favoriteContacts != null) {
        favoriteContacts.clear()
    }
    FavoriteContactDirectory.favoriteContacts = null
    Logger.i(Pair.create("GeolocationDataSender", "resetCache"), "GEOLOC", "reset cache")
    // Clears the pending request id, the batched points and ids, and sets the last send time to 0.
    // No geolocation batch from the previous session can then be sent or acknowledged after the
    // reset.
    GeolocationDataSender.pendingRequestUuid = null
    GeolocationDataSender.batchData = null
    GeolocationDataSender.batchIds = null
    GeolocationDataSender.lastTimeToSend = 0L
    Logger.i(Pair.create("BeaconDataSender", "resetCache"), "GEOLOC-BEACON", "reset cache")
    BeaconDataSender.pendingRequestUUID = null
}

/**
 * Returns null until initialize() has stored an Application context.
 */
@JvmStatic
fun getContext(): Context? {
    return sdkState.context
}

/**
 * Copies the link, version and revision from a server response into preferences, touching only the
 * keys present in the map. A null map writes an empty string to all three keys, so stale values
 * from an earlier response are removed.
 */
@JvmStatic
fun refreshApplicationInfo(map: Map<*, *>?) {
    if (map != null) {
        Logger.d(
            Pair.create("SDKEnvironment", "RefreshLatestApplicationInfo"),
            "APPLICATION",
            "map not null")
        if (map.containsKey("Link")) {
            // The value is cast to String?, so a non-string link throws ClassCastException. Unlike
            // the revision below, the link and version have no fallback.
            PreferenceStore
                .getPreferences(sdkState.context)
                .putString("applicationLink", map["Link"] as String?)
            Logger.d(
                Pair.create("SDKEnvironment", "RefreshLatestApplicationInfo"),
                "SIP",
                "processResponse : application link = " + map["Link"] as String?
            )
        }
        if (map.containsKey("Version")) {
            PreferenceStore
                .getPreferences(sdkState.context)
                .putString("applicationVersion", map["Version"] as String?)
            Logger.d(
                Pair.create("SDKEnvironment", "RefreshLatestApplicationInfo"),
                "SIP",
                "processResponse : application version = " + map["Version"] as String?
            )
        }
        if (map.containsKey("Revision")) {
            try {
                PreferenceStore
                    .getPreferences(sdkState.context)
                    .putString("applicationRevision", map["Revision"] as String?)
                Logger
                    .d(
                        Pair.create(
                            "SDKEnvironment",
                            "RefreshLatestApplicationInfo"
                        ),
                        "SIP",
                        "processResponse : application revision = " + map["Revision"] as String?
                    )
            } catch (e: ClassCastException) {
                // The revision may arrive as a number instead of a string
                val tmp = map["Revision"].toString().toDouble()
                PreferenceStore
                    .getPreferences(sdkState.context)
                    .putString("applicationRevision", tmp.toInt().toString())
                Logger.d(
                    Pair.create("SDKEnvironment", "RefreshLatestApplicationInfo"),
                    "SIP",
                    "processResponse : application revision = " + tmp
                )
            }

        }
    } else {
        PreferenceStore
            .getPreferences(sdkState.context)
            .putString("applicationLink", "")
        PreferenceStore
            .getPreferences(sdkState.context)
            .putString("applicationVersion", "")
        PreferenceStore
            .getPreferences(sdkState.context)
            .putString("applicationRevision", "")
    }
}

/**
 * Must be called with an Application. The first call stores it in sdkState. A later call with
 * another Application passes both checks, but the first context is kept and the new one is
 * ignored. A first call with a plain Context, or any call with a non-Application, throws.
 * Migration runs before any preference-based decision, and the logger is built before
 * initServices() runs.
 */
@JvmStatic
fun initialize(
    context: Context?,
    listener: STWApplicationStateListener?,
    config: STWServiceConfig?
) {
    if (context == null) {
        throw RuntimeException("Could not initialize the SDK with a null context")
    }
    if (sdkState.context == null && context is Application) {
        sdkState.context = context
    } else {
        if (sdkState.context == null || context !is Application) {
            throw RuntimeException("The context must be instance of Application")
        }
    }
    if (MigrationState.instance == null) {
        MigrationState.instance = MigrationState()
    }
    // Migration runs on every start, right after the context is stored, and before the
    // disconnected flag or log settings are read from preferences.
    MigrationState.instance.migrate(sdkState.context, null, DatabaseManager(0))
    val isApplicationLocallyDisconnected = PreferenceStore
        .getPreferences(context)
        .getBooleanLocked("isApplicationLocallyDisconnected", false)
    // While the application is locally disconnected, none of the config's listeners are applied.
    // The config is instead handed to the reconnect listener further down.
    if (config != null && !isApplicationLocallyDisconnected) {
        if (config.getMainServiceListener() != null) {
            sdkState.serviceListener = config.getMainServiceListener()
        }
        if (config.getGeolocationServiceListener() != null) {
            // GeolocationManager.instance must already exist here, or the !! throws. The same
            // holds for the beacon listener below.
            GeolocationManager.instance!!.serviceListener = config.getGeolocationServiceListener()
        }
        if (config.getBeaconServiceListener() != null) {
            GeolocationManager.instance!!.foregroundServiceListener = config.getBeaconServiceListener()
        }
        if (config.getMyBusinessServiceListener() != null) {
            MyBusinessManager.getInstance().serviceListener = config.getMyBusinessServiceListener()
        }
        if (config.getVoIPServiceListener() != null) {
            CallManager.getInstance().serviceListener = config.getVoIPServiceListener()
        }
        if (config.getVoIPACMServiceListener() != null) {
            CallManager.getInstance().callServiceListener = config.getVoIPACMServiceListener()
        }
    }
    if (sdkState.context == null) {
        throw RuntimeException("Could not initialize the SDK with a null context")
    }
    if (sdkState.context !is Application) {
        throw RuntimeException("The context must be instance of Application")
    }
    sdkState.applicationStateListener = listener
    val secureDirectoryFile = sdkState.context.getDir("SecureSmartMS_V2", Context.MODE_PRIVATE)
    if (!secureDirectoryFile.exists()) {
        secureDirectoryFile.mkdirs()
    }
    val secureDirectoryName = secureDirectoryFile.path
    // A .nomedia file in the secure directory tells the Android media scanner to skip its files. A
    // failure to create it is only logged and does not stop start-up.
    val noMediaFile = SecureFile.createSecureFile(secureDirectoryName + File.separator + ".nomedia")
    if (noMediaFile != null && !noMediaFile.exists()) {
        try {
            if (!noMediaFile.createNewFile()) {
                Logger.w(
                    Pair.create("FileUtil", "createNomediaFileIfNotExist"),
                    "APPLICATION",
                    "createNomediaFile : error occured when create .nomedia file for attachment folder!"
                )
            }
        } catch (e: IOException) {
            Logger.w(
                Pair.create("FileUtil", "createNomediaFileIfNotExist"),
                "APPLICATION",
                "createNomediaFile : error occured when create .nomedia file for attachment folder!"
            )
        }

    }
    val applicationDirectoryName = context.resources.getString(R.string.application_directory)
    SdkConfigurationManager.getInstance()
    val logLevel = SdkConfigurationManager.getLogLevel(context)
    SdkConfigurationManager.getInstance()
    // The SIP stack level comes from preferences, falling back to a string resource given by its
    // numeric id when the stored value is blank. If parseLogLevel recognises the text, its
    // canonical name replaces the raw text. Otherwise the raw text is passed on as it is. The VoIP
    // level below follows the same steps.
    var sipStackLogLevel = PreferenceStoreFactory
        .getPreferences(context)
        .getStringLocked("sdk_sip_stack_log_level", null)
    if (StringUtil.isBlank(sipStackLogLevel)) {
        sipStackLogLevel = (ResourceProvider.getInstance().resources as Resources).getString(2132018787)
    }
    val sipStackConfigLevel = AccountManager.parseLogLevel(context, sipStackLogLevel)
    if (sipStackConfigLevel != null) {
        sipStackLogLevel = sipStackConfigLevel.getName()
    }
    SdkConfigurationManager.getInstance()
    var voipLogLevel = PreferenceStoreFactory
        .getPreferences(context)
        .getStringLocked("sdk_voip_log_level", null)
    if (StringUtil.isBlank(voipLogLevel)) {
        voipLogLevel = context.getString(2132018788)
    }
    val voipConfigLevel = AccountManager.parseLogLevel(context, voipLogLevel)
    if (voipConfigLevel != null) {
        voipLogLevel = voipConfigLevel.getName()
    }

    SdkConfigurationManager.getInstance()
    val isDebuggableMode = PreferenceStoreFactory
        .getPreferences(context)
        .getBooleanLocked("sdk_debuggable_Mode", false)
    val isLogClassMethodNameEnabled = context.resources.getBoolean(R.bool.config_isLogClassMethodNameEnabled)
    val enabled = PreferenceStore.getPreferences(context).getBooleanLocked("enable_log_to_file_filter", false)
    val logHeaderInfo = Constants.getDeviceInfo(context)
    val fallBackLogPrinter = SdkConfigurationManager.getInstance().fallbackPrinter
    // The logger is tagged with the package name and writes under the secure directory. Its file
    // output goes through SecureFileStorage, and the listed classes are ignored by the logger. The
    // log levels, the file filter and the debuggable flag gathered above are all applied at build
    // time.
    val loggerBuilder = LoggerConfiguration.Builder()
        .tag(sdkState.context.packageName)
    val logDirectory = sdkState.context.getDir("SecureSmartMS_V2", Context.MODE_PRIVATE)
    if (!logDirectory.exists()) {
        logDirectory.mkdirs()
    }
    val loggerConfiguration = loggerBuilder
        .appDirectoryParentPath(logDirectory.path)
        .appDirectoryName(applicationDirectoryName)
        .applicationLogLevel(logLevel)
        .sipStackLogLevel(sipStackLogLevel)
        .logToFileFilter(enabled)
        .logClassMethodNameEnabled(isLogClassMethodNameEnabled)
        .headerContent(logHeaderInfo)
        .ignoredLoggerClasses(
            "gov.nist.core.SLogger",
            "gov.nist.core.CommonLogger",
            "com.dormeren.smartms.lib.core.volley.VolleyLog",
            "com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper\$LoggerDelegate"
        )
        .fallbackLogPrinter(fallBackLogPrinter)
        .debuggableMode(isDebuggableMode)
        .ioFileStrategy(SecureFileStorage())
        .voipLogLevel(voipLogLevel)
        .build()
    // Everything after this point, including initServices(), logs through this configuration. The
    // disconnected path below therefore also has a working logger before it returns.
    Logger.init(loggerConfiguration, ProcessManagerHolder())
    if (isApplicationLocallyDisconnected) {
        // Services start only once the application reconnects
        val smartMsManager = SmartMsManager.getInstance()
        MessageEventBusService.getInstance().register(smartMsManager.eventObserver)
        MessageEventBusService.getInstance().register(smartMsManager.statusObserver)
        val lifecycleTracker = ApplicationLifecycleTracker.getInstance(context as Application)
        val contextListener = ApplicationStateReconnector(context, listener, config)
        lifecycleTracker.listeners.add(contextListener)
        return
    }
    NetworkCapabilityManager.INSTANCE.requestCellularNetwork(context)
    SensorAvailability.getInstance()
    SecurityLogger.setLogLevel(SecurityLogger.LogLevel.DEBUG)
    SecurityLogger.setLoggerDelegate(SecurityLoggerDelegate())
    // Both writes to the shared configuration happen under the Configuration class lock. Code that
    // synchronises on the same class sees the log level and the client builder in a consistent
    // state.
    val configuration = synchronized(Configuration::class.java) {
        val current = ConfigurationHolder.instance
        current.logLevel = 1
        current
    }
    val clientBuilder = DefaultClientBuilder(14)
    synchronized(Configuration::class.java) {
        configuration.clientBuilder = clientBuilder
    }
    IoFileConfiguration.setIoFileConfiguration(SecureFileStorage())
    OperationService.setNameSpace(sdkState.context.packageName)
    // Retry timing for the upload service is given in milliseconds: a first wait of 1000, a factor
    // of 2, and a ceiling of 60000.
    OperationService.setInitialRetryWaitTime(1000)
    OperationService.setBackoffMultiplier(2)
    OperationService.setMaxRetryWaitTime(60000)
    OperationService.setHttpStack(CustomHttpStack())
    OperationService.setOperationSecurityCheck(OperationSecurityCheck())
    UploadLogger.setLogLevel(UploadLogger.LogLevel.DEBUG)
    UploadLogger.setLoggerDelegate(MessageAutoDeletionAlarm(14))
    // Services are started after the logger, the network client and the upload service are
    // configured, so receivers and tasks started inside initServices() can use them.
    initServices()
    // The crash handler is created once, under its class lock, so two threads running initialize()
    // at the same time cannot create two handlers.
    synchronized(CrashHandler::class.java) {
        if (CrashHandler.instance == null) {
            CrashHandler.instance = CrashHandler()
        }
    }
}

/**
 * The initialized flag on SmartMsManager guards the registration block. It is set before any
 * receiver is registered, so a repeated call skips that block and does not register receivers
 * twice. The user check and the background task choice run on every call. The
 * configuration-fetched and always-connected flags are read before registration starts.
 */
@JvmStatic
fun initServices() {
    Logger
        .i(
            Pair.create("SDKEnvironment", "initServices"),
            "APPLICATION",
            "start SmartMsManager"
        )
    SdkConfigurationManager.getInstance()
    val isConfigurationFetchedOnce = PreferenceStoreFactory
        .getPreferences(sdkState.context)
        .isConfigurationFetchedOnce()
    val isAlwaysConnected = BooleanPreferences.readBoolean("AlwaysConnected", false)
    val smartMsManager = SmartMsManager.getInstance()
    Logger.d(Pair.create("SmartMsManager", "start"), "SERVICE", "onCreate SmartMsManager")
    if (smartMsManager.initialized) {
        Logger.i(Pair.create("SmartMsManager", "start"), "SERVICE", "Service already initialized")
    } else {
        smartMsManager.initialized = true
        NetworkManager.getInstance()
        SipManager.getInstance()
        val context = sdkState.context
        Logger.d(
            Pair.create("SmartMsManager", "registerObserver"),
            "SERVICE",
            "register observers on SmartMsManager"
        )
        // The same receiver object is registered for the shutdown, quick power-off and
        // boot-completed actions. It is kept on the manager, which then holds the registered
        // instance.
        val bootCompleteReceiver = BootCompleteReceiver()
        val bootFilter = IntentFilter()
        bootFilter.addAction("android.intent.action.ACTION_SHUTDOWN")
        bootFilter.addAction("com.htc.intent.action.QUICKBOOT_POWEROFF")
        bootFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF")
        bootFilter.addAction("android.intent.action.BOOT_COMPLETED")
        CommonUtil.registerBroadcastReceiver(context, bootCompleteReceiver, bootFilter, false)
        smartMsManager.bootCompleteReceiver = bootCompleteReceiver
        // The manifest component of the boot receiver is checked separately from the receiver
        // registered at runtime just above, and only its state is logged and re-enabled.
        val bootReceiverComponent = ComponentName(context, BootCompleteReceiver::class.java)
        val bootReceiverState = context.packageManager.getComponentEnabledSetting(bootReceiverComponent)
        Logger.d(
            Pair.create("SmartMsManager", "registerObserver"),
            "APPLICATION",
            StringFormatter.concat("BootCompleteReceiver status = ", bootReceiverState)
        )
        // 2 is a disabled component, re-enable it with its manifest default without killing the app
        if (bootReceiverState == 2) {
            context.packageManager.setComponentEnabledSetting(bootReceiverComponent, 0, 1)
        }
        val startupReceiverComponent = ComponentName(context, StartupBroadcastReceiver::class.java)
        val startupReceiverState = context.packageManager.getComponentEnabledSetting(startupReceiverComponent)
        Logger.d(
            Pair.create("SmartMsManager", "registerObserver"),
            "APPLICATION",
            StringFormatter.concat("StartupBroadcastReceiver status = ", startupReceiverState)
        )
        // This applies the same re-enable rule to the beacon startup receiver's manifest
        // component.
        if (startupReceiverState == 2) {
            context.packageManager.setComponentEnabledSetting(startupReceiverComponent, 0, 1)
        }
        MessageEventBusService.getInstance().register(smartMsManager.eventObserver)
        MessageEventBusService.getInstance().register(smartMsManager.statusObserver)
        MessageEventBusService.getInstance().register(ContactManager.getInstance().contactObserver)
        OrganizationLockManager.getInstance()!!.registerContactsObserver()
        // The company-id flag defaults to true. It decides whether the location provider receiver
        // and the battery receiver are registered.
        val useCompanyId = PreferenceStore.getPreferences(sdkState.context)
            .getBooleanLocked("login_use_company_id", true)
        ScreenOnOffManager.getInstance()!!.registerScreenReceiver(sdkState.context)
        if (useCompanyId) {
            // The receiver singleton is created under its class lock and then reused, so all
            // callers share one instance. Only the inner receiver object it wraps is registered
            // with the broadcast filter.
            synchronized(SystemSettingLocationProviderChangeReceiver::class.java) {
                if (SystemSettingLocationProviderChangeReceiver.instance == null) {
                    SystemSettingLocationProviderChangeReceiver.instance =
                        SystemSettingLocationProviderChangeReceiver(0)
                }
            }
            val locationReceiver = SystemSettingLocationProviderChangeReceiver.instance!!
            smartMsManager.locationProviderReceiver = locationReceiver
            Logger.d(
                Pair.create("SystemSettingLocationProviderChangeReceiver", "registerReceiver"),
                "GEOLOC_REALTIME",
                "registerReceiver : LocationProviderChangedReceiver registered"
            )
            val providerFilter = IntentFilter()
            // The filter is given the largest int as its priority. Priority only orders delivery
            // of ordered broadcasts, among receivers whose filters match.
            providerFilter.setPriority(Int.MAX_VALUE)
            providerFilter.addAction("android.location.PROVIDERS_CHANGED")
            CommonUtil.registerBroadcastReceiver(
                context,
                locationReceiver.receiver as LocationProviderChangedReceiver,
                providerFilter,
                false
            )
        }
        Logger.d(Pair.create("HeadSetReceiver", "registerReceiver"), "RECEIVER", "register HeadSetReceiver")
        val headsetReceiver = MultiEventReceiver(3)
        val headsetFilter = IntentFilter()
        headsetFilter.addAction("android.intent.action.HEADSET_PLUG")
        headsetFilter.addAction("android.speech.action.VOICE_SEARCH_HANDS_FREE")
        headsetFilter.setPriority(1000)
        CommonUtil.registerBroadcastReceiver(context, headsetReceiver, headsetFilter, false)
        smartMsManager.headsetReceiver = headsetReceiver
        Logger.d(Pair.create("BluetoothReceiver", "registerReceiver"), "RECEIVER", "register BluetoothReceiver")
        val bluetoothReceiver = MultiEventReceiver(2)
        val bluetoothFilter = IntentFilter()
        bluetoothFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        bluetoothFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
        bluetoothFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")
        bluetoothFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
        bluetoothFilter.setPriority(1000)
        // Unlike the other receivers here, the Bluetooth receiver is registered with the last
        // argument set to true.
        CommonUtil.registerBroadcastReceiver(context, bluetoothReceiver, bluetoothFilter, true)
        smartMsManager.bluetoothReceiver = bluetoothReceiver
        // The battery receiver is created only when none is stored yet. The cached battery info is
        // cleared first, so no reading from before registration is kept.
        if (useCompanyId && BatteryMonitor.receiver == null) {
            BatteryMonitor.batteryInfo = null
            val batteryReceiver = MultiEventReceiver(4)
            BatteryMonitor.receiver = batteryReceiver
            CommonUtil.registerBroadcastReceiver(
                context,
                batteryReceiver,
                IntentFilter("android.intent.action.BATTERY_CHANGED"),
                false
            )
        }
        PushNotifManager.registerGCMBroadcastReceiver(context)
        Logger.d(
            Pair.create("SmartMsManager", "registerIdleModeObserver"),
            "APPLICATION",
            "register observer for ACTION_DEVICE_IDLE_MODE_CHANGED"
        )
        val idleModeFilter = IntentFilter()
        idleModeFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED")
        CommonUtil.registerBroadcastReceiver(context, MultiEventReceiver(5), idleModeFilter, false)
        STWAccountSettings.getInstance().registerToUserAvailability(smartMsManager.userAvailabilityListener)
        // The services are started only when Constants.shouldStartServices allows it. The
        // receivers and observers above are registered either way.
        if (Constants.shouldStartServices(context)) {
            SmartMsManager.startServices()
        }
        val lifecycleTracker = ApplicationLifecycleTracker.getInstance(context as Application)
        val lifecycleListener = smartMsManager.lifecycleListener
        lifecycleTracker.listeners.add(lifecycleListener)
        TaskExecutor.execute(DeferredActionRunnable(3))
        StartupTaskThread(smartMsManager, 1).start()
    }
    // An unauthenticated user gets the receivers but no background sync and no KMS service.
    if (!AccountManager.isUserAuthenticated(sdkState.context)) {
        return
    }
    // The task type depends on two flags. If the configuration has never been fetched and the app
    // is not always connected, BackgroundTask(10) is queued. If the configuration was fetched
    // once, or the app is always connected, BackgroundTask(9) is queued.
    if (!isConfigurationFetchedOnce && !isAlwaysConnected) {
        TaskExecutor.execute(BackgroundTask(10))
    } else {
        TaskExecutor.execute(BackgroundTask(9))
    }
    KmsManager.initializeService(sdkState.context)
}

/**
 * Ends the session in this order: close the database, clear the in-memory caches, reset
 * preferences, stop geolocation and queue the service tasks, then drop the stored OIDC data. After
 * that it sends the SIP event and clears every database table. Last, it posts an event,
 * re-registers the contacts observer and refreshes the no-SIM flag.
 */
@JvmStatic
fun logout() {
    DatabaseProvider.close()
    resetCaches()
    val context = sdkState.context
    // The company id is kept across the preference reset
    val companyId = PreferenceStore.getPreferences(context).getStringLocked("companyId", "")
    PreferenceStore.getPreferences(context).clearAll()
    PreferenceStore.getPreferences(context).put("companyId", companyId)
    // The cached user name and the phone-number setting are cleared in memory, because clearing
    // the preferences does not reset these static fields.
    AccountManager.userName = null
    AccountManager.usePhoneNumbersCache = null
    startBackgroundTasks()
    val preferencesStore = PreferenceStore.getPreferences(sdkState.context)
    preferencesStore.clearAll()
    preferencesStore.put("companyId", companyId)
    // In this preference store, only the disposable-configuration flag survives, rewritten with
    // putString. The last working configuration URL is kept only when that configuration is not
    // disposable, which matches the exclusion rule in clearDirectories().
    val smartMsPreferencesStoreFactory = PreferenceStoreFactory.getPreferences(sdkState.context)
    val isQrCodeConfigDisposable =
        smartMsPreferencesStoreFactory.getBooleanLocked("is_QR_code_configuration_disposable", false)
    val qrCodeUrl = PreferenceStoreFactory.getPreferences(sdkState.context)
        .getStringLocked("last_success_conf_url", null)
    smartMsPreferencesStoreFactory.clearAll()
    smartMsPreferencesStoreFactory.putString("is_QR_code_configuration_disposable", isQrCodeConfigDisposable.toString())
    if (!isQrCodeConfigDisposable) {
        smartMsPreferencesStoreFactory.putString("last_success_conf_url", qrCodeUrl)
    }

    // The cached auth state is dropped in memory and its stored form is removed, along with the
    // four stored endpoints. No token or endpoint from the old session can then be reloaded.
    AuthStateManager.cachedAuthState = null
    PreferenceStoreFactory.getPreferences(sdkState.context).remove("oidc_auth_state")
    PreferenceStoreFactory.getPreferences(sdkState.context).remove("oidc_token_endpoint")
    PreferenceStoreFactory.getPreferences(sdkState.context).remove("oidc_authorization_endpoint")
    PreferenceStoreFactory.getPreferences(sdkState.context).remove("oidc_end_session_endpoint")
    PreferenceStoreFactory.getPreferences(sdkState.context).remove("oidc_revocation_endpoint")
    SipManager.getInstance().sendEvent(18, true)
    OrganizationLockManager.getInstance()
    // All tables are cleared through the provider obtained from getInstance(), after the earlier
    // close() call and after the caches were emptied.
    DatabaseProvider.getInstance(sdkState.context).clearAllTables()
    ContactManager.getInstance()
    MessageEventBusService.getInstance().post(MessageEvent(527, null))
    // The contacts observer is registered again once the tables are cleared and the event is
    // posted, so contact changes keep being observed for the next login.
    OrganizationLockManager.getInstance()!!.registerContactsObserver()
    CommonUtil.updateNoSimCardFlag(sdkState.context)
}
}
