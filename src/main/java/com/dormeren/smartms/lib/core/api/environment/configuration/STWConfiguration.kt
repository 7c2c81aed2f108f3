/*
 * Collects SDK settings through fluent builders, persists them as string preferences, and offers
 * static helpers that inspect or refresh the configuration stored on disk. Builder setters write
 * into the configuration object returned by SdkConfigurationManager.getInstance(), not into fields
 * of the builder. Builder.build then checks the required server values and copies most of those
 * settings to preference keys. Constructing STWConfiguration or a Builder calls loadConfiguration
 * first. Most setters silently do nothing while the manager holds no configuration. The companion
 * looks in the configuration directory for a saved file, .pem certificates or privacy policy
 * documents, and starts download or refresh tasks that are given a CompletionCallback.
 */
package com.dormeren.smartms.lib.core.api.environment.configuration

import android.content.Context
import android.util.Pair
import androidx.lifecycle.Lifecycle
import com.dormeren.smartms.lib.core.api.environment.certif.ITrustStore
import com.dormeren.smartms.lib.core.exception.InvalidStateException
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import app.async.tasks.AppConfigurationTask
import app.async.tasks.SdkConfiguration
import app.async.tasks.SdkConfigurationManager
import core.SdkEnvironment
import app.storage.SecureFileStorage
import kotlinx.coroutines.launch
import device2.NetworkCapabilityManager
import app.prefs.PreferenceStoreFactory
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.internal.environment.configuration.AppConfigurationTask as ConfigurationDownloadTask
import app.di.PreferenceStore
import app.media.CommonUtil
import app.media.FileUtilImpl
import app.media.StringUtil
import java.io.IOException
import java.io.InputStream

open class STWConfiguration(context: Context) {

    /**
     * Calls loadConfiguration with the given context as soon as the object is created; the
     * instance keeps no other state.
     */
    init {
        SdkConfigurationManager.getInstance().loadConfiguration(context)
    }

    fun getCurrentConfigurationServerUrl(context: Context): String? {
        SdkConfigurationManager.getInstance()
        // Builder.build writes config_default_fqdn only while the server flag is false and the URL
        // is not blank; otherwise this returns whatever was stored earlier, or the null default.
        return PreferenceStoreFactory.getPreferences(context).getStringLocked("config_default_fqdn", null)
    }

    /**
     * Builder variant that supplies a configuration data string instead of individual settings;
     * both build overloads pass the callback to SdkConfigurationManager.build and differ only in
     * whether a Lifecycle is passed.
     */
    open class ConfigurationBuilder {

        @Throws(InvalidStateException::class)
        fun build(callback: CompletionCallback) {
            SdkConfigurationManager.getInstance().build(callback, null)
        }

        /**
         * Unlike most Builder setters, this creates an empty SdkConfiguration when none is held,
         * so the data is kept even before any configuration was loaded.
         */
        fun setConfigurationData(configurationData: String?): ConfigurationBuilder {
            val sdkConfigurationManager = SdkConfigurationManager.getInstance()
            if (sdkConfigurationManager.configuration == null) {
                sdkConfigurationManager.configuration = SdkConfiguration()
            }
            sdkConfigurationManager.configuration!!.configurationData = configurationData
            return this
        }

        @Throws(InvalidStateException::class)
        fun build(callback: CompletionCallback, lifecycleOwner: Lifecycle?) {
            SdkConfigurationManager.getInstance().build(callback, lifecycleOwner)
        }
    }

    /**
     * Setters change the object returned by SdkConfigurationManager.getInstance() rather than
     * per-builder state; mContext is used only for the preferences in build and for the restricted
     * network calls.
     */
    open class Builder constructor(private val mContext: Context) {

        init {
            // Runs before any setter can be called; setters written as configuration?.let skip
            // their assignment if no configuration is held after this.
            SdkConfigurationManager.getInstance().loadConfiguration(mContext)
        }

