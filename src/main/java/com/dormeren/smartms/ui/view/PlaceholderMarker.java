/*
 * An empty interface with no methods; implementing it adds only a type.
 */
package com.dormeren.smartms.ui.view;

public interface PlaceholderMarker {
}
