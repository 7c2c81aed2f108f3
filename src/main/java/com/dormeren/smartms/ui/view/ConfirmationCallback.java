/*
 * Reports a pending change's outcome; implementations here undo it on false.
 */
package com.dormeren.smartms.ui.view;

public interface ConfirmationCallback {
    void onConfirmed(boolean validationState);
}