        /**
         * Checks the required parameters, stores the configuration values in the preferences
         * and throws when a required value is missing.
         */
        @Throws(InvalidStateException::class)
        fun build() {
            val sdkConfigurationManager = SdkConfigurationManager.getInstance()
            val context = mContext
            val configuration = sdkConfigurationManager.configuration
            // A null configuration is rejected before any preference is written, so nothing is
            // persisted in that case.
            if (configuration == null) {
                Logger.e(Pair.create("SDKConfigurationManager", "build"), "CONFIGURATION", "mSdkConfiguration is null")
                throw InvalidStateException("No configuration found!")
            }
            var missingParams: StringBuilder? = null
            // The configuration server URL is required only while
            // IS_CONF_SERV_RECEIVED_FROM_SERVER is false; once that flag is true the local URL is
            // neither checked nor stored, and the saved config_default_fqdn stays as it was.
            if (!PreferenceStore.getPreferences(context).getBooleanLocked("IS_CONF_SERV_RECEIVED_FROM_SERVER", false)) {
                val defaultConfigurationServerUrl = configuration.defaultConfigurationServerUrl
                if (StringUtil.isBlank(defaultConfigurationServerUrl)) {
                    Logger.e(Pair.create("SDKConfigurationManager", "checkAndSaveRequiredParams"), "CONFIGURATION",
                            "defaultConfigurationServerUrl is empty, despite it is required")
                    // missingParams starts with a newline and gains one line per missing value;
                    // its being non-null further down is what makes build throw.
                    missingParams = StringBuilder("\n")
                    missingParams.append("\u2551String : DefaultConfigurationServerUrl\n")
                } else {
                    PreferenceStoreFactory.getPreferences(context).putStringLocked("config_default_fqdn", defaultConfigurationServerUrl)
                }
            }
            // The host name is required regardless of the server flag.
            val urlHostName = configuration.urlHostName
            if (StringUtil.isBlank(urlHostName)) {
                Logger.e(Pair.create("SDKConfigurationManager", "checkAndSaveRequiredParams"), "CONFIGURATION",
                        "urlHostName is empty, despite it is required")
                // Reuses the builder created above when the server URL was also missing, e.g. both
                // blank gives a newline, then the DefaultConfigurationServerUrl line, then the
                // UrlHostName line.
                if (missingParams == null) {
                    missingParams = StringBuilder("\n")
                }
                missingParams.append("\u2551String : UrlHostName\n")
            } else {
                PreferenceStoreFactory.getPreferences(context).putStringLocked("config_url_hostname", urlHostName)
            }
            // The two TLS flags are written before the missing-parameter check, so they, and any
            // valid URL or host name above, are already stored when build throws.
            PreferenceStoreFactory.getPreferences(context).putStringLocked("config_sip_tls_enabled",
                    configuration.tlsForSip.toString())
            PreferenceStoreFactory.getPreferences(context).putStringLocked("config_conf_service_tls_enabled",
                    configuration.tlsForConfigurationService.toString())
            if (missingParams != null) {
                // The same text is logged and used as the exception message, with the collected
                // lines placed between a fixed header and a fixed footer.
                val message = " \n\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n\u2551The following resources are wrong or not found : " +
                        missingParams +
                        "\u2551Please add them to STWConfiguration.\n\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
                Logger.e(Pair.create("SDKConfigurationManager", "build"), "CONFIGURATION", message)
                throw InvalidStateException(message)
            }
            // A port of 0 counts as unset and its key is not written, so a value from an earlier
            // build remains; e.g. defaultSipPort 5061 stores "5061", while 0 leaves
            // config_default_sip_port unchanged.
            val defaultSipPort = configuration.defaultSipPort
            if (defaultSipPort != 0) {
                PreferenceStoreFactory.getPreferences(context).putStringLocked("config_default_sip_port", defaultSipPort.toString())
            }
            val fallbackSipPort = configuration.fallbackSipPort
            if (fallbackSipPort != 0) {
                PreferenceStoreFactory.getPreferences(context).putStringLocked("config_fallback_sip_port", fallbackSipPort.toString())
            }
            val defaultHttpPort = configuration.defaultHttpPort
            if (defaultHttpPort != 0) {
                PreferenceStoreFactory.getPreferences(context).putStringLocked("config_default_http_port", defaultHttpPort.toString())
            }
            val fallbackHttpPort = configuration.fallbackHttpPort
            if (fallbackHttpPort != 0) {
                PreferenceStoreFactory.getPreferences(context).putStringLocked("config_fallback_http_port", fallbackHttpPort.toString())
            }
            val defaultVoipPort = configuration.defaultVoipPort
            if (defaultVoipPort != 0) {
                PreferenceStoreFactory.getPreferences(context).putStringLocked("config_default_voip_port", defaultVoipPort.toString())
            }
            val fallbackVoipPort = configuration.fallbackVoipPort
            if (fallbackVoipPort != 0) {
                PreferenceStoreFactory.getPreferences(context).putStringLocked("config_fallback_voip_port", fallbackVoipPort.toString())
            }
            // The remaining values are stored unconditionally in their toString form, such as
            // "true", "false" or the audio source number, overwriting earlier values.
            PreferenceStoreFactory.getPreferences(context).putStringLocked("always_connected_mode_enabled",
                    configuration.alwaysConnectedMode.toString())
            PreferenceStoreFactory.getPreferences(context).putStringLocked("enable_fallback",
                    configuration.fallbackEnabled.toString())
            PreferenceStoreFactory.getPreferences(context).putStringLocked("enable_tls_for_osm",
                    configuration.tlsForOsm.toString())
            PreferenceStoreFactory.getPreferences(context).putStringLocked("enable_tls_for_arc_gis",
                    configuration.tlsForArcGis.toString())
            PreferenceStoreFactory.getPreferences(context).putStringLocked("vulnerability_checker_enabled",
                    configuration.vulnerabilityCheckerEnabled.toString())
            PreferenceStoreFactory.getPreferences(context).putStringLocked("storage_secure_checker_enabled",
                    configuration.storageSecureCheckerEnabled.toString())
            PreferenceStoreFactory.getPreferences(context).putStringLocked("sync_conversation_list",
                    configuration.loadConversationList.toString())
            // Stored as "true" only when restrictedNetworkType equals 2; any other type stores
            // "false".
            PreferenceStoreFactory.getPreferences(context).putStringLocked("cbs_capability_enabled",
                    (configuration.restrictedNetworkType == 2).toString())
            PreferenceStoreFactory.getPreferences(context).putStringLocked("audio_source",
                    configuration.audioSource.toString())
            PreferenceStoreFactory.getPreferences(context).putStringLocked("is_QR_code_configuration_disposable",
                    configuration.isDisposable.toString())
        }

