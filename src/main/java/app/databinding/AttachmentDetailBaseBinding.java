/*
 * Holds the already-located child views of an attachment detail row as public final fields: icon,
 * divider, title, subtitle, thumbnail and size text. A subclass maps them from its layout and
 * passes them in here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class AttachmentDetailBaseBinding extends ViewDataBinding {

    public static final int NONE;
    public final ImageView icon;
    public final View divider;
    public final CustomFontTextView titleText;
    public final CustomFontTextView subtitleText;
    public final ImageView thumbnail;
    public final CustomFontTextView sizeText;

    static {
        NONE = 0;
    }

    public AttachmentDetailBaseBinding(Object bindingComponent, View root, ImageView icon,
        View divider, CustomFontTextView titleText, CustomFontTextView subtitleText,
        ImageView thumbnail, CustomFontTextView sizeText) {
        // The 0 means no local field slots are reserved for observed objects.
        super(bindingComponent, root, 0);
        this.icon = icon;
        this.divider = divider;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.thumbnail = thumbnail;
        this.sizeText = sizeText;
    }
}
