/*
 * Adapts many unrelated callbacks into one Function1. Each instance pairs a receiver object with
 * an integer kind, and invoke casts the receiver and its argument to the types that kind expects
 * before it updates a form widget, view model, call view, bottom sheet or fragment. The kind is
 * fixed at construction and selects one branch of a single when: kinds 0 to 28 have their own
 * branch, and every other value falls to the last. No state is kept between calls or shared
 * between branches, since everything read or written lives on the receiver. A receiver or argument
 * of the wrong type throws at the first cast.
 */
package form.widget

import app.dialog.AccessoryDialogFragment
import app.settings.AccessoryListFragment
import app.settings.QrScanClickListener
import app.settings.ValviRoSettingFragment
import app.settings.MessagePagerFragment
import app.settings.MgmMessageCallback
import app.settings.UsbConnectionListener
import app.util.PermissionUtil
import callcontrol.CallController
import app.callstate.CallMarker as CallParticipantsHolder
import callevent.CallUpdate
import app.callstate.ParticipantConnected
import app.callstate.ParticipantEvent
import app.callstate.Failed as ParticipantJoined
import app.callstate.Dialed as ParticipantLeft
import app.callstate.Joined as ParticipantOnHold
import app.callstate.Rejected as ParticipantReconnecting
import app.callstate.ParticipantRefused
import app.callstate.Left as ParticipantResumed
import callevent.RemoteUpdate
import callstore.ActiveCalls
import app.camera2.CameraViewModel
import app.config7.AppConfig
import data.AccessoryItem
import app.channel.ValviRoSettings2
import callbacks.GeolocationAdapter
import app.map2.MapLocation
import media.MediaViewModel
import message.MgmThreadLoader
import preferences.PreferenceHelper
import presenters.DetailPresenter
import presenters.ListPresenter
import sheets.ActionBottomSheet
import sheets.ProgressBottomSheet
import state.AccessoriesLoaded
import state.AccessoryAction
import viewmodels.EventsViewModel
import viewmodels.SessionViewModel
import viewmodels.StatusViewModel

import android.graphics.Bitmap
import android.util.Pair
import android.view.View

import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.call.features.conferencecall.view.VoIPConferenceCallView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.call.features.walkietalkie.view.VoIPWalkiesTalkieView
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.PhoneNumberItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopOptionItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UrlItem
import com.dormeren.smartms.scheduling.ui.activity.SearchActivity
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource
import com.dormeren.smartms.schedulingcore.data.remote.apiclient.ApiClient
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.view.ChannelItemViewKt

