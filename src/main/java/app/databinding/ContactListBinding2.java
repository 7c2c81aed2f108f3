/*
 * Holds final references to eight views of one layout for a concrete subclass to supply, and
 * offers a static inflate that lets the data binding library build that subclass. The super call
 * passes zero, so the binding observes no local fields and has no variables of its own.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

public abstract class ContactListBinding2 extends ViewDataBinding {

    public static final int sDefaultFlag;
    public final BaseSearchViewDark searchView;
    public final RecyclerView recyclerView;
    public final View divider;
    public final FrameLayout container;
    public final VoipChannelBottomBarKt bottomBar;
    public final Toolbar toolbar;
    public final ContactSelectedView selectedView;
    public final LinearLayout rootLayout;

    static {
        sDefaultFlag = 0;
    }

    /**
     * Each argument is stored as given with no null check, so a view that mapBindings did not find
     * stays null in its field.
     */
    public ContactListBinding2(Object component, View root, BaseSearchViewDark searchView, RecyclerView recyclerView, View divider, FrameLayout container, VoipChannelBottomBarKt bottomBar, Toolbar toolbar, ContactSelectedView selectedView, LinearLayout rootLayout) {
        super(component, root, 0);
        this.searchView = searchView;
        this.recyclerView = recyclerView;
        this.divider = divider;
        this.container = container;
        this.bottomBar = bottomBar;
        this.toolbar = toolbar;
        this.selectedView = selectedView;
        this.rootLayout = rootLayout;
    }

    /** Inflates layout activity_selected_pin_conversations, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static ContactListBinding2 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Passes the default DataBindingComponent; when attachToRoot is false, root only supplies
        // layout parameters and the inflated view is not added to it.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_selected_pin_conversations, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
