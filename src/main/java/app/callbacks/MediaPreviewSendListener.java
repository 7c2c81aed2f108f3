/*
 * Send callback for the media preview. It checks the caption's byte size against the messaging
 * manager's SIP text body limit, which depends on whether an attachment exists and on its
 * thumbnail file size. If the caption fits, it either only logs a TOTR transfer or returns
 * caption, attachment and send type as an OK result, then hides the keyboard and closes the
 * screen. If it is too large, a toast says so and the screen stays open.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import app.ui.listener.ProgressCallback;
import app.util.CommonUtil;
import app.util.FileUtil;
import app.util.StringUtils;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.ui.activity.MediaPreviewActivity;

/**
 * Sends the previewed attachment with its caption when the message size allows it.
 */
public final class MediaPreviewSendListener implements ProgressCallback {

    public final MediaPreviewActivity activity;

    public MediaPreviewSendListener(MediaPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLevelChanged(int i) {
        MediaPreviewActivity activity = this.activity;
        String text = activity.contentEdit.getContentText();
        BaseAttachment baseAttachment = activity.attachment;
        // With no attachment, the size passed to the limit lookup is 0.
        long pathFileSize = baseAttachment != null ? FileUtil.getPathFileSize(baseAttachment.getThumbnailPath()) : 0L;
        boolean z = baseAttachment != null;
        boolean isMessageSizeValid = true;
        // An empty caption skips the size check and is always accepted.
        if (!StringUtils.isEmpty(text)) {
            isMessageSizeValid = StringUtils.getByteCount(text) <= STWMessagingManager.getInstance().getSipMaxTextBodySize(activity, z, pathFileSize);
        }
        if (isMessageSizeValid) {
            STWLoggerHelper.LOGGER.d(Pair.create("MediaPreviewActivity", "initEvent"), "ATTACHMENT", "isValidSizeMessage");
            // In the TOTR case no result intent is set, so the caller receives no caption or
            // attachment data.
            if (activity.isTotrTransfer) {
                STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
                loggerDelegate.i(Pair.create("MediaPreviewActivity", "onTransferMessage"), "MESSAGE", "Type of transfer is : Transfer on TOTR");
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_media_preview_caption", (text));
                intent.putExtra("extra_media_preview_attachment", baseAttachment);
                // The value passed to onLevelChanged is forwarded unchanged as the send type.
                intent.putExtra("extra_media_preview_send_type", i);
                activity.setResult(Activity.RESULT_OK, intent);
            }
            CommonUtil.hideKeyboard(activity);
            activity.finish();
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("MediaPreviewActivity", "initEvent"), "ATTACHMENT", "Content message size limit reached, cannot send this message");
            Toast.makeText(activity, R.string.message_too_large_to_send, Toast.LENGTH_SHORT).show();
        }
    }
}
