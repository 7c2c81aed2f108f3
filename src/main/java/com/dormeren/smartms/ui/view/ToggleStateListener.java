/*
 * Receives a touched switch change and a callback that confirms it.
 */
package com.dormeren.smartms.ui.view;

public interface ToggleStateListener {
    void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener switchResponseRevertListener);
}
