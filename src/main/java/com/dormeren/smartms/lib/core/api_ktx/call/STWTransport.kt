package com.dormeren.smartms.lib.core.api_ktx.call

/**
 * Source-only marker; the values are lower-case strings, so comparisons must match that case.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class STWTransport {
    companion object {
        /**
         * Specifies UDP protocol
         */
        const val UDP = "udp"

        /**
         * Specifies TCP protocol
         */
        const val TCP = "tcp"

        /**
         * Specifies TLS protocol
         */
        const val TLS = "tls"
    }
}
