/*
 * Runs a foreground service that takes a JSON credential message from an intent and switches the
 * signed-in account to it. onCreate creates the low-importance channel and promotes the service
 * with the lazily built notification. onStartCommand checks the action and the EXTRA_TEXT extra,
 * parses the text into OrganizationCredentials and compares its phone number with the current
 * account's. A different number leads to a logout through LogoutCallback when a user is
 * authenticated; otherwise it goes straight to loginNewAccount, which registers through
 * STWAccountManager with a RegisterCallback. Any other outcome calls stopSelf.
 */
package com.dormeren.smartms.service.mqtt

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Pair
import app.notification2.LogoutCallback
import app.notification2.NotificationProvider
import app.notification2.OrganizationCredentials
import app.notification2.RegisterCallback
import app.util.ForegroundServiceType
import app.util.NotificationChannelUtil
import app.util.UiHelpers
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import androidx.core.app.NotificationCompat
import app.json.JsonSerializer

class NotificationService : Service() {
    /**
     * Both values come from a NotificationProvider built with this service and the int 0 or 1, and
     * the result is cast to a manager or a builder. Nothing is created until .value is first read
     * in onCreate.
     */
    val notificationManager: Lazy<NotificationManager> =
        lazy { NotificationProvider(this, 0)() as NotificationManager }
    val notificationBuilder: Lazy<NotificationCompat.Builder> =
        lazy { NotificationProvider(this, 1)() as NotificationCompat.Builder }


    companion object {
        const val DEFAULT_ID = 0
    }

    /**
     * Reached directly when no user is authenticated. The phone number and organization id go to
     * register, and RegisterCallback receives this service and the credentials to handle the
     * result.
     */
    fun loginNewAccount(credentials: OrganizationCredentials) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MQTTNotificationService", "loginNewAccount"),
            "SERVICE",
            "MQTTNotificationService start login process"
        )
        STWAccountManager.getInstance().register(
            MainApplication.context,
            credentials.getPhoneNumber(),
            credentials.getOrganizationId(),
            RegisterCallback(this, credentials)
        )
    }

    override fun onCreate() {
        STWLoggerHelper.LOGGER.i(Pair.create("MQTTNotificationService", "onCreate"), "SERVICE", "MQTTNotificationService onCreate")
        super.onCreate()
        // Calling createNotificationChannel again with an existing id leaves its importance
        // unchanged, so a repeated onCreate keeps the first setting.
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            val manager = notificationManager.value
            val appName =
                STWAccountManagerKt.getAppName(this, getString(R.string.deviceId))
            // R8 outlined the channel creation (a0_2.y) around no-effect API-model outlines
            // (lib-mapping line 242): the builder's channel, low importance as the other
            // persistent service channel (channels.NotificationChannelFactory).
            val channel = NotificationChannel("MQTT_NOTIFICATION_SERVICE_CHANNEL_ID", appName, NotificationManager.IMPORTANCE_LOW)
            manager.createNotificationChannel(channel)
        }
        val builder = notificationBuilder.value
        val notification = builder.build()
        // Promotion happens in onCreate, before onStartCommand runs, and uses id 4, which differs
        // from the detection service's 3.
        UiHelpers.startForegroundCompat(
            service = this,
            id = 4,
            notification = notification,
            serviceType = ForegroundServiceType.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
        )
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Each failed check ends in stopSelf, and every path, including the early return, still
     * returns the default from Service.onStartCommand.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MQTTNotificationService", "onStartCommand"),
            "SERVICE",
            "MQTTNotificationService onStartCommand"
        )
        // The system may pass a null intent when it restarts the service; here that stops the
        // service at once.
        if (intent == null) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("MQTTNotificationService", "onStartCommand"),
                "SERVICE",
                " intent is null"
            )
            stopSelf()
        } else {
            val action = intent.action
            // Any action other than this exact string, null included, stops the service.
            if (action.isNullOrEmpty() || action != "org.secdroid.mqtt.notification.RECEIVER") {
                STWLoggerHelper.LOGGER.w(Pair.create("MQTTNotificationService", "onStartCommand"),
                    "SERVICE","MQTTNotificationService stop services, " +
                     "wrong or empty action is received")
                stopSelf()
                return super.onStartCommand(intent, flags, startId)
            }
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                // getStringExtra returns null when the extra was stored as null or is not a
                // String, even though hasExtra was true. That case is handled by the matching else
                // branch.
                val messageText =intent.getStringExtra(Intent.EXTRA_TEXT)
                if (messageText != null) {
                    // The message carries account credentials, so its content is not logged
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("MQTTNotificationService", "onStartCommand"),
                        "SERVICE",
                        "MQTTNotificationService messageText received "
                    )
                    // The message text is parsed as JSON into OrganizationCredentials, whose phone
                    // number and organization id drive the rest of this branch.
                    val organizationCredentials: OrganizationCredentials =
                        JsonSerializer().fromJson(OrganizationCredentials::class.java, messageText)!!
                    val currentAccountNumber = STWAccountManager.getInstance()
                        .getAccountPhoneNumber(MainApplication.context)
                    // A switch happens only when an account already exists and its number differs.
                    // For example, current "111" and incoming "222" give true. Equal numbers, or
                    // no current account (null), give false and lead to stopSelf below.
                    val isNewCredential =
                        currentAccountNumber != null && !currentAccountNumber.equals(
                            organizationCredentials.getPhoneNumber()
                        )
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("MQTTNotificationService", "onStartCommand"),
                        "SERVICE",
                        "isNewCredential = $isNewCredential"
                    )
                    // organizationCredential stays null unless the number differs, so the null
                    // check below is the same test as isNewCredential.
                    var organizationCredential: OrganizationCredentials? = null
                    if (isNewCredential) {
                        organizationCredential = organizationCredentials
                    }
                    if (organizationCredential != null) {
                        val isUserAuthenticated = STWAccountManager.getInstance()
                            .isUserAuthenticated(MainApplication.context)
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MQTTNotificationService", "loginNewAccount"),
                            "SERVICE",
                            "MQTTNotificationService, isUserAuthenticated = $isUserAuthenticated"
                        )
                        // An authenticated user is logged out first, with false as the second
                        // argument and the incoming credentials handed to LogoutCallback.
                        // Otherwise registration starts right away.
                        if (isUserAuthenticated) {
                            STWAccountManager.getInstance().logout(
                                MainApplication.context,
                                false,
                                LogoutCallback(this, organizationCredentials)
                            )
                        } else {
                            loginNewAccount(organizationCredentials)
                        }
                    } else {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MQTTNotificationService", "loginNewAccount"),
                            "SERVICE",
                            "MQTTNotificationService wrong or empty credential received"
                        )
                        stopSelf()
                    }
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("MQTTNotificationService", "onStartCommand"),
                        "SERVICE",
                        "MQTTNotificationService MQTT message is null "
                    )
                    stopSelf()
                }
            } else {
                STWLoggerHelper.LOGGER.e(
                    Pair.create("MQTTNotificationService", "onStartCommand"),
                    "SERVICE",
                    " there is no extra inside the intent"
                )
                stopSelf()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

}
