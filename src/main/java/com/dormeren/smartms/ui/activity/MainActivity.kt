/*
 * Runs the main tabbed screen. It builds a pager of fragments with badge-bearing tabs, connects
 * the view model's subscriptions and flows to the UI, and turns notification extras into dialogs,
 * permission requests, page switches and call actions. onCreate registers everything once, but it
 * runs the battery, upgrade, geolocation and device-licence steps only for an authenticated,
 * synced account. onResume sends any other account to a login screen before it touches tabs or
 * Bluetooth. Launch extras and later intents both pass through handleExtra, which runs
 * handleNotificationExtras and then handleReceivedNotification. The pager is rebuilt by showPages,
 * moved by setCurrentPage from the view model's currentPage flow, and badged by
 * setTabBadgeCounter.
 */
package com.dormeren.smartms.ui.activity

import app.ble.BleDeviceManager
import app.location.LocationServiceLauncher
import app.screen.ScreenUtil
import app.tabs.TabManager
import app.attachment2.FragmentListAdapter2
import android.Manifest
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import view.drawable.TabBadgeItem as TabBadge
import app.hardware.HardwareMainManager
import app.category.RoomCoroutineHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.lib.hardware.api.devices.STWKnoxLicenceManager
import com.dormeren.smartms.lib.hardware.api.devices.STWSupportedDeviceManager
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
import com.dormeren.smartms.ui.view.ConnectionStateHeaderView
import app.callbacks.MainHeaderInitializer
import com.dormeren.smartms.voip.fragment.ChannelFragmentKt
import com.dormeren.smartms.voip.service.VoipMainManager
import com.dormeren.smartms.voip.util.IScreenOrientationListener
import com.dormeren.smartms.voip.util.ScreenOrientationManager
import databinding.ActivityMainBinding
import detector.SmartmsLifeCycleDetector
import app.dialog.DialogHelper
import app.dialog2.ProgressDialogHelper
import app.emergency.EmergencyBuilder
import app.emergency.EmergencyBuilderImpl
import app.eventbus.MessageEventBusService
import events.MainEvent
import flow.LifecycleFlowUtil
import app.settings.BaseFragment as BaseChannelListFragment
import app.settings.BaseFragment2 as BaseTabFragment
import app.settings.CustomChannelFragment
import app.geoloc.BackgroundLocationPromptManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.dispatch3.KnoxLicenceCallback as KnoxLicenceActivationListener
import app.dispatch3.MainScreenViewModel
import notification.MyBusinessNotification
import app.dispatch3.AccountEventListener
import app.dispatch3.ContactNameListener
import app.dispatch3.DialogClickListener
import app.dispatch3.EmergencyCallCheck
import app.dispatch3.PagerUiItem
import app.dispatch3.hardwareButtonSupportChecker
import app.callbacks.MainUiUpdater
import app.messages.MyBusinessNavigationManager
import androidx.appcompat.widget.AppCompatImageView
import java.util.concurrent.ConcurrentHashMap
import com.dormeren.smartms.util.NotificationHelper
import preferences.PreferenceHelper
import app.mybusiness3.MyBusinessMainManager
import app.voip4.CloudStorageHelper
import app.voip4.VoipFeatureDialogs
import app.main.AccountServiceManager
import app.main.ServiceManager2
import app.util.DeviceCompatibility
import app.util.VoipCallUtil
import app.util.PermissionUtil2 as NotificationUtil
import app.util.PermissionUtil
import app.util.CommonUtil
import app.media.StringUtil
import app.util.StringUtils
import app.call.notification.VoipNotificationManager
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The activity is also the IScreenOrientationListener that onCreate registers in
 * ScreenOrientationManager at its end, so lockScreen and unlockScreen freeze or free paging,
 * channel scrolling and rotation on this screen.
 */
class MainActivity : BaseActivity(), IScreenOrientationListener {
    companion object {
        const val INITIAL_PAGE = 0

        /** The state before any: what the add-contact prompt's OK reads (forcing the class to load). */
        @JvmField
        val INITIAL_STATE = 0
    }

    /**
     * Inflated in onCreate before any view access; reading it earlier throws
     * UninitializedPropertyAccessException, so every method below that touches the pager or tabs
     * relies on onCreate having run.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Holds the Bluetooth-device dialog shown for notification 46. A non-null value blocks a
     * second dialog, and onPause dismisses and clears it so a later notification can show one
     * again.
     */
    var alertDialog: AlertDialog? = null
    /**
     * onResume marks it foreground only after the account checks pass, and onPause marks it
     * background and hides it; every call is null-safe, so nothing happens while it is unset.
     */
    var connectionStateHeader: ConnectionStateHeaderView? = null
    var pendingDialog: AlertDialog? = null
    /**
     * Set by showPages; while null, onKeyDown finds no current fragment and falls back to the
     * default key handling, and setChannelListScrollEnabled logs a warning and returns.
     */
    var fragmentAdapter: FragmentListAdapter2? = null
    /**
     * Created lazily by the viewModels delegate with MainScreenViewModel.SERIALIZER as factory, so
     * the same instance survives configuration changes while the activity is recreated around it.
     */
    val viewModel: MainScreenViewModel by viewModels { MainScreenViewModel.SERIALIZER }
    /**
     * Badges for the pages that have an icon, in page order; showPages replaces the whole list,
     * and setTabBadgeCounter searches it by level.
     */
    var tabBadges: LinkedList<TabBadge> = LinkedList()
    /**
     * Points at the same list object as the adapter's fragment list, assigned in showPages.
     */
    var fragments: List<*> = emptyList<Any>()
    /**
     * Sends every later intent through handleExtra, the same path the launch intent takes near the
     * end of onCreate; added in onCreate and removed in onDestroy so a destroyed instance stops
     * receiving intents.
     */
    val onNewIntentListener = Consumer<Intent> { intent -> handleExtra(intent.extras) }

