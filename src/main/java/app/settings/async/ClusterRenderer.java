/*
 * Connects a map host to clustering. It builds a presenter, two pending-removal sets sharing that
 * presenter, a store backed by a value source, and an info window adapter. It starts a new
 * background refresh when the camera zoom changes. Marker clicks and info window clicks go to the
 * presenter. refreshClusters holds the write lock while it cancels the current SettingsAsyncTask
 * and starts a new one on the thread pool with the current zoom.
 */
package app.settings.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.algorithm.LockedValueStore;
import app.algorithm.ValueStoreSource;
import app.algorithm.ValueStoreWrapper;
import app.cache.PendingRemovals;
import app.common.AlfrescoPreferenceHolder;
import app.maps.CameraIdleListener;
import app.maps.ContactCache;
import app.maps.ContactIndex;
import app.maps.MapHost;
import app.markers.ClusterItem;
import app.renderer.ClusterInfoWindowAdapter;
import app.renderer.InfoWindowAdapter;

public final class ClusterRenderer implements CameraIdleListener, ContactIndex, ContactCache {
    public ClusterHelper clusterHelper;
    public final PendingRemovals clusterItemsA;
    public final PendingRemovals clusterItemsB;
    public final LockedValueStore clusterRenderer;
    public InfoWindowAdapter infoWindowAdapter;
    public CameraPosition lastCameraPosition;
    public final ReentrantReadWriteLock lock;
    public final MapHost mapView;
    public AttachmentQueryRunner mapState;
    public final AlfrescoPreferenceHolder presenter;
    public SettingsAsyncTask refreshTask;

    public ClusterRenderer(Activity activity, MapHost mapView) {
        AlfrescoPreferenceHolder newPresenter = new AlfrescoPreferenceHolder(mapView);
        this.lock = new ReentrantReadWriteLock();
        this.mapView = mapView;
        this.presenter = newPresenter;
        this.clusterItemsA = new PendingRemovals(presenter);
        this.clusterItemsB = new PendingRemovals(presenter);
        this.infoWindowAdapter = new ClusterInfoWindowAdapter(activity, mapView, this);
        ValueStoreWrapper wrapper = new ValueStoreWrapper(new ValueStoreSource());
        // The backing wrapper is set after construction, over a new ValueStoreSource.
        LockedValueStore lockedValueStore = new LockedValueStore(4);
        lockedValueStore.backing = wrapper;
        this.clusterRenderer = lockedValueStore;
        // Created up front, so the first refreshClusters call has a task to cancel.
        this.refreshTask = new SettingsAsyncTask(0, this);
        // Runs after every field is assigned, since the adapter was already given this renderer.
        this.infoWindowAdapter.onAdd();
    }

    @Override
    public final void onCameraIdle() {
        InfoWindowAdapter infoWindowAdapter = this.infoWindowAdapter;
        // The adapter is told first, and only if it also listens for camera idle.
        if (infoWindowAdapter instanceof CameraIdleListener) {
            CameraIdleListener cameraListener = (CameraIdleListener) infoWindowAdapter;
            cameraListener.onCameraIdle();
        }
        MapHost mapHost = this.mapView;
        mapHost.getCameraPosition();
        // Only zoom changes start a refresh, and panning at the same zoom returns early. The first
        // idle always refreshes, since no position is stored yet.
        if (this.lastCameraPosition != null) {
            float enabled = this.mapView.getCameraPosition().zoom;
            if (this.lastCameraPosition.zoom == enabled) {
                return;
            }
        }
        this.lastCameraPosition = this.mapView.getCameraPosition();
        this.refreshClusters();
    }

    @Override
    public final boolean onMarkerClick(ClusterItem item) {
        return this.presenter.handleMarkerClick(item);
    }

    public final void refreshClusters() {
        // The write lock makes the cancel-and-replace of refreshTask a single step with respect to
        // other holders of this lock.
        ReentrantReadWriteLock lock = this.lock;
        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            // Interrupts the previous refresh if it is still running, before replacing it.
            this.refreshTask.cancel(true);
            this.refreshTask = new SettingsAsyncTask(0, this);
            // Runs on the shared thread pool rather than the serial executor; the current zoom is
            // the task's only parameter.
            this.refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Float[]{this.mapView.getCameraPosition().zoom});
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public final void onInfoWindowClick(ClusterItem item) {
        this.presenter.handleInfoWindowClick(item);
    }
}
