/*
 * Int codes for how a guest invitation is sent: by SMS, by email, both, or neither.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

@Retention(AnnotationRetention.SOURCE)
annotation class InviteGuestMode {
    companion object {
        const val BY_SMS = 1
        const val BY_EMAIL = 2
        const val BOTH = 3
        const val NONE = 4
    }
}
