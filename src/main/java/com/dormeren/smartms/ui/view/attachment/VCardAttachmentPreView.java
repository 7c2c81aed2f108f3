/*
 * Shows a contact-card attachment as a preview tile. initView inflates the layout and binds the
 * image, a half-transparent thumbnail, and the name and company texts. updateView fills them from
 * the VCardAttachment: the photo is loaded from its path through STWAttachmentManager, and a
 * placeholder image is used when no bitmap comes back.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;

public class VCardAttachmentPreView extends BaseAttachmentPreview {

    /**
     * Bound in initView; updateView writes the contact name and company into them, so initView
     * must run first.
     */
    public AppCompatTextView nameView, companyView;

    public VCardAttachmentPreView(Context context, final AttachmentViewMode isLocal) {
        this(context, null, isLocal);
    }

    public VCardAttachmentPreView(Context context) {
        this(context, null);
    }

    public VCardAttachmentPreView(Context context, AttributeSet attrs, final AttachmentViewMode isLocal) {
        super(context, attrs, isLocal);
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), 2131558561, this);
        attachmentImage = findViewById(2131362185);
        thumbnailView = findViewById(2131362184);
        // Half transparent: an alpha of 0.5 on the 0 to 1 scale.
        thumbnailView.setAlpha(0.5f);
        nameView = findViewById(2131362186);
        companyView = findViewById(2131362183);
        STWLoggerHelper.LOGGER.i(Pair.create("VCardAttachmentPreView", "initView"), "ATTACHMENT", "VCard Attachment Preview is displayed");
    }

    @Override
    public final void updateView() {
        // The cast assumes the bound attachment is a VCardAttachment; any other type throws
        // ClassCastException.
        VCardAttachment vCardAttachment = (VCardAttachment) attachment;
        Bitmap photo = STWAttachmentManager.getInstance().getAttachmentBitmapFromPath(vCardAttachment.getContactPhotoUri());
        if (photo != null) {
            attachmentImage.setImageBitmap(photo);
        } else {
            // No bitmap for the photo path: the placeholder is centred and only ever scaled down,
            // over a background resource.
            attachmentImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            attachmentImage.setBackgroundResource(2131230899);
            attachmentImage.setImageResource(2131231738);
        }
        nameView.setText(vCardAttachment.getContactName());
        companyView.setText(vCardAttachment.getContactCompany());
    }
}
