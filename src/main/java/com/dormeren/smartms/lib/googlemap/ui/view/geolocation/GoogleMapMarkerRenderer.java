/*
 * Customizes the clustering library's default renderer. Clusters get an icon from ClusteringUtil
 * that shows their item count. Single items reuse the icon, title, anchor and snippet of their own
 * MarkerOptions. A flag set through shouldRenderAsCluster(boolean), as
 * ClusteringUtil.enableClusteringByZoomLevel does from the camera zoom, decides whether clusters
 * are drawn at all.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import com.dormeren.smartms.lib.googlemap.logger.Logger;

public class GoogleMapMarkerRenderer extends DefaultClusterRenderer<GoogleClusterItem> {

    private static String CLASS_NAME = "GoogleMapMarkerRenderer";
    private final Context mContext;
    /**
     * Starts false, so each item is drawn as its own marker until a caller sets the flag.
     */
    private boolean mShouldRenderAsCluster;

    public GoogleMapMarkerRenderer(Context context, GoogleMap map, ClusterManager<GoogleClusterItem> clusterIconTag) {
        super(context, map, clusterIconTag);
        mContext = context;
    }

    @Override
    public void onBeforeClusterRendered(Cluster<GoogleClusterItem> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(getDescriptorForCluster(cluster));
    }

    @Override
    public BitmapDescriptor getDescriptorForCluster(Cluster<GoogleClusterItem> cluster) {
        return ClusteringUtil.getClusterBitmapDescriptor(mContext, cluster);
    }

    public void shouldRenderAsCluster(boolean renderAsCluster) {
        Logger.debug(CLASS_NAME, "shouldRenderAsCluster = " + renderAsCluster);
        mShouldRenderAsCluster = renderAsCluster;
    }

    @Override
    public void onBeforeClusterItemRendered(GoogleClusterItem item, MarkerOptions markerOptions) {
        Logger.debug(CLASS_NAME, "onBeforeClusterItemRendered: item = " + item.getTitle());
        // Copies the item's appearance field by field so the drawn marker matches the options the
        // item was built with.
        markerOptions.icon(item.getMarkerOptions().getIcon());
        markerOptions.title(item.getTitle());
        float anchorU = item.getMarkerOptions().getAnchorU();
        float anchorV = item.getMarkerOptions().getAnchorV();
        markerOptions.anchor(anchorU, anchorV);
        markerOptions.snippet(item.getMarkerOptions().getSnippet());
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<GoogleClusterItem> cluster) {
        Logger.debug(CLASS_NAME, "mShouldRenderAsCluster = " + mShouldRenderAsCluster + " cluster size = " + cluster.getSize());
        // Example: with the flag true, a cluster of 1 is drawn as a plain marker and a cluster of
        // 2 as a cluster icon. With the flag false, no cluster is drawn as one.
        return mShouldRenderAsCluster && cluster.getSize() > 1;
    }
}
