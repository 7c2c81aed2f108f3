/*
 * Binds an attachment preview with two variables: a SendMessageContainerAction and an Attachment.
 * setVariable stores each one, sets its dirty bit and asks for a rebind. executeBindings later
 * reads and clears those bits under the lock, then applies the attachment to the preview image,
 * the content layout's visibility and the close icon's visibility. The click listener built in the
 * constructor reports to this object's onItemClick, which forwards the removal to the stored
 * action. Bit 0x1 marks the action, 0x2 the attachment and 0x4 a full refresh.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionClickListener;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.messaging.util.AttachmentPreviewBindingUtilKt;
import com.dormeren.smartms.messaging.view.SendMessageContainerAction;

public final class AttachmentPreviewBindingImpl2 extends AudioPlayerBinding2 implements PositionClickListener {

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x4. In this
     * class it is read and written only inside synchronized (this) blocks.
     */
    public long mDirtyFlags = -1L;

    public final LinearLayout contentLayout;

    public final AppCompatImageView closeIcon;

    public final ClickListener removeClickListener;

    public AttachmentPreviewBindingImpl2(View root, DataBindingComponent bindingComponent) {
        // Four slots, with no include map and no id map, so the views are found through their
        // binding tags only.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));
    }

    private AttachmentPreviewBindingImpl2(View root, DataBindingComponent bindingComponent, Object[] bindings) {

        super(bindingComponent, root, (AppCompatImageView) bindings[3], (AppCompatImageView) bindings[1]);

        // The tags were needed only while mapBindings located these views. Each tag is cleared
        // once the reference is held.
        playButton.setTag(null);
        ((AppCompatImageView) playerView).setTag(null);

        this.contentLayout = (LinearLayout) bindings[0];
        this.contentLayout.setTag(null);

        this.closeIcon = (AppCompatImageView) bindings[2];
        this.closeIcon.setTag(null);

        setRootTag(root);
        // Built once and attached in executeBindings when bit 0x4 is set. This object is passed in
        // as the PositionClickListener it reports to.
        this.removeClickListener = new ClickListener(1, 0, this);

        // Sets bit 0x4. Because 0x4 is inside the 0x6 mask, the first pass also computes the image
        // and both visibilities, even before any variable is set.
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {

        // Id 2 is the action and id 11 is the attachment. Any other id returns false, so the
        // caller learns that this binding has no such variable.
        if (2 == variableId) {
            this.audioState = (SendMessageContainerAction) variable;
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            // requestRebind schedules executeBindings rather than running it now, so several
            // setVariable calls in a row end in one binding pass.
            notifyPropertyChanged(2);
            super.requestRebind();
        } else if (11 == variableId) {
            this.audioSource = (Attachment) variable;
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(11);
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
            mDirtyFlags = 0x4L;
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
        // The flags are copied and zeroed under the lock. A setVariable that runs during the pass
        // then marks bits for the next pass instead of losing them.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        Attachment audioSource = (Attachment) this.audioSource;
        // Mask 6 means the attachment (0x2) or a full refresh (0x4). A change to the action alone
        // (0x1) updates no view.
        long sourceDirtyFlags = dirtyFlags & 6L;
        int gone = 8;
        int contentVisibility = 0;
        boolean isVideo;
        boolean isImage;
        int videoIconVisibility;
        if (sourceDirtyFlags != 0L) {
            isVideo = audioSource instanceof Attachment.Video;
            isImage = audioSource instanceof Attachment.Image;
            if (sourceDirtyFlags != 0L) {
                dirtyFlags |= isVideo ? 0x400L : 0x200L;
            }
            if ((dirtyFlags & 6L) != 0L) {
                dirtyFlags |= isImage ? 0x40L : 0x20L;
            }
            // The close icon is visible (0) only for a Video attachment and GONE (8) otherwise,
            // including when the attachment is null.
            videoIconVisibility = isVideo ? 0 : 8;
        } else {
            videoIconVisibility = 0;
            isVideo = false;
            isImage = false;
        }

        long mediaDirtyFlags = dirtyFlags & 6L;
        boolean showContent = true;
        if (mediaDirtyFlags != 0L) {
            // from here on isVideo also covers images
            if (isImage) {
                isVideo = true;
            }
            if (mediaDirtyFlags != 0L) {
                if (isVideo) {
                    // Bit 0x8 is set only when the attachment is neither video nor image. The Gif
                    // test below depends on that bit.
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
        } else {
            isVideo = false;
        }

        // Example: a Gif attachment is neither Video nor Image, so bit 0x8 is set, isGif is true,
        // showContent stays true and the layout is visible. A null attachment fails every
        // instanceof test, so the content is GONE.
        boolean isGif = (dirtyFlags & 8L) != 0L ? audioSource instanceof Attachment.Gif : false;
        long gifDirtyFlags = dirtyFlags & 6L;
        if (gifDirtyFlags != 0L) {
            if (!isVideo) {
                showContent = isGif;
            }
            if (gifDirtyFlags != 0L) {
                dirtyFlags |= showContent ? 0x100L : 0x80L;
            }
            contentVisibility = showContent ? 0 : gone;
        }

        if ((dirtyFlags & 0x4L) != 0) {

            this.playButton.setOnClickListener(removeClickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The image view receives the attachment even when it is null. The utility decides
            // what to show in that case.
            AttachmentPreviewBindingUtilKt.setAttachmentPreviewImage((AppCompatImageView) playerView, audioSource);
            this.contentLayout.setVisibility(contentVisibility);
            this.closeIcon.setVisibility(videoIconVisibility);
        }
    }

    // callback impls
    @Override
    public final void onItemClick(int sourceId) {

        // The source id is ignored. With no action set, the click does nothing.
        SendMessageContainerAction audioState = (SendMessageContainerAction) this.audioState;
        if (audioState != null) {
            audioState.removeAttachmentClicked();
        }
    }
}
