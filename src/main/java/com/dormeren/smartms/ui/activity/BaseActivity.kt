/*
 * Base class for the app's signed-in screens, built on OpenIdActivity. onCreate first checks that
 * the account is authenticated; if it is not, it clears the app's notifications and restarts at
 * LoginActivity in a fresh task. For an authenticated screen it records itself as the
 * application's current activity and tracks foreground state through onCreate, onResume and
 * onStop. It registers a shared event-bus observer in onStart and a volume listener in onCreate,
 * and removes both in onDestroy. Results from permission prompts and started activities are routed
 * by request code to contacts, location, VoIP stack, camera, overlay and Bluetooth handling, and
 * often reopen an explanatory dialog when the system will no longer prompt.
 */
package com.dormeren.smartms.ui.activity

import app.callback.SwitchCallbackAdapter
import app.callbacks.BaseActivityEventHandler
import app.callbacks.BluetoothCallback
import app.callbacks.VolumeControlCallback
import app.callforwarding.ThemeColors
import app.core.adapter.FeatureDispatcher
import app.hardware.HardwareMainManager
import app.call.notification.VoipNotificationManager
import app.main.MainManager
import app.notification3.CallbackVisibilityNotification
import app.notification5.ValviRoSnoozeNotification
import app.util.PermissionUtil
import app.util.VoipCallUtil
import app.util.PermissionUtil2
import androidx.activity.result.contract.ActivityResultContracts
import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.STWVolumeControlListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import app.eventbus.MessageEventBusService
import app.eventbus.EventObserver
import events.MainEvent
import android.app.AlertDialog

abstract class BaseActivity : OpenIdActivity() {
    /**
     * Dismissed and set back to null in onPause, so the dialog never stays attached to a window
     * that is no longer visible and a new one can be created later.
     */
    private var OIDCSessionExpiredAlertDialog: AlertDialog? = null

    //store if emergency key down
    private var emergencyKeyDown = false

    //store if ambient listening key down
    private var ambientListeningKeyDown = false

    //determine sos long clicked mode
    private var sosKeyDownMode = false

    /**
     * Set true in onCreate (authenticated path only) and in onResume, and false in onStop, so it
     * stays true while the activity is merely paused. Only this class can write it; other classes
     * can read it.
     */
    var isForeground = false
        private set

    var mVideoStreamingHeaderBar: VideoStreamingHeaderBar? = null

    private var alertDialogKeyguardSecure: AlertDialog? = null
    /**
     * Permission name saved by the request-code 881 branch of onRequestPermissionsResult when the
     * VoIP stack permission was denied and the system will no longer ask. The explanatory dialog
     * is shown with request code 1848, and the 1848 branch of onActivityResult reads this field to
     * re-check the grant.
     */
    private var stackPermission: String? = null
    /**
     * One handler instance for the whole activity lifetime. It is registered on the shared
     * MessageEventBusService in every onStart and unregistered only in onDestroy, so it stays
     * registered while the activity is stopped.
     */
    private val observer: EventObserver<*> = BaseActivityEventHandler(this)

    /**
     * Filled by registerForPermission, with one slot for each Bluetooth permission. A later
     * request for the same permission replaces the callback stored earlier.
     */
    private var bluetoothScanCallback: BluetoothCallback? = null
    private var bluetoothConnectCallback: BluetoothCallback? = null

    /**
     * The companion's TYPE_ACTIVITY_* constants supply the Int identifiers for this.
     */
    abstract fun getActivityType(): Int

    abstract fun onMainEventReceived(mainEvent: MainEvent)

