/*
 * Defines a source-only annotation that limits Long reachability values to the three constants
 * below.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import androidx.annotation.LongDef

/**
 * Possible values for the [STWSingleContact.reach] field
 */
@LongDef(UserReachability.USER_REACHABLE, UserReachability.USER_NOT_REACHABLE,
    UserReachability.USER_REACHABILITY_UNKNOWN
)
@Retention(AnnotationRetention.SOURCE)
annotation class UserReachability {
    companion object {
        /**
         * Reachable is 1 and not reachable is 0, the reverse of availability, where 0 means
         * available.
         */
        const val USER_REACHABLE: Long = 1
        const val USER_NOT_REACHABLE: Long = 0
        const val USER_REACHABILITY_UNKNOWN: Long = -1
    }
}
