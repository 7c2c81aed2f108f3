package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import X9.a_2;

import Z9.j_2;

import app.maps.f_2;

import android.content.Context;

import c8.b_2;
import c8.g_2;

import com.dormeren.smartms.lib.googlemap.logger.Logger;

public class GoogleMapMarkerRenderer extends j_2 {

    private static String CLASS_NAME = "GoogleMapMarkerRenderer";
    private final Context mContext;
    private boolean mShouldRenderAsCluster;

    /**
     * The renderer starts with clustering off, so before shouldRenderAsCluster(boolean) is first
     * called, every item is drawn as a single marker.
     */
    public GoogleMapMarkerRenderer(Context context, f_2 map, X9.j_2 clusterIconTag) {
        super(context, map, clusterIconTag);
        mContext = context;
    }

    @Override
    public void onBeforeClusterItemRendered(X9.b_2 item, g_2 markerOptions) {
        // Every item is cast to GoogleClusterItem, so the cluster manager must hold only that type
        // or this throws ClassCastException.
        onBeforeClusterItemRendered((GoogleClusterItem) item, markerOptions);
    }

    @Override
    public void onBeforeClusterRendered(a_2 cluster, g_2 markerOptions) {
        markerOptions.d = getDescriptorForCluster(cluster);
    }

    @Override
    public b_2 getDescriptorForCluster(a_2 cluster) {
        return ClusteringUtil.getClusterBitmapDescriptor(mContext, cluster);
    }

    public void shouldRenderAsCluster(boolean renderAsCluster) {
        Logger.debug(CLASS_NAME, "shouldRenderAsCluster = " + renderAsCluster);
        mShouldRenderAsCluster = renderAsCluster;
    }

    /**
     * Copies the icon, title, anchor and snippet from the item's stored options; rotation and
     * z-index are not copied.
     */
    public void onBeforeClusterItemRendered(GoogleClusterItem item, g_2 markerOptions) {
        Logger.debug(CLASS_NAME, "onBeforeClusterItemRendered: item = " + item.getTitle());
        markerOptions.d = item.getMarkerOptions().d;
        markerOptions.b = item.getTitle();
        float anchorU = item.getMarkerOptions().e;
        float anchorV = item.getMarkerOptions().f;
        markerOptions.e = anchorU;
        markerOptions.f = anchorV;
        markerOptions.c = item.getMarkerOptions().c;
    }

    @Override
    public boolean shouldRenderAsCluster(a_2 cluster) {
        Logger.debug(CLASS_NAME, "mShouldRenderAsCluster = " + mShouldRenderAsCluster + " cluster size = " + cluster.getSize());
        // Even with clustering on, a group of one is drawn as a plain marker, so only groups of
        // two or more show the count icon.
        return mShouldRenderAsCluster && cluster.getSize() > 1;
    }
}
