package app.crop;

/**
 * Cropping guidelines are the lines that appear when you move the crop window.
 */
public enum CropGuidelines {

    /**
     * Never show guidelines.
     */
    OFF,

    /**
     * Show guidelines when the user is touching the crop window.
     */
    ON_TOUCH,

    /**
     * Always show guidelines.
     */
    ON

}
