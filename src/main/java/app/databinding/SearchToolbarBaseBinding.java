package app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;

/**
 * Base binding for a search toolbar; contacts is an included binding.
 */
public abstract class SearchToolbarBaseBinding extends ViewDataBinding {

    public static final int sDefaultFlags;
    static {
        sDefaultFlags = 0;
    }
    // views
    public final BaseSearchViewDark dialSearchView;
    public final BaseSelectContactBinding contacts;
    public final ContactSelectedView selectedView;
    public final Toolbar dialToolbar;

	public SearchToolbarBaseBinding(Object bindingComponent, View root
		, BaseSearchViewDark dialSearchView
		, BaseSelectContactBinding contacts
		, ContactSelectedView selectedView
		, Toolbar dialToolbar
	) {
		// One observable field: the included contacts binding, watched as local field 0.
		super(bindingComponent, root, 1);
        this.dialSearchView = dialSearchView;
        this.contacts = contacts;
        this.selectedView = selectedView;
        this.dialToolbar = dialToolbar;
	}

}
