/*
 * Holds the typed views of a calling screen with tabs, so callers reach them as fields instead of
 * looking them up. Each view reference is final and set once in the constructor, and the content
 * holder is the only one allowed to be null. inflate builds an instance from the
 * activity_default_calling layout.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.simplifiedTelephony.view.DefaultCallingTabLayout;


public abstract class BaseCallingTabsBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;
    @NonNull
    public final FloatingActionButton fab;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Nullable because a subclass may pass null here, as CallingTabsBinding does when its mapped
     * slot is empty.
     */
    @Nullable
    public final ContentHolderBinding contentHolder;
    @NonNull
    public final DefaultCallingTabLayout tabLayout;
    @NonNull
    public final ViewPager2 viewPager;

    static {
        DEFAULT_VALUE = 0;
    }

    public BaseCallingTabsBinding(Object _bindingComponent, View _root, FloatingActionButton fab,
                                  LinearLayout container, Toolbar toolbar, ContentHolderBinding contentHolder,
                                  DefaultCallingTabLayout tabLayout, ViewPager2 viewPager) {
        // The 0 reserves no observable field slots, so this binding watches no observable objects.
        super(_bindingComponent, _root, 0);
        this.fab = fab;
        this.container = container;
        this.toolbar = toolbar;
        this.contentHolder = contentHolder;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public static BaseCallingTabsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Passes a null parent and false for attaching, so the caller must add the returned root
        // view to a hierarchy itself; the default binding component is used.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_default_calling, null,
                false, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
