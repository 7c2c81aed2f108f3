/*
 * Defines a source-only annotation whose companion constants are the integer phone types it
 * accepts; lint rejects any other literal given to a parameter, field or return value marked with
 * it.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import androidx.annotation.IntDef

/**
 * Phone types used in custom phone numbers, default phone numbers definitions in
 * the data base and the new phone numbers added by the user
 * @suppress
 */
@IntDef(
    SystemPhoneType.PHONE_TYPE_CUSTOM, SystemPhoneType.PHONE_TYPE_MOBILE, SystemPhoneType.PHONE_TYPE_WORK,
    SystemPhoneType.PHONE_TYPE_FAX_WORK, SystemPhoneType.PHONE_TYPE_FAX_HOME, SystemPhoneType.PHONE_TYPE_PAGER,
    SystemPhoneType.PHONE_TYPE_OTHER, SystemPhoneType.PHONE_TYPE_CALLBACK, SystemPhoneType.PHONE_TYPE_CAR,
    SystemPhoneType.PHONE_TYPE_COMPANY_MAIN,
    SystemPhoneType.PHONE_TYPE_ISDN, SystemPhoneType.PHONE_TYPE_MAIN, SystemPhoneType.PHONE_TYPE_OTHER_FAX,
    SystemPhoneType.PHONE_TYPE_RADIO,
    SystemPhoneType.PHONE_TYPE_TELEX, SystemPhoneType.PHONE_TYPE_TTY_TDD, SystemPhoneType.PHONE_TYPE_WORK_MOBILE,
    SystemPhoneType.PHONE_TYPE_WORK_PAGER,
    SystemPhoneType.PHONE_TYPE_ASSISTANT, SystemPhoneType.PHONE_TYPE_MMS,
)
/**
 * SOURCE retention keeps the annotation out of compiled classes, so the check runs only at build
 * time and nothing enforces the values at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class SystemPhoneType {
    /**
     * The values run from 0 to 20 with 1 missing, so 1 is not accepted; a new constant must also
     * be added to the IntDef list above or lint will reject it.
     */
    companion object {
        const val PHONE_TYPE_CUSTOM = 0
        const val PHONE_TYPE_MOBILE = 2
        const val PHONE_TYPE_WORK = 3
        const val PHONE_TYPE_FAX_WORK = 4
        const val PHONE_TYPE_FAX_HOME = 5
        const val PHONE_TYPE_PAGER = 6
        const val PHONE_TYPE_OTHER = 7
        const val PHONE_TYPE_CALLBACK = 8
        const val PHONE_TYPE_CAR = 9
        const val PHONE_TYPE_COMPANY_MAIN = 10
        const val PHONE_TYPE_ISDN = 11
        const val PHONE_TYPE_MAIN = 12
        const val PHONE_TYPE_OTHER_FAX = 13
        const val PHONE_TYPE_RADIO = 14
        const val PHONE_TYPE_TELEX = 15
        const val PHONE_TYPE_TTY_TDD = 16
        const val PHONE_TYPE_WORK_MOBILE = 17
        const val PHONE_TYPE_WORK_PAGER = 18
        const val PHONE_TYPE_ASSISTANT = 19
        const val PHONE_TYPE_MMS = 20
    }
}
