/*
 * Source-only annotation whose constants are QoS levels 0 to 5: 0 means no indicator, and higher
 * means better quality.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.listeners

@Retention(AnnotationRetention.SOURCE)
annotation class LevelQosIndicator {
    companion object {
        const val QOS_NO_INDICATOR = 0
        const val QOS_VERY_BAD = 1
        const val QOS_BAD = 2
        const val QOS_MEDUIM = 3
        const val QOS_GOOD = 4
        const val QOS_VERY_GOOD = 5
    }
}
