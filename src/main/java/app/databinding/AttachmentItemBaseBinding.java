package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Base binding of an attachment row (MessageAttachmentBinding, AttachmentItemBinding2): the
 * attachment's icon, title, subtitle, progress bar and download/upload action, and the row's
 * variables, which the subclasses store in setVariable and bind in executeBindings.
 */
public abstract class AttachmentItemBaseBinding extends ViewDataBinding {
    public final CustomFontTextView attachmentAction;
    public final AppCompatImageView ivAttachmentIcon;
    public final ProgressBar attachmentProgress;
    public final CustomFontTextView attachmentSubTitle;
    public final CustomFontTextView attachmentTitle;

    public Integer progress;
    public MessageActivityViewModel viewModel;
    public Integer maxProgress;
    public STWBaseAttachment attachment;
    public Integer position;

    public AttachmentItemBaseBinding(Object bindingComponent, View root, CustomFontTextView attachmentAction,
            AppCompatImageView ivAttachmentIcon, ProgressBar attachmentProgress, CustomFontTextView attachmentSubTitle,
            CustomFontTextView attachmentTitle) {
        super(bindingComponent, root, 0);
        this.attachmentAction = attachmentAction;
        this.ivAttachmentIcon = ivAttachmentIcon;
        this.attachmentProgress = attachmentProgress;
        this.attachmentSubTitle = attachmentSubTitle;
        this.attachmentTitle = attachmentTitle;
    }
}
