/*
 * When a send action fires, checks whether the caption typed on the media preview screen fits the
 * SIP text body limit for the attachment. If it fits, the caption and attachment are either handed
 * back to the calling screen or passed to the share dialog. The attachment size is measured on the
 * IO dispatcher inside a coroutine started on the main dispatcher. The check and all UI work
 * continue on the main thread after that measurement returns.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import android.util.Pair
import android.widget.Toast
import app.ui.listener.ProgressCallback
import app.util.CommonUtil
import app.util.FileSizeCoroutine
import app.util.StringUtils
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.messaging.util.ThreadUtil
import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaPreviewSendListener2(private val activity: MediaUriPreviewActivity) : ProgressCallback {
    override fun onLevelChanged(arg: Int) {
        // The caption is read once, before the coroutine starts, so edits made while the size is
        // being measured are not included.
        val messageContent: String? = activity.contentEdit.contentText
        val l = AtomicLong(0L)
        // The attachment size is computed in the background and stored into l
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) { FileSizeCoroutine(activity, activity.attachmentUri!!, l::set).run() }
            // Always true here, because the line above already dereferences attachmentUri with
            // a non-null assertion.
            val isIncomeMessage = activity.attachmentUri != null
            val currentAttachmentSize = l.get()
            // An empty caption always passes. Otherwise the limit for this attachment size must be
            // at least the caption's byte size; for example, a limit of 1000 accepts a 1000-byte
            // caption but rejects a 1001-byte one.
            if (StringUtils.isEmpty(messageContent) ||
                STWMessagingManager.getInstance()
                    .getSipMaxTextBodySize(activity, isIncomeMessage, currentAttachmentSize) >= StringUtils.getByteSize(messageContent)
            ) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MediaUriPreviewActivity", "initEvent"), "ATTACHMENT",
                    "isValidSizeMessage"
                )
                CommonUtil.hideKeyboard(activity)
                if (activity.isTotrTransfer) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("MediaUriPreviewActivity", "onTransferMessage"), "MESSAGE",
                        "Type of transfer is : Transfer on TOTR"
                    )
                    ThreadUtil.showShareOptionsDialog(activity, null, true)
                } else {
                    val returnIntent = Intent()
                    returnIntent.putExtra("extra_media_preview_caption", messageContent)
                    returnIntent.putExtra("extra_media_preview_attachment_uri", activity.attachmentUri)
                    // An arg of 1 is passed back as true for the send type flag; any other level
                    // value gives false.
                    returnIntent.putExtra("extra_media_preview_send_type", arg == 1)
                    activity.setResult(Activity.RESULT_OK, returnIntent)
                    activity.finish()
                }
            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("MediaUriPreviewActivity", "initEvent"), "ATTACHMENT",
                    "Content message size limit reached, cannot send this message"
                )
                Toast.makeText(activity, R.string.sip_max_text_body_size_reached, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
