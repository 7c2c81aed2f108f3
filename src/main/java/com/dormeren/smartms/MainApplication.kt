/*
 * Starts up the whole app process. `onCreate` stores the singleton first, then calls `init`,
 * installs a global Coil image loader, calls the base `onCreate`, subscribes to the boot event,
 * registers the account listeners and sets up the loggers of the bundled libraries. `init`
 * configures the SDK in a fixed order: encryption, the first-installation date, the service
 * listeners, the SDK configuration and app start. It then moves settings from the legacy default
 * preferences file in cumulative versioned steps, and sets up MyBusiness, push, external links,
 * SMS, maps, OSM, Jitsi and the event subscriptions. The class is also the SDK's
 * `STWApplicationStateListener`, so its start and stop callbacks connect channels, start hardware
 * services and later unregister them. The static `instance` and `context` in the companion only
 * work after `onCreate` has set `mInstance`.
 */
package com.dormeren.smartms

import com.dormeren.smartms.R

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import application.BaseApplication
import coil.Coil
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.CachePolicy
import app.emergency4.BleAccessoryMainManager
import app.dispatch6.PellaNor
import camera.CameraLogConfig
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager
import com.dormeren.smartms.lib.core.api.STWApplicationStateListener
import com.dormeren.smartms.lib.core.api.STWServiceConfig
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.certif.ITrustStore
import com.dormeren.smartms.lib.core.api.environment.certif.STWTLSLoader
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration
import com.dormeren.smartms.lib.core.api.environment.link.ExternalLinkConfig
import com.dormeren.smartms.lib.core.api.environment.logger.LogLevel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.environment.push.PushConfig
import com.dormeren.smartms.lib.core.api.geolocation.map.MapConfig
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper
import com.dormeren.smartms.lib.core.api.valviro.ValviRoUserSettingsConfig
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.config.STWConfigurationApi
import com.dormeren.smartms.lib.core.api_ktx.config.events.STWConfigurationEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MBUploadServiceNotificationConfig
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessConfiguration
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.api.environment.sms.SMSConfig
import com.dormeren.smartms.lib.googlemap.GoogleMapProvider
import com.dormeren.smartms.lib.hardware.api.bluetooth.STWBluetoothStateManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.lib.hardware.api.devices.STWKnoxLicenceManager
import com.dormeren.smartms.lib.hardware.api.devices.STWSupportedDeviceManager
import com.dormeren.smartms.lib.hardware.api.headset.STWHeadsetManager
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.lib.std.FCMPushConnector
import com.dormeren.smartms.lib.std.SMSConnector
import com.dormeren.smartms.lib.std.logger.Logger
import com.dormeren.smartms.lib.std.network.http.DefaultExternalLink
import com.dormeren.smartms.messaging.service.DradaVoMainManager
import com.dormeren.smartms.ui.activity.NotificationActivity
import logging.LogHelper
import contacts.UserContacts
import app.config7.AppConfig
import app.dispatch3.JitsiOkHttpClientFactory
import features.CameraLogWriter
import app.contacts4.ContactHelper
import geolocation2.GeoCoderManager
import obsavik.BelvivoDetectorHandler
import intents.PendingIntentHelper
import java.io.File
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import com.facebook.react.modules.network.OkHttpClientProvider
import logging.AppLogger
import logging.AppLoggerHolder
import alarm.audio.ValviRoCallbackImpl
import alarm.audio.ValviRoDradaVoCallback
import alarm.audio.PositiveSecurityHandler
import app.main.AccountServiceManager
import app.main.HyteraServiceManager
import app.main.MainManager
import app.main.ScreenOnOffManager
import app.main.ServiceManager2
import downloads.MyRulesDownloadManager
import app.core.adapter.FeatureDispatcher
import callbacks2.MyRulesSetup
import app.util.version.NotificationHelper
import org.osmdroid.config.Configuration
import com.dormeren.smartms.altbeacon.beacon.io.IoFileConfiguration
import app.voip4.PreferencesHelper
import app.channel.ValviRoSettings2
import app.config3.AppScopeHolder
import app.config3.CameraLogDelegate
import app.config3.GoogleMapLogDelegate
import setup.HardwareLogDelegate
import app.config3.LocatorFactory
import app.config3.ProviderHolder
import app.config3.TelosystemLogDelegate
import app.config3.TrustStore
import app.config3.UsbSerialLogDelegate
import preferences.PreferenceHelper
import app.util2.AppUpgradeHelper
import app.device.UsbState
import app.util.CameraLoggerDelegate
import app.util.DeviceCompatibility
import app.util.GoogleNfcTagLocator
import app.util.JitsiLoggerDelegate
import app.util.SettingImportExportHelper
import app.util.VoipCallUtil

/**
 * Application class.
 * Contains necessary framework initializations
 */
class MainApplication : BaseApplication(), STWApplicationStateListener {

    //***************************************
    // Variables
    //***************************************

    private var mCurrentActivity: Activity? = null
    /**
     * Lazily filled by the `customKeyStore` getter. The first read happens inside
     * `initSDKConfigurations` during `init`, and every later read returns that same `TrustStore`.
     */
    private var mCustomKeyStore: TrustStore? = null

