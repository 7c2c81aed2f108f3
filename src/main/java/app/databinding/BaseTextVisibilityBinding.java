package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Base binding with a ProgressBar whose visibility follows a Boolean and a text view bound to a String.
 */
public abstract class BaseTextVisibilityBinding extends ViewDataBinding {

    @Nullable
    public String mText;
    @Nullable
    public Boolean mIsVisible;
    public final ProgressBar progressBar;
    public final CustomFontTextView titleView;

    public BaseTextVisibilityBinding(Object bindingComponent, View root, ProgressBar progressBar, CustomFontTextView titleView) {
        // 0 observable slots: mText and mIsVisible are plain values, set through setters and never
        // registered.
        super(bindingComponent, root, 0);
        this.progressBar = progressBar;
        this.titleView = titleView;
    }

    /**
     * Implementations should store the value and request a rebind; null is allowed.
     */
    public abstract void setVisible(Boolean isVisible);

    public abstract void setText(String text);
}
