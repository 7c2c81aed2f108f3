package app.settings

import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener

/**
 * Answer to stopping the device location tracking from the settings' geolocation switch
 * (SettingOptionsListener type 2): the stop twin of DeviceLocationTrackingCallback. With a revert
 * listener the switch settles through it (an error reverts it); without one the geolocation
 * switch is set directly. On success the tracking rules section is refreshed and the visibility
 * switch disabled, as the start callback enables it.
 */
class DeviceLocationStopCallback(
    private val fragment: SettingOptionsFragment,
    private val listener: SwitchResponseRevertListener?
) : TrackingDeviceLocationCallback {

    override fun onError(e: Error) {
        val listener = listener
        if (listener != null) {
            listener.onConfirmed(false)
        } else {
            fragment.mProfileSwitch.setChecked(true)
        }
    }

    override fun onSuccess() {
        val listener = listener
        if (listener != null) {
            listener.onConfirmed(true)
        } else {
            fragment.mProfileSwitch.setChecked(false)
        }
        fragment.refreshTrackingRulesSection()
        fragment.mVisibilitySwitch.setEnabled(false)
    }
}
