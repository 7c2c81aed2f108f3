/*
 * Holds the four views of an attachment preview row as final fields. A subclass constructor fills
 * them once and passes them to ViewDataBinding with no observed local fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class AttachmentPreviewBinding2 extends ViewDataBinding {

    /**
     * Set once in the static block to 0.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    // views
    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final ImageView thumbnailView;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final CustomFontTextView captionView;

    public AttachmentPreviewBinding2(@Nullable Object bindingComponent, @NonNull View root, AppCompatImageView iconView, ImageView thumbnailView, RelativeLayout container, CustomFontTextView captionView) {
        // The 0 is the count of observed local fields, and this class has none.
        super(bindingComponent, root, 0);
        this.iconView = iconView;
        this.thumbnailView = thumbnailView;
        this.container = container;
        this.captionView = captionView;
    }
}
