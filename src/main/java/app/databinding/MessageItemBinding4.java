/*
 * Shows a sent message whose attachment is unavailable: an icon, a title and a container, driven
 * by the message and a view model. setVariable stores one input, sets its bit and requests a
 * rebind, and executeBindings clears the bits and calls the AttachmentBindingUtilKt helpers whose
 * inputs changed. The DataBindingComponent constructor maps the root into four slots and
 * invalidates, while the view-taking constructor only forwards.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class MessageItemBinding4 extends MessageItemBaseBinding2 {
    public long mDirtyFlags;

    /**
     * Does not invalidate, so views change only after a setter or invalidateAll runs.
     */
    public MessageItemBinding4(@NonNull Object bindingComponent, @NonNull View rootView, AppCompatImageView iconView, CustomFontTextView titleText, RelativeLayout containerLayout) {
        super(bindingComponent, rootView, iconView, titleText, containerLayout);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 is contained in both masks, 6 and 7, so every helper runs on the next pass.
            this.mDirtyFlags = 4L;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 84 sets viewModel with bit 1, id 55 sets message with bit 2, and any other id returns
        // false.
        if (84 ==  variableId) {
            this.viewModel = (MessageActivityViewModel) variable;

            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            this.notifyPropertyChanged(84);
            super.requestRebind();
        } else {
            if (55 != variableId) {
                variableSet = false;
            } else {
                // The value is cast to STWMGMMessage, so another message type throws
                // ClassCastException; null is accepted.
                this.message = (STWMGMMessage) variable;

                synchronized (this) {
                    this.mDirtyFlags |= 2L;
                }
                this.notifyPropertyChanged(55);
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
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Taking a copy and clearing under the lock means a setter racing this pass is handled
            // in the next pass.
            this.mDirtyFlags = 0L;
        }

        MessageActivityViewModel eventViewModel = this.viewModel;
        STWMGMMessage eventMessage = (STWMGMMessage) message;
        STWBaseAttachment attachment = null;
        long flag7 = 7L & dirtyFlags;
        // The attachment is read only when bit 2 or bit 4 is set and the message is non-null, and
        // null is passed otherwise.
        if (flag7 != 0 && (dirtyFlags & 6) != 0 && eventMessage != null) {
            attachment = (STWBaseAttachment) eventMessage.getAttachment();
        }

        if ((dirtyFlags & 6) != 0) {
            // The casts need iconView and containerLayout set by the three-view constructor.
            AttachmentBindingUtilKt.setAttachmentNotAvailable((AppCompatImageView) iconView, attachment);
            // Passes true where the unavailable-attachment binding passes false for the same
            // helper.
            AttachmentBindingUtilKt.setAttachmentNotAvailableBackground((RelativeLayout) containerLayout, eventMessage, true);
        }

        // The title uses both the message and the view model, so any bit refreshes it. For
        // example, flags 1 skips the two calls above and runs only this one.
        if (flag7 != 0) {
                AttachmentBindingUtilKt.setAttachmentNotAvailable(titleText, eventMessage, eventViewModel);
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated attachment_not_available_send.
    public MessageItemBinding4(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Four slots with no includes or id table, cast in the private constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private MessageItemBinding4(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is the icon, slot 2 the title and slot 3 the container. Slot 0 is unused here and
        // the root's tag is cleared instead.
        this(bindingComponent, root, (AppCompatImageView) bindings[1], (CustomFontTextView) bindings[2], (RelativeLayout) bindings[3]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
