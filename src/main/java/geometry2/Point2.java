/*
 * Abstract immutable pair of double coordinates; toString prints both, e.g. Point{x=1.0, y=2.0}.
 */
package geometry2;

public abstract class Point2 {

    public final double x;

    public final double y;

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString() {
        return "Point{x=" + this.x + ", y=" + this.y + '}';
    }
}
