package com.dormeren.smartms.emergency.activity

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.ui.activity.BaseActivity
import events.MainEvent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.coroutine.ops.EmergencyRepository
import app.emergency.state.DefaultEmergencyState
import app.emergency.state.EmergencyCustomAlertState
import app.emergency.state.EmergencyStandardAlertState
import app.dispatch2.emergencyAnimationTask
import app.dispatch2.emergencyDismissTask
import app.dispatch2.emergencyEventCollector
import app.dispatch2.emergencyTimeoutTask
import app.dispatch2.SendEmergencyClickListener
import app.util.CommonUtil
import app.util.DeviceCompatibility
import app.util.ProximityWakeLock
import app.emergency3.SendEmergencyViewModel

class SendEmergencyAlertActivity : BaseActivity() {

    private var proximitySensorManager: ProximityWakeLock? = null
    private var autoAlertJob: CoroutineScope? = null
    var emergencyAlertKey = DEFAULT_ALERT_KEY
    private var sosKeyJob: Job? = null
    var launchedFromNotification: Boolean = false
    internal lateinit var viewModel: SendEmergencyViewModel

    /**
     * Init the alert screen: proximity sensor when the screen is locked, view model, content view
     * and the launch extras, then start collecting the emergency events
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isScreenLocked = CommonUtil.isDeviceLocked(this)
        LOGGER.d(
            Pair.create("SendEmergencyAlertActivity", "onCreate"),
            "EMERGENCY",
            "SendEmergencyAlertActivity is opened - isScreenLocked = $isScreenLocked"
        )
        if (isScreenLocked) {
            this.proximitySensorManager = ProximityWakeLock(this)
        }
        val repository = EmergencyRepository()
        // The factory is used through ViewModelProvider, so the SendEmergencyViewModel is kept
        // across configuration changes; a new one with this EmergencyRepository is built only when
        // none is retained.
        @Suppress("UNCHECKED_CAST")
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(SendEmergencyViewModel::class.java)) {
                    return SendEmergencyViewModel(repository) as T
                }
                // Only SendEmergencyViewModel is supported; any other requested class fails fast
                // instead of returning a wrongly cast instance.
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
        viewModel = ViewModelProvider(this, factory).get(SendEmergencyViewModel::class.java)
        CommonUtil.keepActivityAwake(this, true)
        setContentView(R.layout.activity_send_emergency)
        val extras = intent.extras
        // A missing extras bundle and a missing key both give -1, which differs from
        // DEFAULT_ALERT_KEY (0), so the stored key shows whether the launch intent carried one at
        // all.
        val emergencyAlertKey =
            extras?.getInt("emergencyalertkey", -1) ?: -1
        val intent = intent
        val launchedFromNotification =
            intent != null && intent.extras?.getInt("notification") == 24
        startAlertManager(launchedFromNotification, emergencyAlertKey)
        // Collection runs in lifecycleScope, so it is cancelled with the activity; it is started
        // after setContentView because the collector may call back into methods that look up
        // views.
        lifecycleScope.launchEmergencyEventCollector()
        window.setBackgroundDrawableResource(R.color.bg_send_emergency_alert)
    }


    override fun getActivityType(): Int {
        return 28
    }

    /**
     * Store how the alert screen was launched
     */
    private fun startAlertManager(
        launchedFromNotification: Boolean,
        emergencyAlertKey: Int
    ) {
        // The qualified this is needed because the parameters shadow the properties of the same
        // name.
        this@SendEmergencyAlertActivity.launchedFromNotification = launchedFromNotification
        this@SendEmergencyAlertActivity.emergencyAlertKey = emergencyAlertKey
    }

    private fun LifecycleCoroutineScope.launchEmergencyEventCollector() {
        launch { this@SendEmergencyAlertActivity.emergencyEventCollector() }
    }

