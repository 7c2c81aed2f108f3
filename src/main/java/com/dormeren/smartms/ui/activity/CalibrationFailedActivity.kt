/*
 * Runs the screen shown after a calibration failure. onCreate gets the view model, creates the
 * proximity wake lock and starts the CalibrationFailed alert. Tapping the bottom sheet stops the
 * sound, asks STWValviRoManager to recalibrate and closes the screen. onResume cancels the
 * "MAN_DOWN_CALIBRATION" notification and takes the wake lock, and onStop releases it. The
 * recalibrationRequested flag links onClick to onPause, which posts a notification only when no
 * recalibration was requested and the view model's state and settings allow it.
 */
package com.dormeren.smartms.ui.activity

import app.callbacks.ValviRoStartListener
import app.channel.ValviRoSettings2
import events.MainEvent
import app.dradaVo.CalibrationFailedViewModel
import app.dradaVo.CalibrationFailedUIState
import app.notification.NotificationSpec
import app.util.AlertHelper
import app.util.AlertType
import app.util.CommonUtil
import app.util.DeviceCompatibility
import app.util.ProximityWakeLock
import alarm.audio.DradaVoAudioPlayer
import android.app.NotificationManager
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager

class CalibrationFailedActivity : BaseActivity(), View.OnClickListener {

    lateinit var viewModel: CalibrationFailedViewModel

    /**
     * Set only in onClick and never reset, so once it is true every later onPause skips the
     * notification.
     */
    private var recalibrationRequested = false

    private var proximitySensorManager: ProximityWakeLock? = null

    /**
     * The top inset goes only to the label layout and the bottom inset only to the bottom sheet,
     * so only the sheet is lifted off the bottom edge.
     */
    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<View>(R.id.label_layout)!!.setPadding(left, top, right, 0)
        findViewById<View>(R.id.bottom_sheet)!!.setPadding(left, 0, right, bottom)
    }

    /**
     * Disable proximity sensor if shouldEnableProximitySensor = false
     *
     * @param enableProximitySensor = true in case of enabling Proximity Sensor
     */
    private fun setProximitySensorEnabled(enableProximitySensor: Boolean) {
        // The lock is held only when it is requested and this device check passes; any other call
        // releases it, so on devices that fail the check it is never held.
        val shouldEnableProximitySensor = DeviceCompatibility.isNotUv350OrTelo()
        STWLoggerHelper.LOGGER.d(
            Pair.create("CalibrationFailedActivity", "enableProximitySensor"), "EMERGENCY",
            "enableProximitySensor value :$enableProximitySensor shouldEnableProximitySensor = $shouldEnableProximitySensor"
        )

        // The elvis branch logs when the safe call yields null, as it does when
        // proximitySensorManager is unset.
        proximitySensorManager?.setWakeLockHeld(enableProximitySensor && shouldEnableProximitySensor, enableProximitySensor && shouldEnableProximitySensor)
            ?: STWLoggerHelper.LOGGER.w(
                Pair.create("CalibrationFailedActivity", "enableProximitySensor"), "LONE_WORKER|MAN_DOWN",
                "mProximitySensorManager is null "
            )
    }

    override fun onClick(v: View) {
        if (v.id == R.id.bottom_sheet) {
            //set flag to true to indicate that recalibration is requested
            //checked in onPause before showing the man down alert
            recalibrationRequested = true
            DradaVoAudioPlayer.getInstance().stopSound(this@CalibrationFailedActivity)
            STWValviRoManager.getInstance().recalibrate(this, ValviRoStartListener())
            // finish() leads to onPause, and because the flag is already set, that onPause skips
            // the notification.
            finish()
        }
    }

    override fun onCreate(intent: Bundle?) {
        super.onCreate(intent)
        setContentView(R.layout.calibration_result_activity)

        STWLoggerHelper.LOGGER.d(
            Pair.create("CalibrationFailedActivity", "onCreate"), "LONE_WORKER|MAN_DOWN",
            "Calibration failure screen displayed "
        )
        viewModel = ViewModelProvider(this)[CalibrationFailedViewModel::class.java]
        proximitySensorManager = ProximityWakeLock(this@CalibrationFailedActivity)
        CommonUtil.keepActivityAwake(this, false)
        AlertHelper.getInstance(this).startAlert(AlertType.CalibrationFailed)

        findViewById<LinearLayout>(R.id.bottom_sheet)!!.setOnClickListener(this)
    }

    override fun onStop() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("CalibrationFailedActivity", "onStop"), "LONE_WORKER|MAN_DOWN",
            "Calibration Failed screen stopped"
        )
        setProximitySensorEnabled(false)
        super.onStop()
    }

    override fun onResume() {
        val manager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The tag and id must match the ones used when the notification was posted, or cancel has
        // no effect.
        manager.cancel("MAN_DOWN_CALIBRATION", 25)
        setProximitySensorEnabled(true)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // This cast, and the one below, require the state to already hold a
        // CalibrationFailedUIState; a null value throws here.
        val valviRoFeatureAllowed = (viewModel.state.value as CalibrationFailedUIState).isValviRoProtectionAllowed
        if (!valviRoFeatureAllowed) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("CalibrationFailedActivity", "startValviRo"),
                "LONE_WORKER",
                "ignore start ValviRo service, because valviRo feature is not Allowed"
            )
            return
        }

        if (!ValviRoSettings2.isEnabled()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("CalibrationFailedActivity", "startValviRo"),
                "LONE_WORKER",
                "ignore start ValviRo service, because valviRo feature is not enabled from settings"
            )
            return
        }

        val isAllowedDradaVo = (viewModel.state.value as CalibrationFailedUIState).isDradaVoDetectionAllowed
        // Leaving through the bottom sheet gives false whatever the permission; leaving any other
        // way with detection allowed posts the notification.
        val shouldAlertForDradaVo = !recalibrationRequested && isAllowedDradaVo
        if (shouldAlertForDradaVo) {
            NotificationSpec(this@CalibrationFailedActivity, 2).showNotification()
        }
    }

    override fun onMainEventReceived(event: MainEvent) {
        if (event == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("CalibrationFailedActivity", "onMessageEvent"), "LONE_WORKER|MAN_DOWN",
                "event is null, abort event received"
            )
            return
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("CalibrationFailedActivity", "onMessageEvent"), "LONE_WORKER|MAN_DOWN",
            "event received with action = ${event.action}"
        )
        // Only action 2001 closes the screen; other events are only logged.
        if (event.action == 2001) {
            finish()
        }
    }

    override fun getActivityType(): Int {
        return 55
    }

    /**
     * Returns false; the bottom inset is given to the sheet in applyEdgePadding instead.
     */
    override fun shouldApplyBottomPadding(): Boolean {
        return false
    }

}
