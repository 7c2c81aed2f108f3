/*
 * Routes the messaging screen's actions on messages and attachments to the right handler. These
 * include list dialogs for message options and attachment sources, deletion through
 * STWMessagesApi, clipboard copies, and Intents that open preview, viewer, calendar, contact,
 * location, settings, link and video-conference screens. Each dialog builder passes a lambda that
 * calls the matching on...Selected method with the tapped index, so the shown list and the
 * handler's index checks must stay in step. The object keeps one mutable field, color, which
 * openLocationAttachment writes and later calls read. Deletion for everyone runs on
 * MainApplication.mMainApplicationCoroutineScope, not on a scope owned by the calling Context.
 */
package com.dormeren.smartms.messaging.usecase

import app.config3.AlfrescoLogDelegate
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.util.Pair
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import app.resources.ColorResolver
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.VCardContactDetailsActivityKt
import com.dormeren.smartms.contact.activity.VCardSearchActivityKt
import com.dormeren.smartms.lib.alfresco.logger.Logger
import com.dormeren.smartms.lib.alfresco.util.AlfrescoIntentUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.STWPreferences
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWCalendarAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWSettingAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import com.dormeren.smartms.messaging.activity.MessageActivity
import com.dormeren.smartms.messaging.fragment.MessageDetailDialogKt
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import com.dormeren.smartms.messaging.util.MessageUtil
import com.dormeren.smartms.ui.activity.CalendarDetailActivity
import com.dormeren.smartms.ui.activity.GifViewerActivity
import com.dormeren.smartms.ui.activity.LongMessageActivity
import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity
import com.dormeren.smartms.ui.activity.VideoConferenceActivityKt
import com.dormeren.smartms.voip.util.IntentUtil
import data.AlfrescoPreferenceHolder
import dialogs.DialogHelper
import geolocation.util.GeolocationIntentUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.attachment6.AttachmentAudioPlayer
import app.network.NetworkSettingsHelper
import app.config5.ContextAction
import app.callbacks.ViewMode
import app.process.util.ProcessQueryHelper
import app.util.CommonUtil
import app.util.FileUtil
import app.util.IntentUtil2
import app.util.SettingImportExportHelper
import app.util.UiHelpers

object MessageUseCase {

    /**
     * Fragment tag that showDeliveryDetails uses when it shows the delivery-details dialog; it is
     * public so callers can find that fragment by the same tag.
     */
    const val tag_delivery_details_fragment = "delivery_details_fragment"

    private const val CLASS_NAME = "MessageUseCase"

    private const val LOGGER_TAG = "MESSAGE"

    /**
     * Last pin color resolved by openLocationAttachment, shared across calls; it stays null until
     * a call with an empty location list resolves it.
     */
    private var color: Int? = null

    @JvmStatic
    fun onVideoOptionSelected(
        activity: Activity,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>,
        mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        canOpenVideo: (Activity) -> Boolean,
        maxVideoSize: (Activity) -> Long,
        dialog: DialogInterface?,
        index: Int
    ) {
        // Index 0 is the first entry built by buildVideoOptionsDialog and index 1 the second; any
        // other index does nothing.
        if (index == 0) {
            AttachmentUtilKt.requestOpenMediaPicker(
                activity,
                "VIDEO",
                false,
                permissionRequestLauncher,
                mediaPickerLauncher,
                galleryResultLauncher
            )
        } else if (index == 1) {
            // canOpenVideo and maxVideoSize are passed on as functions, so AttachmentUtilKt
            // evaluates them against the activity itself.
            AttachmentUtilKt.openVideoCamera(activity, canOpenVideo, maxVideoSize)
        }
    }

