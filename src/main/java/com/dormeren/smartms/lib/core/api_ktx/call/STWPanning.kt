/*
 * Source-only Int constants for panning, 0 to 3; BOTH's value 3 equals RIGHT | LEFT (1 | 2).
 */
package com.dormeren.smartms.lib.core.api_ktx.call

@Retention(AnnotationRetention.SOURCE)
annotation class STWPanning {
    companion object {
        const val NONE = 0
        const val RIGHT = 1
        const val LEFT = 2
        const val BOTH = 3
    }
}
