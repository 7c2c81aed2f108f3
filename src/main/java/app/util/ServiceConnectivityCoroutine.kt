package app.util

import app.service.TelecomService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Bluetooth state is read on the calling dispatcher, and CallStarter then runs on the main thread.
 */
suspend fun checkServiceConnectivity(telecomService: TelecomService) {
  val isBluetoothEnabled = CommonUtil.isBluetoothEnabled()
  withContext(Dispatchers.Main, CallStarter(telecomService, isBluetoothEnabled, null))
}
