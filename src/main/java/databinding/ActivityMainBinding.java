package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.pager.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

/** View binding of the activity_main layout. */
public final class ActivityMainBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final CustomViewPager viewPager;
    public final TabLayout tabLayout;
    public final ViewGroup bottomBar;
    public final ViewGroup rootLayout;
    public final ViewGroup emergencyHeaderBarView;

    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.viewPager = rootView.findViewById(R.id.view_pager);
        this.tabLayout = rootView.findViewById(R.id.tab_layout);
        this.bottomBar = rootView.findViewById(R.id.bottom_bar);
        this.rootLayout = rootView.findViewById(R.id.root_layout);
        this.emergencyHeaderBarView = rootView.findViewById(R.id.emergency_header_bar_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        return new ActivityMainBinding(rootView);
    }
}
