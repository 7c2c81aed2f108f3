/*
 * Shows one settings screen at a time in setting_fragment_container and keeps the toolbar title
 * matched to the fragment that container holds. onCreate picks the first screen from the launching
 * intent, using either the notification-preferences category or the "fragment_key" extra. When the
 * options screen is opened from a notification, onCreate also acts on that notification's extras
 * right away. After that, onResume, each back-stack change and onDestroy read the container into
 * currentFragment, through a back-stack listener that is added in onResume and removed in
 * onDestroy. Activity results, permission results and main events go to the shown fragment,
 * several of them only after its fragmentId is checked and it is cast to one concrete fragment
 * type.
 */
package com.dormeren.smartms.ui.activity

import app.callback.SwitchCallbackAdapter
import app.callbacks.NavigationClickListener
import app.emergency.EmergencyBuilderImpl
import app.util.CommonUtil
import app.util.DeviceCompatibility
import app.util.PermissionUtil
import app.util.PermissionUtil2
import app.callbacks.BackPressedHandler
import app.callbacks.FilterObserver
import logging.LogHelper
import app.res.DrawableLoader
import app.settings.AdvancedTelephonyFragment
import app.settings.AutoResponseFragment
import app.settings.AutoResponseOptionsFragment
import app.settings.BaseSettingsFragment
import app.settings.CallForwardFragment
import app.settings.CustomizeAppFragment
import app.settings.ValviRoSettingFragment
import app.settings.MessageOptionsFragment
import app.settings.MobileConfigurationFragment
import app.settings.NetworkSettingsFragment
import app.settings.NotificationSettingsFragment
import app.settings.SettingAccessoriesFragment
import app.settings.SettingAccountFragment
import app.settings.SettingInformationFragment
import app.settings.SettingListFragment
import app.settings.SettingOptionsFragment
import app.settings.SettingStorageFragment
import app.settings.SettingVoiceFragment
import app.settings.VideoOptionsFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.R
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import app.ixnotro.EmergencySettingsViewModel
import app.ixnotro.ValviRoProtectionUiState
import app.main.AccountServiceManager
import app.main.ServiceManager2
import belvivo.SettingBelvivoDetectionFragment
import preferences.PreferenceHelper
import app.notification3.CallbackVisibilityNotification
import events.MainEvent
import alarm.audio.ValviRoHelper
import geolocation.settings.GpsOnlyUseCase
import geolocation.settings.LocationPermissionUseCase
import app.notification.GeolocationGpsOnlyNotification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar

open class SettingActivity : BaseActivity(), FragmentManager.OnBackStackChangedListener, View.OnClickListener {

    /**
     * Created in onCreate through ViewModelProvider, so it outlives configuration changes. Its
     * emergencyState flow feeds the header filter observer, and its valviRoState value decides
     * whether ValviRoSettingFragment may be shown.
     */
    lateinit var viewModel: EmergencySettingsViewModel
    /**
     * Set to supportFragmentManager in onCreate. onResume, onDestroy, onMainEventReceived and the
     * permission handler all read it, so none of them may run before onCreate.
     */
    private lateinit var fragmentManager: FragmentManager
    /**
     * Mirrors the fragment in setting_fragment_container. onCreate sets it when it picks a screen,
     * and onResume and every back-stack change read it again. The fragmentId checks in the result
     * handlers rely on it being current. It stays null until a screen is picked.
     */
    var currentFragment: BaseSettingsFragment? = null
    /**
     * True only when the options screen was opened by a notification of type 12, 19 or 32.
     * onCreate resets it to false before reading the intent, and it decides whether
     * onBackPressedCallback is registered.
     */
    var isFromNotification = false


    /**
     * Found by R.id.setting_toolbar in onCreate and made the support action bar. Its title is
     * rewritten from the shown fragment's titleResId on resume and on every back-stack change.
     */
    var toolbar: Toolbar? = null
    final override fun getActivityType(): Int {
        return 39
    }

    /**
     * Registered with onBackPressedDispatcher only for a notification entry into the options
     * screen; in every other case back presses keep the activity's default handling.
     */
    val onBackPressedCallback = BackPressedHandler(this, 3)

