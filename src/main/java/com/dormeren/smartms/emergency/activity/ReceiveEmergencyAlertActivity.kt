/*
 * Shows a received emergency alert on a transparent screen, loads that alert from the message id
 * in the launching intent, and keeps its notification, proximity wake lock and sound in step with
 * the activity lifecycle. onCreate inflates the binding, gets the view model, stops the receive
 * alert, then initView wires click listeners and starts two collectors, and initResolver launches
 * ResolveReceivedAlertCoroutine or finishes when the id is missing. The view model's
 * uiState.threadId is the shared key: it is used to cancel the emergency notification and to match
 * incoming events to this alert. The showNotificationOnPause flag decides whether onPause asks the
 * view model to post the notification, and is cleared on each path that dismisses the alert on
 * purpose.
 */
package com.dormeren.smartms.emergency.activity

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.util.Pair
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import alarm.audio.DradaVoAudioPlayer
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.ui.activity.BaseActivity
import app.ui.places.PlacesBinding
import app.emergency3.ResolveReceivedAlertCoroutine
import app.emergency3.EmergencyViewModelFactory
import app.emergency3.ReceiveEmergencyViewModel
import app.dispatch2.CallbackDispatcher
import app.dispatch2.EmergencyAlertCollector
import app.dispatch2.EmergencyStateCollector
import app.dispatch2.ReceiveEmergencyClickListener
import events.MainEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.coroutine.ops.EmergencyRepository
import app.util.AlertHelper
import app.util.AlertType
import app.util.CommonUtil
import app.util.DeviceCompatibility
import app.util.PermissionUtil
import app.util.ProximityWakeLock

class ReceiveEmergencyAlertActivity : BaseActivity() {

    /**
     * Read in onPause: when true and the device is unlocked, the view model is asked to show the
     * emergency notification. Set false by cancelNotification and by the alert-off and acknowledge
     * events before finishing, so dismissing the screen does not repost the notification.
     */
    @JvmField
    var showNotificationOnPause: Boolean = true
    /**
     * Created in onCreate and set to null in onDestroy; enableProximitySensor only logs a warning
     * while it is null.
     */
    private var proximitySensorManager: ProximityWakeLock? = null
    /**
     * Read only by the acknowledge event (2074): when false, that event stops the sound but leaves
     * the activity open.
     */
    @JvmField
    var finishOnAcknowledge: Boolean = true
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: PlacesBinding

    internal lateinit var receiveEmergencyViewModel: ReceiveEmergencyViewModel

    override fun getActivityType(): Int = 23

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlacesBinding.inflate(layoutInflater)

        val view = binding.root
        setContentView(view)

        // ViewModelProvider scoped to this activity reuses the existing view model after a
        // configuration change, so the factory and its new EmergencyRepository are used only when
        // no instance exists yet.
        val viewModelFactory =
            EmergencyViewModelFactory(EmergencyRepository(), 1)
        receiveEmergencyViewModel =
            ViewModelProvider(this, viewModelFactory)[ReceiveEmergencyViewModel::class.java]

        window.setBackgroundDrawableResource(R.color.transparent)
        proximitySensorManager = ProximityWakeLock(this)

        AlertHelper.getInstance(this).stopAlert(AlertType.ReceiveEmergencyAlert)