    /**
     * Dispatches on requestCode alone and ignores resultCode and data. Each branch therefore
     * re-reads the current state (contacts, a permission, or overlay permission) rather than
     * trusting what the returned screen reported. super is called last for every code, so the
     * parent classes still receive the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1818 -> {
                // Reloads the system contacts after the user returns from the screen started with
                // this code.
                STWContactApi.refreshSystemContacts()
            }
            592 -> {
                PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.ACCESS_FINE_LOCATION)
            }
            1848 -> {
                // Runs when the user returns from the dialog that the 881 permission branch
                // opened. The grant is read again from the system and turned into a
                // PERMISSION_GRANTED or PERMISSION_DENIED int, the same form the stack gets from
                // onRequestPermissionsResult.
                if (stackPermission != null) {
                    val isPermissionGranted = PermissionUtil.hasPermission(this@BaseActivity, stackPermission!!)
                    LOGGER.d(
                            Pair.create(CLASS_NAME, "onActivityResult"),
                            "APPLICATION",
                            "stack permission requested = $stackPermission - grant result$isPermissionGranted"
                    )
                    val grantResult =
                            if (isPermissionGranted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                    // stackPermission is a mutable property, so Kotlin cannot smart-cast it after
                    // the null check. That is why the code above uses !! and this line uses a safe
                    // let.
                    stackPermission?.let {
                        STWCallApi.onRequestPermissionForStack(it, grantResult)
                    }
                }
            }
            624 -> {
                // Acts only if the overlay permission is now granted. It takes the first
                // live-streaming session whose callStatus is neither 1 nor 4 and shows it in a
                // floating window. For example, statuses [4, 2, 1] select the session with status
                // 2. If no session matches, nothing is shown; a null or empty list is only logged.
                if (Settings.canDrawOverlays(this@BaseActivity)) {
                    val listLiveStreamedSession = STWCallManager.getInstance().allLiveVideoStreaming
                    if (!listLiveStreamedSession.isNullOrEmpty()) {
                        val liveLiveStreamedSession: STWLiveStreamCall? =
                                listLiveStreamedSession.find { it.callStatus != 1 && it.callStatus != 4 } as STWLiveStreamCall?
                        liveLiveStreamedSession?.let {
                            VoipCallUtil.showFloatingVideoDisplay(it)
                        }
                    } else {
                        LOGGER.i(Pair.create("VoipCallUtil", "onActivityResult"), "APPLICATION", "No LiveStreamingSession found!")
                    }
                }
            }
            else -> {}
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The theme colour is captured before super.onCreate and kept in currentThemeColorSkin, which
     * onRestart reapplies. Everything after super depends on the authentication check: only an
     * authenticated user gets the current-activity registration, the volume listener and the
     * camera-detached subscription.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // save theme color before super.onCreate
        currentThemeColorSkin = ThemeColors.resolveThemeColor(this)

        super.onCreate(savedInstanceState)

        if (STWAccountManager.getInstance().isUserAuthenticated(this)) {
            MainApplication.instance.currentActivity = this
            isForeground = true

            // Enable or disable volume callback in class extended from BaseActivity
            STWCallManager.getInstance().registerForVolumeControl(volumeControlListener)

            // Subscribes this activity to the "external.camera.detached" event, with a
            // FeatureDispatcher built from 16 as the listener.
            STWCallApi.subscribeFor(this, "external.camera.detached", listener = FeatureDispatcher(16))

        } else {
            LOGGER.w(
                    Pair.create(CLASS_NAME, "onCreate"),
                    "APPLICATION",
                    "Application is not active to return Login and close current activity!"
            )

            // All notifications are removed before returning to login. The two notification
            // helpers are called, and then cancelAll runs on the system NotificationManager
            // through the application context.
            CallbackVisibilityNotification.clearNotification()
            ValviRoSnoozeNotification.cancelSnoozeNotification()

            val manager = MainApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancelAll()

            // NEW_TASK together with CLEAR_TASK starts login in a fresh task and removes the
            // activities already in it. finishAffinity then finishes this activity and the ones
            // below it with the same affinity, so Back cannot return to an unauthenticated screen.
            val loginIntent = Intent(this, LoginActivity::class.java)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(loginIntent)
            finishAffinity()
        }
    }

    /**
     * The observer is unregistered before super.onDestroy and the volume listener after it. The
     * same volumeControlListener instance passed at registration is handed back here, so the
     * listener that is removed is the one that was added.
     */
    override fun onDestroy() {
        MessageEventBusService.getInstance().unregister(observer)
        super.onDestroy()
        STWCallManager.getInstance().unregisterForVolumeControl(volumeControlListener)
    }

    /**
     * The dialog is closed as soon as the activity loses focus, and the field is cleared so a
     * later check sees no dialog.
     */
    override fun onPause() {
        super.onPause()
        // check if OIDCSessionExpiredAlertDialog is not null
        OIDCSessionExpiredAlertDialog?.run {
            dismiss()
            OIDCSessionExpiredAlertDialog = null
        }
    }

