/*
 * Applies version-gated migrations of preferences, notification channels and cached files when the
 * core reports an app upgrade, and forwards scheduling-module log calls into the core logger at
 * the matching level. onSTWCoreUpgrade compares the previous version code against a series of
 * thresholds in ascending order. Every block whose threshold the old code does not exceed runs, so
 * a jump across several releases applies each step in turn. The companion also finds the Bluetooth
 * device carrying audio, first by matching media route names against connected paired devices and
 * then through the system audio outputs. It also holds shared instance slots, with defaultInstance
 * built eagerly and instance filling lazyInstance on first use.
 */
package app.util2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaRouter
import android.os.Build
import android.provider.Settings
import android.util.Pair
import android.util.Size

import androidx.camera.core.ImageCaptureException

import app.notification3.NotificationChannels
import app.util.CommonUtil
import app.util.DeviceCompatibility
import app.util.HardwareUtil
import app.util.NotificationChannelUtil
import app.util.StringUtils
import app.voip4.RingtoneHelper
import bluetooth.BleManager
import checks.Preconditions
import app.eventbus.MessageEventBusService as EventBus
import events.MainEvent
import app.util.PermissionUtil
import preferences.PreferenceHelper

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.app.ICoreUpgradeCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.environment.push.PushNotifManager
import com.dormeren.smartms.lib.hardware.logger.Logger as HardwareLogger
import com.dormeren.smartms.schedulingcore.logger.Logger
import com.dormeren.smartms.ui.activity.UpgradeActivity

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.Provider

