/*
 * Binds one message row to a message, its view model and display settings, and routes the row's
 * clicks to the view model. Each setter stores its value, sets its own bit in mDirtyFlags and
 * requests a rebind. executeBindings then snapshots and clears the flags, recomputes only the
 * values whose input bits are set, and pushes them into the views, the attachment stub's inner
 * binding and the included status row before running both child bindings. The view model's
 * search-content field is observed at local field 0, and its changes come back through
 * onFieldChange.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.util.MgmMessageAdapterBindingUtilKt;
import com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import app.ui.listeners.PositionClickListener;
import app.ui.listeners.PositionLongClickListener;

public final class MgmMessageItemBinding extends MessageItemBinding implements PositionClickListener, PositionLongClickListener {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    /**
     * Input bits: 0x1 search text, 0x2 status row, 0x4 attachment layout, 0x8 security code, 0x10
     * conversation type, 0x20 message, 0x40 cluster type, 0x80 view model, 0x100 unread count,
     * 0x200 full rebind; bits from 0x400 up record branch results inside executeBindings. The -1
     * start value is replaced by invalidateAll at the end of the constructor.
     */
    public long mDirtyFlags = -1L;
    // views
    public final LinearLayout mboundView0;
    // OnClickListener
    public final app.ui.listeners.ClickListener mCallback3;
    // OnLongClickListener
    public final app.ui.listeners.LongClickListener mCallback1;
    /**
     * Long clicks share onItemLongClick, where id 1 is the row root and id 2 the body text; click
     * id 3 goes to onItemClick.
     */
    public final app.ui.listeners.LongClickListener mCallback2;

    public MgmMessageItemBinding(DataBindingComponent bindingComponent, View[] roots) {
        // Maps twelve slots across all roots using the include table and the id table below; slot
        // 10 receives the status row's binding, not a view.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 12, sIncludes, sViewsWithIds));
    }

    private final MessageStatusBinding mboundView10;

    private MgmMessageItemBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The slot order must match the base constructor's parameters; slots 0 and 9 are kept out
        // of it and only tagged or given listeners here.
        super(bindingComponent, roots[0], new ViewStubProxy((ViewStub) bindings[6]), (AppCompatImageView) bindings[4],
                (LinearLayout) bindings[5], (LinearLayout) bindings[11], (AppCompatImageButton) bindings[8],
                (CustomFontTextView) bindings[3], (CustomFontTextView) bindings[2], (LinearLayout) bindings[1],
                (MessageStatusBinding) bindings[10], (CustomFontTextView) bindings[7]);
        // The included status row is this binding's own (unnamed include, slot 10).
        mboundView10 = (MessageStatusBinding) bindings[10];
        // Must happen before inflation, because the stub builds its inner binding through this
        // containing binding.
        attachmentStub.setContainingBinding(this);
        mboundView0 = (LinearLayout) bindings[0];
        // Clears the binding tags left in the layout on each mapped view.
        mboundView0.setTag(null);
        ((AppCompatImageView) bindings[9]).setTag(null);
        background.setTag(null);
        contentLayout.setTag(null);
        acknowledgeButton.setTag(null);
        guestText.setTag(null);
        senderNameText.setTag(null);
        containerLayout.setTag(null);
        // Makes this binding the include's container, so the status row's rebind requests are
        // routed through this binding.
        setContainedBinding(mboundView10);
        bodyText.setTag(null);
        // Every root view is tagged with this binding.
        setRootTag(roots);
        mCallback3 = new app.ui.listeners.ClickListener(3, 0, this);
        mCallback1 = new app.ui.listeners.LongClickListener(this, 1);
        mCallback2 = new app.ui.listeners.LongClickListener(this, 2);
        // Comes after the callbacks exist, because the full rebind it schedules (bit 0x200)
        // attaches them to the views.
        invalidateAll();
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        // The include sits at slot 5 and its binding goes to slot 10, resolved from the given
        // layout id.
        sIncludes.setIncludes(5, new String[] {"mgm_message_receive_state"}, new int[] {10}, new int[] {2131558859});
        sViewsWithIds = new SparseIntArray();
        // These two views are found by id; slot 6 holds the ViewStub that backs the attachment.
        sViewsWithIds.put(2131362187, 6);
        sViewsWithIds.put(2131363582, 11);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock, so a setter called during the pass sets fresh
            // bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Integer attachmentLayout = mAttachmentLayout;
        Integer securityCode = mSecurityCode;
        Integer conversationType = mConversationType;
        STWMGMMessage message = mMessage;
        MessagePagedAdapter.ClusterType clusterType = mClusterType;
        MessageActivityViewModel viewModel = mViewModel;
        Integer unreadCount = mUnreadCount;
        boolean noAttachmentLayout = false;
        boolean notClustered = false;
        int conversationTypeValue = 0;
        boolean isEmergency = false;
        Integer boxType = null;
        STWBaseAttachment attachment = null;
        STWSingleContact sender = null;
        String searchContent = null;
        boolean clusteredWithPrevious = false;
        Integer emergencySubType = null;
        Integer emergencyLevel = null;
        boolean attachmentMissing = false;
        Integer emergencyLevelValue = null;
        Integer emergencySubTypeValue = null;
        int stubVisibility = 0;
        int backgroundVisibility = 0;

        // Mask 0x224 covers attachment layout, message or full rebind. A layout of 0 (null unboxes
        // to 0) sets branch bit 0x8000 and any other value sets 0x4000, which later decides
        // whether the attachment is read.
        if ((dirtyFlags & 0x224L) != 0) {
            noAttachmentLayout = ViewDataBinding.safeUnbox(attachmentLayout) == 0;
            if (noAttachmentLayout) {
                dirtyFlags |= 0x8000L;
            } else {
                dirtyFlags |= 0x4000L;
            }
        }
        // Mask 0x270 covers message, cluster type and conversation type, all three of which the
        // sender name and guest label read.
        if ((dirtyFlags & 0x270L) != 0) {
            conversationTypeValue = ViewDataBinding.safeUnbox(conversationType);
            if ((dirtyFlags & 0x240L) != 0) {
                // Only a type other than NOT_CLUSTERED sets 0x100000, the bit that computes
                // clusteredWithPrevious below.
                notClustered = clusterType == MessagePagedAdapter.ClusterType.NOT_CLUSTERED;
                if (notClustered) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
        }
        if ((dirtyFlags & 0x2f1L) != 0) {
            if ((dirtyFlags & 0x220L) != 0) {
                int messageType = 0;
                // A null message leaves boxType, attachment and sender null and messageType 0, so
                // the row is treated as non-emergency.
                if (message != null) {
                    boxType = message.getBoxType();
                    attachment = message.getAttachment();
                    messageType = message.getMessageType();
                }
                // message type 3 carries emergency data
                isEmergency = messageType == 3;
                if (isEmergency) {
                    // Both emergency bits (0x20000 and 0x2000) are set so level and subtype are
                    // read; the other case sets 0x10000 and 0x1000 instead.
                    dirtyFlags |= 0x22000L;
                } else {
                    dirtyFlags |= 0x11000L;
                }
            }
            if ((dirtyFlags & 0x270L) != 0 && message != null) {
                sender = message.getSender();
            }
        }
        if ((dirtyFlags & 0x2a1L) != 0) {
            // Registering again at local field 0 on each pass follows the field of the current
            // view model; a null view model leaves nothing registered.
            ObservableField<String> viewModelSearchContent = null;
            if (viewModel != null) {
                viewModelSearchContent = viewModel.getMSearchContent();
            }
            updateRegistration(0, viewModelSearchContent);
            if (viewModelSearchContent != null) {
                searchContent = viewModelSearchContent.get();
            }
        }
        // Reached only when the cluster type changed in this pass and is not NOT_CLUSTERED.
        if ((dirtyFlags & 0x100000L) != 0) {
            clusteredWithPrevious = clusterType == MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS;
        }
        if ((dirtyFlags & 0x26000L) != 0) {
            if ((dirtyFlags & 0x22000L) != 0) {
                STWEmergencyMgmMessage emergencyMessage = null;
                if (message != null) {
                    // Bit 0x22000 comes from messageType 3 above, and the message is then cast to
                    // the emergency subclass.
                    emergencyMessage = (STWEmergencyMgmMessage) message;
                }
                emergencySubType = (dirtyFlags & 0x20000L) != 0 && emergencyMessage != null ? emergencyMessage.getEmergencySubType() : null;
                emergencyLevel = (dirtyFlags & 0x2000L) != 0 && emergencyMessage != null ? emergencyMessage.getEmergencyLevel() : null;
            }
            // With a nonzero attachment layout, the attachment decides stub visibility: a null
            // attachment hides the stub.
            if ((dirtyFlags & 0x4000L) != 0) {
                if (message != null) {
                    attachment = message.getAttachment();
                }
                attachmentMissing = attachment == null;
            }
        }
        if ((dirtyFlags & 0x220L) != 0) {
            // Non-emergency rows pass 0 for both level and subtype to the attachment binding.
            emergencyLevelValue = isEmergency ? emergencyLevel.intValue() : 0;
            emergencySubTypeValue = isEmergency ? emergencySubType.intValue() : 0;
        }
        if ((dirtyFlags & 0x224L) != 0) {
            // Example: attachment layout 0 forces attachmentMissing even when the message has an
            // attachment, giving GONE; layout 5 with an attachment gives VISIBLE.
            if (noAttachmentLayout) {
                attachmentMissing = true;
            }
            if (attachmentMissing) {
                dirtyFlags |= 0x80000L;
            } else {
                dirtyFlags |= 0x40000L;
            }
            stubVisibility = attachmentMissing ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x240L) != 0) {
            // Example: NOT_CLUSTERED or CLUSTERED_WITH_PREVIOUS shows the background; any other
            // type, null included, makes it INVISIBLE, so it still takes up its space.
            boolean showBackground = notClustered ? true : clusteredWithPrevious;
            if (showBackground) {
                dirtyFlags |= 0x800L;
            } else {
                dirtyFlags |= 0x400L;
            }
            backgroundVisibility = showBackground ? View.VISIBLE : View.INVISIBLE;
        }

        // Layout and visibility go to the raw ViewStub only before inflation; once the stub is
        // inflated, values go to its inner binding instead.
        if ((dirtyFlags & 0x204L) != 0 && !attachmentStub.isInflated()) {
            attachmentStub.getViewStub().setLayoutResource(ViewDataBinding.safeUnbox(attachmentLayout));
        }
        if ((dirtyFlags & 0x224L) != 0 && !attachmentStub.isInflated()) {
            attachmentStub.getViewStub().setVisibility(stubVisibility);
        }
        // Values reach the attachment only through its inner binding, which exists once the stub
        // has inflated; the variable ids are used as they stand.
        if ((dirtyFlags & 0x220L) != 0) {
            if (attachmentStub.isInflated()) {
                attachmentStub.getBinding().setVariable(9, attachment);
            }
            if (attachmentStub.isInflated()) {
                attachmentStub.getBinding().setVariable(14, boxType);
            }
            if (attachmentStub.isInflated()) {
                attachmentStub.getBinding().setVariable(37, emergencyLevelValue);
            }
            if (attachmentStub.isInflated()) {
                attachmentStub.getBinding().setVariable(38, emergencySubTypeValue);
            }
            if (attachmentStub.isInflated()) {
                attachmentStub.getBinding().setVariable(55, message);
            }
            // The acknowledge button and the status row depend on the message alone, so they
            // update on message changes or full rebinds.
            MgmMessageBindingUtilKt.handleAckButtonVisibility(acknowledgeButton, message);
            this.mboundView10.setMessage(message);
        }
        if ((dirtyFlags & 0x280L) != 0 && attachmentStub.isInflated()) {
            attachmentStub.getBinding().setVariable(84, viewModel);
        }
        if ((dirtyFlags & 0x208L) != 0 && attachmentStub.isInflated()) {
            attachmentStub.getBinding().setVariable(79, securityCode);
        }
        if ((dirtyFlags & 0x300L) != 0 && attachmentStub.isInflated()) {
            attachmentStub.getBinding().setVariable(78, unreadCount);
        }
        if ((dirtyFlags & 0x200L) != 0) {
            // Listeners are attached only on a full rebind (0x200), which the constructor's
            // invalidateAll schedules.
            this.mboundView0.setOnLongClickListener(mCallback1);
            this.acknowledgeButton.setOnClickListener(mCallback3);
            this.bodyText.setOnLongClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x240L) != 0) {
            this.background.setVisibility(backgroundVisibility);
            MgmMessageAdapterBindingUtilKt.setContainerMargin(this.containerLayout, clusterType);
        }
        if ((dirtyFlags & 0x270L) != 0) {
            MgmMessageBindingUtilKt.setGuestVisibility(this.guestText, sender, conversationTypeValue, clusterType);
            MgmMessageBindingUtilKt.setSenderName(this.senderNameText, message, conversationTypeValue, clusterType);
        }
        // The body reads message, view model and search text; a search-text change (0x1) alone
        // reruns only this call.
        if ((dirtyFlags & 0x2a1L) != 0) {
            MgmMessageBindingUtilKt.setBody(this.bodyText, message, viewModel, searchContent);
        }
        // The child bindings run last, so they see the values just pushed into them.
        ViewDataBinding.executeBindingsOn(this.mboundView10);
        if (attachmentStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(attachmentStub.getBinding());
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x200 is part of every input mask in executeBindings, so the next pass recomputes
            // everything; the status row is invalidated too.
            mDirtyFlags = 0x200L;
        }
        mboundView10.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The row also counts as pending while the included status row has changes not yet bound.
        if (mboundView10.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        // Ids match those each setter passes to notifyPropertyChanged. An unlisted id returns
        // false and changes nothing, and a value of the wrong type throws ClassCastException.
        switch (variableId) {
            case 10 :
                setAttachmentLayout(((java.lang.Integer) variable));
                return true;
            case 79 :
                setSecurityCode(((java.lang.Integer) variable));
                return true;
            case 32 :
                setConversationType(((java.lang.Integer) variable));
                return true;
            case 62 :
                setMessage(((com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage) variable));
                return true;
            case 21 :
                setClusterType(((com.dormeren.smartms.messaging.adapter.MessagePagedAdapter.ClusterType) variable));
                return true;
            case 84 :
                setViewModel(((com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel) variable));
                return true;
            case 78 :
                setUnreadCount(((java.lang.Integer) variable));
                return true;
        }
        return false;
    }

    @Override
    public final void setAttachmentLayout(java.lang.Integer AttachmentLayout) {
        // Every setter keeps this order: store the value, set its bit under the lock, notify with
        // its variable id, then request a rebind.
        this.mAttachmentLayout = AttachmentLayout;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public final void setClusterType(com.dormeren.smartms.messaging.adapter.MessagePagedAdapter.ClusterType ClusterType) {
        this.mClusterType = ClusterType;
        synchronized(this) {
            // Bit 0x40 reaches background visibility, container margin, guest label and sender
            // name.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public final void setMessage(com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage Message) {
        this.mMessage = Message;
        synchronized(this) {
            // Bit 0x20 is in most masks, so a new message refreshes the attachment, status row,
            // acknowledge button, sender, guest label and body.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }
    @Override
    public final void setUnreadCount(java.lang.Integer UnreadCount) {
        this.mUnreadCount = UnreadCount;
        synchronized(this) {
            // Bit 0x100 only reaches the attachment binding's unread count.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(78);
        super.requestRebind();
    }
    @Override
    public final void setSecurityCode(java.lang.Integer SecurityCode) {
        this.mSecurityCode = SecurityCode;
        synchronized(this) {
            // Bit 0x8 only reaches the attachment binding.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(79);
        super.requestRebind();
    }
    @Override
    public final void setViewModel(com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x80 registers the search field again and refreshes the body text and the
            // attachment's view model.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(84);
        super.requestRebind();
    }
    @Override
    public final void setConversationType(java.lang.Integer ConversationType) {
        this.mConversationType = ConversationType;
        synchronized(this) {
            // Bit 0x10 refreshes the guest label and sender name.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    /** Stored only: no view of this layout binds the selection state. */
    @Override
    public final void setSelectionIndex(java.lang.Integer SelectionIndex) {
        this.mSelectionIndex = SelectionIndex;
    }
    /** Stored only: the unread badge reads mUnreadCount. */
    @Override
    public final void setDisplayedCount(java.lang.Integer DisplayedCount) {
        this.mDisplayedCount = DisplayedCount;
    }
    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same owner, so its observed data follows the same lifecycle.
        mboundView10.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the search field registered in executeBindings; case 1 treats the
        // object as the status row binding.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelmSearchContent((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeStateViewInclude((MessageStatusBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelmSearchContent(androidx.databinding.ObservableField<java.lang.String> ViewModelmSearchContent, int fieldId) {
        // Only a whole-value change (fieldId 0) sets 0x1, and returning true asks the base class
        // to rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStateViewInclude(MessageStatusBinding StateViewInclude, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets 0x2; executeBindings recomputes nothing for this bit alone, then runs
                    // the status row's own bindings.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    // callback impls
    @Override
    public final void onItemClick(int sourceId) {
        // localize variables for thread safety
        // message
        com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage message = mMessage;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel viewModel = mViewModel;

        // The source id is ignored; without a view model the click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onAcknowledgmentClicked(getRoot().getContext(), message);
        }
    }
    @Override
    public final boolean onItemLongClick(int sourceId) {
        boolean result = false;
        // Ids 1 (row root) and 2 (body text) are handled; any other id, or a null view model,
        // returns false.
        if (sourceId != 1 && sourceId != 2) {
            return false;
        }
        // localize variables for thread safety
        // message
        com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage message = mMessage;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel viewModel = mViewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            result = viewModel.onItemLongClicked(getRoot().getContext(), message);
        }
        return result;
    }
}
