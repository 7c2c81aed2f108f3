/*
 * Defines a source-retained IntDef annotation for Int values naming one of seven process filter
 * criteria, coded 1 through 7.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import androidx.annotation.IntDef

@IntDef(value = [
    ProcessFilter.BY_OWNER_NAME,
    ProcessFilter.BY_INITIATOR_NAME,
    ProcessFilter.BY_RECEIVER_NAME,
    ProcessFilter.BY_START_DATE,
    ProcessFilter.BY_DUE_DATE,
    ProcessFilter.BY_PRIORITY,
    ProcessFilter.BY_CATEGORY])
@Retention(AnnotationRetention.SOURCE)
internal annotation class ProcessFilter {
    companion object {
        /**
         * These codes equal the FILTER_TYPE_* constants in ProcessFilterData one for one, so keep
         * both sets in step when changing either.
         */
        const val BY_OWNER_NAME = 1
        const val BY_INITIATOR_NAME = 2
        const val BY_RECEIVER_NAME = 3
        const val BY_START_DATE = 4
        const val BY_DUE_DATE = 5
        const val BY_PRIORITY = 6
        const val BY_CATEGORY = 7
    }
}
