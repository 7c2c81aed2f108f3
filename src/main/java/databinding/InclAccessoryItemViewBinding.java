package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/** View binding of the incl_accessory_item_view layout. */
public final class InclAccessoryItemViewBinding implements ViewBinding {
    public final View rootView;
    public final ImageView iconView;
    /** The accessory's name (title_text). */
    public final TextView titleText;

    private InclAccessoryItemViewBinding(View rootView) {
        this.rootView = rootView;
        this.iconView = rootView.findViewById(R.id.icon_view);
        this.titleText = rootView.findViewById(R.id.title_text);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static InclAccessoryItemViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static InclAccessoryItemViewBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.incl_accessory_item_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static InclAccessoryItemViewBinding bind(View rootView) {
        return new InclAccessoryItemViewBinding(rootView);
    }
}