    /**
     * Runs only from `onCreate`, after `mInstance` is set and before `super.onCreate()`. The steps
     * depend on one another. Encryption is configured before `initializeApp`. `initValviRo` and
     * `initSDKConfigurations` run before the SDK is initialized. The preference migration runs
     * after `initializeApp`, so the SDK starts with whatever the new preference store holds at
     * that moment. An exception thrown anywhere in here stops the rest of `init`, including the
     * version-code write at the end of the migration.
     */
    private fun init() {

        // The first flag is read from a boolean resource given by its raw id, and the second from
        // `enable_ptt_encryption`. Both are passed before `initializeApp` further down, so the SDK
        // has them when it initializes.
        SmartMsSDK.getInstance().initEncryptionConfig(
            resources.getBoolean(2131034169),
            resources.getBoolean(R.bool.enable_ptt_encryption)
        )

        // First installation date
        val firstInstallationDate =
            PreferenceHelper.getPreferences(this)
                .getLong(
                    "setting_first_installation_date",
                    0L
                )
        // The read defaults to 0L, so a stored date is written only when the key is missing and is
        // never overwritten here. On the first launch the current epoch milliseconds are saved; on
        // a later launch the non-zero value skips this branch. The v2 migration step below can
        // still replace it with the date kept in the legacy file.
        if (firstInstallationDate == 0L) {
            val firstInstallation = System.currentTimeMillis()
            PreferenceHelper.getPreferences(this)
                .putLong(
                    "setting_first_installation_date",
                    firstInstallation
                )
        }

        //listeners registration for service connexion status
        val serviceManager = ServiceManager2.instance
        // The `lock` member of the `ServiceManager2` singleton serves as the main-service
        // connection listener. The other listeners of the same singleton are wired into the
        // builder below.
        val mainServiceListener = serviceManager.lock
        // Registers the settings callback and the event handlers with `STWValviRoManager` before
        // `initializeApp` runs, so they are in place when the SDK starts.
        initValviRo()

        // Builds the `STWConfiguration`, log levels and trust store from resources. This has to
        // happen before `initializeApp` so the SDK starts with these values.
        initSDKConfigurations()

        // Each SDK service gets one listener from `ServiceManager2`. The geolocation service gets
        // `taskListener`, the beacon service `geolocBeaconListener`, MyBusiness
        // `mbGeolocListener`, VoIP ACM `voipListener` and VoIP `emergencyListener`. Changing a
        // pairing changes which handler sees that service's connection status.
        val serviceConfig = STWServiceConfig.Builder.configure()
            .mainServiceListener(mainServiceListener)
            .geolocationServiceListener(serviceManager.taskListener)
            .beaconServiceListener(serviceManager.geolocBeaconListener)
            .myBusinessServiceListener(serviceManager.mbGeolocListener)
            .voIPACMServiceListener(serviceManager.voipListener)
            .voIPServiceListener(serviceManager.emergencyListener)
            .build()
        // `this` is passed twice: once as the Application and once as the
        // `STWApplicationStateListener`. That second role is what routes `onApplicationStarted`
        // and `onApplicationStopped` back into this class.
        SmartMsSDK.getInstance().initializeApp(this, this, serviceConfig)
        // Hands the SDK an `AppUpgradeHelper` to call for core upgrades, right after the app is
        // initialized.
        SmartMsSDK.getInstance().initCoreUpgradeCallback(AppUpgradeHelper())

        // Delegates to `UserContacts.initNotificationGroups` with this Application. It runs after
        // `initializeApp` and before the preference migration.
        initNotificationGroups()

        // Android's default preferences file is named `<package>_preferences`, so this opens the
        // store used before the `PreferenceHelper` store. Every migrated key is read from here and
        // then removed from it.
        val oldPref = getSharedPreferences("${packageName}_preferences", MODE_PRIVATE)
        // Defaults to 0 when the key is absent, which is the case on a fresh install or before any
        // migration has run. A value of 0 therefore runs all three steps below.
        val previousVersionCode = PreferenceHelper.getPreferences(this)
            .getInt(
                "main_preference_version_code",
                0
            )
        // The steps are cumulative. Version 0 runs the `<1`, `<2` and `<3` steps; version 1 runs
        // `<2` and `<3`; version 2 runs only `<3`; version 3 skips the whole block. Every key is
        // tested with `containsKey` on the map read once here, so a key missing from the legacy
        // file is simply skipped. A value of another stored type makes its `as` cast throw, which
        // leaves the version code unwritten.
        if (previousVersionCode < 3) {
            val allPrefs = oldPref.all
            // The same SDK logger is used for every step. Each log entry is tagged with the pair
            // `PreferenceUpgrader`/`doUpgrade` and the `APPLICATION` category.
            val logger = STWLoggerHelper.LOGGER
            // Step 1 copies each known key into the new store under the same key and type, then
            // deletes it from the legacy file. Ints, Longs and Strings are written through
            // `PreferenceHelper` directly; Booleans go through `setBooleanPreference`.
            if (previousVersionCode < 1) {
                logger.d(
                    Pair.create("PreferenceUpgrader", "doUpgrade"),
                    "APPLICATION",
                    "Upgrade preferences from v.$previousVersionCode to v.3"
                )
                // *** v.1
                if (allPrefs.containsKey("setting_options_active_page_index")) {
                    // Read as `Int`. A stored value of any other type throws a
                    // `ClassCastException` here, before anything is written for this key.
                    val settingOptionsActivePageIndexOld =
                        allPrefs["setting_options_active_page_index"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt("setting_options_active_page_index", settingOptionsActivePageIndexOld)
                    // The old key is removed only after the new store has been written. If the
                    // process stops between the two calls, the value still exists in at least one
                    // of the stores.
                    PreferencesHelper.removePreference(oldPref, "setting_options_active_page_index")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_OPTIONS_DEFAULT_PAGE_INDEX ==> successfully upgraded"
                    )
                }
                // Same copy-then-remove pattern for an Int key, kept under the same name in the
                // new store.
                if (allPrefs.containsKey("setting_options_default_page_index_for_my_business")) {
                    val settingOptionsDefaultPageIndexForMyBusiness =
                        allPrefs["setting_options_default_page_index_for_my_business"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt(
                            "setting_options_default_page_index_for_my_business",
                            settingOptionsDefaultPageIndexForMyBusiness
                        )
                    PreferencesHelper.removePreference(oldPref, "setting_options_default_page_index_for_my_business")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_OPTIONS_DEFAULT_PAGE_INDEX_FOR_MY_BUSINESS ==> successfully upgraded"
                    )
                }
                // Booleans go through `setBooleanPreference`, which writes the new key and then
                // removes the old key in that order.
                if (allPrefs.containsKey("INSTANT_PTT")) {
                    val instantPttEnabled = allPrefs["INSTANT_PTT"] as Boolean
                    // The new key and the old key are the same string here. `setBooleanPreference`
                    // still accepts two names, so a key can be renamed during migration.
                    setBooleanPreference(this, "INSTANT_PTT", instantPttEnabled, oldPref, "INSTANT_PTT")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "INSTANT_PTT ==> successfully upgraded"
                    )
                }
                // askMeAgainBeforeSwitchChannel
                if (allPrefs.containsKey("setting_ask_me_again_before_switch_channel")) {
                    // Each of the "ask me again" dialog flags below is moved the same way: same
                    // key, Boolean type, removed from the legacy file afterwards.
                    val askMeAgainBeforeSwitchChannel =
                        allPrefs["setting_ask_me_again_before_switch_channel"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_ask_me_again_before_switch_channel",
                        askMeAgainBeforeSwitchChannel, oldPref,
                        "setting_ask_me_again_before_switch_channel"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_ASK_ME_AGAIN_BEFORE_SWITCH_CHANNEL ==> successfully upgraded"
                    )
                }
                // askMeAgainBeforeLeaveChannel
                if (allPrefs.containsKey("setting_ask_me_again_before_leave_channel")) {
                    val askMeAgainBeforeLeaveChannel =
                        allPrefs["setting_ask_me_again_before_leave_channel"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_ask_me_again_before_leave_channel",
                        askMeAgainBeforeLeaveChannel, oldPref,
                        "setting_ask_me_again_before_leave_channel"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_ASK_ME_AGAIN_BEFORE_LEAVE_CHANNEL ==> successfully upgraded"
                    )
                }
                //ask me again | take owner dialog
                if (allPrefs.containsKey("ask_owner_dialog")) {
                    // The MyBusiness dialog flags follow the same Boolean pattern. Only the log
                    // text names them differently from their keys.
                    val isAskOwner = allPrefs["ask_owner_dialog"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_owner_dialog",
                        isAskOwner, oldPref,
                        "ask_owner_dialog"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_ASK_AGAIN_OWNER_DIALOG ==> successfully upgraded"
                    )
                }
                //ask me again | cancel take owner dialog
                if (allPrefs.containsKey("ask_cancel_owner_dialog")) {
                    val isAskUnTakeOwner = allPrefs["ask_cancel_owner_dialog"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_cancel_owner_dialog",
                        isAskUnTakeOwner, oldPref,
                        "ask_cancel_owner_dialog"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_ASK_AGAIN_UNTAKE_OWNER_DIALOG ==> successfully upgraded"
                    )
                }
                //ask me again | complete process dialog
                if (allPrefs.containsKey("ask_complete_process_dialog")) {
                    val isAskCompleteProcess = allPrefs["ask_complete_process_dialog"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_complete_process_dialog",
                        isAskCompleteProcess, oldPref,
                        "ask_complete_process_dialog"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_ASK_AGAIN_COMPLETE_PROCESS_DIALOG ==> successfully upgraded"
                    )
                }
                //ask me again | cancel process dialog
                if (allPrefs.containsKey("ask_cancel_process_dialog")) {
                    val isAskCancelProcess = allPrefs["ask_cancel_process_dialog"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_cancel_process_dialog",
                        isAskCancelProcess, oldPref,
                        "ask_cancel_process_dialog"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_ASK_AGAIN_CANCEL_PROCESS_DIALOG ==> successfully upgraded"
                    )
                }
                //ask me again | user availability
                if (allPrefs.containsKey("ask_again_user_availability")) {
                    val isAskAgain = allPrefs["ask_again_user_availability"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_again_user_availability",
                        isAskAgain, oldPref,
                        "ask_again_user_availability"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "CONVERSATION_ASK_AGAIN_USER_AVAILABILITY ==> successfully upgraded"
                    )
                }

                //second_walkie_talkie_auto_response
                if (allPrefs.containsKey("setting_second_walkie_talkie_autoresponse")) {
                    // Uses the qualified `this@MainApplication`, which is the same receiver as the
                    // plain `this` used in the other calls.
                    val autoresponseEnabled = allPrefs["setting_second_walkie_talkie_autoresponse"] as Boolean
                    setBooleanPreference(
                        this@MainApplication,
                        "setting_second_walkie_talkie_autoresponse",
                        autoresponseEnabled,
                        oldPref,
                        "setting_second_walkie_talkie_autoresponse")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_SECOND_WALKIE_TALKIE_AUTORESPONSE ==> successfully upgraded"
                    )
                }

                // settings_reset_statistics_date
                if (allPrefs.containsKey("setting_reset_statistics_date")) {
                    // Kept as a `Long`, so the reset date keeps its full 64-bit value in the new
                    // store.
                    val statisticsResetDate = allPrefs["setting_reset_statistics_date"] as Long
                    PreferenceHelper.getPreferences(this)
                        .putLong("setting_reset_statistics_date", statisticsResetDate)
                    PreferencesHelper.removePreference(oldPref, "setting_reset_statistics_date")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_RESET_STATISTICS_DATE ==> successfully upgraded"
                    )
                }

                //settings_storage_auto
                if (allPrefs.containsKey("setting_storage_auto_deletion_option_position")) {
                    // This stores an `Int` position, not a label. It moves as an Int under the
                    // same key.
                    val selectedModeSpinnerIndex = allPrefs["setting_storage_auto_deletion_option_position"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt("setting_storage_auto_deletion_option_position", selectedModeSpinnerIndex)
                    PreferencesHelper.removePreference(oldPref, "setting_storage_auto_deletion_option_position")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_STORAGE_AUTO_DELETION_OPTION_POSITION ==> successfully upgraded"
                    )
                }

