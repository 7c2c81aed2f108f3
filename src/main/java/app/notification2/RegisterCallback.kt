/*
 * Follows an organization registration for the notification service and, once configuration
 * succeeds, starts the login that LoginCompletionCallback then follows. The full flow is:
 * registration, configuration success, login, then synchronization. onSuccess and
 * onServiceOrganizationSuccess only log. A registration error or a MalformedURLException from
 * starting the login stops the service.
 */
package app.notification2

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.login.RegisterInfo
import com.dormeren.smartms.lib.core.api.account.login.RegisterOrganisationCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.service.mqtt.NotificationService
import java.net.MalformedURLException

class RegisterCallback(private val service: NotificationService,private val credentials: OrganizationCredentials):
    RegisterOrganisationCallback {
    override fun onError(error: STWAccountError) {
        STWLoggerHelper.LOGGER.w(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.register.onError ${error.code}")
        service.stopSelf()
    }

    override fun onSuccess(status: Int, registerInfo: RegisterInfo) {
        STWLoggerHelper.LOGGER.i(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.register.onSuccess")

    }

    override fun onServiceOrganizationSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.register.onServiceOrganizationSuccess")

    }

    override fun onServiceConfigurationSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.register.onServiceConfigurationSuccess")
        try {
            // Login uses the application context and the activation code from the same credentials
            // that were registered. The new LoginCompletionCallback gets this service, so it can
            // stop the service later.
            STWAccountManager.getInstance().login(MainApplication.context, 3, credentials.getActivationCode(), LoginCompletionCallback(service))
        } catch (e: MalformedURLException) {
            STWLoggerHelper.LOGGER.e(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService $e")
            service.stopSelf()
        }

    }
}
