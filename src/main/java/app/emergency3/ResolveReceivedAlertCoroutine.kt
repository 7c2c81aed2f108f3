/*
 * Reads one message by id. If it is an emergency message, it fills the view model's uiState with
 * the sender number, thread and message ids, and a title and text chosen by emergency level, then
 * publishes that state to mutableUiState. A null value in mutableUiState marks the failure cases:
 * no sender number, or no emergency message. After the first publish, run keeps suspending while
 * it collects a contact lookup flow that adds the sender photo. It therefore returns only when
 * that flow ends or the caller's scope is cancelled.
 */
package app.emergency3

import android.content.Context
import android.util.Pair
import androidx.annotation.WorkerThread
import app.util.BitmapUtil
import app.util.StringUtils
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage
import kotlinx.coroutines.flow.update

/**
 * Loads a received emergency alert message into the view model's UI state (the loader that
 * ReceiveEmergencyAlertActivity.initResolver starts in its lifecycle scope).
 */
internal class ResolveReceivedAlertCoroutine(
    private val context: Context,
    private val messageId: String,
    private val viewModel: ReceiveEmergencyViewModel,
) {

    /**
     * @suppress
     */
    @WorkerThread
    suspend fun run() {
        STWMessagesApi.getMessageByMessageId(
            context, messageId.toInt()
        ).let { message ->
            if (message is STWEmergencyMgmMessage) {
                val phoneNumber = message.senderPhoneNumber
                if (StringUtils.isEmpty(phoneNumber)) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("ReceiveEmergencyViewModel", "initResolver"),
                        "EMERGENCY",
                        "phoneNumber for messageId : $messageId is null!"
                    )
                    // Null is published, and the method returns before any other field of uiState
                    // is touched.
                    viewModel.mutableUiState.value = null
                    return
                }

                // These fields are written on a copy of uiState, and the flow only receives it at
                // the update below.
                viewModel.uiState = viewModel.uiState.copy()
                viewModel.uiState.apply {
                    alerterName = phoneNumber
                    threadId = message.threadId
                    this.messageId = message.messageId
                }

                // Levels 2 and 3 set fixed custom strings. Level 1 sets strings only for subtypes
                // 2 and 3. Level 4 sets a title by subtype and may override it from the body. Any
                // other level leaves the fields as they were in the copied state.
                when (message.emergencyLevel) {
                    1 -> {
                        if (message.emergencySubType == 2) {
                            viewModel.uiState.alertType =
                                context.getString(R.string.alert_emergency_levelAutomatic_breathalyzer_title)
                            viewModel.uiState.alertMessage =
                                context.getString(R.string.alert_emergency_levelAutomatic_breathalyzer_message)
                            viewModel.uiState.isDradaVo = false
                        } else if (message.emergencySubType == 3) {
                            viewModel.uiState.alertType =
                                context.getString(R.string.alert_emergency_levelAutomatic_dradaVo_title)
                            // The message's tiltAngle is formatted into the text resource.
                            viewModel.uiState.alertMessage =
                                context.getString(
                                    R.string.alert_emergency_levelAutomatic_dradaVo_message,
                                    message.tiltAngle
                                )
                            // isDradaVo is set only here and in the subtype 2 branch above. Other
                            // cases keep the value carried over in the copied state.
                            viewModel.uiState.isDradaVo = true
                        }
                    }

                    2 -> {
                        viewModel.uiState.alertType =
                            context.getString(R.string.alert_emergency_customLevel_1_title)
                        viewModel.uiState.alertMessage =
                            context.getString(R.string.alert_emergency_customLevel_1_message)
                    }

                    3 -> {
                        viewModel.uiState.alertType =
                            context.getString(R.string.alert_emergency_customLevel_2_title)
                        viewModel.uiState.alertMessage =
                            context.getString(R.string.alert_emergency_customLevel_2_message)
                    }

                    4 -> {
                        if (message.emergencySubType == 2) {
                            viewModel.uiState.alertType =
                                context.getString(R.string.alert_emergency_levelAutomatic_breathalyzer_title)
                        } else if (message.emergencySubType == 3) {
                            viewModel.uiState.alertType =
                                context.getString(R.string.alert_emergency_levelAutomatic_dradaVo_title)
                        }

                        // The alert type is the last non-empty "-" separated part of the body
                        val body = message.body
                        if (!StringUtils.isEmpty(body)) {
                            val splitRegex = Regex("-")
                            val components =
                                body?.split(splitRegex)?.dropLastWhile { it.isEmpty() }?.toTypedArray()

                            // dropLastWhile removes trailing empty parts. For example, "x-y-"
                            // splits to ["x","y",""], which becomes ["x","y"], so the type is "y".
                            // For "--" every part is empty, the array ends up empty, and the
                            // subtype title stays.
                            if (components != null && components.isNotEmpty() && !StringUtils.isEmpty(components[components.size - 1])) {
                                viewModel.uiState.alertType = components[components.size - 1]

                            }
                        }

                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ReceiveEmergencyViewModel", "initResolver"),
                            "EMERGENCY",
                            "mAlertType = " + viewModel.uiState.alertType
                        )
                    }
                }

                // uiState is swapped for a fresh copy, and that instance is the one the flow
                // receives. The photo step below builds another copy instead of editing this one.
                viewModel.uiState = viewModel.uiState.copy()

                viewModel.mutableUiState.update {
                    viewModel.uiState
                }

                // This repeats the earlier empty check with Kotlin's null check, which lets
                // phoneNumber be used as non-null in the lookup call below.
                if (phoneNumber.isNullOrEmpty()) return

                // A null flow means no lookup is made and the photo stays unset. Each emission
                // sets alerterPhoto and publishes a copy of uiState for as long as the caller's scope is
                // active; without a contact (or its photo) it is null and the screen shows the
                // default subscriber picture.
                STWContactApi.getContactByInternationalPhoneNumberAsFlow(
                    MainApplication.context,
                    phoneNumber
                )?.collect { stwContact ->
                    val photo = stwContact?.photoUri?.let { BitmapUtil.loadBitmapFromUri(context, it) }
                    // Only the photo changes. The other fields come from the state already
                    // published.
                    viewModel.uiState = viewModel.uiState.copy(alerterPhoto = photo)
                    viewModel.mutableUiState.update {
                        viewModel.uiState
                    }
                }
            } else {
                // This branch covers any other message type, or no message at all. Both publish
                // null.
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ReceiveEmergencyViewModel", "initReceiveEmergencyAlert"),
                    "EMERGENCY",
                    "message is empty!"
                )
                viewModel.mutableUiState.value = null
                return
            }

        }
    }
}
