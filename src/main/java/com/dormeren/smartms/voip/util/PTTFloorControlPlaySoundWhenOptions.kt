/*
 * Source-only int constants for when floor-control sounds play: on take, on release, both, or off.
 */
package com.dormeren.smartms.voip.util

@Retention(AnnotationRetention.SOURCE)
annotation class PTTFloorControlPlaySoundWhenOptions {
    companion object {
        const val WHEN_TAKE_THE_FLOOR = 0
        const val WHEN_RELEASE_THE_FLOOR = 1
        const val BOTH = 2
        const val OFF = 3
    }
}