    /**
     * Display the emergency options, set their listeners and start the auto alert job
     */
    internal fun initEmergencyViews() {
        LOGGER.d(
            Pair.create("SendEmergencyAlertActivity", "displayEmergencyOptions"),
            "EMERGENCY",
            "init display emergency options "
        )
        initStandardEvent()

        // This cast throws ClassCastException unless the current state is
        // EmergencyStandardAlertState, so initEmergencyMode must only be called while the standard
        // alert is active.
        val emergencyConfig = viewModel.uiState as EmergencyStandardAlertState
        // The null check keeps a second call from starting another timeout; cancelAutoAlert resets
        // the scope to null, so the timeout can be restarted after a cancel.
        if (autoAlertJob == null) {
            // The scope is not tied to the lifecycle, so it is cancelled only by cancelAutoAlert,
            // which onDestroy calls.
            autoAlertJob = CoroutineScope(Dispatchers.Main)
            autoAlertJob?.launch { emergencyTimeoutTask(emergencyConfig.standardDelay) }
        }
        findViewById<View>(R.id.down_arrow_container)!!.visibility = View.VISIBLE
    }

    /**
     * initialise and enable emergency events
     */
    private fun initStandardEvent() {
        LOGGER.d(
            Pair.create("SendEmergencyAlertActivity", "initStandardEvent"),
            "EMERGENCY",
            "init send emergency views events"
        )

        // The integer passed to each listener selects which of the four actions it performs; the
        // four views and their indexes 0 to 3 must stay matched.
        findViewById<LinearLayout>(R.id.txt_info_emergency)!!.setOnClickListener(
            SendEmergencyClickListener(this, 0)
        )
        findViewById<LinearLayout>(R.id.message_emergency)!!.setOnClickListener(
            SendEmergencyClickListener(this, 1)
        )
        findViewById<LinearLayout>(R.id.sos_emergency)!!.setOnClickListener(
            SendEmergencyClickListener(this, 2)
        )
        findViewById<View>(R.id.btn_cancel_emergency)!!.setOnClickListener(
            SendEmergencyClickListener(this, 3)
        )
    }

    /**
     * Enable the proximity sensor and, when the screen is locked and the alert is custom, start
     * the sliding animation
     */
    override fun onResume() {
        // The wake lock is requested before super.onResume; onStop releases it, so the two calls
        // form a pair across the visible lifetime.
        enableProximitySensor(true)
        super.onResume()
        // Sliding is started only on a locked screen with a custom alert; on an unlocked screen
        // the animation is never shown from here.
        if (CommonUtil.isDeviceLocked(this)) {
            val isCustomEmergency = viewModel.uiState is EmergencyCustomAlertState
            LOGGER.d(
                Pair.create("SendEmergencyAlertActivity", "onResume"),
                "EMERGENCY",
                "SendEmergencyAlertActivity is resumed with : - isCustomEmergency = $isCustomEmergency"
            )
            if (isCustomEmergency) {
                startSliding()
            }
        }
    }

    /**
     * Disable all emergency views.
     */
    internal fun disableEmergencyViews() {
        findViewById<LinearLayout>(R.id.txt_info_emergency)!!.isEnabled = false
        findViewById<LinearLayout>(R.id.message_emergency)!!.isEnabled = false
        findViewById<LinearLayout>(R.id.sos_emergency)!!.isEnabled = false
        findViewById<View>(R.id.btn_cancel_emergency)!!.isEnabled = false
    }

