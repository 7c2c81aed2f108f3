/*
 * Final subclass of CameraBase that adds no members of its own.
 */
package app.details;

public final class AlternateCamera extends CameraBase {
}
