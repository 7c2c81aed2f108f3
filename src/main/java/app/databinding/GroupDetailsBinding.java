package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;

/**
 * Abstract binding of layout fragment_group_details (the group members list with its loading
 * progress), bound by PagedListBinding; used by the contact group details fragment.
 */
public abstract class GroupDetailsBinding extends ViewDataBinding {

    public final RecyclerView listView;
    public final ProgressBar progressBar;
    public final RelativeLayout rootLayout;

    protected GroupDetailsBinding(Object bindingComponent, View root, RecyclerView listView,
            ProgressBar progressBar, RelativeLayout rootLayout) {
        // The layout observes no fields.
        super(bindingComponent, root, 0);
        this.listView = listView;
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static GroupDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_group_details, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
