package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import androidx.annotation.IntDef

/**
 * Retention period unit enum for auto deletion.
 */
@IntDef(
    MBAutoDeletionUnit.MINUTE,
    MBAutoDeletionUnit.HOUR,
    MBAutoDeletionUnit.DAY,
    MBAutoDeletionUnit.MONTH,
    MBAutoDeletionUnit.YEAR
)
/**
 * SOURCE retention means the IntDef only drives lint checks, and any Int can still reach the
 * constructor at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
internal annotation class MBAutoDeletionUnit {

    /**
     * greaterThanOrEqualTo compares units through these numbers, so they must rise from the
     * smallest unit to the largest. Reordering or renumbering them changes comparisons, and it
     * also changes the meaning of units already stored as JSON.
     */
    companion object {
        /**
         * RetentionUnit MINUTE
         */
        const val MINUTE = 0
        /**
         * RetentionUnit HOUR
         */
        const val HOUR = 1
        /**
         * RetentionUnit DAY
         */
        const val DAY = 2
        /**
         * RetentionUnit MONTH
         */
        const val MONTH = 3
        /**
         * RetentionUnit YEAR
         */
        const val YEAR = 4

    }

}
