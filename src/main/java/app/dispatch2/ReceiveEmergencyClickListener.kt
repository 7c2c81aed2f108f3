/*
 * Runs one action of an emergency alert screen, chosen by the button index it was built with.
 * Index 0 starts a call to the selected contact, 1 opens the emergency conversation, 2 closes the
 * alert, and any other index loads the conversation's contacts. Every branch logs the click first.
 * The action runs only if `acknowledgeEmergency` returns true, so a failed acknowledgement leaves
 * the alert in place.
 */
package app.dispatch2

import android.util.Pair
import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.emergency3.ContactsInConversationLoader
import app.util.IntentUtil2
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import kotlinx.coroutines.CoroutineScope

/** Click handler shared by the emergency alert buttons; [buttonIndex] selects the action. */
class ReceiveEmergencyClickListener(
    val activity: ReceiveEmergencyAlertActivity,
    val buttonIndex: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (buttonIndex) {
            0 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ReceiveEmergencyAlertActivity", "initEvent"),
                    "EMERGENCY",
                    "call button clicked"
                )
                // This flag is cleared before the acknowledgement is attempted, so it stays false
                // even if the acknowledgement fails.
                activity.finishOnAcknowledge = false
                if (activity.receiveEmergencyViewModel.acknowledgeEmergency(activity)) {
                    val contact: STWSingleContact? = activity.receiveEmergencyViewModel.selectedContact
                    // A missing contact skips the call, but the notification is still cancelled
                    // below.
                    if (contact != null) activity.receiveEmergencyViewModel.startFreeCall(
                        activity,
                        contact
                    )
                    // Cancels with false, while the other branches pass true.
                    activity.cancelNotification(false)
                }
            }
            1 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ReceiveEmergencyAlertActivity", "initEvent"), "EMERGENCY",
                    "go to conversation button clicked"
                )
                if (activity.receiveEmergencyViewModel.acknowledgeEmergency(activity)) {
                    val threadId = activity.receiveEmergencyViewModel.uiState.threadId
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ReceiveEmergencyAlertActivity", "initEvent"),
                        "EMERGENCY",
                        "emergency thread id : " + threadId
                    )
                    // A null thread id means no navigation, yet the notification is still
                    // cancelled with true.
                    if (threadId != null) IntentUtil2.openConversation(
                        activity,
                        threadId.toString(),
                        false
                    )
                    activity.cancelNotification(true)
                }
            }
            2 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ReceiveEmergencyAlertActivity", "initEvent"), "EMERGENCY",
                    "close receive emergency alert button clicked"
                )
                if (activity.receiveEmergencyViewModel.acknowledgeEmergency(activity)) activity.cancelNotification(
                    true
                )
            }
            else -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ReceiveEmergencyAlertActivity", "initEvent"),
                    "EMERGENCY",
                    "go to where are you map button clicked"
                )
                // The load is a suspending call, so it runs in the view model's scope rather than
                // on the click. The `AlertNotificationCancelTask` is handed to the loader instead
                // of cancelling the notification here.
                if (activity.receiveEmergencyViewModel.acknowledgeEmergency(activity)) activity.receiveEmergencyViewModel.viewModelScope.launch {
                    ContactsInConversationLoader(
                        activity.receiveEmergencyViewModel,
                        activity,
                        AlertNotificationCancelTask(activity)
                    ).load()
                }
            }
        }
    }
}
