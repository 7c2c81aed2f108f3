package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.geolocation.ui.view.MapScaleView;
import com.dormeren.smartms.ui.view.ConnectionStateHeaderView;

/**
 * Abstract binding of layout fragment_where_are_you (the "where are you" map screen: connection
 * header, map frame, map buttons and the contact list), implemented by ConnectionStateMapBinding;
 * the parameters come in the order that class passes its slots, the fields are named as
 * WhereAreYouFragment reads them. The image view of slot 5 is read by no caller and is not kept.
 */
public abstract class FragmentWayBinding extends ViewDataBinding {

    public final ConnectionStateHeaderView fragmentWayHeader;
    public final LinearLayout fragmentWayCenterMapBtn;
    public final AppCompatImageView fragmentWayCompassMapBtn;
    public final LinearLayout fragmentWayExpandBtn;
    public final ImageView fragmentWayFilterBtn;
    public final AppCompatImageView fragmentWayGpsBtn;
    public final AppCompatImageView fragmentWayRoleIconBtn;
    public final RecyclerView fragmentWayList;
    public final AppCompatImageView fragmentWayPinMapLocationBtn;
    public final AppCompatImageView fragmentWayRefreshBtn;
    public final AppCompatImageView fragmentWayShareBtn;
    public final FrameLayout mapContainer;
    public final LinearLayout fragmentWayListContainer;
    public final MapScaleView fragmentWayMapScale;

    protected FragmentWayBinding(Object bindingComponent, View root,
            ConnectionStateHeaderView header,
            LinearLayout centerMapBtn,
            AppCompatImageView compassMapBtn,
            LinearLayout expandBtn,
            ImageView filterBtn,
            AppCompatImageView gpsBtn,
            AppCompatImageView slot5View,
            RecyclerView list,
            AppCompatImageView pinMapLocationBtn,
            AppCompatImageView refreshBtn,
            AppCompatImageView shareBtn,
            FrameLayout mapFrame,
            LinearLayout listContainer,
            MapScaleView mapScale) {
        super(bindingComponent, root, 0);
        this.fragmentWayHeader = header;
        this.fragmentWayCenterMapBtn = centerMapBtn;
        this.fragmentWayCompassMapBtn = compassMapBtn;
        this.fragmentWayExpandBtn = expandBtn;
        this.fragmentWayFilterBtn = filterBtn;
        this.fragmentWayGpsBtn = gpsBtn;
        this.fragmentWayRoleIconBtn = slot5View;
        this.fragmentWayList = list;
        this.fragmentWayPinMapLocationBtn = pinMapLocationBtn;
        this.fragmentWayRefreshBtn = refreshBtn;
        this.fragmentWayShareBtn = shareBtn;
        this.mapContainer = mapFrame;
        this.fragmentWayListContainer = listContainer;
        this.fragmentWayMapScale = mapScale;
    }

    @NonNull
    public static FragmentWayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_where_are_you, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
