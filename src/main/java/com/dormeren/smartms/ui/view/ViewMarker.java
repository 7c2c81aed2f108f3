/*
 * Empty marker interface; it declares no methods, so implementing it adds no behaviour.
 */
package com.dormeren.smartms.ui.view;

public interface ViewMarker {
}