    /**
     * Dispatches by requestCode. A common pattern runs through it: when a permission is denied and
     * shouldShowRequestPermissionRationale returns false, the system will not show its prompt
     * again, so the app shows its own dialog naming the permission. Several branches ignore
     * grantResults and re-check permissions through PermissionUtil. super is called at the end for
     * every code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        LOGGER.d(Pair.create(CLASS_NAME, "onRequestPermissionsResult"), "APPLICATION", "requestCode : $requestCode")
        when (requestCode) {
            // Runs only when the first result is a denial the system will not prompt for again.
            // The background-location dialog is shown only on Android 10 (Q) or higher, because
            // background location is a separate runtime permission only from that version.
            1136 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissions[0])) {
                LOGGER.d(
                        Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                        "APPLICATION",
                        "Show background location permission dialog"
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PermissionUtil.showBackgroundPermissionDialog(0, this, true)
                }
            }
            // grantResults is not read here. Fine location is re-checked, and once it is granted
            // on Q or higher the flow moves on to background location. The third argument is true
            // when the system will not show a rationale for the background permission.
            128 -> if (PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.ACCESS_FINE_LOCATION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ) {
                // Request background permission if fine location permission is granted
                PermissionUtil.showBackgroundPermissionDialog(0, this, !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
            }
            // The first permission's raw result is always forwarded to the stack at the end of
            // this branch. If it was a denial with no rationale, the permission is also stored and
            // a dialog is opened with code 1848, so the stack hears a second time from
            // onActivityResult. For example, a permanent denial yields DENIED now and, if the user
            // then grants it, GRANTED on return.
            881 -> if (grantResults.isNotEmpty()) {
                LOGGER.d(
                        Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                        "APPLICATION",
                        "VOIP_STACK_PERMISSION_REQUEST_CODE permission"
                )
                LOGGER.d(
                        Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                        "APPLICATION",
                        "grantResults[0] = " + grantResults[0] + " - GRANTED = " + PackageManager.PERMISSION_GRANTED + " - DENIED = " + PackageManager.PERMISSION_DENIED
                )
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    LOGGER.w(
                            Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                            "APPLICATION",
                            "VOIP_STACK_PERMISSION_REQUEST_CODE permission not granted"
                    )
                    val showRationale = shouldShowRequestPermissionRationale(permissions[0])
                    if (!showRationale) {
                        LOGGER.d(Pair.create(CLASS_NAME, "onRequestPermissionsResult"), "APPLICATION", "Show broadcast content permission dialog")
                        stackPermission = permissions[0]
                        PermissionUtil.showRequestPermissionDialog(
                                this,
                                arrayOf(getString(R.string.permission_broadcast_content)),
                                1848,
                                null
                        )
                    }
                }
                STWCallApi.onRequestPermissionForStack(permissions[0], grantResults[0])
            }
            256 -> {
                LOGGER.d(
                        Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                        "CONTACT",
                        "REQUEST_CODE_READ_CONTACT"
                )
                // The check for an empty array guards against a cancelled permission interaction,
                // for which Android delivers empty result arrays. Contact sync starts only if
                // READ_CONTACTS is actually held.
                if (grantResults.isNotEmpty()) {
                    if (PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.READ_CONTACTS)) {
                        LOGGER.d(
                                Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                                "CONTACT",
                                "REQUEST_CODE_READ_CONTACT granted"
                        )
                        STWContactApi.syncSystemContacts()
                    } else {
                        //check if should show err permission for system contact
                        val showRationalValue = shouldShowRequestPermissionRationale(permissions[0])
                        LOGGER.d(
                                Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                                "CONTACT",
                                "show Rationale value $showRationalValue"
                        )
                        if (!showRationalValue) {
                            PermissionUtil.showRequestPermissionDialog(
                                    this,
                                    arrayOf(getString(R.string.permission_contacts)),
                                    0,
                                    null
                            )
                        }
                    }
                }
            }
            // The app's own camera dialog appears only for a denial the system will no longer
            // prompt for. A denial that can still be re-asked with a rationale is left alone.
            608 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissions[0])) {
                LOGGER.d(Pair.create(CLASS_NAME, "onRequestPermissionsResult"), "APPLICATION", "Show camera permission dialog")
                PermissionUtil.showRequestPermissionDialog(
                        this,
                        arrayOf(getString(R.string.permission_camera)),
                        0,
                        null
                )
            }
            // Collects the labels of the microphone and phone permissions that are missing and can
            // no longer be prompted for. A permission that is missing but still promptable is left
            // out. For example, with the microphone denied (rationale true) and phone denied
            // (rationale false), the list holds only the phone label. The collected list is passed
            // as it is to showRequestPermissionDialog.
            97, 288 -> if (grantResults.isNotEmpty()) {
                val permissionToRequest: MutableList<String> = ArrayList()
                if (!PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.RECORD_AUDIO)) {
                    LOGGER.d(
                            Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                            "APPLICATION",
                            " microphone permission not granted"
                    )
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        permissionToRequest.add(getString(R.string.permission_microphone))
                    }
                }
                if (!PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.READ_PHONE_STATE)) {
                    LOGGER.d(
                            Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                            "APPLICATION",
                            " phone permission not granted"
                    )
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        permissionToRequest.add(getString(R.string.permission_phone))
                    }
                }
                PermissionUtil.showRequestPermissionDialog(this, permissionToRequest.toTypedArray(), 0, null)
            }
            // Builds the same list as codes 97 and 288, but opens the dialog only when the list is
            // not empty. When both the microphone and phone permissions are held, it notifies
            // MainManager with both names. For example, both granted gives an empty list, no
            // dialog, and one handlePermissionResult call.
            96 -> if (grantResults.isNotEmpty()) {
                val permissionToRequest: MutableList<String> = ArrayList()
                val isMicroGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.RECORD_AUDIO)
                if (!isMicroGranted) {
                    LOGGER.d(
                            Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                            "APPLICATION",
                            " microphone permission not granted"
                    )
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        permissionToRequest.add(getString(R.string.permission_microphone))
                    }
                }
                val isPhoneGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.READ_PHONE_STATE)
                if (!isPhoneGranted) {
                    LOGGER.d(
                            Pair.create(CLASS_NAME, "onRequestPermissionsResult"),
                            "APPLICATION",
                            " phone permission not granted"
                    )
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        permissionToRequest.add(getString(R.string.permission_phone))
                    }
                }
                if (permissionToRequest.isNotEmpty()) {
                    PermissionUtil.showRequestPermissionDialog(this, permissionToRequest.toTypedArray(), 0, null)
                }
                if (isMicroGranted && isPhoneGranted) {
                    MainManager.getInstance()
                            .handlePermissionResult(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE))
                }
            }
            // A denial with no rationale shows the location dialog. When the first result is
            // granted on Q or higher without background location, the background dialog is shown
            // instead of starting location, so sending waits for that permission. Below Q, or when
            // background location is already held, location sending starts only if both fine and
            // coarse location are held.
            304 -> if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        LOGGER.d(Pair.create(CLASS_NAME, "onRequestPermissionsResult"), "APPLICATION", "Show location permission dialog")
                        PermissionUtil.showRequestPermissionDialog(
                                this,
                                arrayOf(getString(R.string.permission_location)),
                                0,
                                null
                        )
                    }
                } else {
                    // Start sending location if last iteration was requested by the user
                    val isFineLocationGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    val isCoarseLocationGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    // The value starts as false but is read only together with the Q check, so on
                    // older versions it never blocks the else branch.
                    var isBackgroundGranted = false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        isBackgroundGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && !isBackgroundGranted
                    ) {
                        // On Android 10 or higher, ask for background location access
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            PermissionUtil.showBackgroundPermissionDialog(
                                    304,
                                    this,
                                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            )
                        }
                    } else {
                        if (isFineLocationGranted && isCoarseLocationGranted) {
                            STWGeolocationManager.getInstance().handleLocationCouldBeSentAfterLocationPermissionGranted()
                        }
                    }
                }
            }
            // Handles two groups at once: MainManager is notified when the microphone and phone
            // permissions are held, and location sending starts when fine, coarse and background
            // location are all held.
            272 -> if (grantResults.isNotEmpty()) {
                val isMicroGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.RECORD_AUDIO)
                val isPhoneGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.READ_PHONE_STATE)
                if (isMicroGranted && isPhoneGranted) {
                    MainManager.getInstance()
                            .handlePermissionResult(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE))
                }

                // Start sending location if last iteration was requested by the user
                val isFineLocationGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                val isCoarseLocationGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                // Defaults to true because background location is not a runtime permission before
                // Q, so it must not block the check on older devices.
                var isBackgroundGranted = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    isBackgroundGranted = PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
                //Get location information only when fine, coarse and background location permissions have been granted
                if (isFineLocationGranted && isCoarseLocationGranted && isBackgroundGranted) {
                    STWGeolocationManager.getInstance().handleLocationCouldBeSentAfterLocationPermissionGranted()
                }
            }
            // The flag holds the result of hasBluetoothConnectPermission. Bluetooth is connected
            // only when it is true.
            882 -> {
                val isBluetoothScanGranted = PermissionUtil.hasBluetoothConnectPermission(this)
                LOGGER.d(
                        Pair.create(CLASS_NAME, "PermissionUtil.PermissionRequestCode.BLUETOOTH_CONNECT"),
                        "APPLICATION",
                        " - isBluetoothScanGranted = $isBluetoothScanGranted"
                )
                if (isBluetoothScanGranted) {
                    HardwareMainManager.connectBluetooth(this@BaseActivity)
                }
            }
            // Below Android 12 (S), BLUETOOTH_SCAN is not a runtime permission, so it counts as
            // granted. The flag is only logged: the last accessory is reconnected whenever BLE is
            // not connected, whatever the flag says.
            883 -> {
                val isBluetoothScanGranted = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) true
                else PermissionUtil.hasPermission(this@BaseActivity, Manifest.permission.BLUETOOTH_SCAN)
                val isBlueLowEnergyConnected = STWBLEManager.getInstance().isConnected
                LOGGER.d(
                        Pair.create(CLASS_NAME, "PermissionUtil.PermissionRequestCode.BLUETOOTH_SCAN"),
                        "APPLICATION",
                        "isBluetoothScanGranted = $isBluetoothScanGranted - isBlueLowEnergyConnected = $isBlueLowEnergyConnected"
                )
                if (!isBlueLowEnergyConnected) {
                    HardwareMainManager.connectLastAccessoryIfExist(this@BaseActivity)
                }
            }
            else -> {}
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Reapplies the colour captured in onCreate, so a restarted activity shows the same skin it
     * was created with.
     */
    override fun onRestart() {
        super.onRestart()
        LOGGER.i(Pair.create(CLASS_NAME, "onRestart"), "APPLICATION", "Activity is restarted")

        // apply the theme color saved before creation
        ThemeColors.applyThemeColor(this, currentThemeColorSkin)
        // After restart refresh emergency builder
        emergencyBuilder?.refresh()
    }

