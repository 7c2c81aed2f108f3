/*
 * Reads SDK settings from preference stores and bundled app resources and gathers them into one
 * SdkConfiguration held by a process-wide singleton. loadConfiguration copies stored values into
 * that object. build then checks its configurationData and either starts the asynchronous
 * configuration request or reports an error through the caller's CompletionCallback. The
 * companion's static helpers read single settings (log level, client configuration map, default
 * FQDN, keystore alias, fallback flag) straight from storage and never touch the held
 * configuration. Missing required values are logged and thrown as InvalidStateException rather
 * than returned as null.
 */
package app.async.tasks

import com.dormeren.smartms.R

import app.api.EventBus
import app.callback.SwitchCallbackAdapter
import app.di.PreferenceStore
import app.resources.ResourceProvider
import app.media.StringUtil
import android.content.Context
import android.content.res.Resources
import android.util.Pair
import androidx.lifecycle.Lifecycle
import app.prefs.PreferenceStoreFactory
import com.dormeren.smartms.lib.core.api.environment.certif.ITrustStore
import com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError
import com.dormeren.smartms.lib.core.data.item.KeywordItem
import com.dormeren.smartms.lib.core.exception.InvalidStateException
import com.dormeren.smartms.lib.core.internal.environment.configuration.AppConfigurationTask as ConfigurationDataRequest
import com.dormeren.smartms.lib.logger.Logger
import device2.NetworkManager
import account.AccountManager
import core.SdkEnvironment
import app.json.JsonSerializer
import settings.VoipDefaults
import app.prefs.PlainPreferences
import java.util.ArrayList
import java.util.HashMap

/**
 * Singleton reached through getInstance. The configuration must be set, normally by
 * loadConfiguration, before build is called, or build throws. Only getInstance is synchronized;
 * the instance methods share the mutable configuration field without any locking.
 */
class SdkConfigurationManager : EventBus() {

    /**
     * Created and filled by loadConfiguration; build reads configurationData from it and
     * getTrustStore reads its trust store. It is public and mutable, so callers may also assign it
     * directly.
     */
    @JvmField
    var configuration: SdkConfiguration? = null

    @JvmField
    var fallbackPrinter: SwitchCallbackAdapter? = null

    /**
     * Push notifications are on for this client when the application gave the SDK a push
     * connector (SmartMsSDK.initPushConfig); PushNotifManager registers through it.
     */
    fun isPushNotificationEnabled(context: Context): Boolean =
        SdkEnvironment.sdkState.pushConfig?.pushConnector != null