                //sounds
                if (allPrefs.containsKey("setting_call_notification_sound_uri")) {
                    // Sound URIs are moved as `String` values without any parsing, so an invalid
                    // URI string is carried over unchanged.
                    val callSoundUri = allPrefs["setting_call_notification_sound_uri"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("setting_call_notification_sound_uri", callSoundUri)
                    PreferencesHelper.removePreference(oldPref, "setting_call_notification_sound_uri")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_CALL_SOUND_URI ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_push_talk_notification_sound_uri")) {
                    val pttCallSoundUri = allPrefs["setting_push_talk_notification_sound_uri"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("setting_push_talk_notification_sound_uri", pttCallSoundUri)
                    PreferencesHelper.removePreference(oldPref, "setting_push_talk_notification_sound_uri")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_PUSH_TALK_SOUND_URI ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_call_notification_sound_uri_index")) {
                    // The `_index` sound keys are stored as `String`, not `Int`. An old value
                    // saved as an Int would make this cast throw.
                    val ringtoneUriIndex = allPrefs["setting_call_notification_sound_uri_index"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("setting_call_notification_sound_uri_index", ringtoneUriIndex)
                    PreferencesHelper.removePreference(oldPref, "setting_call_notification_sound_uri_index")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_CALL_SOUND_URI_INDEX ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_notification_sound_uri")) {
                    val chatSoundUri = allPrefs["setting_notification_sound_uri"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("setting_notification_sound_uri", chatSoundUri)
                    PreferencesHelper.removePreference(oldPref, "setting_notification_sound_uri")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_MESSAGE_SOUND_URI ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_notification_sound_uri_index")) {
                    val settingNotificationSoundUriIndex = allPrefs["setting_notification_sound_uri_index"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("setting_notification_sound_uri_index", settingNotificationSoundUriIndex)
                    PreferencesHelper.removePreference(oldPref, "setting_notification_sound_uri_index")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_MESSAGE_SOUND_URI_INDEX ==> successfully upgraded"
                    )
                }
                //message notification
                if (allPrefs.containsKey("setting_notification_vibration")) {
                    // The notification switches from here on are Booleans moved through
                    // `setBooleanPreference`.
                    val settingNotificationEnableVibration = allPrefs["setting_notification_vibration"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_notification_vibration",
                        settingNotificationEnableVibration,
                        oldPref,
                        "setting_notification_vibration"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_MESSAGE_VIBRATION ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_notification_silence_message_group")) {
                    val settingNotificationDontDisturb = allPrefs["setting_notification_silence_message_group"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_notification_silence_message_group",
                        settingNotificationDontDisturb,
                        oldPref,
                        "setting_notification_silence_message_group"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_SILENCE_MESSAGE_GROUP ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_notification_message_text_not_display")) {
                    val settingNotificationDontShowMessageText = allPrefs["setting_notification_message_text_not_display"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_notification_message_text_not_display",
                        settingNotificationDontShowMessageText,
                        oldPref,
                        "setting_notification_message_text_not_display"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_MESSAGE_TEXT_NOT_DISPLAY ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_notification_message_repeat_sound_for_every_message")) {
                    val settingNotificationEnableRepeatSound = allPrefs["setting_notification_message_repeat_sound_for_every_message"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_notification_message_repeat_sound_for_every_message",
                        settingNotificationEnableRepeatSound,
                        oldPref,
                        "setting_notification_message_repeat_sound_for_every_message"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_MESSAGE_REPEAT_SOUND ==> successfully upgraded"
                    )
                }
                //call notifications
                if (allPrefs.containsKey("setting_call_notification_vibration")) {
                    val settingCallNotificationEnableVibration = allPrefs["setting_call_notification_vibration"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_call_notification_vibration",
                        settingCallNotificationEnableVibration,
                        oldPref,
                        "setting_call_notification_vibration"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_CALL_VIBRATION ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_push_talk_notification_enable")) {
                    val settingNotiicationPushTalkEnable = allPrefs["setting_push_talk_notification_enable"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_push_talk_notification_enable",
                        settingNotiicationPushTalkEnable,
                        oldPref,
                        "setting_push_talk_notification_enable"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_ENABLE_PUSH_TALK_NOTIFICATION ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_push_talk_notification_vibration")) {
                    val settingPushTalkNotificationEnableVibration = allPrefs["setting_push_talk_notification_vibration"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_push_talk_notification_vibration",
                        settingPushTalkNotificationEnableVibration,
                        oldPref,
                        "setting_push_talk_notification_vibration"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_PUSH_TALK_VIBRATION ==> successfully upgraded"
                    )
                }
                //MyBusiness notifications
                if (allPrefs.containsKey("setting_notification_my_business_vibration")) {
                    val settingMyBusinessNotificationEnableVibration = allPrefs["setting_notification_my_business_vibration"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_notification_my_business_vibration",
                        settingMyBusinessNotificationEnableVibration,
                        oldPref,
                        "setting_notification_my_business_vibration"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_MY_BUSINESS_VIBRATION ==> successfully upgraded"
                    )
                }
                // The MyBusiness sound URI and its index are both Strings, moved the same way as
                // the other sound keys.
                if (allPrefs.containsKey("setting_notification_my_business_sound_uri")) {
                    val settingMyBusinessNotificationSoundUri = allPrefs["setting_notification_my_business_sound_uri"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("setting_notification_my_business_sound_uri", settingMyBusinessNotificationSoundUri)
                    PreferencesHelper.removePreference(oldPref, "setting_notification_my_business_sound_uri")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_MY_BUSINESS_SOUND_URI ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_notification_my_business_sound_uri_index")) {
                    val settingNotificationMyBusinessSoundUriIndex = allPrefs["setting_notification_my_business_sound_uri_index"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString(
                            "setting_notification_my_business_sound_uri_index",
                            settingNotificationMyBusinessSoundUriIndex
                        )
                    PreferencesHelper.removePreference(oldPref, "setting_notification_my_business_sound_uri_index")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_MY_BUSINESS_SOUND_URI_INDEX ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_push_talk_notification_sound_uri_index")) {
                    val settingNotificationPushTalkSoundUriIndex = allPrefs["setting_push_talk_notification_sound_uri_index"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString(
                            "setting_push_talk_notification_sound_uri_index",
                            settingNotificationPushTalkSoundUriIndex
                        )
                    PreferencesHelper.removePreference(oldPref, "setting_push_talk_notification_sound_uri_index")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_PUSH_TALK_SOUND_URI_INDEX ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_popup_notification")) {
                    // Int value under the same key. `initCompatibilityConfig` later reads this key
                    // from the new store with `AppConfig.pollInterval` as its default.
                    val popUpNotification = allPrefs["setting_popup_notification"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt("setting_popup_notification", popUpNotification)
                    PreferencesHelper.removePreference(oldPref, "setting_popup_notification")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_POPUP_NOTIFICATION ==> successfully upgraded"
                    )
                }

                //others
                if (allPrefs.containsKey("id_action_on_contact_selection")) {
                    // The `others` group is a mix of Int, Boolean and String keys, each kept under
                    // its own name and type.
                    val actionOnContactSelection = allPrefs["id_action_on_contact_selection"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt("id_action_on_contact_selection", actionOnContactSelection)
                    PreferencesHelper.removePreference(oldPref, "id_action_on_contact_selection")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "ID_ACTION_ON_CONTACT_SELECTION ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_walkie_talkie_action_mode")) {
                    val walkieTalkieAction = allPrefs["setting_walkie_talkie_action_mode"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt("setting_walkie_talkie_action_mode", walkieTalkieAction)
                    PreferencesHelper.removePreference(oldPref, "setting_walkie_talkie_action_mode")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_WALKIE_TALKIE_ACTION ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_message_send_options")) {
                    val messageSendOption = allPrefs["setting_message_send_options"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt("setting_message_send_options", messageSendOption)
                    PreferencesHelper.removePreference(oldPref, "setting_message_send_options")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_MESSAGE_SEND_OPTIONS ==> successfully upgraded"
                    )
                }

                if (allPrefs.containsKey("setting_call_notification_enable")) {
                    val settingCallNotificationEnable = allPrefs["setting_call_notification_enable"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_call_notification_enable",
                        settingCallNotificationEnable,
                        oldPref,
                        "setting_call_notification_enable"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_ENABLE_CALL_NOTIFICATION ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_walkie_talkie_autoresponse")) {
                    val settingWalkieTalkieAutoResponse = allPrefs["setting_walkie_talkie_autoresponse"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_walkie_talkie_autoresponse",
                        settingWalkieTalkieAutoResponse,
                        oldPref,
                        "setting_walkie_talkie_autoresponse"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_WALKIE_TALKIE_AUTORESPONSE ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_walkie_talkie_floor_control_sounds")) {
                    val settingWalkieTalkieFloorControlSounds = allPrefs["setting_walkie_talkie_floor_control_sounds"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_walkie_talkie_floor_control_sounds",
                        settingWalkieTalkieFloorControlSounds,
                        oldPref,
                        "setting_walkie_talkie_floor_control_sounds"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_WALKIE_TALKIE_FLOOR_CONTROL_SOUNDS ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_storage_enable_auto_deletion")) {
                    val settingStorageAutoDeletion = allPrefs["setting_storage_enable_auto_deletion"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_storage_enable_auto_deletion",
                        settingStorageAutoDeletion,
                        oldPref,
                        "setting_storage_enable_auto_deletion"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_STORAGE_ENABLE_AUTO_DELETION ==> successfully upgraded"
                    )
                }
                // The PTT channel choices are moved as Strings under the same key names.
                if (allPrefs.containsKey("settingPttOneChannel")) {
                    val savedDefaultPttOneValue = allPrefs["settingPttOneChannel"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("settingPttOneChannel", savedDefaultPttOneValue)
                    PreferencesHelper.removePreference(oldPref, "settingPttOneChannel")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_PTT_ONE_CHANNEL ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("settingPttTwoChannel")) {
                    val savedDefaultPttTwoValue = allPrefs["settingPttTwoChannel"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("settingPttTwoChannel", savedDefaultPttTwoValue)
                    PreferencesHelper.removePreference(oldPref, "settingPttTwoChannel")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_PTT_TWO_CHANNEL ==> successfully upgraded"
                    )
                }
                //CROSSCALL_COMPATIBILITY_BUTTON_ACTION
                if (allPrefs.containsKey("crosscall_compatibility_button_action")) {
                    // The value is cast inline and passed straight on. A non-Boolean value throws
                    // before `setBooleanPreference` runs.
                    setBooleanPreference(
                        this,
                        "crosscall_compatibility_button_action",
                        allPrefs["crosscall_compatibility_button_action"] as Boolean,
                        oldPref,
                        "crosscall_compatibility_button_action"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "CROSSCALL_COMPATIBILITY_BUTTON_ACTION ==> successfully upgraded"
                    )
                }
                //SETTING_AUTOMATIC_DOWNLOAD
                if (allPrefs.containsKey("automatic_download")) {
                    // `automatic_download` is an Int option and is moved unchanged.
                    val downloadOption = allPrefs["automatic_download"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt("automatic_download", downloadOption)
                    PreferencesHelper.removePreference(oldPref, "automatic_download")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_AUTOMATIC_DOWNLOAD ==> successfully upgraded"
                    )
                }
                // SETTING_DISPLAY_STORAGE_BADGER_SETTING_FRAGMENT
                if (allPrefs.containsKey("setting_display_storage_badger_setting_fragment")) {
                    val showOldDeviceNotification = allPrefs["setting_display_storage_badger_setting_fragment"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_display_storage_badger_setting_fragment",
                        showOldDeviceNotification,
                        oldPref,
                        "setting_display_storage_badger_setting_fragment"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_DISPLAY_STORAGE_BADGER_SETTING_FRAGMENT ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_notification_enable_my_business_notification")) {
                    val enabledMyBusinessNotification = allPrefs["setting_notification_enable_my_business_notification"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_notification_enable_my_business_notification",
                        enabledMyBusinessNotification,
                        oldPref,
                        "setting_notification_enable_my_business_notification"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_ENABLE_MY_BUSINESS_NOTIFICATION ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("setting_notification_enable")) {
                    val enabledNotification = allPrefs["setting_notification_enable"] as Boolean
                    setBooleanPreference(
                        this,
                        "setting_notification_enable",
                        enabledNotification,
                        oldPref,
                        "setting_notification_enable"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_ENABLE_MESSAGE_NOTIFICATION ==> successfully upgraded"
                    )
                }
                //IS_SNOOZE_NOTIFIED
                if (allPrefs.containsKey("is_snooze_notified")) {
                    val isSnoozeNotified = allPrefs["is_snooze_notified"] as Boolean
                    // Uses the companion `context` rather than `this`. That resolves to the same
                    // object because `onCreate` sets `mInstance` before calling `init`.
                    PreferenceHelper.getPreferences(context).putBoolean("is_snooze_notified", isSnoozeNotified)
                    PreferencesHelper.removePreference(oldPref, "is_snooze_notified")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "ValviRoSettings IS_SNOOZE_NOTIFIED ==> successfully upgraded"
                    )
                }
                //LONE_WORKER_SETTING_ENABLED
                if (allPrefs.containsKey("lone_worker_setting_enabled")) {
                    // Unlike the other keys, this value is not written through `PreferenceHelper`.
                    // It goes to `ValviRoSettings2.setEnabled`, and the old key is still removed
                    // afterwards.
                    val inactivityTimerActivated = allPrefs["lone_worker_setting_enabled"] as Boolean
                    ValviRoSettings2.setEnabled(inactivityTimerActivated)
                    PreferencesHelper.removePreference(oldPref, "lone_worker_setting_enabled")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "ValviRoSettings LONE_WORKER_SETTING_ENABLED ==> successfully upgraded"
                    )
                }
                //LONE_WORKER_TIMER_DURATION
                if (allPrefs.containsKey("lone_worker_timer_inactivity_duration")) {
                    // The inactivity duration is an `Int` handed to
                    // `ValviRoSettings2.setInactivityDuration`. The legacy key is then deleted.
                    val loneWorkersettingsInactivityDuration = allPrefs["lone_worker_timer_inactivity_duration"] as Int
                    ValviRoSettings2.setInactivityDuration(loneWorkersettingsInactivityDuration)
                    PreferencesHelper.removePreference(oldPref, "lone_worker_timer_inactivity_duration")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "ValviRoSettings LONE_WORKER_TIMER_DURATION ==> successfully upgraded"
                    )
                }
                //LONE_WORKER_SNOOZE_DURATION
                if (allPrefs.containsKey("lone_worker_snooze_inactivity_duration")) {
                    // The snooze duration is written straight to the new preference store under
                    // the same key, unlike the two `ValviRoSettings2` values just above.
                    val valviRoSnoozeDuration = allPrefs["lone_worker_snooze_inactivity_duration"] as Int
                    PreferenceHelper.getPreferences(context)
                        .putInt("lone_worker_snooze_inactivity_duration", valviRoSnoozeDuration)
                    PreferencesHelper.removePreference(oldPref, "lone_worker_snooze_inactivity_duration")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "ValviRoSettings LONE_WORKER_SNOOZE_DURATION ==> successfully upgraded"
                    )
                }
            }
            // Step 2 runs for versions 0 and 1. It moves the notification channel version numbers,
            // the BLE and button settings, the group sounds, the SMS fallback option, the
            // first-installation date and more MyBusiness dialog flags, and deletes some keys
            // without copying them.
            if (previousVersionCode < 2) {
                // The channel id version counters are Ints and keep their key names.
                if (allPrefs.containsKey("message_notification_channel_id_version")) {
                    val messageNotificationChannelIdVersion = allPrefs["message_notification_channel_id_version"] as Int
                    PreferenceHelper.getPreferences(this).putInt(
                        "message_notification_channel_id_version",
                        messageNotificationChannelIdVersion
                    )
                    PreferencesHelper.removePreference(oldPref, "message_notification_channel_id_version")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MESSAGE_NOTIFICATION_CHANNEL_ID_VERSION ==> successfully upgraded"
                    )
                }

                if (allPrefs.containsKey("my_business_notification_channel_id_version")) {
                    val myBusinessNotificationChannelIdVersion = allPrefs["my_business_notification_channel_id_version"] as Int
                    PreferenceHelper.getPreferences(this).putInt(
                        "my_business_notification_channel_id_version",
                        myBusinessNotificationChannelIdVersion
                    )
                    PreferencesHelper.removePreference(oldPref, "my_business_notification_channel_id_version")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_NOTIFICATION_CHANNEL_ID_VERSION ==> successfully upgraded"
                    )
                }

                if (allPrefs.containsKey("voip_call_notification_channel_id_version")) {
                    val voipCallNotificationChannelIdVersion = allPrefs["voip_call_notification_channel_id_version"] as Int
                    PreferenceHelper.getPreferences(this).putInt(
                        "voip_call_notification_channel_id_version",
                        voipCallNotificationChannelIdVersion
                    )
                    PreferencesHelper.removePreference(oldPref, "voip_call_notification_channel_id_version")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "VOIP_CALL_NOTIFICATION_CHANNEL_ID_VERSION ==> successfully upgraded"
                    )
                }

                // The address and name of the selected LE device are Strings copied as they are,
                // with no check on their format.
                if (allPrefs.containsKey("selected_le_bluetooth_device_address")) {
                    val selectedBluetoothDeviceAddress =
                        allPrefs["selected_le_bluetooth_device_address"] as String
                    PreferenceHelper.getPreferences(this).putString(
                        "selected_le_bluetooth_device_address",
                        selectedBluetoothDeviceAddress
                    )
                    PreferencesHelper.removePreference(oldPref, "selected_le_bluetooth_device_address")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SELECTED_LE_BLUETOOTH_DEVICE_ADDRESS ==> successfully upgraded"
                    )
                }

                if (allPrefs.containsKey("selected_le_bluetooth_device_name")) {
                    val selectedBluetoothDeviceName = allPrefs["selected_le_bluetooth_device_name"] as String
                    PreferenceHelper.getPreferences(this).putString(
                        "selected_le_bluetooth_device_name",
                        selectedBluetoothDeviceName
                    )
                    PreferencesHelper.removePreference(oldPref, "selected_le_bluetooth_device_name")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SELECTED_LE_BLUETOOTH_DEVICE_NAME ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("bluetooth_low_energy_enabled")) {
                    val bluetoothLowEnergyEnabled = allPrefs["bluetooth_low_energy_enabled"] as Boolean
                    setBooleanPreference(
                        this,
                        "bluetooth_low_energy_enabled",
                        bluetoothLowEnergyEnabled,
                        oldPref,
                        "bluetooth_low_energy_enabled"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "BLUETOOTH_LOW_ENERGY_ENABLED ==> successfully upgraded"
                    )
                }

                // Renamed and narrowed: a `Long` under `bluetooth_le_button_action` becomes an
                // `Int` under `settingButtonActionOne`. `toInt()` keeps the low 32 bits, so `3L`
                // becomes `3`, while a value outside the Int range would wrap.
                if (allPrefs.containsKey("bluetooth_le_button_action")) {
                    val bluetoothLeButtonAction = allPrefs["bluetooth_le_button_action"] as Long
                    PreferenceHelper.getPreferences(this)
                        .putInt(
                            "settingButtonActionOne",
                            bluetoothLeButtonAction.toInt()
                        )
                    PreferencesHelper.removePreference(oldPref, "bluetooth_le_button_action")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "BLUETOOTH_LE_BUTTON_ACTION ==> successfully upgraded"
                    )
                }

                // Unlike the other two button keys, this one stays a `Long` under its original
                // name.
                if (allPrefs.containsKey("hardware_button_action")) {
                    val hardwareButtonAction = allPrefs["hardware_button_action"] as Long
                    PreferenceHelper.getPreferences(this).putLong(
                        "hardware_button_action",
                        hardwareButtonAction
                    )
                    PreferencesHelper.removePreference(oldPref, "hardware_button_action")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "HARDWARE_BUTTON_ACTION ==> successfully upgraded"
                    )
                }

                // Same rename and narrowing as the BLE button: a `Long` under `aina_button_action`
                // becomes an `Int` under `settingSosActionButton`.
                if (allPrefs.containsKey("aina_button_action")) {
                    val ainaButtonAction = allPrefs["aina_button_action"] as Long
                    PreferenceHelper.getPreferences(this)
                        .putInt(
                            "settingSosActionButton",
                            ainaButtonAction.toInt()
                        )
                    PreferencesHelper.removePreference(oldPref, "aina_button_action")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "AINA_BUTTON_ACTION ==> successfully upgraded"
                    )
                }

                if (allPrefs.containsKey("ptt_call_notification_channel_id_version")) {
                    val pttCallNotificationChannelIdVersion = allPrefs["ptt_call_notification_channel_id_version"] as Int
                    PreferenceHelper.getPreferences(this).putInt(
                        "ptt_call_notification_channel_id_version",
                        pttCallNotificationChannelIdVersion
                    )
                    PreferencesHelper.removePreference(oldPref, "ptt_call_notification_channel_id_version")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "PTT_CALL_NOTIFICATION_CHANNEL_ID_VERSION ==> successfully upgraded"
                    )
                }

                if (allPrefs.containsKey("setting_notification_group_sound_uri_index")) {
                    val groupSoundUriIndex = allPrefs["setting_notification_group_sound_uri_index"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("setting_notification_group_sound_uri_index", groupSoundUriIndex)
                    PreferencesHelper.removePreference(oldPref, "setting_notification_group_sound_uri_index")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_CONTACT_SOUND_URI_INDEX ==> successfully upgraded"
                    )
                }

                if (allPrefs.containsKey("setting_notification_group_sound_uri")) {
                    val groupSoundUri = allPrefs["setting_notification_group_sound_uri"] as String
                    PreferenceHelper.getPreferences(this)
                        .putString("setting_notification_group_sound_uri", groupSoundUri)
                    PreferencesHelper.removePreference(oldPref, "setting_notification_group_sound_uri")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NOTIFICATION_CONTACT_SOUND_URI ==> successfully upgraded"
                    )
                }

                //network enable sms fallback
                if (allPrefs.containsKey("network_enable_sms_fallback")) {
                    // The SMS fallback option is an Int. It is unrelated to the `SMSConfig`
                    // provider set later in `init`.
                    val smsFallbackOption =
                        allPrefs["network_enable_sms_fallback"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt("network_enable_sms_fallback", smsFallbackOption)
                    PreferencesHelper.removePreference(oldPref, "network_enable_sms_fallback")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_NETWORK_ENABLE_SMS_FALLBACK ==> successfully upgraded"
                    )

                }

                // This runs after the first-installation check at the top of `init`. On an upgrade
                // from the legacy file, the date just written to the new store is replaced here by
                // the older date. For example, an old value from the first install overwrites the
                // current time saved a moment earlier in the same launch.
                if (allPrefs.containsKey("setting_first_installation_date")) {
                    val firstInstallationDateOld = allPrefs["setting_first_installation_date"] as Long
                    PreferenceHelper.getPreferences(this)
                        .putLong("setting_first_installation_date", firstInstallationDateOld)
                    PreferencesHelper.removePreference(oldPref, "setting_first_installation_date")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_FIRST_INSTALLATION_DATE ==> successfully upgraded"
                    )
                }

                // `auto_complete` is moved as a plain String.
                if (allPrefs.containsKey("auto_complete")) {
                    val autoComplete = allPrefs["auto_complete"] as String
                    PreferenceHelper.getPreferences(this).putString("auto_complete", autoComplete)
                    PreferencesHelper.removePreference(oldPref, "auto_complete")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "AUTO_COMPLETE ==> successfully upgraded"
                    )
                }

                // The upgrade-notification flag is a Boolean moved under the same key.
                if (allPrefs.containsKey("showUpgradeNotification")) {
                    val showUpgradeNotification = allPrefs["showUpgradeNotification"] as Boolean
                    setBooleanPreference(
                        this,
                        "showUpgradeNotification",
                        showUpgradeNotification,
                        oldPref,
                        "showUpgradeNotification"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SHOW_UPGRADE_NOTIFICATION ==> successfully upgraded"
                    )
                }

                if (allPrefs.containsKey("ask_cancel_schedule_dialog")) {
                    val askAgainWhenCancelSchedule = allPrefs["ask_cancel_schedule_dialog"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_cancel_schedule_dialog",
                        askAgainWhenCancelSchedule,
                        oldPref,
                        "ask_cancel_schedule_dialog"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_ASK_CANCEL_SCHEDULE_DIALOG ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("ask_submit_process_no_network_dialog")) {
                    val askAgainWhenSubmitProcessNoNetwork = allPrefs["ask_submit_process_no_network_dialog"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_submit_process_no_network_dialog",
                        askAgainWhenSubmitProcessNoNetwork,
                        oldPref,
                        "ask_submit_process_no_network_dialog"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_ASK_AGAIN_SUBMIT_PROCESS_NO_NETWORK_DIALOG ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("ask_complete_process_no_network_dialog")) {
                    val askAgainWhenCompleteProcessNoNetwork = allPrefs["ask_complete_process_no_network_dialog"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_complete_process_no_network_dialog",
                        askAgainWhenCompleteProcessNoNetwork,
                        oldPref,
                        "ask_complete_process_no_network_dialog"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_ASK_AGAIN_COMPLETE_PROCESS_NO_NETWORK_DIALOG ==> successfully upgraded"
                    )
                }
                if (allPrefs.containsKey("ask_cancel_process_no_network_dialog")) {
                    val ask_cancel_process_no_network_dialog = allPrefs["ask_cancel_process_no_network_dialog"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_cancel_process_no_network_dialog",
                        ask_cancel_process_no_network_dialog,
                        oldPref,
                        "ask_cancel_process_no_network_dialog"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_ASK_AGAIN_CANCEL_PROCESS_NO_NETWORK_DIALOG ==> successfully upgraded"
                    )
                }
                // Deleted without being copied: after this step the key exists in neither store.
                if (allPrefs.containsKey("service_configuration_sms_delivery_fallback_signature_format")) {
                    PreferencesHelper.removePreference(
                        oldPref,
                        "service_configuration_sms_delivery_fallback_signature_format"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SERVICE_CONFIGURATION_SMS_DELIVERY_FALLBACK_SIGNATURE_FORMAT ==> successfully removed"
                    )
                }
                // Also deleted without being copied, the same as the SMS signature format key.
                if (allPrefs.containsKey("sim_security_activated")) {
                    PreferencesHelper.removePreference(oldPref, "sim_security_activated")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_SIM_SECURITY_ACTIVATED ==> successfully removed"
                    )
                }
                // This Int is copied to the new store and then deleted from the legacy file.
                if (allPrefs.containsKey("keep_wifi_on_during_device_sleep")) {
                    val keepWifiOnDuringDeviceSleep = allPrefs["keep_wifi_on_during_device_sleep"] as Int
                    PreferenceHelper.getPreferences(this)
                        .putInt("keep_wifi_on_during_device_sleep", keepWifiOnDuringDeviceSleep)
                    PreferencesHelper.removePreference(oldPref, "keep_wifi_on_during_device_sleep")
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "SETTING_KEEP_WIFI_ON_DURING_DEVICE_SLEEP ==> successfully removed"
                    )
                }
            }
            // Step 3 runs for versions 0, 1 and 2. This check repeats the enclosing
            // `previousVersionCode < 3` test, so it always holds here.
            if (previousVersionCode < 3) {
                // The one key in step 3 is a Boolean dialog flag moved with
                // `setBooleanPreference`.
                if (allPrefs.containsKey("ask_process_auto_cleaning_dialog")) {
                    val ask_process_auto_cleaning_dialog = allPrefs["ask_process_auto_cleaning_dialog"] as Boolean
                    setBooleanPreference(
                        this,
                        "ask_process_auto_cleaning_dialog",
                        ask_process_auto_cleaning_dialog,
                        oldPref,
                        "ask_process_auto_cleaning_dialog"
                    )
                    logger.d(
                        Pair.create("PreferenceUpgrader", "doUpgrade"),
                        "APPLICATION",
                        "MY_BUSINESS_ASK_AGAIN_PROCESS_AUTO_CLEANING_DIALOG ==> successfully removed"
                    )
                }
            }


            // Written only after every step has finished, so the next launch skips the block. If a
            // cast throws earlier, this line is not reached and the next launch repeats the
            // migration from the same stored version.
            PreferenceHelper.getPreferences(this).putInt("main_preference_version_code", 3)
        }

        // This intent targets `NotificationActivity` and is the first argument of the MyBusiness
        // upload notification config below. The extra values are passed as literal numbers.
        val intent = Intent(this, NotificationActivity::class.java)
        intent.putExtra("activity_type", 22)
        val bundle = Bundle()
        bundle.putInt("ENTRANCE_TYPE", 27)

        // `putExtras` copies the bundle's `ENTRANCE_TYPE` entry into the intent's extras, next to
        // `activity_type`.
        intent.putExtras(bundle)
        // The arguments are positional. They are the intent, the application label, one drawable
        // id repeated three times, three string resources for the sync states and three trailing
        // flags. Swapping two of them would show the wrong text or icon with no compile error.
        val notificationForegroundBuilder =
            MBUploadServiceNotificationConfig(
                intent, null, getString(R.string.misc_application_label),
                null, null, 2131231590, 2131231590,
                2131231590, R.string.mybusiness_process_sync,
                R.string.mybusiness_sync_in_process, R.string.mybusiness_sync_completed, true, true, false
            )

        // My business process automatic deletion
        val autoDeletionPeriod = MBAutoDeletionPeriod(
            resources
                .getInteger(R.integer.my_business_process_auto_deletion_period_default_value),
            resources
                .getInteger(R.integer.my_business_process_auto_deletion_next_period_default_value)
        )
        // Combines the notification config, the device removal flag, the two auto-deletion period
        // defaults, the shared-location flag and the inactivity minutes. All of them except the
        // notification config come from resources.
        val mbConfiguration = MyBusinessConfiguration(
            notificationForegroundBuilder, resources
                .getBoolean(R.bool.enable_my_business_removal_device), autoDeletionPeriod, resources
                .getBoolean(R.bool.enabled_my_business_shared_location), resources
                .getInteger(R.integer.inactivity_shared_location_protected_field_minutes)
        )

        // Passed to the SDK after `initializeApp`, so this MyBusiness setup reaches the SDK only
        // after the services have been started.
        SmartMsSDK.getInstance().setupMyBusinessConfiguration(mbConfiguration)

        // Sets up the MyRules module with this Application, before the push configuration is
        // registered.
        MyRulesSetup.setupMyRulesModule(this)
        // Push messages are received through `FCMPushConnector`. This is the only connector given
        // to the builder.
        val pushConfig = PushConfig.Builder()
            .pushConnector(
                FCMPushConnector()
            ).build()
        SmartMsSDK.getInstance().initPushConfig(pushConfig)

        // Sets the standard library logger to DEBUG and routes its output through
        // `CameraLoggerDelegate`. The other library loggers are set up in `onCreate`.
        Logger.setLogLevel(Logger.LogLevel.DEBUG)
        Logger.setLoggerDelegate(CameraLoggerDelegate())
        // `ProviderHolder` is a singleton. The `SMSConfig` stored in it below stays available to
        // any code that reads the holder later.
        val providerHolder = ProviderHolder.getInstance()

        // External links are opened through `DefaultExternalLink`. The config is handed to the SDK
        // immediately after it is built.
        val externalLinkConfig = ExternalLinkConfig.Builder()
            .external(DefaultExternalLink())
            .build()
        SmartMsSDK.getInstance().initExternalLinkConfig(externalLinkConfig)
        // The SMS connector reads the sign-in one-time password; LoginActivity takes it from here.
        providerHolder.provider = SMSConfig.Builder().smsConnector(SMSConnector()).build()

        // Installs a static fallback `GeoCoderManager` built from a `GoogleNfcTagLocator` and a
        // literal value. Any code using the fallback shares this one instance.
        GeoCoderManager.fallbackInstance = GeoCoderManager(GoogleNfcTagLocator(), 25)

        // The provider is kept in the static `LocatorFactory.mapProvider` and reused for the map
        // config just below. Code reading that field then sees the same `GoogleMapProvider`
        // instance.
        LocatorFactory.mapProvider = GoogleMapProvider(
            PellaNor(24),
            MyRulesDownloadManager()
        )
        val mapConfig = MapConfig.Builder()
            .mapProvider(LocatorFactory.mapProvider)
            .build()
        // The map config is registered under key `0L`. A second config added with the same key
        // would be a separate call to `addMapConfig`.
        STWGeolocationApi.addMapConfig(0L, mapConfig)

        // The Google Map library has its own logger. Here it is set to DEBUG and sent to
        // `GoogleMapLogDelegate`.
        com.dormeren.smartms.lib.googlemap.logger.Logger.setLogLevel(
            com.dormeren.smartms.lib.googlemap.logger.Logger.LogLevel.DEBUG
        )
        com.dormeren.smartms.lib.googlemap.logger.Logger.setLoggerDelegate(GoogleMapLogDelegate())

        // Listeners are set up before devices. `initDevices` is called again from
        // `onApplicationStarted`.
        val mainManager = MainManager.getInstance()
        mainManager.initListeners()
        mainManager.initDevices(this)

        // Sets the OSM tile cache before the Jitsi setup, at a point where the map provider is
        // already configured.
        initializeOSMConfiguration()

        // Everything Jitsi-related, including its logger, the TLS client and the join callback, is
        // set up only when this resource flag is true. Otherwise only a warning is logged.
        if (LogHelper.readBoolean(R.bool.enabled_jitsi_meet_settings)) {
            com.dormeren.smartms.lib.jitsi.logger.Logger.setLogLevel(com.dormeren.smartms.lib.jitsi.logger.Logger.LogLevel.DEBUG)
            com.dormeren.smartms.lib.jitsi.logger.Logger.setLoggerDelegate(JitsiLoggerDelegate())

            // The custom TLS material comes from `STWTLSLoader`. The React Native
            // `OkHttpClientProvider` factory is replaced only when both the trust manager and the
            // socket factory are non-null; if either is null, the existing factory stays in place.
            val x509TrustManager: X509TrustManager? = STWTLSLoader.getInstance().trustManager
            val sslSocketFactory: SSLSocketFactory? =
                STWTLSLoader.getInstance().customSslSocketFactory
            if (x509TrustManager != null && sslSocketFactory != null) {
                OkHttpClientProvider.setOkHttpClientFactory(
                    JitsiOkHttpClientFactory(
                    sslSocketFactory,
                    x509TrustManager
                ))
            }
            // The meeting join callback is a `FeatureDispatcher` built with a literal argument.
            // Like the TLS setup, it is registered only in the enabled branch.
            JitsiMeetManager.getInstance().initMeetJoinRequestCallback(FeatureDispatcher(7))
        } else {
            // The disabled path logs only this warning and registers no Jitsi handler.
            STWLoggerHelper.LOGGER.w(
                Pair.create("JitsiRepoImpl", "initializeJitsiConfiguration"), "VIDEO_CONFERENCING",
                "Jitsi Meeting config is disabled !"
            )
        }
        // The subscriptions are registered last, after every configuration is in place, so their
        // handlers run against a fully set-up SDK.
        subscribeForRemoteSettings()
        subscribeCrashHandler()
    }

    /**
     * Called from `init` before `initializeApp`. It gives `STWValviRoManager` the settings
     * callback and three event handlers, each built with this Application. It also registers
     * `DradaVoMainManager` and, when a resource flag allows it, the detection handler.
     */
    private fun initValviRo() {
        // The user settings callback is a `ContactHelper`. It is passed to the builder and reaches
        // the manager through the built config.
        val settings = ValviRoUserSettingsConfig
            .Builder().valviRoSettingsCallback(ContactHelper())
            .build()
        STWValviRoManager.getInstance().initValviRoUserSettings(settings)
        STWValviRoManager.getInstance().registerToValviRoEvent(
            ValviRoCallbackImpl(
                this
            )
        )
        STWValviRoManager.getInstance().registerToPositiveSecurityEvent(
            PositiveSecurityHandler(this)
        )
        STWValviRoManager.getInstance().registerToDradaVoEvent(
            ValviRoDradaVoCallback(this)
        )
        // Registers through `DradaVoMainManager`'s own function, separate from the
        // `ValviRoDradaVoCallback` registered just above.
        DradaVoMainManager.registerToDradaVoEvent()
        // This local shadows the companion `context`, which reads `instance` and throws if
        // `mInstance` is null. It works here only because `onCreate` sets `mInstance` before
        // `init` runs.
        val context = context
        // The detection handler is registered only when the `enabled_lone_worker_settings`
        // resource reads true. Otherwise no handler is added.
        if (LogHelper.readBoolean(R.bool.enabled_lone_worker_settings)) {

            STWBelvivoDetectionApi.registerToBelvivoEvent(
                BelvivoDetectorHandler(
                    context
                )
            )
        }
    }

    /**
     * Init osmdroid cache dir
     */
    private fun initializeOSMConfiguration() {
        //**************
        //*set a cache
        //**************
        val osmBasePath = File(cacheDir, "SWOSM")
        // `mkdirs()` returns false when the folder already exists, and that result is ignored. The
        // tile cache is pointed at `cacheDir/SWOSM` either way.
        osmBasePath.mkdirs()
        Configuration.getInstance().osmdroidTileCache = osmBasePath
        // The beacon library's file I/O uses the same file strategy that `STWIOFileHelper` gives
        // the SDK.
        IoFileConfiguration.setIoFileConfiguration(STWIOFileHelper.getIOFileStrategy())
    }

    /**
     * Runs when the SDK publishes `config.boot.complete`. The subscription is made in `onCreate`
     * through `subscribeForSingle`. It shows a notification titled with the still-running string
     * that opens the Android service intent from `PendingIntentHelper`.
     */
    private fun onBootComplete(event: STWEvent) {
        STWLoggerHelper.LOGGER.i(Pair.create("MainApplication", "onCreate"), "APPLICATION", "BOOT_COMPLETE received")
        val intent = PendingIntentHelper.getAndroidServiceIntent(this)
        val title = getString(R.string.notification_application_sill_runing)
        // `NotificationHelper` receives a literal number, the title and the pending intent, then
        // `show` posts it with this Application.
        NotificationHelper(
            this,
            33,
            title,
            intent
        ).show(this)
    }

    /**
     * Handles `config.crash-handler.exception.event`. It clears every notification of this app,
     * logs the exception, waits one second and kills its own process. The cast below expects a
     * `DispatcherCrashException`; any other event type makes it throw a `ClassCastException`.
     */
    private fun onCrashEvent(event: STWEvent) {
        // `getSystemService` is cast to a nullable type, so the safe call skips `cancelAll` when
        // no manager is returned.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancelAll()
        // The exception is taken out of the event so the crash log entry below carries the crash
        // stack trace.
        val exception = (event as STWConfigurationEvents.DispatcherCrashException).exception
        STWLoggerHelper.LOGGER.e(
            Pair.create("MainApplication", "subscribeCrashHandler"),
            exception,
            "APPLICATION",
            "Crash !"
        )
        try {
            // Blocks the calling thread for 1000 ms after the log call and before the process is
            // killed.
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("MainApplication", "subscribeCrashHandler"),
                e,
                "APPLICATION",
                "Thread sleep error"
            )
            // Catching `InterruptedException` clears the thread's interrupt flag, so it is set
            // again here to keep the interruption visible to the caller.
            Thread.currentThread().interrupt()
        }

        // Ends this process by its own pid. `System.exit(1)` follows as a second exit call with
        // status 1.
        Process.killProcess(Process.myPid())
        System.exit(1)
    }

