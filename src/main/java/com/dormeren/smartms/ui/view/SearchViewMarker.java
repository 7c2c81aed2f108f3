package com.dormeren.smartms.ui.view;

/**
 * Marker interface.
 */
public interface SearchViewMarker {
}
