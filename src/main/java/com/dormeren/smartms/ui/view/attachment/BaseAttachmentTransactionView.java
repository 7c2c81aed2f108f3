/*
 * Common base for attachment views tied to an upload or download. It marks them openable and
 * refreshes their button state after every attachment update through the abstract
 * configAttachmentStatus. It also offers bindClickListeners and setTransactionState for ending a
 * transfer. The audio and transaction listener hooks do nothing at this level.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.BaseAttachmentLongClickListener;
import app.attachment5.TransactionAttachmentOpenListener;
import form.widget.BaseWidget;
import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ProgressBar;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class BaseAttachmentTransactionView extends BaseAttachmentView {

    /**
     * The subclasses' action button: its start drawable, visibility and click listener change with
     * the attachment status.
     */
    public CustomFontTextView attachmentText;
    public ProgressBar progressBar;

    /**
     * Told about the audio of an audio attachment view (the conversation screen registers itself);
     * the views only hand it on, no member of it is called.
     */
    public interface AudioAttachmentListener {
    }

    public BaseAttachmentTransactionView(Context context) {
        this(context, null);
    }

    public BaseAttachmentTransactionView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public BaseAttachmentTransactionView(Context context, AttributeSet attributeSet, AttachmentViewMode mode) {
        super(context, attributeSet, mode);
    }

    @Override
    public final boolean isOpenable() {
        return true;
    }

    @Override
    public final int updateAttachment(BaseAttachment attachment) {
        // configAttachmentStatus runs after the parent's update, so each update also redraws the
        // button state; 0 is returned whatever the parent returns.
        super.updateAttachment(attachment);
        configAttachmentStatus();
        return 0;
    }

    @Override
    public void initListeners() {
        attachmentImage.setOnLongClickListener(new BaseAttachmentLongClickListener(this));
    }

    /**
     * Returns null, and the two setters below ignore their argument, unless a subclass overrides
     * them.
     */
    public AudioAttachmentListener getAudioAttachmentListener() {
        return null;
    }

    public void setAudioAttachmentListener(AudioAttachmentListener audioAttachmentListener) {
    }

    public void setTransactionListener(BaseWidget listener) {
    }

    abstract public void configAttachmentStatus();

    public final void bindClickListeners() {
        if (contentView != null) {
            // A new open listener is created on each call; contentView may be null and is skipped,
            // while attachmentImage is used without a check.
            contentView.setOnClickListener(new TransactionAttachmentOpenListener(this));
        }
        attachmentImage.setOnClickListener(new TransactionAttachmentOpenListener(this));
    }

    public void setTransactionState(boolean isFailed) {
        // Both outcomes hide the progress bar; only success makes the content view and image open
        // the attachment.
        if (isFailed) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionView", "setTransactionState"), "ATTACHMENT",
                    "Transaction State : FAILED");
            progressBar.setVisibility(GONE);
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionView", "setTransactionState"), "ATTACHMENT",
                    "Transaction State : SUCCESS");
            bindClickListeners();
            progressBar.setVisibility(GONE);
        }
    }
}
