/*
 * Drives a message composer's views from six binding variables: an action listener, flags for
 * recording, sending and locked states, a primary ObservableField holding an Attachment, and a
 * secondary ObservableField holding the message text. Each setter and each observable change ORs
 * one bit into dirtyFlags and requests a rebind. executeBindings then takes and clears those bits,
 * derives visibility, enabled state, alpha, hint and icon only for the groups that are dirty, and
 * pushes the results into the views and into the bindings of four ViewStubs. Clicks return through
 * onItemClick and onItemLongClick and are forwarded to the action listener.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.ui.listeners.PositionClickListener;
import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionLongClickListener;
import app.ui.listeners.LongClickListener;
import app.ui.listeners.TextChangeListener;
import androidx.appcompat.content.res.AppCompatResources;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import com.dormeren.smartms.messaging.view.SendMessageContainerAction;
import com.dormeren.smartms.ui.view.CustomAppCompatEditText;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.message.record.RecordButton;
import com.dormeren.smartms.ui.view.message.record.RecordView;

/**
 * Implements the position click interfaces so the listener objects built in the constructor can
 * call back into this binding.
 */
public final class SendMessageContainerBindingImpl extends MessageComposerBinding implements PositionClickListener, PositionLongClickListener {

    /**
     * Maps the ids of views that have no binding tag to their slots in the 18-entry array from
     * mapBindings; slots 3 to 6 are the four ViewStubs.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Bit layout: 0x1 position, 0x2 recordingState, 0x4 primaryText, 0x8 sendingState, 0x10
     * secondaryText, 0x20 lockedState, 0x40 actionListener, 0x80 full invalidation. Higher bits
     * are set only inside executeBindings, to record which branch a derived value took. The
     * starting value of -1 is replaced by 0x80 when the constructor calls invalidateAll.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final RelativeLayout rootLayout;
    /**
     * These listeners are built once in the constructor, each with this binding and a position id,
     * and executeBindings attaches them to the views only on a full invalidation.
     */
    @NonNull
    public final ClickListener mCallback5;
    @NonNull
    public final LongClickListener mCallback6;
    @NonNull
    public final ClickListener mCallback1;
    @NonNull
    public final ClickListener mCallback7;
    @NonNull
    public final ClickListener mCallback8;
    @NonNull
    public final TextChangeListener mCallback9;

    static {
        sViewsWithIds.put(R.id.media_stub, 3);
        sViewsWithIds.put(R.id.location_stub, 4);
        sViewsWithIds.put(R.id.camera_stub, 5);
        sViewsWithIds.put(R.id.contact_stub, 6);
        sViewsWithIds.put(R.id.record_view, 14);
        sViewsWithIds.put(R.id.forward_text, 15);
        sViewsWithIds.put(R.id.left_container, 16);
        sViewsWithIds.put(R.id.replay_ignore_text, 17);
    }

