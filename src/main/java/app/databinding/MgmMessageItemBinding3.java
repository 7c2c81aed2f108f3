/*
 * Binds one message list row. Eight variables feed a selection check box, a sender avatar and two
 * included child bindings: the message, the view model, the cluster type, the conversation type,
 * the selection state, the selected count and two ObservableInt counters. Each setter or observed
 * change ORs a bit into mDirtyFlags and requests a rebind. executeBindings takes and clears the
 * flags, recomputes only values whose bits are set, pushes them to the views and children, then
 * runs the children's pending bindings. The view model's selection-mode flag and selected list are
 * observed, so toggling selection mode or changing the selection refreshes the check box.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionClickListener;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.BezelImageView;

public final class MgmMessageItemBinding3 extends MessageSelectionBinding implements PositionClickListener {
    /**
     * Sized for the six slots that mapBindings returns; the static block at the end fills it
     * before any instance is built.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);
    /**
     * Bits: 1 selection mode, 2 and 8 changes from local fields 1 and 3, 4 selected list, 16
     * selectedFlag, 32 unreadCount, 64 selectionState, 128 conversationType, 256 selectedCount,
     * 512 clusterType, 1024 message, 2048 viewModel, 4096 full invalidate. Bits from 8192 up are
     * set only inside executeBindings to record branch outcomes. The constructor's invalidateAll
     * replaces the initial -1.
     */
    public long mDirtyFlags = -1L;
    /**
     * Built once in the constructor with this binding passed in, and attached to avatarView only
     * on a full invalidate, because it is final and never needs rebinding.
     */
    public final ClickListener mCallback1;

    public MgmMessageItemBinding3(View root_, DataBindingComponent dataBinding) {
        this(dataBinding, root_, mapBindings(dataBinding, root_, 6, sIncludes, null));
    }

    private MgmMessageItemBinding3(DataBindingComponent dataBinding, View root_, Object[] include) {
        // Slot order from mapBindings: 0 and 2 are LinearLayouts, 1 is the check box, 3 is the
        // avatar, and 4 and 5 are the two included bindings.
        super(dataBinding, root_, (AppCompatCheckBox) include[1], (MgmMessageViewBinding) include[5], (MessageItemBinding) include[4], (BezelImageView) include[3]);

        this.checkBox.setTag(null);
        ((LinearLayout) include[0]).setTag(null);
        ((LinearLayout) include[2]).setTag(null);
        // Registers both included bindings as contained, so their rebind requests go through this
        // binding and they run at the end of executeBindings.
        setContainedBinding(this.itemBinding);
        setContainedBinding(this.statusBinding);
        this.avatarView.setTag(null);

        setRootTag(root_);
        mCallback1 = new ClickListener(1, 0, this);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long long0;

        // Copying and zeroing the flags under the lock means a setter that runs during the bind
        // sets fresh bits for the next pass instead of losing them.
        synchronized (this) {
            long0 = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        Integer selectionState = this.selectionState;
        ObservableInt selectedFlag = this.selectedFlag;
        Integer conversationType = this.conversationType;
        Integer selectedCount = this.selectedCount;
        MessagePagedAdapter.ClusterType clusterType = this.clusterType;
        STWMGMMessage message = this.message;
        MessageActivityViewModel messageActivityViewModel = this.viewModel;
        ObservableInt unreadCount = this.unreadCount;

        int int2 = ((long0 & 0x1010L) != 0L && selectedFlag != null) ? selectedFlag.get() : 0;
        // 0x1680 covers invalidate, conversationType, clusterType and message, which are the
        // sender-icon inputs; safeUnbox turns a null conversationType into 0.
        int int3 = ((long0 & 0x1680L) != 0L) ? ViewDataBinding.safeUnbox(conversationType) : 0;

        long selectedCountFlags = long0 & 0x1100L;
        int int4;
        int int5;
        // Example: selectedCount 1 gives int4 = 0 (VISIBLE) and int5 = 8 (GONE), so the item child
        // shows and the status child hides. Any other count, including null unboxed to 0, gives
        // the reverse.
        if (selectedCountFlags != 0L) {
            int integer2 = ViewDataBinding.safeUnbox(selectedCount);
            boolean boolean1 = integer2 == 1;
            boolean boolean2 = integer2 != 1;
            if (selectedCountFlags != 0L) {
                long0 |= (boolean1 ? 65536L : 32768L);
            }
            if ((long0 & 0x1100L) != 0L) {
                long0 |= (boolean2 ? 1048576L : 524288L);
            }
            int4 = (boolean1 ? 0 : 8);
            int5 = (boolean2 ? 0 : 8);
        } else {
            int4 = 0;
            int5 = 0;
        }

        STWSingleContact singleContact = ((long0 & 0x1e85L) != 0L && (long0 & 0x1680L) != 0L && message != null)
                ? message.getSender() : null;

        int checkBoxVisibility;
        boolean selectionModeEnabled;
        if ((long0 & 0x1c05L) != 0L) {
            ObservableBoolean observableBoolean = null;
            if (messageActivityViewModel != null) {
                observableBoolean = messageActivityViewModel.isSelectionModeEnabled();
            }
            checkBoxVisibility = 0;
            // Re-registers slot 0 on each such pass, so the binding follows the current view
            // model's selection-mode flag; a null view model unregisters it.
            updateRegistration(0, observableBoolean);

            selectionModeEnabled = (observableBoolean != null ? observableBoolean.get() : false);

            if ((long0 & 0x1801L) != 0L) {
                long0 |= (selectionModeEnabled ? 16384L : 8192L);
            }

            // Bit 262144 (0x40000) is set only when selection mode is on, and it gates the
            // selected-list lookup below; 131072 marks the off branch and nothing reads it.
            if ((long0 & 0x1c05L) != 0L) {
                if (selectionModeEnabled)
                    long0 |= 262144L;
                else
                    long0 |= 131072L;
            }

            if ((long0 & 0x1801L) != 0L) {
                checkBoxVisibility = (selectionModeEnabled ? 0 : 8);
            }
        } else {
            checkBoxVisibility = 0;
            selectionModeEnabled = false;
        }

        long unreadCountFlags = long0 & 0x1020L;
        int unreadCountValue = (unreadCountFlags != 0L && unreadCount != null) ? unreadCount.get() : 0;

        boolean selected;
        // The selected list is read and observed only in selection mode; when the mode is off, the
        // slot 2 registration is left as it was.
        if ((long0 & 0x40000L) != 0L) {
            ObservableArrayList observableArray = null;
            if (messageActivityViewModel != null) {
                observableArray = messageActivityViewModel.getSelectedList();
            }
            updateRegistration(2, observableArray);

            if (observableArray != null) {
                selected = observableArray.contains(message);
            } else {
                selected = false;
            }
        } else {
            selected = false;
        }

        long selectionFlags = long0 & 0x1c05L;
        // Clears selected when selection mode is off, so leaving selection mode unmarks the row
        // without consulting the list.
        if (selectionFlags == 0L || !selectionModeEnabled) {
            selected = false;
        }

        if ((long0 & 0x1801L) != 0L) {
            this.checkBox.setVisibility(checkBoxVisibility);
        }

        // Example: after setMessage only bit 1024 is set. It matches 0x1c05 but not 0x1801, so the
        // background is redrawn while the check box visibility keeps its last value.
        if (selectionFlags != 0L) {
            MgmMessageBindingUtilKt.setBackground(this.checkBox, selected, message);
        }

        if ((long0 & 0x1080L) != 0L) {
            this.itemBinding.setConversationType(conversationType);
            this.statusBinding.setConversationType(conversationType);
        }

        if ((long0 & 0x1400L) != 0L) {
            this.itemBinding.setMessage(message);
            this.statusBinding.setMessage(message);
        }

        if ((long0 & 0x1800L) != 0L) {
            this.itemBinding.setViewModel(messageActivityViewModel);
            this.statusBinding.setViewModel(messageActivityViewModel);
        }

        if ((long0 & 0x1200L) != 0L) {
            this.itemBinding.setClusterType(clusterType);
            this.statusBinding.setClusterType(clusterType);
        }

        if ((long0 & 0x1100L) != 0L) {
            this.itemBinding.getRoot().setVisibility(int4);
            this.statusBinding.getRoot().setVisibility(int5);
        }

        if ((long0 & 0x1040L) != 0L) {
            this.statusBinding.setAttachmentLayout(selectionState);
        }

        // The status binding gets selectedFlag's current value through setUnreadCount, and gets
        // unreadCount's value through setDisplayedCount below.
        if ((long0 & 0x1010L) != 0L) {
            this.statusBinding.setUnreadCount(int2);
        }

        if (unreadCountFlags != 0L) {
            this.statusBinding.setDisplayedCount(unreadCountValue);
        }

        if ((long0 & 0x1000L) != 0L) {
            this.avatarView.setOnClickListener(this.mCallback1);
        }

        // Redraws the avatar from the sender, conversation type and cluster type whenever any of
        // them or the message changed; a null message gives a null sender.
        if ((long0 & 0x1680L) != 0L) {
            MgmMessageBindingUtilKt.setSenderIcon(this.avatarView, singleContact, int3, clusterType);
        }

        // Runs after the setters above, so the children bind the values pushed to them in this
        // same pass.
        ViewDataBinding.executeBindingsOn(this.statusBinding);
        ViewDataBinding.executeBindingsOn(this.itemBinding);
    }

    /**
     * Reached through the PositionClickListener interface; the id argument is ignored. Nothing
     * happens unless both the message and the view model are set; otherwise the message's sender
     * and the root's context go to onSenderClicked.
     */
    @Override
    public final void onItemClick(int id) {
        final STWMGMMessage message1 = this.message;
        final MessageActivityViewModel viewModel1 = this.viewModel;

        if (viewModel1 != null && message1 != null) {
            STWSingleContact sender = message1.getSender();
            viewModel1.onSenderClicked(getRoot().getContext(), sender);
        }
    }

    /**
     * Each setter stores its value, ORs its own dirty bit, notifies the property id that
     * setVariable maps to it, and requests a rebind; the views change only in the next
     * executeBindings.
     */
    @Override
    public final void setSelectionState(Integer selectionState) {
        this.selectionState = selectionState;
        synchronized (this) {
            mDirtyFlags |= 64L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public final void setUnreadCount(ObservableInt unreadCount) {
        // The ObservableInt setters also move their registration slot (5 here, 4 for selectedFlag)
        // to the new object, so its later changes set the same bit through onFieldChange; null
        // unregisters.
        updateRegistration(5, unreadCount);
        this.unreadCount = unreadCount;
        synchronized (this) {
            mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(78);
        super.requestRebind();
    }

    @Override
    public final void setSelectedFlag(ObservableInt selectedFlag) {
        updateRegistration(4, selectedFlag);
        this.selectedFlag = selectedFlag;
        synchronized (this) {
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(79);
        super.requestRebind();
    }

    @Override
    public final void setClusterType(MessagePagedAdapter.ClusterType clusterType) {
        this.clusterType = clusterType;
        synchronized (this) {
            mDirtyFlags |= 512L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final void setConversationType(Integer conversationType) {
        this.conversationType = conversationType;
        synchronized (this) {
            mDirtyFlags |= 128L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public final void setMessage(STWMGMMessage message) {
        this.message = message;
        synchronized (this) {
            mDirtyFlags |= 1024L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    public final void setSelectedCount(Integer selectedCount) {
        this.selectedCount = selectedCount;
        synchronized (this) {
            mDirtyFlags |= 256L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(MessageActivityViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 2048L;
        }
        notifyPropertyChanged(84);
        super.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        if (statusBinding.hasPendingBindings()) {
            return true;
        }
        if (itemBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which drops any branch bits. 4096 alone matches every mask
            // in executeBindings except 0x40000, which the bind sets itself when selection mode is
            // on.
            mDirtyFlags = 4096L;
        }
        statusBinding.invalidateAll();
        itemBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Maps each generated property id to its setter through a cast, so a value of the wrong
        // type throws ClassCastException; unknown ids return false.
        boolean isSet = true;
        if (10 == variableId) {
            setSelectionState((Integer) variable);
        } else if (79 == variableId) {
            setSelectedFlag((ObservableInt) variable);
        } else if (32 == variableId) {
            setConversationType((Integer) variable);
        } else if (58 == variableId) {
            setSelectedCount((Integer) variable);
        } else if (21 == variableId) {
            setClusterType((MessagePagedAdapter.ClusterType) variable);
        } else if (62 == variableId) {
            setMessage((STWMGMMessage) variable);
        } else if (84 == variableId) {
            setViewModel((MessageActivityViewModel) variable);
        } else if (78 == variableId) {
            setUnreadCount((ObservableInt) variable);
        } else {
            isSet = false;
        }
        return isSet;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        statusBinding.setLifecycleOwner(lifecycleOwner);
        itemBinding.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the registration slot. Slots 0, 2, 4 and 5 are registered in this class for
     * the selection mode, the selected list, selectedFlag and unreadCount; slots 1 and 3 are
     * handled as the two included bindings. Returning true makes the base class schedule a rebind.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelIsSelectionModeEnabled((ObservableBoolean) object, fieldId);
            }
            case 1: {
                return onChangeStatusBinding((MessageItemBinding) object, fieldId);
            }
            case 2: {
                return onChangeViewModelSelectedList((ObservableArrayList) object, fieldId);
            }
            case 3: {
                return onChangeItemBinding((MgmMessageViewBinding) object, fieldId);
            }
            case 4: {
                return onChangeSelectedFlag((ObservableInt) object, fieldId);
            }
            case 5: {
                return onChangeUnreadCount((ObservableInt) object, fieldId);
            }
        }
        return false;
    }

    /**
     * Each handler reacts only to fieldId 0, a whole-object change, by ORing its slot's dirty bit;
     * any other field id returns false and causes no rebind.
     */
    private boolean onChangeStatusBinding(MessageItemBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelIsSelectionModeEnabled(ObservableBoolean observableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeUnreadCount(ObservableInt observableInt, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 32L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemBinding(MgmMessageViewBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelSelectedList(ObservableArrayList observableArray, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSelectedFlag(ObservableInt observableInt, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    static {
        // The two named layouts are included inside the slot 2 view and bound into slots 4 and 5;
        // the int array gives their layout resource ids.
        sIncludes.setIncludes(2, new String[]{"mgm_message_receive_container_view", "mgm_message_receive_delete_container_view"}, new int[]{4, 5}, new int[]{2131558857, 2131558858});
    }
}
