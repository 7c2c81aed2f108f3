package app.crop;

import android.graphics.RectF;

/**
 * Holds the crop window rectangle and the bounds it can move within.
 */
public final class CropWindowHelper {

    /**
     * used to avoid garbage allocation on the crop rectangle rect
     */
    public final RectF cropRect = new RectF();

    /**
     * used to avoid garbage allocation on the getCropWindowRect method
     */
    public final RectF tempRect = new RectF();

    /**
     * The left bound the crop window can move to in image float x,y coordinates.
     */
    public float leftLimit;

    /**
     * The top bound the crop window can move to in image float x,y coordinates.
     */
    public float topLimit;

    /**
     * The right bound the crop window can move to in image float x,y coordinates.
     */
    public float rightLimit;

    /**
     * The bottom bound the crop window can move to in image float x,y coordinates.
     */
    public float bottomLimit;

    /**
     * The left bound of the bitmap in image float x,y coordinates.
     */
    public float leftImage;

    /**
     * The top bound of the bitmap in image float x,y coordinates.
     */
    public float topImage;

    /**
     * The right bound of the bitmap in image float x,y coordinates.
     */
    public float rightImage;

    /**
     * The bottom bound of the bitmap in image float x,y coordinates.
     */
    public float bottomImage;

    /**
     * the cropping image view scale size
     */
    public double scaleX = 1;
    public double scaleY = 1;

    /**
     * Check if the given point is within the given tolerance of another point on both axes.
     *
     * @return true if the point is within tolerance, false if not
     */
    public static boolean isWithinTolerance(double p1X, double p1Y, float p2X, float p2Y, float tolerance) {
        // Inclusive on both axes; (10, 10) and (13, 8) match at tolerance 3.
        return (Math.abs(p1X - p2X) <= tolerance && Math.abs(p1Y - p2Y) <= tolerance);
    }

    public double getRightLimit() {
        // Upper bounds take the smaller of the stored limit and the image edge divided by the
        // scale. For example, rightLimit 500, rightImage 900 and scaleX 2 give 450.
        return Math.min(rightLimit, rightImage / scaleX);
    }

    public double getLeftLimit() {
        // Lower bounds take the larger of the two values instead.
        return Math.max(leftLimit, leftImage / scaleX);
    }

    public double getTopLimit() {
        return Math.max(topLimit, topImage / scaleY);
    }

    public double getBottomLimit() {
        return Math.min(bottomLimit, bottomImage / scaleY);
    }

    /**
     * Get the crop window rectangle currently exists on the image rect.
     */
    public RectF getCropRectCopy() {
        // Returns the shared tempRect, not a new object. The next call overwrites it, so callers
        // copy it to keep it.
        tempRect.set(cropRect);
        return tempRect;
    }
}
