package logging

import android.util.Pair
import com.dormeren.mikeysakke.Log
import com.dormeren.smartms.lib.logger.Logger

/**
 * Receives the native MIKEY-SAKKE library's logs (Log.setLogger) and writes them to the app's
 * Logger under the "KMS" category, at the matching level.
 */
class KmsLogger : Log.LoggerInterface {

    override fun log(level: Int, file: String?, line: Int, function: String?, errorString: String?, threadId: Long, formattedDate: String?) {
        val classMethodName = Pair.create<String?, String?>(file, function)
        val message = "$formattedDate [$threadId] $file:$line ${errorString ?: ""}"
        when (level) {
            Log.MIKEY_SAKKE_LOG_LEVEL_VRB, Log.MIKEY_SAKKE_LOG_LEVEL_DBG, Log.MIKEY_SAKKE_LOG_LEVEL_NET ->
                Logger.d(classMethodName, "KMS", message)
            Log.MIKEY_SAKKE_LOG_LEVEL_IFO -> Logger.i(classMethodName, "KMS", message)
            Log.MIKEY_SAKKE_LOG_LEVEL_WNG -> Logger.w(classMethodName, "KMS", message)
            else -> Logger.e(classMethodName, "KMS", message)
        }
    }
}
