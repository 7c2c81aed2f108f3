/*
 * Listener told when public visibility changes and whether it may be modified.
 */
package com.dormeren.smartms.lib.core.api.contact;

public interface OnPublicVisibilityChangeListener {
    void publicVisibilityChanged(boolean isPublic, boolean shouldAllowModify);
}
