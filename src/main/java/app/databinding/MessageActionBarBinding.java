/*
 * Binds an action bar that contains an included header binding and routes its clicks to a
 * MessageActionBarClicked listener. Setters store four variables (count state, listener, visible
 * state, view model), set a bit in mDirtyFlags and request a rebind. Observable changes arrive
 * through onFieldChange and set further bits. executeBindings takes a snapshot of the bits, clears
 * them and reads the view model's conversation binding. It updates only the views whose mask meets
 * the snapshot, then hands listener, view model and selection state to the header and runs the
 * header's pass. Click listeners receive this binding as their PositionClickListener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionClickListener;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.messaging.util.ConversationViewBindingUtilKt;
import com.dormeren.smartms.messaging.util.MessageActionBarViewBindingUtilKt;
import com.dormeren.smartms.messaging.view.MessageActionBarClicked;
import com.dormeren.smartms.messaging.viewmodel.BaseMessagingViewModel;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.BezelImageView;

public final class MessageActionBarBinding extends MessageHeaderBaseBinding implements PositionClickListener {

    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(10);
    public static final SparseIntArray sViewsWithIds;
    static {
        // Declares one include: the message_recipient_names_kt layout inside slot 5 is bound into
        // slot 8 of the 10-slot array, and the constructor casts that slot to the header binding.
        sIncludes.setIncludes(5,
            new String[] {"message_recipient_names_kt"},
            new int[] {8},
            new int[] {2131558841});
        sViewsWithIds = new SparseIntArray();
        // One extra view is found by id into slot 9. mapBindings locates the other bound views
        // from their binding tags.
        sViewsWithIds.put(2131362658, 9);
    }
    // click listeners, named after their source ids
    public final ClickListener mCallback73;
    public final ClickListener mCallback71;
    public final ClickListener mCallback75;
    public final ClickListener mCallback74;
    public final ClickListener mCallback72;
    // each bit marks a variable or property that changed since the last binding pass
    public long mDirtyFlags = -1L;

    public MessageActionBarBinding(View root, DataBindingComponent bindingComponent) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private MessageActionBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (AppCompatImageButton) bindings[7],
                (LinearLayout) bindings[0],
                (AppCompatImageButton) bindings[1],
                (AppCompatImageView) bindings[4],
                (RelativeLayout) bindings[2],
                (BaseMessageActionBarBinding) bindings[8],
                (LinearLayout) bindings[5],
                (BezelImageView) bindings[3],
                (ImageView) bindings[6]);
        LinearLayout innerLayout = (LinearLayout) bindings[9];
        // Clears the tag by which mapBindings located each bound view.
        this.backButton.setTag(null);
        this.bodyLayout.setTag(null);
        this.actionButton.setTag(null);
        this.avatarImage.setTag(null);
        this.headerLayout.setTag(null);
        // Registers the header as a contained binding, so rebinds it requests are routed through
        // this binding.
        setContainedBinding(this.headerBinding);
        this.toolbarLayout.setTag(null);
        this.avatarView.setTag(null);
        this.statusImage.setTag(null);
        setRootTag(root);
        // The first argument is the source id that onItemClick switches on. With the wiring in
        // executeBindings, a click on actionButton arrives as 1 and calls onBackButtonClicked, and
        // backButton arrives as 5 and calls onGeolocationActionClicked. statusImage arrives as 4,
        // headerLayout as 2 and the header's root as 3.
        mCallback73 = new ClickListener(5, 0, this);
        mCallback71 = new ClickListener(3, 0, this);
        mCallback75 = new ClickListener(1, 0, this);
        mCallback74 = new ClickListener(4, 0, this);
        mCallback72 = new ClickListener(2, 0, this);
        // Replaces the initial -1 with the full-refresh bit, so the first pass runs every block,
        // including the one-time click wiring.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        this.headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.headerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (61 == variableId) {
            setCountState((ObservableInt) variable);
        }
        else if (56 == variableId) {
            setActionBarListener((MessageActionBarClicked) variable);
        }
        else if (51 == variableId) {
            setVisibleState((ObservableBoolean) variable);
        }
        else if (57 == variableId) {
            setViewModel((MessageActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setCountState(ObservableInt CountState) {
        updateRegistration(1, CountState);
        this.countState = CountState;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    @Override
    public final void setActionBarListener(MessageActionBarClicked ActionBarListener) {
        this.actionBarListener = ActionBarListener;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    @Override
    public final void setVisibleState(ObservableBoolean VisibleState) {
        updateRegistration(2, VisibleState);
        this.visibleState = VisibleState;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }
    @Override
    public final void setViewModel(MessageActivityViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBackViewBinding((BaseMessageActionBarBinding) object, fieldId);
            case 1 :
                return onChangeCountState((ObservableInt) object, fieldId);
            case 2 :
                return onChangeVisibleState((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeRecipientBinding((BaseMessagingViewModel.ConversationBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBackViewBinding(BaseMessageActionBarBinding BackViewBinding, int fieldId) {
        // Field id 0 means the whole object changed; any other property change on the header
        // leaves this binding clean.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCountState(ObservableInt CountState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVisibleState(ObservableBoolean VisibleState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRecipientBinding(BaseMessagingViewModel.ConversationBinding RecipientBinding, int fieldId) {
        // Each property id of the conversation binding sets its own bit, so only the blocks that
        // depend on it rerun. For example, property 39 sets 0x400, which appears only in the
        // 0xfec, 0xc68 and 0xdec masks. A change to it therefore updates the geolocation button
        // alone.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 67) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 39) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Copying and zeroing the bits under the lock means changes that arrive during this pass
        // set fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableInt countState = this.countState;
        MessageActionBarClicked actionBarListener = this.actionBarListener;
        ObservableBoolean visibleState = this.visibleState;
        MessageActivityViewModel viewModel = this.viewModel;
        // The count block runs on a count-state change or a full refresh. The header is selected
        // only when the count is exactly 2, and a null state counts as 0.
        long countStateFlags = dirtyFlags & 0x802L;
        boolean countStateIsTwo = countStateFlags != 0L && (countState != null ? countState.get() : 0) == 2;
        long listenerFlags = dirtyFlags & 0x810L;
        // The availability icon depends on the visible state, the view model, the conversation
        // binding and its properties 13, 32 and 67, plus full refresh.
        long availabilityFlags = dirtyFlags & 0x9ecL;
        boolean visibleStateGet = availabilityFlags != 0L && visibleState != null ? visibleState.get() : false;
        boolean recipientBindingAvailableOnlyRecipientActive;
        STWSingleContact recipientOneToOne;
        int conversationSubType;
        Integer conversationType;
        boolean geolocationEnabled;

        // 0xfec covers every bit that can change a value read from the conversation binding. Every
        // view mask that uses those values is a subset of it, so when none is set the defaults in
        // the else branch stand and those blocks are skipped.
        if ((dirtyFlags & 0xfecL) != 0) {
            BaseMessagingViewModel.ConversationBinding recipientBinding;
            if (viewModel != null) {
                recipientBinding = viewModel.getConversationBinding();
            } else {
                recipientBinding = null;
            }
            // Registering again on each pass moves the local field 3 observer to whichever
            // conversation binding the current view model returns.
            updateRegistration(3, recipientBinding);
            if (availabilityFlags != 0L && recipientBinding != null) {
                recipientBindingAvailableOnlyRecipientActive = recipientBinding.getAvailableOnlyRecipientActive();
                conversationType = recipientBinding.getConversationType();
            } else {
                conversationType = null;
                recipientBindingAvailableOnlyRecipientActive = false;
            }
            geolocationEnabled = (dirtyFlags & 0xc68L) != 0L && recipientBinding != null
                    ? recipientBinding.getGeolocationEnabled() : false;
            // A missing conversation binding and a null subtype both become 0 through safeUnbox.
            conversationSubType = (dirtyFlags & 0xa28L) != 0L
                    ? ViewDataBinding.safeUnbox(recipientBinding != null
                    ? recipientBinding.getConversationSubType() : null) : 0;
            recipientOneToOne = (dirtyFlags & 0xdecL) != 0L && recipientBinding != null
                    ? recipientBinding.getRecipientOneToOne() : null;
        } else {
            recipientOneToOne = null;
            conversationType = null;
            geolocationEnabled = false;
            recipientBindingAvailableOnlyRecipientActive = false;
            conversationSubType = 0;
        }
        // The click listeners never change, so they are attached only on a full refresh.
        if ((dirtyFlags & 0x800L) != 0) {
            this.backButton.setOnClickListener(mCallback73);
            this.actionButton.setOnClickListener(mCallback75);
            this.headerLayout.setOnClickListener(mCallback72);
            this.headerBinding.getRoot().setOnClickListener(mCallback71);
            this.statusImage.setOnClickListener(mCallback74);
        }
        if ((dirtyFlags & 0xc68L) != 0) {
            MessageActionBarViewBindingUtilKt.isGeolocationButtonEnabledInConversation(this.backButton, recipientOneToOne, geolocationEnabled);
        }
        if (availabilityFlags != 0) {
            ConversationViewBindingUtilKt.actionBarAvailabilityIcon(this.avatarImage, conversationType, recipientOneToOne, recipientBindingAvailableOnlyRecipientActive, visibleStateGet);
        }
        if (listenerFlags != 0) {
            this.headerBinding.setClickHandler(actionBarListener);
        }
        if ((dirtyFlags & 0x820L) != 0) {
            this.headerBinding.setViewModel(viewModel);
        }
        if (countStateFlags != 0) {
            this.headerBinding.setSelected(countStateIsTwo);
        }
        if ((dirtyFlags & 0x8e8L) != 0) {
            ConversationViewBindingUtilKt.setThreadIcon(this.avatarView, conversationType, recipientOneToOne);
        }
        if ((dirtyFlags & 0xa28L) != 0) {
            ConversationViewBindingUtilKt.isMyBusinessConversation(this.statusImage, conversationSubType, viewModel);
        }
        // Runs the header's pass after its variables were set above, so it applies them in this
        // same pass.
        executeBindingsOn(this.headerBinding);
    }

    @Override
    public final void onItemClick(int sourceId) {
        MessageActionBarClicked actionBarListener = this.actionBarListener;
        switch(sourceId) {
            case 1: {
                if (actionBarListener != null) {
                    actionBarListener.onBackButtonClicked();
                }
                break;
            }
            case 2: {
                if (actionBarListener != null) {
                    actionBarListener.onRecipientListIconClicked();
                }
                break;
            }
            case 3: {
                if (actionBarListener != null) {
                    actionBarListener.onRecipientNamesIconClicked();
                }
                break;
            }
            case 4: {
                if (actionBarListener != null) {
                    actionBarListener.onProcessIconClicked();
                }
                break;
            }
            case 5: {
                if (actionBarListener != null) {
                    actionBarListener.onGeolocationActionClicked();
                }
                break;
            }
        }
    }
}