    companion object {

        /**
         * Public and writable. getInstance only creates a manager while this is null, so a value
         * assigned here replaces the lazily built one.
         */
        @JvmField
        var instance: SdkConfigurationManager? = null

        /**
         * Resolution order: a non-blank stored sdk_application_log_level, else the
         * brc_config_log_level resource string. AccountManager.getConfigLogLevel then maps that
         * name, and the mapped level's name is returned; when the mapping yields null, the
         * unmapped name is returned instead. Example: nothing stored and a resource name the
         * mapping rejects gives that raw resource string back.
         */
        @JvmStatic
        fun getLogLevel(context: Context): String? {
            val configLogLevelStr =
                PreferenceStoreFactory.getPreferences(context)
                    .getString("sdk_application_log_level", null)
            var logLevelName: String? = configLogLevelStr
            if (StringUtil.isBlank(configLogLevelStr)) {
                logLevelName =
                    ResourceProvider.getInstance().resources.getString(R.string.brc_config_log_level)
            }
            val logLevel =
                AccountManager.getConfigLogLevel(context, logLevelName)
            return if (logLevel != null) {
                logLevel.name
            } else logLevelName
        }

        /**
         * Synchronized on the companion, so two threads calling at once get the same lazily
         * created instance.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(): SdkConfigurationManager {
            if (instance == null) {
                instance = SdkConfigurationManager()
            }
            return instance as SdkConfigurationManager
        }

        /**
         * Returns client settings as string pairs taken from the JSON stored under
         * client_configuration_json. On first use the JSON is blank, so a default object is built
         * from four VoIP integers plus SynchronizeWithOtherDevices, saved back, and then parsed
         * like any stored value.
         */
        @JvmStatic
        fun getClientConfigurationMap(context: Context): HashMap<String, String> {
            // Reads PreferenceStore, while the other helpers read PreferenceStoreFactory. The
            // empty-string default makes a missing key take the default-building branch.
            var clientConfigurationJson = PreferenceStore.getPreferences(context)
                .getString(
                    "client_configuration_json", ""
                )
            if (StringUtil.isBlank(clientConfigurationJson)) {
                val map = HashMap<String, String>()
                // getInt takes the default first and the key second; 10 is used when no keepalive
                // timeout is stored.
                map["voip_sip_keepalive_timeout"] =
                    PreferenceStore.getPreferences(context)
                        .getInt(
                            10,
                            "voip_sip_keepalive_timeout"
                        ).toString()
                map["voip_rtp_udp_request_interval"] =
                    PreferenceStore.getPreferences(context)
                        .getInt(
                            VoipDefaults.RTP_INTERVAL_DEFAULT_VALUE,
                            "voip_rtp_udp_request_interval"
                        ).toString()
                map["voip_rtp_udp_request_max_pending"] =
                    PreferenceStore.getPreferences(context)
                        .getInt(
                            VoipDefaults.RTP_MAX_PENDING_DEFAULT_VALUE,
                            "voip_rtp_udp_request_max_pending"
                        ).toString()
                map["voip_rtp_fallback_port"] =
                    PreferenceStore.getPreferences(context)
                        .getInt(
                            VoipDefaults.RTP_FALLBACK_DEFAULT_VALUE,
                            "voip_rtp_fallback_port"
                        ).toString()
                // Stored as the string "false" so every value in the default map is a string.
                map["SynchronizeWithOtherDevices"] = java.lang.Boolean.toString(false)
                clientConfigurationJson =
                    JsonSerializer().toJson(map)
                // Once this non-blank JSON is saved, later calls skip the branch. Changes to the
                // individual VoIP preferences then no longer reach this map until the JSON is
                // cleared.
                PreferenceStore.getPreferences(context)
                    .putString("client_configuration_json", clientConfigurationJson)
            }
            Logger.d(
                Pair.create("SDKConfigurationManager", "getClientConfigurationMap"),
                "PREFERENCES",
                "clientConfigurationJson == $clientConfigurationJson"
            )
            // Parsed as an untyped map; the cast to String keys and Any? values is not checked at
            // runtime.
            val clientConfiguration = JsonSerializer().fromJson(
                Map::class.java,
                clientConfigurationJson
            ) as Map<String, Any?>
            val configurationMap = HashMap<String, String>()
            // Every key except keywords_recipients is copied with toString(). A JSON null value
            // becomes the string "null" through Kotlin's nullable toString.
            for ((rawKey, rawValue) in clientConfiguration) {
                if (rawKey == "keywords_recipients") {
                    // Expected to be a list of objects with keyword and number fields. When the
                    // value is null, the key is left out of the result entirely.
                    val rawListValue = rawValue as ArrayList<Map<String, String?>>?
                    if (rawListValue != null) {
                        val keywordList = ArrayList<KeywordItem>()
                        for (i in 0 until rawListValue.size) {
                            val item = rawListValue[i]
                            var keyword = item["keyword"]
                            val number = item["number"]
                            // Entries with a blank number are skipped; a null keyword is kept and
                            // set as the name.
                            if (!StringUtil.isBlank(number)) {
                                // Entries are "number@fqdn"; trailing empty parts are dropped like String.split
                                val splitResult = number!!.split("@".toRegex()).dropLastWhile { it.isEmpty() }
                                if (splitResult.size == 2) {
                                    val parsedNumber = splitResult[0]
                                    val fqdn = splitResult[1]
                                    val keywordItem = KeywordItem()
                                    keywordItem.setFqdn(fqdn)
                                    keywordItem.setName(keyword)
                                    keywordItem.setNumber(parsedNumber)
                                    keywordList.add(keywordItem)
                                }
                            }
                        }
                        // Re-serialized as a JSON list of KeywordItem, so readers of this key get
                        // JSON rather than the raw list. An empty list is still stored when every
                        // entry was skipped.
                        configurationMap[rawKey] = JsonSerializer().toJson(keywordList)
                    }
                } else {
                    configurationMap[rawKey] = rawValue.toString()
                }
            }
            return configurationMap
        }

        /**
         * Never returns blank. A missing or blank config_default_fqdn is logged as a warning and
         * thrown as InvalidStateException, so the value must be stored before this is called.
         */
        @JvmStatic
        fun getDefaultFqdn(context: Context): String {
            val defaultFqdn =
                PreferenceStoreFactory.getPreferences(context)
                    .getString("config_default_fqdn", null)
            if (StringUtil.isBlank(defaultFqdn)) {
                Logger.w(
                    Pair.create("SDKConfigurationManager", "getDefaultFQDN"),
                    "CONFIGURATION",
                    "Default configuration server URL is not specified. Please put this config first"
                )
                throw InvalidStateException("Default configuration server URL is not specified. Please put this config first")
            }
            return defaultFqdn!!
        }

        @JvmStatic
        fun getKeystoreAlias(context: Context): String? {
            val keystoreAlias =
                PreferenceStoreFactory.getPreferences(context)
                    .getString("config_keystore_alias", null)
            // When the store has no alias, the plain preferences from the SDK environment context
            // are read instead of the given context (an earlier version's alias); without one, the
            // SDK's own alias names the key.
            return if (StringUtil.isBlank(keystoreAlias)) {
                PlainPreferences(SdkEnvironment.sdkState.context).getString("config_keystore_alias", null) ?: SDK_KEYSTORE_ALIAS
            } else keystoreAlias
        }

        /** The Android Keystore alias of the SDK's key (database secret, stored password) on an install that has no earlier alias. */
        const val SDK_KEYSTORE_ALIAS = "smartms_sdk_key"

        /**
         * True when either the brc_account_enable_fallback resource or the stored enable_fallback
         * flag is true, so a true resource cannot be switched off by the preference.
         * loadConfiguration's fallbackEnabled reads only the preference and can differ from this.
         */
        @JvmStatic
        fun isFallbackEnabled(context: Context): Boolean {
            return ResourceProvider.getInstance().resources.getBoolean(R.bool.brc_account_enable_fallback) || PreferenceStoreFactory.getPreferences(
                context
            ).getBoolean(
                "enable_fallback",
                false
            )
        }
    }