    public SendMessageContainerBindingImpl(@NonNull final View root, @NonNull final DataBindingComponent bindingComponent) {
        // 18 is the array size: slot 0 is the root layout, and the other slots hold the views and
        // stubs passed to the super constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }

    private SendMessageContainerBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Casts each slot to the type that MessageComposerBinding's constructor expects at that
        // position. The four ViewStubs are wrapped in ViewStubProxy so their layouts can be
        // inflated later.
        super(bindingComponent, root, (Button) bindings[12], (AppCompatImageView) bindings[2],
                (LinearLayout) bindings[11], (CustomAppCompatEditText) bindings[7],
                new ViewStubProxy((ViewStub) bindings[4]), new ViewStubProxy((ViewStub) bindings[5]),
                new ViewStubProxy((ViewStub) bindings[3]), new ViewStubProxy((ViewStub) bindings[6]),
                (RecordButton) bindings[10], (RecordView) bindings[15],
                (AppCompatImageView) bindings[8], (LinearLayout) bindings[1],
                (LinearLayout) bindings[14],
                (RelativeLayout) bindings[16],
                (CustomFontTextView) bindings[17],
                (Button) bindings[13], (RelativeLayout) bindings[9]);
        // Clears the tags that mapBindings read to find each view, now that each view is held in a
        // field.
        this.sendButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.attachIcon.setTag(null);
        this.messageBar.setTag(null);
        this.messageEdit.setTag(null);
        // Gives each stub proxy this binding as its container, so that when the stub inflates, its
        // nested binding is built with this binding's component.
        this.mediaStub.setContainingBinding(this);
        this.locationStub.setContainingBinding(this);
        this.cameraStub.setContainingBinding(this);
        this.contactStub.setContainingBinding(this);
        this.recordButton.setTag(null);
        this.emojiIcon.setTag(null);
        this.leftContainer.setTag(null);
        this.cancelButton.setTag(null);
        this.replyBar.setTag(null);
        this.setRootTag(root);

        // The listeners are built after every view field exists and before invalidateAll, because
        // the first pass runs with 0x80 set and attaches them from these fields.
        this.mCallback5 = new ClickListener(3, 0, this);
        this.mCallback6 = new LongClickListener(this, 4);
        this.mCallback1 = new ClickListener(1, 0, this);
        this.mCallback7 = new ClickListener(5, 0, this);
        this.mCallback8 = new ClickListener(6, 0, this);
        this.mCallback9 = new TextChangeListener(this);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x80 is part of every mask in executeBindings, so
            // this one bit makes every group recompute.
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from any setter call or observable change until executeBindings takes the
            // bits.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Matches numeric variable ids to setters. An unknown id leaves variableSet false so the
        // caller can tell the value was not taken. Each cast throws ClassCastException if the
        // value has another type; null passes.
        if (10 == variableId) {
            // The position variable is accepted but not bound by this layout.
            final ObservableInt position = (ObservableInt) variable;
        } else if (70 == variableId) {
            final SendMessageContainerAction actionListener = (SendMessageContainerAction) variable;
            setActionListener(actionListener);
        } else if (44 == variableId) {
            final ObservableBoolean recordingState = (ObservableBoolean) variable;
            setRecordingState(recordingState);
        } else if (11 == variableId) {
            final ObservableField primaryText = (ObservableField) variable;
            setPrimaryText(primaryText);
        } else if (47 == variableId) {
            final ObservableBoolean sendingState = (ObservableBoolean) variable;
            setSendingState(sendingState);
        } else if (76 == variableId) {
            final ObservableField secondaryText = (ObservableField) variable;
            setSecondaryText(secondaryText);
        } else if (49 == variableId) {
            final ObservableBoolean lockedState = (ObservableBoolean) variable;
            setLockedState(lockedState);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPrimaryText(@Nullable final ObservableField primaryText) {
        // updateRegistration puts this observable in slot 2, replacing any earlier one there, so
        // its later changes arrive in onFieldChange case 2. The setter then stores the field,
        // marks bit 0x4, notifies property listeners and schedules a rebind.
        updateRegistration(2, primaryText);
        this.primaryText = primaryText;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setActionListener(@Nullable final SendMessageContainerAction actionListener) {
        // The action listener is not observable, so it gets no registration slot; bit 0x40 makes
        // the next pass hand it to the inflated stub bindings.
        this.actionListener = actionListener;
        synchronized (this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(70);
        super.requestRebind();
    }

    @Override
    public void setRecordingState(@Nullable final ObservableBoolean recordingState) {
        // Uses slot 1 and bit 0x2; the next pass swaps the emoji icon's drawable.
        updateRegistration(1, recordingState);
        this.recordingState = recordingState;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    public void setSendingState(@Nullable final ObservableBoolean sendingState) {
        // Uses slot 3 and bit 0x8, which drive enabled state, alpha, the edit hint and the emoji
        // icon's visibility.
        updateRegistration(3, sendingState);
        this.sendingState = sendingState;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public void setSecondaryText(@Nullable final ObservableField secondaryText) {
        // Uses slot 4 and bit 0x10; the text sets the edit field's content and also decides
        // whether the record button shows.
        updateRegistration(4, secondaryText);
        this.secondaryText = secondaryText;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(76);
        super.requestRebind();
    }

    @Override
    public void setLockedState(@Nullable final ObservableBoolean lockedState) {
        // Uses slot 5 and bit 0x20, which switch between showing the message bar and showing the
        // left container and reply bar.
        updateRegistration(5, lockedState);
        this.lockedState = lockedState;
        synchronized (this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Routes a change by the slot the observable was registered under; returning true asks the
        // base binding to schedule a rebind, and an unknown slot returns false.
        switch (localFieldId) {
            case 0:
                return onChangePosition((ObservableInt) object, fieldId);
            case 1:
                return onChangeRecordingState((ObservableBoolean) object, fieldId);
            case 2:
                return onChangePrimaryText((ObservableField) object, fieldId);
            case 3:
                return onChangeSendingState((ObservableBoolean) object, fieldId);
            case 4:
                return onChangeSecondaryText((ObservableField) object, fieldId);
            case 5:
                return onChangeLockedState((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangePosition(final ObservableInt position, final int fieldId) {
        // fieldId 0 means the whole observable value changed, which is what these Observable types
        // report when their value is set; any other id is ignored.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePrimaryText(final ObservableField primaryText, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRecordingState(final ObservableBoolean recordingState, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSendingState(final ObservableBoolean sendingState, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSecondaryText(final ObservableField secondaryText, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLockedState(final ObservableBoolean lockedState, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Reads and clears the flags under the lock, so a setter that runs during this pass marks
        // bits for the next pass instead of losing them. The variables are copied to locals for
        // the same reason.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final SendMessageContainerAction actionListener = this.actionListener;
        final ObservableBoolean recordingState = this.recordingState;
        final ObservableField primaryText = this.primaryText;
        final ObservableBoolean sendingState = this.sendingState;
        final ObservableField secondaryText = this.secondaryText;
        final ObservableBoolean lockedState = this.lockedState;

        final Drawable emojiIconDrawable;
        // Recomputed when recordingState changes or on a full invalidation; a null observable
        // counts as false.
        if ((dirtyFlags & 0x82L) != 0) {
            final boolean isRecording = recordingState != null ? recordingState.get() : false;
            if ((dirtyFlags & 0x82L) != 0) {
                if (isRecording) {
                    // Branch bits like these record which side of a derived value was taken; some
                    // of them are read back later, such as 0x100 and 0x1000000 below.
                    dirtyFlags |= 0x8000000000L;
                } else {
                    dirtyFlags |= 0x4000000000L;
                }
            }
            // While recording, the icon is ic_lock_white_24dp; otherwise it is
            // ic_lock_open_white_24dp. Both are loaded with the emoji icon's context.
            emojiIconDrawable = isRecording ? AppCompatResources.getDrawable(emojiIcon.getContext(),
                    R.drawable.ic_lock_white_24dp) : AppCompatResources.getDrawable(emojiIcon.getContext(),
                    R.drawable.ic_lock_open_white_24dp);
        } else {
            emojiIconDrawable = null;
        }

        Attachment attachment;
        boolean isAudio, isImage, isAudioClip, isVoiceMail;
        int locationStubViewVisibility, contactStubViewVisibility;
        if ((dirtyFlags & 0x84L) != 0) {
            // Casts the primary field's value to Attachment; a null field or a null value makes
            // every instanceof test below false.
            attachment = primaryText != null ? (Attachment) primaryText.get() : null;
            isAudio = attachment instanceof Attachment.Audio;
            isImage = attachment instanceof Attachment.Image;
            isAudioClip = attachment instanceof Attachment.AudioClip;
            isVoiceMail = attachment instanceof Attachment.VoiceMail;
            if ((dirtyFlags & 0x84L) != 0) {
                if (isAudio) {
                    dirtyFlags |= 0x200L;
                } else {
                    // 0x100 (not Audio) later gates the Location test and 0x1000000 (not Image)
                    // gates the Video test, so each of those types is checked only when the
                    // earlier test failed.
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x84L) != 0) {
                if (isImage) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            }
            if ((dirtyFlags & 0x84L) != 0) {
                if (isAudioClip) {
                    dirtyFlags |= 2336462209024L;
                } else {
                    dirtyFlags |= 1168231104512L;
                }
            }
            if ((dirtyFlags & 0x84L) != 0) {
                if (isVoiceMail) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
            // Only an AudioClip shows the location stub and only a VoiceMail shows the contact
            // stub; any other attachment, or none, leaves both GONE.
            locationStubViewVisibility = isAudioClip ? View.VISIBLE : View.GONE;
            contactStubViewVisibility = isVoiceMail ? View.VISIBLE : View.GONE;
        } else {
            // These defaults never reach a view, because each block that applies a value uses the
            // same dirty mask as the block that computed it.
            isVoiceMail = false;
            locationStubViewVisibility = 0;
            isAudio = false;
            isImage = false;
            contactStubViewVisibility = 0;
            isAudioClip = false;
            attachment = null;
        }

        boolean isSending;
        String messageEditHint;
        float recordButtonViewAlpha;
        int emojiIconVisibility;
        if ((dirtyFlags & 0x88L) != 0) {
            // While sending, the root, attach icon, edit field and record button are enabled at
            // alpha 1.0, the hint is shown and the emoji icon is VISIBLE. Otherwise they are
            // disabled at alpha 0.5, the hint is empty, and the emoji icon is INVISIBLE, so it
            // keeps its space.
            isSending = sendingState != null ? sendingState.get() : false;
            if ((dirtyFlags & 0x88L) != 0) {
                if (isSending) {
                    dirtyFlags |= 8804683481088L;
                } else {
                    dirtyFlags |= 4402341740544L;
                }
            }
            emojiIconVisibility = isSending ? View.VISIBLE : View.INVISIBLE;
            recordButtonViewAlpha = isSending ? 1.0f : 0.5f;
            messageEditHint = isSending ? messageEdit.getResources().getString(R.string.write_your_messages) : "";
        } else {
            messageEditHint = null;
            isSending = false;
            emojiIconVisibility = 0;
            recordButtonViewAlpha = 0.0f;
        }

        String secondaryTextValue;
        boolean secondaryTextIsNull;
        if ((dirtyFlags & 0x94L) != 0) {
            // Casts the secondary field's value to String; the non-null bit 0x1000000000000 is
            // what allows the isEmpty call further down.
            secondaryTextValue = secondaryText != null ? (String) secondaryText.get() : null;
            secondaryTextIsNull = secondaryTextValue == null;
            if ((dirtyFlags & 0x94L) != 0) {
                if (secondaryTextIsNull) {
                    dirtyFlags |= 0x2000000000000L;
                } else {
                    dirtyFlags |= 0x1000000000000L;
                }
            }
        } else {
            secondaryTextValue = null;
            secondaryTextIsNull = false;
        }

        int messageBarVisibility, leftContainerVisibility;
        if ((dirtyFlags & 0xa0L) != 0) {
            // Locked shows the message bar and hides the left container and reply bar; unlocked
            // does the reverse.
            final boolean isLocked = lockedState != null ? lockedState.get() : false;
            if ((dirtyFlags & 0xa0L) != 0) {
                if (isLocked) {
                    dirtyFlags |= 2251799813687296L;
                } else {
                    dirtyFlags |= 1125899906843648L;
                }
            }
            messageBarVisibility = isLocked ? View.VISIBLE : View.GONE;
            leftContainerVisibility = isLocked ? View.GONE : View.VISIBLE;
        } else {
            messageBarVisibility = 0;
            leftContainerVisibility = 0;
        }

        boolean secondaryTextIsEmpty;
        // Testing both the bit and the value keeps isEmpty from running on null. For example, ""
        // gives true, "hi" gives false, and null gives false without the call.
        if ((dirtyFlags & 0x1000000000000L) != 0 && secondaryTextValue != null) {
            secondaryTextIsEmpty = secondaryTextValue.isEmpty();
        } else {
            secondaryTextIsEmpty = false;
        }

        boolean isVideo, isLocation;
        // A Video is tested only when 0x1000000 says the attachment is not an Image, and a
        // Location only when 0x100 says it is not Audio.
        if ((dirtyFlags & 0x1000100L) != 0) {
            if (primaryText != null) {
                attachment = (Attachment) primaryText.get();
            }
            isVideo = (dirtyFlags & 0x1000000L) != 0 && attachment instanceof Attachment.Video;
            isLocation = (dirtyFlags & 0x100L) != 0 && attachment instanceof Attachment.Location;
        } else {
            isLocation = false;
            isVideo = false;
        }

        int messageEditVisibility;
        if ((dirtyFlags & 0x84L) != 0) {
            // An AudioClip or a VoiceMail hides both the edit field and the attach icon, since
            // both take messageEditVisibility; any other attachment, or none, leaves them VISIBLE.
            final boolean isVoiceAttachment = isAudioClip || isVoiceMail;
            if ((dirtyFlags & 0x84L) != 0) {
                if (isVoiceAttachment) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            messageEditVisibility = isVoiceAttachment ? View.GONE : View.VISIBLE;
        } else {
            messageEditVisibility = 0;
        }

        boolean isAudioOrLocation, isImageOrVideo;
        if ((dirtyFlags & 0x84L) != 0) {
            // For example, a Location passes the not-Audio gate, so isLocation is true and
            // isAudioOrLocation becomes true.
            isAudioOrLocation = isAudio || isLocation;
            isImageOrVideo = isImage || isVideo;
            if ((dirtyFlags & 0x84L) != 0) {
                if (isAudioOrLocation) {
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0x84L) != 0) {
                if (isImageOrVideo) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
        } else {
            isAudioOrLocation = false;
            isImageOrVideo = false;
        }

        boolean secondaryTextIsNullOrEmpty;
        if ((dirtyFlags & 0x94L) != 0) {
            secondaryTextIsNullOrEmpty = secondaryTextIsNull || secondaryTextIsEmpty;
            if ((dirtyFlags & 0x94L) != 0) {
                if (secondaryTextIsNullOrEmpty) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            }
        } else {
            secondaryTextIsNullOrEmpty = false;
        }

        boolean hasNoAttachment, isContactLike, isVisualMedia;
        if ((dirtyFlags & 0x4804000L) != 0) {
            // Reads the attachment again because this block can run on a secondaryText change
            // alone: 0x800000 is set under mask 0x94, and if the 0x84 block did not run,
            // attachment is still null.
            if (primaryText != null) {
                attachment = (Attachment) primaryText.get();
            }
            // hasNoAttachment is tested only once the text is null or empty (0x800000); Contact
            // only when the attachment is not Audio or Location (0x4000000); Gif only when it is
            // not Image or Video (0x4000).
            hasNoAttachment = (dirtyFlags & 0x800000L) != 0 && attachment == null;
            isContactLike = (dirtyFlags & 0x4000000L) != 0 && attachment instanceof Attachment.Contact;
            isVisualMedia = (dirtyFlags & 0x4000L) != 0 && attachment instanceof Attachment.Gif;
        } else {
            hasNoAttachment = false;
            isContactLike = false;
            isVisualMedia = false;
        }

        int cameraStubViewVisibility;
        if ((dirtyFlags & 0x84L) != 0) {
            // Image or Video forces the visual flag, and Audio or Location forces the contact
            // flag. After this step the camera stub shows for an Image, a Video or a Gif; for
            // example, a Gif passes the 0x4000 gate and makes the stub VISIBLE.
            if (isImageOrVideo) {
                isVisualMedia = true;
            }
            if (isAudioOrLocation) {
                isContactLike = true;
            }
            if ((dirtyFlags & 0x84L) != 0) {
                if (isVisualMedia) {
                    dirtyFlags |= 34359738368L;
                } else {
                    dirtyFlags |= 17179869184L;
                }
            }
            if ((dirtyFlags & 0x84L) != 0) {
                if (isContactLike) {
                    dirtyFlags |= 0x800000000000L;
                } else {
                    dirtyFlags |= 0x400000000000L;
                }
            }
            cameraStubViewVisibility = isVisualMedia ? View.VISIBLE : View.GONE;
        } else {
            cameraStubViewVisibility = 0;
            isContactLike = false;
        }

        int recordButtonViewVisibility;
        if ((dirtyFlags & 0x94L) != 0) {
            // The record button shows only for an empty message, meaning the text is null or empty
            // and there is no attachment. For example, text "" with a null primary value gives
            // VISIBLE, while text "hi" or any attachment gives GONE.
            final boolean isEmptyMessage = secondaryTextIsNullOrEmpty && hasNoAttachment;
            if ((dirtyFlags & 0x94L) != 0) {
                if (isEmptyMessage) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
            recordButtonViewVisibility = isEmptyMessage ? View.VISIBLE : View.GONE;
        } else {
            recordButtonViewVisibility = 0;
        }

        // Each step widens the set of attachment kinds that the media stub shows.
        boolean isCalendarLike = (dirtyFlags & 0x400000000000L) != 0 && attachment instanceof Attachment.Calendar;
        if ((dirtyFlags & 0x84L) != 0) {
            if (isContactLike) {
                isCalendarLike = true;
            }
            if ((dirtyFlags & 0x84L) != 0) {
                if (isCalendarLike) {
                    dirtyFlags |= 0x80000000L;
                } else {
                    dirtyFlags |= 0x40000000L;
                }
            }
        } else {
            isCalendarLike = false;
        }

        boolean isSettingLike = (dirtyFlags & 0x40000000L) != 0 && attachment instanceof Attachment.Setting;
        if ((dirtyFlags & 0x84L) != 0) {
            if (isCalendarLike) {
                isSettingLike = true;
            }
            if ((dirtyFlags & 0x84L) != 0) {
                if (isSettingLike) {
                    dirtyFlags |= 0x20000000L;
                } else {
                    dirtyFlags |= 0x10000000L;
                }
            }
        } else {
            isSettingLike = false;
        }

        boolean isFileLike = (dirtyFlags & 0x10000000L) != 0 && attachment instanceof Attachment.File;
        int mediaStubViewVisibility;
        if ((dirtyFlags & 0x84L) != 0) {
            if (isSettingLike) {
                isFileLike = true;
            }
            if ((dirtyFlags & 0x84L) != 0) {
                if (isFileLike) {
                    dirtyFlags |= 35184372088832L;
                } else {
                    dirtyFlags |= 17592186044416L;
                }
            }
            // Trace for a Location: isContactLike is true, so the calendar, setting and file flags
            // all become true and the media stub is VISIBLE. A Calendar, Setting or File
            // attachment is caught by its own instanceof test once the flag before it is false.
            mediaStubViewVisibility = isFileLike ? View.VISIBLE : View.GONE;
        } else {
            mediaStubViewVisibility = 0;
        }

        // Listeners are attached only on a full invalidation, which the constructor triggers once;
        // mCallback9 is passed as the on-text-changed watcher, and the before, after and
        // attribute-change slots are null.
        if ((dirtyFlags & 0x80L) != 0) {
            this.sendButton.setOnClickListener(this.mCallback8);
            this.attachIcon.setOnClickListener(this.mCallback1);
            TextViewBindingAdapter.setTextWatcher(messageEdit, null, mCallback9, null, null);
            this.emojiIcon.setOnClickListener(this.mCallback5);
            this.emojiIcon.setOnLongClickListener(this.mCallback6);
            this.cancelButton.setOnClickListener(this.mCallback7);
        }

        if ((dirtyFlags & 0x88L) != 0) {
            this.rootLayout.setEnabled(isSending);
            this.attachIcon.setEnabled(isSending);
            this.messageEdit.setEnabled(isSending);
            this.messageEdit.setHint(messageEditHint);
            this.recordButton.setEnabled(isSending);
            this.emojiIcon.setVisibility(emojiIconVisibility);
            // setAlpha exists only from API 11, hence the build SDK check.
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.attachIcon.setAlpha(recordButtonViewAlpha);
                this.messageEdit.setAlpha(recordButtonViewAlpha);
                this.recordButton.setAlpha(recordButtonViewAlpha);
            }
        }

        if ((dirtyFlags & 0x84L) != 0) {
            this.attachIcon.setVisibility(messageEditVisibility);
            this.messageEdit.setVisibility(messageEditVisibility);

            // Setting a ViewStub that is not yet inflated to VISIBLE inflates it, so the
            // isInflated test that follows is kept separate: a stub inflated just now still
            // receives the attachment, as variable id 11, in this same pass. GONE leaves the stub
            // uninflated.
            if (!this.mediaStub.isInflated()) {
                this.mediaStub.getViewStub().setVisibility(mediaStubViewVisibility);
            }
            if (this.mediaStub.isInflated()) {
                this.mediaStub.getBinding().setVariable(11, attachment);
            }

            if (!this.locationStub.isInflated()) {
                this.locationStub.getViewStub().setVisibility(locationStubViewVisibility);
            }
            if (this.locationStub.isInflated()) {
                this.locationStub.getBinding().setVariable(11, attachment);
            }

            if (!this.cameraStub.isInflated()) {
                this.cameraStub.getViewStub().setVisibility(cameraStubViewVisibility);
            }
            if (this.cameraStub.isInflated()) {
                this.cameraStub.getBinding().setVariable(11, attachment);
            }

            if (!this.contactStub.isInflated()) {
                this.contactStub.getViewStub().setVisibility(contactStubViewVisibility);
            }
            if (this.contactStub.isInflated()) {
                this.contactStub.getBinding().setVariable(11, attachment);
            }
        }

        if ((dirtyFlags & 0xa0L) != 0) {
            // replyBar uses leftContainerVisibility, so the two hide and show together.
            this.messageBar.setVisibility(messageBarVisibility);
            this.leftContainer.setVisibility(leftContainerVisibility);
            this.replyBar.setVisibility(leftContainerVisibility);
        }

        if ((dirtyFlags & 0x90L) != 0) {
            // Runs when the secondary text changes or on a full invalidation (0x90), but not on a
            // primaryText change alone.
            TextViewBindingAdapter.setText(this.messageEdit, secondaryTextValue);
        }

        // Hands the action listener, as variable id 2, to each stub binding that is already
        // inflated.
        if ((dirtyFlags & 0xc0L) != 0) {
            if (this.mediaStub.isInflated()) {
                this.mediaStub.getBinding().setVariable(2, actionListener);
            }
            if (this.locationStub.isInflated()) {
                this.locationStub.getBinding().setVariable(2, actionListener);
            }
            if (this.cameraStub.isInflated()) {
                this.cameraStub.getBinding().setVariable(2, actionListener);
            }
            if (this.contactStub.isInflated()) {
                this.contactStub.getBinding().setVariable(2, actionListener);
            }
        }

        if ((dirtyFlags & 0x94L) != 0) {
            this.recordButton.setVisibility(recordButtonViewVisibility);
        }

        if ((dirtyFlags & 0x82L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.emojiIcon, emojiIconDrawable);
        }

        // Nested stub bindings run on every pass regardless of the flags, after their variables
        // were set above, so stub contents update in the same pass.
        if (mediaStub.getBinding() != null) {
            executeBindingsOn(mediaStub.getBinding());
        }
        if (locationStub.getBinding() != null) {
            executeBindingsOn(locationStub.getBinding());
        }
        if (cameraStub.getBinding() != null) {
            executeBindingsOn(cameraStub.getBinding());
        }
        if (contactStub.getBinding() != null) {
            executeBindingsOn(contactStub.getBinding());
        }
    }

    @Override
    public void onItemClick(final int position) {
        // Position ids match the listeners built in the constructor. 3 is mCallback5 on emojiIcon,
        // which calls sendMessageClicked; 5 is mCallback7 on cancelButton; 6 is mCallback8 on
        // sendButton; 1 is mCallback1 on attachIcon. With no action listener set, clicks do
        // nothing.
        final SendMessageContainerAction actionListener = this.actionListener;
        if (actionListener != null) {
            if (position == 3) {
                actionListener.sendMessageClicked();
            } else if (position == 5) {
                actionListener.cancelForward();
            } else if (position == 6) {
                actionListener.performForward();
            } else if (position == 1) {
                actionListener.addAttachmentClicked();
            }
        }
    }

    @Override
    public boolean onItemLongClick(final int position) {
        final SendMessageContainerAction actionListener = this.actionListener;
        // The position is ignored; with no action listener, the long click is reported as not
        // handled (false).
        return actionListener != null ? actionListener.onSendButtonLongClicked() : false;
    }
}
