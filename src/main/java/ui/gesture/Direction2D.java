/*
 * Holds a 2D direction as a unit vector together with the length of the vector it came from.
 * Ready-made constants cover the four axes, the four diagonals and no direction.
 */
package ui.gesture;

public final class Direction2D {
    public static final Direction2D LEFT = new Direction2D(-1.0D, 0.0D);
    public static final Direction2D RIGHT = new Direction2D(1.0D, 0.0D);
    public static final Direction2D UP = new Direction2D(0.0D, -1.0D);
    public static final Direction2D DOWN = new Direction2D(0.0D, 1.0D);
    /**
     * Diagonals are normalized too: (1, -1) has length about 1.414, giving x of about 0.707 and y
     * of about -0.707.
     */
    public static final Direction2D UP_RIGHT = new Direction2D(1.0D, -1.0D);
    public static final Direction2D DOWN_RIGHT = new Direction2D(1.0D, 1.0D);
    public static final Direction2D UP_LEFT = new Direction2D(-1.0D, -1.0D);
    public static final Direction2D DOWN_LEFT = new Direction2D(-1.0D, 1.0D);
    public static final Direction2D ZERO = new Direction2D(0.0D, 0.0D);
    public final double x;
    public final double y;
    public final double length;

    public Direction2D(double x, double y) {
        this.length = Math.hypot(x, y);
        // Very short vectors count as no direction
        boolean flag = this.length > 0.1D;
        // For (0.05, 0), the length 0.05 is not above 0.1, so both components become 0 while
        // length keeps 0.05.
        this.x = flag ? x / this.length : 0.0D;
        this.y = flag ? y / this.length : 0.0D;
    }
}
