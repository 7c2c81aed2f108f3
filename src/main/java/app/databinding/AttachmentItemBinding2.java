/*
 * Binds one attachment row: an attachment, a view model and progress values fill five views, and
 * three of those views send clicks back to the view model. Each branch of setVariable stores a
 * value, sets its own bit in pendingFlags and asks for a rebind. executeBindings later takes and
 * clears those bits under the object lock and refreshes only the views whose inputs changed. Click
 * listeners are attached only on the pass that follows invalidateAll, and onClick reads the
 * current attachment and position when the click happens.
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

/**
 * The class is itself the action handler given to each AttachmentClickHandler, which is why
 * onClick is keyed by an int source id.
 */
public final class AttachmentItemBinding2 extends AttachmentItemBaseBinding implements AttachmentClickListeners.AttachmentActionHandler {

    /**
     * Bits awaiting a rebind: 0x1 progress, 0x2 viewModel, 0x4 maxProgress, 0x8 attachment, 0x10
     * position, 0x20 full refresh. They are read and written only inside synchronized(this). The
     * initial -1 is replaced by 0x20 when the constructor calls invalidateAll.
     */
    public long pendingFlags = -1;
    /**
     * These listeners are created once in the constructor and reused on every bind; they go to the
     * icon, title and action views.
     */
    public final AttachmentClickListeners.AttachmentClickHandler itemClickListener;
    public final AttachmentClickListeners.AttachmentClickHandler downloadClickListener;public final AttachmentClickListeners.AttachmentClickHandler transactionClickListener;