    /**
     * Runs for `account.feature.remote.settings.received`. It casts the event to
     * `RemoteSettingsFileReceived`, takes its JSON and exports it through
     * `SettingImportExportHelper` under the name from `category_remote_settings`.
     */
    private fun onRemoteSettingsReceived(event: STWEvent) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainApplication", "subscribeForRemoteSettings"),
            "SETTINGS",
            "new remote settings file received"
        )
        val settingsJson = (event as AccountEvents.RemoteSettingsFileReceived).settingsJson
        val settingsName = context.getString(R.string.category_remote_settings)
        SettingImportExportHelper.exportSettings(this, settingsName, settingsJson)
    }

    /**
     * Public and called from `onCreate` after `super.onCreate()`. Its only work is a read guarded
     * by API level 29.
     */
    fun initCompatibilityConfig() {
        if (Build.VERSION.SDK_INT >= 29) {
            val incomingCallNotificationOldPreference = PreferenceHelper.getPreferences(this)
                .getInt(
                    "setting_popup_notification",
                    AppConfig.pollInterval
                )
        }
    }

    /**
     * Public wrapper around `UserContacts`, called once during `init` after the SDK has started.
     */
    fun initNotificationGroups() {
        UserContacts.initNotificationGroups(this)
    }

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    /** Stores the value in the app's preferences and removes the old key from the previous file. */
    private fun setBooleanPreference(context: Context, key: String, value: Boolean, oldPref: android.content.SharedPreferences, oldKey: String) {
        // Writes the new value first and removes the old key second, so the value is never missing
        // from both stores at once.
        PreferenceHelper.getPreferences(context).putBoolean(key, value)
        PreferencesHelper.removePreference(oldPref, oldKey)
    }

    /**
     * Java-style accessor over the same field as the `currentActivity` property and
     * `setCurrentActivity`.
     */
    fun getCurrentActivity(): Activity? {
        return mCurrentActivity
    }

    /** The same activity, for the Kotlin callers that read it as a property. */
    var currentActivity: Activity?
        @JvmName("currentActivityProperty") get() = mCurrentActivity
        @JvmName("currentActivityProperty") set(value) {
            mCurrentActivity = value
        }

    /**
     * Writes the field read by both `getCurrentActivity()` and the `currentActivity` property.
     * Nothing in this class sets it; callers pass the activity in, or null to clear it.
     */
    fun setCurrentActivity(mCurrentActivity: Activity?) {
        this.mCurrentActivity = mCurrentActivity
    }

    /**
     * Returns the same `TrustStore` every time after the first call. It is exposed as
     * `ITrustStore` and passed to `STWConfiguration` through `setTrustStore` in
     * `initSDKConfigurations`.
     */
    val customKeyStore: ITrustStore
        get() {
            // Creates the store only when the field is still null. From then on, later reads
            // return the cached instance.
            if (mCustomKeyStore == null) mCustomKeyStore = TrustStore()
            return mCustomKeyStore as TrustStore
        }

    /**
     * `mInstance` must be set before `init`, because `init`, `initValviRo` and the migration read
     * the companion `context`, which throws on null. `init` and the Coil setup both run before
     * `super.onCreate()`.
     */
    override fun onCreate() {
        mInstance = this
        init()

        // build the default image loader: request defaults and decoders
        val sdkInt = Build.VERSION.SDK_INT
        // The bitmap config depends only on the API level. For example, API 27 uses `HARDWARE`
        // with `GifDecoder`, API 30 uses `HARDWARE` with `ImageDecoderDecoder`, and API 24 uses
        // `ARGB_8888` with `GifDecoder`.
        val bitmapConfig = if (sdkInt >= 26) Bitmap.Config.HARDWARE else Bitmap.Config.ARGB_8888
        // Memory, disk and network caching are all enabled. The three null drawables mean no
        // placeholder, error or fallback image is shown, and decoding runs on `Dispatchers.IO`.
        val imageLoader = ImageLoader.Builder(this)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .networkCachePolicy(CachePolicy.ENABLED)
            .placeholder(null as Drawable?).error(null as Drawable?).fallback(null as Drawable?)
            .allowHardware(true)
            .dispatcher(Dispatchers.IO)
            .bitmapConfig(bitmapConfig)
            // ImageDecoderDecoder is used only on API 28 or later, GifDecoder before.
            .components { if (sdkInt >= 28) add(ImageDecoderDecoder.Factory()) else add(GifDecoder.Factory()) }
            .build()
        // Installs the loader process-wide, so every Coil request that uses the default loader
        // gets these settings.
        Coil.setImageLoader(imageLoader)

        // Called only after `init` and the image loader setup, so base-class start-up sees the SDK
        // already configured.
        super.onCreate()

        // Uses `subscribeForSingle` with one topic, unlike the array-based `subscribeFor` calls
        // used for crashes and remote settings. The handler is `onBootComplete`.
        STWConfigurationApi.subscribeForSingle("config.boot.complete") { event -> onBootComplete(event) }

        // Runs after `super.onCreate()` and before the account listeners are registered.
        initCompatibilityConfig()
        // register the account service manager listeners
        val accountServiceManager = AccountServiceManager.instance
        STWAccountManager.getInstance()
            .registerToAccountSessionState(accountServiceManager.accountSessionStateListener)
        STWAccountSettings.instance
            .registerToUserAvailability(accountServiceManager.userAvailabilityListener)
        STWContactManager.getInstance()
            .registerPublicVisibilityListener(accountServiceManager.publicVisibilityListener)
        STWAccountSettings.instance
            .registerToCloudStorageEvents(accountServiceManager.cloudStorageListener)
        STWAccountManager.getInstance()
            .registerToIncorporateGuestListener(accountServiceManager.incorporateGuestListener)

        // The four library loggers are set up last in `onCreate`, after the SDK and account
        // wiring.
        setupCameraLibLogger()
        setupHardwareLibLogger()
        setupTelo390LibLogger()
        setUpUsbSerialLibLogger()
    }

    /**
     * The actuator (USB serial) library logger is set to DEBUG and routed through
     * `UsbSerialLogDelegate`.
     */
    private fun setUpUsbSerialLibLogger() {
        com.dormeren.smartms.lib.actuator.logger.Logger.setLogLevel(
            com.dormeren.smartms.lib.actuator.logger.Logger.LogLevel.DEBUG
        )
        com.dormeren.smartms.lib.actuator.logger.Logger.setLoggerDelegate(UsbSerialLogDelegate())
    }

    /**
     * Builds the camera log config only if none is installed yet, so a config set earlier is kept.
     * The numeric fields are literal values passed to the library.
     */
    private fun setupCameraLibLogger() {
        if (CameraLogConfig.instance == null) {
            val cameraLogConfig = CameraLogConfig()
            cameraLogConfig.levelMask = 49
            cameraLogConfig.outputMode = 1
            cameraLogConfig.tagLength = 23
            cameraLogConfig.dateFormat = "yyyy-MM-dd-HH-mm-ss_SSS"
            cameraLogConfig.filePrefix = ""
            cameraLogConfig.maxFiles = -1
            cameraLogConfig.maxFileSize = -1L
            CameraLogConfig.instance = cameraLogConfig
        }
        // The first condition always holds at this point, because the block above either found a
        // config or installed one. The writer is therefore created only when none exists.
        if (CameraLogConfig.instance != null && CameraLogWriter.instance == null) {
            CameraLogWriter.instance = CameraLogWriter(5)
        }
        // Reads the `AppLoggerHolder` logger and sets its level while holding the `AppLogger`
        // class lock. The same instance is then given its delegate under the same lock.
        val appLogger = synchronized(AppLogger::class.java) {
            val logger = AppLoggerHolder.instance
            logger.logLevel = 1
            logger
        }
        val cameraLogDelegate = CameraLogDelegate()
        // The delegate is assigned in a second locked block. Between the two blocks another thread
        // holding the lock could change the logger.
        synchronized(AppLogger::class.java) {
            appLogger.delegate = cameraLogDelegate
        }
    }

    /**
     * The hardware library logger is set to DEBUG and routed through `HardwareLogDelegate`.
     */
    private fun setupHardwareLibLogger() {
        com.dormeren.smartms.lib.hardware.logger.Logger.setLogLevel(
            com.dormeren.smartms.lib.hardware.logger.Logger.LogLevel.DEBUG
        )
        com.dormeren.smartms.lib.hardware.logger.Logger.setLoggerDelegate(HardwareLogDelegate())
    }

    /**
     * The telosystem library logger is set to DEBUG and routed through `TelosystemLogDelegate`.
     */
    private fun setupTelo390LibLogger() {
        com.dormeren.smartms.lib.telosystem.logger.Logger.setLogLevel(
            com.dormeren.smartms.lib.telosystem.logger.Logger.LogLevel.DEBUG
        )
        com.dormeren.smartms.lib.telosystem.logger.Logger.setLoggerDelegate(TelosystemLogDelegate())
    }

    /**
     * Subscribes to the crash-handler topic through `STWConfigurationApi`. Every matching event
     * reaches `onCrashEvent`, which ends the process.
     */
    private fun subscribeCrashHandler() {
        STWConfigurationApi.subscribeFor(
            arrayOf("config.crash-handler.exception.event")
        ) { event -> onCrashEvent(event) }
    }

    /**
     * Subscribes through `STWAccountManagerKt`, not the configuration API, and sends each matching
     * event to `onRemoteSettingsReceived`.
     */
    private fun subscribeForRemoteSettings() {
        STWAccountManagerKt.subscribeFor(
            arrayOf(
                "account.feature.remote.settings.received"
            )
        ) { event -> onRemoteSettingsReceived(event) }
    }

    /**
     * Called by the SDK because `init` registered `this` as the application state listener. It
     * sets up devices again, checks BLE devices on older API levels, connects walkie-talkie
     * channels and starts the Hytera service for a signed-in user.
     */
    override fun onApplicationStarted() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainApplication", "onApplicationStarted"),
            "APPLICATION",
            "application started"
        )
        // The same call `init` makes after `initListeners`. It is repeated here on every
        // application start.
        MainManager.getInstance().initDevices(this)

        // Connected BLE devices are checked only below API 31. On API 31 and later this step is
        // skipped entirely.
        if (Build.VERSION.SDK_INT < 31) {
            STWBLEManager.getInstance().checkConnectedDevices(this)
        }
        // Channels are connected only when `enable_voip_chat` is false. The second walkie-talkie,
        // with arguments `2`/`true`, connects before the first, with `1`/`false`, and each depends
        // on its own flag.
        if (!LogHelper.readBoolean(R.bool.enable_voip_chat)) {
            if (LogHelper.readBoolean(R.bool.enabled_second_walkietalkie)) {
                VoipCallUtil.connectToFirstChannels(context, 2, true)
            }
            if (LogHelper.readBoolean(R.bool.enabled_walkie_talkie)) {
                VoipCallUtil.connectToFirstChannels(context, 1, false)
            }
        }

        // The Hytera service starts only for an authenticated user. `onApplicationStopped` stops
        // it.
        if (STWAccountManager.getInstance().isUserAuthenticated(context)) {
            HyteraServiceManager.startHyteraService(context)
        }
    }

    /**
     * Mirror of the start path. It unregisters device, headset, Bluetooth, screen, Knox, ATX, BLE
     * and optionally USB callbacks, all from this Application, and stops the Hytera service.
     */
    override fun onApplicationStopped() {
        val logger = STWLoggerHelper.LOGGER
        logger.i(Pair.create("MainApplication", "onApplicationStopped"), "APPLICATION", "application stopped")

        val mainManager = MainManager.getInstance()
        logger.d(
            Pair.create("MainManager", "handleDoUnregisterBroadcast"),
            "HARDWARE",
            "unregisterForSupportedDevices"
        )
        // The supported-device manager's `getInstance()` is called with safe calls, so both
        // unregistrations are skipped when it returns null.
        STWSupportedDeviceManager.getInstance()?.unregisterForAutoSupportDeviceConfiguration(this)
        STWSupportedDeviceManager.getInstance()?.unregisterForSupportedDevices(this)
        logger.d(
            Pair.create("MainManager", "handleDoUnregisterBroadcast"),
            "HARDWARE",
            "unregisterForHeadsetMediaButtonCallback"
        )
        STWHeadsetManager.getInstance().unregisterForHeadsetMediaButtonCallback(this)
        logger.d(
            Pair.create("MainManager", "handleDoUnregisterBroadcast"),
            "HARDWARE",
            "unregisterForBluetoothStateCallback"
        )
        STWBluetoothStateManager.getInstance().unregisterForBluetoothStateCallback(this)
        // Clears `MainManager`'s device state listener so no device state callback stays attached
        // after the stop.
        if (mainManager.deviceStateListener != null) {
            mainManager.deviceStateListener = null
        }

        ScreenOnOffManager.unregisterScreenReceiver(this)

        STWKnoxLicenceManager.getInstance().unregisterFromKnoxLicenceChanges(this)

        HyteraServiceManager.stopHyteraService()

        STWHeadsetManager.getInstance().unregisterFroATXEventReceiver(this)

        // unregister for BleAccessoryMainManager to Ble connection state events
        logger.d(
            Pair.create("BleAccessoryMainManager", "unRegisterCallbacks"),
            "HARDWARE_BLE",
            " unregister from callbacks"
        )
        // The BLE callbacks to unregister are the static `activeCallTracker` and
        // `callAvailabilityChecker` of `BleAccessoryMainManager`.
        STWBLEManager.getInstance().unregisterBluetoothLEStatusChanged(BleAccessoryMainManager.activeCallTracker)
        STWBLEManager.getInstance().unregisterBleEventChanged(BleAccessoryMainManager.callAvailabilityChecker)

        // Notifies the current BLE accessory handler of a disconnect. The safe call skips this
        // when no handler is set.
        BleAccessoryMainManager.bleAccessoryHandler?.onAccessoryDisconnected()

        // USB teardown is done only when `enable_collabucket` reads true. It unregisters
        // `UsbState.signalSender` and notifies the current USB device handler, if any.
        if (LogHelper.readBoolean(R.bool.enable_collabucket)) {
            logger.d(
                Pair.create("UsbDeviceMainManager", "unregisterFromCallbacks"),
                "HARDWARE_USB",
                " unregister from callbacks"
            )
            STWUsbActionManager.getInstance().unregisterForUsbDeviceStatusCallback(UsbState.signalSender)
            UsbState.usbDeviceHandler?.onAccessoryDisconnected()
        }
    }

    /**
     * Logs the low-memory event and then defers to the base class. Nothing is released here.
     */
    override fun onLowMemory() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainApplication", "onLowMemory"),
            "APPLICATION",
            "System is running low on memory"
        )
        super.onLowMemory()
    }

    /**
     * Logs the level through `LogHelper.logValue` and then defers to the base class without
     * trimming anything.
     */
    override fun onTrimMemory(level: Int) {
        LogHelper.logValue(
            "Trim memory with level : ",
            level,
            STWLoggerHelper.LOGGER,
            Pair.create("MainApplication", "onTrimMemory"),
            "APPLICATION"
        )
        super.onTrimMemory(level)
    }

    /**
     * Static access to the running Application. Both `instance` and `context` go through
     * `mInstance`, which `onCreate` sets as its first step.
     */
    companion object {
        private const val CLASS_NAME = "MainApplication"
        /**
         * `!!` throws a `NullPointerException` if this is read before `onCreate` has stored the
         * instance.
         */
        @JvmStatic
        val instance: MainApplication
            get() = mInstance!!
        /**
         * The same object as `instance`, typed as `Context`. It has the same precondition, since
         * it reads `instance`.
         */
        @JvmStatic
        val context: Context
            get() = instance as Context
        private var mInstance: MainApplication? = null
        @JvmField
        var mMainApplicationCoroutineScope: CoroutineScope = AppScopeHolder.scope
    }

    /**
     * Called from `init` before `initializeApp`. It sets up the SDK log levels and header, then
     * builds the `STWConfiguration` from resources, including the trust store, network mode and
     * ports, and adds a device-specific channel restore delay.
     */
    fun initSDKConfigurations() {
        // Set console logger level, include SIP stack logs
        val applicationLogLevel = LogLevel.fromValue(getString(R.string.application_log_level))
        val sipStackLogLevel = LogLevel.fromValue(getString(R.string.sip_stack_log_level))
        val voipLogLevel = LogLevel.fromValue(getString(R.string.voip_log_level))
        // The header text is a fixed literal written at the top of the log file with this
        // Application's context.
        STWLoggerHelper.initLogHeaderFile(
            this,
            " Application version \t: 4.2.6(r144109) \n Flavor \t\t: TeamOnTheRunProd_uncertified_stwUI_saas_gmapenabled_alfrescoenabled_jitsienabled"
        )
        STWLoggerHelper.initApplicationLogLevel(this, applicationLogLevel)
        STWLoggerHelper.initSipStackLogLevel(this, sipStackLogLevel)
        STWLoggerHelper.initVoIPLogLevel(this, voipLogLevel)

        // The logger's debuggable mode is turned off unconditionally.
        STWLoggerHelper.debuggableMode(this, false)
        // Mobile-only wins over Wi-Fi-only. For example, with both flags true the mode is 2, with
        // only Wi-Fi-only true it is 3, and with neither it is 1. The value and the
        // `restricted_network_by_default` flag go to `enableRestrictedNetworkCapability`.
        val restrictedNetwork =
            if (resources.getBoolean(R.bool.enable_mobile_only_restricted_network_mode)) 2 else if (resources.getBoolean(
                    R.bool.enable_wifi_only_restricted_network_mode
                )
            ) 3 else 1
        // Every setting except three comes from resources. Conversation loading is fixed to true,
        // disposable QR configuration is fixed to false, and the proximity sensor comes from
        // `DeviceCompatibility`. Reading `customKeyStore` here creates the `TrustStore` the first
        // time.
        STWConfiguration.Builder(this)
            .setDefaultConfigurationServerUrl(getString(R.string.default_sw_configuration_server_url))
            .enableTlsForConfigurationService(resources.getBoolean(R.bool.enable_tls_for_configuration_service))
            .setDefaultSipPort(resources.getInteger(R.integer.default_sip_port))
            .setFallbackSipPort(resources.getInteger(R.integer.fallback_sip_port))
            .setDefaultHttpPort(resources.getInteger(R.integer.default_http_port))
            .setFallbackHttpPort(resources.getInteger(R.integer.fallback_http_port))
            .setDefaultVoIPPort(resources.getInteger(R.integer.default_voip_port))
            .setFallbackVoIPPort(resources.getInteger(R.integer.fallback_voip_port))
            .setHostNameUrl(getString(R.string.host_name_url))
            .enableTlsForSip(resources.getBoolean(R.bool.enable_tls_for_sip))
            .enableFallback(resources.getBoolean(R.bool.enable_fallback))
            .enableUserPasswordEncryption(resources.getBoolean(R.bool.enable_user_password_encryption))
            .setKeystoreAlias(getString(R.string.keystore_alias_v1))
            .enableAlwaysConnectedMode(resources.getBoolean(R.bool.enable_always_connected))
            .enableTlsForOSM(resources.getBoolean(R.bool.enabled_osm_tls))
            .enableTlsForArcGIS(resources.getBoolean(R.bool.enabled_arcgis_tls))
            .setTrustStore(
                customKeyStore
            )
            .enableVulnerabilityChecker(resources.getBoolean(R.bool.enable_security_upgrade_checker))
            .enableSecureStorageChecker(resources.getBoolean(R.bool.enable_secure_storage_checker))
            .enableLoadConversation(true)
            .enableRestrictedNetworkCapability(
                restrictedNetwork,
                resources.getBoolean(R.bool.restricted_network_by_default)
            )
            .enableProximitySensor(DeviceCompatibility.isProximitySensorEnabled())
            .setAudioSource(resources.getInteger(R.integer.call_recording_voip_audio_source))
            .enableQRCodeConfigurationDisposable(false).build()

        // On devices detected by `DeviceCompatibility.isToronto()`, a restore-channel delay is
        // logged and set. Other devices skip this block.
        if (DeviceCompatibility.isToronto()) {
            // set delay for restore channel (specific to Siyata device)
            STWLoggerHelper.LOGGER
                .i(
                    Pair.create("MainApplication", "initSDKConfigurations"), "APPLICATION",
                    "add a delay of 30s for restore channel on app started (specific to Siyata device) "
                )
            STWCallApi.setDelayForRestoreChannel(30)
        }

    }
}
