package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/** View binding of the activity_settings layout. */
public final class SettingsBinding implements ViewBinding {
    public final View rootView;
    public final TextView navigationAppText;

    private SettingsBinding(View rootView) {
        this.rootView = rootView;
        this.navigationAppText = rootView.findViewById(R.id.navigation_app_text);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static SettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingsBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingsBinding bind(View rootView) {
        return new SettingsBinding(rootView);
    }
}
