/*
 * Handles the clicks of many different dialogs through one listener, where the kind given at
 * construction picks a branch of onClick and target is cast to the object that branch acts on,
 * such as an activity, fragment, widget, view or event. The which argument is the clicked button
 * or list index, and several branches use it to choose an action or to index an array. Each branch
 * casts target without checking, so target must match the type its kind expects. Only the
 * waiting-call branch moves work off the calling thread, into the call view model's scope on the
 * IO dispatcher.
 */
package app.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CurrencyItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DoodleItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.mybusiness.form.widget.doodle.DoodleView
import com.dormeren.smartms.scheduling.ui.util.DialogUtil
import com.dormeren.smartms.ui.activity.CalendarDetailActivity
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import app.callbacks.WaitingCallClickHandler
import com.dormeren.smartms.voip.view.ChannelItemViewKt
import com.dormeren.smartms.common.security.activity.BaseSecurityActivity
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.ui.view.ConfirmationCallback
import app.settings.ReportIssueClickListener
import app.settings.CallForwardFragment
import app.settings.VideoOptionsFragment
import app.geolocation.map.BaseMapFragment
import app.geolocation.map.WhereAreYouFragment
import app.mybusiness2.ProcessTabListFragment
import app.mybusiness2.ProcessDeleteCountHandler
import app.mybusiness2.ProcessDeleteActionHandler
import app.process3.FilterSortState
import app.voip5.BaseGroupVoIPActivity
import form.widget.CurrencyWidget
import form.widget.DoodleWidget
import preferences.PreferenceHelper
import logging.LogHelper
import app.eventbus.MessageEventBusService as EventDispatcher
import events.MainEvent
import app.main.LogoutCallback
import alarm.audio.ValviRoSnoozeController
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

