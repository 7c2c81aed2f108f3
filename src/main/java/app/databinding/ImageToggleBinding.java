/*
 * Binds a toggle button and its container to two ObservableBooleans: isEnabled picks one of two
 * drawables for the button, and isVisible switches the container between VISIBLE and GONE. The
 * setters register each observable under its own local field index, 0 or 1, so a later change to
 * either one arrives in onFieldChange and sets the matching dirty bit. executeBindings then
 * snapshots the flags and updates only the views whose bit, or the full-rebind bit, is set.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import androidx.appcompat.content.res.AppCompatResources;

public final class ImageToggleBinding extends ToggleBarBinding {

    /**
     * Bit 0 is isEnabled, bit 1 is isVisible and bit 2 (value 4) means a full rebind.
     */
    public long mDirtyFlags;

    public ImageToggleBinding(Object bindingComponent, View root, AppCompatImageButton toggleButton, LinearLayout container) {
        super(bindingComponent, root, toggleButton, container);
    }

    @Override
    public final void invalidateAll() {

        synchronized (this) {
            // Bit 2 is in both masks below (0b101 and 0b110), so a full pass sets both the
            // drawable and the visibility.
            mDirtyFlags = 1L << 2;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {

        boolean variableSet = true;
        // Both branches go through the setters, so each observable is registered for change
        // callbacks rather than only stored. A value that is not an ObservableBoolean throws
        // ClassCastException.
        if (1 == variableId) {
            setIsEnabled((ObservableBoolean) variable);
        } else if (50 == variableId) {
            setIsVisible((ObservableBoolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // localFieldId matches the index passed to updateRegistration in the setters: 0 for
        // isEnabled and 1 for isVisible.
        switch (localFieldId) {
            case 0:
                return onChangeIsEnabled((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeIsVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeIsEnabled(ObservableBoolean IsEnabled, int fieldId) {

        // Only a change reported for the whole observable (BR._all) marks the drawable dirty. Any
        // other field id is ignored and returns false, so no rebind follows from it.
        if (fieldId == com.dormeren.smartms.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsVisible(ObservableBoolean IsVisible, int fieldId) {

        if (fieldId == com.dormeren.smartms.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {

        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // A null observable leaves these at false, so the button gets the drawable from the else
        // branch and the container becomes GONE.
        boolean isEnabledBoolean = false;
        ObservableBoolean isEnabled = mIsEnabled;
        android.graphics.drawable.Drawable toggleButtonAndroid2AppUtilsDrawableUtilsToggleButtonIsEnabledToggleButtonIsDisabled = null;
        boolean isVisibleBoolean = false;
        ObservableBoolean isVisible = mIsVisible;
        int isVisibleContainerGoneContainerVISIBLE = 0;

        // Example: isEnabled changing on its own gives dirty 1; 1 & 0b101 is 1, so the drawable is
        // reloaded, while 1 & 0b110 is 0 and the visibility is left alone.
        if ((dirtyFlags & 0b101L) != 0) {


            if (isEnabled != null) {
                // read IsEnabled.get()
                isEnabledBoolean = isEnabled.get();
            }
        }
        if ((dirtyFlags & 0b110L) != 0) {


            if (isVisible != null) {
                // read IsVisible.get()
                isVisibleBoolean = isVisible.get();
            }
        }

        if ((dirtyFlags & 0b101L) != 0) {

            if (isEnabledBoolean) {
                toggleButtonAndroid2AppUtilsDrawableUtilsToggleButtonIsEnabledToggleButtonIsDisabled = AppCompatResources.getDrawable(this.toggleButton.getContext(), 2131231945);
            } else {
                toggleButtonAndroid2AppUtilsDrawableUtilsToggleButtonIsEnabledToggleButtonIsDisabled = AppCompatResources.getDrawable(this.toggleButton.getContext(), 2131231946);
            }
        }
        if ((dirtyFlags & 0b110L) != 0) {

            if (isVisibleBoolean) {
                isVisibleContainerGoneContainerVISIBLE = android.view.View.VISIBLE;
            } else {
                isVisibleContainerGoneContainerVISIBLE = android.view.View.GONE;
            }
        }
        if ((dirtyFlags & 0b101L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.toggleButton, toggleButtonAndroid2AppUtilsDrawableUtilsToggleButtonIsEnabledToggleButtonIsDisabled);
        }
        if ((dirtyFlags & 0b110L) != 0) {

            this.container.setVisibility(isVisibleContainerGoneContainerVISIBLE);
        }
    }

    @Override
    public final void setIsEnabled(@Nullable ObservableBoolean IsEnabled) {

        // Index 0 routes later changes of this observable to onChangeIsEnabled.
        updateRegistration(0, IsEnabled);
        this.mIsEnabled = IsEnabled;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id, 1, that setVariable uses for this variable.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void setIsVisible(@Nullable ObservableBoolean IsVisible) {

        // Index 1 routes changes to onChangeIsVisible; the 50 below is this variable's id in
        // setVariable.
        updateRegistration(1, IsVisible);
        this.mIsVisible = IsVisible;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated custom_send_button.
    public ImageToggleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }

    private ImageToggleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (AppCompatImageButton) bindings[1], (LinearLayout) bindings[2]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
