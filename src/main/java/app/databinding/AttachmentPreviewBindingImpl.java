/*
 * Binds an Attachment and a SendMessageContainerAction to the preview layout. setVariable stores a
 * value and sets its dirty bit (0x1 for the attachment, 0x2 for the view model), and invalidateAll
 * sets 0x4. executeBindings takes and clears those bits, then refreshes views only when 0x1 or 0x4
 * is set. The refresh runs a chain of attachment type checks to decide whether the whole preview
 * is shown, and feeds the attachment to three static setters. Clicks on the icon go through
 * mCallback1 to onCallbackClick, which reads the view model at click time.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.messaging.util.AttachmentPreviewBindingUtilKt;
import com.dormeren.smartms.messaging.view.SendMessageContainerAction;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class AttachmentPreviewBindingImpl extends AttachmentPreviewBinding implements callback.ClickCallbackListener {

    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    public final callback.ClickCallback mCallback1;

    public AttachmentPreviewBindingImpl(@NonNull View root, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // Five slots: index 0 is the root RelativeLayout and indices 1 to 4 are the child views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, null));
    }
    private AttachmentPreviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: the icon comes from slot 4, the thumbnail from
        // 1, the title from 3 and the subtitle from 2.
        super(bindingComponent, root
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[3]
            , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[2]
            );
        this.iconView.setTag(null);
        ((AppCompatImageView) this.thumbnailView).setTag(null);
        this.titleView.setTag(null);
        ((CustomFontTextView) this.subtitleView).setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding so the binding can later be found from the view.
        setRootTag(root);
        // Callback id 1 is what reaches onCallbackClick.
        mCallback1 = new callback.ClickCallback(1, 0, this);
        // Sets flag 0x4, so the first executeBindings pass sets the click listener and runs the
        // full attachment refresh.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so pending 0x1 or 0x2 bits are dropped. Nothing is
                // lost, because 0x4 alone satisfies both the 0x5 refresh check and the 0x4
                // listener check.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is owed; this layout has no nested bindings to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable ids: 11 is the attachment, 2 the view model
        if (11 == variableId) {
            // A non-Attachment value fails this cast with ClassCastException. Null passes the
            // cast, makes every type check false and so hides the preview.
            this.mAttachment = (Attachment) variable;
            synchronized(this) {
                // ORs the bit in so other pending changes survive until the next pass.
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(11);
            super.requestRebind();
        }
        else if (2 == variableId) {
            // Only bit 0x2 is set, and no check in executeBindings tests it alone, so a new view
            // model changes no view; onCallbackClick reads it when a click happens.
            this.mViewModel = (SendMessageContainerAction) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(2);
            super.requestRebind();
        }
        else {
            // Unknown ids leave all state alone and report false to the caller.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to react to.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setVariable racing with this pass sets
            // fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Attachment attachment = (Attachment) mAttachment;
        int mboundView0Visibility = 0;
        boolean isAudio = false;
        boolean isLocation = false;
        boolean isAudioOrLocation = false;
        boolean isContact = false;
        boolean isAudioToContact = false;
        boolean isCalendar = false;
        boolean isAudioToCalendar = false;
        boolean isSetting = false;
        boolean isAudioToSetting = false;
        boolean isFile = false;
        boolean isSupportedType = true;

        // The checks below run in the order Audio, Location, Contact, Calendar, Setting, File.
        // Each runs only when every earlier one failed, using the 0x8, 0x80, 0x800, 0x2000 and
        // 0x200 bits as still-unmatched markers. Example: a Location attachment makes isAudio
        // false and sets 0x8; isLocation is then true and sets 0x100, so the Contact, Calendar,
        // Setting and File checks are skipped and isSupportedType ends true. A null or any other
        // attachment fails all six checks, and isSupportedType ends false.
        if ((dirtyFlags & 0x5L) != 0) {
            isAudio = attachment instanceof Attachment.Audio;
            if ((dirtyFlags & 0x5L) != 0) {
                if (isAudio) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            isLocation = attachment instanceof Attachment.Location;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            isAudioOrLocation = isAudio || isLocation;
            if ((dirtyFlags & 0x5L) != 0) {
                if (isAudioOrLocation) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
        }
        if ((dirtyFlags & 0x80L) != 0) {
            isContact = attachment instanceof Attachment.Contact;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            isAudioToContact = isAudioOrLocation || isContact;
            if ((dirtyFlags & 0x5L) != 0) {
                if (isAudioToContact) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
        }
        if ((dirtyFlags & 0x800L) != 0) {
            isCalendar = attachment instanceof Attachment.Calendar;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            isAudioToCalendar = isAudioToContact || isCalendar;
            if ((dirtyFlags & 0x5L) != 0) {
                if (isAudioToCalendar) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        }
        if ((dirtyFlags & 0x2000L) != 0) {
            isSetting = attachment instanceof Attachment.Setting;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            isAudioToSetting = isAudioToCalendar || isSetting;
            if ((dirtyFlags & 0x5L) != 0) {
                if (isAudioToSetting) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
        }
        if ((dirtyFlags & 0x200L) != 0) {
            isFile = attachment instanceof Attachment.File;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            isSupportedType = isAudioToSetting || isFile;
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= isSupportedType ? 0x40L : 0x20L;
            }
            // the preview is hidden for attachment types it cannot show
            mboundView0Visibility = isSupportedType ? View.VISIBLE : View.GONE;
        }

        // The listener is attached only on 0x4 passes, that is after invalidateAll; setVariable
        // never sets that bit.
        if ((dirtyFlags & 0x4L) != 0) {
            this.iconView.setOnClickListener(mCallback1);
        }
        // Passes the title view to the title setter and the subtitle view to the subtitle setter.
        if ((dirtyFlags & 0x5L) != 0) {
            // Runs for every attachment, null or unsupported included, even though the preview may
            // be set to GONE just after.
            AttachmentPreviewBindingUtilKt.setAttachmentPreviewImage((AppCompatImageView) this.thumbnailView, attachment);
            AttachmentPreviewBindingUtilKt.setAttachmentPreviewTitle(this.titleView, attachment);
            AttachmentPreviewBindingUtilKt.setAttachmentPreviewSubTitle((CustomFontTextView) this.subtitleView, attachment);
            // GONE removes the preview from layout entirely, so an unsupported attachment takes no
            // space.
            this.mboundView0.setVisibility(mboundView0Visibility);
        }
    }

    @Override
    public final void onCallbackClick(int sourceId) {
        // localize variables for thread safety
        SendMessageContainerAction viewModel = (SendMessageContainerAction) mViewModel;
        // Until a view model is set, a click does nothing; the sourceId argument is not consulted.
        if (viewModel != null) {
            viewModel.removeAttachmentClicked();
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
