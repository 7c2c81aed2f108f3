package app.details;

/**
 * Which camera a camera flow has selected: the standard one or the alternate one.
 */
public abstract class CameraBase {
}
