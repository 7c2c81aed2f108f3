/*
 * Abstract binding for a layout with a process list recycler and a favorite processes view,
 * created through its static inflate method.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.mybusiness.view.MBRecyclerView;
import com.dormeren.smartms.mybusiness.view.MyBusinessFavoriteProcessViewKt;

public abstract class MyBusinessFavoriteBaseBinding extends ViewDataBinding {

    public static final int sDefaultFlags;
    static {
        sDefaultFlags = 0;
    }
    // views
    public final MBRecyclerView myBusinessProcessListRecyclerview;
    public final MyBusinessFavoriteProcessViewKt favoriteProcessesView;

	public MyBusinessFavoriteBaseBinding(Object bindingComponent, View root
		, MBRecyclerView myBusinessProcessListRecyclerview
		, MyBusinessFavoriteProcessViewKt favoriteProcessesView
	) {
		// The 0 passed here means no observable local fields are declared for this binding.
		super(bindingComponent, root, 0);
        this.myBusinessProcessListRecyclerview = myBusinessProcessListRecyclerview;
        this.favoriteProcessesView = favoriteProcessesView;
	}

    public static MyBusinessFavoriteBaseBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates the layout with the default DataBindingComponent and returns
        // the binding that the data binding mapper registers for that layout. root and
        // attachToRoot behave as in LayoutInflater.inflate.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_my_business_templates_kt, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
