/*
 * Abstract binding that exposes four views of a toolbar-and-list layout as final fields: a
 * FrameLayout container, a Toolbar, a ProgressBar and a RecyclerView.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ToolbarListBinding extends ViewDataBinding {

    public static final int defaultFlag = 0;


    public final FrameLayout container;
    public final Toolbar toolbar;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    public ToolbarListBinding(
        Object _bindingComponent,
        View _root,
        FrameLayout container,
        Toolbar toolbar,
        ProgressBar progressBar,
        RecyclerView recyclerView
    ) {
        // Zero local observable fields, so changes to observed objects never call back into this
        // binding.
        super(_bindingComponent, _root, defaultFlag);
        this.container = container;
        this.toolbar = toolbar;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;

    }

    public static ToolbarListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the caller must add the returned root
        // view to a hierarchy itself.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_contact_group_list_thread, null,
                false, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
