/*
 * Immutable axis-aligned box that precomputes its centre and tests points against inclusive
 * bounds.
 */
package geometry2;

public final class Rectangle {
    public final double minX;

    public final double minY;
    public final double maxX;
    public final double maxY;
    public final double centerX;
    public final double centerY;

    /**
     * Arguments come in the order minX, maxX, minY, maxY, not as x,y pairs. For example, (0, 4, 2,
     * 6) gives centre (2, 4).
     */
    public Rectangle(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.centerX = (minX + maxX) / 2.0d;
        this.centerY = (minY + maxY) / 2.0d;
    }

    /**
     * Edges count as inside: the point (4, 6) lies in the box above.
     */
    public final boolean contains(double x, double y) {
        return this.minX <= x && x <= this.maxX && this.minY <= y && y <= this.maxY;
    }
}
