/*
 * An Error subclass for OpenID failures, whose integer codes are listed in the nested OIDErrorCode
 * annotation, numbered 1 through 13.
 */
package com.dormeren.smartms.lib.core.api_ktx.account

class OpenIDError(code: Int, message: String) : com.dormeren.smartms.lib.core.api.Error(code, message) {
    /**
     * SOURCE retention keeps this annotation out of compiled classes; it only marks which Int
     * values are meant as codes.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class OIDErrorCode {
        companion object {
            const val OID_SESSION_EXPIRED = 1
            const val OID_MALFORMED_DATA = 2
            const val OID_CANCELED_AUTH_FLOW = 3
            const val OID_INVALID_DATA = 4
            const val OID_INVALID_RESPONSE = 5
            const val OID_NETWORK_ERROR = 6
            const val OID_INVALID_TOKEN = 7
            const val OID_UNKNOWN_ERROR = 8
            const val BAD_DEVICE_ID = 9
            const val NEED_VERSION_UPDATE = 10
            const val FORCE_WIPEOUT = 11
            const val AUTH_BAD_PSW = 12
            const val NO_LOGGED_IN_USER_FOUND = 13
        }
    }
}
