package app.voip2

import android.util.Pair
import com.dormeren.smartms.lib.core.data.provider.ProviderDelegate
import com.dormeren.smartms.lib.core.service.ServicesBlockingChecker
import com.dormeren.smartms.lib.logger.Logger
import app.json.JsonSerializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * class to configure CallIn Settings
 *
 */
object CallInSettingsManager {

    // set while an enable/disable request is running
    private var requestInProgress = false

    /**
     * get current CallIn Settings
     * @return boolean : call-in enabled or not, null when the status could not be read
     */
    suspend fun checkCallInStatus(): Boolean? {
        Logger.d(Pair.create("CallInSettingsManager", "checkCallInStatus"), "CALL", "checking callIn status")
        val option = ProviderDelegate("check")
        // The request runs on the IO dispatcher so the caller's thread is not blocked.
        val httpResult = withContext(Dispatchers.IO) {
            option.task()
        }

        // Only a 200 response with a non-empty body yields true or false; every other path falls
        // through to null.
        httpResult?.let {
            if (it.responseCode == 200) {
                Logger.d(Pair.create("CallInSettingsManager", "checkCallInStatus"), "CALL", " check callIn  status  successfully")
                val plainResponse = it.data?.toString()
                if (!plainResponse.isNullOrEmpty()) {
                    val serializer = JsonSerializer()
                    val jsonResponse = serializer.fromJson(MutableMap::class.java, plainResponse)
                    // Any Status value other than "enabled", including a missing key, gives false.
                    return "enabled" == jsonResponse["Status"]
                }
            } else {
                Logger.d(Pair.create("CallInSettingsManager", "checkCallInStatus"), "CALL", " could not check callIn status")
            }
        } ?: run {
            Logger.w(Pair.create("CallInSettingsManager", "checkCallInStatus"), "CALL", "httpResult is null could not check callIn status ")
        }
        return null
    }

    /**
     * set enable   or disable Call-in
     * @param enabled : boolean :  boolean indicating if the calls to our number is enabled or not
     * @return false when another request is still running, null when the service is blocked or the request failed
     */
    suspend fun enableCallIn(enabled: Boolean): Boolean? {
        Logger.d(Pair.create("CallInSettingsManager", "enableCallIn"), "CALL", "enable/disable : $enabled ")

        // Checked before the in-progress flag, so a blocked service returns null even while a
        // request runs.
        if (ServicesBlockingChecker.checkServicesBlocked()) {
            Logger.w(Pair.create("CallInSettingsManager", "enableCallIn"), "CALL", " could not change call forward settings as the service is blocked")
            return null
        }
        // Concurrent calls are refused with false instead of queuing; the flag is a plain var, not
        // synchronized.
        if (requestInProgress) {
            Logger.w(Pair.create("CallInSettingsManager", "enableCallIn"), "CALL", " an ongoing request is processing action is aborted")
            return false
        }

        (if (enabled) ProviderDelegate("enable") else ProviderDelegate("disable")).let {
            // Set just before the request and cleared right after it, so a response that later
            // fails to parse still frees the flag.
            requestInProgress = true
            val httpResult = try {
                withContext(Dispatchers.IO) {
                    it.task()
                }
            } finally {
                // Cleared even if task() throws or the coroutine is cancelled.
                requestInProgress = false
            }
            httpResult?.let {
                if (it.responseCode == 200) {
                    Logger.d(Pair.create("CallInSettingsManager", "enableCallIn"), "CALL", " change callIn to $enabled successfully")
                    val plainResponse = it.data?.toString()
                    if (!plainResponse.isNullOrEmpty()) {
                        val serializer = JsonSerializer()
                        val jsonResponse = serializer.fromJson(MutableMap::class.java, plainResponse)
                        // The returned value is the state the server reports, which need not equal
                        // the enabled argument.
                        return "enabled" == jsonResponse["Status"]
                    }
                } else {
                    Logger.d(Pair.create("CallInSettingsManager", "enableCallIn"), "CALL", " change callIn to $enabled with failure")
                }
            } ?: run {
                Logger.w(Pair.create("CallInSettingsManager", "enableCallIn"), "CALL", "could not change CallIn settings ")
            }
        }
        // Reached on blocked-free failures: null result, non-200 code or an empty body.
        return null
    }

}
