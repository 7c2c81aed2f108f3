/*
 * Holds the views and variables of an attachment preview layout for AttachmentPreviewBindingImpl
 * to bind. Title and icon views are final and typed. Thumbnail, subtitle, attachment and view
 * model sit in plain Object fields that the subclass casts back to their real types. The longer
 * constructor fills all four views; the shorter one fills only title and icon, leaving
 * thumbnailView and subtitleView null.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import java.io.Serializable;

public abstract class AttachmentPreviewBinding extends ViewDataBinding {

    public Object mAttachment;
    @NonNull
    public final com.dormeren.smartms.ui.view.customfont.CustomFontTextView titleView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView iconView;
    public Object thumbnailView;
    public Object subtitleView;

    public Object mViewModel;
    // The play state and payload variables of the location attachment layout (LocationAttachmentBinding).
    public Integer mPlayState;
    public Integer mPayload;

    public AttachmentPreviewBinding(Object _bindingComponent, View _root,
                                       androidx.appcompat.widget.AppCompatImageView iconView, androidx.appcompat.widget.AppCompatImageView thumbnailView, com.dormeren.smartms.ui.view.customfont.CustomFontTextView titleView, com.dormeren.smartms.ui.view.customfont.CustomFontTextView subtitleView) {
        // The 0 tells ViewDataBinding that no observable fields are tracked, so no field change
        // can trigger a rebind here.
        super(_bindingComponent, _root, 0);
        this.iconView = iconView;
        this.thumbnailView = thumbnailView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    public AttachmentPreviewBinding(Object _bindingComponent, View _root,
                                       com.dormeren.smartms.ui.view.customfont.CustomFontTextView titleView, androidx.appcompat.widget.AppCompatImageView iconView) {
        super(_bindingComponent, _root, 0);
        this.titleView = titleView;
        this.iconView = iconView;
    }

}
