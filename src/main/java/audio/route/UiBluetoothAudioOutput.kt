package audio.route

import audio.output.LinphoneAudioOption

data class UiBluetoothAudioOutput(
    val deviceName: String,
    val isBluetoothActive: Boolean,
    val isBluetoothExist: Boolean = true
) : AudioOption() {
    /**
     * Route id 4 pairs with the BLUETOOTH Linphone option; both are fixed for every instance,
     * whatever the device name or flags.
     */
    override val routeId: Int = 4
    override val route = LinphoneAudioOption.BLUETOOTH
}