    fun onDocumentOptionSelected(
        activity: Activity,
        strArray: ArrayList<String>,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>,
        dialog: DialogInterface?,
        index: Int
    ) {
        // Matches on the tapped label text rather than its position, so strArray must hold the
        // same resource strings that chooseAttachmentDocument adds; a label that matches neither
        // string does nothing.
        if (activity.getString(R.string.choose_attachment_file) == strArray[index]) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    CLASS_NAME,
                    "chooseAttachmentDocument"
                ), LOGGER_TAG, "Start open system file browser"
            )
            AttachmentUtilKt.requestOpenGallery(
                activity, "FILE", false, galleryResultLauncher, permissionRequestLauncher
            )

        } else if (activity.getString(R.string.alfresco_choose_attachment) == strArray[index]) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    CLASS_NAME,
                    "chooseAttachmentDocument"
                ), LOGGER_TAG, "Start Alfresco Screen"
            )
            // The preference holder singleton gets its file strategy and a dedicated
            // SharedPreferences file before the browser screen starts, so that screen finds both
            // already set.
            AlfrescoPreferenceHolder.getInstance().ioFileStrategy = STWIOFileHelper.getIOFileStrategy()
            AlfrescoPreferenceHolder.getInstance().sharedPreferences =
                    STWPreferences.getSharedPreferences(activity, "alfresco_preferences")
            AlfrescoIntentUtil.startAlfresco(
                activity,
                FileUtil.getAppDataDirectoryPath()
            )
            // The logger level and delegate are set after startAlfresco returns; starting an
            // activity only queues it, so these settings are in place before that screen's code
            // runs.
            Logger.setLogLevel(Logger.LogLevel.DEBUG)
            Logger.setLoggerDelegate(AlfrescoLogDelegate())

        }
    }

    fun onImageOptionSelected(
        activity: Activity,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>,
        mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        dialog: DialogInterface?,
        index: Int
    ) {
        // Uses the same order as buildImageOptionsDialog: 0 opens the media picker for images, 1
        // opens the camera, and other indexes are ignored.
        when (index) {
            0 -> AttachmentUtilKt.requestOpenMediaPicker(
                activity, "IMAGE", false,
                permissionRequestLauncher, mediaPickerLauncher,
                galleryResultLauncher
            )

            1 -> AttachmentUtilKt.openImageCamera(activity)
        }
    }

    /**
     * Has the DialogInterface listener signature so it can be passed straight as a dialog button
     * lambda; only messageId reaches the deletion.
     */
    @JvmStatic
    fun onDeleteForEveryoneSelected(
        context: Context,
        messageId: Int,
        dialog: DialogInterface,
        which: Int
    ) {
        handleDeleteMessageForEveryone(context, messageId)
    }

    /**
     * Counterpart of onDeleteForEveryoneSelected that removes the message through
     * STWMessagesApi.deleteMessage rather than the for-everyone API.
     */
    @JvmStatic
    fun onDeleteForSelfSelected(
        context: Context,
        messageId: Int,
        dialog: DialogInterface,
        which: Int
    ) {
        handleDeleteMessage(context, messageId)
    }

    @JvmStatic
    fun onMessageOptionSelected(
        context: Context,
        message: STWBaseMessage?,
        optionsList: ArrayList<ContextAction>,
        conversation: STWConversation?,
        enableForward: (STWBaseMessage, Int) -> Unit,
        resendMessage: (Int) -> Unit,
        dialog: DialogInterface,
        which: Int
    ) {
        // which is the position in optionsList, logged before dispatch.
        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "showMessageOptionsDialog"),
            LOGGER_TAG, "Selected call option = $which"
        )
        // optionsList must be the same list whose labels were shown, because which is used
        // directly as an index into it.
        handleSelectedMessageOption(
            context, message, optionsList, which, conversation,
            enableForward,
            resendMessage
        )

    }

    /**
     * Both callbacks only log, so from here the outcome of the deletion shows up only in the log,
     * with no Toast or screen change.
     */
    private fun handleDeleteMessage(context: Context, messageId: Int?) {
        STWMessagesApi.deleteMessage(context, messageId, object : CompletionCallback {
            override fun completion(messageId: Int?) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        CLASS_NAME, "handleDeleteMessage"
                    ), LOGGER_TAG, "completion with messageId = " + messageId
                )
            }

            override fun error(error: MessagingError) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        CLASS_NAME,
                        "handleDeleteMessage"
                    ), LOGGER_TAG,
                    "handle delete message ==> onError - errorMessage = ${error.message}"
                )
            }
        })

    }

    /**
     * Checks connectivity first; when offline it shows error_no_internet and never calls the API.
     */
    private fun handleDeleteMessageForEveryone(context: Context, messageId: Int) {
        if (!NetworkSettingsHelper.isConnected(context)) {
            Toast.makeText(context, R.string.error_no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        // deleteMessageForEveryOne is a suspend call that returns an ApiResult, so it runs inside
        // a coroutine; any result other than ApiResult.Error counts as success and is only logged.
        MainApplication.mMainApplicationCoroutineScope.launch {
            when (val apiResult = STWMessagesApi.deleteMessageForEveryOne(context, messageId)) {
                is ApiResult.Error -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            CLASS_NAME,
                            "handleDeleteMessageForEveryone"
                        ), LOGGER_TAG,
                        "handle delete message ==> onError - errorMessage = ${apiResult.error}"
                    )
                    // Switches to the main dispatcher so the Toast is shown on the main thread,
                    // whatever dispatcher the application scope uses.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            context,
                            com.dormeren.smartms.R.string.action_failed,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
                else ->
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            CLASS_NAME,
                            "handleDeleteMessageForEveryone"
                        ), LOGGER_TAG,
                        "handle delete message ==> message is deleted = $apiResult"
                    )
            }
        }
    }

    /**
     * Dispatches on the numeric code of the tapped ContextAction. Codes 63, 19 and 64 delete, 18
     * shows delivery details, 20 copies text, 53 copies a location address, 21 resends, and 23 and
     * 24 forward. A code not listed here does nothing.
     */
    private fun handleSelectedMessageOption(
        context: Context, message: STWBaseMessage?, messageOptionsList: List<ContextAction>,
        which: Int,
        conversation: STWConversation?,
        enableForward: (STWBaseMessage, Int) -> Unit,
        resendMessage: (Int) -> Unit
    ) {
        // which comes straight from the dialog callback, so it must lie within the range of
        // messageOptionsList.
        val selectedMessageOption = messageOptionsList[which]
        when (selectedMessageOption.code) {
            63, 19 -> {
                // Stops playback of this message's attachment, where stopAudioPlayerForAttachment
                // applies, before the message is removed.
                stopAudioPlayerForAttachment(message)
                val messageId = message?.messageId
                // A null message or messageId skips the deletion without any notice.
                messageId?.let {
                    val messageIntId = it.toInt()
                    // Code 63 asks for confirmation and deletes only when the dialog button is
                    // pressed; code 19 deletes at once with no dialog.
                    if (selectedMessageOption.code == 63) {
                        app.dialog.DialogHelper.showDialog(
                            context, context.getString(R.string.delete_message_for_all_title),
                            context.getString(R.string.single_delete_message),
                            R.string.delete, R.string.cancel, 0, true,
                            { dialog, button -> onDeleteForSelfSelected(context, messageIntId, dialog, button) },
                            null
                        )
                    } else {
                        handleDeleteMessage(context, messageIntId)
                    }
                }
            }

            // A null messageId is passed through as is, and showDeliveryDetails then does nothing.
            18 -> showDeliveryDetails(
                context,
                message?.messageId,
                conversation
            )
            // Deleting for everyone always goes through a confirmation dialog; the network check
            // happens later, in handleDeleteMessageForEveryone, after the user confirms.
            64 -> {
                stopAudioPlayerForAttachment(message)
                val messageId = message?.messageId
                messageId?.let {
                    val messageIntId = it.toInt()
                    app.dialog.DialogHelper.showDialog(
                        context, context.getString(R.string.delete_message_for_all_title),
                        context.getString(R.string.single_delete_message),
                        R.string.delete, R.string.cancel, 0, true,
                        { dialog, button -> onDeleteForEveryoneSelected(context, messageIntId, dialog, button) },
                        null
                    )
                }
            }
            20 -> {
                // MessageUtil builds the clip text; when it is null or empty nothing is copied,
                // not even the link of a link attachment.
                val copyText = MessageUtil.getClipText(context, message)
                if (!copyText.isNullOrEmpty()) {
                    // This branch treats the message as an STWMGMMessage; a message without an
                    // attachment copies the plain clip text.
                    val attachment = (message as STWMGMMessage).attachment
                    if (attachment == null) {
                        UiHelpers.copyToClipboard(context, copyText)
                        Toast.makeText(context, R.string.clip_board_copied, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // A link attachment copies its link instead of the clip text.
                        if (attachment is STWLinkAttachment) {
                            val linkType: String? = attachment.link
                            val link: String?
                            if (attachment.linkType == 2) {
                                // For linkType 2, spaces are percent-encoded, so "a b/c d" becomes
                                // "a%20b/c%20d"; for any other type the value taken from linkType
                                // is copied unchanged.
                                link = attachment.link?.replace(" ", "%20")
                            } else {
                                link = linkType
                            }
                            // An empty link copies nothing and shows no Toast.
                            if (!link.isNullOrEmpty()) {
                                UiHelpers.copyToClipboard(context, link)
                                Toast.makeText(
                                    context, R.string.clip_board_copied, Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // Any other attachment type falls back to copying the clip text.
                            UiHelpers.copyToClipboard(context, copyText)
                            Toast.makeText(context, R.string.clip_board_copied, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }

            53 -> {
                // Only a location attachment whose location text is not empty gets copied; any
                // other attachment does nothing here.
                val attachment = (message as STWMGMMessage).attachment

                if (attachment is STWLocationAttachment) {
                    val address = attachment.getLocationText()
                    if (!address.isNullOrEmpty()) {
                        UiHelpers.copyToClipboard(context, address)

                        Toast.makeText(context, R.string.clip_board_copied, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
            21 -> {
                // resendMessage receives the id as an Int; a null message or id skips the resend.
                message?.messageId?.let { resendMessage(it.toInt()) }
            }
            23 -> {
                message?.let {
                    // Both forward branches pass their own action code (23 or 24), so the callback
                    // can tell the two options apart.
                    enableForward(it, 23)
                }
            }
            24 -> {
                message?.let {
                    enableForward(it, 24)
                }
            }
        }
    }

    /**
     * Copies a calendar attachment into a CalendarEventModel and opens CalendarDetailActivity with
     * it. Timestamps and sequence are copied as they are, while the nullable text fields are set
     * only when they are non-null, so otherwise the model keeps its own values.
     */
    fun openCalenderAttachmentDetails(
        context: Context,
        attachment: STWCalendarAttachment,
        boxType: Int = 0
    ) {
        val intent = Intent(context, CalendarDetailActivity::class.java)
        val eventModel = CalendarEventModel()
        attachment.productId?.let { eventModel.setProductId(it) }
        eventModel.setEndDateTimeStamp(attachment.endDateTimeStamp)
        eventModel.setCreationDateTimeStamp(attachment.creationDateTimeStamp)
        eventModel.setStartDatetimeStamp(attachment.startDatetimeStamp)
        eventModel.setSequence(attachment.sequence)
        attachment.location?.let { eventModel.setLocation(it) }
        attachment.title?.let { eventModel.setTitle(it) }
        attachment.description?.let { eventModel.setDescription(it) }
        attachment.transp?.let { eventModel.setTransp(it) }
        attachment.uid?.let { eventModel.setUid(it) }
        attachment.organiser?.let { eventModel.setOrganiser(it) }
        intent.putExtra("CalendarEventModel", eventModel)
        // mode_key is stored as a Short, so the receiving screen has to read it as a short extra;
        // an int read would not find it.
        intent.putExtra("mode_key", 2.toShort())
        context.startActivity(intent)
    }

    /**
     * Opens the location pins screen for a location attachment; a null attachment or a null
     * attachmentId opens nothing.
     */
    fun openLocationAttachment(
        context: Context,
        attachment: STWLocationAttachment?,
        emergencyType: Int = 0,
        emergencyLevel: Int = 0
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "openLocationAttachment"),
            "ATTACHMENT", "Open Location Attachment if attachment not null "
        )
        attachment?.let {
            val location = attachment.locationsList
            // The color is recomputed only when the attachment has no location list; with a
            // non-empty list, showLocationPins gets the color left from an earlier call, or null.
            if (location == null || location.isEmpty()) {
                // The theme accent is the starting value, and the emergencyType and emergencyLevel
                // checks below may replace it. For example, type 2 with level 3 gives
                // level_3_intermediate_color, while type 2 with level 5 keeps the accent.
                color = ProcessQueryHelper.resolveThemeColor(
                    context,
                    R.attr.colorAccent,
                    R.color.default_color
                )
                when (emergencyType) {
                    1 -> {
                        color = ColorResolver.getColor(context, R.color.level_normal_color)
                    }
                    // Types 2 and 3 choose by level, and levels 1 and 4 both map to
                    // level_normal_color.
                    2, 3 -> {
                        when (emergencyLevel) {
                            1 -> {
                                color = ColorResolver.getColor(
                                    context, R.color.level_normal_color
                                )
                            }
                            2 -> {
                                color = ColorResolver.getColor(
                                    context, R.color.level_2_low_color
                                )
                            }
                            3 -> {
                                color = ColorResolver.getColor(
                                    context, R.color.level_3_intermediate_color
                                )
                            }
                            4 -> {
                                color = ColorResolver.getColor(
                                    context, R.color.level_normal_color
                                )
                            }
                        }
                    }
                    // Type 4 uses level_off_color whatever the level; type 0 (the default) and
                    // unlisted types keep the theme accent.
                    4 -> {
                        color = ColorResolver.getColor(context, R.color.level_off_color)
                    }
                }
            }
            // attachmentId is narrowed to an Int for showLocationPins.
            attachment.attachmentId?.let { attachmentId ->
                GeolocationIntentUtil.showLocationPins(
                    context,
                    attachmentId.toInt(), color
                )
            }
        }
    }

    /**
     * Opens MediaUriPreviewActivity for a media URI; a null context or uri only logs a warning.
     * Caption, title and the external-share flag are always added, and the attachment id only when
     * one is given.
     */
    @JvmStatic
    fun openMediaPreviewAttachment(
        context: Context?, uri: Uri?, mediaPreviewMode: ViewMode, requestCode: Int,
        caption: String?, mediaPreviewTitle: String?, isFromExternalShare: Boolean,
        attachmentId: String? = null
    ) {
        if (context != null && uri != null) {
            val intent = Intent(context, MediaUriPreviewActivity::class.java)
            intent.putExtra(
                "extra_media_preview_attachment_uri", uri
            )
            attachmentId?.let {
                intent.putExtra(
                    "extra_media_preview_attachment_id", attachmentId
                )
            }
            intent.putExtra("forward_from_external", isFromExternalShare)
            intent.putExtra("extra_media_preview_caption", caption)
            intent.putExtra("extra_media_preview_title", mediaPreviewTitle)
            val modeValue = mediaPreviewMode.value
            intent.putExtra("extra_media_preview_mode", modeValue)
            // Preview modes other than 1 get no extra_menu_component at all.
            when (modeValue) {
                1 -> {
                    intent.putExtra(
                        "extra_menu_component", if (requestCode == 1819)
                            15
                        else 11
                    )
                }
            }
            // A positive requestCode needs an Activity context, because the result comes back
            // through startActivityForResult; a requestCode of 0 or less just starts the screen.
            if (requestCode > 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    CLASS_NAME,
                    "openMediaPreviewAttachment"
                ),
                "ATTACHMENT", ("context and/or attachment are null")
            )
        }
    }

    /**
     * The contact attachment is identified only by its attachmentId, passed under contact_vcard
     * together with mode 0.
     */
    fun openContactAttachmentDetails(context: Context, attachment: STWContactAttachment) {
        val intent = Intent(context, VCardContactDetailsActivityKt::class.java)
        intent.putExtra("contact_vcard", attachment.attachmentId)
        intent.putExtra("mode", 0)
        context.startActivity(intent)
    }

    /**
     * Imports settings from a setting attachment. A null uri shows exception_opening_file, an
     * empty title only logs and returns, and any exception during the import shows
     * exception_opening_activity instead of escaping.
     */
    fun openSettingsAttachment(
        context: Context,
        attachment: STWSettingAttachment
    ) {
        try {
            if (attachment.uri == null) {
                Toast.makeText(context, R.string.exception_opening_file, Toast.LENGTH_SHORT).show()
                return
            }
            val attachmentId = attachment.attachmentId
            val title = attachment.title
            if (title.isNullOrEmpty()) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        CLASS_NAME,
                        "openSettingsAttachment"
                    ), "ATTACHMENT", "settings attachment title is null or empty"
                )
                return
            }
            SettingImportExportHelper.importSettings(context, attachmentId.toString(), title)
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(
                Pair.create(CLASS_NAME, "openSettingsAttachment"),
                "ATTACHMENT", "Click on Setting attachment received view : Exception = ${e.message}"
            )
            Toast.makeText(context, R.string.exception_opening_activity, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null uri shows exception_opening_file; a missing mimeType only logs and opens nothing,
     * since IntentUtil2.openFile receives the type together with the uri.
     */
    fun openFileAttachment(context: Context, attachmentUri: Uri?, mimeType: String?) {
        attachmentUri?.let {
            if (mimeType.isNullOrEmpty()) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        CLASS_NAME,
                        "openFileAttachment"
                    ), "ATTACHMENT", "the mimeType is empty"
                )
            } else {
                IntentUtil2.openFile(context, it, mimeType)
            }
        } ?: Toast.makeText(context, R.string.exception_opening_file, Toast.LENGTH_SHORT).show()
    }

    /**
     * The GIF uri is passed as a Parcelable extra under viewer_gif_path.
     */
    fun openGifAttachmentViewer(context: Context, gifAttachmentUri: Uri) {
        val gifViewerIntent = Intent(context, GifViewerActivity::class.java)
        gifViewerIntent.putExtra("viewer_gif_path", gifAttachmentUri)
        context.startActivity(gifViewerIntent)
    }

    /**
     * Normalizes the link with CommonUtil.normalizeUrl and opens it with ACTION_VIEW; an empty
     * link is only logged.
     */
    fun openLinkAttachment(context: Context, link: String?) {
        if (!link.isNullOrEmpty()) {
            // startActivity throws when no app can handle the URI, so the failure turns into a
            // Toast rather than a crash.
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(CommonUtil.normalizeUrl(link))
                    )
                )
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        CLASS_NAME,
                        "openLinkAttachment"
                    ),
                    "ATTACHMENT", "Error when press at Link :" + e.message
                )
                Toast.makeText(
                    context, R.string.error_media_not_exist, Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    CLASS_NAME,
                    "openLinkAttachment"
                ),
                "ATTACHMENT", "the link is empty"
            )
        }
    }

    /**
     * Opens LongMessageActivity to show the full text; messageId is sent as a String, and a null
     * id logs but opens nothing.
     */
    fun goToReadMoreActivity(context: Context, messageId: Int?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                CLASS_NAME,
                "goToReadMoreActivity"
            ),
            LOGGER_TAG, "open read more activity"
        )
        messageId?.let {
            val intent = Intent(context, LongMessageActivity::class.java)
            intent.putExtra("message_id", it.toString())
            context.startActivity(intent)
        }
    }

    /**
     * Starts a video call or conference for the given contacts, after removing the current user
     * from them. With no contacts and no thread it starts a contact picker. One contact of type 4
     * opens VideoConferenceActivityKt with that contact, and one other contact starts a call to
     * its first phone number. Zero contacts with a thread, or two or more contacts, open the
     * conference screen with the whole list.
     */
    fun createAndSendVideoConferenceLink(
        context: Context, contactList: List<STWContact>?,
        thread: STWConversation?
    ) {

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                CLASS_NAME,
                "createAndSendVideoConferenceLink"
            ),
            "VIDEO_CONFERENCING", "contactList = ${contactList?.size}"
        )
        // Works on a copy, so removing the current user leaves contactList as it was.
        val validContactList = ArrayList<STWContact>()
        contactList?.let { contacts ->
            validContactList.addAll(contacts)
        }
        // Iterates the original list while removing from the copy, which avoids modifying the list
        // being iterated; only STWSubscriber entries can be recognized as the current user.
        contactList?.forEach { contact ->
            if (contact is STWSubscriber) {
                if (contact.isMe(context)) {
                    validContactList.remove(contact)
                }
            }
        }
        if (validContactList.isEmpty() && thread == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    CLASS_NAME,
                    "createAndSendVideoConferenceLink"
                ),
                "VIDEO_CONFERENCING", "contactList is Null and thread is Null"
            )
            IntentUtil.pickContactAndStartCall(
                context, 11
            )
            return
        }
        // No thread id is sent when there is no thread or its conversationType is 1; otherwise
        // thread.threadId is used. For example, a thread of type 2 with id 7 sends "7".
        val threadId =
            if (thread != null && thread.conversationType == 1 || thread == null) {
                null
            } else {
                thread.threadId
            }
        when {
            // Example: [me, A] filters down to [A], which has size 1, so A's type decides between
            // the conference screen and a phone call.
            validContactList.size == 1 -> {
                val contactAdd = validContactList[0]
                val videoGroupEntity: Int? = contactAdd.type
                if (videoGroupEntity != null && videoGroupEntity.toInt() == 4) {
                    val groupVideoList = ArrayList<STWContact>()
                    groupVideoList.add(validContactList[0])
                    val intent = Intent(context, VideoConferenceActivityKt::class.java)
                    intent.putExtra(
                        "extra_thread_id",
                        threadId?.toString()
                    )

                    if (groupVideoList.isNotEmpty()) {
                        intent.putParcelableArrayListExtra(
                            "extra_contact_list",
                            groupVideoList
                        )
                    }
                    context.startActivity(intent)
                } else {
                    // Only the first phone's internationalNumber is used; a contact with no phones
                    // leads to no call and no message.
                    val phones = getContactPhones(contactAdd)
                    if (!phones.isNullOrEmpty()) {
                        val phoneNumbers = ArrayList<String?>()
                        phoneNumbers.add(phones[0].internationalNumber)
                        IntentUtil.pickContactAndStartCall(
                            context, 11, phoneNumbers
                        )
                    }
                }
            }
            else -> {
                // This branch sees zero contacts only when a thread exists, because the case with
                // no contacts and no thread already returned above.
                val intent = Intent(context, VideoConferenceActivityKt::class.java)
                intent.putExtra(
                    "extra_thread_id",
                    threadId?.toString()
                )
                // The contact list extra is added only when the filtered list is non-empty.
                if (validContactList.isNotEmpty()) {
                    intent.putParcelableArrayListExtra(
                        "extra_contact_list",
                        validContactList as java.util.ArrayList<out Parcelable?>?
                    )
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * Stops playback only for a message of messageType 1 whose attachment type is 3, 15 or 17,
     * keyed by the attachment id as a string; every other message is ignored.
     */
    fun stopAudioPlayerForAttachment(baseMessage: STWBaseMessage?) {
        if (baseMessage != null && baseMessage.messageType == 1) {
            val attachment = (baseMessage as STWMGMMessage).attachment
            if (attachment != null) {
                val type = attachment.type
                if (type == 3 || type == 15 || type == 17) {
                    AttachmentAudioPlayer.getInstance()
                        .stopPlay(attachment.attachmentId.toString())
                }
            }
        }
    }

    /**
     * Builds the option list with RetrieveMessageOptionsUseCase from the message, conversation,
     * permissions and level, then shows its labels in a list dialog. The same msgOptionsList is
     * handed to onMessageOptionSelected, so the tapped index maps back to its ContextAction. A
     * null or empty list, or null labels, shows no dialog.
     */
    fun showMessageOptionsDialog(
        context: Context,
        baseMessage: STWBaseMessage?,
        denyToTransmit: Boolean,
        conversation: STWConversation?,
        enableForward: (STWBaseMessage, Int) -> Unit,
        resendMessage: (Int) -> Unit,
        myLevel: Long,
        isEveryoneMessageDeletionAllowed: Boolean
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                CLASS_NAME,
                "showMessageOptionsDialog"
            ),
            "MESSAGE", "delivery details clicked for message  id = ${baseMessage?.messageId} , " +
                    "isEveryoneMessageDeletionAllowed =${isEveryoneMessageDeletionAllowed}"
        )
        val messageOptionsList = RetrieveMessageOptionsUseCase(STWCallApi, STWMessagesApi)
            .invoke(
                context,
                baseMessage,
                conversation,
                denyToTransmit,
                myLevel,
                isEveryoneMessageDeletionAllowed
            )
        messageOptionsList?.let { msgOptionsList ->
            if (msgOptionsList.isNotEmpty()) {
                val messageOptionsStr = ContextAction.toLabels(msgOptionsList)
                messageOptionsStr?.let {

                    DialogHelper.showListDialog(
                        context, context.getString(R.string.options_menu_title), it,
                        { dialog, which ->
                            onMessageOptionSelected(
                                context, baseMessage, msgOptionsList, conversation,
                                enableForward, resendMessage, dialog, which
                            )
                        }, null
                    )
                }
            }
        }
    }

    /**
     * Shows the delivery-details dialog fragment for a message. context must be a MessageActivity,
     * since its supportFragmentManager is used; a null messageId, or a null fragment from
     * newInstance, shows nothing.
     */
    fun showDeliveryDetails(
        context: Context,
        messageId: Int?,
        conversation: STWConversation?
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                CLASS_NAME,
                "showDeliveryDetails"
            ),
            LOGGER_TAG, "delivery details clicked for message  id = $messageId"
        )
        messageId?.let {
            MessageDetailDialogKt.newInstance(
                context, messageId, conversation?.conversationType,
                conversation?.isLargeConversationGroup
            )?.show(
                (context as MessageActivity).supportFragmentManager,
                tag_delivery_details_fragment
            )
        }
    }

    /**
     * Offers the gallery entry and then the camera entry, matching indexes 0 and 1 in
     * onImageOptionSelected.
     */
    fun buildImageOptionsDialog(
        activity: Activity,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>,
        mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        galleryResultLauncher: ActivityResultLauncher<Intent>
    ) {

        val contactOptionsList = java.util.ArrayList<String>()
        contactOptionsList.add(activity.getString(R.string.gallery))
        contactOptionsList.add(activity.getString(R.string.camera))
        DialogHelper.showListDialog(
            activity, activity.getString(R.string.choose_option), contactOptionsList,
            { dialog, index ->
                onImageOptionSelected(
                    activity, permissionRequestLauncher,
                    mediaPickerLauncher, galleryResultLauncher, dialog, index
                )
            }, null
        )
    }

    @JvmStatic
    fun buildVideoOptionsDialog(
        activity: Activity,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>,
        mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        canOpenVideo: (Activity) -> Boolean,
        maxVideoSize: (Activity) -> Long
    ) {
        // gallery entry first, camera entry second, as handled by onVideoOptionSelected
        val videoOptionsList = java.util.ArrayList<String>()
        videoOptionsList.add(activity.getString(2132018203))
        videoOptionsList.add(activity.getString(2132018202))
        DialogHelper.showListDialog(
            activity, activity.getString(R.string.choose_option), videoOptionsList,
            { dialog, index ->
                onVideoOptionSelected(
                    activity, permissionRequestLauncher, mediaPickerLauncher, galleryResultLauncher,
                    canOpenVideo, maxVideoSize, dialog, index
                )
            }, null
        )
    }

    /**
     * Logs the tap and leaves the choice of calendar entry to AttachmentUtilKt.
     */
    fun chooseAttachmentCalendar(
        activity: Activity,
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                CLASS_NAME,
                "chooseAttachmentCalendar"
            ),
            LOGGER_TAG, "Calendar attachment clicked"
        )
        AttachmentUtilKt.chooseAttachmentCalendar(
            activity
        )
    }

    fun chooseAttachmentLocation(activity: Activity) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                CLASS_NAME,
                "chooseAttachmentLocation"
            ),
            LOGGER_TAG, "Map attachment clicked"
        )
        AttachmentUtilKt.openLocation(activity, false)
    }

    fun chooseAttachmentDocument(
        activity: Activity,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                CLASS_NAME,
                "chooseAttachmentDocument"
            ),
            LOGGER_TAG, "File attachment clicked"
        )
        // When the enable_drive_option resource is true, a two-entry dialog offers the system file
        // browser or the second browser started in onDocumentOptionSelected; otherwise the system
        // file browser opens at once.
        if (activity.resources.getBoolean(R.bool.enable_drive_option)) {
            val contactOptionsList = java.util.ArrayList<String>()
            contactOptionsList.add(activity.getString(R.string.choose_attachment_file))
            contactOptionsList.add(activity.getString(R.string.alfresco_choose_attachment))
            // contactOptionsList is also passed to the handler, because onDocumentOptionSelected
            // matches the tapped label against it.
            DialogHelper.showListDialog(
                activity, activity.getString(R.string.attachment_choice),
                contactOptionsList,
                { dialog, index ->
                    onDocumentOptionSelected(
                        activity, contactOptionsList, galleryResultLauncher,
                        permissionRequestLauncher, dialog, index
                    )
                }, null
            )
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    CLASS_NAME,
                    "chooseAttachmentDocument"
                ),
                LOGGER_TAG, "Alfresco option is disabled : open system file browser"
            )
            AttachmentUtilKt.requestOpenGallery(
                activity, "FILE", false,
                galleryResultLauncher, permissionRequestLauncher
            )

        }
    }

    fun chooseAttachmentContact(activity: Activity) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                CLASS_NAME,
                "chooseAttachmentContact"
            ),
            LOGGER_TAG, "VCard attachment clicked"
        )
        val intent = Intent(activity, VCardSearchActivityKt::class.java)
        intent.putExtra("show_directory_tab", true)
        // The picked contact comes back with request code 10, so the calling activity's result
        // handling has to recognize that code.
        activity.startActivityForResult(
            intent,
            10
        )
    }

    fun chooseAttachmentImage(
        activity: Activity,
        mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                CLASS_NAME,
                "chooseAttachmentImage"
            ),
            LOGGER_TAG, "Image attachment clicked"
        )

        // The trailing lambda gives AttachmentUtilKt.openImage a way to show the gallery/camera
        // dialog when it chooses to, with the same three launchers passed in both paths.
        AttachmentUtilKt.openImage(
            activity, mediaPickerLauncher, galleryResultLauncher, permissionRequestLauncher
        ) {
            buildImageOptionsDialog(
                activity,
                permissionRequestLauncher, mediaPickerLauncher, galleryResultLauncher
            )
        }
    }

    fun chooseAttachmentVideo(
        activity: Activity, mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
        galleryResultLauncher: ActivityResultLauncher<Intent>,
        permissionRequestLauncher: ActivityResultLauncher<Array<String>>,
        canOpenVideo: (Activity) -> Boolean,
        maxVideoSize: (Activity) -> Long
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                CLASS_NAME,
                "chooseAttachmentVideo"
            ),
            LOGGER_TAG, "Video attachment clicked"
        )
        // As with images, the trailing lambda lets AttachmentUtilKt.openVideo show the video
        // options dialog, passing on the same launchers and video checks.
        AttachmentUtilKt.openVideo(
            activity,
            mediaPickerLauncher, galleryResultLauncher, permissionRequestLauncher,
            canOpenVideo, maxVideoSize
        ) {
            buildVideoOptionsDialog(
                activity,
                permissionRequestLauncher, mediaPickerLauncher, galleryResultLauncher,
                canOpenVideo, maxVideoSize
            )
        }
    }

    /**
     * Returns the phones a contact can be called on. A subscriber's single phone is wrapped in a
     * list, which is empty when it has none, and an external contact's phones list is returned as
     * is. A null contact or any other type gives null and is logged.
     */
    private fun getContactPhones(contact: STWContact?): List<STWPhone>? {
        var phoneNumbers: List<STWPhone>? = null
        when (contact) {
            null -> {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ContactUtilKt", "getContactPhones"),
                    "VIDEO_STREAMING", "contact is null"
                )
            }
            is STWSubscriber -> {
                val phones = ArrayList<STWPhone>()
                contact.phone?.let {
                    phones.add(it)
                }
                phoneNumbers = phones
            }
            is STWExternalContact -> {
                phoneNumbers = contact.phones
            }
            else -> {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ContactUtilKt", "getContactPhones"),
                    "VIDEO_STREAMING", "contact is not valid"
                )
            }
        }

        return phoneNumbers
    }
}
