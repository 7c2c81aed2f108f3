package app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;

/**
 * Base binding for a search toolbar; contactsInclude is an included binding.
 */
public abstract class SearchToolbarBaseBinding extends ViewDataBinding {

    public static final int sDefaultFlags;
    static {
        sDefaultFlags = 0;
    }
    // views
    public final BaseSearchViewDark searchView;
    public final BaseSelectContactBinding contactsInclude;
    public final ContactSelectedView selectedView;
    public final Toolbar toolbar;

	public SearchToolbarBaseBinding(Object bindingComponent, View root
		, BaseSearchViewDark searchView
		, BaseSelectContactBinding contactsInclude
		, ContactSelectedView selectedView
		, Toolbar toolbar
	) {
		// One observable field: the included contactsInclude binding, watched as local field 0.
		super(bindingComponent, root, 1);
        this.searchView = searchView;
        this.contactsInclude = contactsInclude;
        this.selectedView = selectedView;
        this.toolbar = toolbar;
	}


    /** Inflates activity_contact_selected_kt (DataBinderMapperImpl binds it to this class's implementation). */
    @androidx.annotation.NonNull
    public static SearchToolbarBaseBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_contact_selected_kt, null, false,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
