/*
 * Shows a received contact-card attachment and opens its details on tap. initView inflates the
 * layout, binds the name, company, image, text and progress views, and then calls the base.
 * initListeners puts a long-click and a click listener on the name and a NavigationClickListener
 * on the image. updateView fills in the texts and the photo, and onImageClick opens
 * VCardContactDetailsActivity with the attachment as an extra.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.callbacks.NavigationClickListener;

import app.attachment5.AttachmentViewMode;
import app.attachment5.VCardReceiveLongClickListener;
import app.attachment5.VCardReceiveClickListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.ui.activity.VCardContactDetailsActivity;

public class VCardAttachmentReceiveView extends BaseAttachmentTransactionReceiveView {
    /**
     * Assigned in initView; initListeners registers listeners on nameView, so it would throw
     * NullPointerException if it ran before initView.
     */
    public TextView nameView, companyView;

    public VCardAttachmentReceiveView(Context context, final AttachmentViewMode isLocal) {
        this(context, null, isLocal);
    }

    public VCardAttachmentReceiveView(Context context) {
        this(context, null);
    }

    public VCardAttachmentReceiveView(Context context, AttributeSet attrs, AttachmentViewMode isLocal) {
        super(context, attrs, isLocal);
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        nameView.setOnLongClickListener(new VCardReceiveLongClickListener(this));
        nameView.setOnClickListener(new VCardReceiveClickListener(this));
        // The image gets a NavigationClickListener with argument 20 rather than a contact-card
        // listener.
        attachmentImage.setOnClickListener(new NavigationClickListener(this, 20));
    }

    @Override
    public final void initView() {
        View.inflate(getContext(), 2131558555, this);
        attachmentText = findViewById(2131362189);
        attachmentImage = findViewById(2131362201);
        // These are the same ids the send layouts in this package use for their title and size
        // views; here they hold the contact name and company.
        nameView = findViewById(2131362240);
        companyView = findViewById(2131362239);
        progressBar = findViewById(2131362228);
        STWLoggerHelper.LOGGER.i(Pair.create("VCardAttachmentReceiveView", "initView"), "ATTACHMENT", "VCard Attachment Receive View is displayed");
        super.initView();
    }

    @Override
    public final void updateView() {
        VCardAttachment vCardAttachment = (VCardAttachment) attachment;
        // A null name or company leaves whatever text the view already had instead of clearing it.
        if (vCardAttachment.getContactName() != null) {
            nameView.setText(vCardAttachment.getContactName());
        }
        if (vCardAttachment.getContactCompany() != null) {
            companyView.setText(vCardAttachment.getContactCompany());
        }
        // When no bitmap is returned, the photo falls back to the same placeholder setup used by
        // the preview and send views.
        Bitmap photo = STWAttachmentManager.getInstance().getAttachmentBitmapFromPath(vCardAttachment.getContactPhotoUri());
        if (photo != null) {
            attachmentImage.setImageBitmap(photo);
        } else {
            attachmentImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            attachmentImage.setBackgroundResource(2131230899);
            attachmentImage.setImageResource(2131231738);
        }
    }

    @Override
    public final void onImageClick() {
        try {
            // If the base throws MessageInfectedException, the empty catch drops the click and no
            // activity opens.
            super.onImageClick();
            VCardAttachment vCardAttachment = (VCardAttachment) attachment;
            Intent intent = new Intent(getContext(), VCardContactDetailsActivity.class);
            // The whole VCardAttachment is sent as an extra under contact_vcard, together with
            // mode 0, so its type must fit one of Intent's putExtra overloads, such as Parcelable
            // or Serializable.
            intent.putExtra("contact_vcard", vCardAttachment);
            intent.putExtra("mode", 0);
            getContext().startActivity(intent);
        } catch (MessageInfectedException ignored) {
        }
    }
}