// Each kind stands for the click handler of one dialog of the application.
class DialogActionListener(val target: Any?, val kind: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val target = this.target

        when (this.kind) {
            0 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "startVoipChannel"), "VOIP", "accept warning : abort channel connect action")
                // The nullable cast lets a dialog built without a callback close quietly; with a
                // callback, onConfirmed(false) reports that the channel connection was aborted.
                val confirmationCallback = target as ConfirmationCallback?
                confirmationCallback?.onConfirmed(false)
            }
            2 -> {
                val calendarDetailActivity = target as CalendarDetailActivity
                // The activity's event model goes back to the caller as an extra with the OK
                // result, before the activity closes.
                val intent = Intent().apply {
                    putExtra("CalendarEventModel", calendarDetailActivity.calendarEvent)
                }
                calendarDetailActivity.setResult(Activity.RESULT_OK, intent)
                calendarDetailActivity.finish()
            }
            3 -> {
                val waitingVoipSessionActivity = target as WaitingVoipSessionActivity
                // Button 0 holds the current session and accepts the waiting call with 2; button 1
                // ends it and accepts with 1; any other button does nothing.
                if (which != 0) {
                    if (which == 1) {
                        STWLoggerHelper.LOGGER.i(Pair.create("WaitingVoipSessionActivity", "initPutOnHoldOrEndCallDialog"), "VOIP", "end current session and accept waiting call")
                        val callViewModel = waitingVoipSessionActivity.getCallViewModel()
                        // The accept runs in the view model scope on the IO dispatcher, so it is
                        // cancelled along with the view model, and nothing is accepted when no
                        // current call is set.
                        callViewModel.viewModelScope.launch(Dispatchers.IO) {
                            callViewModel.currentCall?.let { callViewModel.callbackHolder.acceptWaitingCall(it, 1, WaitingCallClickHandler(waitingVoipSessionActivity, 3)) }
                        }
                    }
                } else {
                    STWLoggerHelper.LOGGER.i(Pair.create("WaitingVoipSessionActivity", "initPutOnHoldOrEndCallDialog"), "VOIP", "set current session on hold and accept witing call")
                    val callViewModel = waitingVoipSessionActivity.getCallViewModel()
                    callViewModel.viewModelScope.launch(Dispatchers.IO) {
                        callViewModel.currentCall?.let { callViewModel.callbackHolder.acceptWaitingCall(it, 2, WaitingCallClickHandler(waitingVoipSessionActivity, 3)) }
                    }
                }
            }
            4 -> {
                val currencyWidget = target as CurrencyWidget
                val stringArray = currencyWidget.context.resources.getStringArray(R.array.currenciesArray)
                // The currency code is the first three characters of the chosen entry, so an entry
                // "ABC xyz" gives "ABC"; an entry shorter than three characters, or an index past
                // the array, throws.
                val substring = stringArray.toList()[which].substring(0, 3)
                STWLoggerHelper.LOGGER.i(Pair.create("CurrencyWidget", "initEvents"), "MY_BUSINESSWIDGET", "currency chosen is $substring")
                val widgetItem: WidgetItem = currencyWidget.item
                val currencyItem = widgetItem as CurrencyItem
                currencyItem.updateCurrentCurrency(substring)
                currencyItem.invalidateCalculateResult()
                var currentRawValue = currencyItem.currentValue
                // With no current value, a hidden item falls back to its default value when that
                // is set, and every other case uses "0", so the published value is never empty.
                if (currentRawValue.length == 0) {
                    currentRawValue = if (!widgetItem.isVisible) {
                        val currencyItem2 = widgetItem as CurrencyItem
                        if (currencyItem2.defaultValue.length > 0) {
                            currencyItem2.defaultValue
                        } else {
                            "0"
                        }
                    } else {
                        "0"
                    }
                }
                // Publishes the item's uuid with the value and the new code, after the cached
                // result was invalidated above, and then closes the dialog.
                currencyItem.publishCalculateWidgetValue(widgetItem.uuid, currentRawValue, substring)
                dialog.dismiss()
            }
            5 -> {
                val doodleView = target as DoodleView
                // Item 0 opens the photo editor through the widget callback, item 1 deletes the
                // doodle and resets the background, and other indexes do nothing.
                when (which) {
                    0 -> {
                        STWLoggerHelper.LOGGER.d(Pair.create("DoodleView", "initEvent"), "MY_BUSINESSWIDGET", "Open doodle option clicked")
                        val doodleViewCallback = doodleView.iDoodleViewCallback
                        if (doodleViewCallback != null) {
                            (doodleViewCallback as DoodleWidget).startPhotoEdit()
                        }
                    }
                    1 -> {
                        val delegate = STWLoggerHelper.LOGGER
                        delegate.d(Pair.create("DoodleView", "initEvent"), "MY_BUSINESSWIDGET", "Delete doodle option clicked")
                        delegate.i(Pair.create("DoodleView", "deleteDoodleBackground"), "MY_BUSINESS", "mod delete :delete doodle background image")
                        // The doodle item is deleted only when a doodle URI and a callback both
                        // exist, but the background is reset in every case.
                        if (doodleView.doodleUri != null) {
                            val iDoodleViewCallback = doodleView.iDoodleViewCallback
                            if (iDoodleViewCallback != null) {
                                val doodleItem = (iDoodleViewCallback as DoodleWidget).item as DoodleItem
                                doodleItem.deleteDoodle()
                            }
                        }
                        val defaultBackgroundUri = doodleView.defaultBackgroundUri
                        // When there is no default background URI, or loading it yields null, the
                        // default doodle drawable is shown instead.
                        val loadBitmapFromUri = if (defaultBackgroundUri == null) null else BitmapUtil.loadBitmapFromUri(doodleView.context, defaultBackgroundUri)
                        if (loadBitmapFromUri != null) {
                            // The bordered bitmap below is built from the bitmap scaled to
                            // the doodle's size.
                            val scaledBitmap = Bitmap.createScaledBitmap(loadBitmapFromUri, doodleView.doodleWidth, doodleView.doodleHeight, true)
                            doodleView.doodleBackgroundImageView.setImageBitmap(BitmapUtil.createBorderedRoundedBitmap(doodleView.context, scaledBitmap))
                        } else {
                            doodleView.doodleBackgroundImageView.setImageResource(R.drawable.ic_default_doodle)
                        }
                        // The view's visibility and the editImageHidden flag are updated together,
                        // so the flag keeps matching the view.
                        doodleView.editImageView.setVisibility(0)
                        doodleView.editImageHidden = false
                    }
                }
            }
            6 -> {
                // A choice dialog's item click: the chosen index goes into the holder the dialog's
                // builder captured.
                (target as kotlin.jvm.internal.Ref.IntRef).element = which
            }
            7 -> {
                val contactUsClickListener = target as ReportIssueClickListener
                STWLoggerHelper.LOGGER.i(Pair.create("ContactUsImpl", "onClick"), "THREAD", "send Report : confirm button is pressed")
                val context2 = contactUsClickListener.context
                // The flag is cleared before the report is sent, so it stays false even if sending
                // throws; the report gets null as its second argument.
                PreferenceHelper.getPreferences(context2).putBoolean("setting_send_logs_display", false)
                EmailSender().sendReport(context2, null)
            }
            8 -> {
                val settingCallForwardFragment = target as CallForwardFragment
                STWLoggerHelper.LOGGER.i(Pair.create("SettingCallForwardFragmentKt", "showSelectForwardOptionDialog"), "SETTINGS|SETTINGS_USER", " Cancel Button is pressed ")
                // Cancel drops the fragment's pending reason, so a later choice starts without it.
                settingCallForwardFragment.pendingReason = null
                dialog.dismiss()
            }
            9 -> {
                val videoOptionsFragment = target as VideoOptionsFragment
                // The selected id sets the label and the framerate and resolution arguments: 0
                // gives (0, 1) for both, 1 gives framerate (1, 1) and resolution (1, 2), 2 gives
                // (2, 2) and (2, 1), 3 gives (3, 2) for both, and any other id changes neither.
                val selectedId = videoOptionsFragment.videoQualityDialog.getSelectedId()
                if (selectedId != 0) {
                    if (selectedId != 1) {
                        if (selectedId != 2) {
                            if (selectedId == 3) {
                                videoOptionsFragment.setQualityText(R.string.video_debit_low)
                                val instance = STWCallManager.getInstance()
                                instance.setLowVideoFramerate(3, 2)
                                val instance2 = STWCallManager.getInstance()
                                instance2.setLowVideoResolution(3, 2)
                            }
                        } else {
                            videoOptionsFragment.setQualityText(R.string.video_debit_medium)
                            val instance3 = STWCallManager.getInstance()
                            instance3.setLowVideoFramerate(2, 2)
                            val instance4 = STWCallManager.getInstance()
                            instance4.setLowVideoResolution(2, 1)
                        }
                    } else {
                        videoOptionsFragment.setQualityText(R.string.video_debit_high)
                        val instance5 = STWCallManager.getInstance()
                        instance5.setLowVideoFramerate(1, 1)
                        val instance6 = STWCallManager.getInstance()
                        instance6.setLowVideoResolution(1, 2)
                    }
                } else {
                    videoOptionsFragment.setQualityText(R.string.video_debit_auto)
                    val instance7 = STWCallManager.getInstance()
                    instance7.setLowVideoFramerate(0, 1)
                    val instance8 = STWCallManager.getInstance()
                    instance8.setLowVideoResolution(0, 1)
                }
                // The profile is set to the selected id even when that id matched none of the
                // branches above.
                STWCallManager.getInstance().setUserVideoProfile(selectedId)
            }
            10 -> {
                val baseMapFragment = target as BaseMapFragment
                // The location dialog, when one is shown, is dismissed before the system location
                // source settings open.
                val locationDialog = baseMapFragment.locationDialog
                if (locationDialog != null) {
                    locationDialog.dismiss()
                }
                baseMapFragment.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
            }
            11 -> {
                (target as WhereAreYouFragment).requireActivity().finish()
            }
            13 -> {
                (target as BaseSecurityActivity).startActivity(Intent("android.settings.SECURITY_SETTINGS"))
            }
            15 -> {
                // The stop-alert confirmation of the channel item: the alert on its channel stops.
                val channelItemView = target as ChannelItemViewKt
                STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemViewKt", "init event"), "VOIP", "mEndEmergencyCallButton is clicked : stop alert on channel")
                channelItemView.emergencyCallButtonClick?.invoke(channelItemView.stwVoipChannel)
            }
            16 -> {
                val activity2 = target as VoipSearchActivityKt
                // Choice 0 asks for a separate conversation and choice 1 for none; both return the
                // activity's own intent with result -1 and finish, and any other index leaves the
                // activity open.
                if (which == 0) {
                    activity2.getIntent().putExtra("create_separate_conversation", true)
                    activity2.setResult(-1, activity2.getIntent())
                    activity2.finish()
                } else if (which == 1) {
                    activity2.getIntent().putExtra("create_separate_conversation", false)
                    activity2.setResult(-1, activity2.getIntent())
                    activity2.finish()
                }
            }
            17 -> {
                // The target is itself the event, and it is posted unchanged on the event bus.
                EventDispatcher.getInstance().post(target as MainEvent)
            }
            18 -> {
                // Logs out with the application context, false and a new logout callback; target
                // is not read here.
                STWAccountManager.getInstance().logout(MainApplication.context, false, LogoutCallback())
            }
            19 -> {
                val valviRoSnoozeController = target as ValviRoSnoozeController
                // The clicked index selects a pair from the snooze durations, and its first
                // element becomes the minutes; an empty list sets -1, and an index past a
                // non-empty list throws.
                val snoozeDurations = ValviRoSnoozeController.getSnoozeDurations()
                valviRoSnoozeController.snoozeMinutes = if (!snoozeDurations.isEmpty()) (snoozeDurations[which] as Pair<*, *>).first as Int else -1
            }
            else -> {
                val baseGroupVoIPActivity = target as BaseGroupVoIPActivity
                // Fails early when the view model has not been initialised yet
                baseGroupVoIPActivity.groupViewModel
                // The activity finishes only when activateDirectMode returns true.
                if (STWCallApi.activateDirectMode(true)) {
                    baseGroupVoIPActivity.finish()
                }
            }
        }
    }
}
