/*
 * Binds an audio attachment row inside a message to its views. Five inputs (position, progress
 * maximum, view model, progress and the attachment) arrive through setVariable. Each one sets a
 * bit in mDirtyFlags and requests a rebind, and executeBindings consumes those bits to update only
 * the views that depend on a changed input. The attachment drives title, artist, status and the
 * download button, the progress pair drives the bar, and position with the view model drives the
 * player view. Icon and download-button taps go through onClick to the view model, and every
 * access to mDirtyFlags holds the instance lock.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Dirty bits: 0x1 position, 0x2 progress maximum, 0x4 view model, 0x8 progress, 0x10 attachment,
 * 0x20 full rebind. Higher bits are set only on the local copy within executeBindings.
 */
public final class MessageAudioAttachmentBinding extends AudioAttachmentBaseBinding implements AttachmentClickListeners.AttachmentActionHandler {

    /**
     * Download-button handler with id 2, built once and attached only during a full rebind.
     */
    public final AttachmentClickListeners.AttachmentClickHandler mCallback28;
    /**
     * Icon handler with id 1; onClick case 1 handles its taps.
     */
    public final AttachmentClickListeners.AttachmentClickHandler mCallback27;

    public MessageAudioAttachmentBinding(View root, DataBindingComponent bindingComponent) {
        // Finds 8 slots, with the root at 0, using only the layout's binding tags, since no id map
        // is given.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, null));
    }

