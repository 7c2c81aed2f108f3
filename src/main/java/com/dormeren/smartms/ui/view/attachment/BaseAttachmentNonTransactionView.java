/*
 * Base for attachment views that never open their attachment: isOpenable is fixed to false, and
 * the only listener attached is a long-click handler on the attachment image that receives this
 * view.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;
import app.attachment5.BaseAttachmentLongClickListener;

import android.content.Context;
import android.util.AttributeSet;

public abstract class BaseAttachmentNonTransactionView extends BaseAttachmentView {

    public BaseAttachmentNonTransactionView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public BaseAttachmentNonTransactionView(Context context, AttributeSet attributeSet, AttachmentViewMode mode) {
        super(context, attributeSet, mode);
    }

    @Override
    public void initListeners() {
        attachmentImage.setOnLongClickListener(new BaseAttachmentLongClickListener(this));
    }

    @Override
    public final boolean isOpenable() {
        return false;
    }
}