    /**
     * Asks mapBindings for six slots and passes no include or id tables. Slots 1 to 5 become the
     * base class's views and slot 0 is the RelativeLayout.
     */
    public AttachmentItemBinding2(View view,DataBindingComponent bindingComponent) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, null, null));
    }

    // Receives the views collected by mapBindings
    private AttachmentItemBinding2(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Each slot is cast to the type the base class expects, so a tagged view of another type
        // fails here with a ClassCastException.
        super(bindingComponent, view, (CustomFontTextView) bindings[4], (AppCompatImageView) bindings[1], (ProgressBar) bindings[5], (CustomFontTextView) bindings[3], (CustomFontTextView) bindings[2]);
        // Clears the tags that mapBindings matched on each view, including the RelativeLayout in
        // slot 0.
        this.ivAttachmentIcon.setTag(null);
        this.attachmentProgress.setTag(null);
        this.attachmentSubTitle.setTag(null);
        this.attachmentTitle.setTag(null);
        this.attachmentAction.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);

        // Stores this binding on the root view so it can later be fetched from that view.
        this.setRootTag(view);
        // The first arguments 1, 2 and 3 are the values onClick switches on: 1 for the icon, 2 for
        // the title and 3 for the action view, as wired in executeBindings.
        this.itemClickListener = new AttachmentClickListeners.AttachmentClickHandler(1,0,this);
        this.downloadClickListener = new AttachmentClickListeners.AttachmentClickHandler(2,0,this);
        this.transactionClickListener = new AttachmentClickListeners.AttachmentClickHandler(3,0,this);
        // Schedules the first full pass, which is the only kind of pass that attaches the
        // listeners.
        invalidateAll();
    }

    /**
     * Every branch does nothing while viewModel is null, and an unknown source id does nothing.
     * position is unboxed for cases 1 and 2, so it must have been set before those views are
     * clicked.
     */
    @Override
    public void onClick(int sourceId) {
        switch (sourceId) {
            case 1:{
                if (viewModel != null) {
                    viewModel.onAttachmentClick(getRoot().getContext(),this.attachment, this.position.intValue());
                }
                break;
            }
            case 2:{
                // Title clicks are filtered by type: only types 7, 5, 16 and 12 reach
                // onAttachmentClick, and any other type or a null attachment is ignored. getType
                // is unboxed, so it must not return null.
                STWBaseAttachment attachmentAction=this.attachment;
                Integer positionAction=this.position;

                if(attachmentAction !=null){
                    Integer attachmentType = attachmentAction.getType();
                    if (attachmentType.intValue() == 7) {
                        if (viewModel != null) {
                            viewModel.onAttachmentClick(getRoot().getContext(),attachmentAction, positionAction.intValue());
                        }
                    }else{
                        boolean isType5 = attachmentType.intValue() == 5;
                        if(isType5){
                            if (viewModel != null) {
                                viewModel.onAttachmentClick(getRoot().getContext(),attachmentAction, positionAction.intValue());
                            }
                        }else if(isType5){
                            if (viewModel != null) {
                                viewModel.onAttachmentClick(getRoot().getContext(),attachmentAction, positionAction.intValue());
                            }
                        }else if (attachmentType.intValue() == 16) {
                            if (viewModel != null) {
                                viewModel.onAttachmentClick(getRoot().getContext(),attachmentAction, positionAction.intValue());
                            }
                        }else if (attachmentType.intValue() == 12 && viewModel != null) {
                            viewModel.onAttachmentClick(getRoot().getContext(),attachmentAction, positionAction.intValue());
                        }
                    }

                }
                break;
            }
            case 3:{
                if (viewModel != null) {
                    // The action view needs no position; only the attachment goes to
                    // transactionClicked.
                    viewModel.transactionClicked(getRoot().getContext(),this.attachment);
                }
                break;
            }
        }
    }

    @Override
    public void executeBindings() {
        // The bits are taken and cleared under the lock, so a setter that runs during this pass
        // marks work for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }

        Integer progress = this.progress;
        MessageActivityViewModel viewModel=this.viewModel;
        Integer maxProgressInteger=this.maxProgress;
        STWBaseAttachment attach=this.attachment;
        // Mask 45 (0x2d) is progress, maxProgress, attachment and full refresh, the same inputs as
        // the progress bar below. safeUnbox turns a null Integer into 0. Example: if only
        // viewModel changed (0x2), then 0x2 & 45 = 0, so both values stay 0 and the bar is not
        // touched.
        int progressValue = ((dirtyFlags & 45) != 0) ? (ViewDataBinding.safeUnbox(progress)) : 0;
        int maxProgressValue = ((dirtyFlags & 45) != 0) ? (ViewDataBinding.safeUnbox(maxProgressInteger)) : 0;
        // Setters never set 0x20, so listeners are attached once per invalidateAll and not on
        // ordinary variable changes.
        if ((0x20L & dirtyFlags) != 0) {
            this.ivAttachmentIcon.setOnClickListener(this.itemClickListener);
            this.attachmentTitle.setOnClickListener(this.downloadClickListener);
            this.attachmentAction.setOnClickListener(this.transactionClickListener);
        }


        // 0x2a is viewModel, attachment or full refresh, because the icon depends on both objects.
        if ((0x2aL & dirtyFlags) != 0) {
            AttachmentBindingUtilKt.setAttachmentImage(this.ivAttachmentIcon,attach,viewModel);
        }
        if ((0x2dL & dirtyFlags) != 0) {
            AttachmentBindingUtilKt.setProgressBar(this.attachmentProgress,attach,progressValue,maxProgressValue);
        }
        // 0x28 is attachment or full refresh. position (0x10) appears in no mask, so setting it
        // schedules a pass that changes no view.
        if ((0x28L & dirtyFlags) != 0) {
            AttachmentBindingUtilKt.setAttachmentSubTitle(this.attachmentSubTitle,attach);
            AttachmentBindingUtilKt.setAttachmentTitle(this.attachmentTitle,attach, 0, 0);
            AttachmentBindingUtilKt.setAttachmentDownloadOrUpload(this.attachmentAction,attach);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            pendingFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return pendingFlags != 0;
        }
    }

    /**
     * Returns false for ids this layout does not declare, so the caller can tell the value was not
     * applied. A value of the wrong type throws ClassCastException at the cast. Each branch only
     * records the change; views update in executeBindings.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (79 == variableId) {
            this.progress = (Integer) variable;
            synchronized (this) {
                pendingFlags |= 0x1L;
            }
            notifyPropertyChanged(79);
            super.requestRebind();
        }
        else if (84 == variableId) {
            this.viewModel = (MessageActivityViewModel) variable;
            synchronized (this) {
                pendingFlags |= 0x2L;
            }
            notifyPropertyChanged(84);
            super.requestRebind();
        }
        else if (78 == variableId) {
            this.maxProgress = (Integer) variable;
            synchronized (this) {
                pendingFlags |= 0x4L;
            }
            notifyPropertyChanged(78);
            super.requestRebind();
        }
        else if (9 == variableId) {
            this.attachment = (STWBaseAttachment) variable;
            synchronized (this) {
                pendingFlags |= 0x8L;
            }
            notifyPropertyChanged(9);
            super.requestRebind();
        }
        else if (14 == variableId) {
            this.position = (Integer) variable;
            synchronized (this) {
                pendingFlags |= 0x10L;
            }
            notifyPropertyChanged(14);
            super.requestRebind();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * No observable fields are registered, so field changes never trigger a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
