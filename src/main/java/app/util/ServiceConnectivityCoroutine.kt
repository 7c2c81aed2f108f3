package app.util

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.function.Consumer

/**
 * Bluetooth state is read on the calling dispatcher, and the callback then runs on the main thread
 * with ApiResult.Success(isBluetoothEnabled) (ServiceManager2 launches it for the beacon service bit).
 */
class ServiceConnectivityCoroutine(private val callback: Consumer<Any?>, completion: Any?) : suspend CoroutineScope.() -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val isBluetoothEnabled = CommonUtil.isBluetoothEnabled()
    withContext(Dispatchers.Main) { callback.accept(ApiResult.Success(isBluetoothEnabled)) }
  }
}
