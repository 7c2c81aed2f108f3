package com.dormeren.smartms.lib.template.map;

/**
 * Told the result of a place search, or that it failed (with or without an internet
 * connection).
 */
public interface ISearchLocation {

    void onComplete(Object result);

    void onError(boolean hasInternetConnection);
}
