/*
 * Binds the voicemail player layout, mapped by id, to its image, seek bar and duration text. The
 * two-argument constructor fills these views through AttachmentSeekBarBaseBinding, clears the root
 * tag, records this binding on the root and schedules a rebind. Variable id 9 accepts a voicemail
 * attachment. The dirty flag set by invalidateAll is cleared by executeBindings without touching
 * any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVoiceMailAttachment;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class VoiceMailAttachmentBinding extends AttachmentSeekBarBaseBinding {

    /**
     * Slots 1 to 3 feed the base fields; slot 4 is mapped but not passed on.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131362266, 1);
        sViewsWithIds.put(2131364690, 2);
        sViewsWithIds.put(2131362267, 3);
        sViewsWithIds.put(2131362268, 4);
    }

    /**
     * Starts at 0 and becomes 0x2 when the mapping constructor calls invalidateAll.
     */
    public long mDirtyFlags;

    public VoiceMailAttachmentBinding(Object bindingComponent, View root, AppCompatImageView imageView,
        SeekBar seekBar, CustomFontTextView durationText) {
        super(bindingComponent, root, imageView, seekBar, durationText);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // The cast still rejects a value of another type with a ClassCastException; null passes.
        if (9 == variableId) {
            // the attachment is accepted but not bound to any view
            STWVoiceMailAttachment attachment = (STWVoiceMailAttachment) variable;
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated view_voicemail_player.
    public VoiceMailAttachmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: the root and the four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private VoiceMailAttachmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes imageView, 2 seekBar and 3 durationText.
        this(bindingComponent, root, (AppCompatImageView) bindings[1], (SeekBar) bindings[2], (CustomFontTextView) bindings[3]);
        root.setTag(null);
        setRootTag(root);
        // Called last, so the rebind finds the views and the root tag already set.
        invalidateAll();
    }
}
