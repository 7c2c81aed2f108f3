/*
 * Binds one message attachment row. The variables progress, viewModel, maxProgress, attachment and
 * position arrive through setVariable, each setting its own dirty bit, and executeBindings updates
 * only the views whose inputs changed, through AttachmentBindingUtilKt helpers. The constructor
 * creates three click handlers once, with ids 1 to 3; each calls back into onClick, which reads
 * the current variables and forwards the click to the view model. invalidateAll sets bit 0x20,
 * which makes the next pass attach the listeners and refresh every view.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class MessageAttachmentBinding extends AttachmentItemBaseBinding implements AttachmentClickListeners.AttachmentActionHandler  {

    /**
     * Bits: 0x1 progress, 0x2 viewModel, 0x4 maxProgress, 0x8 attachment, 0x10 position, 0x20 full
     * rebind.
     */
    public long mDirtyFlags = -1;
    public final AttachmentClickListeners.AttachmentClickHandler mCallback34;
    public final AttachmentClickListeners.AttachmentClickHandler mCallback32;
    public final AttachmentClickListeners.AttachmentClickHandler mCallback33;

    public MessageAttachmentBinding(View view, DataBindingComponent bindingComponent) {
        // Six slots and no id table: the root plus five views found by their binding tags.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, null, null));
    }

    private MessageAttachmentBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot order follows the base constructor's parameters: text 4, image 1, progress bar 5,
        // then texts 3 and 2.
        super(bindingComponent, view, (CustomFontTextView) bindings[4], (AppCompatImageView) bindings[1],
                (ProgressBar) bindings[5], (CustomFontTextView) bindings[3], (CustomFontTextView) bindings[2]);
        // Clears the tags that mapBindings used to locate each view.
        this.attachmentAction.setTag(null);
        this.ivAttachmentIcon.setTag(null);
        this.attachmentProgress.setTag(null);
        this.attachmentSubTitle.setTag(null);
        this.attachmentTitle.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(view);
        // The id given to each handler selects its branch in onClick: 3 for the action view, 1 for
        // the icon, 2 for the title.
        mCallback34 = new AttachmentClickListeners.AttachmentClickHandler(3, 0, this);
        mCallback32 = new AttachmentClickListeners.AttachmentClickHandler(1, 0, this);
        mCallback33 = new AttachmentClickListeners.AttachmentClickHandler(2, 0, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Only 0x20 is set; every mask in executeBindings includes 0x20, so a full rebind
                // refreshes all views and attaches the listeners.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Each accepted id stores the value, ORs in its own bit, notifies observers of that id and
        // requests a rebind; for example, id 79 sets bit 0x1.
        if (79 == variableId) {
            this.progress = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(79);
            super.requestRebind();
        }
        else if (84 == variableId) {
            this.viewModel = (MessageActivityViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(84);
            super.requestRebind();
        }
        else if (78 == variableId) {
            this.maxProgress = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(78);
            super.requestRebind();
        }
        else if (9 == variableId) {
            this.attachment = (STWBaseAttachment) variable;
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(9);
            super.requestRebind();
        }
        else if (14 == variableId) {
            this.position = (Integer) variable;
            synchronized(this) {
                // Position is only read by onClick, and no mask in executeBindings includes 0x10,
                // so this bit alone schedules a pass that updates no view.
                mDirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(14);
            super.requestRebind();
        }
        else {
            // Unknown ids store nothing and return false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared under the lock, so a change arriving during the pass
            // marks a fresh rebind rather than being lost.
            mDirtyFlags = 0;
        }
        Integer progress = this.progress;
        MessageActivityViewModel viewModel = this.viewModel;
        Integer max = this.maxProgress;
        STWBaseAttachment attachment = this.attachment;
        int progressValue = 0;
        int maxValue = 0;

        // 0x2d covers progress, maxProgress, attachment and full rebind; safeUnbox turns a null
        // Integer into 0.
        if ((dirtyFlags & 0x2dL) != 0) {
            progressValue = ViewDataBinding.safeUnbox(progress);
            maxValue = ViewDataBinding.safeUnbox(max);
        }
        // 0x20 is only set by invalidateAll, so the listeners are attached on a full rebind
        if ((dirtyFlags & 0x20L) != 0) {
            this.attachmentAction.setOnClickListener(mCallback34);
            this.ivAttachmentIcon.setOnClickListener(mCallback32);
            this.attachmentTitle.setOnClickListener(mCallback33);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // Runs when the attachment changed (0x8) or on a full rebind.
            AttachmentBindingUtilKt.setAttachmentDownloadOrUpload(this.attachmentAction, attachment);
            AttachmentBindingUtilKt.setAttachmentSubTitle(this.attachmentSubTitle, attachment);
            AttachmentBindingUtilKt.setAttachmentTitle(this.attachmentTitle, attachment, 0, 0);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            // 0x2a: the icon depends on both the attachment and the view model.
            AttachmentBindingUtilKt.setAttachmentImage(this.ivAttachmentIcon, attachment, viewModel);
        }
        if ((dirtyFlags & 0x2dL) != 0) {
            // Example: setting progress 40, maxProgress 100 and an attachment leaves bits 0x1, 0x4
            // and 0x8, which make 0xd and match 0x2d, so the bar receives 40 and 100.
            AttachmentBindingUtilKt.setProgressBar(this.attachmentProgress, attachment, progressValue, maxValue);
        }
    }

    @Override
    public final void onClick(int flag) {
        // localize variables for thread safety
        MessageActivityViewModel viewModel = this.viewModel;
        STWBaseAttachment attachment = this.attachment;
        Integer position = this.position;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        // The flag is the id given to the handler in the constructor; clicks that arrive while no
        // view model is set do nothing.
        switch(flag) {
            case 3: {
                if (viewModelJavaLangObjectNull) {
                    // Action view clicks go to transactionClicked with the row's context.
                    viewModel.transactionClicked(getRoot().getContext(), attachment);
                }
                break;
            }
            case 1: {
                if (viewModelJavaLangObjectNull) {
                    // Icon clicks open the attachment whatever its type, as long as a view model
                    // is set.
                    viewModel.onAttachmentClick(getRoot().getContext(), attachment, position.intValue());
                }
                break;
            }
            case 2: {
                // only attachments of type 7, 5, 16 or 12 are opened
                if (attachment != null) {
                    // A null attachment leaves a title click unhandled.
                    Integer attachmentType = attachment.getType();
                    if (attachmentType.intValue() == 7) {
                        if (viewModelJavaLangObjectNull) {
                            viewModel.onAttachmentClick(getRoot().getContext(), attachment, position.intValue());
                        }
                    }
                    else {
                        boolean attachmentTypeInt5 = attachmentType.intValue() == 5;
                        if (attachmentTypeInt5) {
                            if (viewModelJavaLangObjectNull) {
                                viewModel.onAttachmentClick(getRoot().getContext(), attachment, position.intValue());
                            }
                        }
                        else if (attachmentTypeInt5) {
                            if (viewModelJavaLangObjectNull) {
                                viewModel.onAttachmentClick(getRoot().getContext(), attachment, position.intValue());
                            }
                        }
                        else if (attachmentType.intValue() == 16) {
                            if (viewModelJavaLangObjectNull) {
                                viewModel.onAttachmentClick(getRoot().getContext(), attachment, position.intValue());
                            }
                        }
                        else if (attachmentType.intValue() == 12 && viewModelJavaLangObjectNull) {
                            viewModel.onAttachmentClick(getRoot().getContext(), attachment, position.intValue());
                        }
                    }
                }
                break;
            }
        }
    }
}
