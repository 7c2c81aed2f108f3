package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.ui.IconGenerator;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.template.map.IMap;

import java.util.Collection;

/**
 * <p>
 * Utility class related to clustering
 */
public class ClusteringUtil {

    public static final int MAP_PADDING = 150;
    private static final float DEFAULT_ZOOM = 18f;

    private ClusteringUtil() {
    }

    // Enable clustering according to current zoom level on map.
    public static void enableClusteringByZoomLevel(GoogleMap googleMap, GoogleMapMarkerRenderer clusterRenderer) {
        // Clusters are drawn only while the camera zoom is below 18; at 18 or closer every item
        // shows as its own marker.
        clusterRenderer.shouldRenderAsCluster(googleMap.getCameraPosition().zoom < DEFAULT_ZOOM);
    }

    /**
     * Builds an icon showing the cluster size as text, inflated from R.layout.cluster_view in
     * place of the generator's default content.
     */
    public static BitmapDescriptor getClusterBitmapDescriptor(Context context, Cluster<GoogleClusterItem> cluster) {

        IconGenerator multiProfile = new IconGenerator(context);

        // Adding empty background to avoid having the default one.
        multiProfile.setBackground(null);

        // Creating a custom View for our custom cluster icon.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        View layout = inflater.inflate(R.layout.cluster_view, null, false);
        TextView clusterViewCount = (TextView) layout.findViewById(R.id.cluster_view_id);
        clusterViewCount.setText(String.valueOf(cluster.getSize()));

        // Setting the generator's content view: it replaces the generator's own content, so only
        // the inflated layout is rendered into the bitmap; the generator's text view is the one
        // with id amu_text inside it, if any.
        multiProfile.setContentView(layout);

        String clusterText = String.valueOf(cluster.getSize());

        // Generating the cluster icon (the text is set when the layout has a generator text view).
        multiProfile.makeIcon(clusterText);
        // The icon is rendered twice here, and only the second bitmap becomes the descriptor.
        return BitmapDescriptorFactory.fromBitmap(multiProfile.makeIcon());
    }

    /**
     * Open cluster items in the current view
     * @param mapImplementation current map view
     * @param clusterToOpen cluster to open
     * @return true
     */
    public static boolean openClusterAndZoom(IMap mapImplementation, Cluster<GoogleClusterItem> clusterToOpen) {
        // Builds bounds that cover every item in the cluster and moves the camera to them, with
        // MAP_PADDING as the padding.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (GoogleClusterItem item : (Collection<GoogleClusterItem>) clusterToOpen.getItems()) {
            // Extend the bounds to include each marker's position
            builder.include(item.getPosition());
        }

        // builder.a() needs at least one included position, so a cluster with no items cannot
        // reach this line safely.
        CameraUpdate bounds = CameraUpdateFactory.newLatLngBounds(builder.build(), MAP_PADDING);

        // Set camera position to the output of the above operation
        GoogleMap correctGoogleMap = (GoogleMap) mapImplementation.getObject();
        // If the map object is not ready yet, no camera move happens, but true is still returned.
        if (correctGoogleMap != null) {
            correctGoogleMap.moveCamera(bounds);
        }

        return true;
    }
}
