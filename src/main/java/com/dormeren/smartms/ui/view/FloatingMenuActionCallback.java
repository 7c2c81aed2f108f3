package com.dormeren.smartms.ui.view;

/**
 * Callback to pass specific event when clicking on each different button
 */
public interface FloatingMenuActionCallback {

    /**
     * This event will be thrown when the third button is clicked
     */
    void onTertiaryAction();

    /**
     * This event will be thrown when the fourth button is clicked
     */
    void onQuaternaryAction();

    /**
     * This event will be thrown when the first button is clicked
     */
    void onPrimaryAction();

    /**
     * This event will be thrown when the second button is clicked
     */
    void onSecondaryAction();
}
