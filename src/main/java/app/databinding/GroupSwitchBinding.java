/*
 * Holds the views of a create-conversation screen as non-null final fields, each assigned once by
 * the constructor. It also holds one observable binding variable, switchChecked, whose setter is
 * left abstract for a concrete subclass. Callers get an instance from inflate and then supply the
 * variable through setSwitchChecked.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.messaging.view.GroupSwitchView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Base binding for the group switch layout (activity_create_conversation, its only layout
 * configuration, which has every one of these views).
 */
public abstract class GroupSwitchBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout containerLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final GroupSwitchView groupSwitchView;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final LinearLayout emptyContainer;

    @NonNull
    public final SwitchCompat switchView;

    @NonNull
    public final CustomFontTextView titleText;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Stays null until something assigns it, and nothing in this class writes it.
     */
    public ObservableBoolean switchChecked;

    public GroupSwitchBinding(final Object _bindingComponent, final View _root,
                              @NonNull final LinearLayout containerLayout,
                              @NonNull final RecyclerView recyclerView,
                              @NonNull final GroupSwitchView groupSwitchView,
                              @NonNull final FloatingActionButton fab,
                              @NonNull final LinearLayout emptyContainer,
                              @NonNull final SwitchCompat switchView,
                              @NonNull final CustomFontTextView titleText,
                              @NonNull final Toolbar toolbar) {
        // Passes the literal 1 as the observed-field count, which matches switchChecked, the only
        // observable variable this class declares.
        super(_bindingComponent, _root, 1);
        this.containerLayout = containerLayout;
        this.recyclerView = recyclerView;
        this.groupSwitchView = groupSwitchView;
        this.fab = fab;
        this.emptyContainer = emptyContainer;
        this.switchView = switchView;
        this.titleText = titleText;
        this.toolbar = toolbar;
    }

    /**
     * This constant is 0, while the count passed to the base constructor above is the literal 1.
     */
    public static final int DEFAULT_INDEX = 0;

    public abstract void setSwitchChecked(@Nullable ObservableBoolean switchChecked);

    @NonNull
    public static GroupSwitchBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Inflates with a null parent and attachToRoot false, so the new view tree is not attached
        // to any container and the caller must add getRoot() itself. The default binding component
        // is used, and the generic result of inflateInternal takes this method's return type.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_create_conversation, null,
                false, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
