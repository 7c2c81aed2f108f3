/*
 * Binds one audio attachment row to its views. setVariable stores five inputs: position, progress
 * maximum, view model, progress and the attachment. Each input sets its own bit in mDirtyFlags and
 * asks for a rebind, and executeBindings later reads and clears those bits so that only the views
 * fed by a changed input are rewritten. Title, artist and status follow the attachment, the
 * progress bar follows the progress pair, and the audio player follows position, view model and
 * attachment. Taps on the icon and the download button come back through onClick and are forwarded
 * to the view model, which is read at tap time.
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
 * Dirty-bit layout: 0x1 position, 0x2 progress maximum, 0x4 view model, 0x8 progress, 0x10
 * attachment, 0x20 full rebind. Bits from 0x40 upward exist only in the local copy inside
 * executeBindings and never reach mDirtyFlags.
 */
public final class AudioAttachmentBinding2 extends AudioAttachmentBaseBinding implements AttachmentClickListeners.AttachmentActionHandler {

    /**
     * Handler for the download button, created once with id 2 and attached only during a full
     * rebind.
     */
    public final AttachmentClickListeners.AttachmentClickHandler mCallback29;
    /**
     * Handler for the attachment icon, created once with id 1; onClick case 1 handles it.
     */
    public final AttachmentClickListeners.AttachmentClickHandler mCallback28;

    public AudioAttachmentBinding2(View root, DataBindingComponent bindingComponent) {
        // Looks up 8 view slots (root at 0, then 1 to 7) and passes no id-to-slot map, so every
        // slot comes from the layout's binding tags.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, null));
    }

