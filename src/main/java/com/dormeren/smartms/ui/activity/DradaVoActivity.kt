/*
 * Shows the screen for the current man-down state, read from STWValviRoManager, by swapping in a
 * triggered, sent-alert or canceled fragment each time refreshContent runs. onCreate starts the
 * alert, reads the detected angle from the launching intent and registers dradaVoListener;
 * onDestroy unregisters it and drops pending delayed tasks. onResume and onNewIntent rebuild the
 * fragment. onPause may post a notification that onResume cancels, and onStop releases the
 * proximity wake lock. The sent-alert and canceled states each schedule a delayed
 * ManDownDelayedTask, guarded by a handler field so that repeated refreshes post it only once.
 */
package com.dormeren.smartms.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import events.MainEvent
import app.settings.DradaVoCanceledFragment
import app.settings.DradaVoSentAlertFragment
import app.settings.DradaVoTriggeredFragment
import app.util.AlertHelper
import app.util.AlertType
import app.media.ProximityWakeLockManager as ProximitySensorManager
import app.dispatch6.ScreenHelper
import app.util.DeviceCompatibility
import app.callbacks.BackPressCallback as ManDownBackPressedCallback
import app.callbacks.DradaVoCleanupTask as ManDownDelayedTask
import app.callbacks.DradaVoAlertCallback as ManDownEventListener
import app.dradaVo.DradaVoUIState
import app.dradaVo.DradaVoViewModel
import app.notification5.DradaVoDetectedNotification
import app.channel.ValviRoSettings2 as LoneWorkerSettings
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Activity for the man down feature, displaying the Fragment that matches the man down current state.
 */
class DradaVoActivity : BaseActivity() {

    /**
     * Both delays come to 5000 ms; refreshContent uses them to schedule the delayed tasks, and
     * onDestroy only logs them.
     */
    companion object {
        @JvmField
        val sentAlertDelayMillis = TimeUnit.SECONDS.toMillis(5)
        @JvmField
        val cancelAlertDelayMillis = TimeUnit.SECONDS.toMillis(5)
    }