    /**
     * Runs after each back-stack change while the listener is attached, from onResume to
     * onDestroy, so currentFragment and the toolbar title follow pushes and pops. The container
     * must then hold a BaseSettingsFragment, because the lookup is cast and its titleResId is read
     * at once.
     */
    final override fun onBackStackChanged() {
        val fragment = fragmentManager.findFragmentById(R.id.setting_fragment_container)
        currentFragment = fragment as BaseSettingsFragment?
        this.toolbar!!.title = getString((currentFragment as BaseSettingsFragment).titleResId)
    }

    /**
     * Acts only when the given fragment has fragmentId 4, which the code then casts to
     * SettingAccessoriesFragment. The cast to BaseSettingsFragment comes before the id check, so
     * any non-null fragment passed in must be one. The result is either a refresh of the
     * accessories views or a call to finish(), decided by the device identity, the fragment's
     * hardware button actions and its Aina actions.
     */
    fun refreshSettingAccessoriesFragment(baseSettingsFragment: Fragment?) {
        if (baseSettingsFragment != null) {
            if ((baseSettingsFragment as BaseSettingsFragment).fragmentId == 4) {
                val settingAccessoriesFragment = baseSettingsFragment as SettingAccessoriesFragment
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingActivity", "refreshSettingAccessoriesFragment"),
                    "SETTINGS|SETTINGS_USER",
                    "SettingAccessoriesFragment is opened"
                )
                // Read once and compared case-insensitively in the device test below; some entries
                // need the manufacturer and model to match as a pair, and two match on the model
                // alone.
                val currentFragmentManufacturer = Build.MANUFACTURER
                val currentFragmentModel = Build.MODEL
                // The first branch needs two things: the device is listed here (a
                // DeviceCompatibility helper, one of the two model-only matches, or a
                // manufacturer-and-model pair), and the fragment reports no hardware button
                // actions. Example: a listed device with no hardware button actions and no Aina
                // device connected finishes the activity. The same device with a connected Aina
                // device that offers actions keeps the screen and refreshes it.
                if ((DeviceCompatibility.isCrosscallRugged()
                            || currentFragmentManufacturer.equals(
                        "BULLITTGROUPLIMITED",
                        ignoreCase = true
                    )
                            || currentFragmentModel.equals("XP8800", ignoreCase = true)
                            || currentFragmentModel.equals("XP7700", ignoreCase = true)
                            || DeviceCompatibility.isTeloTe590Family() || (currentFragmentManufacturer.equals(
                        "Airbus",
                        ignoreCase = true
                    ) && currentFragmentModel.equals("Tactilon Dabat", ignoreCase = true))
                            || (currentFragmentManufacturer.equals(
                        "SNOPOW",
                        ignoreCase = true
                    ) && currentFragmentModel.equals("PTE300", ignoreCase = true))
                            || (currentFragmentManufacturer.equals(
                        "SNOPOW",
                        ignoreCase = true
                    ) && currentFragmentModel.equals("PTE500", ignoreCase = true))
                            || (currentFragmentManufacturer.equals(
                        "RG760",
                        ignoreCase = true
                    ) && currentFragmentModel.equals("RG760", ignoreCase = true))
                            || (currentFragmentManufacturer.equals(
                        "RugGear",
                        ignoreCase = true
                    ) && currentFragmentModel.equals("RG760", ignoreCase = true))
                            || (currentFragmentManufacturer.equals(
                        "RG720",
                        ignoreCase = true
                    ) && currentFragmentModel.equals("RG720", ignoreCase = true))
                            || (currentFragmentManufacturer.equals(
                        "RugGear",
                        ignoreCase = true
                    ) && currentFragmentModel.equals("RG725", ignoreCase = true))
                            || DeviceCompatibility.isHyteraPNC550()) && settingAccessoriesFragment.getAvailableHardwareButtonActions().isEmpty()
                ) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "SettingActivity",
                            "refreshSettingAccessoriesFragment"
                        ), "SETTINGS", "voip and emergency alert disabled "
                    )
                    // On such a device, only Aina actions can keep the screen. If an Aina device
                    // is connected and at least one Aina action exists, the screen is refreshed;
                    // otherwise the activity closes.
                    if (STWBLEManager.getInstance()
                            .isAinaDeviceConnected && !settingAccessoriesFragment.getAvailableAinaActions().isEmpty()
                    ) {
                        // Any open channel dialog is dismissed and the field cleared before
                        // updateSettingsViews, so the refresh starts with no channel dialog
                        // showing and a later refresh finds nothing left to dismiss.
                        if (settingAccessoriesFragment.channelDialog != null) {
                            settingAccessoriesFragment.channelDialog!!.dismiss()
                            settingAccessoriesFragment.channelDialog = null
                        }
                        settingAccessoriesFragment.updateSettingsViews()
                    } else {
                        finish()
                    }
                } else {
                    // For unlisted devices, or when hardware button actions exist, the screen
                    // closes only if a connected Aina device offers no actions. With no Aina
                    // device connected, this branch always refreshes.
                    if (STWBLEManager.getInstance()
                            .isAinaDeviceConnected && settingAccessoriesFragment.getAvailableAinaActions().isEmpty()
                    ) {
                        finish()
                    } else {
                        if (settingAccessoriesFragment.channelDialog != null) {
                            settingAccessoriesFragment.channelDialog!!.dismiss()
                            settingAccessoriesFragment.channelDialog = null
                        }
                        settingAccessoriesFragment.updateSettingsViews()
                    }
                }
            }
        }
    }

    /**
     * super runs first. The result is then forwarded only to a fragment whose fragmentId is 9, 5,
     * 10, 21, 4 or 17; with any other fragment, or with none, the result is just logged.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingActivity", "onActivityResult"),
            "SETTINGS|SETTINGS_USER",
            " onActivityResult : requestCode = $requestCode, resultCode = $resultCode"
        )
        if ((currentFragment != null
                    && ((currentFragment!!.fragmentId == 9) || (currentFragment!!.fragmentId == 5) || (currentFragment!!.fragmentId == 10) || (currentFragment!!.fragmentId == 21) || currentFragment!!.fragmentId == 4 || (currentFragment!!.fragmentId == 17)))
        ) {
            currentFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The order of steps matters: the layout is set before any findViewById, the view model is
     * created before its state is observed or read, and fragmentManager is assigned before the
     * first transaction uses it.
     */
    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        viewModel = ViewModelProvider(this).get(EmergencySettingsViewModel::class.java)
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingActivity", "onCreate"),
            "SETTINGS|SETTINGS_USER",
            "SettingActivity Screen is displayed"
        )
        // Reset before any intent branch runs, so only a notification entry into the options
        // screen can turn it on.
        isFromNotification = false
        val pair = Pair.create("SettingActivity", "onCreate")
        val builder = StringBuilder()
        builder.append("isFromNotification value : ")
        builder.append(isFromNotification)
        STWLoggerHelper.LOGGER.i(pair, "SETTINGS|SETTINGS_USER", builder.toString())
        fragmentManager = supportFragmentManager
        // asLiveData collects emergencyState only while this activity's lifecycle is at least
        // started, so the filter observer gets no updates while the activity is stopped.
        viewModel.emergencyState.asLiveData()
            .observe(this, FilterObserver(this, 1))
        // header_bar must be in activity_settings; the non-null assertion fails otherwise.
        val emergencyView = findViewById<ViewGroup>(R.id.header_bar)!!
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "buildEmergencyCallButton"),
            "EMERGENCY",
            "init build emergency for the stwUI header bar"
        )
        // The emergency header bar replaces whatever the container holds
        val emergencyHeaderBar = EmergencyHeaderBar(this)
        // Clearing the container first leaves the newly built EmergencyHeaderBar as its only
        // child.
        emergencyView.removeAllViews()
        emergencyView.addView(emergencyHeaderBar)
        // The builder fills the new header bar and is then kept in the inherited emergencyBuilder
        // property.
        val emergencyBuilderImpl = EmergencyBuilderImpl()
        emergencyBuilderImpl.build(this, emergencyHeaderBar)
        emergencyBuilder = emergencyBuilderImpl
        mVideoStreamingHeaderBar = findViewById(R.id.video_streaming_header_bar)
        toolbar = findViewById(R.id.setting_toolbar)
        // Installing the toolbar as the support action bar is what lets the back indicator, the up
        // button and the titles set later take effect on it.
        setSupportActionBar(toolbar)
        val drawable = DrawableLoader.getDrawable(
            this,
            R.drawable.ic_ab_back
        )
        supportActionBar!!.setHomeAsUpIndicator(drawable)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.show()
        toolbar!!.setNavigationOnClickListener(NavigationClickListener(this, 10))
        // Without an intent the activity finishes at once and commits no fragment.
        if (intent != null) {
            // A launch from the system's notification-preferences entry, marked by the
            // INTENT_CATEGORY_NOTIFICATION_PREFERENCES category, only assigns
            // NotificationSettingsFragment to currentFragment. The fragment_key lookup and the
            // transaction after it sit in the else branch.
            if ((intent.categories != null)
                && intent.categories.contains(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
            ) {
                currentFragment = NotificationSettingsFragment()
            } else {
                // fragment_key picks the screen. If the key is absent or matches no branch,
                // currentFragment stays null and an empty transaction is committed below.
                val fragmentKeyValue = intent.getStringExtra("fragment_key")
                val valviRoFragmentFromNotification: String? =
                    intent.getStringExtra("lone_worker_settings_fragment_from_notification")
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SettingActivity", "onCreate"),
                    "SETTINGS|SETTINGS_USER",
                    "fragment value : $fragmentKeyValue"
                )
                if ("setting_list" == fragmentKeyValue) {
                    currentFragment = SettingListFragment()
                } else if ("account" == fragmentKeyValue) {
                    currentFragment = SettingAccountFragment()
                } else if ("options" == fragmentKeyValue) {
                    currentFragment = SettingOptionsFragment()
                    // The "section" extra, which may be null, becomes the options fragment's
                    // deep-link path.
                    val section = intent.getStringExtra("section")
                    (currentFragment as SettingOptionsFragment).mDeepLinkPath = section
                    val extras = intent.extras
                    if (extras != null) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("SettingActivity", "handleReceivedNotification"),
                            "SETTINGS|SETTINGS_USER",
                            "extras value : $extras"
                        )
                        // Only extras that carry a "notification" entry are treated as a
                        // notification entry. A missing entry would read as 0 through getInt, and
                        // 0 matches none of the three types.
                        if (extras["notification"] != null) {
                            val entranceType = extras.getInt("notification")
                            val pair12 = Pair.create("SettingActivity", "handleReceivedNotification")
                            val builder14 = StringBuilder()
                            builder14.append(" notificationType value : ")
                            builder14.append(entranceType)
                            STWLoggerHelper.LOGGER.d(pair12, "SETTINGS|SETTINGS_USER", builder14.toString())

                            // 12: public visibility, 19: permission needed, 32: GPS only geolocation
                            if (entranceType != 12) {
                                // Any type other than 12, 19 or 32 does nothing and leaves
                                // isFromNotification false, so no back callback is added for it.
                                if (entranceType != 19) {
                                    // Type 32 passes the extra_geolocation_gps_only flag to
                                    // GpsOnlyUseCase, reading false when the extra is missing, and
                                    // then cancels the GPS-only notification.
                                    if (entranceType == 32) {
                                        STWLoggerHelper.LOGGER.i(Pair.create("SettingActivity", "handleReceivedNotification"), "SETTINGS|SETTINGS_USER", "ENTRANCE_TYPE_NOTIFICATION_GEOLOCATION_GPS_ONLY ")
                                        isFromNotification = true
                                        val pair17 = Pair.create("SettingActivity", "handleReceivedNotification")
                                        val builder17 = StringBuilder()
                                        builder17.append(" isFromNotification value : ")
                                        builder17.append(isFromNotification)
                                        STWLoggerHelper.LOGGER.i(pair17, "SETTINGS|SETTINGS_USER", builder17.toString())
                                        val enabled = extras.getBoolean("extra_geolocation_gps_only", false)
                                        val builderXX = StringBuilder()
                                        builderXX.append(" Geolocation gps only  value : ")
                                        builderXX.append(enabled)
                                        STWLoggerHelper.LOGGER.i(Pair.create("SettingActivity", "handleReceivedNotification"), "SETTINGS|SETTINGS_USER", builderXX.toString())
                                        GpsOnlyUseCase.handleChangeGpsOnly(this, enabled)
                                        GeolocationGpsOnlyNotification.cancelNotification(this)
                                    }
                                } else {
                                    STWLoggerHelper.LOGGER.i(Pair.create("SettingActivity", "handleReceivedNotification"), "SETTINGS|SETTINGS_USER", "  ENTRANCE_TYPE_NOTIFICATION_PERMISSION_NEEDED : 18")
                                    isFromNotification = true
                                    val pair19 = Pair.create("SettingActivity", "handleReceivedNotification")
                                    val builder19 = StringBuilder()
                                    builder19.append(" isFromNotification value : ")
                                    builder19.append(isFromNotification)
                                    STWLoggerHelper.LOGGER.i(pair19, "SETTINGS|SETTINGS_USER", builder19.toString())
                                    // The extra defaults to 1, so a notification without it still
                                    // requests the location permission. The notification tagged
                                    // MARSHMALLOW_PERMISSION_NEEDED with id 11 is cancelled
                                    // whether or not the request is made.
                                    val permissionNeeded = extras.getInt("marshmallow_permission_needed", 1)
                                    STWLoggerHelper.LOGGER.d(Pair.create("SettingActivity", "handleReceivedNotification"), "SETTINGS|SETTINGS_USER", " permissionNeeded value : $permissionNeeded")
                                    if (permissionNeeded == 1) {
                                        LocationPermissionUseCase.requestLocationPermission(this, this)
                                    }
                                    (getSystemService("notification") as NotificationManager)
                                        .cancel("MARSHMALLOW_PERMISSION_NEEDED", 11)
                                    STWLoggerHelper.LOGGER.d(Pair.create("MarshmallowPermissionNeededNotification", "clear"), "NOTIFICATION", "Cancel marshmallow permission needed Notification")
                                }
                            } else {
                                // Type 12 reads public_visibility (false when missing), opens the
                                // public visibility dialog with that value and clears the callback
                                // visibility notification.
                                STWLoggerHelper.LOGGER.i(Pair.create("SettingActivity", "handleReceivedNotification"), "SETTINGS|SETTINGS_USER", "  ENTRANCE_TYPE_NOTIFICATION_VISIBILITY : 10")
                                isFromNotification = true
                                val pair12XX = Pair.create("SettingActivity", "handleReceivedNotification")
                                val builder12XX = StringBuilder()
                                builder12XX.append(" isFromNotification value : ")
                                builder12XX.append(isFromNotification)
                                STWLoggerHelper.LOGGER.i(pair12XX, "SETTINGS|SETTINGS_USER", builder12XX.toString())
                                val publicVisibility =
                                    extras.getBoolean(
                                        "public_visibility",
                                        false
                                    )
                                val builderXXX = StringBuilder()
                                builderXXX.append(" publicVisibility value : ")
                                builderXXX.append(publicVisibility)
                                STWLoggerHelper.LOGGER.i(Pair.create("SettingActivity", "handleReceivedNotification"), "SETTINGS|SETTINGS_USER", builderXXX.toString())
                                AccountServiceManager.showPublicVisibilityDialog(
                                    this,
                                    publicVisibility
                                )
                                CallbackVisibilityNotification.clearNotification()
                            }}
                    }
                    // The callback is added with this activity as its lifecycle owner, so the
                    // dispatcher removes it when the activity is destroyed.
                    if (isFromNotification) {
                        this.onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
                    }
                }
                else if ("smsfalback" == fragmentKeyValue) {
                    currentFragment = NetworkSettingsFragment()
                }
                else if ("storage_network" == fragmentKeyValue) {
                    currentFragment = SettingStorageFragment()
                } else if ("notification_alert" == fragmentKeyValue) {
                    currentFragment = NotificationSettingsFragment()
                } else if ("information" == fragmentKeyValue) {
                    // The information screen opens only when the privacy policy or the terms of
                    // use is enabled, and the offline flag is passed to both checks. If neither is
                    // enabled, currentFragment stays null and nothing is added.
                    val showLegalInfoLinkWhenOffline =
                        resources.getBoolean(R.bool.show_legal_info_link_when_offline)
                    val privacyPolicyEnabled = STWAccountManager.getInstance()
                        .isPrivacyPolicyEnabled(this, showLegalInfoLinkWhenOffline)
                    val termOfUseEnabled = STWAccountManager.getInstance()
                        .isTermOfUseEnabled(this, showLegalInfoLinkWhenOffline)
                    if ((privacyPolicyEnabled || termOfUseEnabled)) {
                        currentFragment = SettingInformationFragment()
                    }
                } else if ("voice_settings_fragment" == fragmentKeyValue) {
                    currentFragment = SettingVoiceFragment()
                } else if ("message_settings_fragment" == fragmentKeyValue) {
                    currentFragment = MessageOptionsFragment()
                } else if ("video_settings_fragment" == fragmentKeyValue) {
                    currentFragment = VideoOptionsFragment()
                } else if ("accessories_fragment" == fragmentKeyValue) {
                    currentFragment = SettingAccessoriesFragment()
                } else if ("customize_app" == fragmentKeyValue) {
                    currentFragment = CustomizeAppFragment()
                } else if ("advanced_telephony_settings_fragment" == fragmentKeyValue) {
                    currentFragment = AdvancedTelephonyFragment()
                } else if ("call_forward_settings_fragment" == fragmentKeyValue) {
                    currentFragment = CallForwardFragment()
                } else if ("mobile_configuration" == fragmentKeyValue) {
                    currentFragment = MobileConfigurationFragment()
                } else if ("auto_response_settings_fragment" == fragmentKeyValue) {
                    currentFragment = AutoResponseFragment()
                } else if ("belvivo_detection_settings_fragment" == fragmentKeyValue) {
                    currentFragment =  SettingBelvivoDetectionFragment()
                } else if ("lone_worker_settings_fragment" == fragmentKeyValue) {
                    currentFragment = ValviRoSettingFragment()
                    // The start dialog appears only when this extra is the string "true",
                    // protection is allowed and the device is not calibrated. It is shown with
                    // baseContext and a null third argument.
                    if ("true" == valviRoFragmentFromNotification) {
                        // valviRoState.value is cast directly, so the view model must already hold
                        // a ValviRoProtectionUiState when onCreate runs this branch.
                        if ((viewModel.valviRoState.value as ValviRoProtectionUiState).isValviRoProtectionAllowed && !STWValviRoManager.getInstance()
                                .isDeviceCalibrated
                        ) {
                            ValviRoHelper.showStartValviRoDialog(
                                baseContext,
                                baseContext.getString(R.string.calibration_info),
                                null
                            )
                        }
                    }
                    // When protection is not allowed, SettingListFragment takes the place of
                    // ValviRoSettingFragment, so the requested screen is never committed.
                    if (!((viewModel.valviRoState.value as ValviRoProtectionUiState).isValviRoProtectionAllowed)) {
                        currentFragment = SettingListFragment()
                    }
                }
                val fragmentTransaction = fragmentManager.beginTransaction()
                // The three auto-response keys match none of the branches above, so
                // currentFragment is still null here. One AutoResponseOptionsFragment class serves
                // all three keys by receiving the key in its arguments bundle, and it is added to
                // the container.
                if (("ptt_autoresponse_fragment" == fragmentKeyValue) || ("call_autoresponse_fragment" == fragmentKeyValue) || ("conference_call_autoresponse_fragment" == fragmentKeyValue)) {
                    currentFragment = AutoResponseOptionsFragment()
                    val bundle = Bundle()
                    bundle.putString("fragment_key", fragmentKeyValue)
                    (currentFragment as Fragment).arguments = bundle
                    fragmentTransaction.add(
                        R.id.setting_fragment_container,
                        currentFragment as Fragment,
                        null
                    )
                } else if (currentFragment != null) {
                    // Any other chosen fragment replaces whatever the container holds. When no
                    // fragment was chosen, the transaction commits with no operations.
                    fragmentTransaction.replace(
                        R.id.setting_fragment_container,
                        currentFragment!!,
                        null
                    )
                }
                // The transaction is not added to the back stack, so this first screen is never
                // popped by back; back leaves the activity unless onBackPressedCallback was
                // registered.
                fragmentTransaction.commit()
            }
        } else {
            finish()
        }
    }


    /**
     * Removes the listener that onResume added, so no back-stack change reaches the activity while
     * it is destroyed.
     */
    final override fun onDestroy() {
        fragmentManager.removeOnBackStackChangedListener(this)
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingActivity", "resetDisplayBadgerSettingTab"),
            "SETTINGS|SETTINGS_USER",
            "KeyDown : KEYCODE_BACK"
        )
        // If the fragment with id 12 is shown when the activity is destroyed, the
        // setting_display_storage_badger_setting_fragment preference is set to false.
        if ((currentFragment != null) && (currentFragment!!.fragmentId == 12)) {
            PreferenceHelper.getPreferences(this).putBoolean(
                "setting_display_storage_badger_setting_fragment",
                false
            )
        }
        super.onDestroy()
    }

    /**
     * The fragment is looked up in the container rather than taken from the field, and the local
     * name shadows currentFragment. Action 2079 always just refreshes the accessories views.
     * Actions 2035 and 2073 go through refreshSettingAccessoriesFragment, which may also close the
     * activity. Any other action is only logged.
     */
    final override fun onMainEventReceived(applicationEvent: MainEvent) {
        if (applicationEvent == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingActivity", "onMainEventReceived"),
                "SETTINGS|SETTINGS_USER",
                "event is null, abort event received"
            )
        } else {
            val event = applicationEvent.action
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingActivity", "onMainEventReceived"),
                "SETTINGS|SETTINGS_USER",
                "event received with action = $event"
            )
            val currentFragment = fragmentManager.findFragmentById(R.id.setting_fragment_container)
            if (event == 2079) {
                refreshAccessoriesSettingsViews(currentFragment)
            } else if (event == 2035) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingActivity", "onMainEventReceived"),
                    "SETTINGS|SETTINGS_USER",
                    " Observer : ALLOW_VOIP_FEATURE_CHANGE "
                )
                refreshSettingAccessoriesFragment(currentFragment)
            } else if (2073 == event) {
                refreshSettingAccessoriesFragment(currentFragment)
            }
        }
    }

    /**
     * Unlike refreshSettingAccessoriesFragment, this never finishes the activity. For fragmentId 4
     * it drops any channel dialog and redraws the settings views. The same cast to
     * BaseSettingsFragment comes before the id check.
     */
    private fun refreshAccessoriesSettingsViews(currentFragment: Fragment?) {
        if (currentFragment != null) {
            if ((currentFragment as BaseSettingsFragment).fragmentId == 4) {
                val settingAccessoriesFragment = currentFragment as SettingAccessoriesFragment
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingActivity", "refreshSettingAccessoriesFragment"),
                    "SETTINGS|SETTINGS_USER",
                    "SettingAccessoriesFragment is opened"
                )
                if (settingAccessoriesFragment.channelDialog != null) {
                    settingAccessoriesFragment.channelDialog!!.dismiss()
                    settingAccessoriesFragment.channelDialog = null
                }
                settingAccessoriesFragment.updateSettingsViews()
            }
        }
    }

    /**
     * Each request code looks only at grantResults[0] and permissions[0], the first permission
     * requested, and super is called after the when for every code.
     */
    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode){
            128 -> {
                // For code 128, a grant calls enableGeolocation when system location is on and
                // showAppNameDialog when it is off. Either way the container fragment is cast to
                // SettingOptionsFragment without an id check.
                if (grantResults.size > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        val isSystemLocationEnabled = CommonUtil.isLocationEnabled(this)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "SettingActivity",
                                "onRequestPermissionsResult"
                            ), "GEOLOC",
                            "Location Permission Granted : isSystemLocationEnabled = $isSystemLocationEnabled"
                        )
                        val shareFragmentForGeoloc =
                            fragmentManager.findFragmentById(R.id.setting_fragment_container)
                        if (shareFragmentForGeoloc != null) {
                            if (isSystemLocationEnabled) {
                                (shareFragmentForGeoloc as SettingOptionsFragment).enableGeolocation()
                            } else {
                                (shareFragmentForGeoloc as SettingOptionsFragment).showAppNameDialog()
                            }
                        }
                    } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // After a denial, shouldShowRequestPermissionRationale returns false when
                        // the system will no longer show the request dialog, for example after the
                        // user chose not to be asked again. Only in that case does the app's own
                        // explanation dialog appear.
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                    "SettingActivity",
                                    "onRequestPermissionsResult"
                                ), "GEOLOC", "Show location permission dialog"
                            )
                            PermissionUtil.showPermissionDialog(
                                this,
                                arrayOf(getString(R.string.location_permission_info_text)),
                                0,
                                null
                            )
                        }
                    }
                }
            }
            512 -> {
                // For code 512, a denial with no rationale shows the camera explanation dialog. A
                // grant, or an empty result array, reaches the else branch and starts the QR scan
                // when the current fragment has fragmentId 10.
                if (grantResults.size > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "SettingActivity",
                                "onRequestPermissionsResult"
                            ), "CAMERA", "Show camera permission dialog"
                        )
                        PermissionUtil.showPermissionDialog(
                            this,
                            arrayOf(getString(R.string.camera_permission_info_text)),
                            0,
                            null
                        )
                    }
                } else {
                    if(currentFragment!=null && currentFragment?.fragmentId == 10){
                        (currentFragment as SettingOptionsFragment).startQRCodeScan()
                    }
                }
            }
            144 -> {
                // For code 144, only a denial is handled, by the same explanation-dialog path; a
                // grant needs no action here.
                if (grantResults.size > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                    "SettingActivity",
                                    "onRequestPermissionsResult"
                                ), "GEOLOC", "Show phone state permission dialog"
                            )
                            PermissionUtil.showPermissionDialog(
                                this,
                                arrayOf(getString(R.string.phone_state_permission_info_text)),
                                0,
                                null
                            )
                        }
                    }
                }
            }
            865 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SettingActivity", "onRequestPermissionsResult"),
                    "SETTINGS|SETTINGS_USER",
                    "Request permission: READ_EXTERNAL_STORAGE_FOR_SOUND"
                )
                // For code 865, a grant saves the sound settings when the shown fragment has id 9.
                // Any other outcome, empty results included, shows the storage dialog when
                // permissions is non-empty and no rationale is due.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "SettingActivity",
                            "onRequestPermissionsResult"
                        ),
                        "MY_BUSINESS",
                        "Read external storage permission granted"
                    )
                    if ((currentFragment != null) && (currentFragment!!.fragmentId == 9)) {
                        (currentFragment as NotificationSettingsFragment).saveSoundSettings()
                    }
                } else {
                    if (permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(permissions[0])) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "SettingActivity",
                                "onRequestPermissionsResult"
                            ),
                            "MY_BUSINESS",
                            "Show read external storage permission dialog"
                        )
                        val readExternalStorageRequiredGroup: String
                        // On Android 11 (API R) and later, the dialog uses the permission2 storage
                        // group text instead of the older one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            readExternalStorageRequiredGroup =
                                getString(R.string.permission2_storage_required_group)
                        } else {
                            readExternalStorageRequiredGroup =
                                getString(R.string.permission_storage_required_group)
                        }
                        PermissionUtil.showPermissionDialog(
                            this,
                            arrayOf(readExternalStorageRequiredGroup),
                            0,
                            null
                        )
                    }
                }
            }
            // For code 1136, on Android 10 (API Q) and later, a denial with no rationale opens the
            // background permission dialog. A grant, or an earlier API level, does nothing.
            1136 -> if (grantResults.isNotEmpty() && permissions.isNotEmpty()) {
                // An empty result (an interrupted request) is skipped.
                val grantResult = grantResults[0]
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && grantResult != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(
                        permissions[0]
                    )
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ) {
                    PermissionUtil.showBackgroundPermissionDialog(
                        0,
                        this,
                        true
                    )
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    final override fun handleMediaPickerResult(uri: Uri?) {

    }

    public override fun onClick(view: View) {
    }

    final override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.i(Pair.create("SettingActivity", "onResume"), "SETTINGS|SETTINGS_USER", " onResume : ")
        fragmentManager.addOnBackStackChangedListener(this)
        // The container must hold a BaseSettingsFragment by the time the activity resumes, because
        // the lookup is cast and its titleResId is read at once to set the toolbar title.
        currentFragment = fragmentManager.findFragmentById(R.id.setting_fragment_container) as BaseSettingsFragment
        this.toolbar!!.title = getString((currentFragment as BaseSettingsFragment).titleResId)
        // Subscribes for RemoteSettingsModificationChanged on each resume, with
        // SwitchCallbackAdapter(this, 20) as the handler.
        STWAccountManagerKt.subscribeFor(
            this,
            arrayOf(AccountEvents.RemoteSettingsModificationChanged::class.java),
            SwitchCallbackAdapter(this, 20)
        )
        // Despite the name, this holds only whether notifications are allowed, and the needed
        // services are started only when they are.
        val allPermissionsGranted =
            PermissionUtil2.isNotificationAllowed(this)
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "SettingActivity",
                "checkAllServiceAreStarted"
            ), "APPLICATION",
            "isNotificationAllowed = $allPermissionsGranted"
        )
        if (allPermissionsGranted) {
            ServiceManager2.startNeededServices(this)
        }
    }

    /**
     * Turns off the base activity's bottom padding for this screen.
     */
    final override fun shouldApplyBottomPadding(): Boolean {
        return false
    }
    /**
     * Only the toolbar receives the base activity's side padding; it must exist in the layout
     * because of the non-null assertion.
     */
    final override fun sidePaddingViews(): List<View> {
        return listOf(findViewById<View>(R.id.setting_toolbar)!!)
    }

    companion object {


        const val DEFAULT_CODE = 0
    }
}
