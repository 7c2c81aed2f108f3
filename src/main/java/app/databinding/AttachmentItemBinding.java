/*
 * Binds one attachment row (an icon, a progress bar and a title text) to an attachment, a message,
 * a play state, a total duration, a list position and a MessageActivityViewModel. setVariable
 * stores each value and sets that value's own bit in mDirtyFlags. executeBindings then reads and
 * clears the bits under the lock and refreshes only the views whose masks match. Clicks and long
 * clicks come back through onItemClick and onItemLongClick, which read the stored variables at
 * click time and pass them to the view model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.listeners.ClickListener;
import app.ui.listeners.LongClickListener;
import app.ui.listeners.PositionClickListener;
import app.ui.listeners.PositionLongClickListener;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class AttachmentItemBinding extends AudioPlayerBinding implements PositionClickListener, PositionLongClickListener {

    /**
     * Maps one view id to binding slot 4, the FrameLayout passed to the superclass constructor.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
        /**
         * These listeners are created once in the constructor. executeBindings attaches them only
         * when the 0x40 bit is set, which happens after invalidateAll.
         */
        public final LongClickListener mCallback2;
        public final ClickListener mCallback1;
        public final ClickListener mCallback3;

    static {
        sViewsWithIds.put(2131363105, 4);
    }

    public AttachmentItemBinding(View root, DataBindingComponent bindingComponent) {
        // mapBindings fills five slots. Slot 0 is the root RelativeLayout, and slots 1 to 4 become
        // the views handed to the superclass.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private AttachmentItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (AppCompatImageView) bindings[1]
            , (ProgressBar) bindings[3]
            , (CustomFontTextView) bindings[2]
            , (FrameLayout) bindings[4]
            );
        this.iconView.setTag(null);
        this.progressBar.setTag(null);
        this.titleText.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // The values 1 and 3 given here are the ones onItemClick branches on. The long-click
        // listener gets 2, which onItemLongClick does not look at.
        mCallback3 = new ClickListener(3, 0, this);
        mCallback1 = new ClickListener(1, 0, this);
        mCallback2 = new LongClickListener(this, 2);
        // Sets only the 0x40 bit, replacing the all-ones initial value. Every mask tested in
        // executeBindings includes 0x40, so the first pass attaches the listeners and refreshes
        // every view.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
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
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Dirty bits are total 0x1, message 0x2, view model 0x4, state 0x8, attachment 0x10 and
        // position 0x20. An unknown id returns false and changes nothing.
        if (79 == variableId) {
            this.mTotal = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(79);
            super.requestRebind();
        }
        else if (55 == variableId) {
            // The message bit 0x2 and the position bit 0x20 appear in no mask in executeBindings,
            // so these two values only matter to the click handlers.
            this.mMessage = (STWBaseMessage) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(55);
            super.requestRebind();
        }
        else if (84 == variableId) {
            this.mViewModel = (MessageActivityViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(84);
            super.requestRebind();
        }
        else if (78 == variableId) {
            this.mState = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(78);
            super.requestRebind();
        }
        else if (9 == variableId) {
            this.mAttachment = (STWBaseAttachment) variable;
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(9);
            super.requestRebind();
        }
        else if (14 == variableId) {
            this.mPosition = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(14);
            super.requestRebind();
        }
        else {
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
            // Copying and clearing under the same lock that setVariable uses means a bit set
            // during this pass is kept for the next pass rather than lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Integer totalDuration = mTotal;
        MessageActivityViewModel viewModel = mViewModel;
        Integer playState = mState;
        STWBaseAttachment attachment = mAttachment;
        int totalDurationUnboxed;
        int playStateUnboxed;

        // 0x59 covers total, state, attachment and invalidate-all. safeUnbox turns a null Integer
        // into 0, so a missing duration or state reaches setProgressBar as 0.
        if ((dirtyFlags & 0x59L) != 0) {
            totalDurationUnboxed = ViewDataBinding.safeUnbox(totalDuration);
            playStateUnboxed = ViewDataBinding.safeUnbox(playState);
        }
        else {
            totalDurationUnboxed = 0;
            playStateUnboxed = 0;
        }

        if ((dirtyFlags & 0x40L) != 0) {
            this.iconView.setOnClickListener(mCallback1);
            this.iconView.setOnLongClickListener(mCallback2);
            this.titleText.setOnClickListener(mCallback3);
        }
        // Example: setVariable(9, attachment) sets 0x10, which matches 0x54, 0x59 and 0x50, so the
        // image, progress bar and title all refresh. setVariable(78, state) sets 0x8, which
        // matches only 0x59, so just the progress bar updates.
        if ((dirtyFlags & 0x54L) != 0) {
            AttachmentBindingUtilKt.setAttachmentImage(this.iconView, attachment, viewModel);
        }
        if ((dirtyFlags & 0x59L) != 0) {
            AttachmentBindingUtilKt.setProgressBar(this.progressBar, attachment, totalDurationUnboxed, playStateUnboxed);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            AttachmentBindingUtilKt.setAttachmentDownloadOrUpload(this.titleText, attachment);
        }
    }

    // callback 1 opens the attachment, callback 3 handles the transaction view
    @Override
    public final void onItemClick(int roomPos) {
        // Ids other than 1 and 3 do nothing, and both branches skip the call when no view model
        // has been set.
        if (roomPos != 1) {
            if (roomPos == 3) {
                MessageActivityViewModel viewModel = mViewModel;
                STWBaseAttachment attachment = mAttachment;
                if (viewModel != null) {
                    viewModel.transactionClicked(getRoot().getContext(), attachment);
                }
            }
        }
        else {
            MessageActivityViewModel viewModel = mViewModel;
            STWBaseAttachment attachment = mAttachment;
            Integer messageCurrentPosition = mPosition;
            if (viewModel != null) {
                // The position is unboxed with intValue, so it has to have been set through
                // setVariable(14, ...) before the icon is clicked.
                viewModel.onAttachmentClick(getRoot().getContext(), attachment, messageCurrentPosition.intValue());
            }
        }
    }
    @Override
    public final boolean onItemLongClick(int roomPos) {
        MessageActivityViewModel viewModel = mViewModel;
        STWBaseMessage message = mMessage;
        // Reports whatever the view model returns for the bound message. With no view model, the
        // long click is reported as not handled.
        return viewModel != null ? viewModel.onItemLongClicked(getRoot().getContext(), message) : false;
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
