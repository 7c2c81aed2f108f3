/*
 * Abstract holder of nine views of one layout: two LinearLayouts, two AppCompatImageView buttons,
 * an ImageView, a RecyclerView, a SwipeRefreshLayout, a FrameLayout and a MapScaleView. A concrete
 * subclass resolves the views and passes them to the constructor, which stores them in final
 * fields. The static inflate method builds the binding from fragment_geolocation through the data
 * binding library.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dormeren.smartms.geolocation.ui.view.MapScaleView;

abstract public class GeolocationMapBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final LinearLayout container;
    public final AppCompatImageView fragmentGeolocationCenterMapBtn;
    public final ImageView locationIcon;
    public final LinearLayout bottomBar;
    public final AppCompatImageView fragmentGeolocationCompassMapBtn;
    public final RecyclerView markersList;
    /** The pull-to-refresh wrapper (slot 3); the fragment stops its indicator when the panel slides away. */
    public final SwipeRefreshLayout refreshLayout;
    public final FrameLayout mapContainer;
    public final MapScaleView scaleView;

    static {
        DEFAULT_VALUE = 0;
    }

    public GeolocationMapBinding(Object _bindingComponent, View _root
            , LinearLayout container, AppCompatImageView fragmentGeolocationCenterMapBtn, ImageView locationIcon, LinearLayout bottomBar, AppCompatImageView fragmentGeolocationCompassMapBtn, RecyclerView markersList, SwipeRefreshLayout refreshLayout, FrameLayout mapContainer, MapScaleView scaleView) {
        // Zero local observable fields, so the binding tracks no observables.
        super(_bindingComponent, _root, 0);
        this.container = container;
        this.fragmentGeolocationCenterMapBtn = fragmentGeolocationCenterMapBtn;
        this.locationIcon = locationIcon;
        this.bottomBar = bottomBar;
        this.fragmentGeolocationCompassMapBtn = fragmentGeolocationCompassMapBtn;
        this.markersList = markersList;
        this.refreshLayout = refreshLayout;
        this.mapContainer = mapContainer;
        this.scaleView = scaleView;
    }

    public static GeolocationMapBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates the layout, lets the default DataBindingComponent's mapper
        // build the matching binding and returns it typed as GeolocationMapBinding. root and
        // attachToRoot behave as in LayoutInflater.inflate, so a null root leaves the view
        // unattached.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_geolocation, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
