/*
 * Routes clicks from many form widgets, settings fragments, message views and attachment views
 * through one View.OnClickListener, where an integer kind fixed at construction selects the
 * action. Each branch casts the target to the type it expects, reads that object's current state,
 * and then acts: it sends an intent, opens a dialog, launches an activity for a result, starts a
 * coroutine, or calls the target's own handler. The branches share no state beyond the two
 * constructor values. A kind with no branch, such as 7, 10, 15 or 18 through 21, does nothing on
 * click.
 */
package form.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.viewModelScope
import app.galnelia.MyGalneLiaUtil
import app.callbacks.AckSendCallback
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import app.callbacks.GenericDialogClickListener
import app.callbacks.AttachmentClickHandler
import app.callbacks.MultiTargetCallback
import app.dialog.DialogHelper
import app.dialog.ProgressDialogs
import app.dispatch3.DialogClickListener2
import app.dispatch3.ActivityResultDataCallback
import logging.LogHelper
import app.mybusiness2.ProcessFilterFragment
import app.settings.InstantReplayDetailFragment
import app.settings.loadReplay
import app.settings.MessagePagerFragment
import app.settings.MobileConfigurationFragment
import app.settings.ReportIssueClickListener
import app.util.CommonUtil
import app.util.IntentUtil2
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.EmailItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ExternalItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.PhoneNumberItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UrlItem
import com.dormeren.smartms.mybusiness.form.widget.doodle.DoodleView
import com.dormeren.smartms.scheduling.ui.view.actionmenu.ActionMenuBar
import com.dormeren.smartms.scheduling.ui.view.actionmenu.MenuItem
import com.dormeren.smartms.ui.activity.BugReportActivity
import com.dormeren.smartms.ui.activity.MyBusinessWidgetNfcActivity
import com.dormeren.smartms.ui.view.attachment.GifAttachmentSendView
import com.dormeren.smartms.ui.view.attachment.ImageAttachmentSendView
import com.dormeren.smartms.ui.view.attachment.LocationAttachmentReceiveView
import com.dormeren.smartms.ui.view.attachment.LocationAttachmentSendView
import com.dormeren.smartms.ui.view.attachment.VideoAttachmentSendView
import com.dormeren.smartms.ui.view.mybusiness.SignatureDrawView
import kotlinx.coroutines.launch
import androidx.activity.result.contract.ActivityResultContracts

