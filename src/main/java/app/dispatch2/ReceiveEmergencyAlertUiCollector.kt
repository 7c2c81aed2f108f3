package app.dispatch2

import android.util.Pair
import app.emergency.state.EmergencyReceivedAlert
import com.dormeren.smartms.R
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows each received-alert UI state on ReceiveEmergencyAlertActivity (alerter name, title, message,
 * picture); a null state closes the screen. (Kind 0 of UiStateCollector.)
 */
class ReceiveEmergencyAlertUiCollector(@JvmField val target: ReceiveEmergencyAlertActivity) : FlowCollector<EmergencyReceivedAlert?> {

    override suspend fun emit(value: EmergencyReceivedAlert?) {
        val state = value
        val activity = target
        // A null alert means there is nothing to show, so the screen is closed.
        if (state == null) {
            activity.finish()
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ReceiveEmergencyAlertActivity", "initData"),
                "EMERGENCY",
                "init receive emergency alert activity initData"
            )
            val vm = activity.receiveEmergencyViewModel
            val uiState = vm.uiState
            STWLoggerHelper.LOGGER.d(
                Pair.create("ReceiveEmergencyAlertActivity", "initData"),
                "EMERGENCY",
                "receive emergency alert activity ui state : $uiState"
            )

            val b = activity.binding
            // A missing alerter name is shown as empty text.
            val title = uiState.alerterName ?: ""
            b.mapPlaceLayout.text = title

            if (uiState.isDradaVo) {
                activity.binding.parentLayout.textSize = 20.0f
            }
            val alertType = uiState.alertType
            // A null or empty alert type falls back to the default title string.
            if (alertType.isNullOrEmpty()) {
                activity.binding.parentLayout.setText(R.string.emergency_alert_title)
            } else {
                activity.binding.parentLayout.text = alertType
            }
            val msg = uiState.alertMessage
            // The message view is left as is when the message is null or empty.
            if (!msg.isNullOrEmpty()) {
                activity.binding.dividerNearby.text = msg
            }

            val pic = uiState.alerterPhoto
            // Without a photo the default subscriber picture is used.
            if (pic == null) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ReceiveEmergencyAlertActivity", "initData"),
                    "EMERGENCY",
                    "alert contact is null, set then default contact picture"
                )
                activity.binding.progressBar.setImageResource(R.drawable.talker_subscriber_default)
            } else {
                activity.binding.progressBar.setImageBitmap(pic)
            }
        }
    }
}
