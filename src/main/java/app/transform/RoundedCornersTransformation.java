/*
 * Image transform with a fixed corner radius of 7. Because equals compares two constants, any two
 * instances are equal, and hashCode and toString give the same result for every instance.
 */
package app.transform;

public final class RoundedCornersTransformation extends ImageTransform {

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation roundedCornersTransformation = (RoundedCornersTransformation) obj;
        roundedCornersTransformation.getClass();
        return Float.compare(7.0f, 7.0f) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(7.0f);
    }

    public final String toString() {
        return "RoundedCornersTransformation(radius=7.0)";
    }
}
