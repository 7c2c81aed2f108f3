/*
 * Binds one message attachment row. setVariable stores six values, each with its own dirty bit:
 * progress 0x1, counter 0x2, message 0x4, view model 0x8, total count 0x10 and attachment 0x20.
 * executeBindings then recomputes only the views whose inputs changed, with 0x40 forcing
 * everything. The icon view gets click and long-click listeners and the status view a second click
 * listener, all reporting to this object. onItemClick dispatches by source id to the view model's
 * attachment or transaction handler, and onItemLongClick asks the view model about the message.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import app.ui.listeners.ClickListener;
import app.ui.listeners.LongClickListener;
import app.ui.listeners.PositionClickListener;
import app.ui.listeners.PositionLongClickListener;
import androidx.appcompat.content.res.AppCompatResources;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class MessageAttachmentBindingImpl extends AttachmentProgressBinding implements PositionClickListener, PositionLongClickListener {

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x40 before
     * any pass runs.
     */
    public long mDirtyFlags = -1L;

    public final LinearLayout rootLayout;

    public final AppCompatImageView statusIcon;

    public final ClickListener clickListener;

    public final LongClickListener longClickListener;

    public final ClickListener transactionClickListener;

    public MessageAttachmentBindingImpl(View root, DataBindingComponent bindingComponent) {
        // Five slots, found by binding tags only: no include map and no id map.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, null));
    }

    private MessageAttachmentBindingImpl(View root, DataBindingComponent bindingComponent, Object[] bindings) {

        // Slots 3, 1 and 4 go to the parent class. Slots 0 and 2 are the root layout and status
        // icon kept here, and every tag is cleared once its view is held.
        super(bindingComponent, root, (CustomFontTextView) bindings[3], (AppCompatImageView) bindings[1], (ProgressBar) bindings[4]);

        statusView.setTag(null);
        iconView.setTag(null);
        progressBar.setTag(null);

        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        this.statusIcon = (AppCompatImageView) bindings[2];
        this.statusIcon.setTag(null);

        setRootTag(root);
        // The first values 1 and 3 match the two cases of onItemClick. The listeners never change,
        // so they are attached only on a full refresh.
        this.clickListener = new ClickListener(1, 0, this);
        this.longClickListener = new LongClickListener(this, 2);
        this.transactionClickListener = new ClickListener(3, 0, this);

        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {

        // Each known id stores its value, sets its bit and schedules a pass. Unknown ids return
        // false. The message (0x4) feeds only onItemLongClick, since no mask in executeBindings
        // includes 0x4.
        if (14 == variableId) {
            this.mProgress = (java.lang.Integer) variable;
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(14);
            super.requestRebind();
        } else if (79 == variableId) {
            this.mCounter = (java.lang.Integer) variable;
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(79);
            super.requestRebind();
        } else if (55 == variableId) {
            this.mMessage = (STWBaseMessage) variable;
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(55);
            super.requestRebind();
        } else if (84 == variableId) {
            this.mViewModel = (MessageActivityViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(84);
            super.requestRebind();
        } else if (78 == variableId) {
            this.mTotalCount = (java.lang.Integer) variable;
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(78);
            super.requestRebind();
        } else if (9 == variableId) {
            this.mAttachment = (STWBaseAttachment) variable;
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(9);
            super.requestRebind();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so values set during the pass mark bits for the next
        // pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.Integer progress = this.mProgress;
        java.lang.Integer counter = this.mCounter;
        MessageActivityViewModel viewModel = this.mViewModel;
        java.lang.Integer totalCount = this.mTotalCount;
        STWBaseAttachment attachment = this.mAttachment;

        // 0x41 means progress or a full refresh, the only inputs of the root layout's gravity.
        long progressDirtyFlags = dirtyFlags & 0x41L;
        // Starts as 1 and is cleared in the attachment branch when the type is not 1. It is read
        // only inside that branch.
        int attachmentTypeIsOne = 1;
        int progressInt1;
        if (progressDirtyFlags != 0L) {
            int progressIsTwo;
            // safeUnbox turns a null Integer into 0. A null progress therefore counts as not 2 and
            // gets the end-aligned gravity.
            if (ViewDataBinding.safeUnbox(progress) == 2) {
                progressIsTwo = 1;
            } else {
                progressIsTwo = 0;
            }
            if (progressDirtyFlags != 0L) {
                dirtyFlags |= progressIsTwo != 0 ? 0x100L : 0x80L;
            }
            // centered for value 2, end-aligned otherwise
            progressInt1 = progressIsTwo != 0 ? 0x00000011 : 0x00800005;
        } else {
            progressInt1 = 0;
        }

        int counterInt;
        int totalCountInt;
        // 0x72 covers counter, total count, attachment and full refresh. Null counts unbox to 0
        // before reaching setProgressBar.
        if ((dirtyFlags & 0x72L) != 0L) {
            counterInt = ViewDataBinding.safeUnbox(counter);
            totalCountInt = ViewDataBinding.safeUnbox(totalCount);
        } else {
            counterInt = 0;
            totalCountInt = 0;
        }

        Drawable attachmentIcon = null;
        int statusIconVisibility;
        // 0x7a adds the view-model bit to that set. The icon and visibility are computed only
        // under 0x60, the same mask under which they are applied.
        if ((dirtyFlags & 0x7aL) != 0L) {
            long attachmentDirtyFlags = dirtyFlags & 0x60L;
            if (attachmentDirtyFlags != 0L) {
                // A null attachment skips getType, and the null type unboxes to 0. That gives no
                // drawable and a visible status icon.
                int attachmentType = ViewDataBinding.safeUnbox(attachment != null ? attachment.getType() : null);
                int attachmentTypeIsTwo;
                if (attachmentType == 2) {
                    attachmentTypeIsTwo = 1;
                } else {
                    attachmentTypeIsTwo = 0;
                }
                if (attachmentType != 1) {
                    attachmentTypeIsOne = 0;
                }
                if (attachmentDirtyFlags != 0L) {
                    dirtyFlags |= attachmentTypeIsTwo != 0 ? 0x400L : 0x200L;
                }
                if ((dirtyFlags & 0x60L) != 0L) {
                    dirtyFlags |= attachmentTypeIsOne != 0 ? 0x1000L : 0x800L;
                }
                if (attachmentTypeIsTwo != 0) {
                    // Type 2 loads a fixed drawable through AppCompatResources with the icon
                    // view's context. Any other type leaves attachmentIcon null, which clears the
                    // image.
                    attachmentIcon = AppCompatResources.getDrawable(iconView.getContext(), 2131231206);
                }
                // the status icon is hidden (GONE) for type 1
                if (attachmentTypeIsOne != 0) {
                    statusIconVisibility = 8;
                } else {
                    statusIconVisibility = 0;
                }
            } else {
                // Reached when only the view model or the counts changed. The value goes unused
                // because the visibility is applied only under 0x60.
                statusIconVisibility = 0;
            }
        } else {
            attachmentIcon = null;
            statusIconVisibility = 0;
        }

        if ((dirtyFlags & 0x40L) != 0) {

            statusView.setOnClickListener(transactionClickListener);
            iconView.setOnClickListener(this.clickListener);
            iconView.setOnLongClickListener(longClickListener);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            // The status view, icon drawable and status icon all change with the attachment or on
            // a full refresh.
            AttachmentBindingUtilKt.setAttachmentDownloadOrUpload(statusView, attachment);

            ImageViewBindingAdapter.setImageDrawable(iconView, attachmentIcon);

            statusIcon.setVisibility(statusIconVisibility);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            // 0x68 means attachment, view model or full refresh. The image depends on both the
            // attachment and the view model.
            AttachmentBindingUtilKt.setAttachmentImage(iconView, attachment, viewModel);
        }
        if ((dirtyFlags & 0x72L) != 0) {

            // The progress bar gets the attachment plus the unboxed counter and total, e.g. 3 of
            // 10.
            AttachmentBindingUtilKt.setProgressBar(progressBar, attachment, counterInt, totalCountInt);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            // Bits 0x41 pick the gravity computed above.
            this.rootLayout.setGravity(progressInt1);
        }
    }

    // callback impls
    @Override
    public final void onItemClick(int sourceId) {

        // Case 1 matches the value given to clickListener and case 3 the one given to
        // transactionClickListener. Other ids do nothing.
        switch (sourceId) {
            case 1: {

                MessageActivityViewModel viewModel = this.mViewModel;
                STWBaseAttachment attachment = this.mAttachment;
                java.lang.Integer progress = this.mProgress;

                // With no view model set, the click has no effect.
                if (viewModel != null) {

                    viewModel.onAttachmentClick(getRoot().getContext(), attachment, progress.intValue());
                }
                break;
            }
            case 3: {

                MessageActivityViewModel viewModel = this.mViewModel;
                STWBaseAttachment attachment = this.mAttachment;

                if (viewModel != null) {

                    viewModel.transactionClicked(getRoot().getContext(), attachment);
                }
                break;
            }
        }
    }

    @Override
    public final boolean onItemLongClick(int sourceId) {
        // Returns false when no view model is set. Otherwise it returns whatever onItemLongClicked
        // answers for the stored message.
        boolean absTrue = false;
        MessageActivityViewModel viewModel = this.mViewModel;
        STWBaseMessage message = this.mMessage;

        if (viewModel != null) {

            absTrue = viewModel.onItemLongClicked(getRoot().getContext(), message);
        }
        return absTrue;
    }
}
