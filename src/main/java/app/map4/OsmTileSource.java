/*
 * Builds osmdroid tile URLs by putting a tile's zoom, row and column into the base URL template,
 * and logs the base URL on every request.
 */
package app.map4;


import logging.LogHelper;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/** OSM tile source extending osmdroid's online source. */
public final class OsmTileSource extends OnlineTileSourceBase {

    /** Fills the {TileMatrix}, {TileRow} and {TileCol} placeholders of the base url. */
    @Override
    public final String getTileURLString(long tileIndex) {
        String baseUrl = getBaseUrl();
        // Logging comes before the empty check, so a missing or empty base URL is still recorded.
        LogHelper.logValue(
                "base url ",
                baseUrl,
                STWLoggerHelper.LOGGER,
                Pair.create("OSMMapBuilder", "configMapOSM-getTileURLString"),
                "GEOLOCATION");
        // With no usable template, an empty string is returned instead of a URL.
        if (baseUrl == null || baseUrl.length() == 0) {
            return "";
        }
        // TileMatrix takes the zoom, TileRow the y and TileCol the x; for example, zoom 5, y 12
        // and x 7 turn a/{TileMatrix}/{TileRow}/{TileCol} into a/5/12/7.
        String replace = baseUrl.replace("{TileMatrix}", String.valueOf(MapTileIndex.getZoom(tileIndex)));
        String replace2 = replace.replace("{TileRow}", String.valueOf(MapTileIndex.getY(tileIndex)));
        return replace2.replace("{TileCol}", String.valueOf(MapTileIndex.getX(tileIndex)));
    }

    /**
     * The arguments go unchanged to OnlineTileSourceBase: name, minimum and maximum zoom, tile
     * size in pixels, file ending and base URLs.
     */
    public OsmTileSource(String str, int i, int i2, int i3, String str2, String[] strArr) {
        super(str, i, i2, i3, str2, strArr);
    }
}
