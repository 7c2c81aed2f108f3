/*
 * Routes callbacks from several interfaces (event listener, fallback log printer, activity-result
 * callback, value consumer and meeting room listener) to one untyped target object. Each method
 * casts the target to the concrete class it expects, so the caller must pair each adapter instance
 * with the right target. onActivityResult and onEvent also branch on kind. Events, permission
 * results and UI callbacks flow in, and each branch forwards them to the target's own methods or
 * state holders. The class holds no state of its own beyond the two constructor values.
 */
package app.callback

import logging.LogHelper
import android.content.Context
import android.util.Pair
import android.widget.CompoundButton
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWFallbackLogger
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageReceived
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.logger.FallbackLogPrinter
import com.dormeren.smartms.lib.logger.LogLevel
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import com.dormeren.smartms.messaging.util.AttachmentUtilKtImpl
import com.dormeren.smartms.probetest.ui.activity.ProbeTestActivity
import com.google.android.material.tabs.TabLayout
import com.dormeren.smartms.ui.activity.ContactFilterActivity
import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity
import com.dormeren.smartms.ui.activity.OperationalStatusActivity
import com.dormeren.smartms.ui.activity.SettingActivity
import consumers.ValueConsumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.emergency3.ReceiveEmergencyViewModel
import java.util.Objects
import java.util.concurrent.atomic.AtomicLong
import media.MeetingRoomListener
import app.messaging2.ConversationActionHandler
import permissions.PermissionHandler
import app.notification4.MessageFetcher
import androidx.activity.result.ActivityResultCallback
import app.callbacks.MediaUriInitTask
import app.callbacks.NotificationPopupCallback
import app.util.StringUtils
import app.callbacks.BaseLoginActivity
import app.dispatch3.ErrorState2
import app.dispatch3.StepSuccess
import app.dispatch3.MdmActivationViewModel
import app.dispatch3.updateUserOperationalStatus

/**
 * Shared callback implementation; [kind] selects which behaviour runs against [target].
 */
