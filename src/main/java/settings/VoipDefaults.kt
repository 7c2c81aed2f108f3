package settings

/**
 * Client-side defaults of the VoIP stack's RTP settings, sent in the client configuration map
 * (SdkConfigurationManager) while the server has not stored its own values
 * (ConfigurationReceiveTask). 0 leaves the setting to the stack.
 */
object VoipDefaults {
    const val RTP_INTERVAL_DEFAULT_VALUE = 0
    const val RTP_MAX_PENDING_DEFAULT_VALUE = 0
    const val RTP_FALLBACK_DEFAULT_VALUE = 0
}
