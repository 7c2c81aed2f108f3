/*
 * Holds the Siyata SD7 event codes as distinct constants from zero to five; the annotation exists
 * only in source.
 */
package com.dormeren.smartms.lib.hardware.api.devices.siyata

/**
 * Siyata SD7 events
 */
@Retention(AnnotationRetention.SOURCE)
annotation class SiyataEvents {
	companion object {
		const val FLOOR_TAKEN = 0
		const val FLOOR_RELEASED = 1
		const val FLOOR_GRANTED = 2
		const val RECONNECTING = 3
		const val CONNECTED = 4
		const val DISCONNECTED = 5
	}
}
