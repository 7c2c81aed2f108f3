/*
 * Value holder for one pointer: a fixed id plus two mutable coordinate pairs named x/y and
 * absoluteX/absoluteY. Equality, hashing and toString all use all five fields. Because the
 * coordinates can change, an instance must not be changed while it is a key in a hash-based
 * collection.
 */
package ui.gesture;

public final class PointerData {
    public final int pointerId;
    public float x;
    public float y;
    public float absoluteX;
    public float absoluteY;

    public PointerData(int pointerId, float x, float y, float absoluteX, float absoluteY) {
        this.pointerId = pointerId;
        this.x = x;
        this.y = y;
        this.absoluteX = absoluteX;
        this.absoluteY = absoluteY;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof PointerData) {
                PointerData that = (PointerData)other;
                if (this.pointerId != that.pointerId) {
                    return false;
                }

                // Float.equals compares bit patterns, so NaN equals NaN but 0.0f and -0.0f differ,
                // in line with Float.hashCode.
                if (!Float.valueOf(this.x).equals(that.x)) {
                    return false;
                }

                if (!Float.valueOf(this.y).equals(that.y)) {
                    return false;
                }

                if (!Float.valueOf(this.absoluteX).equals(that.absoluteX)) {
                    return false;
                }

                if (!Float.valueOf(this.absoluteY).equals(that.absoluteY)) {
                    return false;
                }

                return true;
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with the multiplier 31 in the same order that equals checks
        // them, so equal objects hash equally.
        int result = Integer.hashCode(this.pointerId) * 31 + Float.hashCode(this.x);
        result = result * 31 + Float.hashCode(this.y);
        result = result * 31 + Float.hashCode(this.absoluteX);
        result = result * 31 + Float.hashCode(this.absoluteY);
        return result;
    }

    @Override
    public final String toString() {
        return "PointerData(pointerId=" + this.pointerId + ", x=" + this.x + ", y=" + this.y + ", absoluteX=" + this.absoluteX + ", absoluteY=" + this.absoluteY + ")";
    }
}