    // bindings holds the layout's views, indexed by their binding tag
    private MessageAudioAttachmentBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Each cast must fit the view found in its slot, otherwise ClassCastException is thrown.
        // The root in slot 0 only has its tag cleared.
        super(bindingComponent, root
            , (CustomFontTextView) bindings[5]
            , (CustomFontTextView) bindings[6]
            , (AppCompatImageView) bindings[1]
            , (ProgressBar) bindings[7]
            , (AudioPlayerView) bindings[2]
            , (RelativeLayout) bindings[3]
            , (CustomFontTextView) bindings[4]
            );
        // Lookup tags are reset once the views are held in fields; setRootTag then takes over the
        // root's tag.
        this.artistView.setTag(null);
        this.downloadButton.setTag(null);
        this.attachmentIcon.setTag(null);
        this.progressBar.setTag(null);
        this.statusView.setTag(null);
        this.mboundView2.setTag(null);
        this.titleView.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Both handlers are created before invalidateAll, because the first bind hands them to the
        // views as click listeners.
        mCallback27 = new AttachmentClickListeners.AttachmentClickHandler(1, 0, this);
        mCallback28 = new AttachmentClickListeners.AttachmentClickHandler(2, 0, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x20 alone triggers everything, because each mask in executeBindings (0x30,
                // 0x35, 0x3a, 0x3f) contains it.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered here, so a field change never causes a rebind.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        // Ids 14, 79, 84, 78 and 9 each store a value, set one bit and request a rebind. Any other
        // id returns false to signal the variable is unknown. A wrongly typed value fails at the
        // cast, before anything changes. A null Integer is kept and later read as 0.
        if (14 == variableId) {
            this.mPosition = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(14);
            super.requestRebind();
        }
        else if (79 == variableId) {
            this.mProgressMax = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(79);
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
            this.mProgress = (Integer) variable;
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(78);
            super.requestRebind();
        }
        else {
            if (9 != variableId) {
                return false;
            }
            this.mAttachment = (STWAudioAttachment) variable;
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(9);
            super.requestRebind();
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking the flags and zeroing them under one lock means a setter that fires mid-pass
            // leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Each variable is read once, so one pass never mixes old and new values.
        Integer position = mPosition;
        Integer progressMax = mProgressMax;
        MessageActivityViewModel viewModel = mViewModel;
        Integer progress = mProgress;
        STWAudioAttachment attachment = mAttachment;
        // 0x35 is the set of inputs to setAudioPlayerView: position, view model, attachment and
        // full rebind. A null position becomes 0.
        int positionUnboxed = (dirtyFlags & 0x35L) != 0L ? ViewDataBinding.safeUnbox(position) : 0;
        int progressMaxUnboxed;
        int progressUnboxed;
        // 0x3a is the set of inputs to setProgressBar. For example, a change to position alone
        // (0x1) leaves both values at 0, and the bar is not updated in that pass.
        if ((dirtyFlags & 0x3aL) != 0L) {
            progressMaxUnboxed = ViewDataBinding.safeUnbox(progressMax);
            progressUnboxed = ViewDataBinding.safeUnbox(progress);
        } else {
            progressMaxUnboxed = 0;
            progressUnboxed = 0;
        }
        String attachmentTitle = null;
        String attachmentArtist = null;
        boolean titleMissing = false;
        boolean artistMissing = false;
        int statusVisibility = 0;
        if ((dirtyFlags & 0x3fL) != 0L) {
            // Only an attachment change or a full rebind recomputes title, artist and status. A
            // null attachment leaves them null, and its status reads as 0, so the status view is
            // shown.
            if ((dirtyFlags & 0x30L) != 0L) {
                Integer attachmentStatus = null;
                if (attachment != null) {
                    attachmentTitle = attachment.getTitle();
                    attachmentArtist = attachment.getArtist();
                    attachmentStatus = attachment.getStatus();
                }
                titleMissing = attachmentTitle == null;
                artistMissing = attachmentArtist == null;
                int statusUnboxed = ViewDataBinding.safeUnbox(attachmentStatus);
                if ((dirtyFlags & 0x30L) != 0L) {
                    // 0x100 and 0x400 mark a non-null title or artist and enable the isEmpty
                    // checks below. The remaining bits only record the branch taken.
                    if (titleMissing) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0x30L) != 0L) {
                    if (artistMissing) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                // status 5 hides the status view
                boolean statusEquals5 = statusUnboxed == 5;
                if ((dirtyFlags & 0x30L) != 0L) {
                    dirtyFlags |= statusEquals5 ? 0x80L : 0x40L;
                }
                // 8 is View.GONE and 0 is View.VISIBLE.
                statusVisibility = statusEquals5 ? 8 : 0;
            }
        }
        boolean titleHidden;
        // A title of "" sets 0x100 and is empty, so it is hidden. A null title is hidden through
        // titleMissing. Any other text, such as "Intro", stays visible.
        if ((dirtyFlags & 0x100L) != 0L && attachmentTitle != null) {
            titleHidden = attachmentTitle.isEmpty();
        } else {
            titleHidden = false;
        }
        boolean artistEmpty = (dirtyFlags & 0x400L) != 0L && attachmentArtist != null ? attachmentArtist.isEmpty() : false;
        // The artist is hidden unless it is non-null and non-empty. "Band" gives visibility 0,
        // while "" or null gives 8.
        boolean artistHidden = true;
        int titleVisibility;
        int artistVisibility;
        if ((dirtyFlags & 0x30L) != 0L) {
            if (titleMissing) {
                titleHidden = true;
            }
            if (!artistMissing) {
                artistHidden = artistEmpty;
            }
            if ((dirtyFlags & 0x30L) != 0L) {
                dirtyFlags |= titleHidden ? 0x8000L : 0x4000L;
            }
            if ((dirtyFlags & 0x30L) != 0L) {
                dirtyFlags |= artistHidden ? 0x2000L : 0x1000L;
            }
            titleVisibility = titleHidden ? 8 : 0;
            artistVisibility = artistHidden ? 8 : 0;
        } else {
            // These zeros never reach a view, because the writes below are guarded by the same
            // 0x30 bits.
            artistVisibility = 0;
            titleVisibility = 0;
        }

        if ((dirtyFlags & 0x30L) != 0) {
            // All text, visibility and the button's download or upload state are refreshed
            // together on an attachment change or a full rebind.
            TextViewBindingAdapter.setText(this.artistView, attachmentArtist);
            this.artistView.setVisibility(artistVisibility);
            AttachmentBindingUtilKt.setAttachmentDownloadOrUpload(this.downloadButton, attachment);
            this.statusView.setVisibility(statusVisibility);
            TextViewBindingAdapter.setText(this.titleView, attachmentTitle);
            this.titleView.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // The handler objects never change, so they are attached only on a full rebind. Each
            // one reads the current variables at tap time.
            this.downloadButton.setOnClickListener(mCallback28);
            this.attachmentIcon.setOnClickListener(mCallback27);
        }
        if ((dirtyFlags & 0x3aL) != 0) {
            // Passing the attachment lets a new attachment refresh the bar even when the two
            // numbers stay the same.
            AttachmentBindingUtilKt.setProgressBar(this.progressBar, attachment, progressMaxUnboxed, progressUnboxed);
        }
        if ((dirtyFlags & 0x35L) != 0) {
            // The two trailing arguments are always 0 and null for this row.
            AttachmentBindingUtilKt.setAudioPlayerView(this.mboundView2, attachment, viewModel, positionUnboxed, 0, null);
        }
    }

    @Override
    public final void onClick(int baseIndex) {
        // Id 1 is the icon tap and id 2 the download-button tap; other ids are ignored.
        switch(baseIndex) {
            case 1: {
                java.lang.Integer position = mPosition;
                com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment attachment = mAttachment;

                // The tap is ignored while no view model is set. Position may be null and is
                // passed as is.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onAttachmentClick(getRoot().getContext(), attachment, position);
                }
                break;
            }
            case 2: {
                com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment attachment = mAttachment;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // This path hands over only the attachment; position is not used.
                    viewModel.transactionClicked(getRoot().getContext(), attachment);
                }
                break;
            }
        }
    }

    /**
     * All bits are set before the constructor body runs, so a bind is pending from the start.
     * invalidateAll then narrows the value to 0x20.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
