/*
 * Module provider that downloads map tiles over the network and holds the state its
 * OnlineTileLoader reads on worker threads. Thread count and queue size come from the osmdroid
 * Configuration. The current source sits in an atomic reference, so loader threads see
 * replacements. Detaching also detaches the file cache.
 */
package app.maptiles;

import java.util.concurrent.atomic.AtomicReference;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.TileSystem;
import org.osmdroid.util.UrlBackoff;

public final class OnlineTileProvider extends MapTileModuleProviderBase {
    public final org.osmdroid.tileprovider.modules.TileDownloader tileFetcher = new org.osmdroid.tileprovider.modules.TileDownloader();
    /**
     * Built in a field initializer, so it exists before the constructor body runs and reads this
     * provider's fields through its reference.
     */
    public final OnlineTileLoader tileLoader = new OnlineTileLoader(this);
    /**
     * Null means no usable online source; the loader then returns no tile, and the zoom bounds
     * fall back to defaults.
     */
    public final AtomicReference<OnlineTileSourceBase> tileSource = new AtomicReference<>();
    public final IFilesystemCache fileCache;
    public final INetworkAvailablityCheck networkCheck;
    public final UrlBackoff backoff = new UrlBackoff();

    public OnlineTileProvider(OnlineTileSourceBase aTileSource, TileWriter fileCache, NetworkAvailabliltyCheck networkCheck) {
        super(Configuration.getInstance().getTileDownloadThreads(), Configuration.getInstance().getTileDownloadMaxQueueSize());
        this.fileCache = fileCache;
        this.networkCheck = networkCheck;
        // Runs after the field initializers, so the atomic reference already exists when the
        // source is stored.
        setTileSource(aTileSource);
    }

    @Override
    public final void detach() {
        super.detach();

        if (fileCache != null)
            fileCache.onDetach();
    }

    @Override
    public final boolean getUsesDataConnection() {
        return true;
    }

    @Override
    public final String getName() {
        return "Online SW Tile Download Provider";
    }

    @Override
    public final int getMinimumZoomLevel() {
        BitmapTileSourceBase bitmapTileSourceBase = tileSource.get();
        // Without a source, the minimum zoom is 0 and the maximum is the TileSystem limit.
        return bitmapTileSourceBase != null ? bitmapTileSourceBase.getMinimumZoomLevel() : 0;
    }

    @Override
    public final int getMaximumZoomLevel() {
        BitmapTileSourceBase bitmapTileSourceBase = tileSource.get();
        return bitmapTileSourceBase != null ? bitmapTileSourceBase.getMaximumZoomLevel() : TileSystem.getMaximumZoomLevel();
    }

    @Override
    public final void setTileSource(ITileSource aBitmapTileSourceBase) {
        // Any source that is not an OnlineTileSourceBase, including null, clears the reference
        // rather than keeping the previous source.
        if (aBitmapTileSourceBase instanceof OnlineTileSourceBase)
            tileSource.set((OnlineTileSourceBase) aBitmapTileSourceBase);
        else
            tileSource.set(null);
    }

    @Override
    public final TileLoader getTileLoader() {
        return tileLoader;
    }

    @Override
    public final String getThreadGroupName() {
        return "sw-downloader";
    }

    /** Lets this provider's tile loader drop a finished tile from the pending queues. */
    void removeLoadedTile(final long pMapTileIndex) {
        // Called from the loader's tileLoaded for each finished tile, before the completion
        // callback.
        removeTileFromQueues(pMapTileIndex);
    }
}
