/*
 * Defines a source-only annotation that limits Long availability values to the three constants
 * below, checked by lint at build time.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import androidx.annotation.LongDef

/**
 * Possible values for the [STWSingleContact.availability] field
 */
@LongDef(UserAvailability.AVAILABILITY_AVAILABLE, UserAvailability.AVAILABILITY_BUSY,
    UserAvailability.AVAILABILITY_UNKNOWN)
@Retention(AnnotationRetention.SOURCE)
annotation class UserAvailability {
    companion object {
        const val AVAILABILITY_AVAILABLE: Long = 0
        const val AVAILABILITY_BUSY: Long = 1
        /**
         * Unknown is -1, apart from the non-negative available and busy codes.
         */
        const val AVAILABILITY_UNKNOWN: Long = -1
    }
}
