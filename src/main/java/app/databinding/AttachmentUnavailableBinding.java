/*
 * Shows a play button, a text view and a container for a message whose attachment is unavailable,
 * and refreshes them from the message and a view model. setVariable stores one of the two inputs,
 * sets its dirty bit and requests a rebind. executeBindings then reads and clears the bits and
 * calls only those AttachmentBindingUtilKt helpers whose inputs changed. mDirtyFlags is shared
 * between the setters and executeBindings, and every access to it takes the object's lock.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class AttachmentUnavailableBinding extends AudioPlayerBinding2 {
    @NonNull
    public final RelativeLayout container;
    /**
     * Bit 1 means audioState changed, bit 2 means audioSource changed, and bit 4 means refresh
     * everything. The -1 set here is replaced by invalidateAll before the constructor returns.
     */
    public long mDirtyFlags = -1L;

    public AttachmentUnavailableBinding(@NonNull View rootView, @NonNull DataBindingComponent bindingComponent) {
        // Maps the root into a three-slot array with no includes and no id table, and the private
        // constructor casts the slots in that order.
        this(rootView, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, rootView, 3, null, null));
    }

    private AttachmentUnavailableBinding(View rootView, DataBindingComponent bindingComponent, Object[] objects) {
        // The view map is built first because the superclass needs the play button (slot 1) and
        // the text view (slot 2, the base's playerView, read as the text below), and slot 0 is the container.
        super(bindingComponent, rootView, (CustomFontTextView) objects[2], (AppCompatImageView) objects[1]);
        // Clears the tags on the mapped views once each view is held in a field.
        this.playButton.setTag(null);
        this.playerView.setTag(null);
        this.container = (RelativeLayout) objects[0];
        this.container.setTag(null);
        this.setRootTag(rootView);
        // Sets bit 4 so the first executeBindings runs every helper.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Both masks in executeBindings (6 and 7) contain 4, so after this call every helper
            // runs on the next pass.
            this.mDirtyFlags = 4L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 84 stores audioState and sets bit 1, id 55 stores audioSource and sets bit 2, and any
        // other id returns false. A value of the wrong type throws ClassCastException, while null
        // is stored as is.
        if (84 == variableId) {
            this.audioState = (MessageActivityViewModel)variable;
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }

            this.notifyPropertyChanged(84);
            // Several setVariable calls made before the scheduled pass OR their bits together and
            // are handled in one executeBindings.
            super.requestRebind();
        } else {
            if (55 != variableId) {
                variableSet = false;
            } else {
                this.audioSource = (STWMGMMessage)variable;
                synchronized(this) {
                    this.mDirtyFlags |= 2L;
                }

                this.notifyPropertyChanged(55);
                super.requestRebind();
            }
        }

        return variableSet;
    }

    public boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Reports no field change, so no observable can mark this binding dirty.
        return false;
    }

    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setter called during the pass
            // leaves its bit for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        MessageActivityViewModel audioStateViewModel = (MessageActivityViewModel) this.audioState;
        STWMGMMessage audioSourceMessage = (STWMGMMessage) this.audioSource;
        STWBaseAttachment audioSourceAttachment = null;
        // The attachment is read only when bit 2 or bit 4 is set and the message is non-null. In
        // every other case the helper below receives null.
        if ((dirtyFlags & 7L) != 0L && (dirtyFlags & 6L) != 0L && audioSourceMessage != (STWMGMMessage)null) {
            audioSourceAttachment = audioSourceMessage.getAttachment();
        }

        // With flags 2, 2 & 6 is 2 and 2 & 7 is 2, so all three helpers run. With flags 1, only
        // the text helper below runs.
        if ((dirtyFlags & 6L) != 0L) {
            AttachmentBindingUtilKt.setAttachmentNotAvailable(this.playButton, audioSourceAttachment);
            AttachmentBindingUtilKt.setAttachmentNotAvailableBackground(this.container, audioSourceMessage, false);
        }

        if ((dirtyFlags & 7L) != 0L) {
            // The text depends on both the message and the view model, so any of the three bits
            // triggers it.
            AttachmentBindingUtilKt.setAttachmentNotAvailable((CustomFontTextView) this.playerView, audioSourceMessage, audioStateViewModel);
        }

    }
}
