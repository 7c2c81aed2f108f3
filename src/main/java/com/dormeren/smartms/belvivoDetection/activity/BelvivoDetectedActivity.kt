/*
 * The activity starts the belvivo alert, reads the pre-alarm period preference (15 when unset) and
 * registers itself as the timer observer through the PreAlarmTimerRegistrar view model. On each
 * tick it shows a countdown. Registration is repeated in onResume and undone in onStop, where a
 * notification is also posted. The view model's registered flag decides whether onStop must
 * unregister. The action button cancels the tagged notification and the detection before
 * finishing, while a stopped timer silences the ringtone and cancels the same notification.
 */
package com.dormeren.smartms.belvivoDetection.activity

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Pair
import androidx.lifecycle.ViewModelProvider
import app.databinding.ButtonRowBinding
import app.databinding.SettingsPageBinding
import com.dormeren.smartms.R
import app.dradaVo.PreAlarmTimerRegistrar
import app.notification.NotificationSpec
import app.util.AlertHelper
import app.util.AlertType
import app.util.CallAudioPlayer
import app.util.CommonUtil
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi
import com.dormeren.smartms.lib.core.util.timer.SmartMSTimerObserver
import preferences.PreferenceHelper
import kotlin.math.abs

/**
 * Screen shown while the belvivo pre-alarm runs; it observes the timer and closes when the
 * countdown reaches zero, the timer stops, or the user confirms.
 */
class BelvivoDetectedActivity : OpenIdActivity(), SmartMSTimerObserver {
    /**
     * Holds the full period until the first tick overwrites it. Zero is the value that makes
     * onTick finish the screen.
     */
    private var remainingSeconds = 0L
    /**
     * Pre-alarm length in seconds. onTick multiplies it by 1000 to compare it with the timer's
     * milliseconds.
     */
    private var preAlarmPeriod: Long = 0
    private lateinit var belvivoDetectedViewModel : PreAlarmTimerRegistrar
    lateinit var mBinding : ButtonRowBinding

    public override fun shouldApplyBottomPadding(): Boolean = false

    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        mBinding.root.setPadding(left, top, right, bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create("BelvivoDetectedActivity", "onCreate"),
            "SETTINGS|BELVIVO_DETECTION",
            "BelvivoDetected Activity Created"
        )
        mBinding = SettingsPageBinding(layoutInflater.inflate(R.layout.activity_belvivo_detected, null, false), null)
        setContentView(mBinding.getRoot())
        belvivoDetectedViewModel =
            ViewModelProvider(this)[PreAlarmTimerRegistrar::class.java]
        CommonUtil.keepActivityAwake(this, false)
        AlertHelper.getInstance(this).startAlert(AlertType.BelvivoDetectionAlert)
        preAlarmPeriod =
            PreferenceHelper.getPreferences(this).getLong("belvivo_detection_period_pre_alarm", 15L)
        // onResume registers again, so registration is restored whenever the screen returns after
        // onStop removed it.
        belvivoDetectedViewModel.register(this, this)
        remainingSeconds = preAlarmPeriod

        mBinding.actionButton.setOnClickListener {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel("BELVIVO_DETECTED", 39)
            STWBelvivoDetectionApi.cancelBelvivoDetection(this)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BelvivoDetectedActivity", "onResume"),
            "SETTINGS|BELVIVO_DETECTION",
            "BelvivoDetected Activity resumed"
        )
        belvivoDetectedViewModel.register(this, this)
    }

    override fun onStop() {
        super.onStop()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BelvivoDetectedActivity", "onStop"),
            "SETTINGS|BELVIVO_DETECTION",
            "BelvivoDetected Activity stopped"
        )
        // This runs on every stop, including the stop that follows finish() from the button, tick
        // or timer-stopped paths.
        NotificationSpec(this, 1).showNotification()
        // Unregisters only when a registration is recorded and then clears the flag, so a repeated
        // onStop makes no second unregister call.
        if (belvivoDetectedViewModel.registered) {
            STWBelvivoDetectionApi.unregisterPreAlarmTimerObserver(this)
            belvivoDetectedViewModel.registered = false
        }
    }

    override fun onTimerStarted() {

    }

    /**
     * The remaining seconds come from the distance between the timer's milliseconds and the
     * period, truncated to whole seconds. With a period of 15 and 12000 ms the result is |12000 −
     * 15000| / 1000 = 3, shown as "00:03". Any value within 999 ms of 15000 gives 0 and closes the
     * screen.
     */
    override fun onTick(millisecondsUntilFinished: Long) {
        // Seconds left until the pre-alarm period elapses
        remainingSeconds =
            abs(millisecondsUntilFinished - preAlarmPeriod * 1000L) / 1000L
        mBinding.titleText.text = DateUtils.formatElapsedTime(remainingSeconds)
        if (remainingSeconds == 0L) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BelvivoDetectedActivity", "onTick"),
                "SETTINGS|BELVIVO_DETECTION",
                "Timer finished !!"
            )
            finish()
        }
    }

    /**
     * The counter is zeroed only when no bundle is passed. The title is not redrawn and the screen
     * does not finish here, so closing happens in onTick or onTimerStopped.
     */
    override fun onTimerFinished(byUserAction: Bundle?) {
        if (byUserAction == null) {
            remainingSeconds = 0L
        }
    }

    override fun onTimerStopped() {
        val delegate = STWLoggerHelper.LOGGER
        delegate.i(
            Pair.create("BelvivoDetectedActivity", "onTimerStopped"),
            "SETTINGS|BELVIVO_DETECTION",
            "Timer Stopped !!"
        )
        // The ringtone from the shared CallAudioPlayer instance is stopped before the notification
        // is cancelled and the screen closes.
        CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("BELVIVO_DETECTED", 39)
        delegate.d(
            Pair.create("NewBelvivoDetectedNotification", "cancelNotification"),
            "NOTIFICATION",
            "Cancel Belvivo Detected Notification"
        )
        finish()
    }

}
