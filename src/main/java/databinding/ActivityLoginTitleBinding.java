package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding for the login title layout (activity_login_title), whose title text view shows the
 * migration message on the splash screen.
 */
public final class ActivityLoginTitleBinding implements ViewBinding {
    public final View rootView;
    public final TextView titleView;

    private ActivityLoginTitleBinding(View rootView, TextView titleView) {
        this.rootView = rootView;
        this.titleView = titleView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityLoginTitleBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_login_title, null, false));
    }

    public static ActivityLoginTitleBinding bind(View rootView) {
        TextView titleView = rootView.findViewById(R.id.title_view);
        if (titleView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.title_view));
        }
        return new ActivityLoginTitleBinding(rootView, titleView);
    }
}