    /**
     * Handle an SOS key event delivered while the activity is already opened
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LOGGER.i(
            Pair.create("SendEmergencyAlertActivity", "onNewIntent"),
            "EMERGENCY",
            "onNewIntent"
        )
        MainApplication.instance.setCurrentActivity(this@SendEmergencyAlertActivity)
        val extras = intent.extras
        LOGGER.d(
            Pair.create("SendEmergencyAlertActivity", "handleExtraEmergencyAlert"),
            "EMERGENCY",
            "extras  = $extras"
        )
        if (extras != null) {
            // A missing "notification" extra reads as 0, so only intents that explicitly carry 24
            // are handled as SOS key events.
            val onSosKeyListener =
                extras.getInt("notification") == 24
            if (onSosKeyListener) {
                // The key carries the KeyEvent action (ACTION_DOWN 0 or ACTION_UP 1); when absent
                // it falls back to DEFAULT_ALERT_KEY, which equals ACTION_DOWN and so is treated
                // as a press.
                val actionDown = extras.getInt(
                    "emergencyalertkey",
                    DEFAULT_ALERT_KEY
                )
                // While the application is not active the key event is only logged and dropped, so
                // no dismiss task is started.
                if (!SmartMsSDK.getInstance().isApplicationActive) {
                    LOGGER.w(
                        Pair.create("SendEmergencyAlertActivity", "onSosKeyListener"),
                        "EMERGENCY",
                        "Application is muted now, cannot perform this action"
                    )
                } else {
                    val emergencyConfig = viewModel.uiState

                    if (emergencyConfig is EmergencyCustomAlertState) {
                        onSosKeyPressed(actionDown)
                    } else if (emergencyConfig is EmergencyStandardAlertState) {
                        LOGGER.d(
                            Pair.create(
                                "SendEmergencyAlertActivity",
                                "startEmergencyAlertFromIntent"
                            ),
                            "EMERGENCY",
                            "Action up is received and mode is standard"
                        )
                    }
                }
            }
        } else {
            LOGGER.w(
                Pair.create("SendEmergencyAlertActivity", "handleExtraEmergencyAlert"),
                "EMERGENCY",
                "send emergency alert activity extras is null"
            )
        }
    }

    override fun onPause() {
        LOGGER.d(
            Pair.create("SendEmergencyAlertActivity", "onPause"),
            "EMERGENCY",
            "onPause() "
        )
        super.onPause()
    }

    override fun onStop() {
        enableProximitySensor(false)
        super.onStop()
    }

    override fun onMainEventReceived(`object`: MainEvent) {
    }

    /**
     * Clean up for the activity when it is finishing
     */
    override fun onDestroy() {
        LOGGER.d(
            Pair.create("SendEmergencyAlertActivity", "onDestroy"),
            "EMERGENCY",
            "onDestroy() "
        )
        proximitySensorManager = null
        cancelAutoAlert()
        val app = MainApplication.instance
        val currentActivity = app.currentActivity
        // The current activity is cleared only when it is still this instance, so a
        // screen that already replaced it is not unset.
        if (currentActivity != null && currentActivity === this) {
            app.setCurrentActivity(null)
        }
        super.onDestroy()
    }

    /**
     * Start or cancel the custom emergency alert following the SOS key action
     */
    internal fun onSosKeyPressed(key: Int) {
        val emergencyConfig = viewModel.uiState
        if (emergencyConfig !is EmergencyCustomAlertState) {
            LOGGER.d(
                Pair.create("SendEmergencyAlertActivity", "startCustomEmergencyAlert"),
                "EMERGENCY",
                "alertConfiguration is not custom"
            )
            return
        }
        LOGGER.d(
            Pair.create("SendEmergencyAlertActivity", "onSosKeyListener"),
            "EMERGENCY",
            "onSosKeyListener with key = $key"
        )
        val customDelay = emergencyConfig.customDelay
        when (key) {
            // The dismiss task runs in the application scope, which outlives this activity; it is
            // stopped only by the matching ACTION_UP, so a press without a release lets it run to
            // the end of customDelay. A second press cancels the earlier job before replacing
            // sosKeyJob.
            KeyEvent.ACTION_DOWN -> {
                sosKeyJob?.cancel()
                sosKeyJob = MainApplication.mMainApplicationCoroutineScope.launch(
                    context = Dispatchers.Main
                ) { emergencyDismissTask(customDelay) }
            }
            // Releasing the key before customDelay elapses cancels the dismiss task and hides the
            // sliding view; other actions are ignored.
            KeyEvent.ACTION_UP -> {
                sosKeyJob?.cancel()
                stopSliding()
            }
        }
    }

    /**
     * Enable or disable the proximity sensor depending on if it is supported
     *
     * @param enable boolean equal to true enables the proximity sensor if the device supports it,
     *     otherwise and when false the proximity sensor is disabled
     */
    private fun enableProximitySensor(enable: Boolean) {
        val shouldEnableProximitySensor = DeviceCompatibility.isNotUv350OrTelo()
        LOGGER.d(
            Pair.create("SendEmergencyAlertActivity", "enableProximitySensor"),
            "EMERGENCY",
            "enableProximitySensor value :$enable" + " shouldEnableProximitySensor = " + shouldEnableProximitySensor
        )
        // The sensor manager exists only when the screen was locked at onCreate and is cleared in
        // onDestroy, so on other launches every call just logs a warning.
        if (proximitySensorManager != null) {
            // On devices where isNotUv350OrTelo is false, an enable request also releases the wake
            // lock instead of acquiring it.
            if (enable && shouldEnableProximitySensor) {
                proximitySensorManager!!.setWakeLockHeld(
                    true,
                    true
                )
            } else {
                proximitySensorManager!!.setWakeLockHeld(
                    false,
                    false
                )
            }
        } else {
            LOGGER.w(
                Pair.create("SendEmergencyAlertActivity", "enableProximitySensor"),
                "EMERGENCY",
                "mProximitySensorManager is null "
            )
        }
    }

