package com.dormeren.smartms.lib.hardware.api.devices

import androidx.annotation.IntDef

/**
 * [IntDef] type to handle key Code type and Action type.
 */
@IntDef(Type.INT, Type.STRING)
@Retention(AnnotationRetention.SOURCE)
annotation class Type {
    companion object {
        /**
         * INT is the fallback for any type string other than STRING.
         */
        const val INT = 0
        const val STRING = 1
    }
}