    /**
     * Registered in a field initializer because result launchers must be registered before the
     * activity reaches STARTED; a grant connects Bluetooth, and a denial does nothing.
     */
    val bluetoothConnectLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                HardwareMainManager.connectBluetooth(this)
            }
        }

    /**
     * Same registration rule as above; a granted scan permission reconnects the last accessory if
     * one exists.
     */
    val bluetoothScanLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                HardwareMainManager.connectLastAccessoryIfExist(this)
            }
        }

    val mainEventListener = MainEventListener(this)
    val isStarted = AtomicBoolean(false)

    /**
     * Publishes whether plain and full-screen notifications are both allowed, then starts the
     * needed services when notifications are enabled and the finer isNotificationAllowed check
     * also passes. Runs from onCreate, from each onResume of a synced account, and whenever
     * notificationPermissionCheck emits during resume.
     */
    fun checkNotificationPermission() {
        val state = NotificationUtil.getNotificationState(this)
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "checkNotificationPermission"),
            "APPLICATION",
            "notification state = $state"
        )
        val enabled = state.notificationsAllowed
        // Example: notifications allowed but full-screen blocked publishes false here, yet the
        // services can still start below, because that branch only tests enabled.
        val allowed = enabled && state.fullscreenAllowed
        viewModel.notificationsEnabled.update { allowed }
        if (enabled) {
            val isNotificationAllowed = NotificationUtil.isNotificationAllowed(this)
            STWLoggerHelper.LOGGER.i(
                Pair.create("MainScreenViewModel", "checkAllServiceAreStarted"),
                "APPLICATION",
                " isNotificationAllowed = $isNotificationAllowed"
            )
            if (isNotificationAllowed) {
                ServiceManager2.startNeededServices(this)
            }
        }
    }

    /**
     * Order matters here: the binding must exist before the headers, pager flows and handleExtra
     * use it, and the launch extras are handled only after every collector is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "onCreate"),
            "APPLICATION",
            " Main Screen is displayed"
        )

        addOnNewIntentListener(onNewIntentListener)

        // On tablet layouts the screen is held in portrait, and the value is written only when it
        // differs; unlockScreen may later set UNSPECIFIED when auto-rotate is on.
        if (resources.getBoolean(R.bool.sttw_tabletMode)) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        // Must come before every binding access below.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The connection-state and video-streaming header views are created by the initializer.
        lifecycleScope.launch { MainHeaderInitializer(this@MainActivity).initialize() }

        // Runs on the IO dispatcher, and nothing below waits for it to finish.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.initialize(this@MainActivity)
        }

        val headerBarView: ViewGroup = binding.emergencyHeaderBarView
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "buildEmergencyCallButton"),
            "EMERGENCY",
            "init build emergency for the stwUI header bar"
        )
        val headerBar = EmergencyHeaderBar(this)
        // Existing children are removed first, so the container always holds exactly one emergency
        // header bar.
        headerBarView.removeAllViews()
        headerBarView.addView(headerBar)
        val emergencyBuilder: EmergencyBuilder = EmergencyBuilderImpl()
        emergencyBuilder.build(this, headerBar)
        // The builder is kept on the activity after it has built the emergency button into the
        // bar.
        this.emergencyBuilder = emergencyBuilder

        setSupportActionBar(binding.toolbar)

        // The toolbar becomes the action bar and is hidden at once; the menu is still invalidated
        // through optionsMenuInvalidation further down.
        supportActionBar?.let {
            it.title = "null"
            it.hide()
        }

        // Subscriptions are handed to addDisposable on the view model, so their lifetime follows
        // the view model rather than this activity instance.
        with(viewModel) {
            addDisposable(
                STWCallApi.subscribeFor(
                    arrayOf("call.forwarding.settings.modification.voip.feature.allowed"),
                    AccountEventListener(this, 1))
            )
            addDisposable(
                STWMyToolsApi.subscribeFor(arrayOf("myrules.list.package.changed")) {
                    refreshSettings(this@MainActivity)
                }
            )
            val contactApi = STWContactApi
            // The display-name order is stored as "LN" when reverse display is on and "FN"
            // otherwise; later changes come through the subscription below via
            // ContactNameListener.
            val reverseContactNameDisplayEnabled = contactApi.isReverseContactNameDisplayEnabled(this@MainActivity)
            if (!reverseContactNameDisplayEnabled) {
                stateHandleAlias.setValue("FN")
            } else {
                stateHandleAlias.setValue("LN")
            }
            addDisposable(
                contactApi.subscribeFor(arrayOf("contact.feature.display.name.order.changed")) {
                    ContactNameListener(this, this@MainActivity, 0).onEvent(it)
                }
            )
            addDisposable(
                STWAccountManagerKt.subscribeFor(arrayOf("account.connection.state.changed")) {
                    AccountEventListener(this, 0).onEvent(it)
                }
            )
            // These collectors run in viewModelScope, which is cancelled only when the view model
            // is cleared, and they receive this activity instance.
            viewModelScope.launch { observeCallState(this@MainActivity) }
            viewModelScope.launch { observeConnectionState(this@MainActivity) }
        }

        viewModel.viewModelScope.launch { viewModel.observeMissedCalls(this@MainActivity) }

        // Page changes from the view model move the pager through setCurrentPage, and
        // LifecycleFlowUtil ties the collection to this activity's lifecycle.
        LifecycleFlowUtil.collectLatestOnStart(this, viewModel.currentPage) { page ->
            setCurrentPage(page)
        }

        // Pages are loaded first and then observed in viewModelScope.
        viewModel.loadPages(this)
        viewModel.viewModelScope.launch { viewModel.observePages(this@MainActivity) }

        // LiveData observers bound to this activity deliver only while it is at least started and
        // are removed on destroy; the two observers differ only in the second MainUiUpdater
        // argument.
        viewModel.getUnreadThreadCount(this).observe(this) { count: Int ->
            MainUiUpdater(this, 0).invoke(count)
        }

        viewModel.getUnreadProcessesCount(this).observe(this) { count: Int ->
            MainUiUpdater(this, 1).invoke(count)
        }

        LifecycleFlowUtil.collectLatestOnStart(this, viewModel.pagingEnabled.asSharedFlow()) { enabled ->
            setPagingEnabled(enabled)
        }

        // Badges are refreshed once per onCreate, in lifecycleScope.
        lifecycleScope.launch {
            viewModel.refreshBadges(this@MainActivity)
        }

        LifecycleFlowUtil.collectOnResume(this, viewModel.notificationPermissionCheck) {
            checkNotificationPermission()
        }

        // Extras queued in the view model go through the same handleExtra path as intents.
        LifecycleFlowUtil.collectOnStart(this, viewModel.pendingExtras) { extras ->
            handleExtra(extras)
        }

        LifecycleFlowUtil.collectOnStart(this, viewModel.optionsMenuInvalidation) {
            invalidateOptionsMenu()
        }

        handleExtra(intent.extras)

        val delegate = STWLoggerHelper.LOGGER
        // Everything in this block needs an authenticated, synced account; without one, onResume
        // redirects to the login screen instead.
        val isFirstSynchronizationDone = STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(this)
        delegate.d(
            Pair.create("MainActivity", "onCreate"),
            "APPLICATION",
            "isFirstSynchronizationDone :$isFirstSynchronizationDone"
        )
        if (isFirstSynchronizationDone) {
            // PowerManager.isIgnoringBatteryOptimizations reports whether the package is exempt
            // from battery optimisation; if it is not, the system exemption request is opened for
            // this package's URI.
            val isApplicationWhiteListed =
                (getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)
            delegate.i(
                Pair.create("CompatibiltityUtilImpl", "needApplicationWhiteListedForMarshmallowDevice"),
                "APPLICATION",
                "isApplicationWhiteListed = $isApplicationWhiteListed"
            )
            if (!isApplicationWhiteListed) {
                try {
                    startActivity(
                        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:$packageName"))
                    )
                    delegate.i(
                        Pair.create("CompatibiltityUtilImpl", "needApplicationWhiteListedForMarshmallowDevice"),
                        "APPLICATION",
                        "show system dialog to add application in white list"
                    )
                } catch (e: ActivityNotFoundException) {
                    // Thrown when no activity on the device handles the request; the error is
                    // logged and startup continues.
                    STWLoggerHelper.LOGGER.e(
                        Pair.create("CompatibiltityUtilImpl", "needApplicationWhiteListedForMarshmallowDevice"),
                        "APPLICATION",
                        "needApplicationWhiteListedForMarshmallowDevice  : ActivityNotFoundException = ${e.message}"
                    )
                }
            }

            // Runs before the geolocation prompt and may start UpdateVersionActivity on top of
            // this screen.
            handleUpdateApplicationVersion()

            // Defaults to true, so a device that has never written this key shows the prompt.
            val needToShowGeolocationPrompt =
                PreferenceHelper.getInstance(this).getBoolean("geolocation_prompt_need_to_show_after_upgrade", true)
            STWLoggerHelper.LOGGER.i(
                Pair.create("BackgroundLocationPromptManager", "showGeolocationPromptIfNeeded"),
                "GEOLOCATION",
                "GEOLOCATION_PROMPT_NEED_TO_SHOW_AFTER_UPGRADE = $needToShowGeolocationPrompt"
            )
            if (needToShowGeolocationPrompt) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BackgroundLocationPromptManager", "showGeolocationPromptIfNeeded"),
                    "GEOLOCATION",
                    "need to display Prompt Geolocation Screen because it was never displayed before"
                )
                BackgroundLocationPromptManager.showBackgroundLocationPrompt(this, null)
            }

            SmartmsLifeCycleDetector.handleMainScreenOpened(MainApplication.context)

            with(viewModel) {
                // The licence flow below runs when the resource flag and the device check both
                // hold, or when the configured device library equals 1; a missing configuration
                // reads as 0 and does not qualify.
                val supportXCover = resources.getBoolean(R.bool.sttw_isXcoverSupported)
                val isXCoverDevice = DeviceCompatibility.isSamsungFlagged()
                val stwDeviceLibrary =
                    STWSupportedDeviceManager.getInstance().deviceConfiguration?.device?.specificLibrary ?: 0
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MainScreenViewModel", "onCreate"),
                    "APPLICATION",
                    "supportXCover = $supportXCover , isXCoverDevice = $isXCoverDevice, stwDeviceLibrary = $stwDeviceLibrary"
                )
                if ((supportXCover && isXCoverDevice) || stwDeviceLibrary == 1) {

                    // The preference defaults to false, so activation is requested until it
                    // records success; the request's result is only logged, and the outcome
                    // arrives through the licence listener.
                    if (!PreferenceHelper.getInstance(this@MainActivity).getBoolean("isKnoxLicenceActivated", false)) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MainScreenViewModel", "onCreate"),
                            "APPLICATION",
                            "request for activate Knox license : result = ${
                                STWKnoxLicenceManager.getInstance().activateKnoxLicense(
                                    this@MainActivity,
                                    KnoxLicenceActivationListener(this@MainActivity)
                                )
                            }"
                        )
                    } else {
                        // With the licence already active, each onCreate reapplies the
                        // restricted-network capability from the account settings.
                        with(STWKnoxLicenceManager.getInstance()) {
                            val isHardwareButtonsEnabled = isHardwareButtonsEnabled
                            val appAllowedOnRestrictedNetwork =
                                isAppAllowedOnRestrictedNetwork(
                                    this@MainActivity,
                                    packageName
                                )
                            val isXCover6ProDevice = DeviceCompatibility.isRestrictedSamsungNetwork(this@MainActivity)
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("MainScreenViewModel", "onCreate"),
                                "APPLICATION",
                                "isHwButtonEnabled = $isHardwareButtonsEnabled  isAppAllowedOnRestrictedNetwork = $appAllowedOnRestrictedNetwork isSupportedXCover6Pro = $isXCover6ProDevice"
                            )
                            // The allowed-package lookup runs only when the app is already allowed
                            // on the restricted network.
                            if (appAllowedOnRestrictedNetwork) {
                                getPackagesAllowedOnRestrictedNetworks(
                                    this@MainActivity
                                )
                            }

                            STWConfiguration.enableRestrictedNetworkCapabilityAfterPermissionGranted(
                                this@MainActivity,
                                STWAccountManager.getInstance().getRestrictedNetworkCapability(this@MainActivity),
                                STWAccountManager.getInstance().isDedicatedNetFallbackEnabled(this@MainActivity)
                            )

                            // The feature is enabled when hardware buttons are off, or when the
                            // device uses the restricted network and the app is not allowed on it.
                            // Example: buttons on, restricted device and app allowed makes both
                            // sides false, so it is skipped; buttons off alone is enough to enable
                            // it.
                            if (!isHardwareButtonsEnabled || (isXCover6ProDevice && !appAllowedOnRestrictedNetwork)) {
                                enableKnoxFeature(this@MainActivity, isXCover6ProDevice)
                            }
                        }
                    }
                }
            }
        }

        // Runs for every account state, unlike the block above.
        HardwareMainManager.connectBluetoothDevice(this, true, null)
        checkNotificationPermission()

        // Both checks run on the IO dispatcher in viewModelScope; the preference strategy is
        // fetched on the main thread first and passed in.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            EmergencyCallCheck(viewModel).check()
        }
        val strategy: SharedPreferenceStrategy = app.di.PreferenceStore.getPreferences(this)
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            hardwareButtonSupportChecker(strategy, viewModel)
        }
        // A single slot on ScreenOrientationManager, so the most recently created MainActivity
        // receives the lock and unlock calls.
        ScreenOrientationManager.listener = this
    }

    /**
     * Opens UpdateVersionActivity when the store build is newer than the built-in one. Returns
     * early when the account disables upgrade notices or when the showUpgradeNotification
     * preference, which defaults to true, is false.
     */
    private fun handleUpdateApplicationVersion() {
        val newAppVersionNotificationEnabled =
            STWAccountManager.getInstance().isNewAppVersionNotificationEnabled(this)
        STWLoggerHelper.LOGGER.i(
            Pair.create("AccountServiceManager", "handleUpdateApplicationVersion"),
            "APPLICATION",
            "displayUpgradeNotification = $newAppVersionNotificationEnabled"
        )
        if (!newAppVersionNotificationEnabled ||
            !PreferenceHelper.getInstance(this).getBoolean("showUpgradeNotification", true)
        ) {
            return
        }
        val appStoreRevision = STWAccountManager.getInstance().getAppRevision(this)
        val appStoreVersion = STWAccountManager.getInstance().getAppVersion(this)
        // The built-in version is the version string with its revision suffix removed, which
        // leaves "4.2.6"; the revision 144109 is compared separately.
        val currentVersion = "4.2.6.144109".replace(".144109", "")
        val currentRevision = 144109

        STWLoggerHelper.LOGGER.i(
            Pair.create("AccountServiceManager", "handleUpdateApplicationVersion"),
            "APPLICATION",
            "currentVersion = $currentVersion, appStoreVersion = $appStoreVersion, currentRevision = $currentRevision, appStoreRevision = $appStoreRevision"
        )
        try {
            // Empty store fields count as 0, and a revision of 0 never passes the test below.
            val appStoreVersionRevision = if (!StringUtil.isEmpty(appStoreRevision)) {
                Integer.parseInt(StringUtils.extractDigits(appStoreRevision))
            } else {
                0
            }
            val appStoreVersionNumber = if (!StringUtil.isEmpty(appStoreVersion)) {
                Integer.parseInt(StringUtils.extractDigits(appStoreVersion))
            } else {
                0
            }
            val currentVersionNumber = if (!StringUtil.isEmpty(currentVersion)) {
                Integer.parseInt(StringUtils.extractDigits(currentVersion))
            } else {
                0
            }
            // Both conditions are needed: the store version must not be lower, and its revision
            // must be strictly higher. Example: an equal version with a store revision that parses
            // to 144200 opens the screen, while 144109 does not.
            if (appStoreVersionNumber >= currentVersionNumber && appStoreVersionRevision > currentRevision) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("AccountServiceManager", "onClick"),
                    "APPLICATION",
                    "The application is not up to date"
                )
                val intent = Intent(this, UpdateVersionActivity::class.java).apply {
                    // Makes the "show again" option visible on the upgrade screen.
                    putExtra("extra_upgrade_show_again_visible", true)
                }
                startActivity(intent)
            }
        } catch (e: NumberFormatException) {
            // Integer.parseInt throws for digit strings too long for an Int, among other inputs;
            // the check is then skipped for this start.
            STWLoggerHelper.LOGGER.e(
                Pair.create("AccountServiceManager", "handleUpdateApplicationVersion"),
                e, "APPLICATION", "unable to parse app store version "
            )
        }
    }

    /**
     * A null bundle does nothing. Notification extras are handled before page and call extras, and
     * an early return inside handleNotificationExtras ends only that method, so
     * handleReceivedNotification still runs.
     */
    fun handleExtra(bundle: Bundle?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MainActivity", "handleExtra"),
            "NOTIFICATION",
            "handleExtra"
        )
        if (bundle != null) {
            handleNotificationExtras(bundle)
            handleReceivedNotification(bundle)
        }
    }

    /**
     * Only the search key is intercepted. It goes to the current pager fragment when that fragment
     * is a BaseTabFragment, and the fragment's return value tells the system whether the key was
     * consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("MainActivity", "onKeyDown"),
                "APPLICATION",
                "Keyboard Search button is pressed"
            )
            val currentFragment = fragmentAdapter?.getItem(binding.viewPager.currentItem)
            STWLoggerHelper.LOGGER.i(
                Pair.create("MainActivity", "onKeyDown"),
                "APPLICATION",
                "currentFragment = $currentFragment"
            )
            if (currentFragment != null && currentFragment is BaseTabFragment) {
                return currentFragment.onSearchKeyPressed()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shared state used by this screen is torn down before super.onDestroy: the progress and quota
     * dialogs, the TabManager instance and the BLE device manager, and then the new-intent
     * listener.
     */
    override fun onDestroy() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "onDestroy"),
            "APPLICATION",
            " Main Screen is destroyed"
        )

        ProgressDialogHelper.dismissProgress(this)

        TabManager.getInstance().destroyInstance()

        CloudStorageHelper.dismissQuotaDialog()
        BleDeviceManager.getInstance().release()
        removeOnNewIntentListener(onNewIntentListener)
        super.onDestroy()
    }

    override fun onMainEventReceived(event: MainEvent) {

    }

    /**
     * Detaches the header and TabManager from this instance and drops any open dialog, so no
     * paused screen stays referenced.
     */
    override fun onPause() {
        super.onPause()
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "onPause"),
            "APPLICATION",
            "activity paused"
        )
        connectionStateHeader?.setIsViewOnForeground(false)
        connectionStateHeader?.visibility = View.GONE

        TabManager.getInstance().associatedActivity = null

        alertDialog?.dismiss()
        alertDialog = null
    }

    override fun onRestart() {
        super.onRestart()
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "onRestart"),
            "APPLICATION",
            "Application is restarted"
        )
    }

    /**
     * Three exits come first: an NFC logout in progress, an NFC login not yet synced, and any
     * account that is not synced. Each starts another activity, finishes and returns, so the
     * permission check, TabManager association and BLE callbacks run only for a synced account.
     */
    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "onResume"),
            "APPLICATION",
            "activity resumed"
        )

        ScreenUtil.refreshScreenState(this)

        with(STWAccountManager.getInstance()) {
            // The NFC checks apply only when logout is enabled for this account under the NFC
            // resource flag.
            if (isLogoutEnabled(this@MainActivity, resources.getBoolean(R.bool.sttw_nfcEnabled))) {
                if (PreferenceHelper.getInstance(this@MainActivity).getBoolean(
                        "logout_from_nfc",
                        false
                    )
                ) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "MainActivity",
                            "onResume"
                        ), "APPLICATION", "Application is not active and is in logout step (return to NfcLoginLogoutActivity)"
                    )
                    val intent = Intent(this@MainActivity, NfcLogInLogOutActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                    startActivity(intent)
                    // Finishing right after the start leaves the NFC screen in place of this one.
                    finish()
                    return
                }

                val isAuthenticatedAndAccountSynced = isUserAuthenticatedAndAccountSynced(this@MainActivity)
                if (isLoginFromNfc(this@MainActivity) && !isAuthenticatedAndAccountSynced) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "MainActivity",
                            "onResume"
                        ), "APPLICATION", "Application is not active and is in login step (return to NfcLoginLogoutActivity)"
                    )
                    val intent = Intent(this@MainActivity, NfcLogInLogOutActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                    startActivity(intent)
                    finish()
                    return
                }
            }

            if (!isUserAuthenticatedAndAccountSynced(this@MainActivity)) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "MainActivity",
                        "onResume"
                    ), "APPLICATION", "Application is not active since we don't have CUG Values! or is disabled (return to loginActivity)"
                )
                // Message, process and system notifications are all cleared before the login
                // screen opens, so none stay visible without an active account.
                NotificationHelper.getInstance(this@MainActivity).clearMessageNotifications()
                RoomCoroutineHelper.removeAllProcessNotifications()
                with(MainApplication.context) {
                    (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
                }
                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                // NEW_TASK together with CLEAR_TASK starts login in a fresh task, and
                // finishAffinity closes the remaining activities of this affinity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finishAffinity()
                return
            }
            connectionStateHeader?.setIsViewOnForeground(true)
        }

        checkNotificationPermission()

        // The resumed screen is the one TabManager follows (onPause clears it); the page shown is
        // recorded again.
        TabManager.getInstance().associatedActivity = this
        TabManager.getInstance().refresh()

        // A new BleCallbacks instance is registered on every resume.
        BleDeviceManager.getInstance().registerCallbacks(BleCallbacks(this))
    }

    override fun onStop() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "onStop"),
            "APPLICATION",
            " Main Screen is stopped"
        )
        super.onStop()
    }

    /**
     * Reverses lockScreen: swiping and channel scrolling come back, and orientation is handed back
     * to the system only when auto-rotate is on.
     */
    override fun unlockScreen() {
        setPagingEnabled(true)
        setChannelListScrollEnabled(true)
        if (CommonUtil.isAutoRotateEnabled(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * SCREEN_ORIENTATION_LOCKED keeps the current orientation; without auto-rotate, the
     * orientation setting is left untouched.
     */
    override fun lockScreen() {
        setPagingEnabled(false)
        setChannelListScrollEnabled(false)
        if (CommonUtil.isAutoRotateEnabled(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    fun setPagingEnabled(enabled: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "setPagingEnabled"),
            "APPLICATION", "setPagingEnabled = $enabled"
        )
        // Goes to the pager's own paging switch, which both the pagingEnabled flow and lockScreen
        // or unlockScreen drive.
        binding.viewPager.setPagingEnabled(enabled)
    }

    fun setCurrentPage(value: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MainActivity", "setCurrentPage"),
            "THREAD",
            "currentPage = $value"
        )
        val tabManager = TabManager.getInstance()
        // TabManager is refreshed after the pager has moved.
        binding.viewPager.currentItem = value
        tabManager.refresh()
    }

    /**
     * Updates the first badge whose level equals tabType and then stops; the count is stored even
     * while the badge has no view yet. Example: 150 shows "+99", 7 shows "7", 0 or a negative
     * count hides both views, and -1111 shows only the undefined badge.
     */
    fun setTabBadgeCounter(tabType: Int, counter: Int) {
        for (tabBadge in tabBadges) {
            if (tabBadge == null) {
                continue
            }
            if (tabBadge.level != tabType) {
                continue
            }
            tabBadge.alpha = counter
            tabBadge.view?.let { badgeView ->
                val badge = badgeView.findViewById<TextView>(R.id.badge)
                val badgeUndefined = badgeView.findViewById<TextView>(R.id.badge_undefined)
                val count = tabBadge.alpha
                when {
                    // -1111 marks an unknown count
                    count == -1111 -> {
                        badgeUndefined.visibility = View.VISIBLE
                        badge.visibility = View.GONE
                    }
                    count <= 0 -> {
                        badge.visibility = View.GONE
                        badgeUndefined.visibility = View.GONE
                    }
                    count > 99 -> {
                        badgeUndefined.visibility = View.GONE
                        badge.visibility = View.VISIBLE
                        badge.text = "+99"
                    }
                    else -> {
                        badgeUndefined.visibility = View.GONE
                        val text = tabBadge.alpha.toString()
                        badge.visibility = View.VISIBLE
                        badge.text = text
                    }
                }
            }
            break
        }
    }

    /**
     * Rebuilds the pager and its tabs from the page list of the view model: one fragment per page
     * and one badge per page with an icon, matched to the tabs by index. The new tab views start
     * at zero, so the stored unread counts are applied again.
     */
    fun showPages(pages: List<PagerUiItem>) {
        // The old adapter is detached before the new one is built.
        binding.viewPager.adapter = null
        val adapter = FragmentListAdapter2(supportFragmentManager)
        // Each rebuild gets a fresh fragment list and cache, with the cache keyed by pagerId; a
        // duplicate pagerId keeps the later fragment in the cache while both stay in the list.
        adapter.fragments = ArrayList()
        adapter.fragmentCache = ConcurrentHashMap()
        tabBadges = LinkedList()
        for (page in pages) {
            adapter.fragments.add(page.fragment)
            adapter.fragmentCache[page.pagerId] = page.fragment
            page.icon?.let { tabBadges.add(TabBadge(it, page.pagerId)) }
        }
        fragments = adapter.fragments
        fragmentAdapter = adapter
        binding.viewPager.adapter = adapter
        // Keeps as many off-screen pages on each side as there are badges, with a minimum of 1.
        // Example: four icon pages give 4, and a page list without icons gives 1.
        binding.viewPager.offscreenPageLimit = maxOf(1, tabBadges.size)
        // setupWithViewPager recreates the tabs from the adapter, so the custom tab views must be
        // attached after this call.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        for (index in 0 until tabBadges.size) {
            // An index with no tab is skipped.
            val tab = binding.tabLayout.getTabAt(index) ?: continue
            val tabBadge = tabBadges[index]
            val tabView = View.inflate(this, R.layout.item_tab_layout, null)
            tabView.findViewById<AppCompatImageView>(R.id.imgvIcon).setImageDrawable(tabBadge.drawable)
            tabBadge.view = tabView
            tab.customView = tabView
        }
        // Stored counts are applied again to the new views; types 3, 18 and 24 receive unread
        // threads, unread processes and missed calls.
        setTabBadgeCounter(3, viewModel.unreadThreads)
        setTabBadgeCounter(18, viewModel.unreadProcesses)
        setTabBadgeCounter(24, viewModel.missedCalls)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "MainActivity",
                "onActivityResult"
            ), "APPLICATION", "onActivityResult : requestCode = $requestCode, resultCode = $resultCode"
        )
        // Forwards each result to every fragment registered directly with supportFragmentManager;
        // child fragments nested inside them are not reached by this loop.
        for (fragment in supportFragmentManager.fragments) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getActivityType(): Int {
        return 40
    }

    /**
     * Acts only when the current page is a BaseTabFragment of type 1 on a phone layout; that page
     * is then cast to ChannelFragmentKt.
     */
    fun setChannelListScrollEnabled(enable: Boolean) {
        val channelFragment = fragmentAdapter?.getItem(binding.viewPager.currentItem)

        if (channelFragment == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MainActivity", "setChannelListScrollEnabled"),
                "APPLICATION",
                "channelFragment is null"
            )
            return
        }
        if (channelFragment is BaseTabFragment) {
            if (channelFragment.getFragmentType() == 1) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "setChannelListScrollEnabled"),
                    "APPLICATION",
                    "setChannelListScrollEnabled : $enable"
                )
                if (!resources.getBoolean(R.bool.sttw_tabletMode)) {
                    (channelFragment as ChannelFragmentKt).setScrollEnabled(enable)
                }
            }
        }
    }

    override fun sidePaddingViews(): List<View> {
        return listOf(binding.toolbar)
    }

    /**
     * Walks the fragments from last to first, so the most recently added fragment of the requested
     * type wins. Both base fragment types are checked, and null means that no added fragment
     * matched.
     */
    private fun getFragmentByType(fragmentType: Int): Fragment? {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MainActivity", "getFragmentByType"),
            "THREAD",
            "fragmentType = $fragmentType"
        )
        val fragments = supportFragmentManager.fragments
        if (!fragments.isEmpty()) {
            for (index in fragments.size - 1 downTo 0) {
                try {
                    val fragment = fragments[index]
                    if (fragment is BaseTabFragment) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MainActivity", "getFragmentByType"),
                            "THREAD",
                            "type = ${fragment.getFragmentType()}"
                        )
                        if (fragment.isAdded && fragmentType == fragment.getFragmentType()) {
                            return fragment
                        }
                    } else if (fragment is BaseChannelListFragment) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MainActivity", "getFragmentByType"),
                            "THREAD",
                            "type = ${fragment.getFragmentType()}"
                        )
                        if (fragment.isAdded && fragmentType == fragment.getFragmentType()) {
                            return fragment
                        }
                    }
                } catch (e: ClassCastException) {
                    // ignore this fragment and keep looking
                }
            }
        }
        return null
    }

    private fun handleReceivedNotification(extra: Bundle) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MainActivity", "removeUnusedNotification"),
            "NOTIFICATION",
            "extra : $extra"
        )

        val callId = extra.getString("call_id")
        callId?.let {
            val call = STWCallManager.getInstance().getCallWithID(it)
            // The active-session notification is cancelled when the call is unknown or has status
            // 4.
            if (call == null || call.callStatus == 4) {
                VoipNotificationManager.getInstance(this).cancelActiveSessionNotification(it)
            }
        }
        // get checks whether the key is present, because getInt returns 0 for a missing key and
        // would otherwise move the pager to page 0.
        if (extra.get("page") != null) {
            val page: Int = extra.getInt("page")
            // page 4 is redirected to the page given by the view model
            binding.viewPager.currentItem = when (page) {
                4 -> viewModel.settingIndex
                else -> page
            }
        }
        // On tablets, a call id also makes that call the active one and refreshes the type-1
        // channel fragment, if one is added.
        if (resources.getBoolean(R.bool.sttw_tabletMode) && extra.getString("call_id") != null) {
            val activeCallId = extra.getString("call_id")
            STWLoggerHelper.LOGGER.d(
                Pair.create("MainActivity", "handleReceivedNotification"),
                "NOTIFICATION",
                "refreshActiveCustomChannel"
            )
            activeCallId?.let {
                STWCallManager.getInstance().getCallWithID(it)?.let { call ->
                    STWCallManager.getInstance().setActiveCall(call)
                }
            }
            getFragmentByType(1)?.let {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MainActivity", "handleReceivedNotification"),
                    "NOTIFICATION",
                    "refresh ActiveChannel for customChannelfragment"
                )
                (it as CustomChannelFragment).refreshUI()
            }
        }
    }

    private fun handleNotificationExtras(extra: Bundle) {
        // Dispatches on the "notification" int. A missing key reads as 0, which matches no branch,
        // so nothing happens.
        when (extra.getInt("notification")) {
            12 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION", "Notification visibility is received"
                )
                // Visibility defaults to false when the extra is missing.
                AccountServiceManager.updatePublicVisibility(
                    this,
                    extra.getBoolean("public_visibility", false)
                )
                NotificationHelper.getInstance(this@MainActivity).clearMessageNotifications()
            }

            15 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION",
                    "Notification quota exceeded"
                )
                val quotaExceeded: Boolean = extra.getBoolean("quota_exceeded")
                // The dialog appears only when the flag is true; OK is passed to
                // DialogClickListener with 0, and cancel dismisses the dialog.
                if (quotaExceeded) {
                    DialogHelper.showDialog(
                        this, getString(R.string.sttw_ask_quota),
                        getString(R.string.sttw_ask_quota_message),
                        R.string.sttw_ok, R.string.sttw_generic_cancel, 0, true,
                        DialogInterface.OnClickListener { dialog, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE ->
                                    DialogClickListener(0, viewModel, this).onClick(dialog, which)
                                DialogInterface.BUTTON_NEGATIVE ->
                                    dialog.dismiss()
                            }
                        },
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "MainActivity",
                            "handleNotificationExtras"
                        ), "NOTIFICATION", "Notification quota exceeded value :$quotaExceeded"
                    )
                }
            }

            36 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION",
                    "Entrance from Subscriber/Organization Blocked Notification"
                )
                val errorMessage: String = if (extra.getBoolean("subscriber_organization_blocked_error")) {
                    with(MainApplication.context) {
                        resources.getString(R.string.sttw_subscriber_blocked_error)
                    }
                } else {
                    with(MainApplication.context) {
                        resources.getString(R.string.sttw_organization_blocked_error)
                    }
                }
                DialogHelper.showDialog(
                    this@MainActivity, resources.getString(R.string.sttw_login_error), errorMessage,
                    R.string.ui_ok, 0, 0, false, null, null
                )
            }

            49 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION",
                    "Entrance from Authentication Bad password Notification"
                )
                // The bad-password notification is cancelled by tag and id 37 before the handler
                // runs.
                with(MainApplication.context) {
                    (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(
                        "AUTHENTICATION_BAD_PSW",
                        37
                    )
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "AuthenticationBadPasswordNotification",
                        "clear"
                    ), "NOTIFICATION", "Cancel Authentication Bad Password Notification"
                )
                AccountServiceManager.handleAuthenticationBadPassword(this@MainActivity)
            }

            51 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION",
                    "Notification incorporate guest received"
                )
                // Here the handler runs before the notification is cancelled.
                AccountServiceManager.handleIncorporateGuest(this)
                with(MainApplication.context) {
                    (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(
                        "INCORPORATE_GUEST",
                        15
                    )
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "IncorporateGuestNotification",
                        "clear"
                    ), "NOTIFICATION", "Cancel Incorporate Guest Notification"
                )
            }

            17 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION",
                    "Notification voip Walkie Talkie feature activated"
                )
                // The activated-feature list is passed as it is and can be null when the extra is
                // absent.
                VoipFeatureDialogs.showVoipFeatureActivationDialog(
                    this,
                    extra.getIntegerArrayList("feature_activated")
                )
            }

            18 -> {
                val adminName = extra.getString("admin_name")
                val adminEmail = extra.getString("admin_email")
                // Both name and email must be non-empty, or no dialog is shown.
                if (!adminName.isNullOrEmpty() && !adminEmail.isNullOrEmpty()) {
                    AccountServiceManager.showAdminContactDialog(this, adminName, adminEmail)
                }
            }

            31 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION",
                    "Notification last repeat date"
                )
                // A process is opened only when the uuid extra exists and resolves to a stored
                // process.
                if (extra.get("process_uuid") != null) {
                    val processUuid = extra.getString("process_uuid", "")
                    if (processUuid != null &&
                        STWProcessApi.getProcessByUUID(this@MainActivity, processUuid) != null
                    ) {
                        MyBusinessNavigationManager.openExistingProcess(this@MainActivity, processUuid)
                    }
                }
            }

            32 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION", "Notification geolocation gps only is received"
                )
                val geolocationGpsOnly =
                    extra.getBoolean("extra_geolocation_gps_only", false)
                // The event carries the GPS-only flag and false; the location service is started
                // afterwards either way.
                MessageEventBusService.getInstance().post(
                    MainEvent(2036, Pair.create(geolocationGpsOnly, false))
                )
                LocationServiceLauncher.start(this)
            }

            33 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION", "Notification missed video streaming is received"
                )
                val threadId =
                    extra.getString("extra_notification_missed_video_streaming_id")
                // A missing or empty thread id leaves the notification in place.
                if (!threadId.isNullOrEmpty()) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("MainActivity", "handleNotificationExtras"),
                        "NOTIFICATION", "cancel notification missed video streaming"
                    )
                    VoipNotificationManager.getInstance(this).cancelMissedVideoStreamingNotification(threadId)
                }
            }

            41 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION",
                    "Notification cloud storage quota exceeded"
                )
                // Skipped while the settings page is already the current page.
                if (viewModel.settingIndex != binding.viewPager.currentItem) {
                    CloudStorageHelper.showQuotaExceededDialog(this)
                }
            }

            42 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION", "Notification Auto-Cleaning received"
                )
                // Cases 42 and 43 differ only in the flag passed to the retention dialog and in
                // the notification id cancelled, 22 or 23; the dialog runs in lifecycleScope, so
                // the cancel does not wait for it.
                lifecycleScope.launch { MyBusinessMainManager.showRetentionPeriodDialog(this@MainActivity, true) }
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(
                    "PROCESS_AUTO_CLEANING",
                    22
                )
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "ProcessAutoCleaningNotification",
                        "clear"
                    ), "MY_BUSINESS|NOTIFICATION", "Cancel process auto-cleaning notification | " +
                            "notificationID = 22"
                )
            }

            43 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION", "Notification Auto-Cleaning received"
                )
                lifecycleScope.launch { MyBusinessMainManager.showRetentionPeriodDialog(this@MainActivity, false) }
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(
                    "PROCESS_AUTO_CLEANING",
                    23
                )
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "ProcessAutoCleaningNotification",
                        "clear"
                    ), "MY_BUSINESS|NOTIFICATION", "Cancel process auto-cleaning notification | " +
                            "notificationID = 23"
                )
            }

            44 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION", "Notification channel restore audio permission "
                )
                // The permission names come from the extra and are requested with code 96; without
                // the extra, nothing is requested.
                extra.getStringArray("permissions")
                    ?.let { permissions ->
                        PermissionUtil.requestPermissions(this, permissions, 96)
                    }
            }

            45 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION", "Notification Process Auto Cancellation received"
                )
                // Once a process_uuid key is present, notification 24 is cancelled; the uuid value
                // itself is not used.
                if (extra.get("process_uuid") != null) {
                    extra.getString("process_uuid", "")
                        ?.let {
                            MyBusinessNotification.cancelNotification(this@MainActivity, 24, "PROCESS_AUTO_CANCELLATION")
                        }
                }
            }

            46 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleNotificationExtras"),
                    "NOTIFICATION",
                    "ENTRANCE_TYPE_NEW_BLE_DEVICE_CONNECTED"
                )
                val title = with(MainApplication.context) {
                    resources.getString(R.string.connect_ble_device_success_title)
                }
                val message = with(MainApplication.context) {
                    resources.getString(R.string.connect_ble_device_success_message)
                }
                // Only one such dialog at a time. OK opens the accessories screen, which pauses
                // this activity, and onPause then dismisses and clears the reference; the other
                // button clears it directly.
                if (alertDialog == null) {
                    alertDialog =
                        DialogHelper.showDialog(this, title, message, R.string.ui_ok,
                            R.string.sttw_do_not_disturb, 0,
                            true, DialogInterface.OnClickListener { _, which ->
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    startActivity(Intent(this, BLEWirelessAccessoriesActivity::class.java))
                                } else {
                                    alertDialog = null
                                }
                            },
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                alertDialog = null
                            })
                }
            }

            53 -> {
                val permissions = extra.getString("permissions")
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "handleReceivedNotification"),
                    "NOTIFICATION",
                    "Notification for request permission : $permissions"
                )
                // The permission string is handed to the voice stack only when present.
                permissions?.let { VoipMainManager.requestStackPermission(it) }
            }

            54 -> {
                // Starts the needed services without the permission checks that
                // checkNotificationPermission performs.
                ServiceManager2.startNeededServices(this)
            }

            55 -> {
                val permissions = extra.getString("permissions")
                // This return leaves only handleNotificationExtras, so handleReceivedNotification
                // still runs for the same bundle.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Before API 31, bluetooth permission does not exist
                    return
                }
                STWLoggerHelper.LOGGER.i(
                    Pair.create("PermissionUtil", "handleReceivedNotification"),
                    "NOTIFICATION",
                    "Notification for request permission : $permissions"
                )
                permissions?.let {
                    val isBluetoothPermissionGranted = PermissionUtil.hasPermission(
                        this@MainActivity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("PermissionUtil", "handleReceivedNotification"),
                        "BLUETOOTH", "isBluetoothPermissionGranted = $isBluetoothPermissionGranted"
                    )
                    // If granted, Bluetooth connects now. Otherwise,
                    // shouldShowRequestPermissionRationale is true only after an earlier denial
                    // that was not permanent, and that case goes to the system prompt through the
                    // launcher; a first request or a permanent denial shows the app dialog with
                    // code 882 instead.
                    if (isBluetoothPermissionGranted) {
                        HardwareMainManager.connectBluetooth(this)
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                            bluetoothConnectLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                        } else {
                            PermissionUtil.showRequestPermissionDialog(
                                this,
                                arrayOf(getString(R.string.sttw_ask_bluetooth_connect)),
                                882,
                                null
                            )
                        }
                    }
                }
            }

            56 -> {
                // Read before the version check so that the log below can report it.
                val isBleConnected = STWBLEManager.getInstance().isConnected
                val permissions = extra.getString("permissions")
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Before API 31, bluetooth permission does not exist
                    return
                }
                STWLoggerHelper.LOGGER.i(
                    Pair.create("PermissionUtil", "handleReceivedNotification"),
                    "NOTIFICATION",
                    "Notification for request permission : $permissions"
                )
                permissions?.let {
                    val isBluetoothScanPermissionGranted = PermissionUtil.hasPermission(
                        this@MainActivity,
                        Manifest.permission.BLUETOOTH_SCAN
                    )
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("PermissionUtil", "handleReceivedNotification"),
                        "BLUETOOTH",
                        "isBluetoothScanPermissionGranted = $isBluetoothScanPermissionGranted"
                    )
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("PermissionUtil", "handleReceivedNotification"),
                        "APPLICATION",
                        " - isBlueLowEnergyConnected = $isBleConnected"
                    )
                    // With scan permission, the last accessory is reconnected only when no BLE
                    // device is connected; the denied path mirrors case 55 but uses dialog code
                    // 883.
                    if (isBluetoothScanPermissionGranted) {
                        if (!isBleConnected) {
                            HardwareMainManager.connectLastAccessoryIfExist(this)
                        }
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)) {
                            bluetoothScanLauncher.launch(Manifest.permission.BLUETOOTH_SCAN)
                        } else {
                            PermissionUtil.showRequestPermissionDialog(
                                this,
                                arrayOf(getString(R.string.sttw_ask_bluetooth_connect)),
                                883,
                                null
                            )
                        }
                    }
                }
            }

            57 -> {
                val liveStreamCallId = extra.getString("call_id")
                // Nothing is shown when the id is missing or no call matches it.
                if (liveStreamCallId != null) {
                    STWCallManager.getInstance().getCallWithID(liveStreamCallId)?.let { call ->
                        VoipCallUtil.showFloatingVideoDisplay(call as STWLiveStreamCall)
                    }
                }
            }
        }
    }
}