    // bindings holds the layout's views, indexed by their binding tag
    private AudioAttachmentBinding2(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Each cast must match the view type in its slot, or a ClassCastException is thrown here.
        // Slot 0, the root RelativeLayout, gets no field of its own.
        super(bindingComponent, root
            , (CustomFontTextView) bindings[5]
            , (CustomFontTextView) bindings[6]
            , (AppCompatImageView) bindings[1]
            , (ProgressBar) bindings[7]
            , (AudioPlayerView) bindings[2]
            , (RelativeLayout) bindings[3]
            , (CustomFontTextView) bindings[4]
            );
        // The lookup tags are no longer needed once the views sit in fields, so each is reset to
        // null; the root's tag is then replaced by setRootTag.
        this.artistView.setTag(null);
        this.downloadButton.setTag(null);
        this.attachmentIcon.setTag(null);
        this.progressBar.setTag(null);
        this.mboundView2.setTag(null);
        this.statusView.setTag(null);
        this.titleView.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // The handlers must exist before invalidateAll, because the first bind attaches them as
        // click listeners.
        mCallback28 = new AttachmentClickListeners.AttachmentClickHandler(1, 0, this);
        mCallback29 = new AttachmentClickListeners.AttachmentClickHandler(2, 0, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigning 0x20 instead of OR-ing is enough, because 0x20 falls inside every mask
                // executeBindings tests (0x30, 0x35, 0x3a, 0x3f). All views are therefore
                // rewritten and the listeners reattached.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a bind is still owed, including the all-ones value from
            // construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered in this binding, so a field change never triggers a
        // rebind.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        // Each known id stores its value, sets one bit and requests a rebind. An id other than 14,
        // 79, 84, 78 or 9 returns false, which tells the caller the variable isn't part of this
        // layout. A value of the wrong type throws ClassCastException at the cast, before any
        // field or bit changes. A null Integer is stored as is and is later unboxed to 0.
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
            // Copying and clearing the flags under the lock keeps a setter that runs during this
            // pass from being lost: its bit survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The variables are read once into locals, so the whole pass works from one snapshot.
        Integer position = mPosition;
        Integer progressMax = mProgressMax;
        MessageActivityViewModel viewModel = mViewModel;
        Integer progress = mProgress;
        STWAudioAttachment attachment = mAttachment;
        // Position is unboxed only when the player view will be updated (0x35 covers position,
        // view model, attachment and full rebind). safeUnbox maps null to 0.
        int positionUnboxed = (dirtyFlags & 0x35L) != 0L ? ViewDataBinding.safeUnbox(position) : 0;
        int progressMaxUnboxed;
        int progressUnboxed;
        // 0x3a covers progress maximum, progress, attachment and full rebind, which are exactly
        // the inputs of setProgressBar. Setting only the view model (0x4) skips this branch and
        // leaves both values at 0, and the bar isn't touched in that pass.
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
            // Title, artist and status depend only on the attachment bit or a full rebind. With a
            // null attachment all three stay null, and the status unboxes to 0, which keeps the
            // status view visible.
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
                    // Bits 0x100 and 0x400 record a non-null title or artist and gate the isEmpty
                    // checks further down. The other bits set in this block only note which branch
                    // was taken.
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
        // The title is hidden when it is null or empty. For "", the 0x100 bit is set and isEmpty
        // is true, so the title is hidden. For null, the titleMissing path below hides it. Any
        // other string keeps it visible.
        if ((dirtyFlags & 0x100L) != 0L && attachmentTitle != null) {
            titleHidden = attachmentTitle.isEmpty();
        } else {
            titleHidden = false;
        }
        boolean artistEmpty = (dirtyFlags & 0x400L) != 0L && attachmentArtist != null ? attachmentArtist.isEmpty() : false;
        // The artist starts out hidden and is shown only when it is non-null and non-empty. For
        // example, "Band" gives artistEmpty false, so the visibility is 0.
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
            // These defaults are never applied to a view, because the view writes below require
            // the same 0x30 bits.
            artistVisibility = 0;
            titleVisibility = 0;
        }

        if ((dirtyFlags & 0x30L) != 0) {
            // Text, visibility and the button's download or upload state are all rewritten
            // together whenever the attachment changes or a full rebind runs.
            TextViewBindingAdapter.setText(this.artistView, attachmentArtist);
            this.artistView.setVisibility(artistVisibility);
            AttachmentBindingUtilKt.setAttachmentDownloadOrUpload(this.downloadButton, attachment);
            this.statusView.setVisibility(statusVisibility);
            TextViewBindingAdapter.setText(this.titleView, attachmentTitle);
            this.titleView.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Listeners are set only on a full rebind because the handler objects never change. At
            // tap time they read the current view model, attachment and position.
            this.downloadButton.setOnClickListener(mCallback29);
            this.attachmentIcon.setOnClickListener(mCallback28);
        }
        if ((dirtyFlags & 0x3aL) != 0) {
            // The attachment is passed along with the two numbers, so a new attachment refreshes
            // the bar even when the progress values are unchanged.
            AttachmentBindingUtilKt.setProgressBar(this.progressBar, attachment, progressMaxUnboxed, progressUnboxed);
        }
        if ((dirtyFlags & 0x35L) != 0) {
            // The last two arguments are always 0 and null in this layout.
            AttachmentBindingUtilKt.setAudioPlayerView(this.mboundView2, attachment, viewModel, positionUnboxed, 0, null);
        }
    }

    @Override
    public final void onClick(int baseIndex) {
        // Case 1 comes from the icon handler and case 2 from the download button handler; any
        // other id does nothing.
        switch(baseIndex) {
            case 1: {
                com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment attachment = mAttachment;
                java.lang.Integer position = mPosition;

                // Without a view model the tap is dropped. Position is passed boxed and may be
                // null.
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
                    // The download path passes only the attachment, not the position.
                    viewModel.transactionClicked(getRoot().getContext(), attachment);
                }
                break;
            }
        }
    }

    /**
     * Starts with every bit set, so a bind is pending from the moment the object exists. The field
     * initialiser runs before the constructor body, whose invalidateAll then narrows the value to
     * 0x20.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
