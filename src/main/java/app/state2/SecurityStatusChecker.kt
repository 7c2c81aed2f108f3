package app.state2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.security.SecurityUtil
import account.AccountManager
import java.util.concurrent.TimeUnit

/**
 * Caches the result of the security check for thirty seconds so repeated queries do not rerun the
 * device checks on every call.
 */
class SecurityStatusChecker {

    private var securityStatus: Int = -1
    private var lastChecked: Long = -1
    private val SECURITY_CHECK_PERIOD = TimeUnit.SECONDS.toMillis(30)

    fun getSecurityStatus(context: Context): String {
        when {
            // Within the period the cached status is reused, e.g. checked at 10 000 ms and asked
            // at 35 000 ms reuses it, while a query at 45 000 ms rechecks.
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
                // Stamped after the check returns, so the thirty-second window starts when the
                // result is known.
                lastChecked = System.currentTimeMillis()
            }
        }

        // Codes not listed, including the initial -1 and 5, map to "DEVICE_SECURED".
        return when (securityStatus) {
            1 -> "DEVICE_ROOTED"
            2 -> "DISK_ENCRYPTION_DISABLED"
            3 -> "DISK_ENCRYPTION_UNSUPPORTED"
            4 -> "DEVICE_KEYGUARD_UNSECURED"
            6 -> "DISK_ENCRYPTION_ACTIVATING"
            else -> "DEVICE_SECURED"
        }

    }

    companion object {
        /**
         * Shared lazily created instance so every caller sees the same cache.
         */
        val instance by lazy { SecurityStatusChecker() }
    }
}
