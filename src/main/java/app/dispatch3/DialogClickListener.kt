/*
 * Routes a dialog button or list-item click to one of many unrelated actions, chosen by the
 * integer caseId fixed at construction. Each branch casts target and payload to the types it
 * expects, and list-style branches also use the clicked index which to pick an entry, so a caseId
 * paired with the wrong arguments fails with a ClassCastException only when the user clicks, not
 * when the listener is built. Some branches act directly by logging, writing preferences,
 * cancelling a notification or setting fragment fields. Others hand off to static helpers,
 * view-model coroutines or library managers that take callbacks. Any caseId not listed, such as 4
 * or anything above 24, falls into the final meeting-room deletion branch.
 */
package app.dispatch3

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.galnelia.MyGalneLiaUtil
import app.calls.ContactCallStarter
import app.config5.ContextAction
import app.config7.AppConfig
import app.contact.ui.BaseSelectContactActivity
import contact.ContactFragment
import app.contacts5.FilterModeState
import app.contacts5.ShowObjectListDialog
import app.contacts5.ShowObjectListDialog2
import app.contacts5.VideoConferenceDialogItemClicked
import app.json.JsonSerializer
import logging.LogHelper
import alarm.audio.ValviRoHelper
import alarm.audio.ValviRoStartHandler
import app.channel.ValviRoSettings2
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import geolocation2.GeoCoderManager
import form.widget.UploadFileWidget
import app.mybusiness2.ProcessDeleteActionHandler
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import app.meetingroom2.deleteRoomCoroutine
import app.mybusiness2.ProcessListFragment
import app.mybusiness2.ProcessTabListFragment
import app.mybusiness2.ProcessDeleteCountHandler
import preferences.PreferenceHelper
import app.settings.CallForwardFragment
import app.settings.ChannelDivisionClickListener
import app.settings.ValviRoSettingFragment
import app.settings.SettingAccessoriesFragment
import app.util.ResultLambda
import app.util.StringUtils
import app.util.launchVideoStreaming
import app.util.IntentUtil as AppIntentUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.call.features.meetingRoom.activities.CreateMeetingRoomActivity
import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UploadFileItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.messaging.view.BaseMessageActionBarView
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel
import com.dormeren.smartms.scheduling.ui.SchedulingUIHelper
import com.dormeren.smartms.scheduling.ui.activity.SearchActivity
import com.dormeren.smartms.scheduling.ui.fragment.SchedulingFragment
import com.dormeren.smartms.scheduling.ui.util.DialogUtil
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import com.dormeren.smartms.ui.activity.ConversationMediaActivity
import com.dormeren.smartms.ui.dialog.DialogForChannelDivisionHintView
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.voip.util.IntentUtil
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Dialog click listener whose behaviour is chosen by [caseId]; [target] and [payload]
 * are the values the chosen handler works on.
 */