    /**
     * Validates the held configuration and starts loading configuration data. A null configuration
     * throws at once. Blank configurationData is collected in buffer and thrown after the branch,
     * without calling the callback. Otherwise errors go only through completionCallback and build
     * returns normally.
     */
    fun build(
        completionCallback: CompletionCallback?,
        lifecycle: Lifecycle?
    ) {
        val sdkConfiguration = configuration
        if (sdkConfiguration == null) {
            Logger.e(
                Pair.create("SDKConfigurationManager", "build"),
                "CONFIGURATION",
                "mSdkConfiguration is null"
            )
            throw InvalidStateException("No configuration found!")
        }
        val configurationData = sdkConfiguration.configurationData
        var buffer: StringBuilder? = null
        if (StringUtil.isBlank(configurationData)) {
            Logger.d(
                Pair.create("SDKConfigurationManager", "build"),
                "CONFIGURATION",
                "configurationData is empty, despite it is required"
            )
            // buffer lists the names of missing inputs. It is non-null only on this path, which
            // makes the check after the branch throw.
            buffer = StringBuilder()
            buffer.append("\n")
            buffer.append("\u2551String : configurationData\n")
        } else {
            val isConfigurationDataBlank = StringUtil.isBlank(configurationData)
            if (isConfigurationDataBlank) {
                if (completionCallback != null && (lifecycle == null || lifecycle.currentState >= Lifecycle.State.INITIALIZED)) {
                    completionCallback.onError(
                        STWConfigurationError(
                            3,
                            "EMPTY_CONTENT"
                        )
                    )
                }
                throw InvalidStateException(" \n\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n\u2551The following resources are wrong or not found : configurationData\u2551Please add them to STWConfiguration.ConfigurationBuilder.\n\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            }
            // Network availability is checked once here, before the request is created.
            val isNetworkAvailable = NetworkManager.getInstance().imSendingAvailable()
            Logger.d(
                Pair.create(
                    "SDKConfigurationManager",
                    "buildConfigurationData"
                ),
                "AUTHENTICATION",
                "isNetworkAvailable = $isNetworkAvailable"
            )
            if (isNetworkAvailable) {
                val request = ConfigurationDataRequest(
                    completionCallback,
                    configurationData,
                    lifecycle
                )
                // load runs on the application coroutine scope, so build returns before the
                // configuration request completes. Results reach the caller only through
                // completionCallback.
                request.load()
            } else {
                // The callback is skipped when no callback was given, or when the lifecycle is
                // DESTROYED, the only state below INITIALIZED; a null lifecycle always allows it.
                // Error code 1 reports that no network is available.
                if (completionCallback != null && (lifecycle == null || lifecycle.currentState >= Lifecycle.State.INITIALIZED)) {
                    completionCallback.onError(
                        STWConfigurationError(
                            1,
                            "NO_NETWORK_AVAILABLE"
                        )
                    )
                }
            }
            // Clearing buffer makes the final check take the return path.
            buffer = null
        }
        // A buffer is present only when configurationData was blank. The message is logged as an
        // error and the same text is thrown.
        if (buffer != null) {
            val s =
                " \n\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n\u2551The following resources are wrong or not found : " +
                    buffer +
                    "\u2551Please add them to STWConfiguration.\n\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
            Logger.e(
                Pair.create("SDKConfigurationManager", "build"),
                "CONFIGURATION",
                s
            )
            throw InvalidStateException(s)
        } else {
            return
        }
    }

    /**
     * Returns null in two cases: no configuration is loaded, which is silent, or the configuration
     * has no trust store, which logs a warning.
     */
    fun getTrustStore(): ITrustStore? {
        var trustStore: ITrustStore? = null
        if (configuration != null) {
            trustStore = configuration!!.trustStore
            if (trustStore == null) {
                Logger.w(
                    Pair.create("SDKConfigurationManager", "getTrustStore"),
                    "CONFIGURATION",
                    "The Trust Store is not specified. Please put this config first"
                )
            }
        }
        return trustStore
    }

    // Each port is the stored "config_..." value when one is stored, else the value bundled in
    // the app's resources.
    fun getDefaultHttpPort(context: Context): Int =
        readPort(context, "config_default_http_port", R.integer.default_http_port)

    fun getFallbackHttpPort(context: Context): Int =
        readPort(context, "config_fallback_http_port", R.integer.fallback_http_port)

    fun getDefaultSipPort(context: Context): Int =
        readPort(context, "config_default_sip_port", R.integer.default_sip_port)

    fun getSipFallbackPort(context: Context): Int =
        readPort(context, "config_fallback_sip_port", R.integer.fallback_sip_port)

    /** The configured host name; throws while none is stored, as getDefaultFqdn does. */
    fun getHostNameUrl(context: Context): String {
        val hostName = PreferenceStoreFactory.getPreferences(context).getString("config_url_hostname", null)
        if (StringUtil.isBlank(hostName)) {
            val message = "The host name URL is not specified. Please put this config first"
            Logger.w(Pair.create("SDKConfigurationManager", "getHostNameUrl"), "CONFIGURATION", message)
            throw InvalidStateException(message)
        }
        return hostName!!
    }

    /**
     * contains is checked first, so any stored number wins, including 0; the 0 passed to getInt is
     * not the fallback. Example: a stored config_default_sip_port of 5061 gives 5061, and when the
     * key is absent the default_sip_port resource is returned.
     */
    private fun readPort(context: Context, key: String, defaultRes: Int): Int {
        val store = PreferenceStoreFactory.getPreferences(context)
        return if (store.contains(key)) {
            store.getInt(0, key)
        } else ResourceProvider.getInstance().resources.getInteger(defaultRes)
    }

    /**
     * Fills the held configuration from PreferenceStoreFactory, creating it on the first call and
     * reusing it afterwards. Keyed hosts and ports are written only when their key exists, so
     * values already set on the configuration survive a missing key. The flags and port lists
     * further down are always overwritten and take their defaults when nothing is stored.
     */
    fun loadConfiguration(context: Context) {
        if (this.configuration == null) {
            this.configuration = SdkConfiguration()
        }
        val sdkConfiguration = this.configuration!!
        if (PreferenceStoreFactory.getPreferences(context)
                .contains("config_default_fqdn")
        ) {
            sdkConfiguration.defaultConfigurationServerUrl =
                PreferenceStoreFactory.getPreferences(context)
                    .getString("config_default_fqdn", null)
        }
        if (PreferenceStoreFactory.getPreferences(context)
                .contains("config_default_sip_port")
        ) {
            sdkConfiguration.defaultSipPort =
                PreferenceStoreFactory.getPreferences(context).getInt(
                    0,
                    "config_default_sip_port"
                )
        }
        if (PreferenceStoreFactory.getPreferences(context)
                .contains("config_fallback_sip_port")
        ) {
            sdkConfiguration.fallbackSipPort =
                PreferenceStoreFactory.getPreferences(context).getInt(
                    0,
                    "config_fallback_sip_port"
                )
        }
        if (PreferenceStoreFactory.getPreferences(context)
                .contains("config_default_http_port")
        ) {
            sdkConfiguration.defaultHttpPort =
                PreferenceStoreFactory.getPreferences(context).getInt(
                    0,
                    "config_default_http_port"
                )
        }
        if (PreferenceStoreFactory.getPreferences(context)
                .contains("config_fallback_http_port")
        ) {
            sdkConfiguration.fallbackHttpPort =
                PreferenceStoreFactory.getPreferences(context).getInt(
                    0,
                    "config_fallback_http_port"
                )
        }
        // The VoIP ports have no accessor on this class and are reachable only through the
        // configuration object.
        if (PreferenceStoreFactory.getPreferences(context)
                .contains("config_default_voip_port")
        ) {
            sdkConfiguration.defaultVoipPort =
                PreferenceStoreFactory.getPreferences(context).getInt(
                    0,
                    "config_default_voip_port"
                )
        }
        if (PreferenceStoreFactory.getPreferences(context)
                .contains("config_fallback_voip_port")
        ) {
            sdkConfiguration.fallbackVoipPort =
                PreferenceStoreFactory.getPreferences(context).getInt(
                    0,
                    "config_fallback_voip_port"
                )
        }
        if (PreferenceStoreFactory.getPreferences(context)
                .contains("config_url_hostname")
        ) {
            sdkConfiguration.urlHostName =
                PreferenceStoreFactory.getPreferences(context)
                    .getString("config_url_hostname", null)
        }
        // From here on every assignment runs unconditionally. TLS for SIP defaults to off and TLS
        // for the configuration service defaults to on.
        sdkConfiguration.tlsForSip =
            PreferenceStoreFactory.getPreferences(context)
                .getBoolean("config_sip_tls_enabled", false)
        sdkConfiguration.tlsForConfigurationService =
            PreferenceStoreFactory.getPreferences(context).getBoolean(
                "config_conf_service_tls_enabled",
                true
            )
        // sipPorts and httpPorts come from the store's own readers, separate from the single
        // default and fallback ports set above.
        sdkConfiguration.sipPorts =
            PreferenceStoreFactory.getPreferences(context)
                .readSipPorts()
        // Reads the preference only; isFallbackEnabled is the variant that also honours the
        // resource flag.
        sdkConfiguration.fallbackEnabled =
            PreferenceStoreFactory.getPreferences(context).getBoolean("enable_fallback", false)
        sdkConfiguration.httpPorts =
            PreferenceStoreFactory.getPreferences(context)
                .readHttpPorts()
        sdkConfiguration.restrictedNetworkType =
            PreferenceStoreFactory.getPreferences(context)
                .readRestrictedNetworkCapability()
        // Both checkers default to off, and conversation list sync defaults to on, when no value
        // is stored.
        sdkConfiguration.vulnerabilityCheckerEnabled =
            PreferenceStoreFactory.getPreferences(context).getBoolean(
                "vulnerability_checker_enabled",
                false
            )
        sdkConfiguration.storageSecureCheckerEnabled =
            PreferenceStoreFactory.getPreferences(context).getBoolean("storage_secure_checker_enabled", false)
        sdkConfiguration.loadConversationList =
            PreferenceStoreFactory.getPreferences(context)
                .getBoolean("sync_conversation_list", true)
    }
}
