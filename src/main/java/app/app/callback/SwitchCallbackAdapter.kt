package app.callback

import android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
import android.content.Context
import android.os.SystemClock
import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SearchView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.lifecycle.viewModelScope
import async.ResultFuture
import backpress.BackCallback
import camera.CameraCallback
import camera.CameraEvent
import camera.CountingImageReader
import capture.ImageCaptureRequest
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock
import com.google.android.material.search.SearchBar
import com.google.android.material.tabs.TabLayout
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
import com.dormeren.smartms.simplifiedTelephony.ui.activity.DefaultCallingActivity
import com.dormeren.smartms.ui.activity.ContactFilterActivity
import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity
import com.dormeren.smartms.ui.activity.OperationalStatusActivity
import com.dormeren.smartms.ui.activity.SettingActivity
import com.dormeren.smartms.ui.activity.WizardActivity
import com.swmansion.rnscreens.CustomSearchView
import com.swmansion.rnscreens.ScreenContainer
import completer.CompleterResolver
import completer.ResultCompleter
import consumers.ValueConsumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.emergency3.ReceiveEmergencyViewModel
import executors.ExecutorProvider
import fetch.FetchRequest
import functions.Transformer
import futures.FutureUtils
import image.ImageAvailableListener
import image.ImageSource
import insets.InsetsListener
import insets.WindowInsetsState
import java.util.Objects
import java.util.concurrent.atomic.AtomicLong
import listeners.ChangeListener
import math.MathUtil
import media.MeetingRoomListener
import media.PositionMapper
import media.SampleTable
import app.messaging2.ConversationActionHandler
import nativescreens.ScreensNode
import permissions.PermissionHandler
import app.notification4.MessageFetcher
import androidx.activity.result.ActivityResultCallback
import screens.ActivityCallback
import screens.ImeAwareScreen
import app.callbacks.NotificationPopupCallback
import tasks.TaskRunnable
import utils.NotificationSettings
import utils.NotificationToggle
import app.util.StringUtils
import app.callbacks.BaseLoginActivity
import app.dispatch3.ErrorState2
import app.dispatch3.StepSuccess
import viewmodel.EventsViewModel
import viewmodel.HandleEventTask
import app.dispatch3.MdmActivationViewModel
import app.dispatch3.updateUserOperationalStatus

/**
 * Shared callback implementation; [kind] selects which behaviour runs against [target].
 */
