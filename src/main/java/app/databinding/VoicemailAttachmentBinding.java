/*
 * Binds a voicemail attachment row. The title view shows the attachment's download or upload
 * state, and the player view is set up from the attachment, the view model and the message id.
 * setVariable stores the view model, message or attachment and sets one dirty bit for each.
 * executeBindings copies and clears the bits under the lock and calls only the helpers whose
 * inputs changed, with bit 0x8 standing for a full rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVoiceMailAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class VoicemailAttachmentBinding extends MessageItemBaseBinding2 {

    /**
     * Maps one view id to slot 3, where the title view is read from. Slot 1, the player view, is
     * found through its binding tag.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362263, 3);
    }

    /**
     * Built with this constructor, the flags stay 0 until invalidateAll or setVariable sets a bit.
     */
    public VoicemailAttachmentBinding(@Nullable Object bindingComponent, @NonNull View root, CustomFontTextView titleText, VoicemailPlayerView iconView) {
        super(bindingComponent, root, titleText, iconView);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MessageActivityViewModel viewModel = this.viewModel;
        STWBaseMessage message = this.message;
        STWVoiceMailAttachment containerLayout = (STWVoiceMailAttachment) this.containerLayout;

        Integer messageMessageId = null;

        // The message id is read under the wide mask because the player call below uses it; a null
        // message leaves it null.
        if ((dirtyFlags & 0xfL) != 0) {

        if (message != null) {
        // read message.messageId
        messageMessageId = message.getMessageId();
        }
        }
        // Only a new attachment (0x4) or a full rebind (0x8) redraws the title, because the title
        // helper takes just the attachment.
        if ((dirtyFlags & 0xcL) != 0) {

            AttachmentBindingUtilKt.setAttachmentDownloadOrUpload(this.titleText, containerLayout);
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // safeUnbox turns a null id into 0. Example: setVariable(55, msg) sets 0x2, so the
            // message id is read and the player is rebound, while the title (mask 0xc) is skipped.
            AttachmentBindingUtilKt.setVoicemailAudioPlayerView((VoicemailPlayerView) this.iconView, containerLayout, viewModel, ViewDataBinding.safeUnbox(messageMessageId));
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 84, 55 and 9 set viewModel (0x1), message (0x2) and containerLayout (0x4). Any other
        // id returns false without changing state.
        if (84 == variableId) {
            this.viewModel = (MessageActivityViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(84);
            super.requestRebind();
        }
        else if (55 == variableId) {
            this.message = (STWBaseMessage) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(55);
            super.requestRebind();
        }
        else {
            if (9 != variableId) {
                return false;
            }
            // The value is cast to STWVoiceMailAttachment, so an object of another type throws
            // ClassCastException here.
            this.containerLayout = (STWVoiceMailAttachment) variable;
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(9);
            super.requestRebind();
        }
        return true;
    }

    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): message
        flag 2 (0x4L): containerLayout
        flag 3 (0x8L): null
    flag mapping end*/

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated mgm_attachment_voicemail_view.
    public VoicemailAttachmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Four slots are needed: slot 0 is the root, slot 1 the player view and slot 3 the title
        // from the id map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private VoicemailAttachmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (CustomFontTextView) bindings[3], (VoicemailPlayerView) bindings[1]);
        root.setTag(null);
        setRootTag(root);
        // Sets 0x8, so the first pass runs both helpers.
        invalidateAll();
    }
}
