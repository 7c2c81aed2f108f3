/*
 * Binds one thread list row. Callers pass values in through setVariable or the typed setters, and
 * each setter stores its value, sets one dirty bit and requests a rebind. executeBindings later
 * consumes the accumulated bits and refreshes only the views they affect. The view model's
 * selection-mode flag and selected list are observed, so changes to them arrive through
 * onFieldChange as dirty bits 1 and 2. Each input's bit must stay consistent with the masks tested
 * in executeBindings, and invalidateAll sets bit 2048, which every mask contains, to force a full
 * refresh.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ConversationTypes;
import com.dormeren.smartms.messaging.util.AttachmentBindingUtilKt;
import com.dormeren.smartms.messaging.util.ThreadItemBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.BaseThreadViewModel;
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel;
import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ThreadItemBinding2
extends ThreadItemBinding {
    /**
     * Maps view resource ids to binding-array slots 5 through 17.
     */
    public static final SparseIntArray viewIds;
    /**
     * Bits: 1 selection mode, 2 selected list, 16 position, 32 messageId, 64 selected, 128
     * conversationSubType1, 256 vm, 512 attachment, 1024 conversationId1, 2048 full rebind;
     * guarded by this object's lock.
     */
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray;
        viewIds = sparseIntArray = new SparseIntArray();
        sparseIntArray.put(2131364534, 5);
        sparseIntArray.put(2131362652, 6);
        sparseIntArray.put(2131362468, 7);
        sparseIntArray.put(2131364535, 8);
        sparseIntArray.put(2131364533, 9);
        sparseIntArray.put(2131364538, 10);
        sparseIntArray.put(2131363329, 11);
        sparseIntArray.put(2131364006, 12);
        sparseIntArray.put(2131364542, 13);
        sparseIntArray.put(2131364540, 14);
        sparseIntArray.put(2131364541, 15);
        sparseIntArray.put(2131364537, 16);
        sparseIntArray.put(2131364545, 17);
    }

    public ThreadItemBinding2(Object object, View root, CheckBox checkBox, RelativeLayout relativeLayout, CustomFontTextView customFontTextView, AppCompatImageView avatarIcon, AppCompatImageView statusIcon, BezelImageView bezelImageView, FrameLayout frameLayout, ConstraintLayout contentLayout, CustomFontTextView customFontTextView2, CustomFontTextView customFontTextView3, ImageView imageView, CustomFontTextView customFontTextView4, LinearLayout linearLayout, AppCompatImageView deliveryIcon, View view, BadgerView badgeView) {
        super(object, root, checkBox, relativeLayout, customFontTextView, avatarIcon, statusIcon, bezelImageView, frameLayout, contentLayout, customFontTextView2, customFontTextView3, imageView, customFontTextView4, linearLayout, deliveryIcon, view, badgeView);
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            // The bits are read and cleared together under the lock, so a setter that runs during
            // this pass sets its bit again and triggers another rebind instead of being lost.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        Integer position = this.position;
        Integer messageId = this.messageId;
        Boolean selected = this.selected;
        Integer conversationSubType = this.conversationSubType1;
        BaseThreadViewModel viewModel = this.vm;
        STWBaseAttachment attachment = this.attachment;
        Integer conversationId = this.conversationId1;
        int positionValue;
        int conversationSubTypeValue;
        int conversationIdValue;
        // 3216 is 2048+1024+128+16, so the three integers are unboxed only when position,
        // conversationSubType1 or conversationId1 changed; safeUnbox turns null into 0, so a null
        // position reaches the views as 0.
        if ((flags & 3216L) != 0L) {
            positionValue = ViewDataBinding.safeUnbox(position);
            conversationSubTypeValue = ViewDataBinding.safeUnbox(conversationSubType);
            conversationIdValue = ViewDataBinding.safeUnbox(conversationId);
        } else {
            positionValue = 0;
            conversationSubTypeValue = 0;
            conversationIdValue = 0;
        }
        long selectedFlags = flags & 2112L;
        int statusVisibility;
        // Mask 2112 covers selected (64) plus full rebind; true gives visibility 0 (View.VISIBLE)
        // for the status icon, and false or null gives 8 (View.GONE).
        if (selectedFlags != 0L) {
            boolean isSelected = ViewDataBinding.safeUnbox(selected);
            if (selectedFlags != 0L) {
                // Records which branch was taken in the local flags: 32768 for true, 16384 for
                // false.
                flags |= isSelected ? 32768L : 16384L;
            }
            statusVisibility = isSelected ? 0 : 8;
        } else {
            statusVisibility = 0;
        }
        int deliveryVisibility = 0;
        boolean inSelectedList = false;
        // 2339 joins the view model, messageId and both observed inputs, which are all the
        // selection state depends on.
        if ((flags & 2339L) != 0L) {
            long selectionModeFlags = flags & 2305L;
            if (selectionModeFlags != 0L) {
                ObservableBoolean selectionModeEnabled = viewModel != null ? viewModel.isSelectionModeEnabled() : null;
                // Registers slot 0 so that later changes to this ObservableBoolean reach
                // onFieldChange; a null value drops any earlier registration, and the flag then
                // reads as false, hiding deliveryIcon.
                this.updateRegistration(0, selectionModeEnabled);
                boolean enabled = selectionModeEnabled != null ? selectionModeEnabled.get() : false;
                if (selectionModeFlags != 0L) {
                    flags |= enabled ? 8192L : 4096L;
                }
                deliveryVisibility = enabled ? 0 : 8;
            }
            if ((flags & 2338L) != 0L) {
                ObservableArrayList selectedList = viewModel != null ? viewModel.getSelectedList() : null;
                this.updateRegistration(1, selectedList);
                if (selectedList != null) {
                    // Stays false when the view model or its list is null; otherwise membership is
                    // tested with the boxed messageId.
                    inSelectedList = selectedList.contains(messageId);
                }
            }
        }
        // Each view updates only when its mask has a changed bit; for example, setAttachment sets
        // 512 and so reaches only this thumbnail call and no other view.
        if ((flags & 2560L) != 0L) {
            AttachmentBindingUtilKt.setThumbnailAttachmentImage(this.avatarIcon, attachment);
        }
        if ((flags & 2112L) != 0L) {
            this.statusIcon.setVisibility(statusVisibility);
        }
        if ((flags & 3216L) != 0L) {
            // Receives the value stored by setConversationSubType as the first integer and the
            // value stored by setMessageId as the second, followed by position.
            ThreadItemBindingUtilKt.unreadCountBackground(this.contentLayout, conversationIdValue, conversationSubTypeValue, positionValue);
        }
        if ((flags & 2305L) != 0L) {
            this.deliveryIcon.setVisibility(deliveryVisibility);
        }
        if ((flags & 2338L) != 0L) {
            ThreadItemBindingUtilKt.setBackground(this.deliveryIcon, inSelectedList);
        }
        if ((flags & 2064L) != 0L) {
            // 2064 is position (16) plus full rebind, so setUnreadCount receives positionValue
            // whenever position changes.
            ThreadItemBindingUtilKt.setUnreadCount(this.badgeView, positionValue);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns 2048 rather than ORing it, because that bit is in every mask and makes the
            // next pass refresh all views.
            this.dirtyFlags = 2048L;
        }
        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the selection-mode flag and slot 1 the selected list; fieldId 0 means the
        // whole object changed, and returning true lets ViewDataBinding schedule a rebind. Other
        // field ids return false and leave the flags alone.
        if (localFieldId == 0) {
            ObservableBoolean selectionModeEnabled = (ObservableBoolean) object;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 1L;
                }
                return true;
            }
        } else if (localFieldId == 1) {
            ObservableArrayList selectedList = (ObservableArrayList) object;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object object) {
        // Routes each variable id to its setter: id 29 goes to setConversationId, 27 to
        // setMessageId and 31 to setConversationSubType. Unknown ids return false, and a value of
        // the wrong type throws ClassCastException.
        if (33 == variableId) {
            // accepted but not bound
            ConversationTypes conversationTypes = (ConversationTypes) object;
        } else if (34 == variableId) {
            // accepted but not bound
            String value = (String) object;
        } else if (81 == variableId) {
            this.setPosition((Integer) object);
        } else if (29 == variableId) {
            this.setConversationId((Integer) object);
        } else if (45 == variableId) {
            this.setSelected((Boolean) object);
        } else if (27 == variableId) {
            this.setMessageId((Integer) object);
        } else if (84 == variableId) {
            this.setVm((ThreadViewModel) object);
        } else if (9 == variableId) {
            this.setAttachment((STWBaseAttachment) object);
        } else {
            if (31 != variableId) return false;
            this.setConversationSubType((Integer) object);
        }
        return true;
    }

    @Override
    public final void setAttachment(STWBaseAttachment sTWBaseAttachment) {
        this.attachment = sTWBaseAttachment;
        synchronized (this) {
            this.dirtyFlags |= 512L;
        }
        this.notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public final void setConversationSubType(Integer n) {
        // Stores into conversationId1 under bit 1024, which executeBindings unboxes as
        // conversationIdValue.
        this.conversationId1 = n;
        synchronized (this) {
            this.dirtyFlags |= 1024L;
        }
        this.notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    public final void setPosition(Integer n) {
        this.position = n;
        synchronized (this) {
            this.dirtyFlags |= 16L;
        }
        this.notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    public final void setConversationId(Integer n) {
        // Stores into messageId under bit 32; this is the value tested against the selected list.
        this.messageId = n;
        synchronized (this) {
            this.dirtyFlags |= 32L;
        }
        this.notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public final void setSelected(Boolean bl) {
        this.selected = bl;
        synchronized (this) {
            this.dirtyFlags |= 64L;
        }
        this.notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public final void setMessageId(Integer n) {
        // Stores into conversationSubType1 under bit 128, which is read as
        // conversationSubTypeValue.
        this.conversationSubType1 = n;
        synchronized (this) {
            this.dirtyFlags |= 128L;
        }
        this.notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public final void setVm(ThreadViewModel threadViewModel) {
        this.vm = threadViewModel;
        synchronized (this) {
            this.dirtyFlags |= 256L;
        }
        this.notifyPropertyChanged(84);
        super.requestRebind();
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated thread_item_view_kt.
    public ThreadItemBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array has 18 slots; slots 1 to 16 become the views passed to ThreadItemBinding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, null));
    }

    private ThreadItemBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (CheckBox) bindings[1], (RelativeLayout) bindings[2], (CustomFontTextView) bindings[3], (AppCompatImageView) bindings[4], (AppCompatImageView) bindings[5], (BezelImageView) bindings[6], (FrameLayout) bindings[7], (ConstraintLayout) bindings[8], (CustomFontTextView) bindings[9], (CustomFontTextView) bindings[10], (ImageView) bindings[11], (CustomFontTextView) bindings[12], (LinearLayout) bindings[13], (AppCompatImageView) bindings[14], (View) bindings[15], (BadgerView) bindings[16]);
        // Clears the root's tag, stores this binding on it with setRootTag, and marks everything
        // dirty for the first executeBindings.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
