/*
 * Holds the settings of one WMTS tile layer as strings and builds a base tile URL from a template.
 * constructBaseTileUrl fills the tile matrix set and style placeholders from the fields. It keeps
 * the result only if the {TileMatrix} placeholder is still present. The max zoom level and image
 * file ending are stored but are not used in that URL.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

public class WMTSLayer {


    /**
     * Both spellings of the style placeholder are replaced, so a template may use either case.
     */
    private static final String XML_STYLE_1 = "{Style}";

    private static final String XML_STYLE_2 = "{style}";

    private static final String XML_TILE_MATRIX_SET = "{TileMatrixSet}";

    private static final String XML_TILE_MATRIX = "{TileMatrix}";

    private String mStyleIdentifier;

    private String mTileMatrixSet;

    private String mTemplateUrl;

    private String mMaxZoomLevel;

    private String mImageFileNameEnding;

    public WMTSLayer(final String styleIdentifier, final String tileMatrixSet, final String templateUrl,
                     final String maxZoomLevel, final String imageFileNameEnding) {
        this.mStyleIdentifier = styleIdentifier;
        this.mTileMatrixSet = tileMatrixSet;
        this.mTemplateUrl = templateUrl;
        this.mMaxZoomLevel = maxZoomLevel;
        this.mImageFileNameEnding = imageFileNameEnding;
    }

    public WMTSLayer() {

    }

    @Override
    public String toString() {
        return "WMTSLayer{" +
                "mStyleIdentifier='" + mStyleIdentifier + '\'' +
                ", mTileMatrixSet='" + mTileMatrixSet + '\'' +
                ", mTemplateUrl='" + mTemplateUrl + '\'' +
                ", mImageFileNameEnding='" + mImageFileNameEnding + '\'' +
                '}';
    }

    public String getStyleIdentifier() {
        return mStyleIdentifier;
    }

    public void setStyleIdentifier(String styleIdentifier) {
        mStyleIdentifier = styleIdentifier;
    }

    public String getTileMatrixSet() {
        return mTileMatrixSet;
    }

    public void setTileMatrixSet(String tileMatrixSet) {
        mTileMatrixSet = tileMatrixSet;
    }

    public String getTemplateUrl() {
        return mTemplateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        mTemplateUrl = templateUrl;
    }

    public String getMaxZoomLevel() {
        return mMaxZoomLevel;
    }

    public void setMaxZoomLevel(String maxZoomLevel) {
        mMaxZoomLevel = maxZoomLevel;
    }

    public String getImageFileNameEnding() {
        return mImageFileNameEnding;
    }

    public void setImageFileNameEnding(String imageFileNameEnding) {
        mImageFileNameEnding = imageFileNameEnding;
    }

    /**
     * Returns null when StringUtil.anyBlank reports the template or the tile matrix set blank, or
     * when no {TileMatrix} remains. Example: template a/{Style}/{TileMatrixSet}/{TileMatrix} with
     * style s and set S gives a/s/S/{TileMatrix}, while a null style leaves {Style} in place.
     */
    public String constructBaseTileUrl() {
        String baseUrl = null;
        if (!StringUtil.anyBlank(mTemplateUrl, mTileMatrixSet)) {
            baseUrl = mTemplateUrl.replace(XML_TILE_MATRIX_SET, mTileMatrixSet);
            if (mStyleIdentifier != null) {
                baseUrl = baseUrl.replace(XML_STYLE_1, mStyleIdentifier).replace(XML_STYLE_2, mStyleIdentifier);
            }
            // the base url is only usable if the tile matrix placeholder is still there
            final int tileMatrixIndex = baseUrl.indexOf(XML_TILE_MATRIX);
            // A leftover {TileMatrixSet} cannot match this search, since the character after
            // TileMatrix in it is S rather than the closing brace.
            if (tileMatrixIndex < 0) {
                baseUrl = null;
            }
        }
        return baseUrl;
    }
}
