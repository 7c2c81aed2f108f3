/*
 * Base binding for a layout with one custom-font text view, kept as a final field, with no
 * observed local fields.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class SingleTextBinding extends ViewDataBinding {

    // views
    @NonNull
    public final CustomFontTextView textView;

    public SingleTextBinding(@Nullable Object bindingComponent, @NonNull View root, CustomFontTextView textView) {
        super(bindingComponent, root, 0);
        this.textView = textView;
    }
}
