/*
 * Binds the conversation screen to an expanded flag and a MessageActivityViewModel, showing or
 * hiding three views: a RelativeLayout, the included loading header and the unread badge. Setters
 * and observable callbacks each set one bit in mDirtyFlags. executeBindings clears the bits under
 * the lock, reads the view model's loading observable and conversation binding, registers them in
 * observer slots 2 and 3, and applies each visibility whose mask matches. The included header
 * binding is invalidated, checked and executed together with this binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.call.features.walkietalkie.view.FloatingPushButtonKT;
import com.dormeren.smartms.emergency.view.SlideButtonView;
import com.dormeren.smartms.messaging.view.SendMessageContainerView;
import com.dormeren.smartms.messaging.viewmodel.BaseMessagingViewModel;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ConversationMessageBinding extends MessageActivityBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(23);
    public static final SparseIntArray sViewsWithIds;
    /**
     * The RelativeLayout in slot 2 is kept only by this class, because the constructor does not
     * pass it to the superclass. Its visibility follows the expanded flag.
     */
    public final RelativeLayout mboundView0;

    static {
        // The included layout sits inside the view at slot 1 (overlayFrame), and its binding fills
        // slot 4, which becomes toolbarInclude.
        sIncludes.setIncludes(1, new String[]{"message_loading_header_layout"}, new int[]{4}, new int[]{2131558840});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363529, 5);
        sViewsWithIds.put(2131363623, 6);
        sViewsWithIds.put(2131362516, 7);
        sViewsWithIds.put(2131364652, 8);
        sViewsWithIds.put(2131362806, 9);
        sViewsWithIds.put(2131363625, 10);
        sViewsWithIds.put(2131363597, 11);
        sViewsWithIds.put(2131363545, 12);
        sViewsWithIds.put(2131363566, 13);
        sViewsWithIds.put(2131363618, 14);
        sViewsWithIds.put(2131363537, 15);
        sViewsWithIds.put(2131363556, 16);
        sViewsWithIds.put(2131364159, 17);
        sViewsWithIds.put(2131363567, 18);
        sViewsWithIds.put(2131364549, 19);
        sViewsWithIds.put(2131363353, 20);
        sViewsWithIds.put(2131363921, 21);
        sViewsWithIds.put(2131363352, 22);
    }

    public ConversationMessageBinding(View root, DataBindingComponent bindingComponent) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ConversationMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (RelativeLayout) bindings[7]
            , (FrameLayout) bindings[9]
            , (LinearLayout) bindings[20]
            , (CustomFontTextView) bindings[22]
            , (CustomFontTextView) bindings[12]
            , (SlideButtonView) bindings[16]
            , (FrameLayout) bindings[1]
            , (BaseTextVisibilityBinding) bindings[4]
            , (ProgressBar) bindings[13]
            , (FloatingPushButtonKT) bindings[18]
            , (RecyclerView) bindings[11]
            , (AppCompatImageButton) bindings[14]
            , (BadgerView) bindings[3]
            , (Toolbar) bindings[6]
            , (LinearLayout) bindings[10]
            , (ProgressBar) bindings[21]
            , (SendMessageContainerView) bindings[17]
            , (FrameLayout) bindings[19]
            , (LinearLayout) bindings[8]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[2];
        this.mboundView0.setTag(null);
        this.overlayFrame.setTag(null);
        // Links the included binding to this one, so its rebind requests are routed through this
        // binding.
        setContainedBinding(this.toolbarInclude);
        this.badgeView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x40 is the invalidate-all bit and is part of every mask tested in
                // executeBindings, so the next pass recomputes all three visibilities.
                mDirtyFlags = 0x40L;
        }
        toolbarInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Both ids go through the public setters, so setting a variable by id behaves exactly like
        // a direct setter call.
        if (73 == variableId) {
            setExpanded((ObservableBoolean) variable);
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
    public final void setExpanded(ObservableBoolean Expanded) {
        // Observes the new ObservableBoolean in slot 1. Later changes to it arrive in
        // onFieldChange as local field 1 and set 0x2.
        updateRegistration(1, Expanded);
        this.mExpanded = Expanded;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(73);
        super.requestRebind();
    }
    @Override
    public final void setViewModel(MessageActivityViewModel ViewModel) {
        // Unlike setExpanded, this setter does not observe the view model itself. Its loading
        // observable and conversation binding are registered in executeBindings, so they follow
        // whichever view model was set last.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(84);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.toolbarInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 1 to 3 are the slots passed to updateRegistration in this class. Id 0 is
        // handled as the included header.
        switch (localFieldId) {
            case 0 :
                return onChangeToolbarInclude((BaseTextVisibilityBinding) object, fieldId);
            case 1 :
                return onChangeExpanded((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelLoadingObservable((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelConversationBinding((BaseMessagingViewModel.ConversationBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbarInclude(BaseTextVisibilityBinding ToolbarInclude, int fieldId) {
        // Field id 0 reports a change of the whole object rather than of one property.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeExpanded(ObservableBoolean Expanded, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoadingObservable(ObservableBoolean ViewModelLoadingObservable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConversationBinding(BaseMessagingViewModel.ConversationBinding ViewModelConversationBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // property id of the unread count
        else if (fieldId == 81) {
            synchronized(this) {
                    // 0x20 appears only in the 0x7c and 0x78 masks, so an unread count change
                    // recomputes the badge alone.
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock keeps any bit set by a concurrent setter for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableBoolean Expanded = mExpanded;
        MessageActivityViewModel ViewModel = mViewModel;
        // Initialised up front because it is assigned inside a nested branch. It is only applied
        // when 0x54 matches.
        int viewModelLoadingObservableVisibility = 0;
        int expandedVisibility;
        int viewModelConversationBindingUnreadCountVisibility;

        // 0x42 means the expanded bit or invalidate-all. A null ObservableBoolean counts as false,
        // so with no expanded value the view becomes GONE.
        if ((dirtyFlags & 0x42L) != 0) {
            boolean expandedValue = Expanded != null ? Expanded.get() : false;
            dirtyFlags |= expandedValue ? 0x400L : 0x200L;
            // read expanded.get() ? View.VISIBLE : View.GONE
            expandedVisibility = expandedValue ? View.VISIBLE : View.GONE;
        }
        else {
            expandedVisibility = 0;
        }

        // 0x7c gathers every bit that depends on the view model. The nested masks then split it
        // into the loading part (0x54) and the unread part (0x78).
        if ((dirtyFlags & 0x7cL) != 0) {
                if ((dirtyFlags & 0x54L) != 0) {
                    // read viewModel.loadingObservable
                    ObservableBoolean viewModelLoadingObservable = ViewModel != null ? ViewModel.getLoadingObservable() : null;
                    // Registering slot 2 on every pass moves the observer to the current view
                    // model's observable, or drops it when the result is null.
                    updateRegistration(2, viewModelLoadingObservable);
                    boolean viewModelLoadingObservableValue = viewModelLoadingObservable != null ? viewModelLoadingObservable.get() : false;
                    dirtyFlags |= viewModelLoadingObservableValue ? 0x100L : 0x80L;
                    // read viewModel.loadingObservable.get() ? View.VISIBLE : View.GONE
                    viewModelLoadingObservableVisibility = viewModelLoadingObservableValue ? View.VISIBLE : View.GONE;
                }
                if ((dirtyFlags & 0x78L) != 0) {
                        // read viewModel.conversationBinding
                        BaseMessagingViewModel.ConversationBinding viewModelConversationBinding = ViewModel != null ? ViewModel.getConversationBinding() : null;
                        updateRegistration(3, viewModelConversationBinding);
                        // read viewModel.conversationBinding.unreadCount > 0
                        boolean hasUnread = (viewModelConversationBinding != null ? viewModelConversationBinding.getUnreadCount() : 0L) > 0L;
                        dirtyFlags |= hasUnread ? 0x1000L : 0x800L;
                        viewModelConversationBindingUnreadCountVisibility = hasUnread ? View.VISIBLE : View.GONE;
                }
                else {
                        viewModelConversationBindingUnreadCountVisibility = 0;
                }
        }
        else {
            viewModelConversationBindingUnreadCountVisibility = 0;
        }

        if ((dirtyFlags & 0x42L) != 0) {
            this.mboundView0.setVisibility(expandedVisibility);
        }
        if ((dirtyFlags & 0x54L) != 0) {
            // The loading observable controls the visibility of the included header's root, not of
            // a view in this layout.
            this.toolbarInclude.getRoot().setVisibility(viewModelLoadingObservableVisibility);
        }
        if ((dirtyFlags & 0x78L) != 0) {
            this.badgeView.setVisibility(viewModelConversationBindingUnreadCountVisibility);
        }
        // Runs the included binding's pending work after this layout's own views are updated.
        executeBindingsOn(toolbarInclude);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
