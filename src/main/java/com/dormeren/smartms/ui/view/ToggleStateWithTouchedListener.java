/*
 * Receives every switch change, its touch flag, and a confirming callback.
 */
package com.dormeren.smartms.ui.view;

public interface ToggleStateWithTouchedListener {
    void onToggleChangeStateWithTouched(boolean isChecked, boolean isTouched, SwitchResponseToggleListener switchResponseToggleListener);
}