    /**
     * The current activity and foreground flag are set before super.onResume. VoIP notifications
     * are rebuilt only when notifications are allowed, since that is when they can be shown.
     */
    override fun onResume() {
        MainApplication.instance.currentActivity = this
        isForeground = true

        val notificationAllowed = PermissionUtil2.isNotificationAllowed(this)
        LOGGER.d(
                Pair.create("NotificationUtilKt", "resumeVoipNotifications"),
                "APPLICATION", "isNotificationAllowed = $notificationAllowed"
        )
        if (notificationAllowed) {
            VoipNotificationManager.getInstance(this).refreshAllNotifications()
        }
        super.onResume()
    }

    /**
     * Registers the observer before super.onStart, so events posted while the activity starts are
     * already delivered to it.
     */
    override fun onStart() {
        MessageEventBusService.getInstance().register(observer)
        super.onStart()
    }

    /**
     * The foreground flag is cleared before super.onStop, so code running during the stop already
     * sees the activity as not in the foreground.
     */
    override fun onStop() {
        isForeground = false
        super.onStop()
    }

    /**
     * Although it is declared after onCreate, this property initializer runs during construction,
     * before any lifecycle callback. The listener therefore exists when onCreate registers it and
     * when onDestroy unregisters it.
     */
    private val volumeControlListener: STWVolumeControlListener = VolumeControlCallback()

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, and a property
     * initializer satisfies that. Results from the multiple-permission request go to
     * onActivityResult of a SwitchCallbackAdapter built once here from this activity and 10.
     */
    val mPermissionRequest = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            SwitchCallbackAdapter(this, 10)::onActivityResult
    )

    /**
     * Request a permission, keeping the callback for bluetooth permissions
     *
     * @param permission : permission to request
     * @param bluetoothConnectCallback : result callback while permission changes
     */
    fun registerForPermission(permission: String, bluetoothConnectCallback: BluetoothCallback?) {
        // The callback is stored only for BLUETOOTH_CONNECT or BLUETOOTH_SCAN, and the parameter
        // fills whichever slot matches. For any other permission the callback is dropped and only
        // the request is launched. For example, passing BLUETOOTH_SCAN fills bluetoothScanCallback
        // and leaves the connect slot unchanged.
        if (permission == Manifest.permission.BLUETOOTH_CONNECT) this.bluetoothConnectCallback = bluetoothConnectCallback
        else if (permission == Manifest.permission.BLUETOOTH_SCAN) bluetoothScanCallback = bluetoothConnectCallback

        // Launches the shared launcher with a single-permission array, so every call goes through
        // the same result adapter.
        mPermissionRequest.launch(arrayOf(permission))
    }

    var handlerLongClick: Handler? = null

    private var runnableLongClick: Runnable? = null

    /**
     * Null until onCreate resolves it before super.onCreate. onRestart passes it back to
     * ThemeColors.applyThemeColor.
     */
    private var currentThemeColorSkin: String? = null

    companion object {
        /**
         * Used as the class part of the Pair that each log call in this class passes to LOGGER.
         */
        private const val CLASS_NAME = "BaseActivity"

        private const val DELTA_TIME = 1000L //1s

        /**
         * Int identifiers for getActivityType implementations. They are plain constants, so they
         * are compared by value and not by name.
         */
        const val TYPE_ACTIVITY_MY_BUSINESS_PROCESS_OPTIONS = 1
        const val TYPE_ACTIVITY_MY_BUSINESS_CONTACT_SELECTION = 2
        const val TYPE_ACTIVITY_MY_BUSINESS_WIDGET_SIGNATURE = 3
        const val TYPE_ACTIVITY_MY_BUSINESS_WIDGET_NFC = 4
        const val TYPE_ACTIVITY_EDIT_IMAGE = 5
        const val TYPE_ACTIVITY_MY_BUSINESS_WIDGET_TABLE_PREVIEW = 6
        const val TYPE_ACTIVITY_PROCESS_CONTACT_SELECTED_PICTURE = 7
        const val TYPE_ACTIVITY_HISTORY_PROCESS_FROM = 8
        const val TYPE_ACTIVITY_PROCESS_FROM = 9

        const val TYPE_ACTIVITY_CROP_IMAGE = 10
        const val TYPE_ACTIVITY_CALL = 11
        const val TYPE_ACTIVITY_CALL_OUT = 12
        const val TYPE_ACTIVITY_CHANNEL = 13
        const val TYPE_ACTIVITY_VIDEO_CALL = 14
        const val TYPE_ACTIVITY_VIDEO_STREAMING = 15
        const val TYPE_ACTIVITY_WALKIE_TALKIE = 16
        const val TYPE_ACTIVITY_MESSAGE = 17
        const val TYPE_ACTIVITY_NOTIFICATION_MESSAGE = 18
        const val TYPE_ACTIVITY_MEDIA_PREVIEW = 19
        const val TYPE_ACTIVITY_DIALER = 20

        const val TYPE_ACTIVITY_CHANNEL_CONTACT_DETAILS = 21
        const val TYPE_ACTIVITY_VIDEO_CAMERA = 22
        const val TYPE_ACTIVITY_RECEIVE_EMERGENCY_ALERT = 23
        const val TYPE_ACTIVITY_THREAD_SEARCH = 24
        const val TYPE_ACTIVITY_UPDATE_APP_VERSION = 25
        const val TYPE_ACTIVITY_OSM_GEOLOCATION = 26
        const val TYPE_ACTIVITY_MAP = 26
        const val TYPE_ACTIVITY_CONTACT_SELECTED = 27
        const val TYPE_ACTIVITY_SEND_EMERGENCY_ALERT = 28
        const val TYPE_ACTIVITY_CONTACT_GROUPS = 29
        const val TYPE_ACTIVITY_OSM_MAP_ACTIVITY = 30
        const val TYPE_ACTIVITY_CALENDAR_DETAIL = 31
        const val TYPE_ACTIVITY_VCARD_CONTACT_DETAILS = 32
        const val TYPE_ACTIVITY_GIF_VIEWER = 33
        const val TYPE_ACTIVITY_OSM_WHERE_ARE_YOU = 34
        const val TYPE_ACTIVITY_CONTACT_BUSINESS_DETAIL = 35
        const val TYPE_ACTIVITY_HISTORY_PROCESS = 36
        const val TYPE_ACTIVITY_WIZARD = 37
        const val TYPE_ACTIVITY_DIALER_SEARCH_RESULT = 38
        const val TYPE_ACTIVITY_SETTING = 39
        const val TYPE_ACTIVITY_MAIN = 40
        const val TYPE_ACTIVITY_LIST_CONVERSATION_BY_GROUP = 41
        const val TYPE_ACTIVITY_VCARD_SEARCH = 42
        const val TYPE_ACTIVITY_CONVERSATION_MEDIA = 43
        const val TYPE_ACTIVITY_VOIP_SEARCH = 44
        const val TYPE_ACTIVITY_CONTACT_GROUP_DETAILS = 45
        const val TYPE_ACTIVITY_OSM_DISPLAY_LOCATION = 46
        const val TYPE_ACTIVITY_ALFRESCO_LOGIN = 47
        const val TYPE_ACTIVITY_ALFRESCO_REPOSITORY = 48
        const val TYPE_ACTIVITY_GOOGLE_MAP = 49
        const val TYPE_ACTIVITY_GOOGLE_WHERE_ARE_YOU = 50
        const val TYPE_ACTIVITY_GOOGLE_GEOLOCATION = 51
        const val TYPE_ACTIVITY_OPEN_CAMERA = 52
        const val TYPE_ACTIVITY_MAN_DOWN_DETECTED = 53
        const val TYPE_ACTIVITY_POSITIVE_SECURITY = 54
        const val TYPE_ACTIVITY_CALIBRATION_FAILED = 55
        const val TYPE_ACTIVITY_MY_BUSINESS_PROCESS_BY_TAB = 56
        const val TYPE_ACTIVITY_WAITING_CALL_POPUP = 57
        const val TYPE_ACTIVITY_EXTERNAL_DB = 58
        const val TYPE_ACTIVITY_CALENDAR_VIEW = 59
        const val TYPE_ACTIVITY_RECIPIENT_LIST = 60
        const val TYPE_ACTIVITY_UPDATE_VERSION = 61
        const val TYPE_ACTIVITY_BUG_REPORT = 62
        const val TYPE_ACTIVITY_GEOLOC_WAKEUP_AFTER_TIMEOUT = 63
        const val TYPE_ACTIVITY_OPERATIONAL_STATUS = 64
        const val TYPE_ACTIVITY_CONFERENCE_CALL = 65
        const val TYPE_ACTIVITY_FAVORITE = 66
        const val TYPE_ACTIVITY_EXTRA_MAIN = 67
        const val TYPE_ACTIVITY_MY_RULES_PACKAGE_LIST = 68
        const val TYPE_ACTIVITY_CREATE_THREAD = 69
        const val TYPE_ACTIVITY_AMBIENT_LISTENING_CALL = 70
        const val TYPE_ACTIVITY_MY_BUSINESS_MEDIA_PREVIEW = 71
        const val TYPE_ACTIVITY_LONG_MESSAGE = 72
        const val TYPE_DEFAULT_CALLING_ACTIVITY = 73
        const val TYPE_ACTIVITY_INVITE_EXTERNAL_USER = 74
        const val TYPE_ACTIVITY_BLE_ACCESSORIES_SETTINGS = 75
        const val TYPE_ACTIVITY_GUEST_TERMS_OF_USE = 76
        const val TYPE_ACTIVITY_MY_BUSINESS_GROUP_SELECTION = 77
        const val TYPE_ACTIVITY_FAVORITE_CONTACT_SELECTION = 78
        const val TYPE_ACTIVITY_FAVORITE_CHANNEL_SELECTION = 79
        const val TYPE_ACTIVITY_VIDEO_CONFERENCE = 79
        const val TYPE_ACTIVITY_SEARCH_CONVERSATION = 79
        const val TYPE_ACTIVITY_PIN_CONVERSATION = 80


    }
}
