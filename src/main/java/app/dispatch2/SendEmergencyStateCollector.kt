package app.dispatch2

import android.util.Pair
import app.emergency.state.DefaultEmergencyState
import app.emergency.state.EmergencyCustomAlertState
import app.emergency.state.EmergencyStandardAlertState
import app.emergency.state.EmergencyState
import app.media.CommonLocationUtil
import app.util.DeviceCompatibility
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import logging.LogHelper

/**
 * Applies each emergency state to SendEmergencyAlertActivity: an ongoing alert cancels the auto alert,
 * the OFF state closes the screen, standard and custom states set it up. (Kind 1 of UiStateCollector.)
 */
class SendEmergencyStateCollector(@JvmField val target: SendEmergencyAlertActivity) : FlowCollector<EmergencyState?> {

    override suspend fun emit(value: EmergencyState?) {
        val state = value
        if (state != null) {
            val activity = target
            STWLoggerHelper.LOGGER.i(
                Pair.create("SendEmergencyAlertActivity", "buildEmergencyButton"),
                "EMERGENCY",
                "init build emergency send view"
            )
            when {
                // Branch order matters: any non-zero emergencyState cancels the auto alert
                // and stops here, so the default, standard and custom checks below only
                // run when emergencyState is 0.
                state.emergencyState != 0 -> activity.cancelAutoAlert()
                state == DefaultEmergencyState.INSTANCE -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("SendEmergencyAlertActivity", "buildEmergencyButton"),
                        "EMERGENCY",
                        "close SendEmergencyAlert activity because mode is OFF"
                    )
                    activity.disableEmergencyViews()
                    activity.cancelAutoAlert()
                }
                state is EmergencyStandardAlertState -> {
                    val isCatS60 = DeviceCompatibility.isBullittS60() ||
                        DeviceCompatibility.isBullittS48c()
                    val isCrossCall = DeviceCompatibility.isCrosscallRugged()
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("SendEmergencyAlertActivity", "buildEmergencyButton"),
                        "EMERGENCY",
                        "Display Send Emergency Activity for STANDARD mode - isCatS60 = " +
                            "$isCatS60 - isCrossCall = $isCrossCall"
                    )
                    // Only these device families use the key-driven flow; on any other
                    // device a standard-mode state closes the activity.
                    if (isCatS60 || isCrossCall) {
                        val key = activity.emergencyAlertKey
                        // A key of -1 means no key was recorded, and the activity is
                        // simply closed.
                        if (key != -1) {
                            LogHelper.logValue(
                                "Event key = ",
                                key,
                                STWLoggerHelper.LOGGER,
                                Pair.create(
                                    "SendEmergencyAlertActivity",
                                    "handleEmergencyStandardForCustomDevices"
                                ),
                                "EMERGENCY"
                            )
                            // Key 0 with location enabled starts the timed standard alert;
                            // any other recorded key is handled as a release, which stops
                            // the sliding animation and closes the screen.
                            if (key == 0 &&
                                CommonLocationUtil.isLocationEnabled(activity)
                            ) {
                                activity.initEmergencyViews()
                                // The timeout resource is in seconds; a value of 5 gives a
                                // delay of 5000 ms.
                                val delay = TimeUnit.SECONDS.toMillis(
                                    activity.resources
                                        .getInteger(R.integer.cat_emergency_timeout)
                                        .toLong()
                                )
                                STWLoggerHelper.LOGGER.d(
                                    Pair.create(
                                        "SendEmergencyAlertActivity",
                                        "handleEmergencyStandardForCustomDevices"
                                    ),
                                    "EMERGENCY",
                                    "Event down is received "
                                )
                                // The task runs on the application-wide scope on the main
                                // thread, so it is not cancelled when this collection or
                                // the activity ends.
                                MainApplication.mMainApplicationCoroutineScope.launch(
                                    Dispatchers.Main
                                ) { activity.startEmergencyStandardTask(delay) }
                            } else {
                                STWLoggerHelper.LOGGER.d(
                                    Pair.create(
                                        "SendEmergencyAlertActivity",
                                        "handleEmergencyStandardForCustomDevices"
                                    ),
                                    "EMERGENCY",
                                    "Event UP is received, Stop before the configured " +
                                        "timeout, stop animation, cancel handler and " +
                                        "finish activity"
                                )
                                STWLoggerHelper.LOGGER.d(
                                    Pair.create(
                                        "SendEmergencyAlertActivity",
                                        "startEmergencyStandardForCustomDevices"
                                    ),
                                    "EMERGENCY",
                                    "init start emergency standard for custom devices, " +
                                        "stop the sliding animation and display the " +
                                        "emergency options"
                                )
                                activity.stopSliding()
                                activity.finishIfAlive()
                            }
                        } else {
                            activity.finishIfAlive()
                        }
                    } else {
                        activity.finishIfAlive()
                    }
                }
                state is EmergencyCustomAlertState -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("SendEmergencyAlertActivity", "buildEmergencyButton"),
                        "EMERGENCY",
                        "Display Send Emergency Activity for CUSTOM mode"
                    )
                    // In custom mode the stored key is replayed only when the screen was
                    // opened from a notification.
                    if (activity.launchedFromNotification) {
                        activity.onSosKeyPressed(activity.emergencyAlertKey)
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
