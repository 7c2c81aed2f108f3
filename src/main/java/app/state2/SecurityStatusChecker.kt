/*
 * Runs the security library's device check using the account's vulnerability and disk encryption
 * settings, keeps the numeric result for 30 seconds and maps it to a status name. A lazily created
 * shared instance holds that cache for the root check, and the flow variant performs the same
 * lookup on the IO dispatcher. The debugger check throws a SecurityException instead of returning
 * a result.
 */
package app.state2

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Debug
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.security.SecurityUtil
import account.AccountManager
import java.util.concurrent.TimeUnit

class SecurityStatusChecker {

    /**
     * While lastChecked is -1, the code has never been computed, so the first call always runs the
     * check.
     */
    private var securityStatus: Int = -1
    private var lastChecked: Long = -1
    private val SECURITY_CHECK_PERIOD = TimeUnit.SECONDS.toMillis(30)

    fun getSecurityStatus(context: Context): String {
        when {
            // A cached code is reused for up to 30 000 ms. For example, after a check at t=1 000,
            // a call at t=31 000 reuses the cached code and a call at t=31 001 checks again.
            lastChecked != -1L && System.currentTimeMillis() - lastChecked <= SECURITY_CHECK_PERIOD -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "SecurityManager", "checkSecurityStatus"
                    ), "SECURITY", "use last securityStatus value"
                )
            }
            else -> {
                securityStatus = SecurityUtil.checkSecurityFeature(
                    context,
                    AccountManager.isVulnerabilityCheckEnabled(context),
                    AccountManager.isDiskEncryptionCheckEnabled(context)
                )
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "SecurityManager", "checkSecurityStatus"
                    ), "SECURITY", "update securityStatus value"
                )
                // The timestamp is taken after the check returns, so the 30-second window starts
                // when the result is known.
                lastChecked = System.currentTimeMillis()
            }
        }

        // Any code not listed here maps to DEVICE_SECURED.
        return when (securityStatus) {
            1 -> "DEVICE_ROOTED"
            2 -> "DISK_ENCRYPTION_DISABLED"
            3 -> "DISK_ENCRYPTION_UNSUPPORTED"
            4 -> "DEVICE_KEYGUARD_UNSECURED"
            6 -> "DISK_ENCRYPTION_ACTIVATING"
            else -> "DEVICE_SECURED"
        }

    }

    /** The security status of the SDK's context as a one-value flow, checked on the IO dispatcher. */
    fun checkSecurityStatusAsFlow(): Flow<String> =
        flow { emit(getSecurityStatus(SdkEnvironment.sdkState.context)) }.flowOn(Dispatchers.IO)

    /**
     * When checkBuildType is set and a debugger is connected, a debugging session is waiting or the
     * application is debuggable, this throws a SecurityException.
     */
    fun isDebuggerConnected(context: Context, checkBuildType: Boolean) {
        if (checkBuildType && hasDebuggerAttached(context)) {
            throw SecurityException("A debugger is connect to the app , or waiting to be connected")
        }
    }

    companion object {
        /**
         * The instance is created on first use. hasRootAccess and every other user of instance
         * share its cached status and timestamp.
         */
        val instance by lazy { SecurityStatusChecker() }

        /** A debugger is connected or awaited, or the application is debuggable. */
        fun hasDebuggerAttached(context: Context): Boolean =
            Debug.isDebuggerConnected() || Debug.waitingForDebugger() ||
                (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        /** The security check found the device rooted. */
        fun hasRootAccess(context: Context): Boolean = instance.getSecurityStatus(context) == "DEVICE_ROOTED"
    }
}