        STWLoggerHelper.LOGGER.i(
            Pair.create("ReceiveEmergencyAlertActivity", "onCreate"),
            "EMERGENCY",
            "Display Receive Emergency Activity"
        )
        CommonUtil.keepActivityAwake(this, true)
        // initView runs first so the listeners and both collectors are in place before
        // initResolver starts loading the alert or finishes the activity.
        initView()
        initResolver()
    }

    /**
    Method use to apply edge padding.
     */
    override fun applyEdgePadding(
        paddingLeft: Int,
        paddingTop: Int,
        paddingRight: Int,
        paddingBottom: Int
    ) {
        // Each margin is the inset passed in plus a fixed size in dp converted to pixels. For
        // example, at density 2.0 with paddingLeft 24, marginStart = 24 + (30 × 2.0) = 84 px, and
        // with paddingTop 10, topMargin = 10 + 100 = 110 px.
        val nearbyLayoutParams = binding.dividerNearby.layoutParams as ConstraintLayout.LayoutParams
        nearbyLayoutParams.marginStart =
            paddingLeft + (30f * resources.displayMetrics.density).toInt()
        nearbyLayoutParams.marginEnd =
            paddingRight + (30f * resources.displayMetrics.density).toInt()
        nearbyLayoutParams.topMargin =
            paddingTop + (50f * resources.displayMetrics.density).toInt()
        nearbyLayoutParams.bottomMargin =
            paddingBottom + (50f * resources.displayMetrics.density).toInt()
        // The params are assigned back so the view picks up the changed margins and lays itself
        // out again.
        binding.dividerNearby.layoutParams = nearbyLayoutParams
    }

    /**
     * textNearby is shown only when VoIP calls are allowed and mapImageView only for a dispatcher.
     * Each of the four clickable views gets its own ReceiveEmergencyClickListener with a distinct
     * integer from 0 to 3.
     */
    private fun initView() =
        with(binding) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ReceiveEmergencyAlertActivity", "initView"),
                "EMERGENCY",
                "init init view"
            )
            textNearby.isVisible = STWCallApi.isVoipCallAllowed(MainApplication.context)
            mapImageView.isVisible = STWGeolocationApi.isDispatcher()
            textNearby.setOnClickListener(
                ReceiveEmergencyClickListener(this@ReceiveEmergencyAlertActivity, 0)
            )

            textTip.setOnClickListener(
                ReceiveEmergencyClickListener(this@ReceiveEmergencyAlertActivity, 1)
            )
            shareButton.setOnClickListener(
                ReceiveEmergencyClickListener(this@ReceiveEmergencyAlertActivity, 2)
            )
            mapImageView.setOnClickListener(
                ReceiveEmergencyClickListener(this@ReceiveEmergencyAlertActivity, 3)
            )

            // Emergency alert collector
            lifecycleScope.launch(Dispatchers.Main) {
                EmergencyAlertCollector(this@ReceiveEmergencyAlertActivity).collect()
            }

            // Receive emergency state collector
            lifecycleScope.launch(Dispatchers.Main) {
                EmergencyStateCollector(this@ReceiveEmergencyAlertActivity).collect()
            }
        }

    /**
     * The init resolver
     * this method check if the request is valid, then start the right message loader according
     * if emergency alert message id is present
     */
    private fun initResolver() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ReceiveEmergencyAlertActivity", "initResolver"),
            "EMERGENCY",
            "init init resolver"
        )
        // Inside with, this is the intent's extras Bundle. Null extras, a missing id or an empty
        // id each lead to finish without loading anything.
        with(intent.extras) {
            if (this == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ReceiveEmergencyAlertActivity", "initResolver"),
                    "EMERGENCY",
                    "extras for receive emergency alert activity is null"
                )
                finish()
                // The return is needed because finish does not stop execution, and the code below
                // would otherwise read from a null Bundle.
                return
            }
            val emergencyAlertMessageId = this.getString("emergency_alert_message_id")
            // getString returns null for a missing key, so isNullOrEmpty covers both a missing and
            // an empty id.
            if (!emergencyAlertMessageId.isNullOrEmpty()) {
                // Loading runs in the activity lifecycle scope, so it stops with this activity
                // instance and the recreated activity starts it again after a configuration change.
                lifecycleScope.launch {
                    ResolveReceivedAlertCoroutine(
                        this@ReceiveEmergencyAlertActivity,
                        emergencyAlertMessageId,
                        receiveEmergencyViewModel
                    ).run()
                }
            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ReceiveEmergencyAlertActivity", "initResolver"),
                    "EMERGENCY",
                    "messageId is empty!"
                )
                finish()
            }
        }
    }

    override fun onDestroy() {
        val currentActivity = MainApplication.instance.currentActivity
        // Compared by instance, so another instance of this same activity registered as current
        // is not cleared.
        if (currentActivity != null && currentActivity === this)
            MainApplication.instance.currentActivity = null
        STWLoggerHelper.LOGGER.d(
            Pair.create("ReceiveEmergencyAlertActivity", "onDestroy"),
            "EMERGENCY",
            "onDestroy() "
        )
        // The wake lock has already been released in onStop; after this, any further
        // enableProximitySensor call only logs a warning.
        proximitySensorManager = null
        super.onDestroy()
    }

    /**
     * Used to cancel the emergency notification
     *
     * @param finishActivity True to finish activity else False
     */
    fun cancelNotification(finishActivity: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ReceiveEmergencyAlertActivity", "cancelNotification"),
            "EMERGENCY",
            "init cancel notification"
        )
        val msgId = receiveEmergencyViewModel.uiState.threadId
        if (msgId != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ReceiveEmergencyAlertActivity", "cancelNotification"),
                "EMERGENCY",
                "current emergency thread id : $msgId"
            )
            cancelEmergencyNotification(msgId)
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ReceiveEmergencyAlertActivity", "cancelNotification"),
                "EMERGENCY",
                "current emergency thread id is null"
            )
        }

        showNotificationOnPause = false
        if (finishActivity)
            finish()
    }

    /**
     * Cancels the notification posted with the emergency tag and the given id
     */
    private fun cancelEmergencyNotification(notificationId: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NotificationMessageUtilKT", "cancelNotification"),
            "NOTIFICATION",
            "cancel Notification $notificationId , notification tag = EMERGENCY"
        )
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .cancel("EMERGENCY", notificationId)
    }

    /**
     * Only request code 96 is handled. An empty grantResults, which the platform delivers when the
     * request is interrupted, is ignored. Otherwise the current state of both RECORD_AUDIO and
     * READ_PHONE_STATE is checked instead of the individual results, and startFreeCall runs only
     * when both are held and a contact is selected.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        STWLoggerHelper.LOGGER.d(
            Pair.create("ReceiveEmergencyAlertActivity", "onRequestPermissionsResult"),
            "EMERGENCY",
            "requestCode : $requestCode"
        )
        when (requestCode) {
            96 -> if (grantResults.isNotEmpty()) {
                if (PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)
                    && PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
                ) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ReceiveEmergencyAlertActivity", "onRequestPermissionsResult"),
                        "EMERGENCY",
                        "isDradaVoCall : " + receiveEmergencyViewModel.uiState.isDradaVo
                    )
                    receiveEmergencyViewModel.selectedContact?.also { contact ->
                        receiveEmergencyViewModel.startFreeCall(this, contact)
                    }
                } else
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ReceiveEmergencyAlertActivity", "onRequestPermissionsResult"),
                        "EMERGENCY",
                        "Permissions not granted"
                    )

            }
            else -> {}

        }
    }

    override fun onPause() {
        // The lock state is read before super.onPause. The notification is posted only when the
        // device is unlocked and showNotificationOnPause is still true.
        val isLocked = CommonUtil.isDeviceLocked(this)
        STWLoggerHelper.LOGGER.d(
            Pair.create("ReceiveEmergencyAlertActivity", "onPause"),
            "EMERGENCY",
            "onPause()"
        )
        if (showNotificationOnPause && !isLocked) {
            receiveEmergencyViewModel.showEmergencyNotification()
        }
        super.onPause()
    }

    override fun onResume() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ReceiveEmergencyAlertActivity", "onResume"),
            "EMERGENCY",
            "onResume()"
        )
        // The wake lock is taken and any notification for the current thread id is cancelled,
        // which removes the one onPause may have posted while the screen was away.
        enableProximitySensor(true)
        receiveEmergencyViewModel.uiState.threadId?.let { threadId ->
            cancelEmergencyNotification(threadId)
        }
        super.onResume()

        // Built again on every resume, after super.onResume, with a CallbackDispatcher that
        // receives the permission results.
        uiTeldaNia = TeldaNiaUIBuilder(null)
            .onRequestPermissionResult(CallbackDispatcher(this))
            .build(this)
    }

    /**
     * Clears the application's current activity only when it is this instance, as onDestroy also
     * does, and releases the proximity wake lock taken in onResume.
     */
    override fun onStop() {
        val currentActivity = MainApplication.instance.currentActivity
        if (currentActivity != null && currentActivity === this)
            MainApplication.instance.currentActivity = null
        STWLoggerHelper.LOGGER.d(
            Pair.create("ReceiveEmergencyAlertActivity", "onStop"),
            "EMERGENCY",
            "onStop()"
        )
        enableProximitySensor(false)
        super.onStop()
    }

    /**
     * Enable or disable the proximity sensor
     * @param enable true to enable false to disable
     */
    fun enableProximitySensor(enable: Boolean) {
        // The lock is held only when enable is true and DeviceCompatibility.isNotUv350OrTelo()
        // returns true. In every other case setWakeLockHeld(false, false) is called, so enable =
        // true on an excluded device also releases the lock.
        val shouldEnableProximitySensor = DeviceCompatibility.isNotUv350OrTelo()
        STWLoggerHelper.LOGGER.d(
            Pair.create("ReceiveEmergencyAlertActivity", "enableProximitySensor"),
            "EMERGENCY",
            "enableProximitySensor value :$enable" +
                    " shouldEnableProximitySensor = $shouldEnableProximitySensor"
        )
        if (proximitySensorManager != null) {
            if (enable && shouldEnableProximitySensor)
                proximitySensorManager?.setWakeLockHeld(
                    true,
                    true
                )
            else
                proximitySensorManager?.setWakeLockHeld(
                    false,
                    false
                )
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ReceiveEmergencyAlertActivity", "enableProximitySensor"),
                "EMERGENCY",
                "mProximitySensorManager is null "
            )
        }
    }

    /**
     * Each handled action matches the event data against threadId as text. For example, threadId
     * 42 matches the data "42". Actions other than 2073, 2074 and 2095 only log.
     */
    override fun onMainEventReceived(mainEvent: MainEvent) {

        if (mainEvent == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ReceiveEmergencyAlertActivity", "onMainEventReceived"),
                "EMERGENCY",
                "event is null, abort event received"
            )
            return
        }
        val action = mainEvent.action
        STWLoggerHelper.LOGGER.d(
            Pair.create("ReceiveEmergencyAlertActivity", "onMainEventReceived"),
            "EMERGENCY",
            "event received with action = $action"
        )
        val data = mainEvent.data

        when (action) {
            2073 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ReceiveEmergencyAlertActivity", "onMainEventReceived"),
                    "EMERGENCY",
                    "MAN_DOWN_ALERT_OFF_RECEIVED"
                )
                if (data == null)
                    return

                // For this action the data must be a String; the cast throws ClassCastException
                // for any other type.
                val msgId = data as String
                if (msgId.isEmpty())
                    return

                val emergencyMessageId = receiveEmergencyViewModel.uiState.threadId
                if (emergencyMessageId.toString() == msgId) {
                    // Cleared before finish so the onPause that follows does not post the
                    // notification for an alert that was turned off.
                    showNotificationOnPause = false
                    DradaVoAudioPlayer.getInstance().stopSound(this@ReceiveEmergencyAlertActivity)
                    finish()
                }
            }
            2074 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ReceiveEmergencyAlertActivity", "onMainEventReceived"),
                    "EMERGENCY",
                    "MAN_DOWN_ALERT_ACKNOWLEDGED"
                )

                if (data == null)
                    return

                val msgId = data as String
                if (msgId.isEmpty())
                    return

                val emergencyMessageId = receiveEmergencyViewModel.uiState.threadId
                // Unlike the alert-off case, showNotificationOnPause is cleared only when finishing, so if
                // finishOnAcknowledge is false the activity stays and can still post the
                // notification when it pauses.
                if (emergencyMessageId.toString() == msgId) {
                    DradaVoAudioPlayer.getInstance().stopSound(this@ReceiveEmergencyAlertActivity)
                    if (finishOnAcknowledge) {
                        showNotificationOnPause = false
                        finish()
                    }
                }
            }
            2095 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ReceiveEmergencyAlertActivity", "onMainEventReceived"),
                    "EMERGENCY",
                    "CHOICE_PUT_ON_HOLD_OR_END_CALL_OUTGOING_DIALOG"
                )

                // Here the data can be of any type, because it is compared through toString. This
                // branch finishes without clearing showNotificationOnPause, so the onPause that
                // follows still posts the notification if the device is unlocked.
                data?.let {
                    val dataString = it.toString()
                    val emergencyMessageId =
                        receiveEmergencyViewModel.uiState.threadId
                    if (emergencyMessageId.toString() == dataString) {
                        finish()
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
