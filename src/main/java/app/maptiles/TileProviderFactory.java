/*
 * Builds a provider array for one online tile source in which a single register receiver, made
 * from the activity, is shared by the array and its local modules.
 */
package app.maptiles;

import android.app.Activity;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * Tile provider array that looks tiles up in the file system, then in archives,
 * and finally downloads them online.
 */

public final class TileProviderFactory extends MapTileProviderArray
{
	public TileProviderFactory(Activity activity, OnlineTileSourceBase tileSource)
	{
		// Wraps the activity once, so the same receiver reaches super and both local providers.
		this(new SimpleRegisterReceiver(activity), activity, tileSource);
	}

	private TileProviderFactory(IRegisterReceiver receiver, Activity activity, OnlineTileSourceBase tileSource)
	{
		super(tileSource, receiver);

		// The availability check goes only to the online provider, which skips downloads when it
		// reports no network.
		final NetworkAvailabliltyCheck networkAvailablityCheck = new NetworkAvailabliltyCheck(activity);

		final MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(receiver, tileSource);
		mTileProviderList.add(fileSystemProvider);

		final MapTileFileArchiveProvider fileArchiveProvider = new MapTileFileArchiveProvider(receiver, tileSource);
		mTileProviderList.add(fileArchiveProvider);

		// The cache is owned by the online provider, whose loader passes it to each download and
		// whose detach detaches it.
		final TileWriter fileCache = new TileWriter();
		final OnlineTileProvider onlineProvider = new OnlineTileProvider(tileSource, fileCache, networkAvailablityCheck);
		mTileProviderList.add(onlineProvider);
	}
}