        /**
         * The requested value is logged even when no configuration is held and the assignment is
         * skipped.
         */
        fun setAudioSource(audioSource: Int): Builder {
            Logger.i(Pair.create(CLASS_NAME, "setAudioSource"),
                    "CONFIGURATION",
                    " trying to change the default audio source to : " + audioSource)
            SdkConfigurationManager.getInstance().configuration?.let {
                it.audioSource = audioSource
            }
            return this
        }

        /**
         * Only checked and stored by build while the server flag IS_CONF_SERV_RECEIVED_FROM_SERVER
         * is false.
         */
        fun setDefaultConfigurationServerUrl(defaultConfigurationServerUrl: String?): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.defaultConfigurationServerUrl = defaultConfigurationServerUrl
            }
            return this
        }

        /**
         * Required by build; if no configuration is held the value is dropped, but build then
         * fails on the null configuration anyway.
         */
        fun setHostNameUrl(urlHostName: String?): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.urlHostName = urlHostName
            }
            return this
        }

        /**
         * @param trustStore ITrustStore implementation object
         * @return this builder
         */
        fun setTrustStore(trustStore: ITrustStore?): Builder {
            // The trust store stays on the configuration object only; build does not write it to
            // preferences.
            SdkConfigurationManager.getInstance().configuration?.let {
                it.trustStore = trustStore
            }
            return this
        }

        /**
         * Ignores its argument and changes nothing; it only returns the builder so calls can still
         * be chained.
         */
        @Deprecated("SDK 3.6.4")
        fun enableUserPasswordEncryption(enable: Boolean): Builder {
            return this
        }

        @Deprecated("SDK 3.6.4")
        fun setKeystoreAlias(keystoreAlias: String?): Builder {
            return this
        }

        /**
         * Passing 0 makes build skip config_default_sip_port, so its earlier value is kept; the
         * fallback, HTTP and VoIP port setters follow the same rule.
         */
        fun setDefaultSipPort(defaultSipPort: Int): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.defaultSipPort = defaultSipPort
            }
            return this
        }

        /**
         * @param fallbackSipPort    the second option of port, choose between this port and the default one.
         * @return this builder
         */
        fun setFallbackSipPort(fallbackSipPort: Int): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.fallbackSipPort = fallbackSipPort
            }
            return this
        }

        fun setDefaultHttpPort(defaultHttpPort: Int): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.defaultHttpPort = defaultHttpPort
            }
            return this
        }

        fun setFallbackHttpPort(fallbackHttpPort: Int): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.fallbackHttpPort = fallbackHttpPort
            }
            return this
        }

        @Deprecated("SDK 3.9.1")
        fun setDefaultVoIPPort(defaultVoIPPort: Int): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.defaultVoipPort = defaultVoIPPort
            }
            return this
        }

        @Deprecated("SDK 3.9.1")
        fun setFallbackVoIPPort(fallbackVoIPPort: Int): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.fallbackVoipPort = fallbackVoIPPort
            }
            return this
        }

        /**
         * set always connected mode
         * @param hasAlwaysConnectedMode is boolean
         * @return this builder
         */
        fun enableAlwaysConnectedMode(hasAlwaysConnectedMode: Boolean): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.alwaysConnectedMode = hasAlwaysConnectedMode
            }
            return this
        }

        /**
         * set if service has the fallback option enabled
         * @param fallbackEnabled
         * @return this builder
         */
        fun enableFallback(fallbackEnabled: Boolean): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.fallbackEnabled = fallbackEnabled
            }
            return this
        }

        /**
         * Enables the restricted network capability of type 2 with fallback allowed;
         * the given value is only logged.
         *
         * @param managedNetworkCapabilityModeEnabled is boolean
         * @return this builder
         */
        @Deprecated("")
        fun enableCBSNetworkCapability(managedNetworkCapabilityModeEnabled: Boolean): Builder {
            Logger.i(Pair.create(CLASS_NAME, "enableCBSNetworkCapability"),
                    "CONFIGURATION",
                    " trying to change CBS capability enabled= " + managedNetworkCapabilityModeEnabled)
            // Type 2 is the same value that build tests when writing cbs_capability_enabled.
            CommonUtil.enableRestrictedNetwork(mContext,
                    2,
                    true)
            return this
        }

        /**
         * activate restricted network capability such as CBS or VPN
         *
         * @param networkType the managed network capability type
         * @param isFallbackAllowed whether a fallback to another network is allowed
         * @return this builder
         */
        fun enableRestrictedNetworkCapability(networkType: Int,
                                              isFallbackAllowed: Boolean): Builder {

            Logger.i(Pair.create(CLASS_NAME, "enableRestrictedNetworkCapability"),
                    "CONFIGURATION",
                    " trying to change restricted network = $networkType - isFallbackAllowed = $isFallbackAllowed")
            // Called at once with the builder's context rather than deferred to build, so it runs
            // even if build is never called or later throws.
            CommonUtil.enableRestrictedNetwork(mContext,
                    networkType,
                    isFallbackAllowed)

            return this
        }

        /**
         * set OSM tls enabled or not
         * @return this builder
         */
        fun enableTlsForOSM(tlsForOSM: Boolean): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.tlsForOsm = tlsForOSM
            }
            return this
        }

        /**
         * enable sip tls or not
         * @param tlsForSip
         * @return this builder
         */
        fun enableTlsForSip(tlsForSip: Boolean): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.tlsForSip = tlsForSip
            }
            return this
        }

        /**
         * enable arcGIS tls or not
         * @param tlsForArcGIS boolean
         * @return this builder
         */
        fun enableTlsForArcGIS(tlsForArcGIS: Boolean): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.tlsForArcGis = tlsForArcGIS
            }
            return this
        }

        /**
         * enable configuration service tls or not
         * @param tlsForConfigurationService
         * @return this builder
         */
        fun enableTlsForConfigurationService(tlsForConfigurationService: Boolean): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.tlsForConfigurationService = tlsForConfigurationService
            }
            return this
        }

        /**
         * enable or disable vulnerability checker feature
         * @param vulnerabilityCheckerEnabled boolean
         * @return this builder
         */
        fun enableVulnerabilityChecker(vulnerabilityCheckerEnabled: Boolean): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.vulnerabilityCheckerEnabled = vulnerabilityCheckerEnabled
            }
            return this
        }

        /**
         * enable or disable secure storage checker feature
         * @param secureStorageCheckerEnabled boolean
         * @return this builder
         */
        fun enableSecureStorageChecker(secureStorageCheckerEnabled: Boolean): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                it.storageSecureCheckerEnabled = secureStorageCheckerEnabled
            }
            return this
        }

        /**
         * @param load boolean
         * @return this builder
         * this method is to define if the conversation list should be synchronized in the sdk
         */
        fun enableLoadConversation(load: Boolean): Builder {
            SdkConfigurationManager.getInstance().configuration?.let {
                // build stores this under the key sync_conversation_list.
                it.loadConversationList = load
            }
            return this
        }

        /**
         * this method defines whether the QR code configuration is disposable
         */
        fun enableQRCodeConfigurationDisposable(isDisposable: Boolean): Builder {
            Logger.i(Pair.create(CLASS_NAME, "enableQRCodeConfigurationDisposable"),
                    "CONFIGURATION",
                    " QR code configuration should be disposable = " + isDisposable)
            val sdkConfigurationManager = SdkConfigurationManager.getInstance()
            // This method and the two after it create an empty SdkConfiguration when none exists,
            // instead of dropping the value as the setters above do.
            if (sdkConfigurationManager.configuration == null) {
                sdkConfigurationManager.configuration = SdkConfiguration()
            }
            sdkConfigurationManager.configuration!!.isDisposable = isDisposable
            return this
        }

        /**
         * defines if the proximity sensor should be enabled or not
         */
        fun enableProximitySensor(shouldEnableProximitySensor: Boolean): Builder {
            Logger.i(Pair.create(CLASS_NAME, "enableProximitySensor"),
                    "CONFIGURATION",
                    " proximity sensor should be enabled = " + shouldEnableProximitySensor)
            val sdkConfigurationManager = SdkConfigurationManager.getInstance()
            if (sdkConfigurationManager.configuration == null) {
                sdkConfigurationManager.configuration = SdkConfiguration()
            }
            // The proximity sensor flag stays on the configuration object; build does not copy it
            // into preferences.
            sdkConfigurationManager.configuration!!.proximitySensor = shouldEnableProximitySensor
            return this
        }

        /**
         * sets the conditions under which the application services stay blocked (offline)
         *
         * @param servicesBlocker the blocking conditions
         */
        fun isApplicationServicesBlocked(servicesBlocker: STWServicesBlocker?): Builder {

            Logger.i(Pair.create(CLASS_NAME, "servicesBlocker"),
                    "CONFIGURATION",
                    " app must stay offline according to given conditions : " + servicesBlocker)
            val sdkConfigurationManager = SdkConfigurationManager.getInstance()
            if (sdkConfigurationManager.configuration == null) {
                sdkConfigurationManager.configuration = SdkConfiguration()
            }
            // Like the proximity flag, the blocker is kept only on the configuration object and is
            // not written to preferences by build.
            sdkConfigurationManager.configuration!!.servicesBlocker = servicesBlocker
            return this
        }
    }

    companion object {

        /**
         * Tag for the info logs of the builder and companion; the error logs in build use
         * "SDKConfigurationManager" instead.
         */
        private const val CLASS_NAME = "STWConfiguration"

        /**
         * checks if a configuration was already downloaded: a last successful configuration url
         * is saved and the configuration file or a certificate file is present
         */
        @JvmStatic
        fun isConfigurationDownloaded(context: Context): Boolean {
            SdkConfigurationManager.getInstance()
            val configurationFilePath = AppStorage.getConfigurationFile()
            // Without a saved last_success_conf_url the result is false, even if configuration
            // files exist on disk.
            if (!StringUtil.isBlank(PreferenceStoreFactory.getPreferences(context).getStringLocked("last_success_conf_url", null))) {
                // The configuration file alone is enough; otherwise the directory is scanned and
                // the first .pem file returns true, while a missing directory, a null SecureFile
                // or a null listing all fall through to false.
                if (FileUtilImpl.isExist(configurationFilePath)) {
                    return true
                }
                val folderPath = AppStorage.getConfigurationDir()
                if (FileUtilImpl.isExist(folderPath)) {
                    val folder = SecureFile.createSecureFile(folderPath)
                    if (folder != null) {
                        val files = folder.listFiles()
                        if (files != null) {
                            for (file in files) {
                                if (file.path.endsWith(".pem")) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * returns the privacy policy file of the given type (1: html, 2: pdf), or null
         */
        @JvmStatic
        fun getPrivacyPolicyFile(type: Int): InputStream? {
            SdkConfigurationManager.getInstance()
            val folderPath = AppStorage.getConfigurationDir()
            if (FileUtilImpl.isExist(folderPath)) {
                val folder = SecureFile.createSecureFile(folderPath)
                if (folder != null) {
                    val files = folder.listFiles()
                    if (files != null) {
                        // Any type other than 1 or 2 gives a null extension, so the method returns
                        // null without opening a file.
                        val extension = when (type) {
                            1 -> ".html"
                            2 -> ".pdf"
                            else -> null
                        }
                        if (extension != null) {
                            // The first file with the extension that reads without an IOException
                            // is returned; a failed read is logged and the scan moves on, e.g.
                            // with two .pdf files where the first fails, the second is returned.
                            for (file in files) {
                                if (file.path.endsWith(extension)) {
                                    try {
                                        return SecureFileStorage().read(file.path)
                                    } catch (e: IOException) {
                                        Logger.e(Pair.create("SDKConfigurationManager", "getPrivacyPolityFile"), e,
                                                "CONFIGURATION", "error occurs ")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun refreshConfiguration(appConfigurationTaskCallback: CompletionCallback) {
            SdkConfigurationManager.getInstance()
            // ConfigurationDownloadTask is the import alias for the internal-package
            // AppConfigurationTask, a different class from the app.async.tasks
            // AppConfigurationTask used by refreshLastSavedConfiguration.
            ConfigurationDownloadTask(appConfigurationTaskCallback, null, null).load()
        }

        @JvmStatic
        fun refreshLastSavedConfiguration(appConfigurationTaskCallback: CompletionCallback,
                                          lifecycleOwner: Lifecycle?) {
            SdkConfigurationManager.getInstance()
            val task = AppConfigurationTask(appConfigurationTaskCallback, null, lifecycleOwner)
            // Launched in the application coroutine scope, so this method returns without waiting
            // for the refresh.
            SdkEnvironment.mApplicationCoroutineScope.launch {
                task.refreshLastSavedConfiguration()
            }
        }

        @JvmStatic
        fun refreshConfiguration(appConfigurationTaskCallback: CompletionCallback,
                                 lifecycleOwner: Lifecycle?) {
            SdkConfigurationManager.getInstance()
            ConfigurationDownloadTask(appConfigurationTaskCallback, null, lifecycleOwner).load()
        }

        @JvmStatic
        fun enableRestrictedNetworkCapabilityAfterPermissionGranted(context: Context,
                                                                    networkType: Int,
                                                                    isFallbackAllowed: Boolean) {
            Logger.i(Pair.create(CLASS_NAME, "enableRestrictedNetworkCapability"),
                    "CONFIGURATION",
                    " trying to change restricted network = $networkType - isFallbackAllowed = $isFallbackAllowed")
            // Unlike the Builder method, this takes its context as a parameter and also requests a
            // cellular network after enabling the restricted one.
            CommonUtil.enableRestrictedNetwork(context,
                    networkType,
                    isFallbackAllowed)

            NetworkCapabilityManager.INSTANCE.requestCellularNetwork(context)
        }
    }

}
