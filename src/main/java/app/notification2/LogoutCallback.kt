/*
 * Handles the logout that comes before switching to a new organization account. When logout
 * starts, AccountServiceManager.logoutInProgress is set. When it finishes, the app is reset and
 * the service logs in with the stored credentials. An error logs its code and stops the service.
 */
package app.notification2

import android.util.Pair
import app.util.SessionUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.service.mqtt.NotificationService
import app.main.AccountServiceManager

class LogoutCallback(private val service: NotificationService,private val credentials: OrganizationCredentials): LogoutCallBack {
    override fun onStart() {
        STWLoggerHelper.LOGGER.i(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.logout.start logout")
        // This is a shared flag on AccountServiceManager; nothing in this class sets it back to
        // false.
        AccountServiceManager.logoutInProgress = true

    }

    override fun onFinish() {
        STWLoggerHelper.LOGGER.i(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.logout.finish logout process")
        // The reset finishes before loginNewAccount starts, so the new login begins after the call
        // and app state are cleared.
        SessionUtil.stopCallAndResetApp(MainApplication.context)
        service.loginNewAccount(credentials)
    }

    override fun onError(error: STWAccountError) {
        STWLoggerHelper.LOGGER.e(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.logout.Error when logout = ${error.code} ")
     service.stopSelf()
    }
}