// Shared click listener; [kind] selects which action runs on [target].
class ClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    /**
     * The kind value picks the branch, and target is cast to the type that branch expects. A kind
     * paired with the wrong target type throws ClassCastException on click. (Kinds 19 and 27 and
     * above, Giphy's media-type tabs and ExoPlayer's StyledPlayerControlView clicks, were library
     * code R8 merged here and were taken out.)
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> { val w = target as EmailFieldWidget
                // The value is read at click time, not when the listener was built, so edits made
                // after setup are used. The click is logged even when the value is empty, but no
                // email intent is sent in that case.
                val value = (w.item as EmailItem).extractData()
                LOGGER.i(
                    Pair.create("MailWidget", "initEvents"),
                    "MY_BUSINESSWIDGET", "email is pressed"
                )
                if (value.isNotEmpty()) {
                    IntentUtil2.sendEmail(w.context, value)
                }
            }
            1 -> { val w = target as ExternalWidget
                LOGGER.d(
                    Pair.create("ExternalWidget", "initEvents"),
                    "MY_BUSINESSWIDGET", "Search button clicked"
                )
                val sb = w.searchButton
                // The search button is disabled before the request starts, so further taps cannot
                // issue a parallel external request. This branch never re-enables it.
                sb.isEnabled = false
                val context = w.context
                // The context is cast to Activity for the progress dialog, so a widget whose
                // context is not an Activity throws ClassCastException here. The returned dialog
                // is kept in mItemListener on the widget.
                w.mItemListener = ProgressDialogs.show(context as Activity, null, null, false)
                val external = w.item as ExternalItem

                // One MultiTargetCallback and two ExternalDataCallback instances are passed, which
                // differ only by their kind numbers (1, 0 and 1). This follows the same
                // kind-switch pattern as this class.
                external.requestDataFromExternalSystem(
                    context,
                    MultiTargetCallback(w, 1),
                    ExternalDataCallback(w, 0),
                    ExternalDataCallback(w, 1)
                )
            }
            2 -> { val w = target as LocationWidget
                val activity = w.activity
                if (activity != null) {
                    // With no activity attached, the tap is ignored, and the location chooser is
                    // keyed by the item's uuid.
                    MyGalneLiaUtil.openLocationChooser(activity, w.item.uuid, LocationWidgetHandler(w, 2), false)
                }
            }
            3 -> { val w = target as NfcWidget
                LOGGER.d(
                    Pair.create("NFCWidget", "initEvents"),
                    "MY_BUSINESSWIDGET", "Nfc Icon clicked "
                )
                // On a device without NFC hardware, the default adapter is null. That case takes
                // the same dialog path as a device with NFC switched off.
                val nfcAdapter: NfcAdapter? = (w.context.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter
                if (nfcAdapter == null || !nfcAdapter.isEnabled) {
                    val onPositive = GenericDialogClickListener(w, 3)
                    val onCancel = DialogClickListener2(11)
                    // The dialog has two listeners with kinds 3 and 11, one on the widget and one
                    // standalone. Nothing is launched on this path.
                    DialogHelper.showConfirmDialog(
                        w.context,
                        R.string.dialog_nfc_disabled_title, R.string.dialog_nfc_disabled_message,
                        R.string.cancel, R.string.mybusiness_settings_title_information,
                        true, onPositive, onCancel
                    )

                } else {
                    LOGGER.d(
                        Pair.create("NFCWidget", "loadContentNfc"),
                        "MY_BUSINESSWIDGET", "Nfc Icon clicked "
                    )

                    val intent = Intent(w.context, MyBusinessWidgetNfcActivity::class.java)
                    val activity = w.activity
                    val uuid = w.item.uuid
                    val resultHandler = WidgetCallback(w, 1)
                    var startForResult: ActivityResultLauncher<Intent>? = null
                    if (activity != null) {
                        if (activity !is ComponentActivity) {
                            LOGGER.w(
                                Pair.create("IntentUtilKt", "initializeActivityResultLauncher"),
                                "APPLICATION", "Your activity does not support the ActivityResultLauncher!"
                            )
                        } else {
                            // The launcher is registered on the activity's result registry under
                            // the item's uuid on every tap that reaches here. Its result flows
                            // through ActivityResultDataCallback into WidgetCallback with kind 1.
                            startForResult = activity.activityResultRegistry.register(
                                uuid,
                                ActivityResultContracts.StartActivityForResult(),
                                ActivityResultDataCallback(resultHandler, null)
                            )
                        }
                    } else {
                        LOGGER.w(
                            Pair.create("IntentUtilKt", "initializeActivityResultLauncher"),
                            "APPLICATION", "activity is null"
                        )
                    }

                    // The launcher stays null when the activity is missing or is not a
                    // ComponentActivity. In either case the NFC screen is not opened, and only
                    // warnings are logged.
                    if (startForResult == null) {
                        LOGGER.w(
                            Pair.create("NFCWidget", "initEvents"),
                            "MY_BUSINESSWIDGET", "startForResult is null"
                        )
                    } else {
                        startForResult.launch(intent)
                    }
                }
            }
            4 -> { val w = target as PhoneNumberWidget
                // The current phone number is read at click time. An empty string skips the dial
                // intent without any message.
                val value = (w.item as PhoneNumberItem).currentPhoneNumber
                if (value.isNotEmpty()) {
                    IntentUtil2.dialPhone(w.context, value)
                }
            }
            5 -> { val w = target as PictureWidget
                // If no picture listener is set, the click does nothing. Otherwise the listener
                // receives whether a picture is already present.
                w.pictureListener?.invoke(w.hasPicture)
            }
            6 -> { val w = target as UrlWidget
                val context = w.context
                val item = w.item as UrlItem
                val `val`: String
                // Display modes 2 and 3 show the link in the read-only text view, and any other
                // mode uses the edit text. For example, with mode 3 the URL comes from mTextView.
                if (item.displayMode == 2 || item.displayMode == 3) {
                    val mTextView = w.mTextView
                    `val` = mTextView.getText().toString()
                } else {
                    val mEditText = w.mEditText
                    `val` = mEditText.getText().toString()
                }
                LOGGER.i(
                    Pair.create("UrlWidget", "initEvents"),
                    "MY_BUSINESSWIDGET", "Link is pressed"
                )
                if (`val`.isNotEmpty()) {
                    // The catch covers both URL normalization and startActivity, including
                    // ActivityNotFoundException when no app handles ACTION_VIEW. Either failure
                    // logs the message and shows the invalid-URL toast.
                    try {
                        val httpUrl = CommonUtil.normalizeUrl(`val`)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        LogHelper.logValue(
                            " Exception press :", e.message, LOGGER,
                            Pair.create("UrlWidget", "initEvents"), "MY_BUSINESSWIDGET"
                        )
                        Toast.makeText(context, R.string.toast_invalid_url, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            8 -> { val v2 = target as DoodleView
                // In mode 1 the click starts photo editing through the view's callback. If that
                // callback is null, nothing happens.
                if (v2.mode == 1) {
                    (v2.iDoodleViewCallback as DoodleWidget?)?.startPhotoEdit()
                } else {
                    LOGGER.i(
                        Pair.create("DoodleView", "openImageDisplayMode"),
                        "MY_BUSINESS", "Display background image"
                    )
                    // The doodle image takes precedence, and the default background is the
                    // fallback. When both are null the click does nothing. A failure to open the
                    // file is logged and not shown to the user.
                    var imageUri = v2.doodleUri
                    if (imageUri == null) imageUri = v2.defaultBackgroundUri
                    if (imageUri != null) {
                        try {
                            IntentUtil2.openFile(v2.context, imageUri, "image/*")
                        } catch (e: Exception) {
                            LOGGER.e(
                                Pair.create("DoodleView", "displayBackgroundImage"),
                                e,
                                "MY_BUSINESSWIDGET",
                                "Error occurred when open attachment",
                            )
                        }
                    }
                }
            }
            // The clicked view is passed on to the menu item's own listener. If that listener is
            // null, the click is dropped.
            9 -> (target as MenuItem).mOnClickListener?.onClick(v)
            11 -> { val l = target as ReportIssueClickListener
                // The bug report activity is started from the listener's stored context.
                l.context.startActivity(Intent(l.context, BugReportActivity::class.java))
            }
            12 -> { val f = target as InstantReplayDetailFragment
                LOGGER.i(
                    Pair.create("InstantReplayDetailFragment", "initEvent"),
                    "VOIP", "Click  Instant Replay Detail close button"
                )
                // Stopping the instant-replay audio runs in the fragment's lifecycle scope. The
                // dismiss call below does not wait for it to finish.
                f.lifecycle.coroutineScope.launch {
                    loadReplay(f)
                }
                // Because dismissal runs right after the launch, the coroutine runs in the
                // fragment's lifecycle scope while the fragment is being dismissed.
                f.dismiss()
            }
            13 -> { val f = target as MessagePagerFragment
                // The action button is hidden on every click, even when no ack is sent because the
                // helper, the message or its id is missing.
                f.actionButton.setVisibility(View.GONE)
                // The helper is read from MessagePagerFragment's companion. It is cast to
                // AttachmentClickHandler only to reach its activity for the messaging call.
                val listener = MessagePagerFragment.helper
                if (listener != null) {
                    val message = f.message as STWMGMMessage?
                    val helper = listener as AttachmentClickHandler
                    if (message != null && message.messageId != null) {
                        LOGGER.i(
                            Pair.create("NotificationMessagePopupActivity", "onClickSendAck"),
                            "MESSAGE", "send message Ack clicked"
                        )
                        // The ack is confirmed for the message id as a string. The AckSendCallback
                        // is cast unchecked to a callback over MessagingError so that it matches
                        // the manager's parameter type.
                        STWMessagingManager.getInstance().confirmAckMessageReception(
                            helper.activity,
                            message.messageId.toString(),
                            @Suppress("UNCHECKED_CAST") (AckSendCallback() as STWOperationCallback<MessagingError>)
                        )
                    }
                }
            }
            14 -> { val f = target as MobileConfigurationFragment
                LOGGER.i(
                    Pair.create("MobileConfigurationFragment", "refreshConfig"),
                    "SETTINGS", "refresh configuration button is pressed"
                )
                // The fragment's configuration callback receives the result of the refresh.
                // Passing the fragment lifecycle ties the refresh to that lifecycle.
                STWConfiguration.refreshConfiguration(
                    f.configurationCallback,
                    f.lifecycle
                )
            }
            16 -> { val s = target as SignatureDrawView
                LOGGER.i(
                    Pair.create("SignatureView", "onClick"),
                    "MY_BUSINESSWIDGET", "Erase signature button clicked"
                )
                // Only the drawn signature is cleared, with no confirmation step.
                s.clear()
            }
            17 -> { val f = target as ProcessFilterFragment
                val viewModel = f.mViewModel
                // The context is captured before the coroutine starts. requireContext throws
                // IllegalStateException if the fragment is not attached when the click arrives.
                val context = f.requireContext()
                // Filters are reset in the view model's scope, so the work is not tied to the
                // fragment's view lifecycle.
                viewModel.viewModelScope.launch {
                    viewModel.resetFilters(context)
                }
            }
            22 -> { val v2 = target as GifAttachmentSendView
                // Each attachment view kind from 22 to 26 hands the click to that view's own
                // onImageClick, and no other work happens in this class.
                v2.onImageClick()
            }
            23 -> { val v2 = target as ImageAttachmentSendView
                v2.onImageClick()
            }
            24 -> { val v2 = target as LocationAttachmentReceiveView
                v2.onImageClick()
            }
            25 -> { val v2 = target as LocationAttachmentSendView
                v2.onImageClick()
            }
            26 -> { val v2 = target as VideoAttachmentSendView
                v2.onImageClick()
            }
        }
    }
}
