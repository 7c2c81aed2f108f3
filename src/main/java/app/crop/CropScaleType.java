package app.crop;

/**
 * Options for image scaling when showing the source image.
 */
public enum CropScaleType {

    /**
     * Default scale type set by CropImageOptions.
     */
    FIT_CENTER,

    /**
     * center the image in the view, but perform no scaling.
     */
    CENTER,

    /**
     * scale the image uniformly (maintain the image's aspect ratio) so that both dimensions
     * (width and height) of the image will be equal to or larger than the corresponding dimension
     * of the view (minus padding). The image is then centered in the view.
     */
    CENTER_CROP,


    CENTER_INSIDE

}
