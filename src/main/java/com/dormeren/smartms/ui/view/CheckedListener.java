/*
 * Callback that receives a new checked state together with a confirmation flag and a
 * ConfirmationCallback.
 */
package com.dormeren.smartms.ui.view;

public interface CheckedListener {
    void onChecked(boolean isChecked, boolean requiresConfirmation, ConfirmationCallback cb);
}
