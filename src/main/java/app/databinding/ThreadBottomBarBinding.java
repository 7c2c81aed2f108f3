/*
 * Binds a five-button bottom bar to a ThreadBottomBarHandler and a ThreadViewModel. The setters
 * store a variable, set a dirty bit and request a rebind. executeBindings then attaches a
 * ClickListener to each button on a full pass, and shows or hides the video button when the view
 * model or its selection-mode flag changes. Each listener carries an id that routes clicks back
 * into onItemClick, which calls the handler. mDirtyFlags is the shared state, guarded by
 * synchronized(this).
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionClickListener;

import com.dormeren.smartms.messaging.view.ThreadBottomBarHandler;
import com.dormeren.smartms.messaging.viewmodel.BaseThreadViewModel;
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel;

public final class ThreadBottomBarBinding extends BaseThreadBottomBarBinding implements PositionClickListener {

    // listeners
    private final ClickListener mCallback6;
    private final ClickListener mCallback7;
    private final ClickListener mCallback8;
    private final ClickListener mCallback9;
    private final ClickListener mCallback10;

    public ThreadBottomBarBinding(@NonNull View root, @NonNull DataBindingComponent bindingComponent) {
        // Six slots: the root RelativeLayout in slot 0 and the five buttons in slots 1 to 5. No id
        // map is passed, so mapBindings finds views only by their binding tags.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, null));
    }

    private ThreadBottomBarBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root, (AppCompatImageButton) bindings[3], (AppCompatImageButton) bindings[2],
                (AppCompatImageButton) bindings[1], (AppCompatImageButton) bindings[5], (AppCompatImageButton) bindings[4]);
        // The tags used to locate views are cleared once mapping is done. setRootTag then records
        // this binding on the root view.
        this.callButton.setTag(null);
        this.videoButton.setTag(null);
        this.attachButton.setTag(null);
        this.emojiButton.setTag(null);
        this.sendButton.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new ClickListener(1, 0, this);
        // The first constructor argument is the id later handed to onItemClick. mCallback6 to
        // mCallback10 carry ids 1 to 5.
        mCallback7 = new ClickListener(2, 0, this);
        mCallback8 = new ClickListener(3, 0, this);
        mCallback9 = new ClickListener(4, 0, this);
        mCallback10 = new ClickListener(5, 0, this);
        // This must run after the callbacks are created, because the pass it triggers (flag 0x8)
        // attaches them to the buttons.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 marks a full rebind. It also falls inside the 0xd mask, so this pass both
                // sets the listeners and computes the video button's visibility.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 77 and 84 are the ids these setters report through notifyPropertyChanged. Any other id
        // leaves variableSet false and changes nothing.
        if (77 == variableId) {
            setBottomBarHandler((ThreadBottomBarHandler) variable);
        }
        else if (84 == variableId) {
            setViewModel((ThreadViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setBottomBarHandler(@Nullable ThreadBottomBarHandler BottomBarHandler) {
        this.bottomBarHandler = BottomBarHandler;
        synchronized(this) {
            // No block in executeBindings tests 0x2. A new handler needs no rebind because
            // onItemClick reads the field at click time.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(@Nullable ThreadViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies inside the 0xd mask, so a new view model reruns the selection-mode lookup
            // and re-registers the observer.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(84);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the ObservableBoolean registered through updateRegistration(0, ...)
            // in executeBindings.
            case 0 :
                return onChangeViewModelSelectionModeEnabled((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSelectionModeEnabled(ObservableBoolean ViewModelSelectionModeEnabled, int fieldId) {
        // fieldId 0 means the observable as a whole changed. Returning true lets the base class
        // schedule a rebind, while the 0x1 bit routes that rebind into the 0xd block.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so bits set during the pass survive for
            // the next one instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelSelectionModeEnabledGet = false;
        int viewModelSelectionModeEnabledViewGONEViewVISIBLE = 0;
        BaseThreadViewModel viewModel = this.viewModel;
        ObservableBoolean viewModelSelectionModeEnabled = null;

        // 0xd is 0x1 | 0x4 | 0x8: the selection flag changed, the view model was replaced, or a
        // full rebind was requested.
        if ((dirtyFlags & 0xdL) != 0) {



                if (viewModel != null) {
                    // read viewModel.isSelectionModeEnabled()
                    viewModelSelectionModeEnabled = viewModel.isSelectionModeEnabled();
                }
                // This points observer slot 0 at the current ObservableBoolean. Passing null drops
                // the previous listener, so a replaced or cleared view model stops triggering
                // rebinds.
                updateRegistration(0, viewModelSelectionModeEnabled);


                if (viewModelSelectionModeEnabled != null) {
                    // read viewModel.isSelectionModeEnabled().get()
                    viewModelSelectionModeEnabledGet = viewModelSelectionModeEnabled.get();
                }
            // Bits 0x10 and 0x20 record which visibility branch was taken. They go into the local
            // copy only and are never read afterward.
            if((dirtyFlags & 0xdL) != 0) {
                if(viewModelSelectionModeEnabledGet) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read viewModel.isSelectionModeEnabled().get() ? View.GONE : View.VISIBLE
                viewModelSelectionModeEnabledViewGONEViewVISIBLE = ((viewModelSelectionModeEnabledGet) ? (View.GONE) : (View.VISIBLE));
        }
        // Listeners are attached only on a full pass, after construction or invalidateAll, not on
        // every variable change.
        if ((dirtyFlags & 0x8L) != 0) {

            this.callButton.setOnClickListener(mCallback8);
            this.videoButton.setOnClickListener(mCallback7);
            this.attachButton.setOnClickListener(mCallback6);
            this.emojiButton.setOnClickListener(mCallback10);
            this.sendButton.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Only videoButton's visibility is driven here; no other button's visibility is set by
            // this binding.
            this.videoButton.setVisibility(viewModelSelectionModeEnabledViewGONEViewVISIBLE);
        }
    }
    // callbacks: dispatches a click by the id given to each ClickListener
    @Override
    public final void onItemClick(int position) {
        // Id to call mapping: 1 (attachButton) calls onSearchButtonClicked, 2 (videoButton) calls
        // onMenuButtonClicked, and 3 (callButton) calls onNewMessageClicked. 4 (sendButton) calls
        // onVoipCallClicked, and 5 (emojiButton) calls onVideoStreamingClicked.
        switch(position) {
            case 5: {
                // localize variables for thread safety
                // bottomBarHandler
                ThreadBottomBarHandler bottomBarHandler = this.bottomBarHandler;
                // bottomBarHandler != null
                boolean bottomBarHandlerJavaLangObjectNull = false;



                // Each case copies the handler into a local before testing it, so a concurrent
                // setBottomBarHandler(null) cannot clear it between the check and the call. A null
                // handler makes the click do nothing.
                bottomBarHandlerJavaLangObjectNull = (bottomBarHandler) != (null);
                if (bottomBarHandlerJavaLangObjectNull) {



                    bottomBarHandler.onVideoStreamingClicked();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // bottomBarHandler
                ThreadBottomBarHandler bottomBarHandler = this.bottomBarHandler;
                // bottomBarHandler != null
                boolean bottomBarHandlerJavaLangObjectNull = false;



                bottomBarHandlerJavaLangObjectNull = (bottomBarHandler) != (null);
                if (bottomBarHandlerJavaLangObjectNull) {



                    bottomBarHandler.onVoipCallClicked();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // bottomBarHandler
                ThreadBottomBarHandler bottomBarHandler = this.bottomBarHandler;
                // bottomBarHandler != null
                boolean bottomBarHandlerJavaLangObjectNull = false;



                bottomBarHandlerJavaLangObjectNull = (bottomBarHandler) != (null);
                if (bottomBarHandlerJavaLangObjectNull) {



                    bottomBarHandler.onNewMessageClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // bottomBarHandler
                ThreadBottomBarHandler bottomBarHandler = this.bottomBarHandler;
                // bottomBarHandler != null
                boolean bottomBarHandlerJavaLangObjectNull = false;



                bottomBarHandlerJavaLangObjectNull = (bottomBarHandler) != (null);
                if (bottomBarHandlerJavaLangObjectNull) {



                    bottomBarHandler.onMenuButtonClicked();
                }
                break;
            }
            // An id outside 1 to 5 matches no case and is ignored.
            case 1: {
                // localize variables for thread safety
                // bottomBarHandler
                ThreadBottomBarHandler bottomBarHandler = this.bottomBarHandler;
                // bottomBarHandler != null
                boolean bottomBarHandlerJavaLangObjectNull = false;



                bottomBarHandlerJavaLangObjectNull = (bottomBarHandler) != (null);
                if (bottomBarHandlerJavaLangObjectNull) {



                    bottomBarHandler.onSearchButtonClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.selectionModeEnabled
        flag 1 (0x2L): bottomBarHandler
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): viewModel.isSelectionModeEnabled().get()
        flag 5 (0x20L): viewModel.isSelectionModeEnabled().get()
    flag mapping end*/
}
