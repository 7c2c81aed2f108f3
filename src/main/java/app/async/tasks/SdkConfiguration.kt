package app.async.tasks

import com.dormeren.smartms.lib.core.api.environment.certif.ITrustStore
import com.dormeren.smartms.lib.core.api.environment.configuration.STWServicesBlocker

/**
 * The SDK settings held by [SdkConfigurationManager]: filled by the STWConfiguration builder
 * setters, or from the stored "config_..." preferences by loadConfiguration. A port of 0 means
 * not set.
 */
class SdkConfiguration {
    @JvmField var configurationData: String? = null
    @JvmField var defaultConfigurationServerUrl: String? = null
    @JvmField var urlHostName: String? = null
    @JvmField var trustStore: ITrustStore? = null
    @JvmField var defaultSipPort: Int = 0
    @JvmField var fallbackSipPort: Int = 0
    @JvmField var defaultHttpPort: Int = 0
    @JvmField var fallbackHttpPort: Int = 0
    @JvmField var defaultVoipPort: Int = 0
    @JvmField var fallbackVoipPort: Int = 0
    @JvmField var sipPorts: Array<String>? = null
    @JvmField var httpPorts: Array<String>? = null
    @JvmField var alwaysConnectedMode: Boolean = false
    @JvmField var fallbackEnabled: Boolean = false
    @JvmField var tlsForSip: Boolean = false
    @JvmField var tlsForConfigurationService: Boolean = true
    @JvmField var tlsForOsm: Boolean = false
    @JvmField var tlsForArcGis: Boolean = false
    @JvmField var vulnerabilityCheckerEnabled: Boolean = false
    @JvmField var storageSecureCheckerEnabled: Boolean = false
    @JvmField var loadConversationList: Boolean = true

    /** 1 for none, 2 for CBS, 3 for MCX (AccountManager maps them to a network type). */
    @JvmField var restrictedNetworkType: Int = 1
    @JvmField var restrictedNetworkFallbackAllowed: Boolean = false
    @JvmField var audioSource: Int = 0
    @JvmField var isDisposable: Boolean = false
    @JvmField var proximitySensor: Boolean = false
    @JvmField var servicesBlocker: STWServicesBlocker? = null
}
