/*
 * Binds one MGM message item. Setters and observable callbacks record dirty bits, and
 * executeBindings turns them into checkbox, cluster icon, margin, body text and stub updates. The
 * layout includes a send-state child binding (bottomBinding) and a ViewStub whose inflated binding
 * receives message values by variable id; both are invalidated, checked and executed together with
 * this binding. View model observables (selection mode, selected list, search content) are
 * re-registered during executeBindings, while the two counts are registered in their setters.
 * Clicks and long clicks come back through onItemClick and onItemLongClick to the view model.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.LifecycleOwner;

import app.ui.listeners.ClickListener;
import app.ui.listeners.LongClickListener;
import app.ui.listeners.PositionClickListener;
import app.ui.listeners.PositionLongClickListener;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.util.MgmMessageAdapterBindingUtilKt;
import com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class MgmMessageBinding extends MessageItemBinding3 implements PositionLongClickListener, PositionClickListener {

    /**
     * Declares that slot 5 of the mapped array contains an included mgm_message_send_state layout
     * whose binding goes into slot 8.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids of views without binding expressions to array slots; slot 6 is wrapped as the
     * ViewStub proxy and slot 9 is passed to the superclass.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Long click listener with source id 2, attached to timeText in executeBindings.
     */
    public final LongClickListener mCallback17;
    /**
     * Click listener attached to the root of bottomBinding; onItemClick handles it without looking
     * at the source id.
     */
    public final ClickListener mCallback14;
    /**
     * Long click listener with source id 1, attached to container.
     */
    public final LongClickListener mCallback16;
    /**
     * Taken from slot 3 and used to receive mCallback16.
     */
    public final RelativeLayout container;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(5,
            new String[] {"mgm_message_send_state"},
            new int[] {8},
            new int[] {R.layout.mgm_message_send_state});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.containerSenderAvatar, 6);
        sViewsWithIds.put(R.id.messageContent, 9);
        sViewsWithIds.put(R.id.messageSentTime, 10);
        sViewsWithIds.put(R.id.messageStatus, 11);
    }
    /**
     * Bits 0x1 to 0x20 follow local observable slots 0 to 5 (selection mode, bottomBinding,
     * selected list, selected count, search content, unread count). Bits 0x40 to 0x200 follow the
     * position, message, cluster type and view model setters, and 0x400 is the full refresh from
     * invalidateAll. Higher bits are only set on a local copy inside executeBindings to remember
     * which branch was taken.
     */
    public long mDirtyFlags = -1L;

    public MgmMessageBinding(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private MgmMessageBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root
            , new ViewStubProxy((ViewStub) bindings[6])
            , (AppCompatCheckBox) bindings[1]
            , (AppCompatImageView) bindings[4]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[9]
            , (MessageSendStateBaseBinding) bindings[8]
            , (CustomFontTextView) bindings[7]
            , (LinearLayout) bindings[5]
        );
        // Lets the stub proxy attach the binding of its layout to this binding once the stub
        // inflates.
        this.stub.setContainingBinding(this);
        // setTag(null) clears the tags mapBindings used to locate each bound view.
        this.checkBox.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.container = (RelativeLayout) bindings[3];
        this.container.setTag(null);
        this.clusterIcon.setTag(null);
        this.leftContainer.setTag(null);
        // Registers the included send-state binding as a child of this one, so it rebinds as part
        // of this binding.
        setContainedBinding(this.bottomBinding);
        this.timeText.setTag(null);
        this.bottomContainer.setTag(null);
        setRootTag(root);
        // listeners
        mCallback17 = new LongClickListener(this, 2);
        mCallback16 = new LongClickListener(this, 1);
        mCallback14 = new ClickListener(3, 0, this);
        // Runs last, so the first executeBindings has bit 0x400 and sets every view, listener and
        // stub value.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x400 is part of each mask built from setter and observable bits, so a full
                // refresh reaches every branch those masks guard.
                mDirtyFlags = 0x400L;
        }
        // The child is refreshed too, and hasPendingBindings also asks it, so the two stay in
        // step.
        bottomBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (bottomBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Each accepted id calls its matching setter; an unknown id returns false and changes
        // nothing.
        if (10 == variableId) {
            setPosition((Integer) variable);
        }
        else if (79 == variableId) {
            setSelectedCount((ObservableInt) variable);
        }
        else if (62 == variableId) {
            setMessage((STWMGMMessage) variable);
        }
        else if (21 == variableId) {
            setClusterType((MessagePagedAdapter.ClusterType) variable);
        }
        else if (84 == variableId) {
            setViewModel((MessageActivityViewModel) variable);
        }
        else if (78 == variableId) {
            setUnreadCount((ObservableInt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setPosition(Integer Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public final void setSelectedCount(ObservableInt SelectedCount) {
        // Swaps the ObservableInt watched in local slot 3, so a later change of its value sets 0x8
        // through onChangeSelectedCount.
        updateRegistration(3, SelectedCount);
        this.mSelectedCount = SelectedCount;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(79);
        super.requestRebind();
    }
    @Override
    public final void setMessage(STWMGMMessage Message) {
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }
    @Override
    public final void setClusterType(MessagePagedAdapter.ClusterType ClusterType) {
        this.mClusterType = ClusterType;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public final void setViewModel(MessageActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(84);
        super.requestRebind();
    }
    @Override
    public final void setUnreadCount(ObservableInt UnreadCount) {
        // Watched in local slot 5; a later change of its value sets 0x20 through
        // onChangeUnreadCount.
        updateRegistration(5, UnreadCount);
        this.mUnreadCount = UnreadCount;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(78);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Called by the data binding runtime when an observed object changes; localFieldId is the
        // slot given to updateRegistration, and returning true asks for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeIsSelectionMode((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeBottomBinding((MessageSendStateBaseBinding) object, fieldId);
            case 2 :
                return onChangeSelectedList((ObservableArrayList) object, fieldId);
            case 3 :
                return onChangeSelectedCount((ObservableInt) object, fieldId);
            case 4 :
                return onChangeSearchContent((ObservableField) object, fieldId);
            case 5 :
                return onChangeUnreadCount((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsSelectionMode(ObservableBoolean IsSelectionMode, int fieldId) {
        // fieldId 0 is the whole-object change an observable reports; other ids are ignored and
        // return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomBinding(MessageSendStateBaseBinding BottomBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSelectedList(ObservableArrayList SelectedList, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSelectedCount(ObservableInt SelectedCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSearchContent(ObservableField SearchContent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUnreadCount(ObservableInt UnreadCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Forwarded so the included send-state binding observes the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        bottomBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Flags are copied and cleared under the lock, so changes made while binding set new bits
        // for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Integer position = mPosition;
        ObservableInt selectedCount = mSelectedCount;
        STWMGMMessage message = mMessage;
        MessagePagedAdapter.ClusterType clusterType = mClusterType;
        MessageActivityViewModel viewModel = mViewModel;
        ObservableInt unreadCount = mUnreadCount;

        // 0x4c0 covers full refresh, message and position; positionIsZero then selects bit
        // 0x100000 or 0x80000, and only 0x80000 leads to reading the attachment below.
        long positionFlags = dirtyFlags & 0x4c0L;
        boolean showClusterIcon = true;
        boolean positionIsZero;
        if (positionFlags != 0L) {
            positionIsZero = ViewDataBinding.safeUnbox(position) == 0;
            if (positionFlags != 0L) {
                if (positionIsZero) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
        } else {
            positionIsZero = false;
        }
        // Read only when the count or a full refresh is dirty and the ObservableInt exists;
        // otherwise 0.
        int selectedCountValue = (dirtyFlags & 0x408L) != 0L && selectedCount != null ? selectedCount.get() : 0;

        boolean isEmergency;
        boolean isSelectionMode;
        int checkBoxVisibility;
        Integer messageBoxType;
        String searchContent;
        STWBaseAttachment messageAttachment;
        // 0x695 is the union of the message, selection and search masks tested inside; when none
        // of them is dirty, every value here keeps its default.
        if ((dirtyFlags & 0x695L) != 0L) {
            long messageFlags = dirtyFlags & 0x480L;
            if (messageFlags != 0L) {
                int messageType;
                if (message != null) {
                    messageBoxType = message.getBoxType();
                    messageAttachment = message.getAttachment();
                    messageType = message.getMessageType();
                } else {
                    messageType = 0;
                    messageBoxType = null;
                    messageAttachment = null;
                }
                // message type 3 is handled as an emergency message
                isEmergency = messageType == 3;
                // An emergency message records 0x404000, which later permits the cast to
                // STWEmergencyMgmMessage; any other type records 0x202000.
                if (messageFlags != 0L) {
                    if (isEmergency) {
                        dirtyFlags |= 0x404000L;
                    } else {
                        dirtyFlags |= 0x202000L;
                    }
                }
            } else {
                isEmergency = false;
                messageBoxType = null;
                messageAttachment = null;
            }
            if ((dirtyFlags & 0x685L) != 0L) {
                ObservableBoolean viewModelIsSelectionMode = null;
                if (viewModel != null) {
                    viewModelIsSelectionMode = viewModel.isSelectionModeEnabled();
                }
                // Re-registers the view model's selection mode flag in slot 0, so a new view model
                // swaps which observable is watched, and a null one stops the watch.
                updateRegistration(0, viewModelIsSelectionMode);
                if (viewModelIsSelectionMode != null) {
                    isSelectionMode = viewModelIsSelectionMode.get();
                } else {
                    isSelectionMode = false;
                }
                if ((dirtyFlags & 0x601L) != 0L) {
                    dirtyFlags |= isSelectionMode ? 0x10000L : 0x8000L;
                }
                if ((dirtyFlags & 0x685L) != 0L) {
                    if (isSelectionMode) {
                        // 0x40000 is set only in selection mode, and only then is the selected
                        // list fetched and checked below.
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                // The condition binds as (mask && !isSelectionMode): the checkbox is INVISIBLE
                // outside selection mode and VISIBLE in it.
                checkBoxVisibility = (dirtyFlags & 0x601L) != 0L && !isSelectionMode ? View.INVISIBLE : View.VISIBLE;
            } else {
                isSelectionMode = false;
                checkBoxVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x690L) != 0L) {
                ObservableField<String> viewModelSearchContent = null;
                if (viewModel != null) {
                    viewModelSearchContent = viewModel.getMSearchContent();
                }
                // Slot 4 now watches the view model's search content, so a new value sets 0x10 and
                // re-runs setBody.
                updateRegistration(4, viewModelSearchContent);
                if (viewModelSearchContent != null) {
                    searchContent = viewModelSearchContent.get();
                } else {
                    searchContent = null;
                }
            } else {
                searchContent = null;
            }
        } else {
            searchContent = null;
            messageBoxType = null;
            isSelectionMode = false;
            isEmergency = false;
            checkBoxVisibility = View.VISIBLE;
            messageAttachment = null;
        }

        long clusterFlags = dirtyFlags & 0x500L;
        boolean notClustered;
        if (clusterFlags != 0L) {
            notClustered = clusterType == MessagePagedAdapter.ClusterType.NOT_CLUSTERED;
            if (clusterFlags != 0L) {
                if (notClustered) {
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
            }
        } else {
            notClustered = false;
        }
        // Same rule as the selected count: read only when 0x20 or 0x400 is dirty and the
        // ObservableInt is set, otherwise 0.
        int unreadCountValue = (dirtyFlags & 0x420L) != 0L && unreadCount != null ? unreadCount.get() : 0;
        // Computed only when 0x2000000 was recorded, which happens when the cluster type is not
        // NOT_CLUSTERED.
        boolean clusteredWithPrevious = (dirtyFlags & 0x2000000L) != 0L
                && clusterType == MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS;

        long selectedListFlags = dirtyFlags & 0x40000L;
        ObservableArrayList<STWBaseMessage> viewModelSelectedList = null;
        // The list is fetched and registered in slot 2 only while selection mode is on; otherwise
        // this step is skipped.
        if (selectedListFlags != 0L) {
            if (viewModel != null) {
                viewModelSelectedList = viewModel.getSelectedList();
            }
            updateRegistration(2, viewModelSelectedList);
        }

        Integer messageEmergencySubType;
        Integer messageEmergencyLevel;
        boolean stubHidden;
        boolean selectedListContainsMessage;
        if ((dirtyFlags & 0x4c4000L) != 0L) {
            if ((dirtyFlags & 0x404000L) != 0L) {
                // The cast runs only on the 0x404000 path, which the message branch records when
                // the message type is 3.
                STWEmergencyMgmMessage emergencyMessage = null;
                if (message != null) {
                    emergencyMessage = (STWEmergencyMgmMessage) message;
                }
                messageEmergencySubType = (dirtyFlags & 0x400000L) != 0L && emergencyMessage != null
                        ? emergencyMessage.getEmergencySubType() : null;
                messageEmergencyLevel = (dirtyFlags & 0x4000L) != 0L && emergencyMessage != null
                        ? emergencyMessage.getEmergencyLevel() : null;
            } else {
                messageEmergencyLevel = null;
                messageEmergencySubType = null;
            }
            if ((dirtyFlags & 0x80000L) != 0L) {
                if (message != null) {
                    messageAttachment = message.getAttachment();
                }
                // Reached only for a non-zero position; a message without an attachment hides the
                // stub.
                stubHidden = messageAttachment == null;
            } else {
                stubHidden = false;
            }
            if (selectedListFlags != 0L && viewModelSelectedList != null) {
                // contains compares the bound message against the list entries; without selection
                // mode this stays false.
                selectedListContainsMessage = viewModelSelectedList.contains(message);
            } else {
                selectedListContainsMessage = false;
            }
        } else {
            messageEmergencyLevel = null;
            selectedListContainsMessage = false;
            messageEmergencySubType = null;
            stubHidden = false;
        }

        Integer emergencyLevelValue;
        Integer emergencySubTypeValue;
        if ((dirtyFlags & 0x480L) != 0L) {
            // Non-emergency messages send 0 for level and subtype; emergency ones unbox the values
            // read above.
            emergencyLevelValue = isEmergency ? messageEmergencyLevel.intValue() : 0;
            emergencySubTypeValue = isEmergency ? messageEmergencySubType.intValue() : 0;
        } else {
            emergencyLevelValue = null;
            emergencySubTypeValue = null;
        }
        // A message counts as selected only when selection mode is on and the list contains it.
        boolean isSelected = (dirtyFlags & 0x685L) != 0L && isSelectionMode && selectedListContainsMessage;

        long stubFlags = dirtyFlags & 0x4c0L;
        int stubVisibility;
        if (stubFlags != 0L) {
            // no layout to inflate also hides the stub
            if (positionIsZero) {
                stubHidden = true;
            }
            if (stubFlags != 0L) {
                dirtyFlags |= stubHidden ? 0x1000000L : 0x800000L;
            }
            // Worked case: position 0 gives GONE; a non-zero position gives GONE without an
            // attachment and VISIBLE with one.
            stubVisibility = stubHidden ? View.GONE : View.VISIBLE;
        } else {
            stubVisibility = View.VISIBLE;
        }

        long clusterIconFlags = dirtyFlags & 0x500L;
        int clusterIconVisibility;
        if (clusterIconFlags != 0L) {
            // showClusterIcon starts true, so NOT_CLUSTERED and CLUSTERED_WITH_PREVIOUS show the
            // icon, and any other type makes it INVISIBLE while keeping its space.
            if (!notClustered) {
                showClusterIcon = clusteredWithPrevious;
            }
            if (clusterIconFlags != 0L) {
                dirtyFlags |= showClusterIcon ? 0x1000L : 0x800L;
            }
            clusterIconVisibility = showClusterIcon ? View.VISIBLE : View.INVISIBLE;
        } else {
            clusterIconVisibility = View.VISIBLE;
        }

        // A ViewStub is replaced by its inflated layout, so its layout resource and visibility are
        // only set while isInflated is false; position supplies the layout resource.
        if ((dirtyFlags & 0x440L) != 0L && !stub.isInflated()) {
            stub.getViewStub().setLayoutResource(ViewDataBinding.safeUnbox(position));
        }
        if ((dirtyFlags & 0x4c0L) != 0L && !stub.isInflated()) {
            stub.getViewStub().setVisibility(stubVisibility);
        }
        // Message-derived values reach the stub binding only after inflation, each under its
        // variable id; bottomBinding gets the message on every message change or full refresh.
        if ((dirtyFlags & 0x480L) != 0L) {
            if (stub.isInflated()) {
                stub.getBinding().setVariable(9, messageAttachment);
            }
            if (stub.isInflated()) {
                stub.getBinding().setVariable(14, messageBoxType);
            }
            if (stub.isInflated()) {
                stub.getBinding().setVariable(37, emergencyLevelValue);
            }
            if (stub.isInflated()) {
                stub.getBinding().setVariable(38, emergencySubTypeValue);
            }
            if (stub.isInflated()) {
                stub.getBinding().setVariable(55, message);
            }
            bottomBinding.setMessage(message);
        }
        if ((dirtyFlags & 0x600L) != 0L && stub.isInflated()) {
            stub.getBinding().setVariable(84, viewModel);
        }
        if ((dirtyFlags & 0x408L) != 0L && stub.isInflated()) {
            stub.getBinding().setVariable(79, selectedCountValue);
        }
        if ((dirtyFlags & 0x420L) != 0L && stub.isInflated()) {
            stub.getBinding().setVariable(78, unreadCountValue);
        }
        if ((dirtyFlags & 0x601L) != 0L) {
            this.checkBox.setVisibility(checkBoxVisibility);
        }
        if ((dirtyFlags & 0x685L) != 0L) {
            // setBackground receives the selected state and message whenever selection mode, the
            // selected list, the message, the view model or a full refresh is dirty.
            MgmMessageBindingUtilKt.setBackground(this.checkBox, isSelected, message);
        }
        // Listeners are set only on a full refresh, since the listener objects never change after
        // construction.
        if ((dirtyFlags & 0x400L) != 0L) {
            this.container.setOnLongClickListener(mCallback16);
            this.bottomBinding.getRoot().setOnClickListener(mCallback14);
            this.timeText.setOnLongClickListener(mCallback17);
        }
        if ((dirtyFlags & 0x500L) != 0L) {
            this.clusterIcon.setVisibility(clusterIconVisibility);
            // The left container margin depends on the cluster type, so it updates together with
            // the icon under 0x500.
            MgmMessageAdapterBindingUtilKt.setContainerMargin(this.leftContainer, clusterType);
        }
        if ((dirtyFlags & 0x690L) != 0L) {
            MgmMessageBindingUtilKt.setBody(this.timeText, message, viewModel, searchContent);
        }
        // Children run after this binding has pushed their values, so the new message and counts
        // reach their views in the same pass; the stub has a binding only after inflation.
        ViewDataBinding.executeBindingsOn(bottomBinding);
        if (stub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(stub.getBinding());
        }
    }

    @Override
    public final boolean onItemLongClick(int sourceId) {

        // Both long click sources, container and timeText, ask the view model with the current
        // message; without a view model the click is not consumed.
        switch(sourceId) {
            case 2: {

                STWMGMMessage message = mMessage;
                MessageActivityViewModel viewModel = mViewModel;


                boolean result = false;
                if (viewModel != null) {
                    result = viewModel.onItemLongClicked(getRoot().getContext(), message);
                }

                return result;
            }
            case 1: {

                STWMGMMessage message = mMessage;
                MessageActivityViewModel viewModel = mViewModel;


                boolean result = false;
                if (viewModel != null) {
                    result = viewModel.onItemLongClicked(getRoot().getContext(), message);
                }

                return result;
            }
            default: {
            }
        }
        // Unknown source ids report the long click as not handled.
        return false;
    }
    /**
     * Only mCallback14 leads here, so sourceId is ignored and the current message goes to
     * onDeliveryClicked.
     */
    @Override
    public final void onItemClick(int sourceId) {

        STWMGMMessage message = mMessage;
        MessageActivityViewModel viewModel = mViewModel;


        if (viewModel != null) {
            viewModel.onDeliveryClicked(getRoot().getContext(), message);
        }
    }
}
