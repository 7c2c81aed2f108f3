/*
 * Drives the action button of an attachment being received. attachmentText shows a start drawable
 * and, together with the attachment image, routes clicks to either a download or a cancel listener
 * held by this view. configAttachmentStatus maps the status code onto that button: initial and
 * failed offer a download, while waiting, transfer and pending offer a cancel. Success hides the
 * button and makes clicks open the attachment. initView and initListeners set up the download
 * state before any status is applied, and status codes not in the switch leave the view unchanged.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.res.DrawableLoader;

import app.callbacks.AttachmentListener;

import app.attachment5.AttachmentDownloadClickListener;
import app.attachment5.AttachmentDownloadCancelClickListener;
import app.attachment5.AttachmentPressListener;
import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public abstract class BaseAttachmentTransactionReceiveView extends BaseAttachmentTransactionView {

    /**
     * One instance of each listener per view, reused every time the button switches state.
     */
    public final AttachmentDownloadClickListener downloadClickListener = new AttachmentDownloadClickListener(this);
    public final AttachmentDownloadCancelClickListener cancelClickListener = new AttachmentDownloadCancelClickListener(this);

    public BaseAttachmentTransactionReceiveView(Context context) {
        this(context, null);
    }

    public BaseAttachmentTransactionReceiveView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public BaseAttachmentTransactionReceiveView(Context context, AttributeSet attributeSet, AttachmentViewMode mode) {
        super(context, attributeSet, mode);
    }

    @Override
    public void initView() {
        // Uses the same drawable that configAttachmentStatus applies for the initial and failed
        // states, so the download button shows before any status is applied.
        attachmentText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableLoader.load(getContext(), 2131231196), null, null, null);
    }

    @Override
    public void initListeners() {
        // Keeps the parent's long-click handler on the image and adds the download click on both
        // the text and the image.
        super.initListeners();
        attachmentText.setOnClickListener(downloadClickListener);
        attachmentImage.setOnClickListener(downloadClickListener);
    }


    @Override
    public final void configAttachmentStatus() {
        // Status names as logged: 0 initial, 1 waiting, 2 transfer, 3 pending, 4 failed, 5
        // success.
        switch (attachment.getAttachmentStatus()) {
            case 0:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_INITIAL");
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "registerDownLoad"),
                        "ATTACHMENT", "Download-- registerDownLoad");
                attachmentText.setVisibility(VISIBLE);
                // Re-applies the download state because an earlier status may have left the cancel
                // drawable and cancel listeners in place.
                attachmentText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableLoader.load(getContext(), 2131231196), null, null, null);
                attachmentText.setOnClickListener(downloadClickListener);
                attachmentImage.setOnClickListener(downloadClickListener);
                break;

            // Pending, waiting and transfer all switch to the same cancel button.
            case 3:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_PENDING");
                showCancelButton();
                break;

            case 1:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_WAITING");
                showCancelButton();
                break;

            case 2: {
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_TRANSFER");
                showCancelButton();
            }
            break;

            case 4:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_FAILED");
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "registerRetryDownLoad"),
                        "ATTACHMENT", "Download-- registerRetryDownLoad");
                if (attachment.getAttachmentStatus() != 5) {
                    attachmentText.setVisibility(VISIBLE);
                    Drawable rightDrawable = DrawableLoader.load(getContext(), 2131231196);
                    attachmentText.setCompoundDrawablesRelativeWithIntrinsicBounds(rightDrawable, null, null, null);
                    attachmentText.setOnClickListener(downloadClickListener);
                    attachmentImage.setOnClickListener(downloadClickListener);
                } else {
                    hideButton();
                    bindClickListeners();
                }
                break;

            case 5:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_SUCCESS");
                // The order matters: hideButton clears both listeners, and bindClickListeners then
                // installs the open listener. In the reverse order, the image would end with no
                // click listener.
                progressBar.setVisibility(GONE);
                hideButton();
                bindClickListeners();
                break;
        }
    }

    /**
     * Swaps in the cancel drawable and points both the text and the image at the shared cancel
     * listener, so a tap now reaches it instead of the download listener.
     */
    public final void showCancelButton() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "registerCancelDownLoad"),
                "ATTACHMENT", "Download-- registerCancelDownLoad");
        attachmentText.setVisibility(VISIBLE);
        Drawable rightDrawable = DrawableLoader.load(getContext(), 2131231202);
        attachmentText.setCompoundDrawablesRelativeWithIntrinsicBounds(rightDrawable, null, null, null);
        attachmentText.setOnClickListener(cancelClickListener);
        attachmentImage.setOnClickListener(cancelClickListener);
    }

    public final void hideButton() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionReceiveView", "unregisterDownLoad"),
                "ATTACHMENT", "Download-- unregisterDownLoad");
        // INVISIBLE keeps the text's layout space; with both listeners cleared, neither view
        // reacts to clicks until another state binds one.
        attachmentText.setVisibility(INVISIBLE);
        attachmentText.setOnClickListener(null);
        attachmentImage.setOnClickListener(null);
    }

    /**
     * Sets INVISIBLE, so the text keeps its layout space, and its click listener is left as it
     * was.
     */
    public void setAttachmentTextSizeGone() {
        attachmentText.setVisibility(INVISIBLE);
    }

    /**
     * Replaces the image's click listener. Any later configAttachmentStatus call overwrites it
     * again, since every handled status sets or clears the image listener.
     */
    public void setOnClickListenerImageView(AttachmentListener listener) {
        attachmentImage.setOnClickListener(new AttachmentPressListener(listener, 0));
    }

    /**
     * CENTER_CROP fills the image bounds and crops whatever overflows them.
     */
    public void setScaleTypeImageView() {
        attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

}