class SwitchCallbackAdapter(val target: Any, val kind: Int) :
    STWEventListener<STWEvent>,
    FallbackLogPrinter,
    MeetingRoomListener,
    ActivityResultCallback<Any>,
    ValueConsumer {

    /**
     * Stores the given value into the target counter. This method ignores kind, and both casts
     * throw ClassCastException if the value is not a Long or the target is not an AtomicLong. For
     * example, setCounter(5L) leaves the target holding 5.
     */
    override fun setCounter(counter: Any) {
        // The local shadows the parameter, so the rest of the method sees only the Long.
        val counter = counter as Long
        val atomicLong: AtomicLong = target as AtomicLong
        atomicLong.set(counter)
    }

    /**
     * [kind] picks which callee handles the permission or activity result. Each branch casts both
     * [target] and [result] to its own types, so an unmatched kind throws ClassCastException.
     */
    override fun onActivityResult(result: Any) {
        // The property is read once into a local, and each branch casts that same value to its own
        // type.
        val target = this.target
        when (kind) {
            // Nothing to do for this result.
            10 -> Unit

            // In this branch the result is a single Boolean grant flag, and the target must be the
            // media preview screen.
            16 -> {
                val permission = result as Boolean
                val activity = target as MediaUriPreviewActivity
                if (permission) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("MediaUriPreviewActivity", "onRequestPermissionsResult"),
                        "MESSAGE",
                        "Read external storage permission granted for share"
                    )
                    // Shared media is reloaded only for share intents. The setup steps run in this
                    // order because later steps read the shared media and UI set up by earlier
                    // ones.
                    if ("android.intent.action.SEND" == activity.intent.action) {
                        // MediaUriInitTask kind 0 is the screen's shared-uri setup in this order.
                        MediaUriInitTask(activity, 0).invoke()
                    }
                } else {
                    // On denial, the required media permissions are checked again. The two
                    // callbacks are MediaUriInitTask kinds 1 (mark ready) and 2 (finish).
                    val requiredMediaPermissions = AttachmentUtilKtImpl.getRequiredMediaPermissions()
                    // The helper is given the activity and the permission list, and it decides
                    // which of the two callbacks runs. This branch invokes neither callback
                    // itself.
                    AttachmentUtilKt.handleForRequestPermissionsResultCheckPermission(
                        activity,
                        requiredMediaPermissions,
                        { MediaUriInitTask(activity, 1).invoke() },
                        { MediaUriInitTask(activity, 2).invoke() }
                    )
                }
            }

            else -> {
                // This branch expects a map from permission to a Boolean grant flag. An empty map
                // counts as all granted, because all() returns true on no elements.
                val permissionsResult = result as Map<*, *>
                // A value that is not a Boolean makes the cast inside all() throw. all() stops at
                // the first false. For example, with one true and one false entry it returns
                // false, and the handler is not called.
                val handler = target as PermissionHandler
                // Proceeds only when every requested permission was granted.
                if (permissionsResult.values.all { it as Boolean }) {
                    // This branch has no denial path. When any permission is refused, nothing is
                    // called.
                    handler.onPermissionsGranted()
                }
            }
        }
    }

    /**
     * This is not part of the implemented interfaces. It ignores kind and uses the probe test
     * screen as the Context that resolves the two string resources.
     */
    fun onTabConfigured(tab: TabLayout.Tab, position: Int) {
        // The cast throws if the adapter was built with any other target.
        val context: Context = target as ProbeTestActivity
        // Position 0 gets one title. Every other position gets the second title.
        tab.setText(if (position == 0) context.getString(2132019055) else context.getString(2132019053))
    }

    /**
     * This ignores kind. The target must be the operational status screen, whose view model
     * carries out the update.
     */
    fun onStatusItemClicked(position: Int, item: STWOperationalStatus?) {
        val activity = target as OperationalStatusActivity
        LogHelper.logValue(
            "position = ", position, STWLoggerHelper.LOGGER,
            Pair.create("OperationalStatusActivity", "onItemClicked"), "OPERATIONAL_STATUS"
        )
        // A null item maps to server id 0, which still passes the check below. The activity
        // finishes whether or not an update is launched.
        val serverId = if (item != null) item.serverId.toInt() else 0
        // Only negative ids skip the update. For example, id 3 or a null item (id 0) launches it,
        // while id -1 does not.
        if (serverId > -1) {
            val viewModel = activity.viewModel
            // The status update is launched in the view model's scope, so it can outlive this
            // activity finishing on the next line.
            viewModel.viewModelScope.launch { updateUserOperationalStatus(serverId) }
        }
        // This runs on both paths, so the screen closes even when no update was launched.
        activity.finish()
    }

    /**
     * Forwards fallback log lines to the target logger. The level conversion goes through
     * levelName, so it depends on the two level types using matching names.
     */
    override fun fallbackLog(level: LogLevel, tag: String, message: String) {
        // The library log level is converted by name into the core logger's level before
        // forwarding. The two LogLevel types are distinct.
        val newLevel = com.dormeren.smartms.lib.core.api.environment.logger.LogLevel.fromValue(level.levelName)
        // The target must be the core fallback logger. The tag and message pass through unchanged.
        val fallbackLogger = target as STWFallbackLogger
        fallbackLogger.fallbackLog(newLevel, tag, message)
    }

    /**
     * Keeps the select-all checkbox in step with the per-contact selection. It ignores kind.
     */
    fun setAllSelected(selectedCount: Int, totalCount: Int) {
        val activity = target as ContactFilterActivity
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactFilterActivity", "updateAllCheckBox"),
            "OPERATIONAL_STATUS",
            text.StringFormatter.concat("Update all checkBox, selectedCount: ", selectedCount, ", totalCount : ", totalCount)
        )
        // The checkbox may be absent. In that case the safe call below sets nothing, but the log
        // line above has already been written.
        val allCheckBox: CompoundButton? = activity.defaultFilterCheckBox
        // The box is checked only when the counts are equal. For example, 3 of 3 gives checked, 2
        // of 3 gives unchecked, and 0 of 0 also gives checked.
        allCheckBox?.isChecked = selectedCount == totalCount
    }

    /**
     * [kind] selects the subscriber. Unknown event types fall through without action, except in
     * the MDM branch, which logs them.
     */
    override fun onEvent(dormerenEvent: STWEvent) {
        // This local shadows the property so each branch casts one stable value.
        val target = target
        when (this.kind) {
            // MDM activation branch. It matches on the event type string, and the target must be
            // the activation view model whose mutableState drives the screen.
            1 -> {
                val type = dormerenEvent.type
                val viewModel = target as MdmActivationViewModel
                when (type) {
                    "account.login.error" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MDMViewModel", "subscribeFor"),
                            "AUTHENTICATION",
                            "AccountAuthenticationEvents.LOGIN_ERROR"
                        )
                        // The cast throws if an event typed as a login error is not a LoginEvents
                        // instance.
                        val events =
                            dormerenEvent as AccountEvents.LoginEvents
                        // Assigning to this state holder is how the error reaches observers of the
                        // view model.
                        val state = viewModel.mutableState
                        val error = events.error
                        // The error is read twice with null-safe calls. A missing error gives a
                        // null code, and that null then fails at the !! below.
                        val code = error?.getCode()
                        val error2 = events.error
                        val message = error2?.getMessage()
                        // code!! throws if the login error or its code is missing. The message may
                        // be null.
                        val value = ErrorState2(code!!, message)
                        state.value = value
                    }

                    "account.registration.success" -> STWLoggerHelper.LOGGER.d(
                        Pair.create("MDMViewModel", "subscribeFor"),
                        "AUTHENTICATION",
                        "AccountAuthenticationEvents.REGISTRATION_SUCCESS"
                    )

                    "account.registration.service.configuration.success" -> STWLoggerHelper.LOGGER.d(
                        Pair.create("MDMViewModel", "subscribeFor"),
                        "AUTHENTICATION",
                        "AccountAuthenticationEvents.REGISTRATION_SERVICE_CONFIGURATION_SUCCESS"
                    )

                    "account.login.success" -> STWLoggerHelper.LOGGER.d(
                        Pair.create("MDMViewModel", "subscribeFor"),
                        "AUTHENTICATION",
                        "AccountAuthenticationEvents.LOGIN_SUCCESS"
                    )

                    "account.registration.error" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MDMViewModel", "subscribeFor"),
                            "AUTHENTICATION",
                            "AccountAuthenticationEvents.REGISTRATION_ERROR"
                        )
                        // A registration-error event of any other class makes this cast throw.
                        val events =
                            dormerenEvent as AccountEvents.RegistrationEvents
                        val state = viewModel.mutableState
                        val error = events.error
                        // If the error is null, the code is also null, and the !! below fails.
                        val code = error?.getCode()
                        val error2 = events.error
                        val message = error2?.getMessage()
                        // Same as the login error path: a registration error without a code throws
                        // here.
                        val value = ErrorState2(code!!, message)
                        state.value = value
                    }

                    "account.registration.service.organization.success" -> STWLoggerHelper.LOGGER.d(
                        Pair.create("MDMViewModel", "subscribeFor"),
                        "AUTHENTICATION",
                        "AccountAuthenticationEvents.REGISTRATION_SERVICE_ORGANIZATION_SUCCESS"
                    )

                    "account.login.synchronization.started" -> STWLoggerHelper.LOGGER.d(
                        Pair.create("MDMViewModel", "subscribeFor"),
                        "AUTHENTICATION",
                        "AccountAuthenticationEvents.LOGIN_SYNCHRONIZATION_STARTED"
                    )

                    "account.login.synchronization.finished" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MDMViewModel", "subscribeFor"),
                            "AUTHENTICATION",
                            "AccountAuthenticationEvents.LOGIN_SYNCHRONIZATION_FINISHED"
                        )
                        // Only three events in this branch write state: the two errors and this
                        // one. Every other event only logs.
                        val state = viewModel.mutableState
                        // Sync finished is the only event in this branch that sets an auth status
                        // rather than an error.
                        val value = StepSuccess(4)
                        // The step value is fixed for this event. Observers of mutableState
                        // receive it in place of any earlier error state.
                        state.value = value
                    }

                    else -> STWLoggerHelper.LOGGER.d(
                        Pair.create("MDMViewModel", "subscribeFor"),
                        "AUTHENTICATION",
                        "nothing received."
                    )
                }
            }

            // Login screen branch. The event type is not checked, so any event delivered to this
            // adapter triggers the authenticated check.
            11 -> {
                val loginActivity = target as BaseLoginActivity
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseLoginActivity", "onCreate"),
                    "AUTHENTICATION",
                    "synchronization finished"
                )
                // The target decides whether to navigate. This branch only logs and delegates.
                loginActivity.goToWizardIfAuthenticated()
            }

            // Popup branch. Event types that are not listed below fall through with no action,
            // because this inner when has no else.
            18 -> {
                val activity = target as NotificationMessagePopupActivity
                when (dormerenEvent.type) {
                    "message.received" -> {
                        // The cast throws if a message.received event is not a MessageReceived
                        // instance.
                        val received = dormerenEvent as MessageReceived
                        val messageId = received.messageId
                        val conversationId = received.conversationId
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            text.StringFormatter.newBuilder(text.StringFormatter.concat("MESSAGE_RECEIVED messageId = ", messageId, " conversationId =  ", conversationId, "  mCurrentThreadId = ")).append(activity.currentThreadId).toString()
                        )
                        // The message is loaded on a background scope. The callback receives the
                        // conversation id to compare against the open thread.
                        val onLoaded = ConversationActionHandler(conversationId, 1, activity)
                        // Each event creates its own IO scope, so the fetch is not cancelled by
                        // anything in this class. The fetched result is then passed to the handler
                        // built above.
                        CoroutineScope(Dispatchers.IO).launch(
                            block = { MessageFetcher(messageId, activity) { onLoaded(it) }.fetch() }
                        )
                    }

                    "message.deleted" -> {
                        // Uses the same MessageUpdated cast as the other message-update types, and
                        // throws on a mismatch.
                        val messageId = (dormerenEvent as MessageUpdated).messageId
                        val delegate = STWLoggerHelper.LOGGER
                        val pair = Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent")
                        // The formatted prefix and the current thread id are handed to the log
                        // helper as separate arguments, not concatenated here.
                        LogHelper.logValue(text.StringFormatter.newBuilder(text.StringFormatter.format(messageId, "MESSAGE_DELETED messageId = ", "  mCurrentThreadId = ")).toString(), activity.currentThreadId, delegate, pair, "MESSAGE")
                        // The message is removed before the refresh so that the refreshed list no
                        // longer contains it.
                        activity.removeMessage(messageId)
                        activity.refreshMessages(false)
                    }

                    "conversation.name.changed" -> {
                        // The cast throws if the rename event is not a ConversationUpdated
                        // instance.
                        val conversationId = (dormerenEvent as ConversationUpdated).conversationId
                        val delegate = STWLoggerHelper.LOGGER
                        val pair = Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent")
                        LogHelper.logValue(text.StringFormatter.newBuilder(text.StringFormatter.format(conversationId, "CONVERSATION_NAME_CHANGED .. conversationUpdatedId = ", "  mCurrentThreadId = ")).toString(), activity.currentThreadId, delegate, pair, "MESSAGE")
                        // The conversation is reloaded only when the renamed conversation is the
                        // one on screen.
                        if (activity.currentThreadId == conversationId) {
                            // Reload comes first so that the toolbar and message updates that
                            // follow read the renamed conversation.
                            activity.reloadConversation(true)
                            activity.updateToolbar()
                            activity.updateMessages()
                        }
                    }

                    "message.deleted.for.everyone" -> {
                        // Handled the same way as message.deleted: removal first, then refresh.
                        val messageId = (dormerenEvent as MessageUpdated).messageId
                        val delegate = STWLoggerHelper.LOGGER
                        val pair = Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent")
                        LogHelper.logValue(text.StringFormatter.newBuilder(text.StringFormatter.format(messageId, "MESSAGE_DELETED_FOR_EVERYONE messageId = ", "  mCurrentThreadId = ")).toString(), activity.currentThreadId, delegate, pair, "MESSAGE")
                        activity.removeMessage(messageId)
                        activity.refreshMessages(false)
                    }

                    "settings.ack.allow.changed" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            "MESSAGE_ACK_ALLOW_CHANGED"
                        )
                        // Nothing is removed here. The refresh alone lets the list redraw with the
                        // changed acknowledgement setting.
                        activity.refreshMessages(false)
                    }

                    "conversation.deleted" -> {
                        // Removes every message that belongs to the deleted conversation from the
                        // popup's list.
                        val conversationId = (dormerenEvent as ConversationUpdated).conversationId
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            text.StringFormatter.newBuilder(text.StringFormatter.format(conversationId, "CONVERSATION_DELETED conversationUpdatedId = ", "  mCurrentThreadId = ")).append(activity.currentThreadId)
                                .append(" / conversationDeletedId = ").append(conversationId).toString()
                        )
                        // Messages are removed through the iterator so the list can be changed
                        // during the walk.
                        val iterator = activity.messages.iterator()
                        while (iterator.hasNext()) {
                            // Each element is cast to the base message type, so a list element of
                            // any other class throws here.
                            val message = iterator.next() as STWBaseMessage
                            val threadId = message.threadId
                            // requireNonNull throws if a message has no thread id.
                            Objects.requireNonNull(threadId)
                            // Messages whose thread id is empty as text are skipped.
                            if (!StringUtils.isEmpty(threadId.toString())
                                && conversationId == message.threadId
                            ) {
                                // For example, with messages in threads A, B and A and a deleted
                                // conversation A, only the B message is left.
                                iterator.remove()
                            }
                        }
                        // The list is refreshed once, after the whole walk, not once per removed
                        // message.
                        activity.refreshMessages(false)
                    }

                    "message.seen.sync" -> {
                        val delegate = STWLoggerHelper.LOGGER
                        delegate.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            "on Message Read Received"
                        )
                        // Uses the same MessageUpdated cast as the delete events.
                        val messageId = (dormerenEvent as MessageUpdated).messageId
                        delegate.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            text.StringFormatter.newBuilder(text.StringFormatter.format(messageId, "MESSAGE_SEEN_SYNC messageId = ", "  mCurrentThreadId = "))
                                .append(activity.currentThreadId).toString()
                        )
                        // Kind 1 of the popup callback handles the fetched message once the seen
                        // sync arrives.
                        val onSeen = NotificationPopupCallback(activity, 1)
                        // The fetch runs on IO in a fresh scope, the same way as message.received.
                        CoroutineScope(Dispatchers.IO).launch(
                            block = { MessageFetcher(messageId, activity) { onSeen.invoke(it) }.fetch() }
                        )
                    }
                }
            }

            // Settings branch. Every event sent here must be a RemoteSettingsModificationChanged,
            // or the cast below throws.
            20 -> {
                val activity = target as SettingActivity
                val changed = dormerenEvent as AccountEvents.RemoteSettingsModificationChanged
                // The settings screen closes only when remote changes are disallowed. The current
                // screen must be absent or be one of the listed screen ids.
                if (!changed.isSettingsModificationAllowed
                    && (activity.currentFragment == null || activity.currentFragment?.fragmentId == 9
                        || activity.currentFragment?.fragmentId == 21 || activity.currentFragment?.fragmentId == 7
                        || activity.currentFragment?.fragmentId == 8 || activity.currentFragment?.fragmentId == 12
                        || activity.currentFragment?.fragmentId == 13 || activity.currentFragment?.fragmentId == 15
                        || activity.currentFragment?.fragmentId == 19 || activity.currentFragment?.fragmentId == 20
                        || activity.currentFragment?.fragmentId == 22 || activity.currentFragment?.fragmentId == 17)
                ) {
                    // For example, if changes are disallowed and no fragment is shown, the screen
                    // closes. If the fragment id is not in the list, or changes are allowed, it
                    // stays open.
                    activity.finish()
                }
            }

            else -> {
                // Every kind not matched above lands here, so this branch also catches kinds that
                // were never meant for the emergency view model, and then the cast throws.
                val viewModel = target as ReceiveEmergencyViewModel
                val event = dormerenEvent
                val state = viewModel.state
                // Three event classes are checked with is. Any other event is ignored without
                // logging.
                if (event is EmergencyEvents.EmergencyAlertEvents.EmergencyAlertOffStatus) {
                    // Only off type 2 is acted on. The state changes only when the event's thread
                    // matches the current emergency thread, compared as text.
                    if (event.emergencyOffType == 2) {
                        STWLoggerHelper.LOGGER.d(Pair.create("ReceiveEmergencyViewModel", "subscribeFor"),
                            "EMERGENCY", "EmergencyAlertOffStatus ${viewModel.emergencyInfo} ")
                        // The ids are compared as text. For example, a stored thread id of 42
                        // matches an event thread id of "42". A null stored id never matches.
                        if (viewModel.emergencyInfo.threadId != null
                            && event.threadId == viewModel.emergencyInfo.threadId.toString()
                        ) {
                            // Observers of the view model's state react to this string key.
                            state.value = "emergency.alert.off_status.received"
                        }
                    }
                } else if (event is EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyAmbientListeningOffStatus) {
                    // Same off-type filter as the alert branch. This event is logged before the
                    // thread check, so a non-matching thread still produces a log line.
                    if (event.emergencyOffType == 2) {
                        STWLoggerHelper.LOGGER.d(Pair.create("ReceiveEmergencyViewModel", "subscribeFor"),
                            "EMERGENCY", "EmergencyAmbientListeningOffStatus ${viewModel.emergencyInfo} ")
                        if (viewModel.emergencyInfo.threadId != null
                            && event.threadId == viewModel.emergencyInfo.threadId.toString()
                        ) {
                            // Uses a distinct key, so observers can tell an ambient-listening stop
                            // apart from an alert stop.
                            state.value = "emergency.ambient_listening.off.status.received"
                        }
                    }
                } else if (event is EmergencyEvents.EmergencyAlertEvents.EmergencyAcknowledged) {
                    // Unlike the two branches above, acknowledgement has no off-type filter. Only
                    // the thread match gates the state change.
                    STWLoggerHelper.LOGGER.d(Pair.create("ReceiveEmergencyViewModel", "subscribeFor"),
                        "EMERGENCY", "EmergencyAcknowledged")
                    if (viewModel.emergencyInfo.threadId != null
                        && event.threadId == viewModel.emergencyInfo.threadId.toString()
                    ) {
                        // This is set only when the acknowledged thread is the current emergency
                        // thread.
                        state.value = "emergency.acknowledged"
                    }
                }
            }
        }
    }

}
