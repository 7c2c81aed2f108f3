/*
 * Base binding for an attachment progress row. It exposes the status text, icon and progress bar
 * as final view fields and holds six nullable variables (attachment, counter, message, view model,
 * total count and progress) for a subclass to set and read when it binds.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class AttachmentProgressBinding extends ViewDataBinding {

    // variables
    @Nullable
    public STWBaseAttachment mAttachment;
    /**
     * Counter, total count and progress are boxed Integers, so each may be null until it is set,
     * and unboxing a null one throws a NullPointerException.
     */
    @Nullable
    public Integer mCounter;
    @Nullable
    public STWBaseMessage mMessage;
    @Nullable
    public MessageActivityViewModel mViewModel;
    @Nullable
    public Integer mTotalCount;
    @Nullable
    public Integer mProgress;
    // views
    @NonNull
    public final CustomFontTextView statusView;
    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final ProgressBar progressBar;

    public AttachmentProgressBinding(@Nullable Object bindingComponent, @NonNull View root, CustomFontTextView statusView, AppCompatImageView iconView, ProgressBar progressBar) {
        // Passes 0 observed local fields, so changes to the plain variable fields above are not
        // tracked by this class.
        super(bindingComponent, root, 0);
        this.statusView = statusView;
        this.iconView = iconView;
        this.progressBar = progressBar;
    }
}
