/*
 * An empty marker interface that declares no members and no behavior.
 */
package com.dormeren.smartms.ui.view;

public interface TouchImageMarker {
}
