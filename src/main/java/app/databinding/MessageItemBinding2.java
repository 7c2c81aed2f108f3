/*
 * Binds one message row from three inputs, a cluster type, a message and a view model, deciding
 * the avatar's visibility, the selection check box's background, the row's listeners and the
 * message given to the included send-state binding. Each setter stores its value, ORs a bit into
 * mDirtyFlags under the lock and requests a rebind; executeBindings later takes and clears those
 * bits and updates only views whose inputs changed. While binding it watches the view model's
 * selection-mode flag and selected list, so toggling either marks the row dirty again. The
 * position callbacks forward long clicks and delivery clicks to the view model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import app.ui.listeners.ClickListener;
import app.ui.listeners.LongClickListener;
import app.ui.listeners.PositionClickListener;
import app.ui.listeners.PositionLongClickListener;

public final class MessageItemBinding2 extends MessageItemBaseBinding implements PositionLongClickListener, PositionClickListener {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // Slot 4, the status layout, holds the include; its binding goes in slot 5, which the
        // constructor casts to MessageSendStateBaseBinding and hands to the parent as status.
        sIncludes.setIncludes(4, 
            new String[] {"mgm_message_send_state"},
            new int[] {5},
            new int[] {2131558862});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363600, 6);
        sViewsWithIds.put(2131363603, 7);
        sViewsWithIds.put(2131363609, 8);
        sViewsWithIds.put(2131363557, 9);
        sViewsWithIds.put(2131363605, 10);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView2;
    // listeners
    public final LongClickListener mCallback10;
    public final ClickListener mCallback11;

    public MessageItemBinding2(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private MessageItemBinding2(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root, (AppCompatCheckBox) bindings[1], (AppCompatImageView) bindings[3],
                (MessageSendStateBaseBinding) bindings[5], (LinearLayout) bindings[4]);
        // these views have no fields; the casts only check their types
        CustomFontTextView dividerText = (CustomFontTextView) bindings[9];
        LinearLayout messageFrame = (LinearLayout) bindings[6];
        LinearLayout optionLayout = (LinearLayout) bindings[7];
        BezelImageView statusImage = (BezelImageView) bindings[10];
        CustomFontTextView readByText = (CustomFontTextView) bindings[8];
        this.selectionCheckBox.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        // Slot 2 is a tagged view with no id of its own; it is the view that later gets the
        // long-click listener.
        this.mboundView2 = (RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.avatarView.setTag(null);
        setContainedBinding(this.status);
        this.statusLayout.setTag(null);
        setRootTag(root);
        // Both listener objects are made once per binding and receive this binding, which
        // implements the matching position callbacks; they are attached to views only in
        // executeBindings, on a full invalidation.
        mCallback10 = new LongClickListener(this, 1);
        mCallback11 = new ClickListener(2, 0, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Only bit 0x40 is set, yet every mask in executeBindings (0x48, 0x75, 0x40, 0x50)
                // includes it, so one full pass recomputes every view.
                mDirtyFlags = 0x40L;
        }
        status.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (status.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false so the caller learns this layout has no such variable.
        if (21 == variableId) {
            setClusterType((MessagePagedAdapter.ClusterType) variable);
        }
        else if (62 == variableId) {
            setMessage((STWMGMMessage) variable);
        }
        else if (84 == variableId) {
            setViewModel((MessageActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        status.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final void setClusterType(@Nullable MessagePagedAdapter.ClusterType ClusterType) {
        this.mClusterType = ClusterType;
        // The bit is ORed under the same lock executeBindings uses to take the bits, so a change
        // arriving mid-pass is kept for the next pass; notifyPropertyChanged(21) then informs
        // property-change listeners on this binding.
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public final void setMessage(@Nullable STWMGMMessage Message) {
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }
    @Override
    public final void setViewModel(@Nullable MessageActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(84);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0 and 2 are the selection-mode flag and the selected list registered by
        // updateRegistration in executeBindings; id 1 goes to onChangeStatus. Only field id 0, a
        // change to the whole object, sets a bit, and returning true makes the library schedule a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeSelection((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeStatus((MessageSendStateBaseBinding) object, fieldId);
            case 2 :
                return onChangeSelectedList((ObservableArrayList<?>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSelection(ObservableBoolean selection, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatus(MessageSendStateBaseBinding status, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSelectedList(ObservableArrayList<?> selectedList, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking and clearing the bits in one locked step means a setter running during this
            // pass sets fresh bits that drive the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MessagePagedAdapter.ClusterType clusterType = mClusterType;
        STWMGMMessage message = mMessage;
        MessageActivityViewModel viewModel = mViewModel;
        // 0x48 means the cluster type changed or everything was invalidated.
        long clusterTypeDirty = dirtyFlags & 0x48L;
        int avatarVisibility = View.VISIBLE;
        boolean notClustered;
        if (clusterTypeDirty != 0L) {
            notClustered = clusterType == MessagePagedAdapter.ClusterType.NOT_CLUSTERED;
            if (clusterTypeDirty != 0L) {
                if (notClustered) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
        }
        else {
            notClustered = false;
        }
        // 0x75 covers the view model, the message, the selected list, the selection-mode flag and
        // full invalidation, every input of the check box background.
        long selectionDirty = dirtyFlags & 0x75L;
        boolean selectionModeEnabled;
        if (selectionDirty != 0L) {
            ObservableBoolean selectionMode;
            if (viewModel != null) {
                selectionMode = viewModel.isSelectionModeEnabled();
            }
            else {
                selectionMode = null;
            }
            // Slot 0 now watches the current view model's flag and drops any flag watched before;
            // with no view model it watches nothing. A later change to the flag reaches
            // onChangeSelection.
            updateRegistration(0, selectionMode);
            if (selectionMode != null) {
                selectionModeEnabled = selectionMode.get();
            }
            else {
                selectionModeEnabled = false;
            }
            if (selectionDirty != 0L) {
                if (selectionModeEnabled) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }
        else {
            selectionModeEnabled = false;
        }
        // Avatar rule, traced: NOT_CLUSTERED sets showAvatar true further down;
        // CLUSTERED_WITH_PREVIOUS sets bit 0x800 and passes this test, so showAvatar is true; any
        // other value, null included, leaves it false and the avatar becomes INVISIBLE, keeping
        // its space in the row.
        boolean showAvatar = (dirtyFlags & 0x800L) != 0L && clusterType == MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS;
        boolean selected;
        // The selected list is read and watched in slot 2 only when selection mode is on, bit
        // 0x400; contains matches the current message by equals.
        if ((dirtyFlags & 0x400L) != 0L) {
            ObservableArrayList selectedList = viewModel != null ? viewModel.getSelectedList() : null;
            updateRegistration(2, selectedList);
            if (selectedList != null) {
                selected = selectedList.contains(message);
            }
            else {
                selected = false;
            }
        }
        else {
            selected = false;
        }
        // a message only shows as selected while selection mode is on
        if ((dirtyFlags & 0x75L) == 0L || !selectionModeEnabled) {
            selected = false;
        }
        long visibilityDirty = dirtyFlags & 0x48L;
        if (visibilityDirty != 0L) {
            if (notClustered) {
                showAvatar = true;
            }
            if (visibilityDirty != 0L) {
                dirtyFlags |= showAvatar ? 0x100L : 0x80L;
            }
            if (!showAvatar) {
                avatarVisibility = View.INVISIBLE;
            }
        }

        // Runs whenever any 0x75 input changed; the helper gets both the selection state and the
        // message.
        if ((dirtyFlags & 0x75L) != 0L) {
            MgmMessageBindingUtilKt.setBackground(this.selectionCheckBox, selected, message);
        }
        // Bit 0x40 comes only from invalidateAll, so the listeners are attached once per full
        // invalidation, not on every message change.
        if ((dirtyFlags & 0x40L) != 0L) {
            this.mboundView2.setOnLongClickListener(mCallback10);
            this.status.getRoot().setOnClickListener(mCallback11);
        }
        if ((dirtyFlags & 0x48L) != 0L) {
            this.avatarView.setVisibility(avatarVisibility);
        }
        // The included binding gets the message on a full pass or when the message changes, bits
        // 0x40 or 0x10.
        if ((dirtyFlags & 0x50L) != 0L) {
                this.status.setMessage(message);
        }
        // Runs the included binding's pending work now, in the same pass as this row.
        executeBindingsOn(status);
    }
    // callback impls
    @Override
    public final boolean onItemLongClick(int sourceId) {
        // sourceId is not read; with no view model the long click returns false.
        STWMGMMessage mMessage = this.mMessage;
        MessageActivityViewModel mViewModel = this.mViewModel;
        return mViewModel != null ? mViewModel.onItemLongClicked(getRoot().getContext(), mMessage) : false;
    }
    @Override
    public final void onItemClick(int sourceId) {
        STWMGMMessage mMessage = this.mMessage;
        MessageActivityViewModel mViewModel = this.mViewModel;
        if (mViewModel != null) {
            mViewModel.onDeliveryClicked(getRoot().getContext(), mMessage);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isSelectionModeEnabled()
        flag 1 (0x2L): status
        flag 2 (0x4L): viewModel.getSelectedList()
        flag 3 (0x8L): clusterType
        flag 4 (0x10L): message
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
        flags 7 to 12 (0x80L to 0x1000L): branches of the computed conditions
    flag mapping end*/
}
