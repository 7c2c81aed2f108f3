package app.dispatch6

/**
 * Told once, when Bluetooth SCO audio has connected or failed after a start, whether SCO is on
 * (BluetoothManager2.audioCallback; MultiEventReceiver calls it and then clears it).
 */
fun interface CallbackDispatcher {
    fun onBluetoothChanged(isScoOn: Boolean)
}
