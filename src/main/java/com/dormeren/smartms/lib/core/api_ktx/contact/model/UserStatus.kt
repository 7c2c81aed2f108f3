/*
 * Defines a source-only annotation that limits Long connection status to 1 for connected or 0 for
 * not connected, with no unknown value.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import androidx.annotation.LongDef

/**
 * Possible values for the [STWSingleContact.status] field
 */
@LongDef(UserStatus.STATUS_CONNECTED, UserStatus.STATUS_NOT_CONNECTED)
@Retention(AnnotationRetention.SOURCE)
annotation class UserStatus {
    companion object {
        const val STATUS_CONNECTED: Long = 1
        const val STATUS_NOT_CONNECTED: Long = 0
    }
}