class AppUpgradeHelper :
    ICoreUpgradeCallback,
    Logger.LoggerDelegate {

    companion object {
        @JvmField
        var primaryInstance: AppUpgradeHelper? = null

        @JvmField
        var lazyInstance: AppUpgradeHelper? = null

        @JvmField
        var secondaryInstance: AppUpgradeHelper? = null

        @JvmField
        var tertiaryInstance: AppUpgradeHelper? = null

        /**
         * Built once when the companion is initialized and never reassigned, so it is a different
         * object from the one the instance getter returns.
         */
        @JvmField
        val defaultInstance: AppUpgradeHelper = AppUpgradeHelper()

        /**
         * Returns the Bluetooth device to treat as the audio output, or null when permission,
         * adapter, bonded devices or both lookup passes come up empty. A non-null
         * lastConnectedDeviceAddress short-circuits all matching and is returned without checking
         * that it is connected. ignoreBluetoothLeDevice only affects the route-name pass; the
         * audio-output fallback applies its own type filter instead.
         */
        @JvmStatic
        fun getBluetoothAudioOutputDevice(
            context: Context?,
            lastConnectedDeviceAddress: String?,
            ignoreBluetoothLeDevice: Boolean
        ): BluetoothDevice? {
            // context must be non-null: the !! throws before any permission check, and every later
            // step reuses this same context.
            if (!PermissionUtil.hasBluetoothConnectPermission(context!!)) {
                HardwareLogger.error(
                    "BluetoothUtil",
                    "bluetooth permission required"
                )
                return null
            }

            BleManager.getInstance()
            val bluetoothAdapter = BleManager.getBluetoothAdapter(context)
            if (bluetoothAdapter == null) {
                HardwareLogger.info(
                    "BluetoothUtil",
                    "getBluetoothAudioOutputDeviceName : bluetoothAdapter is null"
                )
                return null
            }

            // Reached only with a usable adapter. The address goes straight to getRemoteDevice, so
            // a malformed address surfaces as that call's exception rather than as a null result.
            if (lastConnectedDeviceAddress != null) {
                HardwareLogger.info(
                    "BluetoothUtil",
                    "getBluetoothAudioOutputDeviceName : bluetoothDevices exist in bluetooth adapter"
                )
                return bluetoothAdapter.getRemoteDevice(lastConnectedDeviceAddress)
            }

            // An empty or null bonded set ends the lookup here with null, before the fallback
            // pass, even on API 28 and above.
            val pairedDevices = bluetoothAdapter.bondedDevices
            if (pairedDevices == null || pairedDevices.isEmpty()) {
                HardwareLogger.error(
                    "BluetoothUtil",
                    "getBluetoothAudioOutputDeviceName : bluetoothDevices is null "
                )
                return null
            }

            // Match a connected paired device against the media routes by name
            val service = context!!.getSystemService("media_router") as MediaRouter?
            if (service != null) {
                // Routes form the outer loop, so the earliest route whose name matches any
                // connected paired device wins. For one route, paired devices are tried in
                // bondedDevices iteration order. A null route name never matches, because equals
                // with ignoreCase returns false against null.
                for (routeIndex in 0 until service.routeCount) {
                    val info = service.getRouteAt(routeIndex)
                    HardwareLogger.debug(
                        "BluetoothUtil",
                        "getBluetoothConnectedDevice Route info = $info"
                    )
                    val routeName = info.name?.toString()
                    for (connectedDevice in pairedDevices) {
                        // notCompatible is true only when the caller asked to ignore LE devices
                        // and this device's type is 2. Such devices are logged and skipped even
                        // when connected.
                        val notCompatible = ignoreBluetoothLeDevice && connectedDevice.type == 2
                        // isBluetoothDeviceConnected runs for every paired device on every route,
                        // and a reflection failure inside it propagates out of this method as
                        // IllegalStateException.
                        if (!isBluetoothDeviceConnected(connectedDevice) || notCompatible) {
                            HardwareLogger.debug(
                                "BluetoothUtil",
                                "getBluetoothConnectedDevice : bluetooth device " + connectedDevice.name + " - " + connectedDevice.address + " not connected or it isNotCompatible = " + notCompatible
                            )
                        } else {
                            HardwareLogger.info(
                                "BluetoothUtil",
                                "getBluetoothAudioOutputDeviceName bluetoothDevice Name = " + connectedDevice.name + " device address = " + connectedDevice.address
                            )
                            if (connectedDevice.name != null && connectedDevice.name.equals(
                                    routeName,
                                    ignoreCase = true
                                )
                            ) {
                                HardwareLogger.info(
                                    "BluetoothUtil",
                                    "getBluetoothAudioOutputDeviceName bluetoothDevice Name = " + connectedDevice.name + " device address = " + connectedDevice.address
                                )
                                return connectedDevice
                            }
                        }
                    }
                }
            }
            // Fall back to the connected Bluetooth audio outputs
            if (Build.VERSION.SDK_INT >= 28) {
                // Reached when the router service was null or no route matched. Below API 28 the
                // method ends with null after the route pass.
                val systemService2 = context.getSystemService("audio") as AudioManager?
                var audioDevices: Array<AudioDeviceInfo>? = null
                if (systemService2 != null) {
                    audioDevices = systemService2.getDevices(2)
                }
                // A null audio service and an empty output list are handled alike: logged, then
                // the method falls through to return null.
                if (audioDevices == null || audioDevices.size == 0) {
                    HardwareLogger.error(
                        "BluetoothUtil",
                        "getBluetoothAudioOutputDeviceNam : no devices"
                    )
                } else {
                    var count = 0
                    val length = audioDevices.size
                    while (count < length) {
                        val audioDevice = audioDevices[count]
                        // Only outputs of types 8 and 7 are considered. Each is resolved to a
                        // BluetoothDevice by its address. The first one that reports itself
                        // connected is returned, and later outputs in the array are not examined.
                        if (audioDevice.type == 8 || audioDevice.type == 7) {
                            HardwareLogger.info(
                                "BluetoothUtil",
                                "getBluetoothAudioOutputDeviceName bluetoothDevice type = " + audioDevice.type + " - address = " + audioDevice.address
                            )
                            BleManager.getInstance()
                            val remoteDevice = BleManager.getBluetoothAdapter(context)
                                .getRemoteDevice(audioDevice.address)
                            if (isBluetoothDeviceConnected(remoteDevice)) {
                                return remoteDevice
                            }
                        }
                        count++
                    }
                }
            }
            return null
        }

        /**
         * Reads the connection state through a reflective call to isConnected on the device's
         * runtime class. Any failure, such as a missing method or an exception thrown inside the
         * call, is wrapped in IllegalStateException instead of being answered with false. Callers
         * must expect that throw.
         */
        @JvmStatic
        fun isBluetoothDeviceConnected(bluetoothDevice: BluetoothDevice): Boolean {
            return try {
                val method = bluetoothDevice.javaClass.getMethod("isConnected")
                // The cast expects a boxed Boolean. Any other result fails the cast, and that
                // failure is also wrapped by the catch below.
                method.invoke(bluetoothDevice) as Boolean
            } catch (e: Exception) {
                throw IllegalStateException(e)
            }
        }

        /**
         * Creates lazyInstance on the first read and returns that same object afterwards. If
         * lazyInstance is set back to null, the next read builds a fresh instance.
         */
        @JvmStatic
        val instance: AppUpgradeHelper
            get() {
                if (lazyInstance == null) {
                    lazyInstance = AppUpgradeHelper()
                }
                return lazyInstance!!
            }
    }

    /**
     * The LoggerDelegate hooks route scheduling logs into STWLoggerHelper.LOGGER at the same
     * level, with a fixed origin pair and a prefixed tag. For example, tag "Sync" is logged as
     * "Scheduling|Sync", and a null tag as "Scheduling|null".
     */
    override fun debug(tag: String?, message: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "SchedulingLoggerDelegate",
                "setUpLogger"
            ), "Scheduling|$tag", message
        )
    }

    /**
     * Error-level variant without a throwable. The overload at the end of the class also passes
     * the throwable on.
     */
    override fun error(tag: String?, message: String) {
        STWLoggerHelper.LOGGER.e(
            Pair.create(
                "SchedulingLoggerDelegate",
                "setUpLogger"
            ), "Scheduling|$tag", message
        )
    }

    /**
     * Info-level variant, with the same origin pair and tag prefix as debug.
     */
    override fun info(tag: String?, message: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "SchedulingLoggerDelegate",
                "setUpLogger"
            ), "Scheduling|$tag", message
        )
    }

    /**
     * Called with the version code the app ran before and the one now installed. Only
     * oldAppVersionCode selects migrations; currentAppVersionCode is only logged. The blocks are
     * independent if-statements. With oldAppVersionCode = 40000, the blocks for 42692, 51408,
     * 125180 and 133124 run in that order, while the 42693..47544 block is skipped. With 140000,
     * no block runs. Only the map-file cleanup catches its own exceptions, so a throw in any other
     * block stops every later one.
     */
    override fun onSTWCoreUpgrade(oldAppVersionCode: Int, currentAppVersionCode: Int) {
        // Push registration happens first and on every call, whatever the version codes are.
        PushNotifManager.registerPushNotif(MainApplication.instance)
        val application = MainApplication.instance

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "UpgradeAppVersionCodeHelper",
                "refreshSWCoreVersionCode"
            ), "APPLICATION", "oldAppVersionCode = $oldAppVersionCode, currentAppVersionCode = $currentAppVersionCode"
        )

        // handle upgrade app version code if needed
        if (oldAppVersionCode <= 14807) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "UpgradeAppVersionCodeHelper",
                    "handleUpgradeAppVersionCode"
                ), "APPLICATION",
                "refreshSWCoreVersionCode : VERSION_CODE_FIX_SOUND_NOTIFICATION"
            )
            // fix sound notification
            RingtoneHelper.resolveRingtonePreference(
                application,
                "setting_notification_sound_uri_index",
                "setting_notification_sound_uri"
            )

            // fix sound notification for group push talk
            RingtoneHelper.resolveRingtonePreference(
                application,
                "setting_notification_group_sound_uri_index",
                "setting_notification_group_sound_uri"
            )
        }

        if (oldAppVersionCode <= 34922) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "UpgradeAppVersionCodeHelper",
                    "handleUpgradeAppVersionCode"
                ), "MESSAGE",
                "sendEvent::VERSION_CODE_FIX_CONTACT_SYNC_ISSUE "
            )

            // The event post, the resource release and the UpgradeActivity launch happen only
            // while the app is in the foreground. In the background this block has no effect.
            if (CommonUtil.isApplicationInForeground(application)) {
                EventBus.getDefault().post(
                    MainEvent(
                        2054,
                        null
                    )
                )

                // release before starting UpgradeActivity
                HardwareUtil.releaseDeviceResources()

                // show upgrade activity
                val intent = Intent()
                intent.setClass(application, UpgradeActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                application.startActivity(intent)
            }
        }

        // carry over the device-specific action button setting to the common hardware button setting
        if (oldAppVersionCode <= 39323) {
            // Reads the default preferences file directly, named as the package name plus
            // "_preferences", to see raw keys and their stored types without going through
            // PreferenceHelper.
            val allSettingsFromPrefs =
                application.getSharedPreferences(
                    application.packageName + "_preferences", Context.MODE_PRIVATE
                ).all
            // containsKey guards the !! below, but the stored value must be a Long: any other type
            // fails the cast and aborts the rest of the upgrade.
            if (DeviceCompatibility.isCrosscallRugged() && allSettingsFromPrefs.containsKey("crosscall_action_button_action")) {
                val crossCallActionButtonActionValue =
                    allSettingsFromPrefs["crosscall_action_button_action"] as Long?
                PreferenceHelper.getPreferences(application).putLong(
                    "hardware_button_action",
                    crossCallActionButtonActionValue!!
                )
            }
            // Both device branches write hardware_button_action. If both this check and the
            // previous one held, this value would overwrite the one copied above.
            if ((DeviceCompatibility.isBullittS48c() || DeviceCompatibility.isBullittS60()) && allSettingsFromPrefs.containsKey(
                    "cats60_button_action"
                )
            ) {
                val cats60ButtonActionValue =
                    allSettingsFromPrefs["cats60_button_action"] as Long?
                PreferenceHelper.getPreferences(application).putLong(
                    "hardware_button_action",
                    cats60ButtonActionValue!!
                )
            }
        }

        if (oldAppVersionCode <= 42692) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "UpgradeAppVersionCodeHelper",
                    "handleUpgradeAppVersionCode"
                ), "APPLICATION",
                "upgrade default ringtone uri"
            )
            // For each of the call and push-to-talk settings, separately: a null or empty URI gets
            // the default ringtone URI stored in its place. A non-empty URI is kept, and its
            // use-default-system-sounds flag is set to true instead.
            val callSoundFileURI = PreferenceHelper.getPreferences(application).getString(
                "setting_call_notification_sound_uri", ""
            )
            val pushTalkSoundFileURI =
                PreferenceHelper.getPreferences(application).getString(
                    "setting_push_talk_notification_sound_uri",
                    ""
                )
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "UpgradeAppVersionCodeHelper",
                    "refreshSWCoreVersionCode"
                ), "APPLICATION", "callSoundFileURI = $callSoundFileURI"
            )
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "UpgradeAppVersionCodeHelper",
                    "refreshSWCoreVersionCode"
                ), "APPLICATION", "pushTalkSoundFileURI = $pushTalkSoundFileURI"
            )
            if (StringUtils.isNullOrEmpty(callSoundFileURI)) {
                PreferenceHelper.getPreferences(application).putString(
                    "setting_call_notification_sound_uri",
                    Settings.System.DEFAULT_RINGTONE_URI.toString()
                )
            } else {
                PreferenceHelper.getPreferences(application).putBoolean(
                    "setting_call_notification_use_default_system_sounds", true
                )
            }
            if (StringUtils.isNullOrEmpty(pushTalkSoundFileURI)) {
                PreferenceHelper.getPreferences(application).putString(
                    "setting_push_talk_notification_sound_uri",
                    Settings.System.DEFAULT_RINGTONE_URI.toString()
                )
            } else {
                PreferenceHelper.getPreferences(application).putBoolean(
                    "setting_push_talk_notification_use_default_system_sounds", true
                )
            }
            // delete all notification channel
            val notificationManager2 = application.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager?
            if (NotificationChannelUtil.supportsNotificationChannels()) {
                // The !! assumes the notification service exists whenever channels are supported.
                // Every channel of the app is deleted, and this block recreates none. Any
                // per-channel sound or importance the user had set is lost with them.
                val notificationChannelList = notificationManager2!!.notificationChannels
                for (notificationChannel in notificationChannelList) {
                    notificationManager2.deleteNotificationChannel(notificationChannel.id)
                }
            }
        }

        // Covers 42693 through 47544, so codes the previous block already handled are excluded. It
        // acts only where a use-default flag is true while its URI is null or empty.
        if (oldAppVersionCode in (42692 + 1)..47544) {
            val callSoundFileURI = PreferenceHelper.getPreferences(application).getString(
                "setting_call_notification_sound_uri", ""
            )
            val pushTalkSoundFileURI =
                PreferenceHelper.getPreferences(application).getString(
                    "setting_push_talk_notification_sound_uri",
                    ""
                )
            val useDefaultSystemSoundForCall = PreferenceHelper.getPreferences(application).getBoolean(
                "setting_call_notification_use_default_system_sounds", false
            )
            val useDefaultSystemSoundForPushToTalk =
                PreferenceHelper.getPreferences(application).getBoolean(
                    "setting_push_talk_notification_use_default_system_sounds",
                    false
                )
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "UpgradeAppVersionCodeHelper",
                    "refreshSWCoreVersionCode"
                ), "APPLICATION",
                "callSoundFileURI = $callSoundFileURI" + ", pushTalkSoundFileURI = " + pushTalkSoundFileURI + ", useDefaultSystemSoundForCall = " + useDefaultSystemSoundForCall + ", useDefaultSystemSoundForPushToTalk = " + useDefaultSystemSoundForPushToTalk
            )
            // Example: oldAppVersionCode 45000, call flag true, call URI "" stores the default
            // ringtone URI and sets the flag to false. The flag true with a non-empty URI is left
            // unchanged.
            if (useDefaultSystemSoundForCall && StringUtils.isNullOrEmpty(callSoundFileURI)) {
                PreferenceHelper.getPreferences(application).putString(
                    "setting_call_notification_sound_uri",
                    Settings.System.DEFAULT_RINGTONE_URI.toString()
                )
                PreferenceHelper.getPreferences(application).putBoolean(
                    "setting_call_notification_use_default_system_sounds", false
                )
            }
            if (useDefaultSystemSoundForPushToTalk && StringUtils.isNullOrEmpty(pushTalkSoundFileURI)) {
                PreferenceHelper.getPreferences(application).putString(
                    "setting_push_talk_notification_sound_uri",
                    Settings.System.DEFAULT_RINGTONE_URI.toString()
                )
                PreferenceHelper.getPreferences(application).putBoolean(
                    "setting_push_talk_notification_use_default_system_sounds", false
                )
            }
        }

        // The "fixed" marker sits in its own preferences file, so the four deletions run at most
        // once per install even if this path is entered again. The marker is written only after
        // all delete attempts. An exception before it leaves the marker unset, and the deletions
        // repeat the next time this block runs.
        if (oldAppVersionCode <= 51408) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "UpgradeAppVersionCodeHelper",
                    "refreshSWCoreVersionCode"
                ), "APPLICATION",
                "VERSION_CODE_FIX_GOOGLE_MAP_SDK_CRASH"
            )
            try {
                val preferences: SharedPreferences = application.getSharedPreferences(
                    "google_bug_154855417",
                    Context.MODE_PRIVATE
                )
                if (!preferences.contains("fixed")) {
                    val corruptedZoomTables = File(application.filesDir, "ZoomTables.data")
                    val corruptedSavedClientParameters =
                        File(
                            application.filesDir,
                            "SavedClientParameters.data.cs"
                        )
                    val corruptedClientParametersData = File(
                        application.filesDir,
                        "DATA_ServerControlledParametersManager.data." + application.packageName
                    )
                    val corruptedClientParametersDataV1 = File(
                        application.filesDir,
                        "DATA_ServerControlledParametersManager.data.v1." + application.packageName
                    )
                    // delete returns false both when the file is missing and when deletion fails,
                    // and only successful deletions are logged. A false result never stops the
                    // remaining deletions or the marker write.
                    val isCorruptedZoomTablesDeleted = corruptedZoomTables.delete()
                    if (isCorruptedZoomTablesDeleted) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "UpgradeAppVersionCodeHelper",
                                "handleUpgradeGoogleMapSdkCrashIssue"
                            ), "APPLICATION", "isCorruptedZoomTablesDeleted = " + isCorruptedZoomTablesDeleted
                        )
                    }
                    val isCorruptedSavedClientParametersDeleted =
                        corruptedSavedClientParameters.delete()
                    if (isCorruptedSavedClientParametersDeleted) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "UpgradeAppVersionCodeHelper",
                                "handleUpgradeGoogleMapSdkCrashIssue"
                            ), "APPLICATION", "isCorruptedSavedClientParametersDeleted = " + isCorruptedSavedClientParametersDeleted
                        )
                    }
                    val isCorruptedClientParametersDataDeleted =
                        corruptedClientParametersData.delete()
                    if (isCorruptedClientParametersDataDeleted) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "UpgradeAppVersionCodeHelper",
                                "handleUpgradeGoogleMapSdkCrashIssue"
                            ), "APPLICATION", "isCorruptedClientParametersDataDeleted = " + isCorruptedClientParametersDataDeleted
                        )
                    }
                    val isCorruptedClientParametersDataV1Deleted =
                        corruptedClientParametersDataV1.delete()
                    if (isCorruptedClientParametersDataV1Deleted) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "UpgradeAppVersionCodeHelper",
                                "handleUpgradeGoogleMapSdkCrashIssue"
                            ), "APPLICATION", "isCorruptedClientParametersDataV1Deleted = " + isCorruptedClientParametersDataV1Deleted
                        )
                    }
                    // apply stores the marker asynchronously on disk, but in-memory reads of this
                    // preferences file see it immediately.
                    preferences.edit().putBoolean("fixed", true).apply()
                }
            } catch (ex: Exception) {
                // Catching here keeps a file or preferences failure from skipping the channel
                // migrations that follow.
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        "UpgradeAppVersionCodeHelper",
                        "handleUpgradeGoogleMapSdkCrashIssue"
                    ), ex, "APPLICATION", "Exception when try to clear preferences for fixing google map SDK crash"
                )
            }
        }

        // Needs API 26, where notification channels exist. Below that, or with a null notification
        // service, the block only logs.
        if (oldAppVersionCode <= 125180) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "UpgradeAppVersionCodeHelper",
                    "refreshSWCoreVersionCode"
                ), "APPLICATION",
                "VERSION_CODE_FIX_DOUBLE_CHANNEL_NOTIFICATION"
            )
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "NotificationChannels",
                    "cleanChannelNotification"
                ), "NOTIFICATION",
                "Start cleaning channel notifications"
            )
            // delete every channel that is not one of the known channels
            if (Build.VERSION.SDK_INT >= 26) {
                val notificationManager = MainApplication.context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                if (notificationManager != null) {
                    val notificationChannels = notificationManager.notificationChannels
                    // Both the versioned ids from getVersionedChannelId and several raw ids are
                    // kept, so a channel survives only if its id equals one entry exactly. Every
                    // other channel is deleted with a warning naming its id.
                    val knownChannelIds = listOf(
                        NotificationChannels.getVersionedChannelId("DEFAULT_NOTIFICATION_CHANNEL_ID"),
                        NotificationChannels.getVersionedChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID"),
                        NotificationChannels.getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID"),
                        NotificationChannels.getVersionedChannelId("PTT_CALL_NOTIFICATION_CHANNEL_ID"),
                        NotificationChannels.getVersionedChannelId("VOIP_CALL_NOTIFICATION_CHANNEL_ID"),
                        "MAIN_SERVICE_CHANNEL_ID",
                        "DEFAULT_NOTIFICATION_CHANNEL_ID",
                        "EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID",
                        "LONE_WORKER_SERVICE_CHANNEL_ID",
                        "MAN_DOWN_NOTIFICATION_CHANNEL_ID"
                    )
                    if (notificationChannels != null && notificationChannels.size > 0) {
                        for (channel in notificationChannels) {
                            // Null entries in the channel list are skipped, not deleted.
                            if (channel != null && !knownChannelIds.contains(channel.id)) {
                                STWLoggerHelper.LOGGER.w(
                                    Pair.create(
                                        "NotificationChannels",
                                        "cleanChannelNotification"
                                    ), "NOTIFICATION",
                                    "Channel Notification not found : " + channel.id
                                )
                                notificationManager.deleteNotificationChannel(channel.id)
                            }
                        }
                    }
                }
            }
        }

        // handle upgrade for old channel notification version code
        if (oldAppVersionCode <= 133124) {
            // refresh all existed notification channel for this app : recreate / clean in order to change channel group as well as channel settings
            synchronized(NotificationChannels::class.java) {
                // The lock is the NotificationChannels class object. This delete-and-recreate loop
                // cannot interleave with other code that synchronizes on that same object.
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "NotificationChannels",
                        "recreateExistedChannels"
                    ), "NOTIFICATION",
                    "Start creating and  cleaning the existing channels notifications"
                )
                if (Build.VERSION.SDK_INT >= 26) {
                    val notificationManager = MainApplication.context
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    if (notificationManager != null) {
                        val notificationChannels = notificationManager.notificationChannels
                        if (notificationChannels != null && notificationChannels.size > 0) {
                            for (channel in notificationChannels) {
                                if (channel == null) {
                                    continue
                                }
                                val id = channel.id
                                // Channels with these two ids are neither deleted nor recreated.
                                if (StringUtils.areEqual(channel.id, "MAIN_SERVICE_CHANNEL_ID")
                                    || StringUtils.areEqual(id, "LONE_WORKER_SERVICE_CHANNEL_ID")
                                ) {
                                    STWLoggerHelper.LOGGER.i(
                                        Pair.create(
                                            "NotificationChannels",
                                            "recreateExistedChannels"
                                        ), "NOTIFICATION",
                                        "no need to delete foreground service's notification channel : badger was already not displayed "
                                    )
                                    continue
                                }
                                // These two ids are deleted and not recreated here.
                                if (StringUtils.areEqual(channel.id, "MESSAGE_NOTIFICATION_CHANNEL_ID")
                                    || StringUtils.areEqual(id, "MAN_DOWN_NOTIFICATION_CHANNEL_ID")
                                ) {
                                    notificationManager.deleteNotificationChannel(id)
                                    continue
                                }
                                // For every other channel, the group derived from its id is set on
                                // the fetched object, and then the old channel is deleted. A copy
                                // is built under an id rebuilt from the channel's type index, so
                                // getChannelTypeIndex must accept the old id. Deletion comes
                                // before creation, so a throw while copying or creating leaves
                                // that channel deleted.
                                val recreatedChannel: NotificationChannel? = if (Build.VERSION.SDK_INT >= 26) {
                                    channel.group = NotificationChannels.getChannelGroupId(channel.id)
                                    notificationManager.deleteNotificationChannel(channel.id)
                                    NotificationChannels.copyChannelWithId(
                                        channel,
                                        NotificationChannels.buildChannelId(
                                            NotificationChannels.getChannelTypeIndex(channel.id)
                                        )
                                    )
                                } else {
                                    null
                                }
                                if (recreatedChannel != null) {
                                    STWLoggerHelper.LOGGER.i(
                                        Pair.create(
                                            "NotificationChannels",
                                            "recreateExistedChannels"
                                        ), "NOTIFICATION",
                                        "NotificationId=" + recreatedChannel.id + "new=" + channel.name.toString()
                                    )
                                    // Re-applies the copy's own canShowBadge value to it. The
                                    // badge setting registered with createNotificationChannel is
                                    // whatever copyChannelWithId produced.
                                    recreatedChannel.setShowBadge(recreatedChannel.canShowBadge())
                                    notificationManager.createNotificationChannel(recreatedChannel)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Warning-level variant, with the same origin pair and tag prefix as the other delegate
     * methods.
     */
    override fun warning(tag: String?, message: String) {
        STWLoggerHelper.LOGGER.w(
            Pair.create(
                "SchedulingLoggerDelegate",
                "setUpLogger"
            ), "Scheduling|$tag", message
        )
    }

    /**
     * Error overload that also hands the throwable, possibly null, to the logger, placed before
     * the tag argument.
     */
    override fun error(tag: String?, message: String, throwable: Throwable?) {
        STWLoggerHelper.LOGGER.e(
            Pair.create(
                "SchedulingLoggerDelegate",
                "setUpLogger"
            ), throwable, "Scheduling|$tag", message
        )
    }
}
