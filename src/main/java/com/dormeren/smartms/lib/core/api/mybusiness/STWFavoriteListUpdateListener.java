package com.dormeren.smartms.lib.core.api.mybusiness;

public interface STWFavoriteListUpdateListener {
    /**
     * This is a callback for an updated favorite list
     */
    void onFavoriteListUpdated();
}
