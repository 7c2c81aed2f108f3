/*
 * An Error subclass for failed guest invitations, whose code is one of the ErrorCode values 1 to
 * 8; the message and throwable are optional and are passed to Error unchanged.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import com.dormeren.smartms.lib.core.api_ktx.Error

class InviteGuestError(code: Int, message: String? = null, throwable: Throwable? = null) :
    Error(code, message, throwable) {
    /**
     * The annotation is kept only in source, so any Int is accepted as a code at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ErrorCode {
        companion object {
            const val INVITE_EXTERNAL_USER_NOT_ALLOWED = 1
            const val GUEST_COUNTRY_DOMAIN_FORBIDDEN = 2
            const val GUEST_EMAIL_DOMAIN_FORBIDDEN = 3
            const val INVALID_PHONE_NUMBER = 4
            const val INVALID_PARAMETERS = 5
            const val GUEST_COUNTRY_EMAIL_DOMAIN_FORBIDDEN = 6
            const val ALREADY_EXISTS_SUBSCRIBER_MSISDN = 7
            const val REQUEST_FAILED = 8
        }
    }
}
