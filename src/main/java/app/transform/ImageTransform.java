package app.transform;

/**
 * A transformation asked for on an image request (blur, rounded corners); ImageRequestConverter
 * turns each into the image loader's own transformation.
 */
public abstract class ImageTransform {
}
