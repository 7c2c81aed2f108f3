/*
 * Base for attachment previews whose thumbnail acts as a remove control: a click on thumbnailView
 * logs the press and calls onRemove on the ComposerView given through setRemoveListener. The
 * preview itself cannot be opened.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.ComposerView;
import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public abstract class BaseAttachmentPreview extends BaseAttachmentView implements View.OnClickListener {

    public AppCompatImageView thumbnailView;
    public ComposerView removeListener;

    public BaseAttachmentPreview(Context context) {
        // Resolves to the mode constructor with a null mode.
        this(context, null);
    }

    public BaseAttachmentPreview(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public BaseAttachmentPreview(Context context, AttributeSet attributeSet, AttachmentViewMode mode) {
        super(context, attributeSet, mode);
    }

    @Override
    public final boolean isOpenable() {
        return false;
    }

    @Override
    public final void initListeners() {
        // If thumbnailView is still null when this runs, no click listener is attached, and
        // assigning the field later does not attach one.
        if (thumbnailView != null) {
            thumbnailView.setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseAttachmentPreview", "onAttachmentClick"), "ATTACHMENT",
                "Delete button is pressed");
        // A click before setRemoveListener, or after it was given null, is logged and otherwise
        // ignored.
        if (removeListener != null) {
            removeListener.onRemove();
        }
    }

    public void setRemoveListener(ComposerView removeListener) {
        this.removeListener = removeListener;
    }
}
