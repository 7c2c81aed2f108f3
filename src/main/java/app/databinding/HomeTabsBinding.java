/*
 * Declares a binding that exposes seven views of a tabbed screen: root layout, frame and
 * constraint containers, tab layout, toolbar, view pager and bottom bar. It has no variables and
 * no inflate helper; HomeTabsBindingImpl supplies construction and flag handling.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class HomeTabsBinding extends ViewDataBinding {

    /**
     * Assigned 0 in the static block below and not read in this class.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @NonNull
    public final android.widget.RelativeLayout rootLayout;
    @NonNull
    public final android.widget.FrameLayout frameContainer;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintContainer;
    @NonNull
    public final com.google.android.material.tabs.TabLayout tabLayout;
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull
    public final com.dormeren.smartms.ui.view.pager.CustomViewPager viewPager;
    @NonNull
    public final android.widget.LinearLayout bottomBar;

    public HomeTabsBinding(Object _bindingComponent, View _root,
                              android.widget.RelativeLayout rootLayout, android.widget.FrameLayout frameContainer, androidx.constraintlayout.widget.ConstraintLayout constraintContainer, com.google.android.material.tabs.TabLayout tabLayout, androidx.appcompat.widget.Toolbar toolbar, com.dormeren.smartms.ui.view.pager.CustomViewPager viewPager, android.widget.LinearLayout bottomBar) {
        // Zero observable fields, so nothing beyond the view references is tracked.
        super(_bindingComponent, _root, 0);
        this.rootLayout = rootLayout;
        this.frameContainer = frameContainer;
        this.constraintContainer = constraintContainer;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
        this.bottomBar = bottomBar;
    }


}
