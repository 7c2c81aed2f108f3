/*
 * Drives the action button of an attachment being sent, using attachmentText as the button and
 * switching it between start, cancel, retry and hidden states as the status changes. Each status
 * update on a non-null attachment first rebinds the open listener on the content view and the
 * image, so only the text changes role. When webChatSendAttachment is set, a different set of
 * drawables is used. The externally set waitForCancelUploadCallback makes showRetryButton keep the
 * current button until a step that clears the flag runs. attachmentText and progressBar are
 * null-checked at every use.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.res.DrawableLoader;

import app.attachment5.AttachmentUploadRetryClickListener;
import app.attachment5.AttachmentUploadCancelClickListener;
import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

abstract public class BaseAttachmentTransactionSendView extends BaseAttachmentTransactionView {

    /**
     * While true, showRetryButton returns without touching the button; showCancelButton,
     * hideButton and status 0 reset the flag to false.
     */
    public boolean waitForCancelUploadCallback = false;
    /**
     * Selects the alternate drawable in the initial, cancel and retry states, and on failure
     * leaves the progress bar's value as it is.
     */
    public boolean webChatSendAttachment;
    public final AttachmentUploadRetryClickListener retryClickListener = new AttachmentUploadRetryClickListener(this);
    public final AttachmentUploadCancelClickListener cancelClickListener = new AttachmentUploadCancelClickListener(this);

    public BaseAttachmentTransactionSendView(Context context) {
        this(context, null);
    }

    public BaseAttachmentTransactionSendView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public BaseAttachmentTransactionSendView(Context context, AttributeSet attributeSet, AttachmentViewMode mode) {
        super(context, attributeSet, mode);
    }

    @Override
    public void initView() {
        if (attachmentText != null) {
            // The same drawable the non-web-chat initial and retry states use.
            attachmentText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableLoader.load(getContext(), 2131231205), null, null, null);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        if (attachmentText != null) {
            // Only the text gets the retry click; the image keeps just the parent's long-click
            // handler at this point.
            attachmentText.setOnClickListener(retryClickListener);
        }
    }

    @Override
    public final void configAttachmentStatus() {
        // A null attachment returns before any listener is bound, leaving the view exactly as it
        // was.
        if (attachment == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "configAttachmentStatus"),
                    "RefreshConversation|", "mAttachment is null");
            return;
        }
        // Bound before the switch so the content view and image open the attachment for every
        // status, including codes the switch does not list; the cases below change only
        // attachmentText.
        bindClickListeners();

        // Status names as logged: 0 initial, 1 waiting, 2 transfer, 3 pending, 4 failed, 5
        // success, 7 infected.
        switch (attachment.getAttachmentStatus()) {
            case 0:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_INITIAL");
                // A fresh start drops any pending wait for a cancel callback, so a later failure
                // can show retry again.
                waitForCancelUploadCallback = false;
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "registerStartTransaction"),
                        "ATTACHMENT", "Register Start Transaction");
                Drawable rightDrawable;
                // Web chat uses the drawable the receive view shows for download; otherwise it
                // uses the retry drawable.
                if (webChatSendAttachment) {
                    rightDrawable = DrawableLoader.load(getContext(), 2131231196);
                } else {
                    rightDrawable = DrawableLoader.load(getContext(), 2131231205);
                }
                if (attachmentText != null) {
                    attachmentText.setCompoundDrawablesRelativeWithIntrinsicBounds(rightDrawable, null, null, null);
                    attachmentText.setVisibility(VISIBLE);
                    attachmentText.setOnClickListener(retryClickListener);
                }
                break;

            case 3:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_PENDING");
                showCancelButton();
                break;

            case 1:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_WAITING");
                showCancelButton();
                break;

            case 2:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_TRANSFER");
                showCancelButton();
                break;

            case 5:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_SUCCESS");
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
                hideButton();
                break;

            case 7:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status = STATUS_INFECTED");
                if (!webChatSendAttachment && progressBar != null) {
                    // Progress is zeroed before retry is offered; web chat keeps its progress
                    // value.
                    progressBar.setProgress(0);
                }
                showRetryButton();
                break;

            case 4:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "configAttachmentStatus"),
                        "RefreshConversation|", "update attachment status =STATUS_FAILED");
                // A failure is handled exactly like the infected state.
                if (!webChatSendAttachment && progressBar != null) {
                    progressBar.setProgress(0);
                }
                showRetryButton();
                break;
        }
    }

    public final void showCancelButton() {

        // Clearing the flag here means a failure that follows can offer retry unless the flag is
        // set again in the meantime.
        waitForCancelUploadCallback = false;

        STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "registerCancelTransaction"),
                "ATTACHMENT", "Register Cancel Transaction");
        Drawable rightDrawable;
        if (webChatSendAttachment) {
            rightDrawable = DrawableLoader.load(getContext(), 2131231202);
        } else {
            rightDrawable = DrawableLoader.load(getContext(), 2131231204);
        }
        if (attachmentText != null) {
            attachmentText.setCompoundDrawablesRelativeWithIntrinsicBounds(rightDrawable, null, null, null);
            attachmentText.setVisibility(VISIBLE);
            attachmentText.setOnClickListener(cancelClickListener);
        }
    }

    public final void showRetryButton() {
        // Example: with the flag set and status 4 arriving, the progress resets but the button
        // shown before keeps its drawable and listener.
        if (waitForCancelUploadCallback) {
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "registerRetryTransaction"),
                "ATTACHMENT", "Register Retry Transaction");
        // No attachment, or status 5, takes the else branch: the button is hidden and the open
        // listeners are rebound instead of offering retry.
        if (attachment != null && attachment.getAttachmentStatus() != 5) {
            Drawable rightDrawable;
            if (webChatSendAttachment) {
                rightDrawable = DrawableLoader.load(getContext(), 2131231203);
            } else {
                rightDrawable = DrawableLoader.load(getContext(), 2131231205);
            }
            if (attachmentText != null) {
                attachmentText.setCompoundDrawablesRelativeWithIntrinsicBounds(rightDrawable, null, null, null);
                attachmentText.setVisibility(VISIBLE);
                attachmentText.setOnClickListener(retryClickListener);
            }
        } else {
            hideButton();
            bindClickListeners();
        }
    }

    public final void hideButton() {
        waitForCancelUploadCallback = false;
        STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "unregisterTransaction"),
                "ATTACHMENT", "Unregister Transaction");
        if (attachmentText != null) {
            // INVISIBLE keeps the text's layout space while removing its click handling.
            attachmentText.setVisibility(INVISIBLE);
            attachmentText.setOnClickListener(null);
        }
    }

    public void setWaitForCancelUploadCallback(boolean waitForCancelUploadCallback) {
        this.waitForCancelUploadCallback = waitForCancelUploadCallback;
    }

    /**
     * Takes effect at the next status update or button change; the drawable already shown is not
     * reloaded.
     */
    public void setWebChatSendAttachment(boolean webChatSendAttachment) {
        this.webChatSendAttachment = webChatSendAttachment;
    }
}
