/*
 * Keeps the visibility of a conversation's recipient-detail views in step with two bound
 * variables: an ObservableInt recipient count and a MessageActivityViewModel whose conversation
 * binding object is observed. Setters and field-change callbacks only OR bits into mDirtyFlags
 * under the instance lock and then request a rebind. executeBindings later takes and clears those
 * bits, reads only the values whose bits are set, and updates only the views that depend on them.
 * Bits 0x1 to 0x800 each stand for one input and 0x1000 for a full invalidation. Bits from 0x2000
 * up are set only inside executeBindings, to record which branch a condition took.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ObservableInt;

import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.messaging.util.ConversationRecipientListBindingKt;
import com.dormeren.smartms.messaging.view.RecipientListViewKt;
import com.dormeren.smartms.messaging.viewmodel.BaseMessagingViewModel;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.ActionMenuOptionView;

@SuppressWarnings("unchecked")
public final class ConversationRecipientBinding extends RecipientListBaseBinding  {

    /**
     * Pairs two layout view ids with the slot indexes 9 and 10.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();
    static {
        viewIds.put(R.id.conversation_participants_layout, 9);
        viewIds.put(R.id.view_recipient_list_divider, 10);
    }
    /**
     * Every method here reads or writes this field inside synchronized(this). Zero means the views
     * already match the current inputs.
     */
    public long mDirtyFlags;

    /**
     * Hands all the views found in the layout to the base binding's constructor, in a fixed order.
     */
    public ConversationRecipientBinding(Object bindingComponent, View root, LinearLayout leaveContainer,
            RecipientListViewKt adminsList, LinearLayout closeConversationLayout, ActionMenuOptionView actionMenu,
            LinearLayout optionsLayout, SwitchViewKt switchView, LinearLayout actionsLayout,
            RecipientListViewKt membersList, View divider) {
        super(bindingComponent, root, leaveContainer, adminsList, closeConversationLayout, actionMenu,
                optionsLayout, switchView, actionsLayout, membersList, divider);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Sets only the 0x1000 bit, which is part of every mask tested in executeBindings,
                // so the next pass recomputes every expression and updates every view. Assigning
                // instead of OR-ing drops any partial bits, which this bit already covers.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a change has not yet reached the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Ids 75 and 84 select the recipient count and the view model. The casts throw
        // ClassCastException if a caller passes another type for either id. Any other id is not
        // handled and is reported with false.
        if (75 == variableId) {
            setRecipientCount((ObservableInt) variable);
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
    public final void setRecipientCount(ObservableInt RecipientCount) {
        // Registers the new ObservableInt under local field id 0, replacing any earlier
        // registration, so its later changes arrive through onFieldChange case 0.
        updateRegistration(0, RecipientCount);
        this.recipientCount = RecipientCount;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding hear that variable 75 changed before the rebind is scheduled.
        notifyPropertyChanged(75);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(MessageActivityViewModel ViewModel) {
        // Only the reference is stored here. The view model's conversation binding object is read
        // and registered for changes later, in executeBindings.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(84);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field id 0 is the recipient count and 1 is the conversation binding, matching the
        // two updateRegistration calls. Returning true tells the framework to schedule a rebind,
        // and false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeRecipientCount((ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelConversationBinding((BaseMessagingViewModel.ConversationBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRecipientCount(ObservableInt RecipientCount, int fieldId) {
        // Field id 0 means the observable as a whole changed, which is how an ObservableInt
        // reports a new value. Other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Turns each property id of the conversation binding into its own dirty bit; for example,
     * property id 54 sets 0x20. Ids without a branch return false and cause no rebind.
     */
    private boolean onChangeViewModelConversationBinding(BaseMessagingViewModel.ConversationBinding ViewModelConversationBinding, int fieldId) {
        // whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // conversationType
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // conversationSubType
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // membersOfConversation
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // adminsOfConversation
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // conversationId
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // active
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // canLeaveConversation
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // addUserEnbaled
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // canCloseConversation
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Takes the pending bits and clears them in one locked step. A change that arrives while
        // the views are being updated then sets fresh bits and triggers another pass instead of
        // being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Local copies keep this pass consistent if a setter replaces a variable in the meantime.
        ObservableInt recipientCount = this.recipientCount;
        BaseMessagingViewModel viewModel = this.viewModel;
        // Stays 0 when no count observable is set, so a missing count behaves like zero
        // recipients.
        int androidxDatabindingViewDataBindingSafeUnboxRecipientCount = 0;
        boolean recipientCountZero = false;
        boolean recipientCountOne = false;
        boolean recipientCountNotZero = false;
        boolean recipientCountNotOne = false;
        java.lang.Integer conversationId = null;
        java.lang.Integer conversationType = null;
        java.lang.Integer conversationSubType = null;
        boolean membersOfConversationNotNull = false;
        boolean adminsOfConversationNotNull = false;
        int canLeaveConversationViewGONEViewVISIBLE = 0;
        int conversationIdViewGONEViewVISIBLE = 0;
        boolean canCloseConversation = false;
        boolean active = false;
        boolean addUserEnbaled = false;

        // Mask 0x1c07 covers the count, view model, conversation binding, addUserEnbaled,
        // canCloseConversation and full invalidation. These are the inputs of the close and
        // add-contact expressions that need the count.
        if ((dirtyFlags & 0x1c07L) != 0) {
            if (recipientCount != null) {
                // read recipientCount.get()
                androidxDatabindingViewDataBindingSafeUnboxRecipientCount = recipientCount.get();
            }
            if ((dirtyFlags & 0x1807L) != 0) {
                recipientCountZero = androidxDatabindingViewDataBindingSafeUnboxRecipientCount == 0;
                if((dirtyFlags & 0x1807L) != 0) {
                    if(recipientCountZero) {
                            // Bits 0x4000 and 0x2000 record whether the count was zero. They lie
                            // above 0x1fff, so they only steer this pass and never reach
                            // mDirtyFlags.
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                recipientCountNotZero = !recipientCountZero;
            }
            // For example, a count of 1 makes recipientCountOne true and sets 0x40000. That leaves
            // recipientCountNotOne false for the add-contact visibility.
            if ((dirtyFlags & 0x1407L) != 0) {
                recipientCountOne = androidxDatabindingViewDataBindingSafeUnboxRecipientCount == 1;
                if((dirtyFlags & 0x1407L) != 0) {
                    if(recipientCountOne) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                recipientCountNotOne = !recipientCountOne;
            }
        }
        // 0x1fff covers every input bit, so any change reloads the conversation binding from the
        // view model.
        if ((dirtyFlags & 0x1fffL) != 0) {
            BaseMessagingViewModel.ConversationBinding ViewModelConversationBinding = null;
            if (viewModel != null) {
                // read viewModel.conversationBinding
                ViewModelConversationBinding = viewModel.getConversationBinding();
            }
            // Re-registers local field 1 on each pass so listening follows the view model's
            // current conversation binding. With a null binding, every value read below keeps its
            // default of false, null or 0.
            updateRegistration(1, ViewModelConversationBinding);

            // canLeaveConversation (bit 0x200) maps straight to VISIBLE or GONE for optionsLayout.
            // A missing binding gives false and so GONE.
            if ((dirtyFlags & 0x1206L) != 0) {
                boolean canLeaveConversation = false;
                if (ViewModelConversationBinding != null) {
                    // read viewModel.conversationBinding.canLeaveConversation
                    canLeaveConversation = ViewModelConversationBinding.getCanLeaveConversation();
                }
                if((dirtyFlags & 0x1206L) != 0) {
                    if(canLeaveConversation) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                canLeaveConversationViewGONEViewVISIBLE = canLeaveConversation? android.view.View.VISIBLE : android.view.View.GONE;
            }
            // conversationId feeds both the actionMenu visibility (mask 0x1086) and
            // mediaVisibility (mask 0x1096, which also needs the subtype).
            if ((dirtyFlags & 0x1096L) != 0) {
                if (ViewModelConversationBinding != null) {
                    // read viewModel.conversationBinding.conversationId
                    conversationId = ViewModelConversationBinding.getConversationId();
                }
                if ((dirtyFlags & 0x1086L) != 0) {
                    boolean conversationIdNull = (conversationId) == (null);
                    if((dirtyFlags & 0x1086L) != 0) {
                        if(conversationIdNull) {
                                dirtyFlags |= 0x10000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                        }
                    }
                    // A null id gives GONE, and any other id gives VISIBLE.
                    conversationIdViewGONEViewVISIBLE = conversationIdNull? android.view.View.GONE : android.view.View.VISIBLE;
                }
            }
            // The type feeds leaveContainerVisibility and visibility, so this mask joins the type,
            // subtype and active bits.
            if ((dirtyFlags & 0x111eL) != 0 && ViewModelConversationBinding != null) {
                // read viewModel.conversationBinding.conversationType
                conversationType = ViewModelConversationBinding.getConversationType();
            }
            if ((dirtyFlags & 0x1807L) != 0 && ViewModelConversationBinding != null) {
                // read viewModel.conversationBinding.canCloseConversation
                canCloseConversation = ViewModelConversationBinding.getCanCloseConversation();
            }
            if ((dirtyFlags & 0x110eL) != 0 && ViewModelConversationBinding != null) {
                // read viewModel.conversationBinding.active
                active = ViewModelConversationBinding.getActive();
            }
            if ((dirtyFlags & 0x109eL) != 0 && ViewModelConversationBinding != null) {
                // read viewModel.conversationBinding.conversationSubType
                conversationSubType = ViewModelConversationBinding.getConversationSubType();
            }
            // Only whether the members list is null is kept. The 0x1000000 bit set for a non-null
            // list makes the later block read the count.
            if ((dirtyFlags & 0x1027L) != 0) {
                if (ViewModelConversationBinding != null) {
                    // read viewModel.conversationBinding.membersOfConversation
                    membersOfConversationNotNull = ViewModelConversationBinding.getMembersOfConversation() != null;
                }
                if((dirtyFlags & 0x1027L) != 0) {
                    if(membersOfConversationNotNull) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1407L) != 0 && ViewModelConversationBinding != null) {
                // read viewModel.conversationBinding.addUserEnbaled
                addUserEnbaled = ViewModelConversationBinding.getAddUserEnbaled();
            }
            // Works like the members check. A non-null admins list sets 0x4000000 so the later
            // block can compute the one-recipient test.
            if ((dirtyFlags & 0x1047L) != 0) {
                if (ViewModelConversationBinding != null) {
                    // read viewModel.conversationBinding.adminsOfConversation
                    adminsOfConversationNotNull = ViewModelConversationBinding.getAdminsOfConversation() != null;
                }
                if((dirtyFlags & 0x1047L) != 0) {
                    if(adminsOfConversationNotNull) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
            }
        }
        // the recipient count is read again when a list is present but the count was not yet evaluated
        if ((dirtyFlags & 0x5000000L) != 0) {
            // Each count test runs only when needed: 0x1000000 (members present) computes the zero
            // test and 0x4000000 (admins present) computes the one test. For example, a change to
            // membersOfConversation alone (0x20) skips the first count block, because 0x20 &
            // 0x1c07 is 0, so the count is read here instead.
            if (recipientCount != null) {
                // read recipientCount.get()
                androidxDatabindingViewDataBindingSafeUnboxRecipientCount = recipientCount.get();
            }
            if ((dirtyFlags & 0x1000000L) != 0) {
                recipientCountZero = androidxDatabindingViewDataBindingSafeUnboxRecipientCount == 0;
                if((dirtyFlags & 0x1807L) != 0) {
                    if(recipientCountZero) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
            }
            if ((dirtyFlags & 0x4000000L) != 0) {
                recipientCountOne = androidxDatabindingViewDataBindingSafeUnboxRecipientCount == 1;
                if((dirtyFlags & 0x1407L) != 0) {
                    if(recipientCountOne) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
            }
        }
        int membersViewGONEViewVISIBLE = 0;
        if ((dirtyFlags & 0x1027L) != 0) {
            // The members list shows only when it is non-null and the count is zero. A non-null
            // list with count 0 gives VISIBLE, while a count of 3 or a null list gives GONE.
            boolean showMembers = membersOfConversationNotNull ? recipientCountZero : false;
            if((dirtyFlags & 0x1027L) != 0) {
                if(showMembers) {
                        dirtyFlags |= 0x10000000L;
                }
                else {
                        dirtyFlags |= 0x8000000L;
                }
            }
            membersViewGONEViewVISIBLE = showMembers? android.view.View.VISIBLE : android.view.View.GONE;
        }
        int adminsViewGONEViewVISIBLE = 0;
        if ((dirtyFlags & 0x1047L) != 0) {
            // The admins list shows only when it is non-null and the count is exactly 1. Any other
            // count, or a null list, gives GONE.
            boolean showAdmins = adminsOfConversationNotNull ? recipientCountOne : false;
            if((dirtyFlags & 0x1047L) != 0) {
                if(showAdmins) {
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x80000L;
                }
            }
            adminsViewGONEViewVISIBLE = showAdmins? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Each block below touches a view only when one of its input bits is set in this pass, so
        // unchanged views are left alone. 0x1000 is in every mask, so a full invalidation updates
        // all of them.
        if ((dirtyFlags & 0x110eL) != 0) {
            ConversationRecipientListBindingKt.leaveContainerVisibility(this.contactsLayout, conversationType, active);
        }
        if ((dirtyFlags & 0x1047L) != 0) {
            // recipientList takes the admins visibility, and secondaryRecipientList, at the end,
            // takes the members visibility.
            this.recipientList.setVisibility(adminsViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1807L) != 0) {
            // Passes canCloseConversation together with recipientCountNotZero, both computed under
            // mask 0x1807.
            ConversationRecipientListBindingKt.closeConversationVisibility(this.actionsLayout, canCloseConversation, recipientCountNotZero);
        }
        if ((dirtyFlags & 0x1086L) != 0) {
            this.actionMenu.setVisibility(conversationIdViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1096L) != 0) {
            // Runs after the id-based setVisibility on actionMenu. When both masks match, whatever
            // mediaVisibility applies to that view comes last.
            ConversationRecipientListBindingKt.mediaVisibility(this.actionMenu, conversationId, conversationSubType);
        }
        if ((dirtyFlags & 0x1206L) != 0) {
            this.optionsLayout.setVisibility(canLeaveConversationViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x101eL) != 0) {
            ConversationRecipientListBindingKt.visibility(this.switchView, conversationType, conversationSubType);
        }
        if ((dirtyFlags & 0x1407L) != 0) {
            // Passes addUserEnbaled together with recipientCountNotOne, so a count of 1 passes
            // false.
            ConversationRecipientListBindingKt.addContactVisibility(this.bottomLayout, addUserEnbaled, recipientCountNotOne);
        }
        if ((dirtyFlags & 0x1027L) != 0) {
            this.secondaryRecipientList.setVisibility(membersViewGONEViewVISIBLE);
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated recipient_detail_view_kt.
    public ConversationRecipientBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the layout's views into an 11-slot array indexed by binding slot,
        // with no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, null));
    }

    private ConversationRecipientBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 9 become the views handed to the base binding, in the same order as the
        // public constructor's parameters.
        this(bindingComponent, root, (LinearLayout) bindings[1], (RecipientListViewKt) bindings[2], (LinearLayout) bindings[3], (ActionMenuOptionView) bindings[4], (LinearLayout) bindings[5], (SwitchViewKt) bindings[6], (LinearLayout) bindings[7], (RecipientListViewKt) bindings[8], (View) bindings[9]);
        // Clears the root's layout tag and then tags the root with this binding. invalidateAll
        // then forces the first full bind.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
