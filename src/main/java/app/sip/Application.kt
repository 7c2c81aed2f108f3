package app.sip

/**
 * Defaults of the SIP reconnection preferences that SipRetryManager reads when the server
 * configuration has not stored a value (all in seconds, except the multiplier).
 */
object Application {
    object SharedPreferenceDefault {
        /** Lower bound of the random wait before each reconnect attempt ("sip_connection_retry_after_min_delay"). */
        const val SipConnectionRetryAfterMinDelay = 10

        /** Upper bound (excluded) of that random wait ("sip_connection_retry_after_max_delay"); must stay above the minimum. */
        const val SipConnectionRetryAfterMaxDelay = 30

        /** Cap of the growing backoff added to the random wait ("retry_max_delay"; the server may only raise it to 15 or more). */
        const val RetryMaxDelay = 60

        /** Factor the backoff grows by after each attempt ("retry_multiplier"). */
        const val RetryMultiplier = 2
    }
}
