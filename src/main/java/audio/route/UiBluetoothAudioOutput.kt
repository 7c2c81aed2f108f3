/*
 * Describes the Bluetooth choice among audio outputs, mapped to route id 4 and
 * AudioRoute.BLUETOOTH; isBluetoothExist defaults to true.
 */
package audio.route

import audio.AudioRoute

data class UiBluetoothAudioOutput(
    val deviceName: String,
    val isBluetoothActive: Boolean,
    val isBluetoothExist: Boolean = true
) : AudioOption() {
    override fun getRouteId(): Int = 4
    override fun getRoute(): AudioRoute = AudioRoute.BLUETOOTH
}