class DialogClickListener(
    @JvmField val caseId: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : DialogInterface.OnClickListener {

    /**
     * Depending on the dialog, which is either a button constant or a list row index; only cases
     * 5, 6, 8, 11 and 16 to 23 read it, and the rest ignore it.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Branches return nothing and act only through side effects; the else branch catches every
        // id not matched above, so adding a new case means placing it before else or it will never
        // be reached.
        when (caseId) {
            0 -> { // quota exceeded dialog: OK pressed
                // For this branch the target must be the MainScreenViewModel whose loading flag is
                // raised below, and the payload must be the Context used for the attachment
                // requests.
                val viewModel = this.target as MainScreenViewModel
                val context = this.payload as Context

                val logger = STWLoggerHelper.LOGGER
                logger.i(
                    Pair.create("MainScreenViewModel", "showDialogQuotaExceeded"),
                    "APPLICATION",
                    "OK button is pressed"
                )

                (MainApplication.context.getSystemService("notification") as NotificationManager)
                    .cancel("QUOTA_EXCEEDED", 4)
                logger.d(
                    Pair.create("QuotaExceededNotification", "clear"),
                    "NOTIFICATION",
                    "Cancel Quota Exceed Notification"
                )
                // The purge request is sent with a null second argument, so its outcome is not
                // observed here; only the clear request below gets a listener.
                STWAttachmentApi.sendPurgeAttachmentRequest(context, null)
                // isLoading is set to true before clearPendingAttachment starts, so the screen
                // shows progress while the clear runs; DeleteAttachmentsListener gets the same
                // view model and context to react when the clear finishes.
                viewModel.isLoading.update { true }
                STWAttachmentApi.clearPendingAttachment(
                    context,
                    DeleteAttachmentsListener(viewModel, context)
                )
            }

            1 -> { // navigate to settings
                // The target must be an Activity, because the result launcher is registered
                // against it and its package name builds the settings URI.
                val activity = this.target as Activity
                // The package: scheme plus this app's package name makes the system
                // application-details screen open this app's own page.
                val uri = Uri.parse("package:" + activity.packageName)
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri)

                // The payload must be a function taking Any?; it is wrapped in ResultLambda with 0
                // as the handler for the settings result, and if registration returns null the
                // settings screen is not opened at all.
                AppIntentUtil.registerActivityResultLauncher(
                    activity,
                    "PermissionUtilKt",
                    ResultLambda(
                        0,
                        this.payload as (Any?) -> Any?
                    )
                )?.launch(intent)
            }

            2 -> {
                // The payload is the selected List<String>, passed unchanged to deleteAttachments
                // together with the media activity that receives the result.
                val activity = this.target as ConversationMediaActivity
                val list = this.payload as List<String>

                STWAttachmentManager.getInstance().deleteAttachments(
                    activity,
                    list,
                    object : STWOperationCallback<MessagingError> {
                        // Once deleted, the media screen leaves selection mode and redraws its
                        // menu (what app.messaging2.CallbackDispatcher kind 1 did); a failure
                        // changes nothing.
                        override fun onSuccess() {
                            activity.conversationMediaView?.setAllChecked(false)
                            activity.conversationMediaView?.setMode(0)
                            activity.invalidateOptionsMenu()
                        }

                        override fun onError(error: MessagingError?) {}
                    }
                )
                // The dialog is dismissed as soon as deleteAttachments returns, whether or not its
                // callback has already run.
                dialog.dismiss()
            }

            // The target is called with the inverse of the checkbox state: a ticked box passes
            // false and an unticked box passes true.
            3 -> {
                (this.target as (Boolean) -> Unit)(!(this.payload as CheckBox).isChecked)
            }

            5 -> {
                val widget = this.target as UploadFileWidget
                val clickedItem = this.payload as FileDataItem

                // Row 0 opens the long-pressed file and row 1 removes it; any other index does
                // nothing.
                when (which) {
                    0 -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("UploadFileWidget", "onLongClickUploadFile"),
                            "MY_BUSINESSWIDGET",
                            "Open file option clicked"
                        )

                        // The widget must have a processId here, since a null value throws a
                        // NullPointerException before openAttachment is ever called.
                        MyGalneLiaUtil.openAttachment(
                            widget.context,
                            widget.processId!!,
                            clickedItem
                        )
                    }
                    // Removal goes through the widget's item, which must be an UploadFileItem, and
                    // removes only the FileDataItem captured when the dialog was built.
                    1 -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("UploadFileWidget", "onLongClickUploadFile"),
                            "MY_BUSINESSWIDGET",
                            "Delete file option clicked"
                        )
                        (widget.item as UploadFileItem).removeAttachment(clickedItem)
                    }
                }
            }

            // The IntRef payload is read when the click happens, so the helper gets whatever
            // element value the dialog owner last stored in it, not the value it held when this
            // listener was created.
            6 -> {
                DialogUtil.handleSingleChoiceItemClick(
                    this.target as DialogUtil.SingleChoiceClickListener,
                    (this.payload as kotlin.jvm.internal.Ref.IntRef).element,
                    dialog,
                    which
                )
            }

            // This branch and case 12 share the same schedule-or-stop logic, but here the Context
            // comes from the payload and nothing is asked to confirm first.
            7 -> {
                val context = this.payload as Context

                val logger = STWLoggerHelper.LOGGER
                logger.i(
                    Pair.create("IxnoTroFragment", "valviRoChanged"),
                    "LONE_WORKER",
                    "Schedule Lone Worker"
                )
                // A duration above zero schedules with that value, for example 15 gives
                // scheduleValviRo(context, 15) and logs 15 minutes; a duration of zero or below
                // stops it instead.
                ValviRoSettings2.getInactivityDuration().let { duration ->
                    if (duration > 0) {
                        STWValviRoManager.getInstance().scheduleValviRo(context, duration)
                        logger.i(
                            Pair.create("IxnoTroFragment", "valviRoChanged"),
                            "SETTINGS|SETTINGS_USER",
                            "Schedule Lone Worker for : $duration minutes"
                        )
                    } else {
                        STWValviRoManager.getInstance().stopValviRo(context)
                        logger.i(
                            Pair.create("IxnoTroFragment", "valviRoChanged"),
                            "SETTINGS|SETTINGS_USER",
                            "Stop Lone Worker"
                        )
                    }
                }
                // The enabled setting is cleared after either branch, so it ends up false even
                // when a schedule was just made.
                ValviRoSettings2.setEnabled(false)

                (this.target as GeoCoderManager?)?.cycleFavoriteItem(true)
            }

            // This branch only records the picked device, and which must be a valid index into the
            // payload list or the lookup throws; case 9 reads this field back, so the choice made
            // here decides which device it connects.
            8 -> {
                (this.target as SettingAccessoriesFragment).selectedUsbDevice =
                    (this.payload as List<USBDevice>)[which]
            }

            9 -> {
                val fragment = this.target as SettingAccessoriesFragment

                // A device already selected in the fragment takes priority; the payload is used
                // only when nothing was picked, and it must then be a USBDevice.
                val usbDevice = fragment.selectedUsbDevice ?: (this.payload as USBDevice)

                STWLoggerHelper.LOGGER.d(
                    Pair.create("SettingAccessoriesFragment", "mUSBDeviceSelectVendorIDAction onClicked"),
                    "USB_HARDWARE",
                    "USB device $usbDevice is selected"
                )

                // The label is updated only if the button view exists, while the save and the
                // connect below run either way.
                fragment.usbDeviceNameButton?.text = usbDevice.name

                // The device is saved as JSON under setting_selected_usb_device_data before the
                // connect call, so the stored choice is written even if connecting then goes
                // wrong.
                val data = JsonSerializer().toJson(usbDevice)

                PreferenceHelper.getPreferences(MainApplication.context)
                    .putString("setting_selected_usb_device_data", data)

                STWUsbActionManager.getInstance().connectUsbDevice(
                    MainApplication.context,
                    usbDevice
                )

                // This dialog is dismissed here explicitly, whereas case 8 leaves its list dialog
                // open after a row is picked.
                dialog.dismiss()
            }

            10 -> {
                // The target is the click handler and its fragment is the one being changed; the
                // hint view payload supplies the mode the user picked.
                val handler = this.target as ChannelDivisionClickListener
                val selectedId = (this.payload as DialogForChannelDivisionHintView).selectedId

                with(handler.fragment) {
                    // Only ids 1, 2 and 3 set mainSide and the button label; any other id leaves
                    // both as they were, but the secondary-side default, configureChannelDivision
                    // and the channel check below still run.
                    when (selectedId) {
                        // Mode 1 is the only one that clears the main channel id and hides the
                        // secondary layout; modes 2 and 3 show that layout and keep the current
                        // channel id.
                        1 -> {
                            mainSide = 1
                            mainChannelId = ""
                            secondaryChannelLayout.visibility = View.GONE
                            mainSideButton.text =
                                SettingAccessoriesFragment.ButtonChannelDivisionActionEnum.OFF.getMessage(requireActivity())
                        }
                        2 -> {
                            mainSide = 2
                            secondaryChannelLayout.visibility = View.VISIBLE
                            mainSideButton.text =
                                SettingAccessoriesFragment.ButtonChannelDivisionActionEnum.ALWAYS_DIVIDED.getMessage(requireActivity())
                        }
                        3 -> {
                            mainSide = 3
                            secondaryChannelLayout.visibility = View.VISIBLE
                            mainSideButton.text =
                                SettingAccessoriesFragment.ButtonChannelDivisionActionEnum.PARTIALLY_DIVIDED.getMessage(requireActivity())
                        }
                    }
                    // A secondaryMainSide of 0 is replaced by 2, with its label set from a string
                    // resource, so configureChannelDivision never receives 0 for the secondary
                    // side from this path.
                    if (secondaryMainSide == 0) {
                        secondaryButton.text =
                            activity!!.resources.getString(2132017284)
                        secondaryMainSide = 2
                    }
                    // configureChannelDivision receives the values as they stand after the changes
                    // above, so the updates to mainSide and secondaryMainSide must happen before
                    // this call.
                    configureChannelDivision(mainSide, secondaryMainSide, mainChannelId)

                    // For modes 2 and 3 with no main channel chosen yet, the USB channel picker is
                    // shown; for example mainSide 3 with a null or empty mainChannelId opens it,
                    // while mainSide 1 never does.
                    if (mainSide != 1 && StringUtils.isNullOrEmpty(mainChannelId)) {
                        setChannelFragmentForUsbChannel()
                    }
                }
            }

            11 -> {
                // The target list holds the option labels shown in the dialog and is used only for
                // the log text; which must be a valid index into it.
                val list = this.target as List<*>
                val fragment = this.payload as CallForwardFragment

                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingCallForwardFragmentKt", "showSelectForwardOptionDialog"),
                    "SETTINGS|SETTINGS_USER",
                    "Selected option : ${list[which]}"
                )

                // Only the chosen index is stored as pendingReason, and nothing is applied until
                // other fragment code reads that field.
                fragment.pendingReason = which
            }

            12 -> {
                // The listener confirms first, then the same schedule-or-stop split as case 7
                // runs, but using the fragment's context.
                val listener = this.target as ConfirmationCallback
                val fragment = this.payload as ValviRoSettingFragment

                val logger = STWLoggerHelper.LOGGER
                logger.i(
                    Pair.create("SettingValviRoFragment", "initEvent"),
                    "LONE_WORKER",
                    "Schedule Lone Worker"
                )
                listener.onConfirmed(true)
                ValviRoSettings2.getInactivityDuration().let { duration ->
                    if (duration > 0) {
                        // If the fragment is detached its context is null, so neither the schedule
                        // nor the stop call runs, yet the log line after it is still written.
                        fragment.context?.let {
                            STWValviRoManager
                                .getInstance()
                                .scheduleValviRo(it, duration)
                        }
                        logger.i(
                            Pair.create("SettingValviRoFragment", "initEvent"),
                            "SETTINGS|SETTINGS_USER",
                            "Schedule Lone Worker for : $duration minutes"
                        )

                    } else {
                        fragment.context?.let {
                            STWValviRoManager
                                .getInstance()
                                .stopValviRo(it)
                        }
                        logger.i(
                            Pair.create("SettingValviRoFragment", "initEvent"),
                            "SETTINGS|SETTINGS_USER",
                            "Stop Lone Worker"
                        )
                    }
                }
                // Enabled is cleared and the phone-locked option is hidden after either branch,
                // matching the cleanup that case 7 does.
                ValviRoSettings2.setEnabled(false)
                fragment.updatePhoneLockedVisibility(false)
            }

            13 -> {
                val fragment = this.target as ProcessListFragment
                val activity = this.payload as FragmentActivity
                // The delete covers the whole process list of the currently selected tab, not just
                // the rows that were ticked.
                val tabProcesses = fragment.selectedTab?.processList
                // A null tab, a null list or an empty list only logs a message, so no delete
                // request is sent in any of those cases.
                if (tabProcesses.isNullOrEmpty()) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ProcessListFragmentKt", "clickDelete"),
                        "MY_BUSINESS",
                        "Confirm Delete processes : mMBProcessCategoryModel.getProcessList() is null"
                    )
                } else {
                    LogHelper.logValue(
                        "Confirm Delete processes : ",
                        tabProcesses.size,
                        STWLoggerHelper.LOGGER,
                        Pair.create("ProcessListFragmentKt", "clickDelete"),
                        "MY_BUSINESS"
                    )
                    // The outcome of the delete is reported to the fragment's deleteCallback; the
                    // payload activity is only the context for the request.
                    STWProcessApi.deleteProcess(
                        activity,
                        tabProcesses,
                        fragment.deleteCallback
                    )
                }
            }

            14 -> {
                val fragment = this.target as ProcessTabListFragment
                val data = this.payload as STWProcess
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessTabListFragment", "deleteProcess"),
                    "MY_BUSINESS_PROCESS",
                    "Delete process : confirm button is pressed"
                )
                // Both handlers are built from the fragment with 0, and deleteProcess runs in the
                // view model's scope, so it is cancelled when that view model is cleared rather
                // than when the dialog closes.
                val viewModel = fragment.mViewModel
                val context = fragment.requireContext()
                val unreadCountUpdater = ProcessDeleteCountHandler(fragment, 0)
                val deletionNotifier = ProcessDeleteActionHandler(fragment, 0)
                viewModel.viewModelScope.launch {
                    viewModel.deleteProcess(data, context, unreadCountUpdater, deletionNotifier)
                }
            }

            // Cases 15 to 19 do no work of their own and simply forward their casted arguments,
            // the dialog and, where the helper takes it, which.
            15 -> {
                OpenIdActivity.onExpirationConfirmed(
                    this.target as OpenIdActivity,
                    this.payload as Intent,
                    dialog
                )
            }

            16 -> {
                BaseMessageActionBarView.onConferenceOptionSelected(
                    this.target as MessageActivityViewModel,
                    this.payload as BaseMessageActionBarView,
                    dialog,
                    which
                )
            }

            // Here the payload is the receiver helper and the target is the service order, whereas
            // cases 18 and 19 pass the activity or fragment as the second argument of a static
            // call.
            17 -> {
                (this.payload as SchedulingUIHelper).onContactOptionSelected(
                    this.target as ServiceOrder,
                    dialog,
                    which
                )
            }

            18 -> {
                SearchActivity.onContactOptionSelected(
                    this.target as ServiceOrder,
                    this.payload as SearchActivity,
                    dialog,
                    which
                )
            }

            19 -> {
                SchedulingFragment.onContactOptionSelected(
                    this.target as ServiceOrder,
                    this.payload as SchedulingFragment,
                    dialog,
                    which
                )

            }

            20 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseSelectContactActivityKt", "observeUIEffect"),
                    "CONTACT",
                    "Start cellular call"
                )
                // which indexes the dialog's phones list, and the entry found there is passed to
                // startCellularCall as it is.
                val internationalNumber =
                    (this.payload as ShowObjectListDialog).phones[which]
                IntentUtil.startCellularCall(this.target as BaseSelectContactActivity, internationalNumber)
            }

            21 -> {
                val fragment = this.target as ContactFragment
                val listDialog = this.payload as ShowObjectListDialog2
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "onContactLongClick"),
                    "CONTACT",
                    "Start cellular call"
                )
                // Unlike case 20, the phone entries here are objects, and only their
                // internationalNumber is dialled, using the fragment's context.
                IntentUtil.startCellularCall(
                    fragment.requireContext(),
                    listDialog.phones[which].internationalNumber
                )
            }

            22 -> {
                // Only the second element of the Triple is read; it must be the list of
                // ContextAction items in the same order as the dialog rows, so that which picks
                // the matching action.
                val callOptions = this.target as Triple<*, *, *>
                val fragment = this.payload as ContactFragment

                val logger = STWLoggerHelper.LOGGER
                LogHelper.logValue(
                    "Selected call option = ",
                    which,
                    logger,
                    Pair.create("ContactFragmentKt", "onClickCall"),
                    "CONTACT"
                )
                val option = (callOptions.second as List<*>)[which] as ContextAction
                // Multiple-selection mode is switched off before the option is handled; if any
                // link in this chain is null, the reset is skipped and handling continues anyway.
                fragment.binding?.header?.contactBottomBar?.multipleSelectionButtonClicked?.invoke(false)
                // Codes 39 and 60 start a screen directly, while the other listed codes are passed
                // to the view model as events; an unlisted code does nothing beyond the selection
                // reset above.
                when (option.code) {
                    1 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "Free call item is pressed"
                        )
                        fragment.viewModel.onEvent(FilterModeState.FREE_CALL)
                    }
                    3 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "Walkie-Talkie item is pressed"
                        )
                        fragment.viewModel.onEvent(FilterModeState.PTT_CALL)
                    }
                    48 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "Conference Call item is pressed"
                        )
                        fragment.viewModel.onEvent(FilterModeState.CONFERENCE_CALL)
                    }
                    37 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "Video call item is pressed"
                        )
                        fragment.viewModel.onEvent(FilterModeState.VIDEO_CALL)
                    }
                    6 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "Cellular call item is pressed"
                        )
                        fragment.viewModel.onEvent(FilterModeState.CELLULAR_CALL)
                    }
                    5 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "External call item is pressed"
                        )
                        fragment.viewModel.onEvent(FilterModeState.CALL_OUT)
                    }
                    39 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "Open dialer item is pressed"
                        )
                        IntentUtil.openDialerActivity(fragment.requireContext(), 0, null)
                    }
                    41 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "Video streaming item is pressed"
                        )
                        fragment.viewModel.onEvent(FilterModeState.VIDEO_STREAMING)
                    }
                    60 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "Meeting room item is pressed"
                        )
                        // The meeting-room screen is started from the fragment's own context with
                        // no extras attached, so it opens empty.
                        fragment.requireContext().startActivity(
                            Intent(
                                fragment.requireContext(), CreateMeetingRoomActivity::class.java
                            )
                        )
                    }
                    59 -> {
                        logger.i(
                            Pair.create("ContactFragmentKt", "handleSelectedCallOptions"),
                            "CONTACT",
                            "Video conference item is pressed"
                        )
                        // Unlike the plain FilterModeState events, this event carries the
                        // fragment's context with it.
                        fragment.viewModel.onEvent(VideoConferenceDialogItemClicked(fragment.requireContext()))
                    }
                }
            }

            23 -> {
                // The second element of the Pair holds the option labels, and the clicked label is
                // found by which.
                val pair = this.target as Pair<*, *>
                val fragment = this.payload as ContactFragment

                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactFragmentKt", "startVideoStreaming"),
                    "VIDEO_STREAMING",
                    "${(pair.second as List<*>)[which]} option is clicked"
                )

                // The action is chosen by comparing the clicked label with two string resources,
                // so the labels must equal those strings exactly; a label matching neither does
                // nothing.
                if (fragment.requireContext().getString(2132019348) == (pair.second as List<*>)[which]) {
                    launchVideoStreaming(fragment.requireActivity())
                } else if (fragment.requireContext().getString(2132019347) == (pair.second as List<*>)[which]) {
                    ContactCallStarter.startCall(
                        fragment.requireContext(),
                        fragment.activity,
                        fragment,
                        8,
                    )
                }
            }

            24 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ValviRoHelper", "startValviRoEnabledDialog"),
                    "APPLICATION",
                    "ok button is pressed"
                )
                // The order here is to clear the notification, show the message, set enabled to
                // true and then start, so the setting already reads as enabled before startValviRo
                // runs.
                ValviRoHelper.clearNotification()
                val context = this.payload as Context
                ValviRoHelper.showMessage(
                    context,
                    context.getString(2132017969)
                )
                ValviRoSettings2.setEnabled(true)
                // The phone-locked flag comes from preferences, and AppConfig.enableEmoji is the
                // default used only when no value has been stored.
                val phoneLocked = PreferenceHelper.getPreferences(context).getBoolean(
                    "setting_lone_worker_phone_locked",
                    AppConfig.enableEmoji
                )
                // The target function is wrapped in ValviRoStartHandler and passed as the start
                // callback, with the two true flags and the stored phone-locked value.
                STWValviRoManager
                    .getInstance()
                    .startValviRo(
                        context,
                        true,
                        true,
                        phoneLocked,
                        ValviRoStartHandler(this.target as Function1<Any?, Any?>)
                    )
            }

            else -> {
                // This branch runs for caseId 4 and for any id outside 0 to 24, and it expects a
                // CreateMeetingRoomFragment target with an STWMeetingRoom payload.
                val listFragment = this.target as CreateMeetingRoomFragment
                val room = this.payload as STWMeetingRoom
                STWLoggerHelper.LOGGER.i(
                    Pair.create("CreateMeetingRoomFragment", "deleteRoom"),
                    "VOIP",
                    "positive button is pressed "
                )
                with(listFragment.viewModel) {
                    // Loading is switched on before the coroutine starts, so the UI shows progress
                    // at once, before any deletion work runs.
                    mutableUiState.update {
                        it.copy(isLoading = true)
                    }
                    viewModelScope.launch {
                        // this@with passes the view model itself, because inside launch the bare
                        // this refers to the CoroutineScope.
                        deleteRoomCoroutine(this@with, room)
                    }
                }
            }
        }
    }

    /**
     * The secondary constructor reorders its arguments into caseId, target and payload, and its
     * non-null Context becomes the payload, which fits branches such as 0, 7 and 24 that cast the
     * payload to Context.
     */
    constructor(target: Any?, context: Context, caseId: Int) : this(caseId, target, context)
}
