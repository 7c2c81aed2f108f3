package app.config

/**
 * Process-wide settings of the HTTP client layer: its log level and the builder that makes its
 * clients. SdkEnvironment sets both at start, each under a lock on this class.
 */
class Configuration {
    @JvmField
    var logLevel: Int = 0

    @JvmField
    var clientBuilder: Any? = null
}
