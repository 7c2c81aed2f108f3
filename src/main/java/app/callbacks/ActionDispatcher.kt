/*
 * Routes a two-argument callback to one of several screens or helpers, picked by the caseId fixed
 * at construction. Each call casts the target and both arguments to the types its case expects. A
 * target or argument of another class throws ClassCastException, and so does a null cast to a
 * non-null type. Most cases return Unit, case 0 returns the setText result, and case 8 returns
 * whatever putSubItemData returns. Any caseId without its own branch, such as 9 or -1, falls
 * through to the ReceiveTask branch.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Pair
import android.widget.ImageView
import app.attachment6.AttachmentAudioPlayer
import app.calls.ChannelCallViewModel
import app.calls.DMChannelCallViewModel
import app.channel.ChannelCallDialogs
import app.contacts.query.FileSizeObserver
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import app.logging.AppLogger
import app.ptt2.BasePttActivity
import app.settings.InstantReplayDetailFragment
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import com.dormeren.smartms.call.features.videostreaming.activity.VideoStreamingActivity
import com.dormeren.smartms.call.features.videostreaming.view.VoIPVideoStreamCallView
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ContactItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import calling.ui.CallPresenterView
import com.dormeren.smartms.ui.activity.WizardActivity
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import form.widget.BaseWidget
import org.json.JSONObject
import tasks.ReceiveTask
import java.io.File

/**
 * The target must be an instance of the class the chosen case casts to, and that pairing is fixed
 * for the object's life because both properties are read-only.
 */
class ActionDispatcher(val target: Any, val caseId: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p: Any?, p2: Any?): Any? {
        return when (caseId) {
            0 -> {
                // Both values may be null. They fill the first two placeholders of
                // representative_label and the organisation label fills the third, and the result
                // is then parsed as legacy HTML so markup in the resource shows as styling in the
                // name view.
                val param1 = p as String?
                val param2 = p2 as String?
                ((target as WizardActivity).binding.name as CustomFontTextView).setText(
                    Html.fromHtml(
                        target.getString(
                            R.string.representative_label,
                            param1,
                            param2,
                            STWAccountSettings.getInstance().getOrganizationLabel(target)
                        ), Html.FROM_HTML_MODE_LEGACY
                    )
                )
            }
            1 -> {
                val param1 = p as String
                // The Int second argument is passed before the String first argument, so
                // setWithAudioCaptureSource gets them in the opposite order from this callback.
                val param2 = p2 as Int
                ((target as VideoStreamingActivity).getBaseVoipView() as VoIPVideoStreamCallView).setWithAudioCaptureSource(target, param2, param1)
                Unit
            }
            // Same action as case 10; both route the talking row's position and size to scrollToPosition on the base VoIP view.
            2 -> {
                val param1 = p as Int
                val param2 = p2 as Int
                ((target as BasePttActivity).getBaseVoipView() as CallPresenterView)
                    .scrollToPosition(param1, param2)
                Unit
            }
            3 -> {
                val param1 = p as Boolean
                val param2 = p2 as ConfirmationCallback
                val activity = target as ChannelCallActivity
                // Only a switch turned off does anything; turning it on changes nothing and leaves
                // the confirmation callback uncalled.
                if (!param1) {
                    with(activity.viewModel as ChannelCallViewModel) {
                        // With a group id, the disconnect goes to ChannelCallDialogs along with
                        // the channel display name, which is null while channelState holds no
                        // value, and the confirmation callback; without one this branch only logs.
                        if (host.groupId != null) {

                            STWLoggerHelper.LOGGER.d(
                                Pair.create("ChannelCallActivity", "initEvent"),
                                "CHANNEL_CALL",
                                "handleConnectionSwitcher: isChecked: $param1, groupId: ${host.groupId}"
                            )
                            ChannelCallDialogs.handleDisconnectFromChannel(
                                activity,
                                host.groupId!!,
                                host.channelState.value?.channelDisplayName,
                                false,
                                param2
                            )
                        } else {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("ChannelCallActivity", "initEvent"),
                                "CHANNEL_CALL",
                                "handleConnectionSwitcher: isChecked: $param1, groupId: ${host.groupId}"
                            )
                        }
                    }


                }
                Unit
            }

            4 -> {
                val param1 = p as Boolean
                val param2 = p2 as ConfirmationCallback
                val activity = target as DMChannelCallActivity
                // Only turning the switch off acts, and the log line reads groupId from the same
                // view model before any call is stopped.
                if (!param1) {
                    with(activity) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ChannelCallActivity", "initEvent"),
                            "CHANNEL_CALL",
                            "handleConnectionSwitcher: isChecked: $param1, groupId: ${(baseVoipViewModel as DMChannelCallViewModel).host.groupId}"
                        )
                        with(baseVoipViewModel as DMChannelCallViewModel) {
                            // The application context, not the activity, is handed to stopCall.
                            val context: Context = MainApplication.context
                            host.currentCall?.let { STWCallApi.stopCall(context, it) }
                        }
                        // Always confirms true once the switch is off, even if host.currentCall
                        // was null and nothing was stopped.
                        param2.onConfirmed(true)
                    }
                }
                Unit
            }

            5 -> {
                val param1 = p as String
                val param2 = p2 as BaseWidget
                val activity = target as Activity
                // Binds the widget to the activity that hosts it; this case yields Unit whatever
                // the widget does.
                param2.attachActivity(activity)
                Unit
            }
            6 -> {
                val param1 = p as STWLastPTTBurst
                val param2 = p2 as Int
                // Reading the lateinit view model fails fast while it is still uninitialised
                (target as InstantReplayDetailFragment).instantReplayViewModel
                STWLoggerHelper.LOGGER.d(Pair.create("InstantReplayDetailViewModel", "seekInstantReplay"),"VOIP","seek play InstantReplay ")
                // Moves the shared audio player to the given progress value for the burst's file
                // name; only the burst's fileName is read here.
                AttachmentAudioPlayer.getInstance().setProgress(param2, param1.fileName)
                Unit
            }

            7 -> {
                val param1 = p as Int
                val param2 = p2 as String?
                with(target as FileSizeObserver) {
                    // A missing observed file is only logged, and no size reaches onSizeChanged.
                    if (!File(observedFile.absolutePath).exists()) {
                        AppLogger.log("FileSizeObserver", "onEvent Observed file does not exist: ${observedFile.absolutePath}")
                    } else {
                        // size in megabytes
                        val size = File(filePath).length() / 1048576
                        // Integer division truncates, so a 5,000,000-byte file gives 4 and
                        // anything under 1,048,576 bytes gives 0.
                        onSizeChanged(size)
                    }
                }
                Unit
            }
            8 ->{
                val param1 = p as String
                val param2 = p2 as WidgetItem
                // Passes the JSONObject target, the String key and the WidgetItem to
                // ContactItem.putSubItemData, and its return value becomes this branch's result.
                ContactItem.putSubItemData(target as JSONObject, param1, param2)

            }
            10 -> {
                val param1 = p as Int
                val param2 = p2 as Int
                ((target as BasePttActivity).getBaseVoipView() as CallPresenterView)
                    .scrollToPosition(param1, param2)
                Unit
            }
            else -> {
                // Both values may be null and are stored as given, replacing any earlier
                // alert-off thread and message.
                val param1 = p as ThreadEntity?
                val param2 = p2 as MessageEntity?
                val receiveTask = target as ReceiveTask
                receiveTask.alertOffThread = param1
                receiveTask.alertOffMessage = param2
                Unit

            }
        }
    }

}
