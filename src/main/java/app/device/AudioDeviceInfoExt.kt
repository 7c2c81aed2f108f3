package app.device

import android.media.AudioDeviceInfo

/** Whether the device is the phone's built-in loudspeaker. */
val AudioDeviceInfo.isAndroidXDeviceInSpeaker: Boolean
    get() = type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER

/** Whether the device is the phone's built-in earpiece. */
val AudioDeviceInfo.isAndroidXDeviceInEarphone: Boolean
    get() = type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
