package ui.text.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormeren.smartms.R;

/**
 * View binding of the dialer's contact preview row (layout dialer_contact_preview): the colour
 * and name of the contact that matches the dialed number.
 */
public final class DialerContactPreviewBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final ImageView contactColor;
    public final TextView contactName;

    public DialerContactPreviewBinding(LinearLayout rootView, ImageView contactColor, TextView contactName) {
        this.rootView = rootView;
        this.contactColor = contactColor;
        this.contactName = contactName;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

    public static DialerContactPreviewBinding bind(View root) {
        // id tracks the view being looked up, so the error names the first missing one.
        int id = R.id.contactColor;
        ImageView contactColor = ViewBindings.findChildViewById(root, id);
        if (contactColor != null) {
            id = R.id.contactName;
            TextView contactName = ViewBindings.findChildViewById(root, id);
            if (contactName != null) {
                return new DialerContactPreviewBinding((LinearLayout) root, contactColor, contactName);
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
