package com.dormeren.smartms.lib.hardware.api.devices

/**
 *   Contains types of initiating a PTT action
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PttAndSosType {
    /**
     * Source retention only, so these values are checked at compile time and carry no runtime
     * marker; NONE disables the service entirely.
     */
    companion object {
        const val NONE = 0 // this configuration turn off the ptt and sos service

        //standard ptt initiation
        const val DEFAULT = 1

        // listening to custom ptt actions
        const val ANDROID_EXTRA_KEY = 2

        // listening to a key event provided at activation time
        const val CUSTOM_EXTRAS = 3
    }
}
