/*
 * Binds a location attachment preview (a title and an icon) to a play state, a payload, a
 * MessageActivityViewModel and an STWLocationAttachment. Each setVariable branch sets one dirty
 * bit. executeBindings refreshes the title or the image only when a variable that view reads has
 * changed. Clicks on the icon go to onItemClick, which forwards the stored values to the view
 * model.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionClickListener;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class LocationAttachmentBinding extends AttachmentPreviewBinding implements PositionClickListener {

    public final ClickListener mCallback3;

    public LocationAttachmentBinding(View root, DataBindingComponent bindingComponent) {
        // Three slots and no id map: slot 0 is the root LinearLayout, slot 1 the title and slot 2
        // the icon.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }
    private LocationAttachmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (CustomFontTextView) bindings[1]
            , (AppCompatImageView) bindings[2]
            );
        this.titleView.setTag(null);
        this.iconView.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // onItemClick ignores the id 1 given here and handles every click the same way.
        mCallback3 = new ClickListener(1, 0, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x10 is the invalidate-all bit and belongs to every mask tested in
                // executeBindings.
                mDirtyFlags = 0x10L;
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
        // Dirty bits are play state 0x1, payload 0x2, view model 0x4 and attachment 0x8. An
        // unknown id returns false and changes nothing.
        if (38 == variableId) {
            this.mPlayState = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(38);
            super.requestRebind();
        }
        else if (37 == variableId) {
            this.mPayload = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(37);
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
        else if (9 == variableId) {
            this.mAttachment = (STWLocationAttachment) variable;
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(9);
            super.requestRebind();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field change, so none of them triggers a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Integer playState = (Integer) mPlayState;
        Integer payload = (Integer) mPayload;
        MessageActivityViewModel viewModel = (MessageActivityViewModel) mViewModel;
        STWLocationAttachment attachment = (STWLocationAttachment) mAttachment;
        int playStateUnboxed;
        int payloadUnboxed;

        // 0x1b means play state, payload, attachment or invalidate-all. A null Integer unboxes to
        // 0.
        if ((dirtyFlags & 0x1bL) != 0) {
            playStateUnboxed = ViewDataBinding.safeUnbox(playState);
            payloadUnboxed = ViewDataBinding.safeUnbox(payload);
        }
        else {
            playStateUnboxed = 0;
            payloadUnboxed = 0;
        }

        if ((dirtyFlags & 0x1bL) != 0) {
            // Example: setVariable(38, 2) sets only 0x1, which matches 0x1b but not 0x1c, so the
            // title is redrawn and the image is left alone. A new view model (0x4) refreshes only
            // the image.
            AttachmentBindingUtilKt.setAttachmentTitle(this.titleView, attachment, playStateUnboxed, payloadUnboxed);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The listener is attached only on the invalidate-all pass.
            this.iconView.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            AttachmentBindingUtilKt.setAttachmentImage(this.iconView, attachment, viewModel);
        }
    }

    @Override
    public final void onItemClick(int roomPos) {
        Integer attachmentPlayState = (Integer) mPlayState;
        Integer messagePayload = (Integer) mPayload;
        MessageActivityViewModel viewModel = (MessageActivityViewModel) mViewModel;
        STWLocationAttachment attachment = (STWLocationAttachment) mAttachment;
        if (viewModel != null) {
            // The Integer values are unboxed safely, so an unset play state or payload is passed as 0.
            viewModel.onAttachmentClick(getRoot().getContext(), attachment, 0, ViewDataBinding.safeUnbox(attachmentPlayState), ViewDataBinding.safeUnbox(messagePayload));
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
