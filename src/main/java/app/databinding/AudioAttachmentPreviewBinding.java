/*
 * Binds an audio attachment preview. The container is shown only when the bound attachment is an
 * audio clip. The attachment, the container action and a color go to an audio preview helper, and
 * play-button clicks go to removeAttachmentClicked on the action. setVariable stores audioState or
 * audioSource and sets a dirty bit, invalidateAll sets the bit for a full rebind, and
 * executeBindings reads and clears the bits under the lock before updating only the views whose
 * inputs changed.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.messaging.util.AttachmentPreviewBindingUtilKt;
import com.dormeren.smartms.messaging.view.SendMessageContainerAction;
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView;

import app.ui.listeners.PositionClickListener;
import app.ui.listeners.ClickListener;
import androidx.core.content.ContextCompat;

public final class AudioAttachmentPreviewBinding extends AudioPlayerBinding2 implements PositionClickListener {

    // views
    @NonNull
    public final RelativeLayout container;
    // listeners
    @NonNull
    public final ClickListener mCallback1;

    public AudioAttachmentPreviewBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // No id map is passed, so all three slots (container 0, play button 1, player view 2) are
        // found through the binding tags the layout puts on these views.
        this(root, bindingComponent, mapBindings(bindingComponent, root, 3, null, null));
    }

    private AudioAttachmentPreviewBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root, (AudioPlayerView) bindings[2], (AppCompatImageView) bindings[1]);
        this.container = (RelativeLayout) bindings[0];
        // Clears the binding tags that mapBindings read; setRootTag then stores this binding's own
        // tag on the root.
        this.container.setTag(null);
        ((AudioPlayerView) this.playerView).setTag(null);
        this.playButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickListener(1, 0, this);
        // The listener is created before invalidateAll, so the first pass, which runs with flag
        // 0x4, can attach it to the play button.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x4 falls within masks 0x7, 0x6 and 0x4 in executeBindings, so a full rebind
                // updates every view and the click listener.
                mDirtyFlags = 0x4L;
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
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 2 (audioState) and id 11 (audioSource) are accepted, and each stores the value,
        // sets its bit and requests a rebind. Any other id returns false so the caller knows it
        // was not handled.
        switch(variableId) {
            case 2 :
                this.audioState = (SendMessageContainerAction) variable;
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                notifyPropertyChanged(2);
                super.requestRebind();
                return true;
            case 11 :
                this.audioSource = (Attachment) variable;
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                notifyPropertyChanged(11);
                super.requestRebind();
                return true;
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a variable set during this pass
            // marks a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SendMessageContainerAction audioState = (SendMessageContainerAction) this.audioState;
        Attachment audioSource = (Attachment) this.audioSource;
        int audioSourceViewVisibility = 0;
        int rootContextColorPrimaryDark = 0;
        boolean audioSourceAudioClip = false;
        boolean audioSourceNotNull = false;

        // The color is read whenever any flag is set, because setAudioPreview below needs it on
        // every call.
        if ((dirtyFlags & 0x7L) != 0) {

        if((dirtyFlags & 0x6L) != 0) {
            // read audioSource != null
            audioSourceNotNull = (audioSource) != (null);
            // Bit 0x10 records a non-null source so the instanceof check below runs only then,
            // while 0x8 marks the null case.
            if(audioSourceNotNull) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }

            // read root.context
            rootContextColorPrimaryDark = ContextCompat.getColor(getRoot().getContext(), 2131099977);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            audioSourceAudioClip = audioSource instanceof Attachment.AudioClip;
        }
        if ((dirtyFlags & 0x6L) != 0) {

                // A null source forces the clip flag to false. Example: audioSource is an
                // Attachment.AudioClip, so flags go 0x2 then 0x10, the check is true and the
                // container becomes VISIBLE; a null source or another attachment type makes it
                // GONE.
                if (!audioSourceNotNull) {
                    audioSourceAudioClip = false;
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(audioSourceAudioClip) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                // read container.visibility
                audioSourceViewVisibility = audioSourceAudioClip ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.container.setVisibility(audioSourceViewVisibility);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Runs on a change to either variable or on a full rebind, and passes the source even
            // when it is null.
            AttachmentPreviewBindingUtilKt.setAudioPreview((AudioPlayerView) this.playerView, audioSource, audioState, rootContextColorPrimaryDark);
        }
        // Only a full rebind (0x4) attaches the listener, because mCallback1 is final and never
        // changes.
        if ((dirtyFlags & 0x4L) != 0) {

            this.playButton.setOnClickListener(this.mCallback1);
        }
    }
    // callback impls
    @Override
    public final void onItemClick(int index) {
        // audioState != null
        boolean audioStateJavaLangObjectNull = false;
        // audioState
        SendMessageContainerAction audioState = (SendMessageContainerAction) this.audioState;

        // The index is ignored. The click acts only when an audioState has been set and does
        // nothing otherwise.
        audioStateJavaLangObjectNull = (audioState) != (null);
        if (audioStateJavaLangObjectNull) {

            audioState.removeAttachmentClicked();
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): audioState
        flag 1 (0x2L): audioSource
        flag 2 (0x4L): null
    flag mapping end*/
}