    /**
     * Start sliding animation on view locker if the status of the emergency is defined.
     * The animation duration depends on the status:
     * a- Default alert: no duration ;
     * b- Standard alert: the default standard delay if the current device has a specific
     *    behavior, else no duration ;
     * c- Custom alert: the custom delay.
     */
    private fun startSliding() {
        val emergencyAlertStatus = viewModel.uiState
        // A null state starts no animation and leaves the sliding view as it was.
        emergencyAlertStatus?.let {
            val isLongPressMode = (DeviceCompatibility.isBullittS60()
                    || DeviceCompatibility.isBullittS48c())
            val isCrosscallRugged = DeviceCompatibility.isCrosscallRugged()
            LOGGER.i(
                Pair.create("SendEmergencyAlertActivity", "startSliding"),
                "EMERGENCY",
                "startSliding for  emergencyAlertStatus = $emergencyAlertStatus"
            )
            val animationDuration: Long
            if (emergencyAlertStatus == DefaultEmergencyState.INSTANCE) {
                animationDuration = 0L
            } else if (it is EmergencyCustomAlertState) {
                animationDuration = it.customDelay
            } else if (it is EmergencyStandardAlertState) {
                if (isLongPressMode || isCrosscallRugged) {
                    // For example, a resource value of 5 seconds gives a duration of 5000 ms;
                    // customDelay, by contrast, is used as milliseconds without conversion.
                    animationDuration = TimeUnit.SECONDS.toMillis(
                        resources.getInteger(
                            R.integer.def_standard_emergency_alert_delay_in_second
                        ).toLong()
                    )
                } else {
                    animationDuration = 0L
                }
            } else {
                // The chain must cover every state type; a new state class reaching here crashes
                // the activity instead of being skipped.
                throw NoWhenBranchMatchedException()
            }

            findViewById<View>(R.id.sliding)!!.visibility = View.VISIBLE
            val slide = AnimationUtils.loadAnimation(
                this,
                R.anim.slide_left_alpha_anim
            )
            slide.duration = animationDuration
            // The task runs in lifecycleScope, so it is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch { emergencyAnimationTask(slide) }
        }
    }

    /**
     * Stop the sliding action that appears on the locker view
     */
    internal fun stopSliding() {
        LOGGER.i(
            Pair.create("SendEmergencyAlertActivity", "stopSliding"),
            "EMERGENCY",
            "Stop Animation"
        )
        val slidingView = findViewById<View>(R.id.sliding)
        // The visibility check makes the stop idempotent: an ACTION_UP with no running slide
        // changes nothing.
        if (slidingView.visibility == View.VISIBLE) {
            slidingView.clearAnimation()
            slidingView.visibility = View.GONE
        }
    }

    /**
     * Cancel the auto alert if it is running
     */
    internal fun cancelAutoAlert() {
        if (autoAlertJob != null) {
            LOGGER.d(
                Pair.create(
                    "SendEmergencyAlertActivity",
                    "cancelAutoAlertHandler"
                ), "EMERGENCY", "auto alert job is canceled"
            )
            autoAlertJob?.cancel()
            autoAlertJob = null
        }
    }


    /**
     * To finish the activity if it is not
     */
    fun finishIfAlive() {
        // Guards against a second finish when both a timeout and a user action try to close the
        // screen.
        if (!isFinishing && !isDestroyed) {
            finish()
        }
    }

    /**
     * To initialise and enable emergency views
     */
    fun initEmergencyMode() {
        initEmergencyViews()
    }

    /**
     * To disable the emergency views
     */
    fun disableViews() {
        disableEmergencyViews()
    }

    companion object {
        const val DEFAULT_ALERT_KEY = 0
    }
}
