/*
 * Binds a conversation details screen, a scroll view, a group switch view and an included
 * recipient list binding, to an observable item count and a message activity view model. Setters
 * and observable callbacks set bits in mDirtyFlags; executeBindings takes and clears them, reads
 * the view model's conversation binding, sets the group switch visibility from its conversation
 * type, forwards the item count and view model to the included binding, then runs that binding.
 * The included binding is linked as a contained binding, and invalidation, pending checks and the
 * lifecycle owner are passed on to it.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.messaging.view.GroupSwitchView;

public final class ConversationDetailsBinding extends MessageActivityBinding2  {
    
    /**
     * Four slots; slot 1, the scroll view, holds the recipient_detail_view_kt include, whose
     * binding mapBindings places in slot 3.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(4);
    static {
        sIncludes.setIncludes(1, 
            new String[] {"recipient_detail_view_kt"},
            new int[] {3},
            new int[] {2131558928});
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Sets only the initial-pass flag 0x20, which every mask in executeBindings includes,
            // and invalidates the included binding so it rebinds fully too.
            mDirtyFlags = 0x20L;
        }
        contentBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending change in the included binding counts as pending here, because executeBindings
        // runs it.
        if (contentBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 75 routes to setItemCount and 84 to setViewModel; any other id is left alone and
        // reported as not set.
        if (75 == variableId) {
            setItemCount((androidx.databinding.ObservableInt) variable);
        }
        else if (84 == variableId) {
            setViewModel((com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setItemCount(@Nullable androidx.databinding.ObservableInt ItemCount) {
        // Registers the observable in slot 0, dropping any previous one there, so its changes
        // reach onFieldChange with localFieldId 0.
        updateRegistration(0, ItemCount);
        this.itemCount = ItemCount;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(75);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(@Nullable com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel ViewModel) {
        // No registration: the view model itself is not observed, only its conversation binding,
        // which executeBindings registers in slot 2.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(84);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItemCount((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeContentBinding((RecipientListBaseBinding) object, fieldId);
            case 2 :
                return onChangeViewModelConversationBinding((com.dormeren.smartms.messaging.viewmodel.BaseMessagingViewModel.ConversationBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemCount(androidx.databinding.ObservableInt ItemCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeContentBinding(RecipientListBaseBinding ContentBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConversationBinding(com.dormeren.smartms.messaging.viewmodel.BaseMessagingViewModel.ConversationBinding ViewModelConversationBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included binding uses the same lifecycle.
        contentBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a change arriving during this pass
            // sets fresh flags and leads to a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableInt itemCount = this.itemCount;
        int safeUnboxViewModelConversationBindingConversationType = 0;
        com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel viewModel = this.viewModel;
        java.lang.Integer viewModelConversationBindingConversationType = null;
        com.dormeren.smartms.messaging.viewmodel.BaseMessagingViewModel.ConversationBinding viewModelConversationBinding = null;

        if ((dirtyFlags & 0x21L) != 0) {
                if (itemCount != null) {
                    // read itemCount.get()
                    itemCount.get();
                }
        }
        // 0x3c covers conversationBinding, viewModel, conversationType and the initial pass.
        // Example: after setViewModel alone the flags are 0x8, so this block and the 0x28 block
        // run but the 0x21 item-count block does not.
        if ((dirtyFlags & 0x3cL) != 0) {



                if (viewModel != null) {
                    // read viewModel.getConversationBinding()
                    viewModelConversationBinding = viewModel.getConversationBinding();
                }
                // Runs even when the result is null, so a view model without a conversation
                // binding also removes the watch from the object registered before.
                updateRegistration(2, viewModelConversationBinding);


                if (viewModelConversationBinding != null) {
                    // read viewModel.conversationBinding.conversationType
                    viewModelConversationBindingConversationType = viewModelConversationBinding.getConversationType();
                }


                // read safeUnbox(viewModel.conversationBinding.conversationType)
                safeUnboxViewModelConversationBindingConversationType = safeUnbox(viewModelConversationBindingConversationType);
        }
        if ((dirtyFlags & 0x3cL) != 0) {
            com.dormeren.smartms.messaging.util.ConversationRecipientListBindingKt.groupSwitchVisibility(this.groupSwitchView, safeUnboxViewModelConversationBindingConversationType);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // Passes the ObservableInt itself, not its current value.
            this.contentBinding.setRecipientCount(itemCount);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.contentBinding.setViewModel(viewModel);
        }
        // Runs the included binding after the values above are handed over, so it binds them in
        // this same pass.
        executeBindingsOn(contentBinding);
    }

    public ConversationDetailsBinding(Object bindingComponent, View root, ScrollView scrollView,
                                      GroupSwitchView groupSwitchView, RecipientListBaseBinding contentBinding) {
        super(bindingComponent, root, scrollView, groupSwitchView, contentBinding);
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): itemCount
        flag 1 (0x2L): contentBinding
        flag 2 (0x4L): viewModel.conversationBinding
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): viewModel.conversationBinding.conversationType
        flag 5 (0x20L): null
    flag mapping end*/

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated config_recipient_view_kt.
    public ConversationDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, null));
    }

    private ConversationDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (ScrollView) bindings[1], (GroupSwitchView) bindings[2], (RecipientListBaseBinding) bindings[3]);
        root.setTag(null);
        // Links the included binding to this one, so a rebind it requests is handled through this
        // binding.
        setContainedBinding(contentBinding);
        setRootTag(root);
        invalidateAll();
    }
}
