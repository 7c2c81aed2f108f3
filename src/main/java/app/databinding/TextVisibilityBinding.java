/*
 * Binds a loading header: a Boolean shows or hides the progress bar and a String sets the title
 * text. setVisible and setText store the value, set flag 0x1 or 0x2, notify listeners and request
 * a rebind; executeBindings then updates only the view whose flag, or the initial-pass flag 0x4,
 * is set.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Implementation of BaseTextVisibilityBinding.
 */
public final class TextVisibilityBinding extends BaseTextVisibilityBinding  {

    public TextVisibilityBinding(@Nullable Object bindingComponent, @NonNull View root, ProgressBar progressBar, CustomFontTextView titleView) {
        super(bindingComponent, root, progressBar, titleView);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Sets the initial-pass flag so the next executeBindings updates both views.
            mDirtyFlags = 0x4L;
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
        // Id 65 routes to setVisible and 62 to setText; any other id returns false.
        if (65 == variableId) {
            setVisible((Boolean) variable);
        }
        else if (62 == variableId) {
            setText((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setVisible(@Nullable Boolean IsVisible) {
        // Plain fields rather than observables, so nothing is registered and onFieldChange always
        // returns false; the views change only through these setters or invalidateAll.
        this.mIsVisible = IsVisible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    public final void setText(@Nullable String Text) {
        this.mText = Text;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isVisible = mIsVisible;
        int androidViewVisibilityIsVisibleViewVISIBLEViewGONE = 0;
        java.lang.String text = mText;

        // 0x5 means isVisible or the initial pass. safeUnbox maps null to false, so an unset or
        // null flag hides the progress bar with GONE, which also frees its layout space. Example:
        // setVisible(TRUE) alone gives flags 0x1, so the bar becomes VISIBLE and the 0x6 text
        // block is skipped.
        if ((dirtyFlags & 0x5L) != 0) {


                // read safeUnbox(isVisible)
                boolean safeUnboxIsVisible = safeUnbox(isVisible);
            if((dirtyFlags & 0x5L) != 0) {
                if(safeUnboxIsVisible) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                androidViewVisibilityIsVisibleViewVISIBLEViewGONE = safeUnboxIsVisible ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.progressBar.setVisibility(androidViewVisibilityIsVisibleViewVISIBLEViewGONE);
        }
        // 0x6 means text or the initial pass; a null text is passed to the adapter as it is.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, text);
        }
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): isVisible
        flag 1 (0x2L): text
        flag 2 (0x4L): null
        flag 3 (0x8L): safeUnbox(isVisible) ? android.view.View.VISIBLE : android.view.View.GONE
        flag 4 (0x10L): safeUnbox(isVisible) ? android.view.View.VISIBLE : android.view.View.GONE
    flag mapping end*/

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated message_loading_header_layout.
    public TextVisibilityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots and no id table: slot 0 is the root, and slots 1 and 2 hold the progress bar
        // and title view cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }

    private TextVisibilityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (ProgressBar) bindings[1], (CustomFontTextView) bindings[2]);
        root.setTag(null);
        setRootTag(root);
        // The field constructor alone does not call this, so only the mapped path starts with a
        // pending first pass.
        invalidateAll();
    }
}
