/*
 * Previews a location attachment as a map thumbnail with its address. initView binds the image,
 * the inherited thumbnailView and the address text, and dims thumbnailView. updateView loads the
 * thumbnail URI with a placeholder and writes the address of the shared attachment, cast to
 * LocationAttachment.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.attachment5.AttachmentViewMode;

import app.media3.ThumbnailManager;

import app.util.CommonUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;

public class LocationAttachmentPreView extends BaseAttachmentPreview {

    public AppCompatTextView addressView;

    public LocationAttachmentPreView(@NonNull Context context) {
        this(context, null);
    }

    public LocationAttachmentPreView(@NonNull Context context, AttachmentViewMode viewMode) {
        this(context, null, viewMode);
    }

    public LocationAttachmentPreView(@NonNull Context context, @Nullable AttributeSet attrs, AttachmentViewMode viewMode) {
        super(context, attrs, viewMode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), R.layout.view_location_attachment_preview, this);
        attachmentImage = findViewById(R.id.location_attachment_image);
        thumbnailView = findViewById(R.id.location_attachment_image_Thumnail);
        addressView = findViewById(R.id.location_address);
        // An alpha of 0.5f draws the thumbnail view at half opacity.
        thumbnailView.setAlpha(0.5f);
        LOGGER.i(Pair.create("LocationAttachmentPreView", "initView"), "ATTACHMENT", "Location Attachment Preview is displayed");
    }

    @Override
    public final void updateView() {
        // The load is tied to the lifecycle found from the context, and a placeholder is shown
        // while loading.
        ThumbnailManager.getInstance().loadAttachmentWithPlaceholder(getContext(),
                CommonUtil.findLifecycle(getContext()),
                attachment.getThumbnailUri(),
                attachmentImage);

        LOGGER.i(Pair.create("LocationAttachmentPreView", "updateView"), "ATTACHMENT", "Location Attachment Preview is updated");
        // Requires attachment to be a LocationAttachment.
        addressView.setText(((LocationAttachment) attachment).getAddress());
    }
}
