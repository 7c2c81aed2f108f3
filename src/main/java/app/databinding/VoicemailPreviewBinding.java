/*
 * Binds a voicemail attachment preview with a player view, a play icon and a root layout that
 * hides itself when there is no voicemail. setVariable stores either the send action or the
 * voicemail, sets its bit and requests a rebind. executeBindings then sets visibility, the preview
 * and the click listener according to which bits are dirty. A click routed through clickListener
 * lands in onItemClick and is forwarded to the current send action.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.messaging.util.AttachmentPreviewBindingUtilKt;
import com.dormeren.smartms.messaging.view.SendMessageContainerAction;
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView;

import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionClickListener;

public final class VoicemailPreviewBinding extends VoicemailPlayerBinding implements PositionClickListener {
    @NonNull
    public final ClickListener clickListener;
    @NonNull
    public final RelativeLayout rootLayout;
    /**
     * Bit 1 means the send action changed, bit 2 means the voicemail changed, and bit 4 means
     * refresh everything. The -1 set here is replaced by invalidateAll in the constructor.
     */
    public long mDirtyFlags = -1L;

    public VoicemailPreviewBinding(@NonNull View rootView, @NonNull DataBindingComponent bindingComponent) {
        // Three slots with no id table. The private constructor casts slot 2 to the player and
        // slot 1 to the icon, and slot 0 is the root layout.
        this(bindingComponent, rootView, ViewDataBinding.mapBindings(bindingComponent, rootView, 3, null, null));
    }

    private VoicemailPreviewBinding(DataBindingComponent bindingComponent, View rootView, Object[] objects) {
        super(bindingComponent, rootView, (VoicemailPlayerView) objects[2], (AppCompatImageView) objects[1]);
        this.rootLayout = (RelativeLayout) objects[0];
        this.rootLayout.setTag(null);
        this.voicemailPlayer.setTag(null);
        this.playIcon.setTag(null);
        this.setRootTag(rootView);
        // Passes this binding as the PositionClickListener that receives the click.
        this.clickListener = new ClickListener(1, 0, this);

        this.invalidateAll();
    }

    public void onItemClick(int position) {
        // The position is ignored. With no send action set, the click does nothing.
        if (this.mSendAction != null) {
            this.mSendAction.removeAttachmentClicked();
        }

    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 falls inside masks 4, 6 and 7, so visibility, the preview and the click
            // listener are all set on the next pass.
            this.mDirtyFlags = 4L;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 2 stores the send action with bit 1, id 11 stores the voicemail with bit 2, and any
        // other id returns false. A value of the wrong type throws ClassCastException.
        if (2 == variableId) {
            this.mSendAction = (SendMessageContainerAction)variable;
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }

            this.notifyPropertyChanged(2);
            super.requestRebind();
        } else {
            if (11 != variableId) {
                variableSet = false;
            } else {
                this.mVoiceMail = (Attachment.VoiceMail)variable;
                synchronized(this) {
                    this.mDirtyFlags |= 2L;
                }

                this.notifyPropertyChanged(11);
                super.requestRebind();
            }
        }

        return variableSet;
    }

    public boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    public void executeBindings() {
        long dirtyFlags;
        // 0 equals View.VISIBLE, so the layout is shown unless the voicemail is null.
        int viewVisibility = 0;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        SendMessageContainerAction sendActionHandler = this.mSendAction;
        Attachment.VoiceMail viewVoiceMail = this.mVoiceMail;
        if ((dirtyFlags & 7L) != 0L) {
            if ((dirtyFlags & 6L) != 0L) {
                // the preview is hidden while no voicemail is attached
                int voiceMailFlag;
                if (viewVoiceMail == null) {
                    voiceMailFlag = 1;
                } else {
                    voiceMailFlag = 0;
                }

                if ((dirtyFlags & 6L) != 0L) {
                    if (voiceMailFlag != 0) {
                        // Bits 16 and 8 mark which branch was taken. Only bits 1, 2 and 4 are
                        // tested later in this method.
                        dirtyFlags |= 16L;
                    } else {
                        dirtyFlags |= 8L;
                    }
                }

                if (voiceMailFlag != 0) {
                    viewVisibility = View.GONE;
                }
            }
        }

        if ((dirtyFlags & 6L) != 0L) {
            // For example, setting the voicemail to null gives flags 2, so the layout becomes
            // GONE; a non-null voicemail gives VISIBLE. A pass with only bit 1 set leaves
            // visibility untouched.
            this.rootLayout.setVisibility(viewVisibility);
        }

        if ((dirtyFlags & 7L) != 0L) {
            // The preview uses both the voicemail and the send action, so a change to either one
            // refreshes it.
            AttachmentPreviewBindingUtilKt.setVoicemailPreview(this.voicemailPlayer, viewVoiceMail, sendActionHandler);
        }

        if ((dirtyFlags & 4L) != 0L) {
            // setVariable never sets bit 4, so the listener is attached only on the first pass and
            // after invalidateAll.
            this.playIcon.setOnClickListener(this.clickListener);
        }

    }
}
