/*
 * Inflates a one-text row and checks that its required text view is present before wrapping both
 * in a ViewBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class TextItemBinding implements ViewBinding {

    public final LinearLayout rootView;
    public final CustomFontTextView textView;

    public TextItemBinding(LinearLayout rootView, CustomFontTextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    public static TextItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Never attached here: parent only supplies layout parameters, and adding the view is left
        // to the caller.
        View view = inflater.inflate(2131558780, parent, false);
        CustomFontTextView textView = ViewBindings.findChildViewById(view, 2131364124);
        // A layout without that child fails at once, with the child's resource name in the
        // message, rather than leaving textView null.
        if (textView == null) {
            String resourceName = view.getResources().getResourceName(2131364124);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return new TextItemBinding((LinearLayout) view, textView);
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
