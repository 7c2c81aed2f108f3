/*
 * Abstract data-binding holder for the search screen. It exposes the search bar, empty-state text,
 * result list and root layout as final fields set once in the constructor. It passes zero
 * observable fields to ViewDataBinding because nothing in the layout is observed.
 */
package binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.scheduling.ui.view.CustomTextView;
import com.dormeren.smartms.scheduling.ui.view.SearchBarView;

public abstract class ActivitySearchBinding extends ViewDataBinding {

    public final SearchBarView searchBar;

    public final CustomTextView emptyText;

    public final RecyclerView resultList;

    public final RelativeLayout root;

    public ActivitySearchBinding(Object _bindingComponent, View _root, SearchBarView searchBar, CustomTextView emptyText, RecyclerView resultList, RelativeLayout root) {
        super(_bindingComponent, _root, 0);
        this.searchBar = searchBar;
        this.emptyText = emptyText;
        this.resultList = resultList;
        this.root = root;
    }
}
