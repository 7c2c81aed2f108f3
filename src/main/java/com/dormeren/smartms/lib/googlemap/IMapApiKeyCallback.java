package com.dormeren.smartms.lib.googlemap;

/**
 * Supplies the API key for the static map view.
 */
public interface IMapApiKeyCallback {
    /**
     * @return the API key used for the static map view.
     */
    String staticMapApiKey();
}
