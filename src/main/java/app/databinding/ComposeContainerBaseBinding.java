/*
 * Holds the views of a layout with a header, status button, add button, pager, switch and footer,
 * plus a content block looked up by id. A subclass maps the views and hands them to this
 * constructor, and the static inflate builds the binding through data binding's default component.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.ui.view.LockableViewPager;
import com.dormeren.smartms.ui.view.OperationalStatusButton;
import com.dormeren.smartms.ui.view.contact.SwitchView;

public abstract class ComposeContainerBaseBinding extends ViewDataBinding  {
    /**
     * The value is 0 here; inflate uses the resource id directly.
     */
    public static final int layoutId = 0;
    public final LinearLayout headerLayout;
    public final OperationalStatusButton statusButton;
    public final FloatingActionButton addButton;
    public final LockableViewPager viewPager;
    public final SwitchView switchView;
    public final LinearLayout footerLayout;
    /** The content block MyBusinessFragment pads for the system bars; no slot in the subclass's mapping, found by id. */
    public final LinearLayout contentContainer;

    public ComposeContainerBaseBinding(Object _bindingComponent, View _root, LinearLayout headerLayout, OperationalStatusButton statusButton, FloatingActionButton addButton, LockableViewPager viewPager, SwitchView directorySwitch, LinearLayout footerLayout) {
        // Zero observed field slots, so this binding never listens to observables.
        super(_bindingComponent, _root, 0);
        this.headerLayout = headerLayout;
        this.statusButton = statusButton;
        this.addButton = addButton;
        this.viewPager = viewPager;
        this.switchView = directorySwitch;
        this.footerLayout = footerLayout;
        // findViewById returns null when the root has no view with this id, so users must allow
        // for a null contentContainer.
        this.contentContainer = _root.findViewById(com.dormeren.smartms.R.id.content_container);
    }

    public static ComposeContainerBaseBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The concrete type returned is whatever binding data binding maps to
        // fragment_my_business_kt, and attachToRoot follows the usual LayoutInflater meaning.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_my_business_kt, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
