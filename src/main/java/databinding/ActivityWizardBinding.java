package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/**
 * View binding of the activity_wizard layout (WizardActivity): the company logo and name, the
 * terms text with its checkbox, the guest part and the continue button.
 */
public final class ActivityWizardBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final LinearLayout paddingLayout;
    public final LinearLayout contentLayout;
    public final ImageView loginLogo;
    public final ImageView logo;
    public final TextView name;
    public final TextView termsText;
    public final CheckBox checkBox;
    public final LinearLayout guestLayout;
    public final Button button;

    private ActivityWizardBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.paddingLayout = rootView.findViewById(R.id.padding_layout);
        this.contentLayout = rootView.findViewById(R.id.content_layout);
        this.loginLogo = rootView.findViewById(R.id.login_logo);
        this.logo = rootView.findViewById(R.id.logo);
        this.name = rootView.findViewById(R.id.name);
        this.termsText = rootView.findViewById(R.id.terms_text);
        this.checkBox = rootView.findViewById(R.id.check_box);
        this.guestLayout = rootView.findViewById(R.id.guest_layout);
        this.button = rootView.findViewById(R.id.button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityWizardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityWizardBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_wizard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWizardBinding bind(View rootView) {
        return new ActivityWizardBinding(rootView);
    }
}
