/*
 * Shows an outgoing image attachment as a thumbnail with a size caption, and opens a media preview
 * when the image is tapped. initView binds the layout's views into inherited fields, then runs the
 * base setup. initListeners routes image taps to onImageClick. updateView formats the size and
 * loads the thumbnail from the shared attachment field. A tap opens the preview only for status 5
 * or transfer type 0 with a non-null URI; otherwise it looks up the owning message.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.attachment5.AttachmentViewMode;

import app.media3.ThumbnailManager;

import app.util.CommonUtil;
import app.util.IntentUtil2;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;

import java.text.DecimalFormat;

public class ImageAttachmentSendView extends BaseAttachmentTransactionSendView {

    /**
     * Whole-megabyte count at which updateView switches from the megabyte caption to the kilobyte
     * caption.
     */
    public static final int DEFAULT_VALUE = 0;

    public ImageAttachmentSendView(@NonNull Context context) {
        this(context, null);
    }

    public ImageAttachmentSendView(@NonNull Context context, AttachmentViewMode viewMode) {
        this(context, null, viewMode);
    }

    public ImageAttachmentSendView(@NonNull Context context, @Nullable AttributeSet attrs, AttachmentViewMode viewMode) {
        super(context, attrs, viewMode);
    }

    @Override
    public final void initView() {
        // The three fields are looked up before super.initView(), so they are already set when the
        // base setup runs.
        inflate(getContext(), R.layout.view_image_attachment_send, this);
        attachmentImage = findViewById(R.id.image_attachment_send_image);
        attachmentText = findViewById(R.id.image_attachment_send_text);
        progressBar = findViewById(R.id.image_attachment_send_progress);
        LOGGER.i(Pair.create("ImageAttachmentSendView", "initView"), "ATTACHMENT", "Image Attachment Send View is displayed");
        super.initView();
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // With no image view in the layout, no click listener is attached.
        if (null == attachmentImage) return;

        attachmentImage.setOnClickListener(v -> onImageClick());
    }

    @Override
    public final void onImageClick() {
        LOGGER.i(Pair.create("ImageAttachmentSendView", "onImageClick"), "ATTACHMENT", "Image button is pressed");
        try {
            // The base handler runs first. A MessageInfectedException thrown there or below is
            // caught at the end, and the tap ends without a toast.
            super.onImageClick();
            if (null == attachment) {
                LOGGER.d(Pair.create("ImageAttachmentSendView", "onImageClick"), "ATTACHMENT", "attachment is null");
                Toast.makeText(getContext(), R.string.error_displaying_attachment, Toast.LENGTH_SHORT).show();
                return;
            }
            Uri fileUri = attachment.getAttachmentUri();
            // Either status 5 or transfer type 0 on its own is enough to take the preview path.
            if ((attachment.getAttachmentStatus() == 5) || (attachment.getTransferType() == 0)) {
                if (fileUri == null) {
                    LOGGER.d(Pair.create("ImageAttachmentSendView", "onImageClick"), "ATTACHMENT", "File doesn't exist");
                    Toast.makeText(getContext(), R.string.error_displaying_attachment, Toast.LENGTH_SHORT).show();
                    return;
                }
                IntentUtil2.openMediaPreviewAttachment(getContext(), attachment, 0);
            } else {
                // Any other status and transfer type pair fetches the message that owns this
                // attachment id.
                BaseMessage message = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());
                if (message.getBoxType() == 2) {
                    attachment.getTransferType();
                }
            }
        } catch (MessageInfectedException e) {}
    }

    @Override
    public final void updateView() {
        // attachment can be null
        if (attachment == null){
            return;
        }

        // The size is treated as bytes. Dividing by 1,048,576 gives megabytes, so 3,670,016 bytes
        // becomes 3.5 and is shown as 3.50.
        long size = attachment.getAttachmentSize();
        double size_dbl;
        size_dbl = (double) size / (1024 * 1024);
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        // The cast truncates, so any size under 1,048,576 bytes gives 0 and takes the kilobyte
        // branch. For example, 524,288 bytes is 0.5 MB, which shows as 512 KB.
        int size_int = (int) size_dbl;
        if (size_int == DEFAULT_VALUE) {
            // Integer division floors, so files under 1,024 bytes show 0 KB.
            size = size / 1024;
            size_int = (int) size;
            attachmentText.setText(getResources().getString(R.string.fileSizeKb, String.valueOf(size_int)));
            LOGGER.d(Pair.create("ImageAttachmentSendView", "updateView"), "ATTACHMENT", "Image Attachment size is " + size_int + " KB");
        } else {
            attachmentText.setText(getResources().getString(R.string.fileSizeMb, decimalFormat.format(size_dbl)));
            LOGGER.d(Pair.create("ImageAttachmentSendView", "updateView"), "ATTACHMENT", "Image Attachment size is " + size_dbl + " MB");
        }


        // The load is tied to the lifecycle found from the context and receives both the
        // attachment URI and the thumbnail URI.
        ThumbnailManager.getInstance().loadAttachment(getContext(),
                CommonUtil.findLifecycle(getContext()),
                attachment.getAttachmentUri(),
                attachment.getThumbnailUri(),
                attachmentImage);
    }
}
