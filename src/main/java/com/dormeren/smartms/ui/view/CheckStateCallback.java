package com.dormeren.smartms.ui.view;

/**
 * Callback to alert {@link CustomAppCompatCheckBox} consumer when checked state changes
 */
public interface CheckStateCallback {
    /**
     * Called when checked state changes
     */
    void onCheckChanged(boolean checked);
}
