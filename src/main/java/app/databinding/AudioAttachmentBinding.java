/*
 * Binds an audio clip attachment row: setVariable stores six values and marks one dirty bit for
 * each, and executeBindings later pushes only the affected ones into the title, player container,
 * progress bar and icon through AttachmentBindingUtilKt helpers. The dirty flags are the shared
 * state, and they are read and written under the binding's lock. The constructor ends with
 * invalidateAll, so the first pass runs every helper and also attaches the title's click listener.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionClickListener;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioClipAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class AudioAttachmentBinding extends AudioPlayerBinding implements PositionClickListener {

    public static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Bits 0 to 5 follow the six variables in setVariable order, and bit 6 means a full rebind.
     * The -1 start value is replaced by bit 6 alone when the constructor calls invalidateAll.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.player_wrapper, 5);
        sViewsWithIds.put(R.id.attachment_controller_view, 6);
    }

    /**
     * Built with this binding as its PositionClickListener, and set on the title only when bit 6
     * is dirty.
     */
    @NonNull
    public final ClickListener clickCallback;

    public AudioAttachmentBinding(View root, DataBindingComponent bindingComponent) {

        this(root, bindingComponent, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private AudioAttachmentBinding(
            View root,
            DataBindingComponent bindingComponent,
            Object[] bindings
    ) {
        // Each cast assumes the view type that mapBindings placed in that slot; a mismatch throws
        // ClassCastException.
        super(bindingComponent, root, (CustomFontTextView) bindings[3], (AudioPlayerView) bindings[1],
                (ProgressBar) bindings[4], (AppCompatImageView) bindings[2]);

        this.titleText.setTag(null);
        this.container.setTag(null);
        this.progressBar.setTag(null);
        this.iconView.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);

        setRootTag(root);
        clickCallback = new ClickListener(1, 0, this);

        // Kept last so that the rebind it schedules sees the fields and the click callback set
        // above.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {

        synchronized (this) {
            // Assigns rather than ORs: 64 is part of every mask in executeBindings, so the next
            // pass redoes everything.
            mDirtyFlags = 1L << 6;
        }
        requestRebind();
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
    public final boolean setVariable(int variableId, @Nullable Object variable) {

        // Each known id casts and stores its value, sets its own bit, notifies that id and
        // schedules a rebind; a value of the wrong type throws ClassCastException. An unknown id
        // stores nothing and returns false.
        boolean variableSet = true;
        if (14 == variableId) {
            mPosition = (Integer) variable;
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            notifyPropertyChanged(14);
            super.requestRebind();
        } else if (79 == variableId) {
            mTotal = (Integer) variable;
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            notifyPropertyChanged(79);
            super.requestRebind();
        } else if (55 == variableId) {
            mMessage = (STWBaseMessage) variable;
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            notifyPropertyChanged(55);
            super.requestRebind();
        } else if (84 == variableId) {
            mViewModel = (MessageActivityViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 8L;
            }
            notifyPropertyChanged(84);
            super.requestRebind();
        } else if (78 == variableId) {
            mState = (Integer) variable;
            synchronized (this) {
                mDirtyFlags |= 16L;
            }
            notifyPropertyChanged(78);
            super.requestRebind();
        } else if (9 == variableId) {
            mAttachment = (STWAudioClipAttachment) variable;
            synchronized (this) {
                mDirtyFlags |= 32L;
            }
            notifyPropertyChanged(9);
            super.requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a setVariable that arrives during the view work
        // below sets fresh bits for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Integer currentPosition = mPosition;
        Integer totalDuration = mTotal;
        STWBaseMessage message = mMessage;
        MessageActivityViewModel viewModel = mViewModel;
        Integer playState = mState;
        STWAudioClipAttachment attachment = (STWAudioClipAttachment) mAttachment;

        // Each default is used only when its mask is clear, and in that case the helper that would
        // read it is skipped too.
        int currentPosition_int0 = 0;
        int totalDuration_int0 = 0;
        int messageMessageId = 0;
        int messageBoxType = 0;
        int playState_int0 = 0;

        // 0b1101101 covers bits 0, 2, 3, 5 and 6: position, message, view model, attachment or
        // full rebind. safeUnbox maps a null Integer to 0.
        if ((dirtyFlags & 0b1101101L) != 0) {


            currentPosition_int0 = ViewDataBinding.safeUnbox(currentPosition);
        }
        if ((dirtyFlags & 0b1101101L) != 0) {


            messageMessageId = ViewDataBinding.safeUnbox(((message != null) ? message.getMessageId() : null));
        }
        if ((dirtyFlags & 0b1101100L) != 0) {


            messageBoxType = ViewDataBinding.safeUnbox(((message != null) ? message.getBoxType() : null));
        }
        // Example: setVariable(79, ...) on its own leaves dirty at 2; 2 & 0b1110010 is 2 and every
        // other mask gives 0, so only setProgressBar runs.
        if ((dirtyFlags & 0b1110010L) != 0) {


            totalDuration_int0 = ViewDataBinding.safeUnbox(totalDuration);
            playState_int0 = ViewDataBinding.safeUnbox(playState);
        }
        if ((dirtyFlags & 0b1000000L) != 0) {

            this.titleText.setOnClickListener(clickCallback);

        }

        // Bits 5 and 6 only: a change of attachment or a full rebind.
        if ((dirtyFlags & 0b1100000L) != 0) {

            AttachmentBindingUtilKt.setAttachmentDownloadOrUpload(this.titleText, attachment);
        }
        if ((dirtyFlags & 0b1101101L) != 0) {

            AttachmentBindingUtilKt.setAudioPlayerView((AudioPlayerView) this.container, attachment, viewModel, currentPosition_int0, messageMessageId, this.iconView);
        }
        if ((dirtyFlags & 0b1110010L) != 0) {

            AttachmentBindingUtilKt.setProgressBar(this.progressBar, attachment, totalDuration_int0, playState_int0);
        }
        if ((dirtyFlags & 0b1101100L) != 0) {

            AttachmentBindingUtilKt.setLoudSpeakerStatus(this.iconView, attachment, messageBoxType, viewModel);
        }
    }

    @Override
    public final void onItemClick(int position) {

        // Reads the current fields at click time. Nothing happens while no view model is set, and
        // a null attachment is passed on as it is.
        STWAudioClipAttachment attachment = (STWAudioClipAttachment) mAttachment;
        MessageActivityViewModel viewModel = mViewModel;

        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.transactionClicked(getRoot().getContext(), attachment);
        }
    }
}