import java.util.ArrayList
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// Runs one of several callbacks on [receiver], chosen by [kind].
class LambdaDispatcher(@JvmField val receiver: Any, @JvmField val kind: Int) : Function1<Any?, Any?> {
    /**
     * Returns the chosen branch's value. That is Unit for most kinds, null for kinds 12, 13 and
     * 24, a nullable data source for 15 and a Boolean for 26. Kinds 27 and 28 and the fallback
     * return whatever their delegated call returns. p1 is cast without checks, so each kind must
     * be paired with the argument type its branch casts to.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // Kind 0 syncs a phone number into the widget. arg is the bare number value: it is
                // written to whichever view the item's display mode uses, and then it is always
                // reported through notifyValue.
                val arg = p1 as String
                val instance = receiver as PhoneNumberWidget
                val item = instance.item as PhoneNumberItem
                // Display mode 3 shows the number in the read-only text view with a leading plus.
                // Every other mode edits it in mEditText.
                if (item.displayMode == 3) {
                    // A plus is added only to a non-empty value whose trimmed form lacks one. So
                    // "4930123" becomes "+4930123", "+4930123" stays as it is, and an empty string
                    // stays empty. The trim is used only for the test, so " +49" keeps its space.
                    val formattedNumber = if (arg.isNotEmpty() && !arg.trim().startsWith("+")) "+$arg" else arg
                    // The write is skipped when the text already matches, so an unchanged value
                    // does not rewrite the view.
                    if (instance.mTextView.text.toString() != formattedNumber) instance.mTextView.text = formattedNumber
                } else if (instance.mEditText.inputNumber.replace(" ", "").replace("+", "") != arg) {
                    // The edit text is compared with spaces and plus signs stripped. A field
                    // showing "+49 30 123" therefore equals arg "4930123" and is left alone. Only
                    // a real change calls setNumericText, so the same value coming back does not
                    // rewrite the field.
                    instance.mEditText.setNumericText(arg)
                }
                // Runs in both modes and passes the raw arg, not the plus-prefixed form shown in
                // mode 3.
                instance.notifyValue(arg)
                Unit
            }
            1 -> {
                // Kind 1 expects a non-null Bitmap; a null argument fails the cast before
                // setPicture is reached.
                val instance = receiver as PictureWidget
                instance.setPicture(p1 as Bitmap)
                Unit
            }
            2 -> {
                // Kind 2 keeps the editable and the read-only view of a text field in step with
                // newValue. Each view is written only when its current text differs.
                val newValue = p1 as String
                val instance = receiver as TextWidget
                if (instance.mEditText.text.toString() != newValue) {
                    instance.mEditText.setText(newValue)
                    // Moving the selection to newValue.length puts the cursor at the end after the
                    // text is replaced from code.
                    instance.mEditText.setSelection(newValue.length)
                    // The delete icon stays visible only if the text is non-empty and the icon was
                    // already visible. An empty value always hides it, and a non-empty one never
                    // turns it on here.
                    instance.mEditText.updateDeleteIcon(
                        newValue.length > 0 && instance.mEditText.deleteIconVisible
                    )
                }
                if (instance.textView.text.toString() != newValue) {
                    instance.textView.text = newValue
                    // Ellipsizing is posted to the view rather than done inline, so it runs later
                    // on the UI thread, after this call has set the new text.
                    instance.textView.post(Runnable {
                        TextWidget.ellipsizeText(instance)
                    })
                }
                Unit
            }
            3 -> {
                val instance = receiver as UrlWidget
                // Kind 3 does the same for URLs, but the display mode picks one view. Modes 2 and
                // 3 write the read-only text view, and every other mode writes the edit text.
                val item = instance.item as UrlItem
                var newValue: String = p1 as String
                if (item.displayMode == 2 || item.displayMode == 3) {
                    if (instance.mTextView.text.toString() != newValue) {
                        instance.mTextView.text = newValue
                    }
                    // The action icon is refreshed even when the text was already equal.
                    instance.updateActionIcon(newValue)
                } else {
                    if (newValue.isEmpty()) {
                        newValue = "http://"
                    }
                    if (instance.mEditText.text.toString() != newValue) {
                        instance.mEditText.setText(newValue)
                        instance.mEditText.setSelection(newValue.length)
                    }
                    instance.updateActionIcon(newValue)
                }
                Unit
            }
            4 -> {
                // Kind 4 stores the argument in the camera view model's recordingState. The cast
                // needs a boxed Long, so an Int argument fails.
                val arg = p1 as Long
                val instance = receiver as CameraViewModel
                instance.recordingState.value = arg
                Unit
            }
            5 -> {
                // Kind 5 updates the walkie-talkie view's info line from a call-state value.
                // Participant events set the message and, for most event types, the contact name.
                // Values that are both CallUpdate and RemoteUpdate go to handleCallUpdate, and any
                // other value is ignored.
                val arg = p1 as CallParticipantsHolder
                arg.let {
                    val instance = receiver as VoIPWalkiesTalkieView
                    if (it is ParticipantEvent) {
                        val joinEvent = it
                        // Each branch logs under the PTT_CALL tag before it touches the binding,
                        // so the log records which event type arrived.
                        when (joinEvent) {
                            is ParticipantJoined -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("VoIPWalkiesTalkieView", "onParticipantEventChanges"),
                                    "PTT_CALL",
                                    "update participant joined"
                                )
                                // Joined sets the message first and the contact name second; the
                                // other branches that set both do it the other way round.
                                instance.binding.binderInfo.updateMessageInfo(instance.context.getString(2132019486))
                                instance.binding.binderInfo.updateContactName(joinEvent.value)
                            }
                            is ParticipantRefused -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("VoIPWalkiesTalkieView", "onParticipantEventChanges"),
                                    "PTT_CALL",
                                    "update participant refused"
                                )
                                // Refused sets the contact name first and then a message chosen
                                // from the event's count.
                                instance.binding.binderInfo.updateContactName(joinEvent.value)
                                instance.binding.binderInfo.updateMessageInfo(
                                    when (joinEvent.count) {
                                        8 -> instance.context.getString(2132019471)
                                        9 -> instance.context.getString(2132019475)
                                        16 -> instance.context.getString(2132019470)
                                        17 -> instance.context.getString(2132019469)
                                        18 -> instance.context.getString(2132019471)
                                        19 -> instance.context.getString(2132019471)
                                        else -> ""
                                    }
                                )
                            }
                            is ParticipantLeft -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("VoIPWalkiesTalkieView", "onParticipantEventChanges"),
                                    "PTT_CALL",
                                    "update participant left"
                                )
                                instance.binding.binderInfo.updateContactName(joinEvent.value)
                                instance.binding.binderInfo.updateMessageInfo(instance.context.getString(2132019480))
                            }
                            is ParticipantOnHold -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("VoIPWalkiesTalkieView", "onParticipantEventChanges"),
                                    "PTT_CALL",
                                    "update participant is onHold"
                                )
                                instance.binding.binderInfo.updateContactName(joinEvent.value)
                                instance.binding.binderInfo.updateMessageInfo(instance.context.getString(2132019476))
                            }
                            is ParticipantResumed -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("VoIPWalkiesTalkieView", "onParticipantEventChanges"),
                                    "PTT_CALL",
                                    "update participant is onResume"
                                )
                                instance.binding.binderInfo.updateContactName(joinEvent.value)
                                instance.binding.binderInfo.updateMessageInfo(instance.context.getString(2132017889))
                            }
                            is ParticipantConnected -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("VoIPWalkiesTalkieView", "onParticipantEventChanges"),
                                    "PTT_CALL",
                                    "update participant is connected"
                                )
                                // Connected passes an empty message and leaves the contact name
                                // unchanged.
                                instance.binding.binderInfo.updateMessageInfo("")
                            }
                            is ParticipantReconnecting -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("VoIPWalkiesTalkieView", "onParticipantEventChanges"),
                                    "PTT_CALL",
                                    "update participant is Reconnecting"
                                )
                                // Reconnecting formats the participant value into the message and
                                // leaves the contact name unchanged.
                                instance.binding.binderInfo.updateMessageInfo(
                                    instance.context.getString(
                                        2132017288,
                                        joinEvent.value
                                    )
                                )
                            }
                        }
                    } else if (it is CallUpdate && it is RemoteUpdate) {
                        // Only values that are both CallUpdate and RemoteUpdate reach this call,
                        // with true passed as the second argument.
                        instance.handleCallUpdate(it, true)
                    }
                }
                Unit
            }
            6 -> {
                val location = p1 as MapLocation
                val instance = receiver as GeolocationAdapter
                // Kind 6 forwards the MapLocation straight to the adapter's listener and does
                // nothing else.
                instance.listener.notifyStarted(location)
                Unit
            }
            7 -> {
                // Kind 7 handles a tap on an accessory row and keeps at most one accessory
                // selected.
                val clickedItem = p1 as AccessoryItem
                val instance = receiver as AccessoryDialogFragment
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "AccessoryDialogFragment",
                        "initView"
                    ),
                    "ACCESSORIES",
                    "item clicked: ${clickedItem.id}; isSelected = ${clickedItem.isSelected}"
                )
                val viewModel = instance.viewModel
                val updatedAccessoryList = viewModel.accessories
                // The new list is built before anything is changed. The tapped id gets the
                // opposite of clickedItem.isSelected, and every other item becomes unselected.
                // With A selected and B tapped while unselected, the result is A false, B true, C
                // false; tapping B again while selected leaves all three false.
                val reducedList = updatedAccessoryList.map { item ->
                    AccessoryItem(item.id, item.name, if (item.id == clickedItem.id) !clickedItem.isSelected else false)
                }
                // accessories is replaced in place, so anyone holding that list sees the new
                // selection. map has already made a separate list, so clearing the original loses
                // nothing.
                updatedAccessoryList.clear()
                updatedAccessoryList.addAll(reducedList)
                viewModel.apply {
                    // Compare-and-set retry loop: if another writer changed uiState between the
                    // read and the set, the loop reads again and retries until its own write
                    // lands.
                    while (true) {
                        val prevState = uiState.value
                        // A fresh ArrayList is published, so the emitted state does not share the
                        // accessories list that later taps change in place.
                        val nextState = ArrayList<AccessoryItem>().apply { addAll(updatedAccessoryList) }
                        if (uiState.compareAndSet(prevState, AccessoriesLoaded(nextState))) break
                    }
                }
                Unit
            }
            // Kinds 8 and 9 ignore p1 and only ask the receiving presenter to refresh.
            8 -> {
                (receiver as ListPresenter).refresh()
                Unit
            }
            9 -> {
                (receiver as DetailPresenter).refresh()
                Unit
            }
            10 -> {
                val action = p1 as AccessoryAction
                // Kind 10 delegates to the fragment's static handler, passing the fragment itself
                // as the first argument along with the action.
                AccessoryListFragment.onAccessoryAction(receiver as AccessoryListFragment, action)
                Unit
            }
            11 -> {
                // Kind 11 stores the message on the pager fragment and, for an MGM message, starts
                // loading its thread.
                val firstMessage = p1 as STWBaseMessage
                val instance = receiver as MessagePagerFragment
                // The message is stored before the log and the checks, so it is kept even when no
                // thread load follows.
                instance.message = firstMessage
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "MessagePagerFragment",
                        "onCreate"
                    ),
                    "MESSAGE",
                    "mBaseMessage = ${instance.message}"
                )
                // The thread load needs four things: the fragment has a context, the message and
                // its threadId are non-null, and messageType is 1. The cast to STWMGMMessage below
                // relies on type 1 messages being of that class.
                if (instance.context != null && instance.message != null && instance.message!!.threadId != null && instance.message!!.messageType == 1) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "MessagePagerFragment",
                            "setMessageText"
                        ),
                        "CUSTOM_VIEW",
                        "Message is an MGM"
                    )
                    // Whether the message text is hidden comes from a stored preference; when the
                    // key is unset, AppConfig.enableSpamFilter is used as the default.
                    val isMessageTextHidden = PreferenceHelper.getPreferences(instance.requireContext())
                        .getBoolean(
                            "setting_notification_message_text_not_display",
                            AppConfig.enableSpamFilter
                        )
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "MessagePagerFragment",
                            "setMessageText"
                        ),
                        "CUSTOM_VIEW",
                        "mgmMessage = ${instance.message}getThreadId = ${instance.message!!.threadId}getAttachmentId = ${(instance.message as STWMGMMessage).attachmentId}"
                    )
                    // The !! here cannot fail, because the condition above already required a
                    // non-null message and threadId.
                    val threadId = instance.message!!.threadId!!
                    // The callback carries the fragment and the hidden-text flag and is handed to
                    // the loader as its last argument.
                    val completionCallback = MgmMessageCallback(
                        instance,
                        isMessageTextHidden,
                        0
                    )
                    // The loader runs as the coroutine's suspend block on the IO dispatcher, so
                    // the thread load happens off the main thread.
                    CoroutineScope(Dispatchers.IO).launch(block = MgmThreadLoader(threadId, instance.requireContext(), null, completionCallback) as suspend CoroutineScope.() -> Unit)
                }
                Unit
            }
            12 -> {
                // Kind 12 ignores p1 and requests the permission whose name is read from the
                // fragment's string resource, using request code 0, then returns null.
                val instance = receiver as QrScanClickListener
                PermissionUtil.requestPermissions(
                    instance.fragment.requireActivity(),
                    arrayOf(instance.fragment.getString(2132018755)),
                    0
                )
                null
            }
            13 -> {
                // Kind 13 logs the connected USB device, passes it to the settings fragment and
                // returns null.
                val usbDevice = p1 as USBDevice
                val instance = receiver as UsbConnectionListener
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "SettingAccessoriesFragment",
                        "onConnect"
                    ),
                    "USB_HARDWARE",
                    "USB device $usbDevice is connected "
                )
                instance.fragment.onUsbDeviceConnected(usbDevice)
                null
            }
            14 -> {
                val isChecked = p1 as Boolean
                val instance = receiver as ValviRoSettingFragment
                // The setting is written before any UI change, so it is stored whether it was
                // turned on or off. Turning it off stops here with no UI update.
                ValviRoSettings2.setEnabled(isChecked)
                if (isChecked) {
                    // The phone-locked row and the calibration button become usable, and the
                    // toggle listener is picked again from the new enabled state.
                    instance.updatePhoneLockedVisibility(true)
                    instance.updateToggleListener()
                }
                Unit
            }
            15 -> {
                val userToken = p1 as String
                // Kind 15 builds a data source for a user token. When getAuthorizedService returns
                // null, the branch returns null instead, so callers must handle both results.
                val service = ApiClient.getAuthorizedService(userToken)
                service?.let { AuthorizedRemoteDataSource(it) }
            }
            16 -> {
                // Kind 16 covers the channel call view. Every participant message is a formatted
                // string that includes the participant, and the contact name is never set on its
                // own.
                val arg = p1 as CallParticipantsHolder
                arg.let {
                    val instance = receiver as VoIPChannelCallView
                    if (it is ParticipantEvent) {
                        when (val event = it) {
                            is ParticipantJoined -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPChannelCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CHANNEL_CALL",
                                    "update participant joined"
                                )
                                // Joined and Resumed use the same string resource, so a resumed
                                // participant shows the same text as a joining one.
                                instance.binding.callInfoText.updateMessageInfo(
                                    instance.context.getString(
                                        2132019406,
                                        event.value
                                    )
                                )
                            }
                            is ParticipantLeft -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPChannelCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CHANNEL_CALL",
                                    "update participant left"
                                )
                                instance.binding.callInfoText.updateMessageInfo(
                                    instance.context.getString(
                                        2132019407,
                                        event.value
                                    )
                                )
                            }
                            is ParticipantOnHold -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPChannelCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CHANNEL_CALL",
                                    "update participant is onHold"
                                )
                                instance.binding.callInfoText.updateMessageInfo(
                                    instance.context.getString(
                                        2132019408,
                                        event.value
                                    )
                                )
                            }
                            is ParticipantResumed -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPChannelCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CHANNEL_CALL",
                                    "update participant is onResume"
                                )
                                instance.binding.callInfoText.updateMessageInfo(
                                    instance.context.getString(
                                        2132019406,
                                        event.value
                                    )
                                )
                            }
                            is ParticipantConnected -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPChannelCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CHANNEL_CALL",
                                    "update participant is connected"
                                )
                                // Connected formats participantName into its message, while the
                                // other events use value.
                                instance.binding.callInfoText.updateMessageInfo(
                                    instance.context.getString(
                                        2132017287,
                                        event.participantName
                                    )
                                )
                            }
                            is ParticipantReconnecting -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPChannelCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CHANNEL_CALL",
                                    "update participant is Reconnecting"
                                )
                                instance.binding.callInfoText.updateMessageInfo(
                                    instance.context.getString(
                                        2132017288,
                                        event.value
                                    )
                                )
                            }
                        }
                    } else if (it is CallUpdate && it is RemoteUpdate) {
                        // Call updates take the same path as in kind 5.
                        instance.handleCallUpdate(it, true)
                    }
                }
                Unit
            }
            17 -> {
                // Kind 17 closes the sheet only when the flag is true; false leaves it open.
                val isActionSelected = p1 as Boolean
                val instance = receiver as ActionBottomSheet
                if (isActionSelected) {
                    instance.close()
                }
                Unit
            }
            18 -> {
                val instance = receiver as ProgressBottomSheet
                // Kind 18 ends the loading state: both views are hidden, and then the event
                // listener is detached.
                instance.binding.loadingView.visibility = View.GONE
                instance.binding.overlayView.visibility = View.GONE
                val listener = instance.listener
                // The listener is removed only when both it and eventManager exist. It is set to
                // null either way, so a second call only hides the views again.
                if (listener != null) {
                    instance.eventManager?.removeListener(listener)
                }
                instance.listener = null
                Unit
            }
            19 -> {
                val disposable = p1 as Disposable
                val viewModel = receiver as SessionViewModel
                // Kinds 19, 20, 21 and 25 all register the Disposable through the receiving view
                // model's addDisposable; only the view model type differs.
                viewModel.addDisposable(disposable)
                Unit
            }
            20 -> {
                val disposable = p1 as Disposable
                val viewModel = receiver as EventsViewModel
                viewModel.addDisposable(disposable)
                Unit
            }
            21 -> {
                val disposable = p1 as Disposable
                val viewModel = receiver as StatusViewModel
                viewModel.addDisposable(disposable)
                Unit
            }
            22 -> {
                // Kind 22 covers the conference view. calleeNameView is cast to
                // VoipCallInfoTextView at each use, so a binding with another view type throws.
                // Only participant events are handled, and other values have no effect.
                val arg = p1 as CallParticipantsHolder
                arg.let {
                    val instance = receiver as VoIPConferenceCallView
                    if (it is ParticipantEvent) {
                        when (val event = it) {
                            is ParticipantJoined -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPConferenceCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CONFERENCE_CALL",
                                    "update participant joined"
                                )
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateMessageInfo(
                                    instance.context.getString(2132019412)
                                )
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateContactName(event.value)
                            }
                            is ParticipantRefused -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPConferenceCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CONFERENCE_CALL",
                                    "update participant refused"
                                )
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateContactName(event.value)
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateMessageInfo(
                                    when (event.count) {
                                        // Same count-to-message table as kind 5: counts 8, 18 and
                                        // 19 share a message, and any count not listed sends an
                                        // empty string.
                                        8 -> instance.context.getString(2132019471)
                                        9 -> instance.context.getString(2132019475)
                                        16 -> instance.context.getString(2132019470)
                                        17 -> instance.context.getString(2132019469)
                                        18 -> instance.context.getString(2132019471)
                                        19 -> instance.context.getString(2132019471)
                                        else -> ""
                                    }
                                )
                            }
                            is ParticipantLeft -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPConferenceCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CONFERENCE_CALL",
                                    "update participant left"
                                )
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateContactName(event.value)
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateMessageInfo(
                                    instance.context.getString(2132019413)
                                )
                            }
                            is ParticipantOnHold -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPConferenceCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CONFERENCE_CALL",
                                    "update participant is onHold"
                                )
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateContactName(event.value)
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateMessageInfo(
                                    instance.context.getString(2132019414)
                                )
                            }
                            is ParticipantResumed -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPConferenceCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CONFERENCE_CALL",
                                    "update participant is onResume"
                                )
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateContactName(event.value)
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateMessageInfo(
                                    instance.context.getString(2132017889)
                                )
                            }
                            is ParticipantConnected -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPConferenceCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CONFERENCE_CALL",
                                    "update participant is connected"
                                )
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateMessageInfo("")
                            }
                            is ParticipantReconnecting -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(VoIPConferenceCallView::class.java.simpleName, "onParticipantEventChanges"),
                                    "CONFERENCE_CALL",
                                    "update participant is Reconnecting"
                                )
                                (instance.binding.calleeNameView as VoipCallInfoTextView).updateMessageInfo(
                                    instance.context.getString(
                                        2132017288,
                                        event.value
                                    )
                                )
                            }
                        }
                    }
                }
                Unit
            }
            23 -> {
                // Kind 23 ignores p1 and removes the call's sessionId from ActiveCalls.sessions.
                ActiveCalls.sessions.remove((receiver as Call).sessionId)
                Unit
            }
            24 -> {
                // Kind 24 passes a possibly null Int to initDuration and returns null.
                AudioPlayerView.initDuration(receiver as AudioPlayerView, p1 as Int?)
                null
            }
            25 -> {
                (receiver as MediaViewModel).addDisposable(p1 as Disposable)
                Unit
            }
            26 -> {
                val event = p1 as STWEvent
                val controller = receiver as CallController
                // Kind 26 is a filter that returns true only for a SessionStateEvents whose
                // sessionId equals the current call's sessionIdentifier. With no current call the
                // right side is null, so only an event with a null sessionId matches. An event for
                // a different session gives false.
                event is SessionStateEvents && event.sessionId == controller.currentCall?.sessionIdentifier
            }
            // Kinds 27 and 28 delegate to static helpers and return their results unchanged.
            27 -> StartStopOptionItem.onValueChanged(receiver as androidx.lifecycle.a0_2, p1 as String)
            // Any kind outside 0 to 28, negative values included, falls to the else branch below
            // and goes to ChannelItemViewKt.onCallEvent, which needs a receiver of that type.
            28 -> SearchActivity.showSearchResults(receiver as SearchActivity, p1 as List<Nothing>)
            else -> ChannelItemViewKt.onCallEvent(receiver as ChannelItemViewKt, p1 as CallParticipantsHolder)
        }
    }
}