class SwitchCallbackAdapter(val target: Any, val kind: Int) :
    CompleterResolver,
    STWEventListener<STWEvent>,
    FallbackLogPrinter,
    CameraCallback,
    ImageAvailableListener,
    MeetingRoomListener,
    PositionMapper,
    Transformer,
    InsetsListener,
    ActivityResultCallback<Any>,
    ChangeListener,
    ValueConsumer,
    TouchExplorationStateChangeListener,
    SearchView.OnCloseListener,
    UIBlock {

    /**
     * The string returned here only labels the pending result for debugging. Each branch must
     * attach the completer before returning, or the future it backs never completes.
     */
    override fun describeStart(completer: ResultCompleter): Any {
        return when (kind) {
            0 -> {
                // The waiter completes the result itself later, so the completer is stored on it.
                // Replacing the stored completer would drop the earlier one.
                val startWaiter = target as RepeatingRequestStartWaiter
                startWaiter.completer = completer
                "WaitForRepeatingRequestStart[$startWaiter]"
            }

            9 -> {
                val request = target as FetchRequest
                // The fetch runs on a background executor, so the completer is resolved off the
                // calling thread. The label records the uptime at which the fetch was scheduled.
                ExecutorProvider.background().execute(TaskRunnable(16, request, completer))
                "$request [fetch@${SystemClock.uptimeMillis()}]"
            }

            else -> {
                val executor = ExecutorProvider.direct()
                val delegate = target as ResultFuture
                // Passing false forwards only the outcome of the delegate. Cancelling the returned
                // result is not passed back to the delegate. The direct executor resolves the
                // completer on whichever thread finishes the delegate.
                FutureUtils.propagate(false, delegate, completer, executor)
                "nonCancellationPropagating[$delegate]"
            }
        }
    }

    /**
     * Maps a position in microseconds to a sample index. With sampleRate 44100 and position
     * 500000, the index is 500000 * 44100 / 1000000 = 22050. The result is clamped to the range 0
     * to sampleCount - 1, so positions past the end land on the last sample. If sampleCount is 0,
     * the upper bound becomes -1.
     */
    override fun clampFrameIndex(position: Long): Long {
        val table = target as SampleTable
        // The multiplication runs before the division so fractional seconds are kept. Doing the
        // division first would truncate any position under one second to zero.
        return MathUtil.clamp(position * table.sampleRate / 1000000L, 0L, table.sampleCount - 1L)
    }

    override fun apply(param: Any): Any {
        return param
    }

    override fun setCounter(counter: Any) {
        val counter = counter as Long
        val atomicLong: AtomicLong = target as AtomicLong
        atomicLong.set(counter)
    }

    /**
     * [kind] picks which callee handles the permission or activity result. Each branch casts both
     * [target] and [result] to its own types, so an unmatched kind throws ClassCastException.
     */
    override fun onActivityResult(result: Any) {
        val target = this.target
        when (kind) {
            // Nothing to do for this result.
            10 -> Unit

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
                        activity.sharedUri = activity.intent.data
                        activity.loadSharedMedia()
                        activity.initToolbar()
                        activity.initPreview()
                        activity.initCaption()
                        activity.initRecipients()
                        activity.initActions()
                        activity.updateSendButton()
                    }
                } else {
                    // On denial, the required media permissions are checked again. The two
                    // callbacks are ActivityCallback instances with modes 1 and 2.
                    val requiredMediaPermissions = AttachmentUtilKtImpl.getRequiredMediaPermissions()
                    AttachmentUtilKt.handleForRequestPermissionsResultCheckPermission(
                        activity,
                        requiredMediaPermissions,
                        ActivityCallback(activity, 1),
                        ActivityCallback(activity, 2)
                    )
                }
            }

            21 -> {
                val granted = result as Boolean
                val activity = target as WizardActivity
                text.StringFormatter.logBoolean(
                    "is notification permission granted = ", granted, STWLoggerHelper.LOGGER,
                    Pair.create("WizardActivity", "postNotificationPermissionRequest"), "APPLICATION"
                )
                // The notification toggle is only switched on when it is currently off. A granted
                // permission never turns it off.
                if (granted && !NotificationSettings.load(activity).enabled) {
                    NotificationToggle.setEnabled(activity, true)
                }
            }

            else -> {
                // This branch expects a map from permission to a Boolean grant flag. An empty map
                // counts as all granted, because all() returns true on no elements.
                val permissionsResult = result as Map<*, *>
                val handler = target as PermissionHandler
                // Proceeds only when every requested permission was granted.
                if (permissionsResult.values.all { it as Boolean }) {
                    handler.onPermissionsGranted()
                }
            }
        }
    }

    /**
     * Only a ScreenContainer view gets g() called on it. Other views resolved from the node's tag
     * are ignored.
     */
    override fun execute(manager: NativeViewHierarchyManager) {
        val node = target as ScreensNode
        val view = manager.resolveView(node.a)
        if (view is ScreenContainer) {
            view.g()
        }
    }

    fun onTabConfigured(tab: TabLayout.Tab, position: Int) {
        when (kind) {
            7 -> {
                val context: Context = target as DefaultCallingActivity
                // Positions outside 0 to 2 leave the tab without text or an icon.
                when (position) {
                    0 -> {
                        tab.setText(context.getString(2132017456))
                        tab.setIcon(2131231343)
                    }

                    1 -> {
                        tab.setText(context.getString(2132017844))
                        tab.setIcon(2131231282)
                    }

                    2 -> {
                        tab.setText(context.getString(2132019143))
                        tab.setIcon(2131231667)
                    }
                }
            }

            else -> {
                val context: Context = target as ProbeTestActivity
                // Position 0 gets one title. Every other position gets the second title.
                tab.setText(if (position == 0) context.getString(2132019055) else context.getString(2132019053))
            }
        }
    }

    fun onStatusItemClicked(position: Int, item: STWOperationalStatus?) {
        val activity = target as OperationalStatusActivity
        text.StringFormatter.logValue(
            "position = ", position, STWLoggerHelper.LOGGER,
            Pair.create("OperationalStatusActivity", "onItemClicked"), "OPERATIONAL_STATUS"
        )
        // A null item maps to server id 0, which still passes the check below. The activity
        // finishes whether or not an update is launched.
        val serverId = if (item != null) item.serverId.toInt() else 0
        if (serverId > -1) {
            val viewModel = activity.viewModel
            // The status update is launched in the view model's scope, so it can outlive this
            // activity finishing on the next line.
            viewModel.viewModelScope.launch { updateUserOperationalStatus(serverId) }
        }
        activity.finish()
    }

    override fun fallbackLog(level: LogLevel, tag: String, message: String) {
        // The library log level is converted by name into the core logger's level before
        // forwarding. The two LogLevel types are distinct.
        val newLevel = com.dormeren.smartms.lib.core.api.environment.logger.LogLevel.fromValue(level.levelName)
        val fallbackLogger = target as STWFallbackLogger
        fallbackLogger.fallbackLog(newLevel, tag, message)
    }

    /**
     * The hide result is computed before the back callback is removed. A missing y1 counts as not
     * handled and returns false.
     */
    override fun onClose(): Boolean {
        val searchView = target as CustomSearchView
        val hide = searchView.y1?.g() ?: false
        val backPressOverrider = searchView.A1
        // The back callback is removed and the active flag cleared together, so the removal never
        // runs twice for one registration.
        if (backPressOverrider.isActive) {
            (backPressOverrider.callback as BackCallback).remove()
            backPressOverrider.isActive = false
        }
        return hide
    }

    override fun analyzeImage(image: ImageSource) {
        when (kind) {
            5 -> {
                val reader = target as CountingImageReader
                // The pending count is raised under the reader's lock before the image is
                // processed. This way processing sees the image already counted.
                synchronized(reader.lock) { reader.pendingCount++ }
                reader.processImage(image)
            }

            else -> {
                val request = target as ImageCaptureRequest
                // A null image and an IllegalStateException from acquiring it both end as capture
                // errors. Only the exception case carries a cause.
                try {
                    val latest = image.acquireLatestImage()
                    if (latest != null) {
                        request.onImageAcquired(latest)
                    } else {
                        request.onCaptureError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "Failed to acquire latest image", null))
                    }
                } catch (e: IllegalStateException) {
                    request.onCaptureError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "Failed to acquire latest image", e))
                }
            }
        }
    }

    override fun forwardEvent(messageEvent: CameraEvent) {
        val target = target as CameraCallback
        target.forwardEvent(messageEvent)
    }

    fun setAllSelected(selectedCount: Int, totalCount: Int) {
        val activity = target as ContactFilterActivity
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactFilterActivity", "updateAllCheckBox"),
            "OPERATIONAL_STATUS",
            text.StringFormatter.concat("Update all checkBox, selectedCount: ", selectedCount, ", totalCount : ", totalCount)
        )
        val allCheckBox: CompoundButton? = activity.allCheckBox
        allCheckBox?.isChecked = selectedCount == totalCount
    }

    /**
     * [kind] selects the subscriber. Unknown event types fall through without action, except in
     * the MDM branch, which logs them.
     */
    override fun onEvent(dormerenEvent: STWEvent) {
        val target = target
        when (this.kind) {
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
                        val events =
                            dormerenEvent as AccountEvents.LoginEvents
                        val state = viewModel.mutableState
                        val error = events.error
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
                        val events =
                            dormerenEvent as AccountEvents.RegistrationEvents
                        val state = viewModel.mutableState
                        val error = events.error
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
                        val state = viewModel.mutableState
                        // Sync finished is the only event in this branch that sets an auth status
                        // rather than an error.
                        val value = StepSuccess(4)
                        state.value = value
                    }

                    else -> STWLoggerHelper.LOGGER.d(
                        Pair.create("MDMViewModel", "subscribeFor"),
                        "AUTHENTICATION",
                        "nothing received."
                    )
                }
            }

            2 -> {
                val viewModel = target as EventsViewModel
                viewModel.viewModelScope.launch(block = HandleEventTask(dormerenEvent, viewModel, null) as suspend CoroutineScope.() -> Unit)
            }

            11 -> {
                val loginActivity = target as BaseLoginActivity
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseLoginActivity", "onCreate"),
                    "AUTHENTICATION",
                    "synchronization finished"
                )
                loginActivity.goToWizardIfAuthenticated()
            }

            18 -> {
                val activity = target as NotificationMessagePopupActivity
                when (dormerenEvent.type) {
                    "message.received" -> {
                        val received = dormerenEvent as MessageReceived
                        val messageId = received.messageId
                        val conversationId = received.conversationId
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            text.StringFormatter.builderOf(text.StringFormatter.concat("MESSAGE_RECEIVED messageId = ", messageId, " conversationId =  ", conversationId, "  mCurrentThreadId = ")).append(activity.currentThreadId).toString()
                        )
                        // The message is loaded on a background scope. The callback receives the
                        // conversation id to compare against the open thread.
                        val onLoaded = ConversationActionHandler(conversationId, 1, activity)
                        CoroutineScope(Dispatchers.IO).launch(
                            block = { MessageFetcher(messageId, activity) { onLoaded(it) }.fetch() }
                        )
                    }

                    "message.deleted" -> {
                        val messageId = (dormerenEvent as MessageUpdated).messageId
                        val delegate = STWLoggerHelper.LOGGER
                        val pair = Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent")
                        text.StringFormatter.logValue(text.StringFormatter.builderOf(text.StringFormatter.format(messageId, "MESSAGE_DELETED messageId = ", "  mCurrentThreadId = ")).toString(), activity.currentThreadId, delegate, pair, "MESSAGE")
                        activity.removeMessage(messageId)
                        activity.refreshMessages(false)
                    }

                    "conversation.name.changed" -> {
                        val conversationId = (dormerenEvent as ConversationUpdated).conversationId
                        val delegate = STWLoggerHelper.LOGGER
                        val pair = Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent")
                        text.StringFormatter.logValue(text.StringFormatter.builderOf(text.StringFormatter.format(conversationId, "CONVERSATION_NAME_CHANGED .. conversationUpdatedId = ", "  mCurrentThreadId = ")).toString(), activity.currentThreadId, delegate, pair, "MESSAGE")
                        // The conversation is reloaded only when the renamed conversation is the
                        // one on screen.
                        if (activity.currentThreadId == conversationId) {
                            activity.reloadConversation(true)
                            activity.updateToolbar()
                            activity.updateMessages()
                        }
                    }

                    "message.deleted.for.everyone" -> {
                        val messageId = (dormerenEvent as MessageUpdated).messageId
                        val delegate = STWLoggerHelper.LOGGER
                        val pair = Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent")
                        text.StringFormatter.logValue(text.StringFormatter.builderOf(text.StringFormatter.format(messageId, "MESSAGE_DELETED_FOR_EVERYONE messageId = ", "  mCurrentThreadId = ")).toString(), activity.currentThreadId, delegate, pair, "MESSAGE")
                        activity.removeMessage(messageId)
                        activity.refreshMessages(false)
                    }

                    "settings.ack.allow.changed" -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            "MESSAGE_ACK_ALLOW_CHANGED"
                        )
                        activity.refreshMessages(false)
                    }

                    "conversation.deleted" -> {
                        val conversationId = (dormerenEvent as ConversationUpdated).conversationId
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            text.StringFormatter.builderOf(text.StringFormatter.format(conversationId, "CONVERSATION_DELETED conversationUpdatedId = ", "  mCurrentThreadId = ")).append(activity.currentThreadId)
                                .append(" / conversationDeletedId = ").append(conversationId).toString()
                        )
                        // Messages are removed through the iterator so the list can be changed
                        // during the walk.
                        val iterator = activity.messages.iterator()
                        while (iterator.hasNext()) {
                            val message = iterator.next() as STWBaseMessage
                            val threadId = message.threadId
                            // requireNonNull throws if a message has no thread id.
                            Objects.requireNonNull(threadId)
                            // Messages whose thread id is empty as text are skipped.
                            if (!StringUtils.isEmpty(threadId.toString())
                                && conversationId == message.threadId
                            ) {
                                iterator.remove()
                            }
                        }
                        activity.refreshMessages(false)
                    }

                    "message.seen.sync" -> {
                        val delegate = STWLoggerHelper.LOGGER
                        delegate.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            "on Message Read Received"
                        )
                        val messageId = (dormerenEvent as MessageUpdated).messageId
                        delegate.d(
                            Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"),
                            "MESSAGE",
                            text.StringFormatter.builderOf(text.StringFormatter.format(messageId, "MESSAGE_SEEN_SYNC messageId = ", "  mCurrentThreadId = "))
                                .append(activity.currentThreadId).toString()
                        )
                        val onSeen = NotificationPopupCallback(activity, 1)
                        CoroutineScope(Dispatchers.IO).launch(
                            block = { MessageFetcher(messageId, activity) { onSeen.invoke(it) }.fetch() }
                        )
                    }
                }
            }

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
                    activity.finish()
                }
            }

            else -> {
                val viewModel = target as ReceiveEmergencyViewModel
                val event = dormerenEvent
                val state = viewModel.state
                if (event is EmergencyEvents.EmergencyAlertEvents.EmergencyAlertOffStatus) {
                    // Only off type 2 is acted on. The state changes only when the event's thread
                    // matches the current emergency thread, compared as text.
                    if (event.emergencyOffType == 2) {
                        STWLoggerHelper.LOGGER.d(Pair.create("ReceiveEmergencyViewModel", "subscribeFor"),
                            "EMERGENCY", "EmergencyAlertOffStatus ${viewModel.emergencyInfo} ")
                        if (viewModel.emergencyInfo.threadId != null
                            && event.threadId == viewModel.emergencyInfo.threadId.toString()
                        ) {
                            state.value = "emergency.alert.off_status.received"
                        }
                    }
                } else if (event is EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyAmbientListeningOffStatus) {
                    if (event.emergencyOffType == 2) {
                        STWLoggerHelper.LOGGER.d(Pair.create("ReceiveEmergencyViewModel", "subscribeFor"),
                            "EMERGENCY", "EmergencyAmbientListeningOffStatus ${viewModel.emergencyInfo} ")
                        if (viewModel.emergencyInfo.threadId != null
                            && event.threadId == viewModel.emergencyInfo.threadId.toString()
                        ) {
                            state.value = "emergency.ambient_listening.off.status.received"
                        }
                    }
                } else if (event is EmergencyEvents.EmergencyAlertEvents.EmergencyAcknowledged) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ReceiveEmergencyViewModel", "subscribeFor"),
                        "EMERGENCY", "EmergencyAcknowledged")
                    if (viewModel.emergencyInfo.threadId != null
                        && event.threadId == viewModel.emergencyInfo.threadId.toString()
                    ) {
                        state.value = "emergency.acknowledged"
                    }
                }
            }
        }
    }

    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        (target as SearchBar).setFocusableInTouchMode(enabled)
    }

    override fun applyImeInsets(view: View, insets: WindowInsetsState): WindowInsetsState {
        val screen = target as ImeAwareScreen
        val impl = insets.impl
        // The result of this call is discarded. Only the IME bottom inset below is used for
        // padding.
        impl.getInsets(135)
        // Type mask 8 is the IME inset in WindowInsetsCompat, so the padding follows the on-screen
        // keyboard height.
        screen.applyImePadding(impl.getInsets(8).bottom)
        return insets
    }
}
