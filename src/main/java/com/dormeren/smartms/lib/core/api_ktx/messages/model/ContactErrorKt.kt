package com.dormeren.smartms.lib.core.api_ktx.messages.model

import com.dormeren.smartms.lib.core.api_ktx.Error

/**
 * Class that served as an equivalent of ContactError in old structure
 */
open class ContactErrorKt
/**
 * Contact error  Class which extends Error Class
 *
 * @param code       error code
 * @param message    error message
 * @param throwable  to wrap original throwable in error.
 */
constructor(
    code: Int,
    message: String,
    throwable: Throwable? = null
) :
        Error(code, message, throwable) {
    /**
     * Possible error code
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ErrorCode {

        /**
         * These codes are mutable properties, not const, so they cannot be used as annotation
         * arguments, and any caller could reassign them. Values are not contiguous: after 9 the
         * numbering resumes at 16. Callers should compare against these names rather than literal
         * numbers.
         */
        companion object {

            var INVALID_PARAMS = 1
            var CONTACT_NOT_FOUND = 2
            var INVALID_PHONE_NUMBER = 3
            var REQUEST_FAILED = 4
            var READ_CONTACTS_PERMISSION_NOT_ALLOWED = 5
            var PUBLIC_VISIBILITY_NOT_ENABLED = 6
            var MAX_LIMIT_REACHED = 7
            var ILLEGAL_STATE = 8
            var NETWORK_ERROR = 9
            var EMPTY_DATA = 16
            var UNRECOGNIZED_ERROR = 17
            var GROUP_DOES_NOT_EXIST = 18
            // 26, after the last code below, as FAILED_SEARCH holds 19
            var NOT_A_GROUP = 26
            var FAILED_SEARCH = 19
            var NO_UPDATE_IS_AVAILABLE = 20
            // In case we try to send a message (call) to a disabled or removed contact
            var CONTACT_DOES_NOT_EXIST = 21

            /**
             * Codes 22 to 25 cover settings changes and directory favourites, and continue the
             * sequence after 21.
             */
            var SETTINGS_MODIFICATION_NOT_ALLOWED = 22
            var DIRECTORY_CONTACT_ALREADY_MARKED_AS_A_FAVORITE = 23
            var DIRECTORY_CONTACT_NOT_EXIST_ON_THE_DEVICE = 24
            var MAXIMUM_NUMBER_OF_FAVORITE_DIRECTORY_CONTACTS_HAS_BEEN_REACHED = 25
        }
    }
}
