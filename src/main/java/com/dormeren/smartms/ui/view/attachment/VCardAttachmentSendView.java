/*
 * Shows an outgoing contact-card attachment and opens its details on tap. It inflates the same
 * layout and ids as the settings send view, putting the name and company where that view puts the
 * title and size. initListeners puts a long-click and a mode-0 VCardSendClickListener on the name,
 * and a mode-1 one on the image. updateView fills in the texts and the photo, and onImageClick
 * starts VCardContactDetailsActivity in mode 0.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;
import app.attachment5.VCardSendLongClickListener;
import app.attachment5.VCardSendClickListener;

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

public class VCardAttachmentSendView extends BaseAttachmentTransactionSendView {

    /**
     * Bound in initView and filled by updateView; initListeners also needs nameView, so initView
     * has to run before both.
     */
    public TextView nameView, companyView;

    public VCardAttachmentSendView(Context context, final AttachmentViewMode isLocal) {
        this(context, null, isLocal);
    }

    public VCardAttachmentSendView(Context context) {
        this(context, null);
    }

    public VCardAttachmentSendView(Context context, AttributeSet attrs, final AttachmentViewMode isLocal) {
        super(context, attrs, isLocal);
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        nameView.setOnLongClickListener(new VCardSendLongClickListener(this));
        nameView.setOnClickListener(new VCardSendClickListener(this,0));
        // Mode 1 on the image and mode 0 on the name, the same split the settings send view uses.
        attachmentImage.setOnClickListener(new VCardSendClickListener(this,1));
    }

    @Override
    public final void initView() {
        // Inflating with this as the root attaches the children directly, so findViewById looks
        // only inside this attachment.
        View.inflate(getContext(), 2131558558, this);
        attachmentImage = findViewById(2131362201);
        attachmentText = findViewById(2131362241);
        nameView = findViewById(2131362240);
        companyView = findViewById(2131362239);
        progressBar = findViewById(2131362228);
        STWLoggerHelper.LOGGER.i(Pair.create("VCardAttachmentSendView", "initView"), "ATTACHMENT", "VCard Attachment Send View is displayed");
        super.initView();
    }

    @Override
    public final void updateView() {
        VCardAttachment vCard = (VCardAttachment) attachment;
        STWLoggerHelper.LOGGER.d(Pair.create("VCardAttachmentSendView", "updateView"), "RefreshAttachmentView|", "Update view for Vcard Send with data");
        // Unlike the receive view, a null name or company is passed straight to setText, which
        // leaves the text empty.
        nameView.setText(vCard.getContactName());
        companyView.setText(vCard.getContactCompany());
        // When no bitmap is returned for the photo path, the same centred placeholder and
        // background as in the other contact views are used.
        Bitmap photo = STWAttachmentManager.getInstance().getAttachmentBitmapFromPath(vCard.getContactPhotoUri());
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
        STWLoggerHelper.LOGGER.i(Pair.create("VCardAttachmentSendView", "onImageClick"), "ATTACHMENT", "Contact Name is pressed");
        try {

            // If the base throws MessageInfectedException, the empty catch drops the click and no
            // activity is started.
            super.onImageClick();
            VCardAttachment vCardAttachment = (VCardAttachment) attachment;
            Intent intent = new Intent(getContext(), VCardContactDetailsActivity.class);
            // The whole attachment goes as an extra under contact_vcard with mode 0, the same
            // extras the receive view sends.
            intent.putExtra("contact_vcard", vCardAttachment);
            intent.putExtra("mode", 0);
            getContext().startActivity(intent);
        } catch (MessageInfectedException ignored) {
        }
    }
}
