/*
 * Shows a location attachment as a compact preview. initView inflates the layout, binds the image,
 * thumbnail and address views and dims the thumbnail. updateView later writes the attachment's
 * address into the text view, so it needs initView to have run first and needs attachment to hold
 * a LocationAttachment, since it casts it.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;

public class AddressAttachmentPreview extends BaseAttachmentPreview {
    public AppCompatTextView addressView;

    public AddressAttachmentPreview(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public AddressAttachmentPreview(Context context, AttributeSet attrs, AttachmentViewMode mode) {
        super(context, attrs, mode);
    }

    /**
     * Chains to the (Context, AttachmentViewMode) constructor, so this form builds the view with a
     * null mode.
     */
    public AddressAttachmentPreview(Context context) {
        this(context, null);
    }

    @Override
    public final void initView() {
        inflate(getContext(), 2131558533, this);
        attachmentImage = findViewById(2131362166);
        thumbnailView = findViewById(2131362165);
        addressView = findViewById(2131362167);
        // Draws the thumbnail at half opacity, alpha 0.5, so it stays visible but faded.
        thumbnailView.setAlpha(0.5f);
        STWLoggerHelper.LOGGER.i(Pair.create("AddressAttachmentPreview", "initView"),
                "ATTACHMENT", "Address Preview is displayed");
    }

    @Override
    public final void updateView() {
        LocationAttachment locationAttachment = (LocationAttachment) attachment;
        STWLoggerHelper.LOGGER.d(Pair.create("AddressAttachmentPreview", "updateView"),
                "ATTACHMENT", "Address Preview is set");
        addressView.setText(locationAttachment.getAddress());
    }
}
