/*
 * Shows a placeholder for an attachment that is no longer available, with a text telling why and
 * an icon picked by attachment type. updateView first derives the description from the removal
 * reason and the business setting. A switch on the attachment type then sets that text and the
 * icon, so initView must have bound both views first. The view has no listeners and reports itself
 * as not openable.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.MimeIcons;

import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.HashMap;

public class AttachmentNotAvailableReceiveView extends BaseAttachmentView {
    public CustomFontTextView descriptionView;

    public AttachmentNotAvailableReceiveView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public AttachmentNotAvailableReceiveView(Context context, AttributeSet attrs, AttachmentViewMode mode) {
        super(context, attrs, mode);
    }

    /**
     * Chains to the (Context, AttachmentViewMode) constructor, so the mode is null in this form.
     */
    public AttachmentNotAvailableReceiveView(Context context) {
        this(context, null);
    }

    @Override
    public final void initView() {
        inflate(getContext(), 2131558552, this);
        attachmentImage = (ImageView) findViewById(2131362220);
        descriptionView = (CustomFontTextView) findViewById(2131362221);
        STWLoggerHelper.LOGGER.i(Pair.create("AttachmentNotAvailableReceiveView", "initView"), "ATTACHMENT", "Attachment Not Available Receive is displayed ");
    }

    /**
     * Left empty so neither a tap nor a long press does anything on a removed attachment.
     */
    @Override
    public final void initListeners() {
    }

    @Override
    public final void updateView() {
        // Stays empty for any removal reason other than 1 or 2, e.g. reason 0 shows a blank text.
        String description = "";
        if (attachment.getAttachmentRemovedReason() == 2) {
            description = getContext().getString(2132017264);
        } else if (attachment.getAttachmentRemovedReason() == 1) {
            // For reason 1 the wording depends on whether the business setting is allowed,
            // choosing between two strings.
            if (STWMyBusinessSettingsApi.INSTANCE.isMyBusinessAllowed(getContext())) {
                description = getContext().getString(2132017266);
            } else {
                description = getContext().getString(2132017265);
            }
        }

        // Types without a case, e.g. 4 or 8, match nothing, so this call sets neither the text nor
        // the icon and the views keep what they showed before.
        switch (attachment.getAttachmentType()) {
            case 1:
            case 10:
                descriptionView.setText(description);
                // Each fixed-type branch uses the same background and differs only in the
                // foreground icon.
                attachmentImage.setBackgroundResource(2131231201);
                attachmentImage.setImageResource(2131231465);
                break;
            case 2:
                descriptionView.setText(description);
                attachmentImage.setBackgroundResource(2131231201);
                attachmentImage.setImageResource(2131231708);
                break;
            case 3:
                descriptionView.setText(description);
                attachmentImage.setBackgroundResource(2131231201);
                attachmentImage.setImageResource(2131231733);
                break;
            case 5:
                descriptionView.setText(description);
                attachmentImage.setBackgroundResource(2131231201);
                attachmentImage.setImageResource(2131231738);
                break;
            // Types 7 and 15 share one icon in this view.
            case 7:
            case 15:
                descriptionView.setText(description);
                attachmentImage.setBackgroundResource(2131231201);
                attachmentImage.setImageResource(2131231727);
                break;
            case 16:
                descriptionView.setText(description);
                attachmentImage.setBackgroundResource(2131231201);
                attachmentImage.setImageResource(2131231736);
                break;
            case 9:
                // For type 9 the MIME type picks the look: a known type takes its background from
                // the pair's second value and its icon from iconByMimeType, while an unknown type
                // gets the shared background and a generic icon.
                HashMap<String, Pair<Integer, Integer>> titleIconByMimeType = MimeIcons.titleIconByMimeType;
                if (titleIconByMimeType.containsKey(attachment.getMimeType())) {
                    Pair<Integer, Integer> mimePair = titleIconByMimeType.get(attachment.getMimeType());
                    descriptionView.setText(description);
                    attachmentImage.setBackgroundResource(mimePair.second);
                    attachmentImage.setImageResource(MimeIcons.iconByMimeType.get(attachment.getMimeType()));
                } else {
                    descriptionView.setText(description);
                    attachmentImage.setBackgroundResource(2131231201);
                    attachmentImage.setImageResource(2131231730);
                }
                break;
        }
    }

    /**
     * Returns false for every attachment, marking this placeholder as not openable.
     */
    @Override
    public final boolean isOpenable() {
        return false;
    }
}
