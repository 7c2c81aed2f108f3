package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.geolocation.ui.view.MapScaleView;

/**
 * Holds the views of the geolocation map layout; the subclass fills these from the bindings array.
 */
abstract public class GeolocationMapBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final LinearLayout container;
    public final AppCompatImageView zoomInButton;
    public final ImageView locationIcon;
    public final LinearLayout bottomBar;
    public final AppCompatImageView zoomOutButton;
    public final RecyclerView markersList;
    public final FrameLayout mapFrame;
    public final MapScaleView scaleView;

    static {
        DEFAULT_VALUE = 0;
    }

    public GeolocationMapBinding(Object _bindingComponent, View _root
            , LinearLayout container, AppCompatImageView zoomInButton, ImageView locationIcon, LinearLayout bottomBar, AppCompatImageView zoomOutButton, RecyclerView markersList, FrameLayout mapFrame, MapScaleView scaleView) {
        // Zero observable local fields, so onFieldChange never has a field to watch.
        super(_bindingComponent, _root, 0);
        // Fields are final and set once; the order here follows the constructor parameters, not
        // the array indices.
        this.container = container;
        this.zoomInButton = zoomInButton;
        this.locationIcon = locationIcon;
        this.bottomBar = bottomBar;
        this.zoomOutButton = zoomOutButton;
        this.markersList = markersList;
        this.mapFrame = mapFrame;
        this.scaleView = scaleView;
    }
}
