package app.crop;

/**
 * Shape of the crop window.
 */
public enum CropShape {

    /**
     * White cropping rectangle overlay with clear area inside.
     */
    RECTANGLE,

    /**
     * White cropping oval overlay with clear area inside.
     */
    OVAL
}
