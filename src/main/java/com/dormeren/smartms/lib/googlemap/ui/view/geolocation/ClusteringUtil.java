package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import X9.a_2;

import app.maps.f_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import c8.b_2;
import c8.e_2;

import com.google.maps.android.ui.RotationLayout;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.template.map.IMap;

import java.util.Collection;

import jf.c_2;

import rm.H_2;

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
    public static void enableClusteringByZoomLevel(f_2 googleMap, GoogleMapMarkerRenderer clusterRenderer) {
        // Clusters are drawn only while the camera zoom is below 18; at 18 or closer every item
        // shows as its own marker.
        clusterRenderer.shouldRenderAsCluster(googleMap.d().b < DEFAULT_ZOOM);
    }

    /**
     * Builds an icon showing the cluster size as text, inflated from R.layout.cluster_view in
     * place of the generator's default content.
     */
    public static b_2 getClusterBitmapDescriptor(Context context, a_2 cluster) {

        ea.b_2 multiProfile = new ea.b_2(context);

        // Adding empty background to avoid having the default one.
        multiProfile.b(null);

        // Creating a custom View for our custom cluster icon.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        View layout = inflater.inflate(R.layout.cluster_view, null, false);
        TextView clusterViewCount = (TextView) layout.findViewById(R.id.cluster_view_id);
        clusterViewCount.setText(String.valueOf(cluster.getSize()));

        // Setting the generator's content view.
        RotationLayout container = multiProfile.c;
        // The generator's own content is cleared first so that only the inflated layout is
        // rendered into the bitmap.
        container.removeAllViews();
        container.addView(layout);
        multiProfile.e = layout;
        // The id is looked up inside the new layout; if it is absent or not a TextView, d becomes
        // null and the size text below is skipped.
        View textView = container.findViewById(2131362145);
        multiProfile.d = textView instanceof TextView ? (TextView) textView : null;

        String clusterText = String.valueOf(cluster.getSize());
        TextView generatorText = multiProfile.d;
        if (generatorText != null) {
            generatorText.setText(clusterText);
        }

        // Generating the cluster icon.
        multiProfile.a();
        // a() is called twice here, so the icon is rendered twice and only the second bitmap
        // becomes the descriptor.
        return H_2.q(multiProfile.a());
    }

    /**
     * Open cluster items in the current view
     * @param mapImplementation current map view
     * @param clusterToOpen cluster to open
     * @return true
     */
    public static boolean openClusterAndZoom(IMap mapImplementation, a_2 clusterToOpen) {
        // Builds bounds that cover every item in the cluster and moves the camera to them, with
        // MAP_PADDING as the padding.
        e_2 builder = new e_2();
        for (GoogleClusterItem item : (Collection<GoogleClusterItem>) clusterToOpen.a()) {
            // Extend the bounds to include each marker's position
            builder.b(item.getPosition());
        }

        // builder.a() needs at least one included position, so a cluster with no items cannot
        // reach this line safely.
        r5.b_2 bounds = c_2.w(builder.a(), MAP_PADDING);

        // Set camera position to the output of the above operation
        f_2 correctGoogleMap = (f_2) mapImplementation.getObject();
        // If the map object is not ready yet, no camera move happens, but true is still returned.
        if (correctGoogleMap != null) {
            correctGoogleMap.b(bounds);
        }

        return true;
    }
}
