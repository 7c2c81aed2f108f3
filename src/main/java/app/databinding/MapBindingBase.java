/*
 * Abstract view holder for the map container layout: it keeps final references to the map frame,
 * header, item list, both toolbars, an edge-to-edge container and a loading progress bar, all
 * handed in by a concrete subclass. It tracks no observable fields. inflate builds a binding from
 * R.layout.activity_map_container with the default binding component and no parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.EdgeToEdgeContainer;
import com.dormeren.smartms.ui.view.MapToolbar;

public abstract class MapBindingBase extends ViewDataBinding {

    /**
     * Zero, matching the 0 passed to the superclass constructor.
     */
    public static final int LOCAL_FIELD_COUNT;

    @NonNull
    public final FrameLayout mapContainer;
    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final RecyclerView itemList;
    @NonNull
    public final MapToolbar mapToolbar;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final EdgeToEdgeContainer edgeContainer;
    @NonNull
    public final ContentLoadingProgressBar progressView;
    /** Second name of edgeContainer: the top container the map fragments slide out and back (MapWithCurrentLocationFragment). */
    @NonNull
    public final EdgeToEdgeContainer navigationContainer;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public MapBindingBase(
            @Nullable Object bindingComponent,
            View root,
            FrameLayout mapContainer,
            ConstraintLayout headerLayout,
            RecyclerView itemList,
            MapToolbar mapToolbar,
            Toolbar toolbar,
            EdgeToEdgeContainer edgeContainer,
            ContentLoadingProgressBar progressView
    ) {
        super(bindingComponent, root, 0);
        this.mapContainer = mapContainer;
        this.headerLayout = headerLayout;
        this.itemList = itemList;
        this.mapToolbar = mapToolbar;
        this.toolbar = toolbar;
        this.edgeContainer = edgeContainer;
        this.progressView = progressView;
        this.navigationContainer = edgeContainer;
    }

    @NonNull
    public static MapBindingBase inflate(@NonNull LayoutInflater inflater) {
        // The binding class returned is the one the framework maps to this layout. With a null
        // parent and attach set to false, the caller must add the root view itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_map_container, null,
                false, DataBindingUtil.getDefaultComponent());
    }
}
