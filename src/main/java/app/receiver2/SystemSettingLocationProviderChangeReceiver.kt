package app.receiver2

import app.location.LocationProviderChangedReceiver

/**
 * Holds the one receiver of the system location setting changes (android.location.PROVIDERS_CHANGED)
 * that SdkEnvironment registers and SmartMsManager unregisters; kind tells which receiver it holds
 * (0: the location provider receiver).
 */
class SystemSettingLocationProviderChangeReceiver(val kind: Int) {
    @JvmField
    val receiver: Any = LocationProviderChangedReceiver()

    companion object {
        /** Made once, under the class lock, by SdkEnvironment. */
        @JvmField
        var instance: SystemSettingLocationProviderChangeReceiver? = null
    }
}
