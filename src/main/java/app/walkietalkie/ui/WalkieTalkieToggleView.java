package app.walkietalkie.ui;

import calling.ui.BaseCallback;

/**
 * View contract for a walkie talkie toggle button.
 */
public interface WalkieTalkieToggleView extends BaseCallback {
    /**
     * Set toggle button state
     *
     * @param isEnabled whether the button is toggled on
     */
    void setToggled(boolean isEnabled);
}
