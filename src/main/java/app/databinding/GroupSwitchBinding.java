package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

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
 * Base binding for the group switch layout; every view may be null because not every layout
 * configuration contains it.
 */
public abstract class GroupSwitchBinding extends ViewDataBinding {

    @Nullable
    public final LinearLayout containerLayout;

    @Nullable
    public final RecyclerView recyclerView;

    @Nullable
    public final GroupSwitchView groupSwitchView;

    @Nullable
    public final FloatingActionButton fab;

    @Nullable
    public final LinearLayout emptyContainer;

    @Nullable
    public final SwitchCompat switchView;

    @Nullable
    public final CustomFontTextView titleText;

    @Nullable
    public final Toolbar toolbar;

    /**
     * Left for the generated subclass to set through setSwitchChecked; this class never assigns
     * it.
     */
    public ObservableBoolean switchChecked;

    public GroupSwitchBinding(final Object _bindingComponent, final View _root,
                              @Nullable final LinearLayout containerLayout,
                              @Nullable final RecyclerView recyclerView,
                              @Nullable final GroupSwitchView groupSwitchView,
                              @Nullable final FloatingActionButton fab,
                              @Nullable final LinearLayout emptyContainer,
                              @Nullable final SwitchCompat switchView,
                              @Nullable final CustomFontTextView titleText,
                              @Nullable final Toolbar toolbar) {
        // 1 is the number of observable fields the subclass can register, matching the single
        // switchChecked variable.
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
     * Zero when passed to the superclass would mean no observable fields.
     */
    public static final int DEFAULT_INDEX = 0;

    public abstract void setSwitchChecked(@Nullable ObservableBoolean switchChecked);
}