    lateinit var viewModel: DradaVoViewModel
    /**
     * Taken from the launching intent, and 0 when the extra is absent; it is passed into the
     * triggered and sent-alert fragment arguments and into the notification built in onPause.
     */
    var dradaVoDetectedAngle = 0
    var currentFragment: Fragment? = null
    /**
     * Null until refreshContent first reaches MAN_DOWN_SENT_ALERT; once set, it marks the task as
     * already posted, and nothing in this class sets it back to null.
     */
    @JvmField
    var sentAlertHandler: Handler? = null
    /**
     * Same rule as sentAlertHandler, for the MAN_DOWN_CANCELED state.
     */
    @JvmField
    var cancelAlertHandler: Handler? = null
    /**
     * Built from this activity; the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    val dradaVoListener = ManDownEventListener(this)
    /**
     * Constructed enabled; onCreate then sets isEnabled from the current state.
     */
    val backPressedCallback = ManDownBackPressedCallback(0, true)
    /**
     * Set in onCreate and cleared in onDestroy; while it is null, enableProximitySensor only logs
     * a warning.
     */
    var proximitySensorManager: ProximitySensorManager? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_man_down)

        // Scoped to this activity, so the same view model survives configuration changes; onPause
        // casts its state value.
        viewModel = ViewModelProvider(this).get(DradaVoViewModel::class.java)

        ScreenHelper.keepActivityAwake(this, false)

        // Passing this as the lifecycle owner removes the callback automatically when the activity
        // is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        proximitySensorManager = ProximitySensorManager(this)

        val state = STWValviRoManager.getInstance().currentDradaVoState
        LOGGER.d(
            Pair.create("DradaVoActivity", "onCreate"), "LONE_WORKER|MAN_DOWN",
            "state = $state"
        )

        // Evaluated only here, so a state change later handled by refreshContent does not toggle
        // it; in any state other than MAN_DOWN_TRIGGERED the callback is disabled.
        backPressedCallback.isEnabled = state == "MAN_DOWN_TRIGGERED"

        AlertHelper.getInstance(this).startAlert(AlertType.DradaVoAlert)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp)
        }
        if (intent != null) {
            dradaVoDetectedAngle = intent.getIntExtra("key_man_down_detected_angle", 0)
        }
        STWValviRoManager.getInstance().registerToDradaVoEvent(dradaVoListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        proximitySensorManager = null
        sentAlertHandler?.apply {
            // Passing null removes every pending post on this handler, so the delayed task cannot
            // fire after the activity is destroyed.
            removeCallbacksAndMessages(null)
            LOGGER.d(
                Pair.create("DradaVoActivity", "resetSentAlertHandler"),
                "LONE_WORKER|MAN_DOWN",
                " removeCallbacksAndMessages before the end of the $sentAlertDelayMillis millis sec delay"
            )
        }
        cancelAlertHandler?.apply {
            removeCallbacksAndMessages(null)
            LOGGER.d(
                Pair.create("DradaVoActivity", "resetCancelAlertHandler"),
                "LONE_WORKER|MAN_DOWN",
                "removeCallbacksAndMessages before the end of the $cancelAlertDelayMillis millis sec delay"
            )
        }
        STWValviRoManager.getInstance().unregisterDradaVoEvent(dradaVoListener)
    }

    override fun onMainEventReceived(event: MainEvent) {
        if (event == null) {
            LOGGER.w(
                Pair.create("DradaVoActivity", "onMessageEvent"),
                "LONE_WORKER|MAN_DOWN",
                "event is null, abort event received"
            )
            return
        }
        LOGGER.d(
            Pair.create("DradaVoActivity", "onMessageEvent"),
            "LONE_WORKER|MAN_DOWN", "event received with action = ${event.action}"
        )
        // Any of the four listed actions ends the activity and removes its task, 2003 rebuilds the
        // fragment, and all other actions are ignored.
        when (event.action) {
            2002, 2001,
            2073, 2074 -> finishAndRemoveTask()
            2003 -> refreshContent()
            else -> {}
        }
    }

    override fun getActivityType(): Int = 53

    override fun sidePaddingViews(): List<View> {
        // The !! throws if the layout has no toolbar view; the caller gets a read-only
        // single-element list.
        return Collections.unmodifiableList<View>(ArrayList(listOf<View>(findViewById(R.id.toolbar)!!)))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The state is only logged here; refreshContent reads it again when it chooses the
        // fragment.
        val state = STWValviRoManager.getInstance().currentDradaVoState
        LOGGER.d(
            Pair.create("DradaVoActivity", "onNewIntent"),
            "LONE_WORKER|MAN_DOWN",
            "state = $state"
        )
        if (intent != null) {
            dradaVoDetectedAngle = intent.getIntExtra("key_man_down_detected_angle", 0)
        }
        LOGGER.d(Pair.create("DradaVoActivity", "initData"), "LONE_WORKER|MAN_DOWN", "initData")
        refreshContent()
    }

    override fun onPause() {
        super.onPause()
        LOGGER.d(
            Pair.create("DradaVoActivity", "onPause"), "LONE_WORKER|MAN_DOWN",
            "Man Down Detected Activity is on pause"
        )
        val state = STWValviRoManager.getInstance().currentDradaVoState
        // The casts assume the view model state already holds a DradaVoUIState. If it is null or
        // another type when the activity pauses, an exception is thrown.
        val isValviRoAllowed = (viewModel.state.value as DradaVoUIState).isValviRoProtectionAllowed
        val isDradaVoDetectionAllowed = (viewModel.state.value as DradaVoUIState).isDradaVoDetectionAllowed
        val isValviRoEnabled = LoneWorkerSettings.isEnabled()
        // All three flags must be true. For example, allowed and detection true but the setting
        // disabled gives false, so no notification is shown.
        val isValviRoValidated = isValviRoAllowed && isValviRoEnabled && isDradaVoDetectionAllowed
        LOGGER.d(
            Pair.create("DradaVoActivity", "refreshContent"), "LONE_WORKER|MAN_DOWN",
            "isValviRoAllowed = $isValviRoAllowed, " +
                    "isDradaVoDetectionAllowed = $isDradaVoDetectionAllowed, " +
                    "isValviRoEnabled = $isValviRoEnabled"
        )
        if (isValviRoValidated) {
            // Even when validated, no notification is shown once the state is canceled or the
            // alert is stopped.
            if (state != "MAN_DOWN_CANCELED" && state != "MAN_DOWN_STOP_ALERT") DradaVoDetectedNotification(
                this,
                dradaVoDetectedAngle
            ).showNotification()
        }
    }

    override fun onStop() {
        LOGGER.d(
            Pair.create("DradaVoActivity", "onStop"), "LONE_WORKER|MAN_DOWN",
            "Man Down Detected Activity is on stop"
        )
        // Releases the wake lock whenever the activity leaves the screen; onResume decides again
        // whether to acquire it.
        enableProximitySensor(false)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        LOGGER.d(Pair.create("DradaVoActivity", "initData"), "LONE_WORKER|MAN_DOWN", "initData")
        refreshContent()
        // Clears the notification that onPause may have posted, since the screen is visible again.
        DradaVoDetectedNotification.cancelDradaVoNotification(this)
        val state = STWValviRoManager.getInstance().currentDradaVoState
        // For example, MAN_DOWN_CANCELED gives false, so the wake lock is released even if it was
        // held before.
        val shouldEnableProximitySensor = state == "MAN_DOWN_TRIGGERED" || state == "MAN_DOWN_SENT_ALERT"
        enableProximitySensor(shouldEnableProximitySensor)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        currentFragment?.apply {
            onConfigurationChanged(newConfig)
        }
    }

    fun enableProximitySensor(value: Boolean) {
        val shouldEnableProximitySensor = DeviceCompatibility.isProximitySensorEnabled()
        LOGGER.d(
            Pair.create("DradaVoActivity", "enableProximitySensor"),
            "EMERGENCY",
            "enableProximitySensor value :" + value + " shouldEnableProximitySensor = " + shouldEnableProximitySensor
        )
        val proximitySensorMgr: ProximitySensorManager? = proximitySensorManager
        proximitySensorMgr?.apply {
            // Acquiring needs both the caller's request and device support; in every other
            // combination both flags are passed as false.
            if (value && shouldEnableProximitySensor)
                setProximityWakeLock(true, true)
            else
                setProximityWakeLock(false, false)
        } ?: LOGGER.w(
            Pair.create("DradaVoActivity", "enableProximitySensor"),
            "LONE_WORKER|MAN_DOWN", "mProximitySensorManager is null "
        )
    }

    fun refreshContent() {
        val state = STWValviRoManager.getInstance().currentDradaVoState
        LOGGER.d(
            Pair.create("DradaVoActivity", "refreshContent"),
            "LONE_WORKER|MAN_DOWN", "state = $state"
        )
        // Any other state leaves currentFragment unchanged, so the previous fragment is committed
        // again below; if none was ever set, nothing is committed.
        when (state) {
            "MAN_DOWN_TRIGGERED" -> {
                currentFragment =
                    DradaVoTriggeredFragment().apply {
                        arguments = Bundle().apply { putInt("key_man_down_detected_angle", dradaVoDetectedAngle) }
                    }
            }
            "MAN_DOWN_SENT_ALERT" -> {
                currentFragment =
                    DradaVoSentAlertFragment().apply {
                        arguments = Bundle().apply { putInt("key_man_down_detected_angle", dradaVoDetectedAngle) }
                    }
                if (sentAlertHandler == null) {
                    // Handler() binds to the calling thread's Looper, so the task runs on the main
                    // thread when posted from lifecycle callbacks.
                    sentAlertHandler = Handler().apply {
                        // This branch passes 0 to the task and the canceled branch passes 1.
                        postDelayed(ManDownDelayedTask(this@DradaVoActivity, 0), sentAlertDelayMillis)
                    }
                }
            }
            "MAN_DOWN_CANCELED" -> {
                currentFragment = DradaVoCanceledFragment()
                if (cancelAlertHandler == null) {
                    cancelAlertHandler =
                        Handler().apply {
                            postDelayed(ManDownDelayedTask(this@DradaVoActivity, 1), cancelAlertDelayMillis)
                        }
                }
            }
            else -> Unit
        }
        // A new fragment instance is created on every refresh, so replace discards any state held
        // by the previous one.
        currentFragment?.let {
            with(supportFragmentManager.beginTransaction()) {
                replace(R.id.fragment_container, it, null)
                // commitAllowingStateLoss lets the replace go through even after the activity
                // state has been saved, for example on an event arriving while paused, at the risk
                // of the change being lost on restore.
                commitAllowingStateLoss()
            }
        }
    }
}
