package editor;

/**
 * Settings of the photo editor's two-finger transform (ViewTouchListener): the angle between the
 * previous and current span vectors is worked out in degrees.
 */
public final class VectorUtils {
    /** The angle unit of the transform: 0, degrees (atan2 difference times 180 / pi). */
    public static int mode = 0;

    private VectorUtils() {
    }
}
