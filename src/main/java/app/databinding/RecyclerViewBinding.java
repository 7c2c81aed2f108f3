/*
 * Abstract binding for a layout whose single bound view is an MBRecyclerView, kept as a final
 * field; inflate builds a concrete binding from fragment_my_business_process_list.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.mybusiness.view.MBRecyclerView;

public abstract class RecyclerViewBinding extends ViewDataBinding {

    public static final int defaultFlag = 0;


    public final MBRecyclerView recyclerView;

    public RecyclerViewBinding(
        Object _bindingComponent,
        View _root,
        MBRecyclerView recyclerView
    ) {
        // defaultFlag is passed as the count of local observable fields, so 0 means this binding
        // observes none.
        super(_bindingComponent, _root, defaultFlag);
        this.recyclerView = recyclerView;

    }

    public static RecyclerViewBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Inflates the layout into root when attachToRoot is true, using the default binding
        // component.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_my_business_process_list, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
