/*
 * Fetches one map tile per call on an OnlineTileProvider's worker threads, using that provider's
 * source reference, network check, URL backoff, fetcher and file cache. It returns null early when
 * no online source is set, the network is reported down, no URL is produced, or the URL is still
 * backing off. Otherwise it holds one of the source's download slots while fetching and records
 * success or failure in the backoff.
 */
package app.maptiles;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.CantContinueException;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.UrlBackoff;

public final class OnlineTileLoader extends MapTileModuleProviderBase.TileLoader {
    public final OnlineTileProvider provider;

    public OnlineTileLoader(OnlineTileProvider provider) {
        // TileLoader is an inner class of the provider base, so its constructor needs the
        // enclosing provider instance, supplied by this qualified super call.
        provider.super();
        this.provider = provider;
    }

    @Override
    public final Drawable loadTile(long pMapTileIndex) throws CantContinueException {
        OnlineTileSourceBase bitmapTileSourceBase = provider.tileSource.get();
        if (bitmapTileSourceBase == null)
            return null;

        INetworkAvailablityCheck networkAvailablityCheck = provider.networkCheck;
        if (networkAvailablityCheck != null && !networkAvailablityCheck.getNetworkAvailable()) {
            if (Configuration.getInstance().isDebugMode()) {
                STWLoggerHelper.LOGGER.d(Pair.create("MyMapTileDownloader", "loadTile"), "LOCATION",
                        "Skipping Online SW Tile Download Provider due to NetworkAvailabliltyCheck.");
            }
            return null;
        }
        String tileURLString = bitmapTileSourceBase.getTileURLString(pMapTileIndex);
        if (TextUtils.isEmpty(tileURLString))
            return null;

        UrlBackoff backoff = provider.backoff;
        if (backoff.shouldWait(tileURLString))
            return null;

        Drawable result = null;
        // The source is read again because setTileSource can replace or clear it while the checks
        // above ran; a null here leaves result null, which counts as a failure below.
        bitmapTileSourceBase = provider.tileSource.get();

        if (bitmapTileSourceBase != null) {
            try {
                bitmapTileSourceBase.acquire();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                backoff.next(tileURLString);
                return null;
            }

            try {
                result = provider.tileFetcher.downloadTile(pMapTileIndex, 0, tileURLString, provider.fileCache, bitmapTileSourceBase);
            } finally {
                bitmapTileSourceBase.release();
            }
        }

        // A failure lengthens this URL's wait, while a success clears its backoff entry.
        if (result == null)
            backoff.next(tileURLString);
        else
            backoff.remove(tileURLString);

        return result;
    }

    @Override
    public final void tileLoaded(MapTileRequestState aState, Drawable maybeRef) {
        // The request completes without the drawable, which is handed back to the pool
        final long pMapTileIndex = aState.getMapTile();
        provider.removeLoadedTile(pMapTileIndex);

        aState.getCallback().mapTileRequestCompleted(aState, null);
        BitmapPool.getInstance().asyncRecycle(maybeRef);
    }
}
