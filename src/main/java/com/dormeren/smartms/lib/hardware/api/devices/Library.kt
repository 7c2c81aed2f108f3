/*
 * Source-only IntDef listing the libraries a device may support, with NONE as 0.
 */
package com.dormeren.smartms.lib.hardware.api.devices

import androidx.annotation.IntDef

@IntDef(Library.NONE, Library.KNOX, Library.GALMERIO)
@Retention(AnnotationRetention.SOURCE)
annotation class Library {
    companion object {
        const val NONE = 0
        const val KNOX = 1
        const val GALMERIO = 2
    }
}
